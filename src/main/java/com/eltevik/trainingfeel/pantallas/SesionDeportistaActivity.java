/*
 * Lists the per-athlete results of one training session and lets the user rate an active athlete's
 * wellness and perceived exertion (Borg), or switch whether the athlete counts. All data lives in
 * Firestore under usuarios/{coach}/planteles/{squad}, using the coach and squad ids held as
 * statics on DeportistaActivity and this class's static session id and duration. These statics
 * must be set before the screen opens. onResume loads the session's results into items, and the
 * row callbacks either open a slider dialog or flip the active flag. Each save updates the local
 * item, recomputes the session averages with calcularSesion, and commits the result, session and
 * athlete documents together in one WriteBatch.
 */
package com.eltevik.trainingfeel.pantallas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.ResultadosDeportistaAdapter;
import com.eltevik.trainingfeel.adapters.holders.ResultadoDeportistaViewHolder;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.views.FondoCalificacion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Most state is passed through fields rather than parameters: the dialogs leave their answers in
 * fields that the save methods read, and calcularSesion writes the three averages that the save
 * methods then put into the batch.
 */
public class SesionDeportistaActivity extends AppCompatActivity {


    /**
     * Results of the current session as last loaded, replaced wholesale by cargarLista and changed
     * in place by the save methods, so a row position pos only has meaning against the latest
     * load.
     */
    private List<Resultado> items = new ArrayList<>();

    private ResultadosDeportistaAdapter mAdapter;
    private RecyclerView recyclerView;
    private LinearLayout contenedorVacio;


    private FirebaseAuth mAuth;
    RelativeLayout parent;

    /**
     * Points at the most recently created instance (set in onCreate) and is used as the Context
     * when colouring snackbars.
     */
    public static SesionDeportistaActivity instancia;
    /**
     * Planned session length; a Borg rating only enters the PSE average when the result's own
     * duration equals this value, and sesionPse is mediaPse multiplied by it.
     */
    public static int duracion;

    /**
     * Session name, date and id are assigned from outside before the activity starts; the name and
     * date are only read once, to fill the header.
     */
    public static String nombreSesion;
    public static String fechaSesion;
    public static String idSesion;

    ProgressDialog cargando;

    /**
     * Outputs of calcularSesion, recomputed from items each time before they are written to the
     * session document.
     */
    float mediaPse = 0;
    float mediaWellness = 0;
    int sesionPse = 0;



    ///WENESS ITEMS
    float indiceWellness;
    /**
     * Answers of the four-step wellness dialog, each 1 to 10, reset to 0 whenever the dialog opens
     * and copied into both the local item and the new Resultado by guardarWellnes.
     */
    int sueno;
    int estres;
    int dolor;
    int cansancio;
    int fatiga;


    /**
     * Number of wellness questions confirmed so far in the open dialog, from 0 to 4; the fourth
     * confirmation computes the index and saves.
     */
    int paso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hacemos el intento de setear plantel y sesión por las dudas sean null xq android borró el objecto en memoria
        if (savedInstanceState != null) {
            // When the process was killed, the statics are empty again, so the ids and duration
            // saved in onSaveInstanceState are put back before any Firestore path is built from
            // them.
            DeportistaActivity.idEntrenador = savedInstanceState.getString("idEntrenador");
            DeportistaActivity.idEntrenadorPlantel = savedInstanceState.getString("idEntrenadorPlantel");
            idSesion = savedInstanceState.getString("idSesion");
            duracion = savedInstanceState.getInt("duracion");
        }


        setContentView(R.layout.activity_sesion_deportista);
        parent = findViewById(R.id.parent);
        // Must be set before any snackbar is shown, because the snack methods resolve their
        // colours through this reference.
        instancia = this;

        TextView nombre = findViewById(R.id.nombre);
        TextView fecha = findViewById(R.id.fecha);

        nombre.setText(nombreSesion);
        fecha.setText(fechaSesion);

        // Get firebase auth instance
        mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser();




        recyclerView = findViewById(R.id.lista);
        // Row events reach this activity as positions in items; the adapter callback is the only
        // way the dialogs and the state toggle are started.
        mAdapter = new ResultadosDeportistaAdapter(this);
        mAdapter.setCallback(new ResultadoDeportistaViewHolder.Callback() {
            @Override
            public void onEstadoClic(int pos) {
                cambiarEstado(pos);
            }

            @Override
            public void onWellnessClic(int pos) {
                showWellnesDialog(pos);
            }

            @Override
            public void onBorgClic(int pos) {
                showBorgDialog(pos);
            }

            @Override
            public void onActionClic(int pos) {
                // The action button only opens the wellness questionnaire for athletes marked
                // active, and otherwise explains why nothing happens.
                if (items.get(pos).isActivo()) {
                    showWellnesDialog(pos);
                } else {
                    snackError(getString(R.string.atleta_inactivo));
                }

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Row content never changes the RecyclerView's own size, so a layout pass can be skipped
        // when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        // -----------------------------------
        //      STATUS BAR
        // -----------------------------------
        Window window = getWindow();
        // The status bar is drawn opaque in the primary colour; setStatusBarColor exists only from
        // Lollipop on, hence the version check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate means the list is read again from Firestore
        // every time the screen returns to the foreground.
        cargarLista();
    }


    private void snackOk(String texto) {
        Snackbar snackbar = Snackbar.make(parent, texto, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(instancia, R.color.green_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Generic error snackbar with the retry-later text, used when a Firestore write or read fails.
     */
    private void snackError() {
        Snackbar snackbar = Snackbar.make(parent, getText(R.string.error_intente_luego), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(instancia, R.color.red_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    private void snackError(String texto) {
        Snackbar snackbar = Snackbar.make(parent, texto, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(instancia, R.color.red_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Toggles whether the athlete at pos is counted, then rewrites the session's three aggregates
     * and the result's activo field in one batch, so the stored averages never disagree with the
     * stored flags.
     */
    private void cambiarEstado(int pos) {
        cargando = ProgressDialog.show(SesionDeportistaActivity.this, "", getString(R.string.guardando), true);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        final boolean estadoNuevo = !(items.get(pos).isActivo());

        //REFS
        DocumentReference ref = firestore.collection("usuarios").document(DeportistaActivity.idEntrenador).collection("planteles").document(DeportistaActivity.idEntrenadorPlantel).collection("resultados").document(items.get(pos).getId());
        DocumentReference refSesion = firestore.collection("usuarios").document(DeportistaActivity.idEntrenador).collection("planteles").document(DeportistaActivity.idEntrenadorPlantel).collection("sesiones").document(idSesion);
        //++++++ BATCH
        items.get(pos).setActivo(estadoNuevo);
        WriteBatch batch = firestore.batch();
        // The flag was already flipped on the local item, so the averages computed here include or
        // leave out this athlete under the new state.
        calcularSesion();
        batch.update(refSesion, "sesionPSE", sesionPse);
        batch.update(refSesion, "mediaWellness", mediaWellness);
        batch.update(refSesion, "mediaPSE", mediaPse);
        batch.update(ref, "activo", estadoNuevo);

        System.out.println("---guardarDuracion: " + duracion);

        // The progress dialog is dismissed on both outcomes; only success refreshes the single
        // row.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    dismissCargando();
                    mAdapter.notifyItemChanged(pos); //actualizo solamente el ítem que se modificó
                    snackOk(getString(R.string.guardado));
                } else {
                    dismissCargando();
                    snackError();
                }
            }
        });

    }

    /**
     * Averages wellness and Borg over active items with a value above 0, and for Borg only over
     * items whose duration equals the session's. Example: active items with wellness 6, 0 and 8
     * give mediaWellness 7; Borg 5 at duration 60 and Borg 7 at duration 45 in a 60-minute session
     * give mediaPse 5 and sesionPse 300.
     */
    private void calcularSesion() {
        mediaPse = 0;
        mediaWellness = 0;
        sesionPse = 0;
        int cantidadWellness = 0, cantidadBorg = 0;
        for (int i = 0; i < items.size(); i++) {
            Resultado item = items.get(i);
            if (item.isActivo()) {
                if (item.getWellness() > 0) {
                    cantidadWellness += 1;
                    mediaWellness += item.getWellness();
                }
                if (item.getBorg() > 0) {
                    if (item.getDuracion() == duracion) { //se carga media SOLO si la duración del item es igual a la duración de la sesión
                        cantidadBorg = cantidadBorg + 1;
                        mediaPse = mediaPse + item.getBorg();
                    }
                }
            }
        }

        // With no qualifying items the sums stay 0 and are not divided, so the averages are
        // written as 0 instead of NaN.
        if (cantidadWellness > 0) {
            mediaWellness = mediaWellness / cantidadWellness;
        }

        if (cantidadBorg > 0) {
            mediaPse = mediaPse / cantidadBorg;
        }

        // The cast truncates: a mean PSE of 4.5 over a 45-minute session gives 202.5, stored as
        // 202.
        sesionPse = (int) (mediaPse * duracion);
    }

    /**
     * Four-question wellness questionnaire on one slider: sleep, muscle pain, fatigue and stress
     * in that order. Each confirm stores the current slider value and swaps the labels for the
     * next question, and the fourth confirm averages and saves through guardarWellnes.
     */
    private void showWellnesDialog(final int pos) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wellness);
        dialog.setCancelable(true);


        // These layout parameters make the dialog full width; they only take effect after show, so
        // they are applied at the end.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // Custom rating background that is attached to the rating area on the first touch and told
        // each touch's x position.
        final FondoCalificacion fondo = new FondoCalificacion(this);
        fondo.setCantidad(9);

        final LinearLayout touch = dialog.findViewById(R.id.linear_touch);
        final LinearLayout calificacionLyt = dialog.findViewById(R.id.calificacion);

        final LinearLayout contIndicadores = dialog.findViewById(R.id.contenedor_indicadores);
        final TextView tvIndicadorAlto = dialog.findViewById(R.id.tv_indicador_alto);
        final TextView tvIndicadorBajo = dialog.findViewById(R.id.tv_indicador_bajo);

        final TextView desplaza = dialog.findViewById(R.id.tv_desplaza);
        final TextView tvIndicadorTitulo = dialog.findViewById(R.id.tv_pregunta);

        final ImageView iconoDesliza = dialog.findViewById(R.id.btn_desliza);
        final TextView tvNumero = dialog.findViewById(R.id.tv_numero);
        final CardView cardSlider = dialog.findViewById(R.id.card_slider);

        // The slider card and number stay hidden until the first touch, so the user sees the swipe
        // hint first.
        cardSlider.setVisibility(View.GONE);
        tvNumero.setVisibility(View.GONE);

        // All answers and the step counter are reset on every opening, so closing the dialog
        // midway discards partial answers.
        indiceWellness = 0;
        paso = 0;
        sueno = 0;
        estres = 0;
        dolor = 0;
        fatiga = 0;
        cansancio = 0;

        //sueno 1
        tvIndicadorBajo.setText(R.string.desc_dormir_bajo);
        tvIndicadorAlto.setText(R.string.desc_dormir_alto);


        tvIndicadorTitulo.setText(R.string.como_dormiste);


        desplaza.setVisibility(View.VISIBLE);
        contIndicadores.setVisibility(View.GONE);

        // While true, the next touch switches the dialog from the swipe hint to the visible
        // slider; it is reset after each confirmed question so every question starts from the
        // hint.
        setear = true;

        touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                System.out.println("Touch...");

                if (setear) {
                    setear = false;
                    iconoDesliza.setVisibility(View.GONE);
                    desplaza.setVisibility(View.GONE);

                    contIndicadores.setVisibility(View.VISIBLE);
                    tvNumero.setVisibility(View.VISIBLE);
                    cardSlider.setVisibility(View.VISIBLE);
                    calificacionLyt.setBackground(fondo);
                }
                // The touch x is turned into a 0 to 99 percentage of the view width and split into
                // ten bands. Example: x at 50% gives 50 / 11.1 = 4.5, truncated to 4, plus 1 = 5.
                // Touches left of the view give 1, touches past the right edge give 10, and 10 is
                // reached only past 99%.
                int w = view.getWidth();
                int opcion = (int) (motionEvent.getX() * 100) / w;

                int calificacion;

                if (opcion < 0) {
                    calificacion = 1;
                } else {
                    if (opcion > 99) {
                        calificacion = 10;
                    } else {
                        calificacion = (int) (opcion / 11.1) + 1;
                    }
                }


                tvNumero.setText(calificacion + "");
                // cansancio holds the current slider value for whichever question is showing; the
                // confirm handler moves it into the matching field.
                cansancio = calificacion;
                fondo.setToque(motionEvent.getX());
                return true;

            }
        });

        // The slider card repeats the same mapping so that touches landing on the card are not
        // lost to it.
        cardSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                System.out.println("Touch...");

                if (setear) {
                    setear = false;
                    iconoDesliza.setVisibility(View.GONE);
                    desplaza.setVisibility(View.GONE);

                    contIndicadores.setVisibility(View.VISIBLE);
                    tvNumero.setVisibility(View.VISIBLE);
                    cardSlider.setVisibility(View.VISIBLE);
                    calificacionLyt.setBackground(fondo);
                }
                int w = v.getWidth();
                int opcion = (int) (motionEvent.getX() * 100) / w;

                int calificacion; //TODO: crear método en Utils para calcular estas valoraciones.

                if (opcion < 0) {
                    calificacion = 1;
                } else {
                    if (opcion > 99) {
                        calificacion = 10;
                    } else {
                        calificacion = (int) (opcion / 11.1) + 1;
                    }
                }


                tvNumero.setText(calificacion + "");
                cansancio = calificacion;
                fondo.setToque(motionEvent.getX());
                return true;
            }
        });


        // Going back only closes the dialog; nothing is written and the answers collected so far
        // are dropped.
        dialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.findViewById(R.id.card_saltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A question can only be confirmed after the slider has been touched, because
                // cansancio is cleared to 0 after each step.
                if (cansancio > 0) {
                    paso++;
                    iconoDesliza.setVisibility(View.VISIBLE);
                    desplaza.setVisibility(View.VISIBLE);

                    contIndicadores.setVisibility(View.GONE);
                    tvNumero.setVisibility(View.GONE);
                    cardSlider.setVisibility(View.GONE);

                    calificacionLyt.setBackground(null);

                    setear = true;


                    // paso is incremented before the switch, so case 1 stores the sleep answer
                    // shown at step 0 and each case prepares the labels of the next question.
                    switch (paso) {

                        case 1: //sueño
                            indiceWellness = indiceWellness + cansancio;
                            sueno = cansancio;
                            cansancio = 0;
                            tvIndicadorBajo.setText(R.string.desc_musc_bajo);
                            tvIndicadorAlto.setText(R.string.desc_musc_alto);


                            tvIndicadorTitulo.setText(R.string.como_musculos);

                            break;

                        case 2: //dolor (escala invertida)
                            // Pain, fatigue and stress are entered with high meaning worse, so
                            // they are inverted before being added, keeping a higher index as
                            // better wellness overall; the raw value is still stored in its own
                            // field.
                            indiceWellness = indiceWellness + inverso(cansancio);
                            dolor = cansancio;
                            cansancio = 0;
                            tvIndicadorBajo.setText(R.string.desc_fatiga_bajo);
                            tvIndicadorAlto.setText(R.string.desc_fatiga_alto);

                            tvIndicadorTitulo.setText(R.string.como_fatiga);

                            break;

                        case 3: //fatiga (escala invertida)
                            indiceWellness = indiceWellness + inverso(cansancio);
                            fatiga = cansancio;
                            cansancio = 0;

                            tvIndicadorBajo.setText(R.string.desc_estres_bajo);
                            tvIndicadorAlto.setText(R.string.desc_estres_alto);


                            tvIndicadorTitulo.setText(R.string.como_estres);


                            // The last question's button reads as save, since the next confirm
                            // ends the questionnaire.
                            TextView boton = dialog.findViewById(R.id.tv_boton);
                            boton.setText(R.string.guardar);


                            break;
                        case 4: //estrés (escala invertida), promedio de los cuatro valores
                            indiceWellness = indiceWellness + inverso(cansancio);
                            estres = cansancio;
                            cansancio = 0;
                            // Example: sleep 8 plus inverted pain 3→8, fatigue 5→6 and stress 2→9
                            // sums to 31, giving an index of 7.75.
                            indiceWellness = indiceWellness / 4;

                            System.out.println("---INDICE INICIO:" + indiceWellness);

                            dialog.dismiss();


                            // The dialog is dismissed first, and guardarWellnes then opens its own
                            // progress dialog.
                            guardarWellnes(pos);

                            break;
                    }
                }
            }
        });


        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Single-question Borg (perceived exertion) dialog: the slider gives a 1 to 10 value with a
     * text description, and confirming stores it in borg and saves through guardarBorg.
     */
    private void showBorgDialog(final int pos) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_borg);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        final FondoCalificacion fondo = new FondoCalificacion(this);
        fondo.setCantidad(9);
        final LinearLayout touch = dialog.findViewById(R.id.linear_touch);
        final LinearLayout calificacionLyt = dialog.findViewById(R.id.calificacion);

        final TextView desplaza = dialog.findViewById(R.id.tv_desplaza);
        final TextView descripcion = dialog.findViewById(R.id.tv_desc);
        final ImageView iconoDesliza = dialog.findViewById(R.id.btn_desliza);
        final TextView tvNumero = dialog.findViewById(R.id.tv_numero);
        final CardView cardSlider = dialog.findViewById(R.id.card_slider);

        cardSlider.setVisibility(View.GONE);
        tvNumero.setVisibility(View.GONE);

        // borg and cansancio are fields shared with the wellness dialog, so they are cleared on
        // every opening.
        borg = 0;
        cansancio = 0;

        // Index 0 is an empty entry so that a rating from 1 to 10 can be used directly as the list
        // index.
        final ArrayList<String> descripciones = new ArrayList<>();
        descripciones.add("");
        descripciones.add(getString(R.string.desc_1));
        descripciones.add(getString(R.string.desc_2));
        descripciones.add(getString(R.string.desc_3));
        descripciones.add(getString(R.string.desc_4));
        descripciones.add(getString(R.string.desc_5));
        descripciones.add(getString(R.string.desc_6));
        descripciones.add(getString(R.string.desc_7));
        descripciones.add(getString(R.string.desc_8));
        descripciones.add(getString(R.string.desc_9));
        descripciones.add(getString(R.string.desc_10));

        desplaza.setVisibility(View.VISIBLE);
        setear = true;

        touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                System.out.println("Touch...");


                if (setear) {
                    setear = false;

                    iconoDesliza.setVisibility(View.GONE);
                    desplaza.setVisibility(View.GONE);
                    tvNumero.setVisibility(View.VISIBLE);
                    cardSlider.setVisibility(View.VISIBLE);
                    calificacionLyt.setBackground(fondo);
                }


                int w = view.getWidth();
                // Unlike the wellness slider, this one splits the width into ten equal bands: x at
                // 50% gives 50 / 10 + 1 = 6, and 99% gives 10. The initial 10 covers touches past
                // the right edge.
                int opcion = (int) (motionEvent.getX() * 100) / w;
                int calificacionValue = 10;
                if (opcion < 0) {
                    calificacionValue = 1;
                } else if (opcion <= 99) {
                    calificacionValue = (opcion / 10) + 1;
                }


                tvNumero.setText(calificacionValue + "");
                descripcion.setText(descripciones.get(calificacionValue));
                cansancio = calificacionValue;
                fondo.setToque(motionEvent.getX());
                return true;

            }
        });

        cardSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                System.out.println("Touch...");


                if (setear) {
                    setear = false;
                    iconoDesliza.setVisibility(View.GONE);
                    desplaza.setVisibility(View.GONE);
                    tvNumero.setVisibility(View.VISIBLE);
                    cardSlider.setVisibility(View.VISIBLE);
                    calificacionLyt.setBackground(fondo);
                }
                int w = v.getWidth();
                int opcion = (int) (motionEvent.getX() * 100) / w;
                int calificacionValue = 10; //TODO: crear método en Utils para calcular estas valoraciones.

                if (opcion < 0) {
                    calificacionValue = 1;
                } else if (opcion <= 99) {
                    calificacionValue = (opcion / 10) + 1;
                }


                tvNumero.setText(calificacionValue + "");
                descripcion.setText(descripciones.get(calificacionValue));
                cansancio = calificacionValue;
                fondo.setToque(motionEvent.getX());
                return true;
            }
        });


        dialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.card_saltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming does nothing until a value has been picked.
                if (cansancio > 0) {
                    borg = cansancio;
                    cansancio = 0;


                    dialog.dismiss();

                    //actualizar item y BD
                    guardarBorg(pos);
                }
            }
        });


        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Firestore callbacks can arrive after the activity is destroyed, so the progress dialog is
     * only touched while the activity still exists and the dialog is showing.
     */
    public void dismissCargando() {
        if (isDestroyed())
            return;

        if (cargando != null) {
            if (cargando.isShowing())
                cargando.dismiss();
        }
    }

    /**
     * Stores a new Borg value for the result at pos. A full Resultado is rebuilt from the item
     * with only Borg replaced, and one batch overwrites the result document, updates the session's
     * PSE aggregates, and records the athlete's last Borg value and date.
     */
    private void guardarBorg(final int pos) {
        cargando = ProgressDialog.show(SesionDeportistaActivity.this, "", getString(R.string.guardando), true);

        // ref firebase
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseAuth.getInstance().getCurrentUser();


        WriteBatch batch = firestore.batch();


        //creo el objeto Resultado
        Resultado nuevoResultado = new Resultado(
                items.get(pos).getId(),
                items.get(pos).getIdAtleta(),
                items.get(pos).getNombreAtleta(),
                items.get(pos).getIdSesion(),
                items.get(pos).getFecha(),


                //cansancio (log)
                items.get(pos).getDuracion(),
                borg,

                //wellness
                items.get(pos).getWellness(),
                items.get(pos).getSueno(),
                items.get(pos).getEstres(),
                items.get(pos).getFatiga(),
                items.get(pos).getDolor(),

                items.get(pos).isActivo()
        );


        //DocRef: Enviar resultado
        DocumentReference refSesion = firestore.collection("usuarios").document(DeportistaActivity.idEntrenador)
                .collection("planteles").document(DeportistaActivity.idEntrenadorPlantel)
                .collection("sesiones").document(items.get(pos).getIdSesion());


        DocumentReference refResultado = firestore.collection("usuarios").document(DeportistaActivity.idEntrenador)
                .collection("planteles").document(DeportistaActivity.idEntrenadorPlantel)
                .collection("resultados").document(nuevoResultado.getId());

        DocumentReference refJugador = firestore.collection("usuarios").document(DeportistaActivity.idEntrenador)
                .collection("planteles").document(DeportistaActivity.idEntrenadorPlantel)
                .collection("atletas").document(items.get(pos).getIdAtleta());


        // The local item is changed before calcularSesion so that the session averages written in
        // the same batch already include the new rating.
        items.get(pos).setBorg(borg);

        //sesion
        calcularSesion();
        // Firestore update calls require the session and athlete documents to exist, otherwise the
        // whole batch fails; the result document uses set, which creates or overwrites it.
        batch.update(refSesion, "mediaPSE", mediaPse);
        batch.update(refSesion, "sesionPSE", sesionPse);

        //jugador resultados
        batch.update(refJugador, "ultimoBorg", borg);
        // The athlete's date is set to the result's date, not the current time.
        batch.update(refJugador, "fecha", nuevoResultado.getFecha());

        //resultado
        batch.set(refResultado, nuevoResultado);


        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    dismissCargando();
                    // The averages are recomputed again from the local list once the write
                    // finishes, whether it succeeded or failed.
                    calcularSesion();
                    snackOk(getString(R.string.guardado));
                    mAdapter.notifyItemChanged(pos); //actualizo solamente el ítem que se modificó

                } else {
                    dismissCargando();
                    calcularSesion();
                    snackError();
                    // the unsaved answer leaves the local list, which is read again from the store
                    cargarLista();
                }
            }
        });
    }

    /**
     * Stores the wellness index and its four answers for the result at pos, using the same pattern
     * as guardarBorg. The Resultado keeps the item's existing Borg and duration, and the batch
     * touches only the session's mediaWellness, the athlete's last wellness value and date, and
     * the result document.
     */
    private void guardarWellnes(final int pos) {

        cargando = ProgressDialog.show(SesionDeportistaActivity.this, "", getString(R.string.guardando), true);
        // ref firebase
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();


        WriteBatch batch = firestore.batch();


        //creo el objeto Resultado
        Resultado nuevoResultado = new Resultado(
                items.get(pos).getId(),
                items.get(pos).getIdAtleta(),
                items.get(pos).getNombreAtleta(),
                items.get(pos).getIdSesion(),
                items.get(pos).getFecha(),

                //cansancio (log)
                items.get(pos).getDuracion(),
                items.get(pos).getBorg(),

                //wellness
                indiceWellness,
                sueno,
                estres,
                fatiga,
                dolor,


                items.get(pos).isActivo()
        );


        //DocRef: Enviar resultado
        DocumentReference refSesion = firestore.collection("usuarios").document(DeportistaActivity.idEntrenador)
                .collection("planteles").document(DeportistaActivity.idEntrenadorPlantel)
                .collection("sesiones").document(items.get(pos).getIdSesion());


        DocumentReference refResultado = firestore.collection("usuarios").document(DeportistaActivity.idEntrenador)
                .collection("planteles").document(DeportistaActivity.idEntrenadorPlantel)
                .collection("resultados").document(nuevoResultado.getId());

        DocumentReference refJugador = firestore.collection("usuarios").document(DeportistaActivity.idEntrenador)
                .collection("planteles").document(DeportistaActivity.idEntrenadorPlantel)
                .collection("atletas").document(items.get(pos).getIdAtleta());


        // The local item gets the new answers before calcularSesion, so mediaWellness in this
        // batch counts the new index.
        items.get(pos).setDolor(dolor);
        items.get(pos).setSueno(sueno);
        items.get(pos).setEstres(estres);
        items.get(pos).setFatiga(fatiga);
        items.get(pos).setWellness(indiceWellness);
        //sesion
        calcularSesion();
        //sesion
        batch.update(refSesion, "mediaWellness", mediaWellness);
        //jugador resultados
        batch.update(refJugador, "ultimoWellness", indiceWellness);
        // This batch does not change the PSE aggregates, since only wellness values changed.
        batch.update(refJugador, "fecha", nuevoResultado.getFecha());

        //resultado
        batch.set(refResultado, nuevoResultado);


        // Same completion handling as guardarBorg.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    dismissCargando();
                    calcularSesion();
                    snackOk(getString(R.string.guardado));
                    mAdapter.notifyItemChanged(pos); //actualizo solamente el ítem que se modificó

                } else {
                    dismissCargando();
                    calcularSesion();
                    snackError();
                    // the unsaved answer leaves the local list, which is read again from the store
                    cargarLista();
                }
            }
        });
    }


    /**
     * Only the coach and squad ids, the session id and the duration are saved; these are what the
     * Firestore paths and the averages need after the process is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("idEntrenador", DeportistaActivity.idEntrenador);
        outState.putString("idEntrenadorPlantel", DeportistaActivity.idEntrenadorPlantel);
        outState.putString("idSesion", idSesion);
        outState.putInt("duracion", duracion);
    }


    /**
     * Repeats the restore done in onCreate; both read the same keys, so the statics end up with
     * the same values.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            DeportistaActivity.idEntrenador = savedInstanceState.getString("idEntrenador");
            DeportistaActivity.idEntrenadorPlantel = savedInstanceState.getString("idEntrenadorPlantel");
            idSesion = savedInstanceState.getString("idSesion");
            duracion = savedInstanceState.getInt("duracion");
        }
    }

    /**
     * Shared by both dialogs' touch listeners; see the reset in each dialog.
     */
    boolean setear;
    /**
     * Borg value chosen in the Borg dialog, read by guardarBorg when building the Resultado and
     * the athlete update.
     */
    int borg;

    /**
     * Reads every result of the current session for this coach and squad, ordered by the
     * lower-case athlete name, and hands them to the adapter. Firestore must have an index for the
     * equality filter plus ordering, or the query fails and the error snackbar is shown.
     */
    public void cargarLista() {
        cargando = ProgressDialog.show(SesionDeportistaActivity.this, "", getString(R.string.cargando), true);

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("usuarios")
                .document(DeportistaActivity.idEntrenador)
                .collection("planteles")
                .document(DeportistaActivity.idEntrenadorPlantel)
                .collection("resultados")
                .whereEqualTo("idSesion", idSesion)
                .orderBy("nombreAtletaLower")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // A session with no results still gets a fresh empty list, so the adapter
                        // is cleared instead of keeping rows from a previous load.
                        if (!documentSnapshots.isEmpty()) {
                            items = documentSnapshots.toObjects(Resultado.class);
                            listaCargada(items);
                            dismissCargando();
                        } else {
                            items = new ArrayList<>();
                            listaCargada(items);
                            dismissCargando();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        System.out.println("error:" + e.getLocalizedMessage());
                        dismissCargando();
                        mostrarError();
                    }
                });
        // This runs as soon as the query is started, before its answer arrives, so it works on
        // whatever list was already loaded; listaCargada recomputes once the new list is in.
        calcularSesion();
    }

    private void mostrarError() {
        snackError();
    }

    /**
     * Averages are recomputed from the freshly loaded list before the adapter shows it.
     */
    private void listaCargada(List<Resultado> items) {

        calcularSesion();
        mAdapter.setList(items);
    }


    /**
     * Maps a 1 to 10 rating to 11 minus the rating, so 1 becomes 10 and 7 becomes 4. Any other
     * value, including 0, returns 10.
     */
    private int inverso(int cansancio) {
        switch (cansancio){
            case 1:
                return 10;
            case 2:
                return 9;
            case 3:
                return 8;
            case 4:
                return 7;
            case 5:
                return 6;
            case 6:
                return 5;
            case 7:
                return 4;
            case 8:
                return 3;
            case 9:
                return 2;
            case 10:
                return 1;
            default:
                return 10;

        }
    }
}
