/*
 * Binds one Sesion into a list row that shows its name, duration and short date, and marks the row
 * when the session falls on today. The constructor wires a whole-row click that passes the current
 * adapter position to the Callback, ignoring clicks while the position is unknown. bindData hands
 * off to fillInProfileFields. Colours come from the static DeportistaActivity.instancia, which
 * must be set before binding.
 */
package com.eltevik.trainingfeel.adapters.holders;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.pantallas.DeportistaActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SesionesDeportistasViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = SesionesDeportistasViewHolder.class.getSimpleName();

    private TextView nombre;
    private TextView duracion;
    private TextView fecha;
    private RelativeLayout indicadorFecha;

    public interface Callback {
        void onItemClick(int p, View v);
    }

    public SesionesDeportistasViewHolder(View view, final Callback callback, Activity activity) {
        super(view);

        nombre = (TextView) view.findViewById(R.id.nameTextView);
        fecha = (TextView) view.findViewById(R.id.fecha);
        duracion = (TextView) view.findViewById(R.id.duracion);
        indicadorFecha = (RelativeLayout) view.findViewById(R.id.indicador_datos);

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
    }

    public void bindData(Sesion sesion) {
        fillInProfileFields(sesion);
    }

    protected void fillInProfileFields(final Sesion s) {

        // The name is capitalised with the first character upper case and the rest lower case, so
        // "pRE-temporada" becomes "Pre-temporada". An empty name makes substring(0,1) throw.
        String texto = s.getNombre().substring(0,1).toUpperCase() + s.getNombre().substring(1).toLowerCase();
        nombre.setText(texto);

        // A positive duration is shown in the primary colour. Zero or a negative value shows "-"
        // in the secondary text colour.
        if (s.getDuracion() > 0) {
            duracion.setText("" + s.getDuracion());
            duracion.setTextColor(DeportistaActivity.instancia.getResources().getColor(R.color.colorPrimary));
        } else {
            duracion.setText("-");
            duracion.setTextColor(DeportistaActivity.instancia.getResources().getColor(R.color.texto_secundario));

        }


        Date date = new Date();
        // "dd MMM" gives a two-digit day and an abbreviated month, for example "05 Mar" under an
        // English locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
        // Uses the default locale for month names.
        String fechaTexto = formatter.format(s.getFecha().toDate());

        fecha.setText(fechaTexto);

        // Highlight sessions that fall on today's date, year included
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");
        // Both dates are formatted in the default time zone, so the check compares calendar days.
        // 00:01 and 23:59 on the same day match, but the same day and month in a different year
        // does not.
        if (dia.format(s.getFecha().toDate()).equals(dia.format(date))) {
            indicadorFecha.setVisibility(View.VISIBLE);
        } else {
            indicadorFecha.setVisibility(View.GONE);
        }
    }
}
