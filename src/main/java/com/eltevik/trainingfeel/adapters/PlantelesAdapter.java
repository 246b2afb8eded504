/*
 * Backs a RecyclerView with a private list of Plantel objects. Every row inflates
 * plantel_list_item and is wrapped in a PlantelesViewHolder built with the adapter's current
 * callback and activity. setList swaps the whole contents and triggers a full redraw, and
 * getItemByPosition reads the same list the rows were bound from.
 */
package com.eltevik.trainingfeel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.holders.PlantelesViewHolder;
import com.eltevik.trainingfeel.model.Plantel;

import java.util.ArrayList;
import java.util.List;

public class PlantelesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = PlantelesAdapter.class.getSimpleName();
    private List<Plantel> itemsList = new ArrayList<>();
    private PlantelesViewHolder.Callback callback;
    private Activity activity;

    public PlantelesAdapter(Activity activity){
        this.activity = activity;
    }
    /**
     * The callback is passed to a holder only in onCreateViewHolder, so setting it after rows
     * exist does not reach those rows.
     */
    public void setCallback(PlantelesViewHolder.Callback callback) {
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
        return new PlantelesViewHolder(layoutInflater.inflate(R.layout.plantel_list_item, parent, false),
                callback, activity);
    }

    /**
     * The cast always holds, because onCreateViewHolder ignores viewType and builds only
     * PlantelesViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        System.out.println("---onBindViewHolder:" + position);
        ((PlantelesViewHolder) holder).bindData(itemsList.get(position));
    }

    /**
     * Clears the list before copying, so a null or empty argument leaves zero rows;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void setList(List<Plantel> list)
    {
        itemsList.clear();
        if(list!=null)
            itemsList.addAll(list);
        this.notifyDataSetChanged();
    }

    public Plantel getItemByPosition(int position) {
        return itemsList.get(position);
    }
}
