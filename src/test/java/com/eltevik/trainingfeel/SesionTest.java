/*
 * Drives the coach's session screen with taps and slider touches, then reads back what it saved.
 * Each test first stores a session for a fresh user, plus athletes with their results in it. It
 * also sets the static fields the screen reads, so crearSesion must run before SesionActivity is
 * opened. The checks cover the minutes, attendance and ratings saved per result, the session's
 * averages and load, the athlete's latest values, row colours and how slider positions map to
 * numbers.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.eltevik.trainingfeel.model.Atleta;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.pantallas.MainActivity;
import com.eltevik.trainingfeel.pantallas.SesionActivity;
import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.UUID;

/** The coach's session screen, its averages and its rating sliders. */
public class SesionTest extends PruebaBase {

    private String base;
    private String idSesion;
    /**
     * One timestamp shared by the session, its athletes and their results.
     */
    private final Timestamp fecha = Timestamp.now();

    /** A fresh coach with one team and one session of the given minutes, as SesionesFragment leaves it. */
    private void crearSesion(int minutos) {
        String idPlantel = UUID.randomUUID().toString();
        idSesion = UUID.randomUUID().toString();
        // base ends in a slash so the helpers can append collection paths directly.
        base = "usuarios/" + registrar() + "/planteles/" + idPlantel + "/";
        guardar(base + "sesiones/" + idSesion,
                new Sesion(idSesion, idPlantel, "Pasadas", fecha, minutos, 0f, 0f, 0f));
        // These statics are what the session screen reads when it opens, so they must be set
        // before abrir.
        MainActivity.idPlantel = idPlantel;
        SesionActivity.idSesion = idSesion;
        SesionActivity.nombreSesion = "Pasadas";
        SesionActivity.fechaSesion = "01/03/24";
        SesionActivity.duracion = minutos;
    }

    /** An athlete and its result in the session; returns the result. */
    private Resultado atleta(String nombre, int minutos, int borg, float wellness, boolean activo) {
        String idAtleta = UUID.randomUUID().toString();
        guardar(base + "atletas/" + idAtleta,
                new Atleta(idAtleta, MainActivity.idPlantel, nombre, 0, 0f, fecha));
        // activo false marks the athlete absent from the start, as with Dani in the load test.
        Resultado r = new Resultado(UUID.randomUUID().toString(), idAtleta, nombre, idSesion, fecha,
                minutos, borg, wellness, 0, 0, 0, 0, activo);
        guardar(base + "resultados/" + r.getId(), r);
        return r;
    }

    /** Taps a view of the row at the position (rows follow the athletes' names). */
    private static void tocarFila(Activity activity, int posicion, int id) {
        tocar(fila(activity, posicion).findViewById(id));
    }

    /** Touches the dialog's rating strip (1000 px wide) at x and returns the number shown. */
    private static String deslizar(Dialog dialog, float x) {
        View tira = dialog.findViewById(R.id.linear_touch);
        // Dialog views are not laid out on their own here. Giving the strip 1000 × 100 px lets a
        // touch's x map onto the scale.
        tira.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tira.layout(0, 0, 1000, 100);
        // Only a down event at mid-height is sent; it is enough to change the number shown.
        tira.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        return ((TextView) dialog.findViewById(R.id.tv_numero)).getText().toString();
    }

    /** Writes minutes into the open minutes dialog and saves. */
    private static void guardarMinutos(String minutos) {
        Dialog dialog = ultimoDialogo();
        ((EditText) dialog.findViewById(R.id.et_duracion)).setText(minutos);
        tocar(dialog.findViewById(R.id.card_guardar));
    }

    /** Rates through the open slider dialog: one touch and "next" per answer. */
    private static void calificar(float... toques) {
        Dialog dialog = ultimoDialogo();
        for (float x : toques) {
            deslizar(dialog, x);
            // card_saltar moves on to the next question, so toques are answered in order.
            tocar(dialog.findViewById(R.id.card_saltar));
        }
    }

    private Resultado resultado(Resultado r) {
        return leer(base + "resultados/" + r.getId()).toObject(Resultado.class);
    }

    private Sesion sesion() {
        return leer(base + "sesiones/" + idSesion).toObject(Sesion.class);
    }

    @Test
    public void elEntrenadorCompletaLaSesion() {
        // Zero minutes at first, so the 60 saved through card_duracion is what the session ends up
        // holding.
        crearSesion(0);
        Resultado ana = atleta("Ana", 0, 0, 0f, true);
        Resultado beto = atleta("Beto", 0, 0, 0f, true);
        // Carla rated herself from her phone, then the coach marks her absent
        Resultado carla = atleta("Carla", 0, 9, 3f, true);
        Activity activity = abrir(SesionActivity.class).get();

        tocar(activity, R.id.card_duracion);
        guardarMinutos("60");
        // Rows follow names: Ana is row 0, Beto row 1, Carla row 2.
        tocarFila(activity, 1, R.id.card_estado);
        guardarMinutos("45");
        tocarFila(activity, 2, R.id.card_estado);
        tocar(ultimoDialogo().findViewById(R.id.card_ausente));
        tocar(ultimoDialogo().findViewById(R.id.card_guardar));
        tocarFila(activity, 0, R.id.card_pse);
        // A touch at 650 gives Borg 7.
        calificar(650);
        // sleep 8, muscle pain 3, fatigue 2, stress 5
        tocarFila(activity, 0, R.id.card_accion);
        // Each touch is followed by card_saltar: 800 → 8, 250 → 3, 150 → 2, 500 → 5.
        calificar(800, 250, 150, 500);

        Resultado r = resultado(ana);
        // Ana's result takes the session's 60 minutes even though only the session's minutes were
        // set.
        assertEquals(60, r.getDuracion());
        assertEquals(7, r.getBorg());
        assertEquals(7.75f, r.getWellness(), 0.001f);
        assertEquals(8, r.getSueno());
        assertEquals(3, r.getDolor());
        assertEquals(2, r.getFatiga());
        assertEquals(5, r.getEstres());
        assertTrue(r.isActivo());
        assertEquals(45, resultado(beto).getDuracion());
        assertTrue(resultado(beto).isActivo());
        assertFalse(resultado(carla).isActivo());
        Sesion s = sesion();
        assertEquals(60, s.getDuracion());
        // Beto has no Borg and 45 of 60 minutes, and Carla is absent, so only Ana's 7 counts. The
        // load is 7 × 60 = 420.
        assertEquals(7f, s.getMediaPSE(), 0.001f);
        assertEquals(420f, s.getSesionPSE(), 0.001f);
        assertEquals(7.75f, s.getMediaWellness(), 0.001f);
        // Ana's athlete document also takes her latest Borg and wellness.
        Atleta a = leer(base + "atletas/" + ana.getIdAtleta()).toObject(Atleta.class);
        assertEquals(7, a.getUltimoBorg());
        assertEquals(7.75f, a.getUltimoWellness(), 0.001f);
    }

    @Test
    public void laCargaUsaSoloBorgDeActivosConLosMinutosDeLaSesion() {
        crearSesion(45);
        atleta("Ana", 45, 0, 0f, true);
        atleta("Beto", 45, 7, 0f, true);
        atleta("Carla", 30, 10, 0f, true);
        atleta("Dani", 45, 1, 0f, false);
        Activity activity = abrir(SesionActivity.class).get();

        tocarFila(activity, 0, R.id.card_pse);
        // A touch at 550 gives Ana a Borg of 6.
        calificar(550);

        // (6 + 7) / 2 = 6.5, Carla's other minutes and absent Dani left out; 6.5 × 45 = 292.5
        Sesion s = sesion();
        assertEquals(6.5f, s.getMediaPSE(), 0.001f);
        // The load is checked as 292, the whole part of 292.5.
        assertEquals(292f, s.getSesionPSE(), 0.001f);
    }

    @Test
    public void losMinutosYLaAsistenciaDeUnAtletaGuardanLosPromediosNuevos() {
        crearSesion(60);
        atleta("Ana", 60, 6, 0f, true);
        atleta("Beto", 60, 8, 0f, true);
        Activity activity = abrir(SesionActivity.class).get();

        tocarFila(activity, 1, R.id.card_estado);
        // With Beto at 45 of 60 minutes only Ana's 6 counts: 6 × 60 = 360.
        guardarMinutos("45");
        assertEquals(6f, sesion().getMediaPSE(), 0.001f);
        assertEquals(360f, sesion().getSesionPSE(), 0.001f);
        tocarFila(activity, 1, R.id.card_estado);
        guardarMinutos("60");
        // Back at 60 minutes Beto counts again: (6 + 8) / 2 = 7, and 7 × 60 = 420.
        assertEquals(7f, sesion().getMediaPSE(), 0.001f);
        assertEquals(420f, sesion().getSesionPSE(), 0.001f);
        tocarFila(activity, 1, R.id.card_estado);
        tocar(ultimoDialogo().findViewById(R.id.card_ausente));
        tocar(ultimoDialogo().findViewById(R.id.card_guardar));
        // Marked absent, Beto drops out once more, leaving Ana's 6 and 360.
        assertEquals(6f, sesion().getMediaPSE(), 0.001f);
        assertEquals(360f, sesion().getSesionPSE(), 0.001f);
    }

    /** A row that showed the Borg start button and turns absent gets the plain Borg card back. */
    @Test
    public void laFilaQuePasaAAusenteNoConservaElBotonDeBorg() {
        crearSesion(60);
        atleta("Ana", 60, 0, 7f, true);
        Activity activity = abrir(SesionActivity.class).get();
        // Ana, active with Borg 0, starts with the Borg card in the primary colour.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), fondoBorg(activity));

        tocarFila(activity, 0, R.id.card_estado);
        tocar(ultimoDialogo().findViewById(R.id.card_ausente));
        tocar(ultimoDialogo().findViewById(R.id.card_guardar));
        assertEquals(ContextCompat.getColor(activity, R.color.fondo_card_sucundario), fondoBorg(activity));
    }

    private static int fondoBorg(Activity activity) {
        // Reads only row 0's Borg card; the tests that use it have a single athlete.
        return ((CardView) fila(activity, 0).findViewById(R.id.card_pse)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void losDeslizadoresVanDe1a10() {
        crearSesion(60);
        atleta("Ana", 60, 0, 0f, true);
        Activity activity = abrir(SesionActivity.class).get();

        tocarFila(activity, 0, R.id.card_pse);
        Dialog borg = ultimoDialogo();
        // Touches outside the strip clamp to 1 and 10. x = 50 still reads 1, and 950 already reads
        // 10.
        assertEquals("1", deslizar(borg, -30));
        assertEquals("1", deslizar(borg, 50));
        assertEquals("5", deslizar(borg, 450));
        assertEquals("10", deslizar(borg, 950));
        assertEquals("10", deslizar(borg, 1030));
        borg.dismiss();

        tocarFila(activity, 0, R.id.card_w);
        Dialog wellness = ultimoDialogo();
        assertEquals("1", deslizar(wellness, -30));
        // The wellness strip reads 9 at 990 and reaches 10 only at the right edge, 1000, while
        // Borg shows 10 from 950.
        assertEquals("5", deslizar(wellness, 500));
        assertEquals("9", deslizar(wellness, 990));
        assertEquals("10", deslizar(wellness, 1000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void laFranjaSeColoreaHastaElToque() {
        crearSesion(60);
        atleta("Ana", 60, 0, 0f, true);
        Activity activity = abrir(SesionActivity.class).get();
        tocarFila(activity, 0, R.id.card_pse);
        Dialog dialog = ultimoDialogo();

        deslizar(dialog, 450);
        View franja = dialog.findViewById(R.id.calificacion);
        Bitmap bitmap = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
        // The background gets the bitmap's 1000 × 100 bounds, so a pixel's x matches the touch's
        // x.
        franja.getBackground().setBounds(0, 0, 1000, 100);
        franja.getBackground().draw(new Canvas(bitmap));

        int color = ContextCompat.getColor(activity, R.color.colorPrimary);
        int vacio = ContextCompat.getColor(activity, R.color.fondo_card_sucundario);
        // After a touch at 450, pixels at 50 and 400 are filled, and those at 600 and 950 are
        // still empty.
        assertEquals(color, bitmap.getPixel(50, 50));
        assertEquals(color, bitmap.getPixel(400, 50));
        assertEquals(vacio, bitmap.getPixel(600, 50));
        assertEquals(vacio, bitmap.getPixel(950, 50));
    }
}
