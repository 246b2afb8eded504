/*
 * Binds a private list of Resultado objects to a RecyclerView through ResultadoViewHolder rows
 * inflated from resultado_list_item. Each holder receives the callback and activity at creation,
 * and setList fills the list that getItemCount, onBindViewHolder and getItemByPosition all read.
 * Because rows only pick up the callback when they are built, setCallback belongs before the first
 * setList.
 */
package com.eltevik.trainingfeel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.holders.ResultadoViewHolder;
import com.eltevik.trainingfeel.model.Resultado;

import java.util.ArrayList;
import java.util.List;

public class ResultadosAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = ResultadosAdapter.class.getSimpleName();
    private List<Resultado> itemsList = new ArrayList<>();
    private ResultadoViewHolder.Callback callback;
    private Activity activity;

    public ResultadosAdapter(Activity activity){
        this.activity = activity;
    }
    public void setCallback(ResultadoViewHolder.Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * viewType is not used, so every row has the same layout and holder class, which the cast in
     * onBindViewHolder depends on.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ResultadoViewHolder(layoutInflater.inflate(R.layout.resultado_list_item, parent, false),
                callback, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        System.out.println("---onBindViewHolder:" + position);
        ((ResultadoViewHolder) holder).bindData(itemsList.get(position));
    }

    /**
     * Stores a copy of the elements rather than the caller's list; passing null clears the rows,
     * and for example a list of three gives getItemCount 3.
     */
    public void setList(List<Resultado> list)
    {
        itemsList.clear();
        if(list!=null)
            itemsList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * An index outside 0 to getItemCount minus 1 throws IndexOutOfBoundsException from the backing
     * ArrayList.
     */
    public Resultado getItemByPosition(int position) {
        return itemsList.get(position);
    }
}
