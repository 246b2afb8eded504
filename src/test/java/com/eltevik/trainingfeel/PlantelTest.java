/*
 * Drives the coach's team list, PlantelActivity, and what it opens: creating, listing and deleting
 * teams, the team code screen, alerts, subscriptions, help and sign-out. Each test registers a
 * coach first and stores teams under usuarios/<uid>/planteles. The first opening of the list
 * starts the help screen, and abrirPlanteles consumes it so later checks of started screens see
 * only what the test caused. Paid features follow the static PlantelActivity.subPremium, which
 * some tests set, and esPremium tells the premium prompt apart from other dialogs.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eltevik.trainingfeel.model.Plantel;
import com.eltevik.trainingfeel.pantallas.CodigoActivity;
import com.eltevik.trainingfeel.pantallas.MainActivity;
import com.eltevik.trainingfeel.pantallas.PlantelActivity;
import com.eltevik.trainingfeel.pantallas.SuscripcionesActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

/** Sign-out, teams, team code, alerts, subscriptions and help from the coach's team list. */
public class PlantelTest extends PruebaBase {

    /**
     * The registered coach's id, used to build every team path.
     */
    private String uid;

    @Before
    public void entrenador() {
        uid = registrar();
    }

    /**
     * Writes a team with count 0 directly under the coach and returns its id.
     */
    private String plantel(String nombre) {
        String id = UUID.randomUUID().toString();
        guardar("usuarios/" + uid + "/planteles/" + id, new Plantel(id, nombre, 0));
        return id;
    }

    /** Opens the team list with these teams, leaving the first-run help already consumed. */
    private PlantelActivity abrirPlanteles(String... nombres) {
        for (String nombre : nombres) {
            plantel(nombre);
        }
        PlantelActivity activity = abrir(PlantelActivity.class).get();
        // Drops the help screen started by the first opening, so siguiente in the tests reports
        // only later launches.
        siguiente();
        return activity;
    }

    /**
     * The name shown in the list row at pos.
     */
    private static String nombre(Activity activity, int pos) {
        return ((TextView) fila(activity, pos).findViewById(R.id.nameTextView)).getText().toString();
    }

    /**
     * Treats a showing dialog with a cancel card and no delete card as the premium prompt; the
     * missing delete card tells it apart from the delete prompt.
     */
    private static boolean esPremium(Dialog dialogo) {
        return dialogo.isShowing() && dialogo.findViewById(R.id.card_cancelar) != null
                && dialogo.findViewById(R.id.card_eliminar) == null;
    }

    /**
     * Opens the overflow menu and taps the row at index fila of the dialog fragment tagged
     * menu_dialog_fragment; the tests use 0 for help, 1 for subscriptions and 2 for sign-out.
     */
    private static void menu(AppCompatActivity activity, int fila) {
        tocar(activity, R.id.ib_menu);
        ViewGroup filas = (ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("menu_dialog_fragment").getView();
        tocar(filas.getChildAt(fila));
    }

    @Test
    public void creaPlantelYListaPorNombre() {
        PlantelActivity activity = abrirPlanteles("Zeta");
        tocar(activity, R.id.card_crear);
        Dialog dialogo = ultimoDialogo();
        ((EditText) dialogo.findViewById(R.id.et_nombre)).setText(" alfa ");
        // The spaces around the name are trimmed before saving.
        tocar(dialogo.findViewById(R.id.card_crear));

        List<DocumentSnapshot> docs = db().collection("usuarios").document(uid)
                .collection("planteles").get().getResult().getDocuments();
        assertEquals(2, docs.size());
        assertEquals(2, lista(activity).getAdapter().getItemCount());
        // By character code 'Z' sorts before 'a', so alfa being listed first shows the order
        // ignores case.
        assertEquals("alfa", nombre(activity, 0));
        assertEquals("Zeta", nombre(activity, 1));
    }

    @Test
    public void nombreVacioMarcaErrorYNoCrea() {
        PlantelActivity activity = abrirPlanteles();
        tocar(activity, R.id.card_crear);
        Dialog dialogo = ultimoDialogo();
        tocar(dialogo.findViewById(R.id.card_crear));

        // An empty name sets an error on the field, keeps the dialog open and writes nothing.
        assertNotNull(((EditText) dialogo.findViewById(R.id.et_nombre)).getError());
        assertTrue(dialogo.isShowing());
        assertTrue(db().collection("usuarios").document(uid).collection("planteles")
                .get().getResult().isEmpty());
    }

    @Test
    public void conDiezPlantelesMuestraInfoEnVezDeCrear() {
        // Ten teams is the cap, so the create tap shows a message without a name field.
        PlantelActivity activity = abrirPlanteles("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
        tocar(activity, R.id.card_crear);
        Dialog dialogo = ultimoDialogo();
        assertTrue(dialogo.isShowing());
        assertNull(dialogo.findViewById(R.id.et_nombre));
    }

    @Test
    public void pulsacionLargaEliminaElPlantel() {
        String id = plantel("Borrar");
        PlantelActivity activity = abrirPlanteles();
        mantener(fila(activity, 0));
        // A long press must not also open the team.
        assertNull(siguiente());
        tocar(ultimoDialogo().findViewById(R.id.card_eliminar));

        assertFalse(leer("usuarios/" + uid + "/planteles/" + id).exists());
        assertEquals(0, lista(activity).getAdapter().getItemCount());
    }

    /** Leaving and coming back while the list reloads after a create leaves no progress dialog up. */
    @Test
    public void volverMientrasCargaNoDejaUnaCargaAbierta() {
        // Built through a controller so the test can pause and resume it; the help screen queued
        // by this first opening is never read here.
        ActivityController<PlantelActivity> controller = Robolectric.buildActivity(PlantelActivity.class).setup();
        tocar(controller.get(), R.id.card_crear);
        Dialog dialogo = ultimoDialogo();
        ((EditText) dialogo.findViewById(R.id.et_nombre)).setText("Equipo");
        // performClick, so main-thread work only runs as far as the loop below lets it.
        dialogo.findViewById(R.id.card_crear).performClick();
        Dialog creando = ultimoDialogo();
        // the team is saved and the list's progress dialog comes up: the user leaves and returns
        for (int i = 0; i < 50 && ultimoDialogo() == creando; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        controller.pause().resume();
        correr();
        // Every dialog shown so far, the progress dialog included, must be closed after returning.
        for (Dialog abierto : ShadowDialog.getShownDialogs()) {
            assertFalse(abierto.isShowing());
        }
    }

    @Test
    public void gratisSoloAbreElPrimerPlantel() {
        // Listed as alfa then Beta; a coach without a plan may open only the first.
        PlantelActivity activity = abrirPlanteles("Beta", "alfa");
        tocar(fila(activity, 1));
        assertTrue(esPremium(ultimoDialogo()));
        assertNull(siguiente());

        tocar(fila(activity, 0));
        // Opening a team sets MainActivity's static team id and name.
        assertEquals(".pantallas.MainActivity", siguientePantalla());
        assertEquals("alfa", MainActivity.nombrePlantel);
        // The stored team also keeps a lower-case copy of its name.
        assertEquals("alfa", leer("usuarios/" + uid + "/planteles/" + MainActivity.idPlantel)
                .get("nombreLower"));
    }

    @Test
    public void ayudaEnLaPrimeraAperturaYDesdeElMenu() {
        // The very first opening for this coach starts help on its own.
        abrir(PlantelActivity.class);
        assertEquals(".pantallas.AyudaActivity", siguientePantalla());

        PlantelActivity activity = abrir(PlantelActivity.class).get();
        // The second opening does not, so the first one was remembered.
        assertNull(siguiente());
        menu(activity, 0);
        assertEquals(".pantallas.AyudaActivity", siguientePantalla());
    }

    @Test
    public void cerrarSesionDesdeElMenu() {
        PlantelActivity activity = abrirPlanteles();
        menu(activity, 2);
        // Sign-out clears the signed-in user, opens login and finishes the list.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(".ui.login.LoginActivity", siguientePantalla());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codigoDelPlantelSeCreaHabilitadoYSeAlterna() {
        PlantelActivity activity = abrirPlanteles("Equipo");
        // The row's code card opens CodigoActivity and passes the team through its static fields.
        tocar(fila(activity, 0).findViewById(R.id.card_codigo));
        assertEquals(".pantallas.CodigoActivity", siguientePantalla());
        assertEquals("Equipo", CodigoActivity.nombrePlantelCodigo);

        // Opening the code screen creates the team's code document in the top-level codigos
        // collection.
        CodigoActivity codigo = abrir(CodigoActivity.class).get();
        List<DocumentSnapshot> docs = db().collection("codigos")
                .whereEqualTo("idPlantel", CodigoActivity.idPlantelCodigo).get().getResult().getDocuments();
        // Exactly one code document exists for the team; it is owned by the coach, enabled, and
        // holds the code shown on screen.
        assertEquals(1, docs.size());
        String ruta = "codigos/" + docs.get(0).getId();
        assertEquals(uid, docs.get(0).get("idUsuario"));
        assertEquals(Boolean.TRUE, docs.get(0).get("habilitado"));
        assertEquals(docs.get(0).get("codigo"),
                ((TextView) codigo.findViewById(R.id.tv_codigo)).getText().toString());

        // Each tap on the state card flips habilitado in the stored document.
        tocar(codigo, R.id.card_estado);
        assertEquals(Boolean.FALSE, leer(ruta).get("habilitado"));
        tocar(codigo, R.id.card_estado);
        assertEquals(Boolean.TRUE, leer(ruta).get("habilitado"));
    }

    @Test
    public void alertaSinSuscripcionMuestraPremium() {
        PlantelActivity activity = abrirPlanteles("Equipo");
        tocar(fila(activity, 0).findViewById(R.id.card_alerta));
        // With subPremium not set by this test, the alert card shows the premium prompt.
        assertTrue(esPremium(ultimoDialogo()));
    }

    @Test
    public void alertaPagadaPideMensajeYLoEnvia() {
        String id = plantel("Equipo");
        PlantelActivity activity = abrirPlanteles();
        // Plan 1 unlocks alerts; it is set after the list opens and is read when the card is
        // tapped.
        PlantelActivity.subPremium = 1;
        tocar(fila(activity, 0).findViewById(R.id.card_alerta));
        Dialog dialogo = ultimoDialogo();
        EditText mensaje = dialogo.findViewById(R.id.et_mensaje);

        // Sending an empty message sets an error and stores no alert.
        tocar(dialogo.findViewById(R.id.card_enviar));
        assertNotNull(mensaje.getError());
        assertFalse(leer("alertas/" + id).exists());

        mensaje.setText("Mañana a las 9");
        tocar(dialogo.findViewById(R.id.card_enviar));
        // The alert is stored under alertas, with the team id as its document id.
        assertEquals("Mañana a las 9", leer("alertas/" + id).get("mensaje"));
    }

    @Test
    public void suscripcionesSinComprasNoActivaNada() {
        PlantelActivity activity = abrirPlanteles();
        // Set to 3 first, so the reset to 0 below can be seen.
        PlantelActivity.subPremium = 3;
        menu(activity, 1);
        Intent intent = siguiente();
        assertEquals(".pantallas.SuscripcionesActivity", intent.getComponent().getShortClassName());

        SuscripcionesActivity suscripciones = abrir(SuscripcionesActivity.class).get();
        // Opening subscriptions with no purchases puts subPremium back to 0.
        assertEquals(0, PlantelActivity.subPremium);
        for (int id : new int[]{R.id.price_basic, R.id.price_plus, R.id.price_gold}) {
            assertEquals("US$ 0.00", ((TextView) suscripciones.findViewById(id)).getText().toString());
        }
        tocar(suscripciones, R.id.gold);
        // Buying gold without a purchase ends in the canceled toast, leaves every plan's state
        // empty and the plan at 0, and starts no screen.
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.estado_basic, R.id.estado_plus, R.id.estado_gold}) {
            assertEquals("", ((TextView) suscripciones.findViewById(id)).getText().toString());
        }
        assertEquals(0, PlantelActivity.subPremium);
        assertNull(siguiente());
    }
}
