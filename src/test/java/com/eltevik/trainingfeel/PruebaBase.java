package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.pantallas.PlantelActivity;
import com.eltevik.trainingfeel.pantallas.SeleccionarActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

/**
 * What the tests share: a signed-out start, sign-up of a fresh user (so tests keep their data
 * apart in the process-wide stores), running the main looper, reading and opening the screens the
 * app started, and reading lists and bar charts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    @Before
    public void reiniciar() {
        FirebaseAuth.getInstance().signOut();
        PlantelActivity.subPremium = 0;
        SeleccionarActivity.seleccionado = 0;
    }

    /** Signs up and in a new user and returns its uid. */
    protected static String registrar() {
        return FirebaseAuth.getInstance().createUserWithEmailAndPassword(
                UUID.randomUUID() + "@prueba.com", "secreto1").getResult().getUser().getUid();
    }

    /** Runs what is posted to the main looper, including delayed work up to the given time. */
    protected static void correr(long milisegundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
    }

    protected static void correr() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> ActivityController<T> abrir(Class<T> clase) {
        ActivityController<T> controller = Robolectric.buildActivity(clase).setup();
        correr();
        return controller;
    }

    /** The next screen started by the app, or null. */
    protected static Intent siguiente() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String siguientePantalla() {
        Intent intent = siguiente();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** Builds the next screen the app started, which must be of this class. */
    protected static <T extends Activity> T abrirSiguiente(Class<T> clase) {
        Intent intent = siguiente();
        assertNotNull(intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return construir(clase, intent);
    }

    /** Starts, as the system would, the next screen of this class the app asked for (others are passed over). */
    protected static <T extends Activity> T iniciar(Class<T> clase) {
        Intent intent;
        do {
            intent = siguiente();
        } while (intent != null && !clase.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("no se abrió " + clase.getSimpleName(), intent);
        return construir(clase, intent);
    }

    private static <T extends Activity> T construir(Class<T> clase, Intent intent) {
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        correr();
        return activity;
    }

    /** Lays the screen's list (R.id.lista) out, 1000 x 5000 px, so its rows exist. */
    protected static RecyclerView lista(Activity activity) {
        RecyclerView lista = activity.findViewById(R.id.lista);
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 5000);
        return lista;
    }

    /** The view of the list's row at this position. */
    protected static View fila(Activity activity, int posicion) {
        return lista(activity).findViewHolderForAdapterPosition(posicion).itemView;
    }

    protected static void tocar(View view) {
        view.performClick();
        correr();
    }

    /** Holds a finger on the view past the long-press time, then lifts it, as a user does. */
    protected static void mantener(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        correr(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        correr();
    }

    protected static void tocar(Activity activity, int id) {
        tocar(activity.findViewById(id));
    }

    protected static Dialog ultimoDialogo() {
        return ShadowDialog.getLatestDialog();
    }

    protected static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    /** The document at a path such as "usuarios/{uid}/planteles/{id}". */
    protected static DocumentReference doc(String ruta) {
        String[] partes = ruta.split("/");
        DocumentReference ref = db().collection(partes[0]).document(partes[1]);
        for (int i = 2; i < partes.length; i += 2) {
            ref = ref.collection(partes[i]).document(partes[i + 1]);
        }
        return ref;
    }

    /** Writes a document and lets its listeners run (the store completes its tasks at once). */
    protected static void guardar(String ruta, Object dato) {
        doc(ruta).set(dato);
        correr();
    }

    protected static DocumentSnapshot leer(String ruta) {
        return doc(ruta).get().getResult();
    }

    /** The bars (first data set) of the bar chart with this id. */
    protected static IBarDataSet barras(Activity activity, int chart) {
        return ((BarChart) activity.findViewById(chart)).getData().getDataSetByIndex(0);
    }

    /** The x-axis label of the bar chart with this id at position i. */
    protected static String etiqueta(Activity activity, int chart, int i) {
        return ((BarChart) activity.findViewById(chart)).getXAxis().getValueFormatter().getFormattedValue(i);
    }

    /** Asserts the chart's bar heights, in order, each to within 0.01. */
    protected static void assertBarras(Activity activity, int chart, float... esperadas) {
        assertBarrasConMargen(activity, chart, 0.01f, 0f, esperadas);
    }

    /** Asserts the chart's bar heights, in order, each to within max(absoluto, relativo x the height expected). */
    protected static void assertBarrasConMargen(Activity activity, int chart, float absoluto, float relativo,
                                                float[] esperadas) {
        IBarDataSet set = barras(activity, chart);
        assertEquals(esperadas.length, set.getEntryCount());
        for (int i = 0; i < esperadas.length; i++) {
            assertEquals(esperadas[i], set.getEntryForIndex(i).getY(), Math.max(absoluto, relativo * esperadas[i]));
        }
    }

    /** Taps a report's export card and asks for a file name in the dialog it opens. */
    protected static Dialog pedirArchivo(Activity reporte, String nombre) {
        tocar(reporte, R.id.card_exportar);
        Dialog dialogo = ultimoDialogo();
        ((EditText) dialogo.findViewById(R.id.et_nombre)).setText(nombre);
        tocar(dialogo.findViewById(R.id.card_crear));
        return dialogo;
    }
}
