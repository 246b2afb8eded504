/*
 * Shows one training session's athlete results from Firestore and lets the user record each
 * athlete's wellness answers, Borg rating, participation and duration, keeping the session's
 * averages in step. onResume attaches two snapshot listeners under
 * usuarios/{uid}/planteles/{MainActivity.idPlantel}: one on the session's results rebuilds the
 * list, and one on the session reads its general duration. Both listeners end in calcularSesion,
 * which averages the active results and refreshes the three indicators. Each dialog stores its
 * answer in shared activity fields and then calls a save method. The save method changes the local
 * Resultado first, recalculates, and commits the result together with the derived session fields
 * in one WriteBatch.
 */
package com.eltevik.trainingfeel.pantallas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.ResultadosAdapter;
import com.eltevik.trainingfeel.adapters.holders.ResultadoViewHolder;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.views.FondoCalificacion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.List;

public class SesionActivity extends AppCompatActivity {

    /**
     * Session identity and display data are kept in static fields, so they outlive this instance.
     * Only idSesion (with MainActivity.idPlantel) is written to the saved-state bundle;
     * nombreSesion and fechaSesion are shown as whatever the statics hold when onCreate runs.
     */
    public static String idSesion, nombreSesion, fechaSesion;
    /**
     * The session's general duration. A value of 0 means it is not set: the duration card shows
     * its add button, and the session PSE indicator shows "-". calcularSesion also counts a Borg
     * value only from results whose own duration equals this value.
     */
    public static int duracion;
    /**
     * Reset to false on create and set by checkBorg: true when no active result is missing a Borg
     * value, which includes an empty list.
     */
    public static boolean mostrarBorg;
    private FirebaseAuth mAuth;
    TextView tvMediaPse, tvWellness, tvSesionPse;
    CardView cardDuracion;
    TextView tvDuracion;
    ImageButton ibDuracion;

    private LinearLayout contenedorVacio;

    /**
     * These hold the answers from the open dialog until the matching save method reads them.
     * cansancio is the value under the slider for the question now showing; it stays 0 until the
     * user touches it, and it is reset after each answer is taken.
     */
    int borg, dolor, sueno, fatiga, estres, cansancio, sesionPse;
    /**
     * Written by calcularSesion. A value of 0 doubles as "no data" and is shown as "-" by
     * actualizarIndicadores.
     */
    float mediaPse, mediaWellness;
    /**
     * Static handle to the running activity, used as the Context for resources and ProgressDialogs
     * inside listeners and callbacks; reassigned on every onCreate.
     */
    public static SesionActivity instancia;

    /**
     * Number of wellness questions answered so far in the open dialog (0 to 4); the Next handler
     * increments it before choosing which answer to store.
     */
    int paso;
    /**
     * Running sum of the four wellness answers, divided by 4 after the last one.
     */
    float indiceWellness;

    /**
     * True while the current rating step has not been touched yet; the first touch reveals the
     * slider and number, and the Next handler sets it back for the next question.
     */
    boolean setear;

    /**
     * The current results, ordered by nombreAtletaLower. Each results snapshot replaces this list.
     * Adapter callbacks pass positions that index into it, so a position is only valid against the
     * list that was on screen when the user tapped.
     */
    private List<Resultado> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ResultadosAdapter mAdapter;

    /**
     * One progress dialog shared by the listeners and the save methods; dismissCargando closes
     * whichever one is showing.
     */
    ProgressDialog cargando;

    /**
     * Registrations for the results listener and the duration listener. Each monitor method
     * removes the old registration before adding a new one, and onDestroy removes both.
     */
    ListenerRegistration lr;
    ListenerRegistration lrDuracion;

    RelativeLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the static ids may have been lost along with the process, so they are
        // reloaded before the layout and the listeners use them.
        if (savedInstanceState != null){
            MainActivity.idPlantel = savedInstanceState.getString("idPlantel");
            idSesion = savedInstanceState.getString("idSesion");
        }
        setContentView(R.layout.activity_sesion);

        parent = findViewById(R.id.parent);
        // Set before any listener is attached, because the callbacks reach resources and dialogs
        // through this reference.
        instancia = this;
        mostrarBorg = false;
        TextView tvNombre = findViewById(R.id.nombre);
        TextView tvFecha = findViewById(R.id.fecha);
        tvMediaPse = findViewById(R.id.pse_media);
        tvWellness = findViewById(R.id.wellness);
        tvSesionPse = findViewById(R.id.pse_sesion);
        tvNombre.setText(nombreSesion);
        tvFecha.setText(fechaSesion);
        mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser();


        recyclerView = findViewById(R.id.lista);

        cardDuracion = findViewById(R.id.card_duracion);
        tvDuracion = findViewById(R.id.tv_duracion);
        ibDuracion = findViewById(R.id.ib_duracion);

        // Initial render from the static duration. The listener in monitorDuracion repaints the
        // card once the session document arrives.
        if (duracion > 0){
            cardDuracion.setCardBackgroundColor(instancia.getResources().getColor(R.color.green_A100));
            tvDuracion.setText(""+duracion);
            tvDuracion.setTextColor(instancia.getResources().getColor(R.color.green_A700));
            ibDuracion.setVisibility(View.GONE);
        }else{
            tvDuracion.setVisibility(View.GONE);
        }

        // Tapping the duration card edits the session-wide duration, not any one athlete's.
        cardDuracion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDuracionDialog();
            }
        });

        CardView cardReporte = findViewById(R.id.card_reporte);
        cardReporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DetalleSesionActivity reads its input from static fields, so they are filled
                // just before launch; mediaPse is the average last computed by calcularSesion.
                DetalleSesionActivity.nombreSesion = nombreSesion;
                DetalleSesionActivity.fechaMostrar = fechaSesion;
                DetalleSesionActivity.idSesion = idSesion;
                DetalleSesionActivity.duracionSesion = duracion;
                DetalleSesionActivity.mediaPSE = mediaPse;
                startActivity(new Intent(instancia,DetalleSesionActivity.class));
            }
        });


        mAdapter = new ResultadosAdapter(SesionActivity.this);
        // Adapter events map to dialogs. The state icon opens the per-athlete participation and
        // duration dialog, the wellness and Borg cells open their rating dialogs, and the action
        // button opens wellness only for active athletes.
        mAdapter.setCallback(new ResultadoViewHolder.Callback() {
            @Override
            public void onEstadoClic(int position) {
                showDuracionDialogIndividual(position);
            }

            @Override public void onWellnessClic(int position) {
                showWellnesDialog(position);
            }
            @Override public void onBorgClic(int position) {
                showBorgDialog(position);
            }
            @Override public void onActionClic(int position) {
                // An inactive athlete gets an error snackbar instead of the wellness dialog.
                if (items.get(position).isActivo()){
                    showWellnesDialog(position);
                }else{
                    snackError(getString(R.string.atleta_inactivo));
                }
            }
            @Override public void onItemClick(int position, View v) {
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(SesionActivity.this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        // The translucent flag is cleared and system-bar background drawing is enabled, so that
        // setStatusBarColor takes effect on API 21 and above.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached here rather than in onCreate, so returning to the screen
        // re-queries. Each monitor method drops its earlier registration first, so repeated
        // resumes do not stack listeners.
        monitor();
        monitorDuracion();
    }

    /**
     * Listens to the session document, matched by its "id" field, and keeps duracion and the
     * duration card in step with it. Requires a signed-in user, because user.getUid() is
     * dereferenced.
     */
    private void monitorDuracion(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        if (lrDuracion != null){
            lrDuracion.remove();
        }
        // Only the first matching document is read. If the snapshot is empty or null, duracion and
        // the card are left as they were.
        lrDuracion = db.collection("usuarios")
                .document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("sesiones")
                .whereEqualTo("id",idSesion)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshot,
                                        @Nullable FirebaseFirestoreException e) {
                        // A new progress dialog is opened only if none is showing, so the two
                        // listeners firing together share one dialog.
                        if (cargando == null || !cargando.isShowing()){
                            cargando = ProgressDialog.show(instancia, "", getString(R.string.cargando), true);
                        }
                        System.out.println("---snapDura");

                        if (snapshot != null && !snapshot.isEmpty()) {
                            // calcularSesion runs right after the duration changes, because both
                            // the PSE filter and sesionPse = mediaPse × duracion depend on it.
                            duracion = snapshot.getDocuments().get(0).toObject(Sesion.class).getDuracion();
                            calcularSesion();

                            // Same card styling as in guardarDuracion: green with the number when
                            // a duration is set, accent color with the add button when it is 0.
                            if (duracion > 0){
                                cardDuracion.setCardBackgroundColor(instancia.getResources().getColor(R.color.green_A100));
                                tvDuracion.setText(""+duracion);
                                tvDuracion.setTextColor(instancia.getResources().getColor(R.color.green_A700));
                                ibDuracion.setVisibility(View.GONE);
                                tvDuracion.setVisibility(View.VISIBLE);
                            }else{
                                cardDuracion.setCardBackgroundColor(instancia.getResources().getColor(R.color.colorAccent));
                                tvDuracion.setText("");
                                tvDuracion.setTextColor(instancia.getResources().getColor(R.color.green_A700));
                                ibDuracion.setVisibility(View.VISIBLE);
                                tvDuracion.setVisibility(View.GONE);
                            }
                        }
                        // Runs whether or not the snapshot had data, closing the dialog opened
                        // above.
                        dismissCargando();
                    }
                });
    }

    /**
     * Listens to every result of this session, sorted by the lowercase athlete name, and rebuilds
     * the list on each change. A new registration replaces any earlier one; guardarBorg and
     * guardarWellnes call this again after a failed commit.
     */
    private void monitor(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        if (lr != null){
            lr.remove();
        }
        lr = db.collection("usuarios")
                .document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("resultados")
                .whereEqualTo("idSesion",idSesion)
                .orderBy("nombreAtletaLower")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshot,
                                        @Nullable FirebaseFirestoreException e) {
                        // Events can still arrive around destruction; touching dialogs then would
                        // use a dead window, so they are dropped.
                        if (isDestroyed()){
                            System.out.println("---destroy monitor");
                            return;
                        }
                        // A failed listen keeps the results it has and says so.
                        if (e != null){
                            mostrarError();
                            return;
                        }
                        // Opened only after the error check, so a failed listen never leaves a
                        // progress dialog open.
                        if (cargando == null || !cargando.isShowing()){
                            cargando = ProgressDialog.show(instancia, "", getString(R.string.cargando), true);
                        }
                        System.out.println("---snap!");

                        if (snapshot != null && !snapshot.isEmpty()) {

                            // The whole list is replaced rather than patched; listaCargada then
                            // recomputes mostrarBorg and the averages, and hands the list to the
                            // adapter.
                            items = snapshot.toObjects(Resultado.class);
                            listaCargada(items);
                        }else{
                            // An empty snapshot clears the list and resets the indicators through
                            // listaCargada.
                            items = new ArrayList<>();
                            listaCargada(items);
                        }

                        dismissCargando();
                    }
                });
    }

    /**
     * Both Firestore registrations are removed here; otherwise their callbacks would keep firing
     * into this finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("---onDestroyView!");
        if (lr != null){
            lr.remove();
        }
        if (lrDuracion != null){
            lrDuracion.remove();
        }

    }

    /**
     * Green short snackbar for successful saves, anchored to the root layout.
     */
    private void snackOk(String mensaje){
        Snackbar snack = Snackbar.make(parent, mensaje, Snackbar.LENGTH_SHORT);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(instancia, R.color.green_A700));
        snack.setActionTextColor(Color.WHITE);
        snack.show();
    }

    /**
     * Red snackbar with the generic "try again later" text, used for failed commits and failed
     * listens.
     */
    private void snackError(){
        Snackbar snack = Snackbar.make(parent, getText(R.string.error_intente_luego), Snackbar.LENGTH_SHORT);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(instancia, R.color.red_A700));
        snack.setActionTextColor(Color.WHITE);
        snack.show();
    }

    /**
     * Red snackbar with a caller-supplied message, such as the inactive-athlete notice.
     */
    private void snackError(String mensaje){
        Snackbar snack = Snackbar.make(parent, mensaje, Snackbar.LENGTH_SHORT);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(instancia, R.color.red_A700));
        snack.setActionTextColor(Color.WHITE);
        snack.show();
    }


    /**
     * Averages are built only from active results. Wellness counts when it is > 0. Borg counts
     * when it is > 0 and the result's duration equals the session duracion. Example: with duracion
     * 60 and active Borg values 6 and 8 at 60 min, plus 9 at 45 min, mediaPse = (6+8)/2 = 7 and
     * sesionPse = 7 × 60 = 420.
     */
    private void calcularSesion(){
        mediaPse = 0;
        mediaWellness = 0;
        int cuentaWellness = 0;
        int cuentaPse = 0;
        // Counters and sums start at zero on every call, so the method can be rerun freely; the
        // save methods call it both before building a batch and again in their commit callbacks.
        sesionPse = 0;
        for (int i = 0; i<items.size(); i++){
            Resultado resultado = items.get(i);

            if (resultado.isActivo()){
                if (resultado.getWellness(   ) > 0){
                    cuentaWellness++;
                    mediaWellness = mediaWellness + resultado.getWellness();
                }
                if (resultado.getBorg() > 0 && resultado.getDuracion() == duracion){
                    cuentaPse++;
                    mediaPse = mediaPse + resultado.getBorg();
                }
            }

        }
        // The divisions are guarded so that an empty or all-zero list leaves both averages at 0
        // instead of producing NaN.
        if (cuentaWellness > 0){
            mediaWellness = mediaWellness / cuentaWellness;
        }

        if (cuentaPse > 0){
            mediaPse = mediaPse / cuentaPse;
        }

        // The product is truncated toward zero: mediaPse 6.5 × duracion 45 = 292.5 becomes 292.
        sesionPse = (int) (mediaPse * duracion);

        actualizarIndicadores();
    }

    /**
     * Renders the three indicators from the computed fields, with one decimal in the default
     * locale; for example, 7.75 is formatted as "7.8" using half-up rounding.
     */
    private void actualizarIndicadores(){
        System.out.println("---actualizarIndicadores");
        System.out.println("---well:"+mediaWellness);
        System.out.println("---mpse:"+mediaPse);
        System.out.println("---spse:"+sesionPse);
        if (mediaWellness == 0){
            tvWellness.setText("-");
        }else{
            tvWellness.setText(String.format("%.1f",mediaWellness));
        }
        // If there is no Borg average, both PSE boxes show "-". If there is an average but no
        // duration, only the session PSE shows "-", because its product would be 0.
        if (mediaPse == 0){
            tvMediaPse.setText("-");
            tvSesionPse.setText("-");
        }else{
            if (duracion == 0){
                tvSesionPse.setText("-");
            }else{
                tvSesionPse.setText(""+sesionPse);
            }
            tvMediaPse.setText(String.format("%.1f",mediaPse));
        }
    }

    /**
     * Flips one result's activo flag. The local item is changed before calcularSesion so the
     * averages in the batch already leave out, or count, this athlete. The session averages and
     * the flag are committed together.
     */
    private void cambiarEstado(int pos){
        cargando = ProgressDialog.show(SesionActivity.this, "", getString(R.string.guardando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        // The new state is read before setActivo, so it is the opposite of the value shown when
        // the dialog opened.
        boolean nuevoEstado = !items.get(pos).isActivo();
        DocumentReference resultadoRef =
                db.collection("usuarios")
                        .document(user.getUid())
                        .collection("planteles")
                        .document(MainActivity.idPlantel)
                        .collection("resultados")
                        .document(items.get(pos).getId());
        DocumentReference sesionRef =
                db.collection("usuarios")
                        .document(user.getUid())
                        .collection("planteles")
                        .document(MainActivity.idPlantel)
                        .collection("sesiones")
                        .document(idSesion);
        items.get(pos).setActivo(nuevoEstado);
        WriteBatch batch = db.batch();
        calcularSesion();
        batch.update(sesionRef,"sesionPSE",sesionPse);
        batch.update(sesionRef,"mediaWellness",mediaWellness);
        batch.update(sesionRef,"mediaPSE",mediaPse);
        batch.update(resultadoRef,"activo",nuevoEstado);
        System.out.println("---guardarDuracion: "+duracion);
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On success, mostrarBorg is recomputed because the set of active athletes
                // changed, and every row is redrawn.
                if (task.isSuccessful()){
                    dismissCargando();
                    checkBorg();
                    mAdapter.notifyDataSetChanged();
                    calcularSesion();

                }else{
                    dismissCargando();
                    calcularSesion();
                    snackError();
                }
            }
        });
    }


    /**
     * Four-step wellness questionnaire on one slider: sleep, muscle soreness, fatigue, stress.
     * Each Next click stores the current slider value; the fourth averages them into
     * indiceWellness and calls guardarWellnes. Cancelling or going back saves nothing.
     */
    private void showWellnesDialog(int position) {
        Dialog dialog = new Dialog(SesionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wellness);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // FondoCalificacion becomes the rating area's background only after the first touch of
        // each step, and is told each touch's x position.
        final FondoCalificacion fondo = new FondoCalificacion(SesionActivity.this);
        fondo.setCantidad(9);
        LinearLayout touchLyt = dialog.findViewById(R.id.linear_touch);
        LinearLayout calificacionLyt = dialog.findViewById(R.id.calificacion);
        LinearLayout contIndicadores = dialog.findViewById(R.id.contenedor_indicadores);
        TextView tvIndicadorAlto = dialog.findViewById(R.id.tv_indicador_alto);
        TextView tvIndicadorBajo = dialog.findViewById(R.id.tv_indicador_bajo);
        TextView tvDespl = dialog.findViewById(R.id.tv_desplaza);
        TextView tvIndTitulo = dialog.findViewById(R.id.tv_pregunta);
        ImageView btnDesliza = dialog.findViewById(R.id.btn_desliza);
        TextView tvNumero = dialog.findViewById(R.id.tv_numero);
        CardView cardSlider = dialog.findViewById(R.id.card_slider);
        cardSlider.setVisibility(View.GONE);
        tvNumero.setVisibility(View.GONE);
        // Every answer field is cleared when the dialog opens, so a dialog that was abandoned
        // earlier cannot leak its values into this one.
        paso = 0;
        sueno = 0;
        estres = 0;
        dolor = 0;
        fatiga = 0;
        indiceWellness = 0;
        cansancio = 0;
        tvIndicadorBajo.setText(R.string.desc_dormir_bajo);
        tvIndicadorAlto.setText(R.string.desc_dormir_alto);
        tvIndTitulo.setText(R.string.como_dormiste);
        tvDespl.setVisibility(View.VISIBLE);
        contIndicadores.setVisibility(View.GONE);
        setear = true;


        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                System.out.println("Touch...");
                // The first touch in a step swaps the "slide" hint for the number, scale labels
                // and slider; later touches only move the value.
                if (setear){
                    setear = false;
                    btnDesliza.setVisibility(View.GONE);
                    tvDespl.setVisibility(View.GONE);
                    contIndicadores.setVisibility(View.VISIBLE);
                    tvNumero.setVisibility(View.VISIBLE);
                    cardSlider.setVisibility(View.VISIBLE);
                    calificacionLyt.setBackground(fondo);
                }
                int width = view.getWidth();
                // The touch x is turned into a percentage of the view width; the product is
                // truncated to an int before the integer division. Example: width 500 and x 260
                // give 26000 / 500 = 52.
                int posicion = (int) (motionEvent.getX() * 100) / width;
                int calif;
                if (posicion < 0) {
                    calif = 1;
                } else if (posicion > 99){
                    calif = 10;
                } else{
                    // The 0–99 range is split into steps of 11.1: 52 / 11.1 = 4.68, truncated to
                    // 4, plus 1 gives 5; 99 gives 9. Below 0 clamps to 1, and above 99 gives 10.
                    calif = (int) (posicion / 11.1) + 1;
                }
                tvNumero.setText(""+calif);
                cansancio = calif;
                fondo.setToque(motionEvent.getX());
                // Returning true consumes ACTION_DOWN, so the listener keeps receiving the move
                // events of a drag.
                return true;
            }
        };

        // The same listener is set on both the touch area and the slider card, so dragging on
        // either one updates the value.
        touchLyt.setOnTouchListener(touchListener);
        cardSlider.setOnTouchListener(touchListener);

        dialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Cada paso guarda una respuesta: sueño, dolor muscular, fatiga y estrés
        dialog.findViewById(R.id.card_saltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next does nothing until the current step has been touched (cansancio > 0). This
                // keeps any of the four answers from being saved as 0.
                if (cansancio > 0){
                    paso++;
                    btnDesliza.setVisibility(View.VISIBLE);
                    tvDespl.setVisibility(View.VISIBLE);
                    contIndicadores.setVisibility(View.GONE);
                    tvNumero.setVisibility(View.GONE);
                    cardSlider.setVisibility(View.GONE);
                    calificacionLyt.setBackground(null);
                    setear = true;
                    // paso has already been incremented, so case 1 stores the first answer (sleep)
                    // and then shows the second question, and so on.
                    switch (paso){
                        case 1:
                            // Sleep is added as-is, while the three later answers are added
                            // through inverso (11 − value).
                            indiceWellness = indiceWellness + cansancio;
                            sueno = cansancio;
                            cansancio = 0;
                            tvIndicadorBajo.setText(R.string.desc_musc_bajo);
                            tvIndicadorAlto.setText(R.string.desc_musc_alto);
                            tvIndTitulo.setText(R.string.como_musculos);
                            break;
                        case 2:
                            indiceWellness = indiceWellness + inverso(cansancio);
                            dolor = cansancio;
                            cansancio = 0;
                            tvIndicadorBajo.setText(R.string.desc_fatiga_bajo);
                            tvIndicadorAlto.setText(R.string.desc_fatiga_alto);
                            tvIndTitulo.setText(R.string.como_fatiga);
                            break;
                        case 3:
                            indiceWellness = indiceWellness + inverso(cansancio);
                            fatiga = cansancio;
                            cansancio = 0;
                            tvIndicadorBajo.setText(R.string.desc_estres_bajo);
                            tvIndicadorAlto.setText(R.string.desc_estres_alto);
                            tvIndTitulo.setText(R.string.como_estres);
                            // Before the last question, the button label changes to "save".
                            TextView tvBtn = dialog.findViewById(R.id.tv_boton);
                            tvBtn.setText(R.string.guardar);
                            break;
                        case 4:
                            indiceWellness = indiceWellness + inverso(cansancio);
                            estres = cansancio;
                            cansancio = 0;
                            // Example: sleep 8, soreness 3→8, fatigue 5→6, stress 2→9 give 31 / 4
                            // = 7.75.
                            indiceWellness = indiceWellness / 4;
                            System.out.println("---INDICE INICIO:"+indiceWellness);
                            dialog.dismiss();
                            // The dialog is closed before the save, which reads sueno, dolor,
                            // fatiga, estres and indiceWellness from the fields set above.
                            guardarWellnes(position);
                            break;
                    }
                }
            }
        });

        // The full-width layout params are applied after show(), once the dialog window exists.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Single-step Borg rating on a 1–10 slider with a text description for each value; Next stores
     * the value in borg and calls guardarBorg. The value must be touched first, as in the wellness
     * dialog.
     */
    private void showBorgDialog(int position) {
        Dialog dialog = new Dialog(SesionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_borg);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final FondoCalificacion fondo = new FondoCalificacion(SesionActivity.this);
        fondo.setCantidad(9);
        LinearLayout touchLyt = dialog.findViewById(R.id.linear_touch);
        LinearLayout calificacionLyt = dialog.findViewById(R.id.calificacion);
        TextView tvDespl = dialog.findViewById(R.id.tv_desplaza);
        TextView tvDesc = dialog.findViewById(R.id.tv_desc);
        ImageView btnDesliza = dialog.findViewById(R.id.btn_desliza);
        TextView tvNumero = dialog.findViewById(R.id.tv_numero);
        CardView cardSlider = dialog.findViewById(R.id.card_slider);
        cardSlider.setVisibility(View.GONE);
        tvNumero.setVisibility(View.GONE);
        borg = 0;
        cansancio = 0;
        ArrayList<String> descripcion = new ArrayList<>();
        // Index 0 is a blank placeholder, so descripcion.get(calif) lines up with ratings 1 to 10.
        descripcion.add("");
        descripcion.add(getString(R.string.desc_1));
        descripcion.add(getString(R.string.desc_2));
        descripcion.add(getString(R.string.desc_3));
        descripcion.add(getString(R.string.desc_4));
        descripcion.add(getString(R.string.desc_5));
        descripcion.add(getString(R.string.desc_6));
        descripcion.add(getString(R.string.desc_7));
        descripcion.add(getString(R.string.desc_8));
        descripcion.add(getString(R.string.desc_9));
        descripcion.add(getString(R.string.desc_10));


        tvDespl.setVisibility(View.VISIBLE);
        setear = true;

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                System.out.println("Touch...");
                if (setear){
                    setear = false;
                    btnDesliza.setVisibility(View.GONE);
                    tvDespl.setVisibility(View.GONE);
                    tvNumero.setVisibility(View.VISIBLE);

                    cardSlider.setVisibility(View.VISIBLE);
                    calificacionLyt.setBackground(fondo);
                }
                int width = view.getWidth();
                int posicion = (int) (motionEvent.getX() * 100) / width;
                int calif;
                if (posicion < 0) {
                    calif = 1;
                } else if (posicion > 99){
                    calif = 10;
                } else{
                    // Here the steps are 10 wide: 0–9 give 1, 52 gives 6, and 90–99 give 10. The
                    // out-of-range clamps match the wellness slider.
                    calif = (posicion / 10) + 1;
                }
                tvNumero.setText(""+calif);
                tvDesc.setText(descripcion.get(calif));
                cansancio = calif;
                fondo.setToque(motionEvent.getX());
                return true;
            }
        };

        touchLyt.setOnTouchListener(touchListener);
        cardSlider.setOnTouchListener(touchListener);

        dialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.card_saltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cansancio > 0){
                    borg = cansancio;
                    cansancio = 0;
                    dialog.dismiss();
                    // borg is copied out and cansancio reset before the dialog closes; guardarBorg
                    // reads the field borg.
                    guardarBorg(position);
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Dialog for one athlete's participation and personal duration. The active toggle is kept in
     * activoAux, and Save hands the toggle and the typed minutes to guardarDuracionIndividual.
     */
    private void showDuracionDialogIndividual(int position){
        // The dialog starts from the athlete's stored state; toggling only changes activoAux until
        // Save is pressed.
        activoAux = items.get(position).isActivo();
        Dialog dialog = new Dialog(SesionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_duracion_individual);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView nombre = dialog.findViewById(R.id.nameTextView);
        nombre.setText(items.get(position).getNombreAtleta());

        EditText minutos = dialog.findViewById(R.id.et_duracion);

        dialog.findViewById(R.id.ib_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        CardView btnEstado = dialog.findViewById(R.id.card_ausente);
        ImageButton ib = dialog.findViewById(R.id.ib_estado);
        // The minutes field is disabled and cleared while the athlete is marked inactive, so an
        // inactive save normally sends 0.
        minutos.setEnabled(activoAux);

        if (activoAux) {
            minutos.setHint(R.string.tiempo_minutos);
            ib.setColorFilter(instancia.getResources().getColor(R.color.green_A700));
            ib.setImageResource(R.drawable.account_check);
            btnEstado.setCardBackgroundColor(instancia.getResources().getColor(R.color.green_A100));
        }else{
            minutos.setText("");
            minutos.setHint(R.string.no_participa);
            ib.setColorFilter(instancia.getResources().getColor(R.color.red_A700));
            ib.setImageResource(R.drawable.account_off);
            btnEstado.setCardBackgroundColor(instancia.getResources().getColor(R.color.red_A100));
        }

        // Each tap flips activoAux and restyles the field, icon and card to match, the same way as
        // the initial styling above.
        btnEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activoAux = !activoAux;
                minutos.setEnabled(activoAux);

                if (activoAux) {
                    minutos.setHint(R.string.tiempo_minutos);
                    ib.setColorFilter(instancia.getResources().getColor(R.color.green_A700));
                    ib.setImageResource(R.drawable.account_check);
                    btnEstado.setCardBackgroundColor(instancia.getResources().getColor(R.color.green_A100));
                }else{
                    minutos.setText("");
                    minutos.setHint(R.string.no_participa);
                    ib.setColorFilter(instancia.getResources().getColor(R.color.red_A700));
                    ib.setImageResource(R.drawable.account_off);
                    btnEstado.setCardBackgroundColor(instancia.getResources().getColor(R.color.red_A100));
                }
            }
        });


        dialog.findViewById(R.id.card_guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.valueOf throws NumberFormatException for text that is not an int, for
                // example a value too large for int.
                if (!minutos.getText().toString().trim().equals("")){
                    int valor = Integer.valueOf(minutos.getText().toString().trim());
                    dialog.dismiss();
                    guardarDuracionIndividual(position,activoAux,valor);
                }else{
                    dialog.dismiss();
                    // An empty field saves 0; for an active athlete, guardarDuracionIndividual
                    // replaces that 0 with the session duration when one is set.
                    guardarDuracionIndividual(position,activoAux,0);
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Toggle state of the open per-athlete dialog; it is a field because the click listeners
     * change it after showDuracionDialogIndividual returns.
     */
    boolean activoAux;
    /**
     * Dialog for the session-wide duration. Save with an empty field does nothing and leaves the
     * dialog open; a number is passed to guardarDuracion.
     */
    private void showDuracionDialog(){
        Dialog dialog = new Dialog(SesionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_duracion);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        EditText minutos = dialog.findViewById(R.id.et_duracion);
        dialog.findViewById(R.id.ib_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.card_guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!minutos.getText().toString().trim().equals("")){
                    int valor = Integer.valueOf(minutos.getText().toString().trim());
                    dialog.dismiss();
                    guardarDuracion(valor);
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Sets a new general duration. Results whose duration matched the old value follow it; results
     * with their own duration keep it. Example: old 60 with athletes at 60, 60 and 45, new 90 →
     * the two 60s become 90 and 45 stays. All changes go in one batch with the recomputed PSE
     * values.
     */
    private void guardarDuracion(int valorNuevo){
        cargando = ProgressDialog.show(SesionActivity.this, "", getString(R.string.guardando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        WriteBatch batch = db.batch();
        DocumentReference sesionRef = db.collection("usuarios")
                .document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("sesiones")
                .document(idSesion);

        // Los atletas con la duración general de la sesión pasan a la nueva duración
        for (int i = 0; i < items.size(); i++){
            // The comparison uses duracion before it is reassigned below, which is why the loop
            // must run first.
            if (items.get(i).getDuracion() == duracion){
                items.get(i).setDuracion(valorNuevo);
                DocumentReference resultadoRef = db.collection("usuarios")
                        .document(user.getUid())
                        .collection("planteles")
                        .document(MainActivity.idPlantel)
                        .collection("resultados")
                        .document(items.get(i).getId());
                batch.update(resultadoRef,"duracion",valorNuevo);
            }
        }
        // Assigned before calcularSesion, so the PSE filter and product use the new duration;
        // athletes left on their own duration drop out of mediaPse.
        duracion = valorNuevo;
        calcularSesion();
        batch.update(sesionRef,"sesionPSE",sesionPse);
        batch.update(sesionRef,"mediaPSE",mediaPse);
        batch.update(sesionRef,"duracion",duracion);
        System.out.println("---guardarDuracion: "+duracion);
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    // The card is repainted here after a successful commit; the duration listener
                    // also repaints it when the session document changes.
                    if (duracion > 0){
                        cardDuracion.setCardBackgroundColor(instancia.getResources().getColor(R.color.green_A100));
                        tvDuracion.setText(""+duracion);
                        tvDuracion.setTextColor(instancia.getResources().getColor(R.color.green_A700));
                        ibDuracion.setVisibility(View.GONE);
                        tvDuracion.setVisibility(View.VISIBLE);
                    }else{
                        cardDuracion.setCardBackgroundColor(instancia.getResources().getColor(R.color.colorAccent));
                        tvDuracion.setText("");
                        tvDuracion.setTextColor(instancia.getResources().getColor(R.color.green_A700));
                        ibDuracion.setVisibility(View.VISIBLE);
                        tvDuracion.setVisibility(View.GONE);
                    }
                    dismissCargando();
                    // Recomputing in both branches only refreshes the indicators from the local
                    // state, which already holds the new duration.
                    calcularSesion();
                    snackOk(getString(R.string.guardado));
                }else{
                    dismissCargando();
                    calcularSesion();
                    snackError();
                }
            }
        });
    }

    /**
     * Saves one athlete's state and personal duration, then writes the recomputed session averages
     * in the same batch. Wellness is included because toggling activo changes which results are
     * averaged.
     */
    private void guardarDuracionIndividual(int position, boolean nuevoEstado, int valorNuevo){
        cargando = ProgressDialog.show(SesionActivity.this, "", getString(R.string.guardando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        WriteBatch batch = db.batch();
        DocumentReference sesionRef = db.collection("usuarios")
                .document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("sesiones")
                .document(idSesion);
        DocumentReference resultadoRef = db.collection("usuarios")
                .document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("resultados")
                .document(items.get(position).getId());

        // Sin minutos indicados, un atleta activo toma la duración general de la sesión
        if (nuevoEstado){
            if (valorNuevo==0 && duracion != 0){
                valorNuevo = duracion;
            }
        }
        // The local item takes the new duration and active state before calcularSesion, so the
        // averages written in the same batch already include this change.
        items.get(position).setDuracion(valorNuevo);
        items.get(position).setActivo(nuevoEstado);
        calcularSesion();
        batch.update(sesionRef,"sesionPSE",sesionPse);
        batch.update(sesionRef,"mediaWellness",mediaWellness);
        batch.update(sesionRef,"mediaPSE",mediaPse);
        batch.update(resultadoRef,"duracion",valorNuevo);
        // The result's activo and duracion fields are updated in place; other fields of the result
        // document are not touched.
        batch.update(resultadoRef,"activo",nuevoEstado);
        System.out.println("---guardarDuracion: "+valorNuevo);
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    dismissCargando();
                    calcularSesion();
                    snackOk(getString(R.string.guardado));
                }else{
                    dismissCargando();
                    calcularSesion();
                    snackError();
                }
            }
        });
    }

    /**
     * Skipped once the activity is destroyed, since commit callbacks and snapshot events can
     * arrive after that point and the dialog's window is gone.
     */
    public void dismissCargando(){
        if (isDestroyed()){
            return;
        }
        if (cargando != null && cargando.isShowing()){
            cargando.dismiss();
        }
    }

    /**
     * Saves one athlete's Borg value. The result document is overwritten with a full Resultado
     * built from the local item plus the new borg. The athlete document gets ultimoBorg and the
     * result's fecha, and the session gets the new mediaPSE and sesionPSE, all in one batch.
     */
    private void guardarBorg(int position){
        cargando = ProgressDialog.show(SesionActivity.this, "", getString(R.string.guardando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        WriteBatch batch = db.batch();

        // Every field except borg is copied from the local item, because batch.set replaces the
        // whole document.
        Resultado nuevoResultado = new Resultado(items.get(position).getId(),
                items.get(position).getIdAtleta(),
                items.get(position).getNombreAtleta(),
                items.get(position).getIdSesion(),
                items.get(position).getFecha(),
                items.get(position).getDuracion(),
                borg,
                items.get(position).getWellness(),
                items.get(position).getSueno(),
                items.get(position).getEstres(),
                items.get(position).getFatiga(),
                items.get(position).getDolor(),
                items.get(position).isActivo());

        // The session is addressed through the item's own idSesion, not the static idSesion.
        DocumentReference sesionRef = db.collection("usuarios").document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("sesiones")
                .document(items.get(position).getIdSesion());
        DocumentReference resultadoRef = db.collection("usuarios").document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("resultados")
                .document(nuevoResultado.getId());
        DocumentReference atletaRef = db.collection("usuarios").document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("atletas")
                .document(items.get(position).getIdAtleta());
        // The local item changes before calcularSesion, so the batched averages include the new
        // rating.
        items.get(position).setBorg(borg);
        calcularSesion();
        batch.update(sesionRef,"mediaPSE",mediaPse);
        batch.update(sesionRef,"sesionPSE",sesionPse);
        batch.update(atletaRef,"ultimoBorg",borg);
        batch.update(atletaRef,"fecha",nuevoResultado.getFecha());
        batch.set(resultadoRef,nuevoResultado);

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    dismissCargando();
                    calcularSesion();
                    snackOk(getString(R.string.guardado));
                    // Only this row is redrawn on success; the results listener later delivers the
                    // written document as well.
                    mAdapter.notifyItemChanged(position);
                }else{
                    dismissCargando();
                    calcularSesion();
                    snackError();
                    // the unsaved answer leaves the local list, which the listener fills again
                    monitor();
                }
            }
        });
    }


    /**
     * Saves one athlete's wellness answers. It overwrites the result document with a full
     * Resultado carrying the new index and the four answers. It updates the athlete's
     * ultimoWellness and fecha and the session's mediaWellness, all in one batch.
     */
    private void guardarWellnes(int position){
        cargando = ProgressDialog.show(SesionActivity.this, "", getString(R.string.guardando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        WriteBatch batch = db.batch();

        // Borg, duration and active state come from the local item; the wellness fields come from
        // the values the dialog stored.
        Resultado nuevoResultado = new Resultado(items.get(position).getId(),
                items.get(position).getIdAtleta(),
                items.get(position).getNombreAtleta(),
                items.get(position).getIdSesion(),
                items.get(position).getFecha(),
                items.get(position).getDuracion(),
                items.get(position).getBorg(),
                indiceWellness,
                sueno,
                estres,
                fatiga,
                dolor,
                items.get(position).isActivo());

        DocumentReference sesionRef = db.collection("usuarios").document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("sesiones")
                .document(items.get(position).getIdSesion());
        DocumentReference resultadoRef = db.collection("usuarios").document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("resultados")
                .document(nuevoResultado.getId());
        DocumentReference atletaRef = db.collection("usuarios").document(user.getUid())
                .collection("planteles")
                .document(MainActivity.idPlantel)
                .collection("atletas")
                .document(items.get(position).getIdAtleta());

        // The local item is updated before calcularSesion, so mediaWellness in the batch already
        // averages in the new index.
        items.get(position).setDolor(dolor);
        items.get(position).setSueno(sueno);
        items.get(position).setEstres(estres);
        items.get(position).setFatiga(fatiga);
        items.get(position).setWellness(indiceWellness);

        calcularSesion();
        // Only mediaWellness is written to the session, because the PSE values do not depend on
        // wellness.
        batch.update(sesionRef,"mediaWellness",mediaWellness);
        batch.update(atletaRef,"ultimoWellness",indiceWellness);
        batch.update(atletaRef,"fecha",nuevoResultado.getFecha());
        batch.set(resultadoRef,nuevoResultado);

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    dismissCargando();
                    calcularSesion();
                    snackOk(getString(R.string.guardado));
                    mAdapter.notifyItemChanged(position);
                }else{
                    dismissCargando();
                    calcularSesion();
                    snackError();
                    // the unsaved answer leaves the local list, which the listener fills again
                    monitor();
                }
            }
        });
    }

    /**
     * Only the two ids needed to rebuild the Firestore paths are saved; onCreate and
     * onRestoreInstanceState read them back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("idPlantel", MainActivity.idPlantel);
        savedInstanceState.putString("idSesion", idSesion);
    }

    /**
     * Restores the same two ids as onCreate, after onStart; the listeners attached in onResume use
     * them.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            MainActivity.idPlantel = savedInstanceState.getString("idPlantel");
            idSesion = savedInstanceState.getString("idSesion");
        }
    }

    /**
     * Used by the results listener when the listen fails.
     */
    private void mostrarError() {
        snackError();
    }

    /**
     * Returns at the first active result with borg 0. Example: active ratings 7, 0 and 5 → false;
     * if the only 0 belongs to an inactive athlete → true.
     */
    private void checkBorg(){
        for (int i = 0; i<items.size(); i++){
            if (items.get(i).isActivo() && items.get(i).getBorg() == 0){
                mostrarBorg = false;
                return;
            }
        }
        mostrarBorg = true;
    }

    /**
     * checkBorg and calcularSesion read the items field, not the lista argument. monitor assigns
     * items to the same list before calling this, so all three steps see the same data.
     */
    private void listaCargada(List<Resultado> lista) {
        checkBorg();
        calcularSesion();
        mAdapter.setList(lista);
    }

    // Invierte la escala de 1 a 10; cualquier otro valor cuenta como 10
    private int inverso(int num){

        // For 1 to 10 the result is 11 − num, for example 3 → 8, so a value and its inverse always
        // add up to 11.
        switch (num){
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
        }
        return 10;
    }
}
