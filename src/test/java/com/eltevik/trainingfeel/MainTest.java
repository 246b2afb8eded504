/*
 * Drives the team screen MainActivity, with its athletes tab and its sessions tab, and checks both
 * its lists and the documents it writes under the team. Setup stores an empty team and points
 * MainActivity's static team id and name at it, so each test opens the screen straight on that
 * team. Helpers write athletes, sessions and results directly under the team path. docs reads a
 * subcollection back so it can be compared with what the screen did.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.eltevik.trainingfeel.model.Atleta;
import com.eltevik.trainingfeel.model.Plantel;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.pantallas.MainActivity;
import com.eltevik.trainingfeel.pantallas.ReporteAtletaActivity;
import com.eltevik.trainingfeel.pantallas.SesionActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

/** Athletes and sessions inside a team. */
public class MainTest extends PruebaBase {

    /**
     * The team document's path, usuarios/<uid>/planteles/<id>; docs splits it back into those four
     * segments.
     */
    private String plantel;

    @Before
    public void equipo() {
        String uid = registrar();
        String id = UUID.randomUUID().toString();
        guardar("usuarios/" + uid + "/planteles/" + id, new Plantel(id, "Equipo", 0));
        plantel = "usuarios/" + uid + "/planteles/" + id;
        // These are static fields, so they also hold for screens opened later in the same test;
        // opening a team from the team list sets the same fields.
        MainActivity.idPlantel = id;
        MainActivity.nombrePlantel = "Equipo";
    }

    /**
     * Writes an athlete directly under the team and returns its id; a borg of 0 is how these tests
     * make an athlete without one.
     */
    private String atleta(String nombre, int borg) {
        String id = UUID.randomUUID().toString();
        guardar(plantel + "/atletas/" + id,
                new Atleta(id, MainActivity.idPlantel, nombre, borg, 0f, Timestamp.now()));
        return id;
    }

    private String sesion(String nombre, int duracion) {
        String id = UUID.randomUUID().toString();
        guardar(plantel + "/sesiones/" + id,
                new Sesion(id, MainActivity.idPlantel, nombre, Timestamp.now(), duracion, 0f, 0f, 0f));
        return id;
    }

    /**
     * Stores a result for the given session id, which need not exist, so results of other sessions
     * can be planted.
     */
    private void resultado(String idSesion) {
        String id = UUID.randomUUID().toString();
        guardar(plantel + "/resultados/" + id, new Resultado(id, "atleta", "Ana", idSesion,
                Timestamp.now(), 0, 0, 0f, 0, 0, 0, 0, true));
    }

    /**
     * Opens the team screen and switches to its sessions tab, running pending work so the session
     * list is loaded.
     */
    private static MainActivity abrirSesiones() {
        MainActivity activity = abrir(MainActivity.class).get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view))
                .setSelectedItemId(R.id.navigation_sesiones);
        correr();
        return activity;
    }

    /**
     * Creates through the screen by opening the create dialog, filling the name and confirming; it
     * serves both tabs, which use the same card ids.
     */
    private static void crear(Activity activity, String nombre) {
        tocar(activity, R.id.card_crear);
        Dialog dialogo = ultimoDialogo();
        ((EditText) dialogo.findViewById(R.id.et_nombre)).setText(nombre);
        tocar(dialogo.findViewById(R.id.card_crear));
    }

    /**
     * Reads a subcollection of the team by walking the four path segments usuarios, uid, planteles
     * and team id.
     */
    private List<DocumentSnapshot> docs(String coleccion) {
        String[] partes = plantel.split("/");
        return db().collection(partes[0]).document(partes[1]).collection(partes[2])
                .document(partes[3]).collection(coleccion).get().getResult().getDocuments();
    }

    @Test
    public void creaAtletaEnLaListaYActualizaCantidad() {
        atleta("Zoe", 0);
        MainActivity activity = abrir(MainActivity.class).get();
        assertEquals(1, lista(activity).getAdapter().getItemCount());

        // The spaces around the name must be trimmed before saving.
        crear(activity, " Ana ");
        List<DocumentSnapshot> atletas = docs("atletas");
        assertEquals(2, atletas.size());
        // The order of the returned documents is not fixed, so either one may be Ana.
        assertTrue(atletas.get(0).get("nombre").equals("Ana")
                || atletas.get(1).get("nombre").equals("Ana"));
        // The team was stored with cantidad 0 and Zoe was written directly, so 2 rather than 1
        // shows the count is set from the athletes present and not raised by one. Firestore
        // returns whole numbers as Long, hence 2L.
        assertEquals(2L, leer(plantel).get("cantidad"));
        assertEquals(2, lista(activity).getAdapter().getItemCount());
    }

    @Test
    public void conCincuentaAtletasMuestraErrorEnVezDeCrear() {
        // Fifty athletes is the cap per team.
        for (int i = 0; i < 50; i++) {
            atleta("Atleta " + i, 0);
        }
        MainActivity activity = abrir(MainActivity.class).get();
        tocar(activity, R.id.card_crear);
        assertTrue(ultimoDialogo().isShowing());
        // The dialog shown is a message, not the create dialog with its name field.
        assertTrue(ultimoDialogo().findViewById(R.id.et_nombre) == null);
        assertEquals(50, docs("atletas").size());
    }

    /** The long press opens only the delete prompt, which keeps the athlete it was opened for. */
    @Test
    public void pulsacionLargaEliminaAtleta() {
        String id = atleta("Beto", 7);
        // Brings the stored count in line with the single athlete.
        doc(plantel).update("cantidad", 1);
        MainActivity activity = abrir(MainActivity.class).get();
        mantener(fila(activity, 0));
        // A long press must not also open the athlete's report.
        assertNull(siguiente());
        Dialog eliminar = ultimoDialogo();

        // Ana, listed before Beto, arrives while the prompt is open
        String ana = atleta("Ana", 0);
        // Had the prompt looked the athlete up again by list position, this tap would delete Ana,
        // who is now first.
        tocar(eliminar.findViewById(R.id.card_eliminar));

        assertFalse(leer(plantel + "/atletas/" + id).exists());
        assertTrue(leer(plantel + "/atletas/" + ana).exists());
        assertEquals(1L, leer(plantel).get("cantidad"));
        assertEquals(1, lista(activity).getAdapter().getItemCount());
    }

    /** A create that ends after the screen is gone is saved and breaks nothing. */
    @Test
    public void crearYSalirAntesDeQueTermine() {
        atleta("Ana", 0);
        // Runs once on the athletes tab and once on the sessions tab, so one athlete and one
        // session named Nuevo get created.
        for (boolean sesiones : new boolean[]{false, true}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            correr();
            if (sesiones) {
                ((BottomNavigationView) controller.get().findViewById(R.id.nav_view))
                        .setSelectedItemId(R.id.navigation_sesiones);
                correr();
            }
            tocar(controller.get(), R.id.card_crear);
            Dialog dialogo = ultimoDialogo();
            ((EditText) dialogo.findViewById(R.id.et_nombre)).setText("Nuevo");
            // Clicked with performClick and destroyed right after, so the save completes after the
            // screen is gone.
            dialogo.findViewById(R.id.card_crear).performClick();
            controller.pause().stop().destroy();
            correr();
        }
        // Ana plus the athlete created in the first round; the second round added the one session.
        assertEquals(2, docs("atletas").size());
        assertEquals(1, docs("sesiones").size());
    }

    @Test
    public void atletaSinBorgMuestraErrorYConBorgAbreSuReporte() {
        atleta("Ana", 0);
        String conBorg = atleta("Beto", 7);
        MainActivity activity = abrir(MainActivity.class).get();

        // Ana's borg is 0, so tapping her shows an error dialog and opens nothing.
        tocar(fila(activity, 0));
        assertTrue(ultimoDialogo().isShowing());
        assertNull(siguiente());

        tocar(fila(activity, 1));
        // Beto is second on the list; his report receives his id and name, and the team, through
        // ReporteAtletaActivity's static fields.
        assertEquals(".pantallas.ReporteAtletaActivity", siguientePantalla());
        assertEquals(conBorg, ReporteAtletaActivity.idAtleta);
        assertEquals(MainActivity.idPlantel, ReporteAtletaActivity.idPlantel);
        assertEquals("Beto", ReporteAtletaActivity.nombreJugador);
        assertEquals("Equipo", ReporteAtletaActivity.nombrePlantel);
    }

    @Test
    public void creaSesionConUnResultadoPorAtleta() {
        String ana = atleta("Ana", 0);
        String beto = atleta("Beto", 0);
        MainActivity activity = abrirSesiones();

        // Creating a session also writes one result for each athlete on the team.
        crear(activity, "Pierna");
        List<DocumentSnapshot> sesiones = docs("sesiones");
        assertEquals(1, sesiones.size());
        assertEquals("Pierna", sesiones.get(0).get("nombre"));
        assertEquals(1, lista(activity).getAdapter().getItemCount());

        List<DocumentSnapshot> resultados = docs("resultados");
        assertEquals(2, resultados.size());
        for (DocumentSnapshot r : resultados) {
            assertEquals(sesiones.get(0).getId(), r.get("idSesion"));
            assertTrue(r.get("idAtleta").equals(ana) || r.get("idAtleta").equals(beto));
        }
        // The two results name different athletes, so neither athlete got two.
        assertFalse(resultados.get(0).get("idAtleta").equals(resultados.get(1).get("idAtleta")));
    }

    @Test
    public void pulsacionLargaEliminaSesionYSusResultados() {
        String id = sesion("Pierna", 0);
        // Two results belong to this session; the third points at another session id and must
        // survive the delete.
        resultado(id);
        resultado(id);
        resultado("otra");
        MainActivity activity = abrirSesiones();
        fila(activity, 0).performLongClick();
        correr();
        tocar(ultimoDialogo().findViewById(R.id.card_eliminar));

        assertFalse(leer(plantel + "/sesiones/" + id).exists());
        List<DocumentSnapshot> resultados = docs("resultados");
        assertEquals(1, resultados.size());
        // Only the other session's result is left.
        assertEquals("otra", resultados.get(0).get("idSesion"));
        assertEquals(0, lista(activity).getAdapter().getItemCount());
    }

    @Test
    public void tocarSesionAbreLaSesion() {
        String id = sesion("Pierna", 60);
        MainActivity activity = abrirSesiones();
        tocar(fila(activity, 0));

        assertEquals(".pantallas.SesionActivity", siguientePantalla());
        assertEquals(id, SesionActivity.idSesion);
        assertEquals("Pierna", SesionActivity.nombreSesion);
        assertEquals(60, SesionActivity.duracion);
        // The session screen gets the date as dd/MM/yy text in the default zone, taken from the
        // stored timestamp.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(leer(plantel + "/sesiones/" + id)
                .toObject(Sesion.class).getFecha().toDate()), SesionActivity.fechaSesion);
    }
}
