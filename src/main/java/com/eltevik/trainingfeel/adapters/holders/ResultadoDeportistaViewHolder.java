/*
 * Binds one athlete's result in a session to a row with four clickable cells: participation state,
 * an action cell, a Borg cell and a wellness cell. Each cell's listener forwards the current
 * adapter position to its own Callback method and drops taps when the holder has no position.
 * Binding picks one of four row states from isActivo, getWellness and getBorg, and resolves
 * colours through the static SesionDeportistaActivity.instancia, which must exist at bind time.
 */
package com.eltevik.trainingfeel.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.pantallas.SesionDeportistaActivity;

/**
 * The athlete result view holder
 */
public class ResultadoDeportistaViewHolder extends RecyclerView.ViewHolder{
    public static final String TAG = ResultadoDeportistaViewHolder.class.getSimpleName();

    private Context context;
    private Activity activity;
    private TextView nombre;
    private TextView tvAccion, pse;
    private ImageButton ibEstado, ibCheck;
    private CardView cardEstado;
    private CardView cardPse;
    private CardView cardW;
    private CardView cardAccion;

    /**
     * onEstadoClic comes from the state card, onActionClic from the action card, onBorgClic from
     * the Borg card and onWellnessClic from the wellness card.
     */
    public interface Callback{
        void onEstadoClic(int position);
        void onActionClic(int position);
        void onWellnessClic(int position);
        void onBorgClic(int position);
    }

    public ResultadoDeportistaViewHolder(View view, final Callback callback, Activity activity){
        super(view);

        context = view.getContext();
        this.activity = activity;
        nombre = (TextView) view.findViewById(R.id.nameTextView);
        pse = (TextView) view.findViewById(R.id.pse);
        ibEstado = (ImageButton) view.findViewById(R.id.ib_estado);
        cardEstado = (CardView) view.findViewById(R.id.card_estado);
        cardPse = (CardView) view.findViewById(R.id.card_pse);
        cardW = (CardView) view.findViewById(R.id.card_w);
        cardAccion = (CardView) view.findViewById(R.id.card_accion);
        tvAccion = (TextView) view.findViewById(R.id.tv_accion);
        ibCheck = (ImageButton) view.findViewById(R.id.ib_check);

        cardEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time so it reflects inserts and removals above
                // this row since it was bound.
                int position = getAdapterPosition();

                System.out.println("---click: " + position);
                if (callback != null && position != RecyclerView.NO_POSITION) {
                    callback.onEstadoClic(getAdapterPosition());
                }
            }
        });

        cardAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();

                System.out.println("---click: " + position);
                if (callback != null && position != RecyclerView.NO_POSITION) {
                    callback.onActionClic(getAdapterPosition());
                }
            }
        });

        cardPse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();

                System.out.println("---click: " + position);
                if (callback != null && position != RecyclerView.NO_POSITION) {
                    callback.onBorgClic(getAdapterPosition());
                }
            }
        });

        cardW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();

                System.out.println("---click: " + position);
                if (callback != null && position != RecyclerView.NO_POSITION) {
                    callback.onWellnessClic(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Called by the adapter for each bind; the work is in fillInProfileFields, which a subclass
     * can override.
     */
    public void bindData(Resultado resultado){
        fillInProfileFields(resultado);
    }

    /**
     * Bind the athlete result to the view holder.
     */
    protected void fillInProfileFields(Resultado res){
        // The Borg cell (pse, its card and ibCheck) is reset first because recycled rows can keep
        // the state set by an earlier bind.
        nombre.setText(res.getNombreAtleta());
        pse.setVisibility(View.VISIBLE);
        pse.setText(R.string.pant_col_pse);
        cardPse.setCardBackgroundColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.colorPrimary));
        ibCheck.setVisibility(View.GONE);
        // Active athlete: the state cell turns green, and the wellness value decides whether the
        // action cell is shown.
        if(res.isActivo()){
            ibEstado.setImageResource(R.drawable.account_check);
            ibEstado.setColorFilter(SesionDeportistaActivity.instancia.getResources().getColor(R.color.green_A700));
            cardEstado.setCardBackgroundColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.green_A100));
            //muestra la columna de wellness
            if(res.getWellness()==0f) {
                cardAccion.setVisibility(View.VISIBLE);
                cardAccion.setCardBackgroundColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.colorPrimary));
                tvAccion.setText(R.string.empezar);
                tvAccion.setTextColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.white));

            }else {
                // Once wellness is non-zero the action cell is hidden and the Borg cell shows the
                // state instead.
                cardAccion.setVisibility(View.GONE);
                //muestra la columna de borg
                if(res.getBorg()==0){
                    cardPse.setCardBackgroundColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.colorPrimary));
                    pse.setTextColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.white));
                    pse.setText(R.string.empezar);
                }else{
                    cardPse.setCardBackgroundColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.green_A100));
                    ibCheck.setVisibility(View.VISIBLE);
                    pse.setVisibility(View.GONE);
                }
            }

        }else{
            // Inactive athlete: the state cell turns red and the action cell shows the
            // not-participating text, and the Borg cell keeps the reset values from the top of the
            // method whatever Borg and wellness hold.
            ibEstado.setImageResource(R.drawable.account_off);
            ibEstado.setColorFilter(SesionDeportistaActivity.instancia.getResources().getColor(R.color.red_A700));
            cardEstado.setCardBackgroundColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.red_A100));
            cardAccion.setVisibility(View.VISIBLE);
            cardAccion.setCardBackgroundColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.red_A100));
            tvAccion.setText(R.string.no_participa);
            tvAccion.setTextColor(SesionDeportistaActivity.instancia.getResources().getColor(R.color.red_A700));

        }
    }

}
