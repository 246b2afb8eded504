/*
 * Checks the session report screen against stored data. A team, one 60-minute session and three
 * athlete results are written, and the app is walked from the team list to that session. Each test
 * opens the report from there and compares the bar charts with values worked out from the stored
 * scores. The tests also change the alert limits through the filter dialog and see them kept, and
 * export the report to an .xls file that is read back cell by cell. Two tests change state shared
 * across tests, the default time zone and the static PlantelActivity.subPremium; the zone is put
 * back after each test.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltevik.trainingfeel.model.Plantel;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.pantallas.DetalleSesionActivity;
import com.eltevik.trainingfeel.pantallas.MainActivity;
import com.eltevik.trainingfeel.pantallas.PlantelActivity;
import com.eltevik.trainingfeel.pantallas.SesionActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import jxl.Sheet;
import jxl.Workbook;

/** The session report opened from a session, its alert limits and its .xls export. */
public class DetalleSesionTest extends PruebaBase {

    /**
     * The session screen reached in setup; every report in these tests is opened from its report
     * card, so each opening carries this session.
     */
    private SesionActivity sesion;

    /** 10 March 2024 at 22:30 UTC: already the 11th east of UTC. */
    private static final Date FECHA = new Date(1710109800000L);
    /**
     * The default zone at setup time, so the export test's switch to GMT+03:00 does not leak into
     * later tests.
     */
    private TimeZone zonaOriginal;

    /** A coach's team with one 60-minute session: Ana and Beto active, Ciro inactive. */
    @Before
    public void sesionConResultados() {
        // Saved before any other setup step, so the value that is restored never depends on the
        // rest of setup succeeding.
        zonaOriginal = TimeZone.getDefault();
        String uid = registrar();
        String plantel = UUID.randomUUID().toString();
        String idSesion = UUID.randomUUID().toString();
        // Every document of the test lives under this path: the team itself, its session and its
        // results.
        String base = "usuarios/" + uid + "/planteles/" + plantel;
        Timestamp fecha = new Timestamp(FECHA);
        guardar(base, new Plantel(plantel, "Equipo", 3));
        // A single 60-minute session; the loads asserted later are each active athlete's borg
        // value times these 60 minutes.
        guardar(base + "/sesiones/" + idSesion, new Sesion(idSesion, plantel, "Fuerza", fecha, 60, 0, 0, 0));
        // Resultado(.., duracion, borg, wellness, sueno, estres, fatiga, dolor, activo)
        resultado(base, idSesion, "Ana", fecha, 6, 7f, 8, 2, 3, 4, true);
        resultado(base, idSesion, "Beto", fecha, 8, 4f, 5, 6, 5, 2, true);
        // Ciro has the highest scores but is inactive, so none of his values (borg 9, load 9 × 60
        // = 540) may appear in a chart or in the export.
        resultado(base, idSesion, "Ciro", fecha, 9, 9f, 9, 1, 1, 1, false);

        // the app's way in: teams → team → sessions tab → session
        Activity planteles = abrir(PlantelActivity.class).get();
        // The first row of the team list, the only team stored.
        tocar(fila(planteles, 0));
        MainActivity main = iniciar(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_sesiones);
        // Runs pending main-thread work so the sessions tab has loaded its list before its first
        // row is tapped.
        correr();
        tocar(fila(main, 0));
        sesion = iniciar(SesionActivity.class);
    }

    @After
    public void restaurarZona() {
        // Puts back the zone saved in setup.
        TimeZone.setDefault(zonaOriginal);
    }

    @Test
    public void reporteSeparaAlertasQuitaInactivosYAgregaLaMedia() {
        DetalleSesionActivity reporte = abrirReporte();

        // PSE per active athlete, then the session mean (6 + 8) / 2 that SesionActivity computed
        assertBarras(reporte, R.id.chart_pse, 6, 8, 7);
        assertEtiquetas(reporte, R.id.chart_pse, "Ana", "Beto", reporte.getString(R.string.media_pse));
        // Loads are borg × 60: Ana 6 × 60 = 360, Beto 8 × 60 = 480, and their mean (360 + 480) / 2
        // = 420.
        assertBarras(reporte, R.id.chart_sesion_pse, 360, 480, 420);
        // sleep 5 sits at the default limit 5: a warning; 8 is above it
        assertBarras(reporte, R.id.chart_suenoW, 5);
        assertEtiquetas(reporte, R.id.chart_suenoW, "Beto");
        // Ana's sleep of 8 is above the limit, so she appears only in the normal chart, and Beto
        // only in the warning chart.
        assertBarras(reporte, R.id.chart_sueno, 8);
        assertEtiquetas(reporte, R.id.chart_sueno, "Ana");
        // pain 4 and 2 are below the limit: no warning chart
        assertEquals(View.GONE, reporte.findViewById(R.id.chart_dolorW).getVisibility());
    }

    @Test
    public void limitesGuardadosSeAplicanYVuelvenEnOtraApertura() {
        DetalleSesionActivity reporte = abrirReporte();
        // Opens the limits dialog from the filter card.
        tocar(reporte, R.id.card_filtro);
        Dialog dialogo = ultimoDialogo();
        // One tap on ci2 and four on cd1; the checks below read tv2 as the sleep limit, now 4, and
        // tv1 as the wellness limit, now 8.
        tocar(dialogo.findViewById(R.id.ci2));
        for (int i = 0; i < 4; i++) {
            tocar(dialogo.findViewById(R.id.cd1));
        }
        assertEquals("4", ((TextView) dialogo.findViewById(R.id.tv2)).getText().toString());
        assertEquals("8", ((TextView) dialogo.findViewById(R.id.tv1)).getText().toString());
        // Saving closes the dialog, and the open screen must redraw its charts with the new limits
        // without being reopened.
        tocar(dialogo.findViewById(R.id.card_guardar));
        assertFalse(dialogo.isShowing());

        // The same checks run on the screen that saved and on a fresh opening, so the limits must
        // be stored and read back, not only held by the screen.
        for (DetalleSesionActivity pantalla : new DetalleSesionActivity[]{reporte, abrirReporte()}) {
            // sleep limit 4: Beto's 5 is no longer a warning
            assertEquals(View.GONE, pantalla.findViewById(R.id.chart_suenoW).getVisibility());
            // Sleep 8 and 5 are both above the new limit 4.
            assertBarras(pantalla, R.id.chart_sueno, 8, 5);
            // wellness limit 8: Ana's 7 and Beto's 4 are both warnings
            assertEquals(View.GONE, pantalla.findViewById(R.id.chart_wellnes).getVisibility());
            // Wellness 7 and 4 are both below 8, so every active athlete moves into the warning
            // chart.
            assertBarras(pantalla, R.id.chart_wellnesW, 7, 4);
        }
    }

    @Test
    public void exportarPideSuscripcionYLuegoEscribeElArchivo() throws Exception {
        // At GMT+03:00 the session time, 22:30 UTC on 10 March 2024, is 01:30 on 11 March, so an
        // exported date of 11/03/24 shows it is formatted in the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        DetalleSesionActivity reporte = abrirReporte();
        tocar(reporte, R.id.card_exportar);
        // Without a subscription, the export tap shows a prompt with a cancel card and no name
        // field, so no file is asked for.
        assertTrue(ultimoDialogo().isShowing());
        assertNotNull(ultimoDialogo().findViewById(R.id.card_cancelar));
        assertNull(ultimoDialogo().findViewById(R.id.et_nombre));

        // A paid plan and the storage permission are both set before asking again, so the name
        // dialog comes up.
        PlantelActivity.subPremium = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String nombre = UUID.randomUUID().toString();
        Dialog exportar = pedirArchivo(reporte, nombre);
        Dialog abrirArchivo = null;
        // The file is expected under the app's external files folder, in TrainingFeel, named after
        // the chosen name.
        File archivo = new File(reporte.getExternalFilesDir(null), "TrainingFeel/" + nombre + ".xls");
        // The file is written off the main thread. This polls for up to 200 × 50 ms = 10 s,
        // running main-thread work each round, until the file exists and a dialog with a confirm
        // card is showing.
        for (int i = 0; i < 200 && abrirArchivo == null; i++) {
            Thread.sleep(50);
            correr();
            Dialog ultimo = ultimoDialogo();
            if (archivo.exists() && ultimo.isShowing() && ultimo.findViewById(R.id.card_confirmar) != null) {
                abrirArchivo = ultimo;
            }
        }
        assertNotNull("no se abrió el diálogo de abrir archivo", abrirArchivo);
        // The name dialog must have closed once the file was written.
        assertFalse(exportar.isShowing());

        Sheet hoja = Workbook.getWorkbook(archivo).getSheet(0);
        // jxl's getCell takes column then row: row 21 is the table header and rows 22 and 23 hold
        // the two active athletes.
        assertEquals("Nombre", hoja.getCell(0, 21).getContents());
        assertEquals("Ana", hoja.getCell(0, 22).getContents());
        assertEquals("11/03/24", hoja.getCell(1, 22).getContents());
        // Column 8 holds Ana's borg of 6 and column 9 her load of 6 × 60 = 360.
        assertEquals("6", hoja.getCell(8, 22).getContents());
        assertEquals("360", hoja.getCell(9, 22).getContents());
        assertEquals("Beto", hoja.getCell(0, 23).getContents());
        assertEquals("480", hoja.getCell(9, 23).getContents());
        // 24 rows means the table ends after Beto: inactive Ciro has no row.
        assertEquals(24, hoja.getRows());

        // Empties the queue of started screens, so the next one read is the viewer opened by the
        // confirm card.
        while (siguiente() != null) {
            // drop the screens started before
        }
        tocar(abrirArchivo.findViewById(R.id.card_confirmar));
        Intent ver = siguiente();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        // The file is handed over as a content URI under the app's provider authority, not as a
        // file path, and typed as an Excel sheet.
        assertEquals("content", ver.getData().getScheme());
        assertEquals("com.eltevik.trainingfeel.provider", ver.getData().getAuthority());
        assertEquals("application/vnd.ms-excel", ver.getType());

        // the same name again: refused, the dialog stays and nothing is written
        long antes = archivo.lastModified();
        Dialog repetido = pedirArchivo(reporte, nombre);
        assertTrue(repetido.isShowing());
        // Nothing was shown after the refused dialog.
        assertTrue(ultimoDialogo() == repetido);
        assertEquals(antes, archivo.lastModified());
    }

    /** The screen is destroyed (say, rotated) while the export runs: no dialog opens on it. */
    @Test
    public void exportarYCerrarLaPantallaNoAbreDialogos() throws Exception {
        // The report is launched from the session screen but built here through a controller, so
        // the test can drive its lifecycle.
        tocar(sesion, R.id.card_reporte);
        ActivityController<DetalleSesionActivity> controller =
                Robolectric.buildActivity(DetalleSesionActivity.class, siguiente()).setup();
        correr();
        PlantelActivity.subPremium = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String nombre = UUID.randomUUID().toString();
        // The export starts on a worker thread; creando is the dialog shown while it runs.
        pedirArchivo(controller.get(), nombre);
        Dialog creando = ultimoDialogo();
        File archivo = new File(controller.get().getExternalFilesDir(null), "TrainingFeel/" + nombre + ".xls");
        // The screen is destroyed while the export is still running, as a rotation would do.
        controller.pause().stop().destroy();
        correr();

        // the export thread's result is the only thing left to arrive
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Sleeps in 50 ms steps, up to 200 times, while the main looper stays idle; the loop
            // ends once the worker has posted its result.
            Thread.sleep(50);
        }
        // Runs that posted result against the destroyed screen.
        correr();
        // The file is still written even though its screen is gone.
        assertTrue(archivo.length() > 0);
        // No dialog came after creando, so the late result opened none on the dead screen.
        assertTrue(ultimoDialogo() == creando);
    }

    /**
     * Taps the report card and starts the report screen that tap launched; each call gives a new
     * report screen.
     */
    private DetalleSesionActivity abrirReporte() {
        tocar(sesion, R.id.card_reporte);
        return iniciar(DetalleSesionActivity.class);
    }

    /**
     * Stores one result for the session, with a fresh random athlete id and a duration of 60.
     */
    private static void resultado(String base, String idSesion, String nombre, Timestamp fecha, int borg,
                                  float wellness, int sueno, int estres, int fatiga, int dolor, boolean activo) {
        String id = UUID.randomUUID().toString();
        guardar(base + "/resultados/" + id, new Resultado(id, UUID.randomUUID().toString(), nombre, idSesion,
                fecha, 60, borg, wellness, sueno, estres, fatiga, dolor, activo));
    }

    /**
     * Checks the first x-axis labels of a chart. Entry i of the data set that barras returns has
     * its x value formatted by the chart's axis formatter and compared with the i-th expected
     * label. Entries past the expected count are not checked.
     */
    private static void assertEtiquetas(Activity activity, int chart, String... esperadas) {
        BarChart grafica = activity.findViewById(chart);
        IBarDataSet set = barras(activity, chart);
        for (int i = 0; i < esperadas.length; i++) {
            assertEquals(esperadas[i], grafica.getXAxis().getValueFormatter()
                    .getFormattedValue(set.getEntryForIndex(i).getX()));
        }
    }
}
