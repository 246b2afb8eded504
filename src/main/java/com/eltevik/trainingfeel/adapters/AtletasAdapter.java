/*
 * Shows a list of Atleta objects in a RecyclerView from a private list that the adapter owns. Each
 * row inflates atleta_list_item and gets a new AtletaViewHolder that holds the adapter's callback
 * and activity. setList replaces the contents, and getItemByPosition maps a position back to its
 * Atleta. Call setCallback before the first rows are created, because the callback is read only
 * when a holder is built.
 */
package com.eltevik.trainingfeel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.holders.AtletaViewHolder;
import com.eltevik.trainingfeel.model.Atleta;

import java.util.ArrayList;
import java.util.List;

public class AtletasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = AtletasAdapter.class.getSimpleName();
    private List<Atleta> itemsList = new ArrayList<>();
    private AtletaViewHolder.Callback callback;
    private Activity activity;

    public AtletasAdapter(Activity activity){
        this.activity = activity;
    }
    /**
     * Holders that already exist keep the callback they were given, so only rows inflated after
     * this call use the new one.
     */
    public void setCallback(AtletaViewHolder.Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new AtletaViewHolder(layoutInflater.inflate(R.layout.atleta_list_item, parent, false),
                callback, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        System.out.println("---onBindViewHolder:" + position);
        ((AtletaViewHolder) holder).bindData(itemsList.get(position));
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show until this is called again; null leaves the list empty.
     */
    public void setList(List<Atleta> list)
    {
        itemsList.clear();
        if(list!=null)
            itemsList.addAll(list);
        this.notifyDataSetChanged();
    }

    public Atleta getItemByPosition(int position) {
        return itemsList.get(position);
    }
}
