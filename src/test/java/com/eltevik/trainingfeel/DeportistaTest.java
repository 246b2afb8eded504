/*
 * Seeds Firestore with a coach's team, sessions, athletes and results under random ids, then
 * drives the athlete screens and reads the stored documents back. Navigation between screens goes
 * through static fields on DeportistaActivity and SesionDeportistaActivity. Tests set those fields
 * before opening a screen and assert on them afterwards. Ratings are entered by laying out the
 * dialog's touch strip at 1000 px wide and touching it at a chosen x. The average tests pin exact
 * values, so each seeds results whose Borg, minutes and wellness make the expected figures easy to
 * derive.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltevik.trainingfeel.model.Atleta;
import com.eltevik.trainingfeel.model.Codigo;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.pantallas.DeportistaActivity;
import com.eltevik.trainingfeel.pantallas.IngresarCodigoActivity;
import com.eltevik.trainingfeel.pantallas.SesionDeportistaActivity;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.UUID;

/**
 * The athlete joins a team with its code, lists the team's sessions and rates
 * them; plus the rules of the session averages written back (SesionDeportistaActivity).
 */
public class DeportistaTest extends PruebaBase {

    private String uid;
    private String entrenador;
    private String plantel;

    /**
     * The athlete starts in the state RegisterActivity leaves: a deportistas document whose codigo
     * is empty.
     */
    @Before
    public void deportista() {
        uid = registrar();
        guardar("deportistas/" + uid, Collections.singletonMap("codigo", ""));
        // Random coach and team ids give every test its own usuarios/{coach}/planteles/{team}
        // tree.
        entrenador = UUID.randomUUID().toString();
        plantel = UUID.randomUUID().toString();
    }

    private String equipo() {
        return "usuarios/" + entrenador + "/planteles/" + plantel;
    }

    /**
     * The Timestamp's seconds set the session's date, which decides its place in the list, and
     * minutos is the session length that result minutes are compared against.
     */
    private String sesion(String nombre, long segundos, int minutos) {
        String id = UUID.randomUUID().toString();
        guardar(equipo() + "/sesiones/" + id, new Sesion(id, plantel, nombre, new Timestamp(segundos, 0), minutos, 0, 0, 0));
        return id;
    }

    /**
     * Each result is paired with a new athlete document of the same name under the same team, and
     * activo false marks the athlete as absent.
     */
    private String resultado(String sesion, String nombre, int minutos, int borg, float wellness, boolean activo) {
        String atleta = UUID.randomUUID().toString();
        String id = UUID.randomUUID().toString();
        guardar(equipo() + "/atletas/" + atleta, new Atleta(atleta, plantel, nombre, 0, 0, new Timestamp(1000, 0)));
        guardar(equipo() + "/resultados/" + id, new Resultado(id, atleta, nombre, sesion, new Timestamp(1000, 0),
                minutos, borg, wellness, 0, 0, 0, 0, activo));
        return id;
    }

    /**
     * Reads the stored document back through the model class, so the assertions see what the
     * screen wrote rather than the seeded object.
     */
    private Resultado leerResultado(String id) {
        return leer(equipo() + "/resultados/" + id).toObject(Resultado.class);
    }

    private Sesion leerSesion(String id) {
        return leer(equipo() + "/sesiones/" + id).toObject(Sesion.class);
    }

    private DeportistaActivity abrirDeportista() {
        // The screen takes the team from these statics, so they must be set before abrir.
        DeportistaActivity.idEntrenador = entrenador;
        DeportistaActivity.idEntrenadorPlantel = plantel;
        return abrir(DeportistaActivity.class).get();
    }

    /** Opens the team's first listed session the way the athlete does: tapping its row. */
    private SesionDeportistaActivity abrirSesion() {
        tocar(fila(abrirDeportista(), 0));
        return abrirSiguiente(SesionDeportistaActivity.class);
    }

    /** Touches the open rating dialog's strip at x of 1000 and goes on, once per answer. */
    private static void calificar(int... xs) {
        for (int x : xs) {
            Dialog dialogo = ultimoDialogo();
            View tira = dialogo.findViewById(R.id.linear_touch);
            // Laid out at 0 to 1000 by 0 to 100, so a touch at x falls at x/1000 of the strip's
            // width, with y 50 in its middle.
            tira.layout(0, 0, 1000, 100);
            tira.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
            // card_saltar moves the dialog on to the next question, so calificar takes one x per
            // answer, in order.
            tocar(dialogo.findViewById(R.id.card_saltar));
        }
    }

    private IngresarCodigoActivity ingresarCodigo(String codigo) {
        IngresarCodigoActivity activity = abrir(IngresarCodigoActivity.class).get();
        ((EditText) activity.findViewById(R.id.et_codigo)).setText(codigo);
        tocar(activity, R.id.card_ingresar);
        return activity;
    }

    /**
     * Uses the random code as the document id under codigos, and habilitado false seeds a disabled
     * code for the rejection test.
     */
    private String codigo(boolean habilitado) {
        String codigo = UUID.randomUUID().toString();
        guardar("codigos/" + codigo, new Codigo(codigo, entrenador, plantel, codigo, habilitado));
        return codigo;
    }

    private void assertRechazado() {
        assertTrue(ultimoDialogo().isShowing());
        assertEquals("", leer("deportistas/" + uid).get("codigo"));
        assertNull(siguiente());
    }

    @Test
    public void codigoVacioSeRechaza() {
        // Two spaces are expected to be refused on the field itself, as an empty code.
        IngresarCodigoActivity activity = ingresarCodigo("  ");
        assertNotNull(((EditText) activity.findViewById(R.id.et_codigo)).getError());
        assertEquals("", leer("deportistas/" + uid).get("codigo"));
        assertNull(siguiente());
    }

    @Test
    public void codigoDesconocidoSeRechaza() {
        // A random code has no document under codigos, so it is rejected like a disabled one.
        ingresarCodigo(UUID.randomUUID().toString());
        assertRechazado();
    }

    @Test
    public void codigoDeshabilitadoSeRechaza() {
        ingresarCodigo(codigo(false));
        assertRechazado();
    }

    @Test
    public void codigoHabilitadoSeGuardaYAbreElEquipo() {
        // Cleared first, so the assertions below prove the code filled the statics rather than
        // leaving earlier values in place.
        DeportistaActivity.idEntrenador = null;
        DeportistaActivity.idEntrenadorPlantel = null;
        String codigo = codigo(true);
        ingresarCodigo(codigo);
        assertEquals(codigo, leer("deportistas/" + uid).get("codigo"));
        assertEquals(entrenador, DeportistaActivity.idEntrenador);
        assertEquals(plantel, DeportistaActivity.idEntrenadorPlantel);
        assertEquals(codigo, DeportistaActivity.codigoEntrenador);
        assertEquals(".pantallas.DeportistaActivity", siguientePantalla());
    }

    @Test
    public void sesionesDelEquipoMasNuevasPrimeroYTocarAbreLaSesion() {
        // Seconds 1000 and 2000 make "nueva" the later session, which row 0 must show.
        sesion("vieja", 1000, 30);
        String nueva = sesion("nueva", 2000, 50);
        DeportistaActivity activity = abrirDeportista();
        assertEquals(2, lista(activity).getAdapter().getItemCount());
        // Rows show the name with a capital first letter, while nombreSesion keeps the stored
        // lowercase name.
        assertEquals("Nueva", ((TextView) fila(activity, 0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Vieja", ((TextView) fila(activity, 1).findViewById(R.id.nameTextView)).getText().toString());

        tocar(fila(activity, 0));
        assertEquals(".pantallas.SesionDeportistaActivity", siguientePantalla());
        assertEquals(nueva, SesionDeportistaActivity.idSesion);
        assertEquals("nueva", SesionDeportistaActivity.nombreSesion);
        assertEquals(50, SesionDeportistaActivity.duracion);
    }

    @Test
    public void salirCierraLaSesionYVaAlLogin() {
        tocar(abrirDeportista(), R.id.ib_salir);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(".ui.login.LoginActivity", siguientePantalla());
    }

    /** Attendance off: the result is inactive and leaves every average (Borg, load, wellness). */
    @Test
    public void quitarAsistenciaSacaAlAtletaDeLasMedias() {
        String sesion = sesion("fuerza", 1000, 60);
        resultado(sesion, "Ana", 60, 4, 5f, true);
        String beto = resultado(sesion, "Beto", 60, 8, 9f, true);
        SesionDeportistaActivity activity = abrirSesion();

        // Row 1 is Beto's; with him inactive, only Ana's Borg 4 and wellness 5 remain, and the
        // load is 4 x 60 = 240.
        tocar(fila(activity, 1).findViewById(R.id.card_estado));
        assertFalse(leerResultado(beto).isActivo());
        Sesion guardada = leerSesion(sesion);
        assertEquals(4f, guardada.getMediaPSE(), 0f);
        assertEquals(240f, guardada.getSesionPSE(), 0f);
        assertEquals(5f, guardada.getMediaWellness(), 0f);
    }

    /**
     * Borg 6 from the dialog; Borg counts only where the result's minutes equal the session's
     * (Carla's 30 is left out): mean (6 + 7) / 2 = 6.5, load 6.5 x 45 = 292.5 truncated to 292.
     */
    @Test
    public void borgCuentaSoloConLaDuracionDeLaSesionYLaCargaSeTrunca() {
        String sesion = sesion("tecnica", 1000, 45);
        // Ana starts at Borg 0, and the rating sets it to 6, so the mean counts her new value with
        // Beto's 7.
        String ana = resultado(sesion, "Ana", 45, 0, 7f, true);
        resultado(sesion, "Beto", 45, 7, 5f, true);
        resultado(sesion, "Carla", 30, 10, 5f, true);
        SesionDeportistaActivity activity = abrirSesion();

        tocar(fila(activity, 0).findViewById(R.id.card_pse));
        calificar(550);
        assertEquals(6, leerResultado(ana).getBorg());
        Sesion guardada = leerSesion(sesion);
        assertEquals(6.5f, guardada.getMediaPSE(), 0f);
        assertEquals(292f, guardada.getSesionPSE(), 0f);
    }

    /** Sleep 8, pain 3, fatigue 2, stress 5 → (8 + 8 + 9 + 6) / 4 = 7.75; with Beto's 5.25, 6.5. */
    @Test
    public void wellnessInvierteDolorFatigaYEstres() {
        String sesion = sesion("campo", 1000, 60);
        // Ana's wellness starts at 0 and is replaced by the four answers, while Beto's 5.25 stays
        // as stored.
        String ana = resultado(sesion, "Ana", 60, 0, 0f, true);
        resultado(sesion, "Beto", 60, 0, 5.25f, true);
        SesionDeportistaActivity activity = abrirSesion();

        tocar(fila(activity, 0).findViewById(R.id.card_accion));
        // One x per question, in the dialog's order: sleep, pain, fatigue, stress.
        calificar(800, 250, 150, 500);
        Resultado guardado = leerResultado(ana);
        assertEquals(7.75f, guardado.getWellness(), 0f);
        assertEquals(8, guardado.getSueno());
        assertEquals(3, guardado.getDolor());
        assertEquals(2, guardado.getFatiga());
        assertEquals(5, guardado.getEstres());
        assertEquals(6.5f, leerSesion(sesion).getMediaWellness(), 0f);
    }

    /**
     * The restore keys read in onCreate must be the ones onSaveInstanceState writes; the session's
     * minutes come back too, so a Borg saved after the restore still counts (6 x 60 = 360).
     */
    @Test
    public void restaurarRecuperaElEquipoGuardado() {
        String sesion = sesion("fuerza", 1000, 60);
        resultado(sesion, "Ana", 60, 0, 0f, true);
        resultado(sesion, "Beto", 60, 0, 0f, true);
        DeportistaActivity.idEntrenador = entrenador;
        DeportistaActivity.idEntrenadorPlantel = plantel;
        SesionDeportistaActivity.idSesion = sesion;
        SesionDeportistaActivity.duracion = 60;
        Bundle estado = new Bundle();
        // The first activity runs with the real ids, so the bundle holds them.
        Robolectric.buildActivity(SesionDeportistaActivity.class).setup().saveInstanceState(estado);

        // Overwriting every static with random values makes the assertions after create(estado)
        // pass only if onCreate reads the values back from the bundle.
        DeportistaActivity.idEntrenador = UUID.randomUUID().toString();
        DeportistaActivity.idEntrenadorPlantel = UUID.randomUUID().toString();
        SesionDeportistaActivity.idSesion = UUID.randomUUID().toString();
        // A duracion of 0 would give a load of 0, so the expected 360 also shows the minutes were
        // restored.
        SesionDeportistaActivity.duracion = 0;
        ActivityController<SesionDeportistaActivity> controller =
                Robolectric.buildActivity(SesionDeportistaActivity.class).create(estado);
        assertEquals(entrenador, DeportistaActivity.idEntrenador);
        assertEquals(plantel, DeportistaActivity.idEntrenadorPlantel);
        assertEquals(sesion, SesionDeportistaActivity.idSesion);

        controller.start().resume().visible();
        correr();
        assertEquals(2, lista(controller.get()).getAdapter().getItemCount());

        tocar(fila(controller.get(), 0).findViewById(R.id.card_pse));
        calificar(550);
        // Beto still has Borg 0, and the expected mean of 6 rather than 3 means that zero is not
        // counted.
        assertEquals(6f, leerSesion(sesion).getMediaPSE(), 0f);
        assertEquals(360f, leerSesion(sesion).getSesionPSE(), 0f);
    }
}
