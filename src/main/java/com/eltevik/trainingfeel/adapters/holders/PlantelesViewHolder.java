/*
 * Binds one squad to a list row with its name, athlete count, an alert card coloured by
 * subscription level and a premium star shown by row position. A tap on the row, a long press, and
 * taps on the report, code and alert cards are each forwarded to the Callback as the current
 * adapter position. The subscription level and the localized strings come from static members of
 * PlantelActivity, so its instance and subPremium must be set before rows are bound.
 */
package com.eltevik.trainingfeel.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Plantel;
import com.eltevik.trainingfeel.pantallas.PlantelActivity;

/**
 * The squad view holder
 */
public class PlantelesViewHolder extends RecyclerView.ViewHolder{
    public static final String TAG = PlantelesViewHolder.class.getSimpleName();

    private Context context;
    private Activity activity;
    private TextView nameTextView;
    private TextView tvAtletas;
    private ImageView star;
    private CardView cardReporte;
    private CardView cardCodigo;
    private CardView cardAlerta;

    /**
     * Each method takes the adapter position of the row whose view was touched; onItemClick also
     * gets the touched view.
     */
    public interface Callback{
        void onItemClick(int position, View v);
        void onEliminarClic(int position);
        void onReporteClic(int position);
        void onCodogoClic(int position);
        void onAlertaClic(int position);
    }

    public PlantelesViewHolder(View view, final Callback callback, Activity activity){
        super(view);

        context = view.getContext();
        this.activity = activity;

        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        tvAtletas = (TextView) view.findViewById(R.id.atletas);
        cardReporte = (CardView) view.findViewById(R.id.card_reporte);
        cardCodigo = (CardView) view.findViewById(R.id.card_codigo);
        cardAlerta = (CardView) view.findViewById(R.id.card_alerta);
        star = (ImageView) view.findViewById(R.id.star);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the row itself are dropped when the holder has no adapter position, for
                // example while it is being removed.
                int position = getAdapterPosition();

                System.out.println("---click: " + position);
                if (callback != null && position != RecyclerView.NO_POSITION) {
                    callback.onItemClick(getAdapterPosition(), v);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(callback!=null){
                    callback.onEliminarClic(getAdapterPosition());
                }

                // Returning true consumes the long press, so lifting the finger does not also
                // count as a tap that opens the squad.
                return true;
            }
        });

        // Each card has its own click listener, so a tap on a card is handled there and does not
        // also reach the row's onItemClick.
        cardReporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(callback!=null){
                    callback.onReporteClic(getAdapterPosition());
                }
            }
        });

        cardCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(callback!=null){
                    callback.onCodogoClic(getAdapterPosition());
                }
            }
        });

        cardAlerta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(callback!=null){
                    callback.onAlertaClic(getAdapterPosition());
                }
            }
        });

    }

    public void bindData(Plantel plantel){
        fillInProfileFields(plantel);
    }

    /**
     * Bind the squad to the view holder.
     */
    protected void fillInProfileFields(Plantel plantel){
        System.out.println("---fillInProfileFields:" + plantel.getNombre());
        nameTextView.setText(plantel.getNombre());
        // The count is followed by a space and the localized atletas_min string.
        tvAtletas.setText(plantel.getCantidad() + " "+ PlantelActivity.instancia.getString(R.string.atletas_min));

        // se configura el boton de alerta segun la suscripcion
        if(PlantelActivity.subPremium == 0){
            cardAlerta.setCardBackgroundColor(PlantelActivity.instancia.getResources().getColor(R.color.yellow_A700));
        }else{
            cardAlerta.setCardBackgroundColor(PlantelActivity.instancia.getResources().getColor(R.color.red_A700));
        }

        //se cambia estrella de premium segun el estado de suscripcion activo
        if(PlantelActivity.subPremium < 2) {
            if (getAdapterPosition() > 0) {
                star.setVisibility(View.VISIBLE);
            } else {
                star.setVisibility(View.GONE);
            }
        }else if(PlantelActivity.subPremium == 2) {
            if (getAdapterPosition() > 2) {
                star.setVisibility(View.VISIBLE);
            } else {
                star.setVisibility(View.GONE);
            }
        }else if(PlantelActivity.subPremium == 3) {
            star.setVisibility(View.GONE);
        }
    }

}
