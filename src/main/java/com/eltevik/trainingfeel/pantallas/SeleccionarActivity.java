/*
 * Role picker that lets the user tap either the athlete card or the coach card and keeps the
 * choice in the public static `seleccionado`, which `SplashActivity` also reads and writes.
 * `onCreate` clears any earlier choice, binds the views, colours the status bar, paints the
 * neutral state and wires the listeners. Each tap stores a role code and calls
 * `actualizarBotones`, which repaints every card from that value. The next card opens
 * `RegisterActivity` only once a role is set.
 */
package com.eltevik.trainingfeel.pantallas;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.ui.login.RegisterActivity;

public class SeleccionarActivity extends AppCompatActivity {

    /**
     * Role codes kept in `seleccionado`; 0 means no role chosen yet.
     */
    public static final int DEPORTISTA = 1;
    public static final int ENTRENADOR = 2;
    /**
     * Static, so the value outlives this activity and is shared with other screens. The Intent to
     * `RegisterActivity` carries no extras, so this field is the only place the choice is kept.
     */
    public static int seleccionado = 0;
    /**
     * Used as the Context inside the anonymous listeners, where `this` means the listener object.
     */
    SeleccionarActivity instancia;
    CardView cardSiguiente;
    CardView cardAtletaGrande;
    CardView cardAtletaChica;
    CardView cardAtletaImg;
    TextView tvAtleta;
    ImageView imgAtleta;
    CardView cardEntrenadorGrande;
    CardView cardEntrenadorChica;
    CardView cardEntrenadorImg;
    TextView tvEntrenador;
    ImageView imgEntrenador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar);
        // Resets a value left by an earlier screen, such as the splash, so no role is preselected
        // and the next card starts grey.
        seleccionado = 0;
        instancia = this;
        cardSiguiente = findViewById(R.id.siguiente);

        cardAtletaGrande = findViewById(R.id.card_atleta_grande);
        cardAtletaChica = findViewById(R.id.card_atleta_chica);
        cardAtletaImg = findViewById(R.id.card_img_atleta);
        tvAtleta = findViewById(R.id.tv_atleta);
        imgAtleta = findViewById(R.id.img_atleta);

        cardEntrenadorGrande = findViewById(R.id.card_entrenador_grande);
        cardEntrenadorChica = findViewById(R.id.card_entrenador_chica);
        cardEntrenadorImg = findViewById(R.id.card_img_entrenador);
        tvEntrenador = findViewById(R.id.tv_entrenador);
        imgEntrenador = findViewById(R.id.img_entrenador);

        Window window = SeleccionarActivity.this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // `setStatusBarColor` exists only from API 21, hence the guard. The two flag changes
            // before it let the window draw its own status bar background so the colour shows.
            window.setStatusBarColor(ContextCompat.getColor(SeleccionarActivity.this, R.color.background));
        }

        // Runs before any tap, so with `seleccionado` at 0 it takes the last branch and paints
        // both cards and the next button grey.
        actualizarBotones();

        cardSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a role is chosen. `finish()` drops this screen so Back
                // from registration does not return here.
                if (seleccionado != 0) {
                    startActivity(new Intent(instancia, RegisterActivity.class));
                    finish();
                }
            }
        });

        // Only the small cards take taps; the big cards and image cards are just recoloured in
        // `actualizarBotones`.
        cardEntrenadorChica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionado = ENTRENADOR;
                actualizarBotones();
            }
        });

        cardAtletaChica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionado = DEPORTISTA;
                actualizarBotones();
            }
        });


    }

    /**
     * Three-state repaint keyed on `seleccionado`. Every branch sets the same nine views, so
     * nothing keeps a colour from the previous state. For example, a coach tap followed by an
     * athlete tap swaps the primary colour from the coach views to the athlete views.
     */
    private void actualizarBotones() {
        if (seleccionado == ENTRENADOR) {
            cardEntrenadorGrande.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardAtletaGrande.setCardBackgroundColor(getResources().getColor(R.color.fondo_card));
            cardAtletaImg.setCardBackgroundColor(getResources().getColor(R.color.fondo_card));
            cardEntrenadorImg.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tvEntrenador.setTextColor(getResources().getColor(R.color.snow));
            tvAtleta.setTextColor(getResources().getColor(R.color.gris));
            imgAtleta.setColorFilter(getResources().getColor(R.color.fondo_card_sucundario));
            imgEntrenador.setColorFilter(getResources().getColor(R.color.snow));
            cardSiguiente.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (seleccionado == DEPORTISTA) {
            cardEntrenadorGrande.setCardBackgroundColor(getResources().getColor(R.color.fondo_card));
            cardAtletaGrande.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardAtletaImg.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardEntrenadorImg.setCardBackgroundColor(getResources().getColor(R.color.fondo_card));
            tvEntrenador.setTextColor(getResources().getColor(R.color.gris));
            tvAtleta.setTextColor(getResources().getColor(R.color.snow));
            imgAtleta.setColorFilter(getResources().getColor(R.color.snow));
            imgEntrenador.setColorFilter(getResources().getColor(R.color.fondo_card_sucundario));
            cardSiguiente.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            // Reached for 0 and for any value other than the two role codes.
            cardEntrenadorGrande.setCardBackgroundColor(getResources().getColor(R.color.fondo_card));
            cardAtletaGrande.setCardBackgroundColor(getResources().getColor(R.color.fondo_card));
            cardAtletaImg.setCardBackgroundColor(getResources().getColor(R.color.fondo_card));
            cardEntrenadorImg.setCardBackgroundColor(getResources().getColor(R.color.fondo_card));
            tvEntrenador.setTextColor(getResources().getColor(R.color.gris));
            tvAtleta.setTextColor(getResources().getColor(R.color.gris));
            imgAtleta.setColorFilter(getResources().getColor(R.color.fondo_card_sucundario));
            imgEntrenador.setColorFilter(getResources().getColor(R.color.fondo_card_sucundario));
            // A grey next card shows it is inactive, matching the `seleccionado != 0` check in its
            // listener.
            cardSiguiente.setCardBackgroundColor(getResources().getColor(R.color.gris));
        }
    }


}
