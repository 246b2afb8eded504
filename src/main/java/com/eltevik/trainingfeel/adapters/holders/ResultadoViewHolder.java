/*
 * Holds the views of one athlete's result row in a RecyclerView and repaints them from a Resultado
 * on every bind. The constructor looks up each child view once and attaches click listeners that
 * pass the row's current adapter position to a Callback, with one method per tappable area.
 * bindData hands off to fillInProfileFields, which chooses the row's look from several inputs:
 * whether the athlete is active, whether wellness and Borg values are recorded, and the static
 * session duration and display flag on SesionActivity. Every colour is read through the static
 * SesionActivity.instancia, so that activity must be set before any row binds. dameColor turns
 * indicator scores into red, yellow or green.
 */
package com.eltevik.trainingfeel.adapters.holders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.pantallas.SesionActivity;

public class ResultadoViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = ResultadoViewHolder.class.getSimpleName();

    private TextView nombre;
    private TextView wellness;
    private TextView pse;

    private CardView cardW;
    private CardView cardPse;
    private ImageButton ibCheck;
    private CardView cardSueno;
    private CardView cardMuscu;
    private CardView cardFatig;
    private CardView cardEstre;
    private CardView cardEstado;
    private ImageButton ibEstado;
    private CardView cardAccion;
    private TextView tvAccion;
    private TextView tvDuracion;

    private LinearLayout contendorIndicadores;

    private Context context;
    private Activity activity;

    /**
     * Implementations receive the adapter position of the tapped row. Each method matches one
     * clickable area: the whole row, the PSE card, the wellness card, the status card or the
     * action card.
     */
    public interface Callback {
        void onItemClick(int p, View v);
        void onBorgClic(int p);
        void onWellnessClic(int p);
        void onEstadoClic(int p);
        void onActionClic(int p);
    }

    public ResultadoViewHolder(View view, final Callback callback, Activity activity) {
        super(view);

        context = view.getContext();

        this.activity = activity;

        nombre = (TextView) view.findViewById(R.id.nameTextView);
        wellness = (TextView) view.findViewById(R.id.wellness);
        pse = (TextView) view.findViewById(R.id.pse);

        ibEstado = (ImageButton) view.findViewById(R.id.ib_estado);
        cardEstado = (CardView) view.findViewById(R.id.card_estado);
        cardW = (CardView) view.findViewById(R.id.card_w);
        cardPse = (CardView) view.findViewById(R.id.card_pse);

        cardAccion = (CardView) view.findViewById(R.id.card_accion);
        tvAccion = (TextView) view.findViewById(R.id.tv_accion);
        tvDuracion = (TextView) view.findViewById(R.id.tv_duracion);
        ibCheck = (ImageButton) view.findViewById(R.id.ib_check);

        cardSueno = (CardView) view.findViewById(R.id.card_sueno);
        cardMuscu = (CardView) view.findViewById(R.id.card_musc);
        cardFatig = (CardView) view.findViewById(R.id.card_fatiga);
        cardEstre = (CardView) view.findViewById(R.id.card_estres);

        contendorIndicadores = (LinearLayout) view.findViewById(R.id.contenedor_indicadores);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns NO_POSITION while a row is being removed or before a
                // layout pass. In that case the click is dropped instead of reaching the callback
                // as an invalid index.
                int pos = getAdapterPosition();
                System.out.println("---click: " + pos);

                if (callback != null && pos != RecyclerView.NO_POSITION) {
                    callback.onItemClick(getAdapterPosition(), view);
                }
            }
        });

        // Each card has its own listener, so a card takes the touch itself. Tapping a card calls
        // only its own callback method, not onItemClick.
        cardEstado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pos = getAdapterPosition();
                System.out.println("---click: " + pos);
                if (callback != null && pos != RecyclerView.NO_POSITION) {
                    callback.onEstadoClic(getAdapterPosition());
                }
            }
        });

        cardAccion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pos = getAdapterPosition();
                System.out.println("---click: " + pos);
                if (callback != null && pos != RecyclerView.NO_POSITION) {
                    callback.onActionClic(getAdapterPosition());
                }
            }
        });

        cardW.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pos = getAdapterPosition();
                System.out.println("---click: " + pos);
                if (callback != null && pos != RecyclerView.NO_POSITION) {
                    callback.onWellnessClic(getAdapterPosition());
                }
            }
        });

        cardPse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pos = getAdapterPosition();
                System.out.println("---click: " + pos);
                if (callback != null && pos != RecyclerView.NO_POSITION) {
                    // The PSE card reports through onBorgClic, so the Borg rating and the PSE
                    // label share one entry point.
                    callback.onBorgClic(getAdapterPosition());
                }
            }
        });

    }

    public void bindData(Resultado resultado) {
        fillInProfileFields(resultado);
    }

    protected void fillInProfileFields(final Resultado r) {
        nombre.setText(r.getNombreAtleta());
        // A positive wellness is shown with one decimal in the default locale, so 7.46 becomes "W
        // 7.5". Zero or a negative value counts as not recorded and shows "-".
        if (r.getWellness() > 0) {
            wellness.setText("W " + String.format("%.1f", r.getWellness()));
        } else {
            wellness.setText("-");
        }

        // The PSE number appears only for an active athlete with a positive Borg value. The active
        // branches below may still replace this text or hide it.
        if (r.getBorg() > 0 && r.isActivo()) {
            pse.setText("PSE " + r.getBorg());
        } else {
            pse.setText("-");
        }

        // These are reset on every bind because only the branches for active rows with wellness
        // change them.
        pse.setVisibility(View.VISIBLE);
        ibCheck.setVisibility(View.GONE);
        cardPse.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.fondo_card_sucundario));

        // Active athletes get a green status icon. The status card then reflects whether a
        // personal duration has been recorded.
        if (r.isActivo()) {
            ibEstado.setColorFilter(SesionActivity.instancia.getResources().getColor(R.color.green_A700));
            if (r.getDuracion() > 0) {
                // A duration equal to the session-wide SesionActivity.duracion is shown in green.
                // Any other positive duration is shown in light blue, so with a session of 90 an
                // athlete with 60 shows a light-blue "60". The clock icon is hidden while the
                // number is shown.
                if (r.getDuracion() == SesionActivity.duracion) {
                    cardEstado.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.green_A100));
                    tvDuracion.setTextColor(SesionActivity.instancia.getResources().getColor(R.color.green_A700));
                } else {
                    cardEstado.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.light_blue_A100));
                    tvDuracion.setTextColor(SesionActivity.instancia.getResources().getColor(R.color.light_blue_A700));
                }
                ibEstado.setVisibility(View.GONE);
                ibEstado.setImageResource(R.drawable.clock_check_outline);
                tvDuracion.setText("" + r.getDuracion());
            } else {
                // No duration recorded: the card stays green, the clock icon appears and the
                // duration text is cleared so a recycled row shows no stale number.
                cardEstado.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.green_A100));
                ibEstado.setVisibility(View.VISIBLE);
                ibEstado.setImageResource(R.drawable.clock_check_outline);
                tvDuracion.setText("");
            }

            // No wellness recorded yet: the indicator strip is hidden and the action card turns
            // into a prompt with the empezar string on the primary colour.
            if (r.getWellness() == 0) {
                contendorIndicadores.setVisibility(View.GONE);
                cardAccion.setVisibility(View.VISIBLE);
                cardAccion.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.colorPrimary));
                tvAccion.setText(R.string.empezar);
                tvAccion.setTextColor(SesionActivity.instancia.getResources().getColor(R.color.white));
            } else {
                // With wellness recorded, the four indicator cards are coloured by dameColor. Only
                // sleep uses the inverted scale.
                contendorIndicadores.setVisibility(View.VISIBLE);

                cardSueno.setCardBackgroundColor(dameColor(r.getSueno(), true));
                cardMuscu.setCardBackgroundColor(dameColor(r.getDolor(), false));
                cardFatig.setCardBackgroundColor(dameColor(r.getFatiga(), false));
                cardEstre.setCardBackgroundColor(dameColor(r.getEstres(), false));

                // Wellness is recorded but Borg is not: the action card is hidden and the PSE card
                // itself becomes the start prompt. A tap on it reaches onBorgClic.
                if (r.getBorg() == 0) {
                    cardAccion.setVisibility(View.GONE);
                    cardPse.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.colorPrimary));
                    pse.setTextColor(SesionActivity.instancia.getResources().getColor(R.color.white));
                    pse.setText(R.string.empezar);

                } else {
                    // Borg is recorded. When SesionActivity.mostrarBorg is set, the PSE value
                    // stays visible on the secondary background. Otherwise the PSE card turns
                    // green, shows the check icon and hides the value. The action card is hidden
                    // in both cases.
                    if (SesionActivity.mostrarBorg) {
                        pse.setTextColor(SesionActivity.instancia.getResources().getColor(R.color.white));
                        cardPse.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.fondo_card_sucundario));
                        cardAccion.setVisibility(View.GONE);
                    } else {
                        cardPse.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.green_A100));
                        ibCheck.setVisibility(View.VISIBLE);

                        cardAccion.setVisibility(View.GONE);
                        pse.setVisibility(View.GONE);
                        cardAccion.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.green_A100));
                        tvAccion.setText(R.string.completado);
                        tvAccion.setTextColor(SesionActivity.instancia.getResources().getColor(R.color.green_A700));
                    }

                }
            }


        } else {

            // Inactive athlete: the indicators are hidden, the status card shows the account_off
            // icon in red, and the action card shows the no_participa string in red. The PSE text
            // is already "-", because the check above requires isActivo.
            contendorIndicadores.setVisibility(View.GONE);

            ibEstado.setVisibility(View.VISIBLE);
            tvDuracion.setText("");
            ibEstado.setImageResource(R.drawable.account_off);
            ibEstado.setColorFilter(SesionActivity.instancia.getResources().getColor(R.color.red_A700));
            cardEstado.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.red_A100));

            cardAccion.setVisibility(View.VISIBLE);
            cardAccion.setCardBackgroundColor(SesionActivity.instancia.getResources().getColor(R.color.red_A100));
            tvAccion.setText(R.string.no_participa);
            tvAccion.setTextColor(SesionActivity.instancia.getResources().getColor(R.color.red_A700));
        }
    }

    // Sleep is scored so that higher is better; the other indicators are the other way round.
    private int dameColor(int valor, boolean sueño) {
        System.out.println("---dameValor:" + valor + " sueño:" + sueño);

        // Sleep scale: below 6 is red, above 7 is green and 6 to 7 is yellow. So 5 gives red, 6
        // and 7 give yellow, and 8 gives green.
        if (sueño) {
            if (valor < 6) {
                return SesionActivity.instancia.getResources().getColor(R.color.rojo);
            } else if (valor > 7) {
                return SesionActivity.instancia.getResources().getColor(R.color.verde);
            } else {
                return SesionActivity.instancia.getResources().getColor(R.color.amarillo);
            }
        } else {
            // Pain, fatigue and stress scale: below 3 is green, above 4 is red and 3 to 4 is
            // yellow. So a stress score of 4 gives yellow and 5 gives red.
            if (valor < 3 ) {
                return SesionActivity.instancia.getResources().getColor(R.color.verde);
            } else if (valor > 4) {
                return SesionActivity.instancia.getResources().getColor(R.color.rojo);
            } else {
                return SesionActivity.instancia.getResources().getColor(R.color.amarillo);
            }
        }
    }
}
