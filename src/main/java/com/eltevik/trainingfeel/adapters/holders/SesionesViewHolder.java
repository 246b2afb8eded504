/*
 * Binds one Sesion into a row of the main session list. The row shows the capitalised name, a
 * short date, the average wellness, the average PSE, the session PSE, and either the duration or a
 * notice that the duration is missing. The constructor wires click and long-click listeners that
 * pass the current adapter position to the Callback, skipping NO_POSITION. Colours are read from
 * the static MainActivity.instancia, so that activity must exist whenever rows bind.
 */
package com.eltevik.trainingfeel.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.pantallas.MainActivity;

import java.text.SimpleDateFormat;

public class SesionesViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = SesionesViewHolder.class.getSimpleName();

    private TextView nameTextView;
    private TextView fecha;
    private TextView duracionTextView;
    private TextView wellnessTextView;
    private TextView mediaPseTextView;
    private TextView sesionPseTextView;
    private RelativeLayout indicadorDatos;
    private TextView atletasTextView;
    private TextView estadoTextView;


    private Context context;
    private Activity activity;

    /**
     * Implementations receive the adapter position. This holder calls onItemClick on a tap and
     * onLongClic on a long press.
     */
    public interface Callback {
        void onItemClick(int p, View v);
        void onAceptarClic(int p);
        void onEliminarClic(int p);
        void onLongClic(int p);
    }

    public SesionesViewHolder(View view, final Callback callback, Activity activity) {
        super(view);

        context = view.getContext();

        this.activity = activity;

        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        fecha = (TextView) view.findViewById(R.id.fecha);
        wellnessTextView = (TextView) view.findViewById(R.id.wellness);
        mediaPseTextView = (TextView) view.findViewById(R.id.pse_media);
        sesionPseTextView = (TextView) view.findViewById(R.id.pse_sesion);
        indicadorDatos = (RelativeLayout) view.findViewById(R.id.indicador_datos);
        atletasTextView = (TextView) view.findViewById(R.id.atletas);
        duracionTextView = (TextView) view.findViewById(R.id.duracion);
        estadoTextView = (TextView) view.findViewById(R.id.estado);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int pos = getAdapterPosition();
                System.out.println("---click: " + pos);

                if (callback != null && pos != RecyclerView.NO_POSITION) {
                    callback.onItemClick(getAdapterPosition(), view);
                }
            }
        });

        // The long press follows the same position check as the click, so a row that is being
        // removed never reports a stale index.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int pos = getAdapterPosition();
                System.out.println("---longClick: " + pos);

                if (callback != null && pos != RecyclerView.NO_POSITION) {
                    callback.onLongClic(getAdapterPosition());
                }
                // Returning false tells Android the long click was not consumed, so it still takes
                // its normal long-click handling after the callback runs.
                return false;
            }
        });

    }

    public void bindData(Sesion sesion) {
        fillInProfileFields(sesion);
    }

    protected void fillInProfileFields(final Sesion s) {

        // The name is capitalised with the first character upper case and the rest lower case, so
        // "FUERZA" becomes "Fuerza". An empty name makes substring(0,1) throw.
        String texto = s.getNombre().substring(0,1).toUpperCase() + s.getNombre().substring(1).toLowerCase();
        nameTextView.setText(texto);

        // The indicator is hidden at the start of every bind so a recycled row does not keep it
        // from an earlier session. It is shown again only when the duration is missing.
        indicadorDatos.setVisibility(View.GONE);

        if (s.getDuracion() > 0) {
            duracionTextView.setText("" + s.getDuracion());
            duracionTextView.setTextColor(MainActivity.instancia.getResources().getColor(R.color.colorPrimary));
        } else {
            // Zero or a negative duration shows "-" in the secondary colour and reveals the
            // indicator with the no_hay_duracion string.
            duracionTextView.setText("-");
            duracionTextView.setTextColor(MainActivity.instancia.getResources().getColor(R.color.texto_secundario));
            indicadorDatos.setVisibility(View.VISIBLE);
            estadoTextView.setText(R.string.no_hay_duracion);
        }

        // The pattern gives day and abbreviated month, such as "05 Mar", with month names from the
        // default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
        String fechaTexto = formatter.format(s.getFecha().toDate());

        fecha.setText(fechaTexto);

        // The averages keep one decimal in the default locale. The session PSE is truncated by the
        // int cast, so 312.8 shows "312".
        wellnessTextView.setText(String.format("%.1f", s.getMediaWellness()));
        mediaPseTextView.setText(String.format("%.1f", s.getMediaPSE()));
        sesionPseTextView.setText( "" + (int) s.getSesionPSE());

    }
}
