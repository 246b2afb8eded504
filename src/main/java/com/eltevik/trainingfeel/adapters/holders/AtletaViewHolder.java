/*
 * Binds one athlete to a list row, showing the name, the latest Borg value, the latest wellness
 * score coloured by band, and a date. Taps and long presses on the row are turned into adapter
 * positions and handed to the Callback given to the constructor. Colours are looked up through the
 * static MainActivity.instancia, so that activity instance must exist whenever a row is bound.
 */
package com.eltevik.trainingfeel.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Atleta;
import com.eltevik.trainingfeel.pantallas.MainActivity;

import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The athlete view holder
 */
public class AtletaViewHolder extends RecyclerView.ViewHolder{
    public static final String TAG = AtletaViewHolder.class.getSimpleName();

    private Context context;
    private Activity activity;
    private TextView nameTextView, fecha, wellnessTextView, borgTextView, textW, textP;

    /**
     * Receives adapter positions from the row listeners; in this class a tap reaches onItemClick
     * and a long press reaches onEliminarClic.
     */
    public interface Callback{
        void onItemClick(int position, View v);
        void onAceptarClic(int position);
        void onEliminarClic(int position);
    }

    public AtletaViewHolder(View view, final Callback callback, Activity activity){
        super(view);

        context = view.getContext();
        this.activity = activity;

        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        fecha = (TextView) view.findViewById(R.id.fecha);
        wellnessTextView = (TextView) view.findViewById(R.id.wellness);
        borgTextView = (TextView) view.findViewById(R.id.pse);
        textW = (TextView) view.findViewById(R.id.w);
        textP = (TextView) view.findViewById(R.id.p);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than stored at bind time, so it
                // reflects inserts and removals since the bind; taps made while it is NO_POSITION
                // are ignored below.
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
                // count as a tap that opens the athlete.
                return true;
            }
        });

    }

    /**
     * Entry point for the adapter; the work is in fillInProfileFields, which a subclass can
     * override.
     */
    public void bindData(Atleta atleta){
        fillInProfileFields(atleta);
    }

    /**
     * Bind the athlete to the view holder.
     */
    protected void fillInProfileFields(Atleta atleta){
        nameTextView.setText(atleta.getNombre());

        // the date is hidden only when there is neither borg nor wellness
        boolean sinDatos = false;

        // A Borg of 0 is treated as no value: a grey dash is shown, textP is hidden and sinDatos
        // is set.
        if(atleta.getUltimoBorg()==0){
            borgTextView.setText("-");
            borgTextView.setTextColor(MainActivity.instancia.getResources().getColor(R.color.grey_40));
            sinDatos = true;
            textP.setVisibility(View.GONE);
        }else{
            borgTextView.setText(""+atleta.getUltimoBorg());
            borgTextView.setTextColor(MainActivity.instancia.getResources().getColor(R.color.texto_secundario));
            textP.setVisibility(View.VISIBLE);
        }

        // Wellness of exactly 0 is likewise treated as missing and leaves sinDatos as the Borg
        // check set it.
        if(atleta.getUltimoWellness()==0f){
            wellnessTextView.setText("-");
            wellnessTextView.setTextColor(MainActivity.instancia.getResources().getColor(R.color.grey_40));
            textW.setVisibility(View.GONE);

        }else{
            // One decimal in the default locale, so 6.84 shows as 6.8 or 6,8 depending on the
            // device.
            wellnessTextView.setText(String.format("%.1f", atleta.getUltimoWellness()));
            textW.setVisibility(View.VISIBLE);
            // Bands are above 6.6 green, 5 or below red, anything between yellow; for example 6.6
            // is yellow, 5.0 is red and 7.2 is green.
            if(atleta.getUltimoWellness()>6.6) {
                wellnessTextView.setTextColor(MainActivity.instancia.getResources().getColor(R.color.verde));
            }else if(atleta.getUltimoWellness()<=5){
                wellnessTextView.setTextColor(MainActivity.instancia.getResources().getColor(R.color.rojo));
            }else{
                wellnessTextView.setTextColor(MainActivity.instancia.getResources().getColor(R.color.amarillo));

            }
            sinDatos = false;
        }

        // Day and abbreviated month in the default locale; a null date from getFecha would throw
        // here, before the visibility check below.
        Format format = new SimpleDateFormat("dd MMM");
        String date = format.format(atleta.getFecha().toDate());
        fecha.setText(date);

        if(sinDatos){
            fecha.setVisibility(View.GONE);
        }else{
            fecha.setVisibility(View.VISIBLE);
        }
    }

}
