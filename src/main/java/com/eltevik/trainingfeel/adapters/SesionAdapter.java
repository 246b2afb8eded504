/*
 * Drives a RecyclerView of Sesion objects held in a private list. onCreateViewHolder inflates
 * sesion_list_item into a SesionesViewHolder and passes it the adapter's callback and activity.
 * onBindViewHolder then fills that holder with the Sesion at the given position. setList replaces
 * the data and redraws every row.
 */
package com.eltevik.trainingfeel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.holders.SesionesViewHolder;
import com.eltevik.trainingfeel.model.Sesion;

import java.util.ArrayList;
import java.util.List;

public class SesionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = SesionAdapter.class.getSimpleName();
    private List<Sesion> itemsList = new ArrayList<>();
    private SesionesViewHolder.Callback callback;
    private Activity activity;

    public SesionAdapter(Activity activity){
        this.activity = activity;
    }
    /**
     * Needs to come before rows are created, since each holder copies the callback reference only
     * when it is built.
     */
    public void setCallback(SesionesViewHolder.Callback callback) {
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
        return new SesionesViewHolder(layoutInflater.inflate(R.layout.sesion_list_item, parent, false),
                callback, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        System.out.println("---onBindViewHolder:" + position);
        ((SesionesViewHolder) holder).bindData(itemsList.get(position));
    }

    /**
     * Copies the elements into the internal list instead of keeping the caller's list, and null
     * yields an empty list with zero rows.
     */
    public void setList(List<Sesion> list)
    {
        itemsList.clear();
        if(list!=null)
            itemsList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position that is not below getItemCount.
     */
    public Sesion getItemByPosition(int position) {
        return itemsList.get(position);
    }
}
