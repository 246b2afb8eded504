package com.eltevik.trainingfeel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.eltevik.trainingfeel.pantallas.PlantelActivity;
import com.eltevik.trainingfeel.pantallas.SeleccionarActivity;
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
 * apart in the process-wide stores), running the main looper, and reading the screen a screen
 * started.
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

    protected static void tocar(View view) {
        view.performClick();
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
}
