/*
 * Tests the athlete report from start to finish. Each test stores a team, an athlete and dated
 * results for a fresh user, reaches the report through the team and athlete lists as a user would,
 * then reads its charts or the exported sheet. The default zone is pinned before hoy is taken and
 * put back after each test, so local midnights and weekdays stay fixed. Loads are Borg × minutes,
 * and the acute and chronic loads are smoothed each day with weights 1/4 and 2/29, so the expected
 * ratios are worked out here by hand.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.eltevik.trainingfeel.model.Atleta;
import com.eltevik.trainingfeel.model.Plantel;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.pantallas.MainActivity;
import com.eltevik.trainingfeel.pantallas.PlantelActivity;
import com.eltevik.trainingfeel.pantallas.ReporteAtletaActivity;
import com.google.firebase.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The athlete report. Results are dated at local midnight (GMT+03:00 pinned, so still the
 * day before in UTC), and the day seven days back always falls just outside the default range
 * "now minus 7 days .. now".
 */
public class ReporteAtletaTest extends PruebaBase {

    /**
     * Milliseconds in a day. Adding it to a local midnight lands on the next midnight, because the
     * pinned GMT+03:00 zone has no daylight saving.
     */
    private static final long DIA = 86400000L;
    private TimeZone zonaOriginal;
    private String base;
    private String idAtleta;
    /**
     * Today's local midnight in the pinned zone. Every result date in these tests is a whole
     * number of days before or after it.
     */
    private long hoy;

    @Before
    public void atleta() {
        zonaOriginal = TimeZone.getDefault();
        // Set before the Calendar below is made, so hoy is midnight at +03:00 and not in the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        hoy = c.getTimeInMillis();

        // A fresh uid keeps this test's team, athlete and results apart from those of other tests
        // in the shared store.
        String uid = registrar();
        String plantel = UUID.randomUUID().toString();
        idAtleta = UUID.randomUUID().toString();
        base = "usuarios/" + uid + "/planteles/" + plantel;
        // The team is stored first, then its only athlete. The report is reached through the first
        // row of each list.
        guardar(base, new Plantel(plantel, "Equipo", 1));
        guardar(base + "/atletas/" + idAtleta, new Atleta(idAtleta, plantel, "Ana", 5, 7f, Timestamp.now()));
    }

    @After
    public void restaurarZona() {
        // Puts the machine's zone back so later test classes in the same JVM see their usual zone.
        TimeZone.setDefault(zonaOriginal);
    }

    @Test
    public void reporteMuestraSieteDiasConCargasQueArrastranLaHistoria() {
        resultado(hoy - 9 * DIA, 5, 80);  // 400, before the range: seeds both loads
        resultado(hoy - DIA, 4, 50);      // 200
        ReporteAtletaActivity reporte = abrirReporte();

        assertEquals("Ana", ((TextView) reporte.findViewById(R.id.tv_nombre)).getText().toString());
        // days -6 .. -1: five rest days, then the rated day
        assertBarrasAlMil(reporte, R.id.chart_sesion_pse, 0, 0, 0, 0, 0, 200);
        // Labels are d/M in the pinned zone. Bar 0 is the day six days back and bar 5 is
        // yesterday.
        assertEquals(fecha(hoy - 6 * DIA), etiqueta(reporte, R.id.chart_sesion_pse, 0));
        assertEquals(fecha(hoy - DIA), etiqueta(reporte, R.id.chart_sesion_pse, 5));
        // each rest day: acute * 3/4, chronic * 27/29 (from 400: 300 and 372.41)
        double a = 3 / 4d, c = 27 / 29d;
        // Seven rest days (-8 .. -2) decay the 400 seed to 400·a^7. Yesterday then adds 200/4 to
        // the acute load and 200·2/29 to the chronic load.
        double aguda = 200 / 4d + a * 400 * Math.pow(a, 7);
        double cronica = 200 * 2 / 29d + c * 400 * Math.pow(c, 7);
        // Day -6 comes three rest days after the seed, so its ratio is (a/c)^3. Each later rest
        // day multiplies the ratio by a/c once more.
        assertBarrasAlMil(reporte, R.id.chart_ratio, (float) Math.pow(a / c, 3), (float) Math.pow(a / c, 4),
                (float) Math.pow(a / c, 5), (float) Math.pow(a / c, 6), (float) Math.pow(a / c, 7),
                (float) (aguda / cronica));

        // the process dies with the report open; it comes back from its saved state alone
        Bundle estado = new Bundle();
        // The saved state comes from a report built while the static ids set by abrirReporte are
        // still in place.
        Robolectric.buildActivity(ReporteAtletaActivity.class).setup().saveInstanceState(estado);
        // With these statics cleared, as in a new process, the restored report can draw its charts
        // only from the bundle.
        ReporteAtletaActivity.idPlantel = null;
        ReporteAtletaActivity.idAtleta = null;
        PlantelActivity.instancia = null;
        ReporteAtletaActivity restaurado = Robolectric.buildActivity(ReporteAtletaActivity.class).setup(estado).get();
        correr();
        assertBarrasAlMil(restaurado, R.id.chart_sesion_pse, 0, 0, 0, 0, 0, 200);
    }

    @Test
    public void dosResultadosEnUnDiaSuavizanDesdeElUltimo() {
        resultado(hoy - 3 * DIA, 5, 80);                // 400 seeds both loads
        resultado(hoy - 2 * DIA, 8, 100);               // 800
        resultado(hoy - 2 * DIA + 3600000, 5, 20);      // 100, same day
        resultado(hoy, 4, 50);                          // 200, after a rest day
        ReporteAtletaActivity reporte = abrirReporte();

        // Replays the smoothing with one step per bar. The seed sets both loads to 400, so the
        // first step leaves the ratio at 1. The two same-day results are separate steps, 800 then
        // 100, and the rest day is a step with load 0.
        float[] ratios = new float[5];
        double aguda = 400, cronica = 400;
        float[] cargas = {400, 800, 100, 0, 200};
        for (int i = 0; i < cargas.length; i++) {
            aguda = cargas[i] / 4d + aguda * 3 / 4d;
            cronica = cargas[i] * 2 / 29d + cronica * 27 / 29d;
            ratios[i] = (float) (aguda / cronica);
        }
        assertBarrasAlMil(reporte, R.id.chart_ratio, ratios);
    }

    @Test
    public void semanaResumeMediaCargaTotalMonotoniaEImpacto() {
        // a day in the range whose next two days are not a Monday: one week
        long dia = hoy - 6 * DIA;
        // Saturday and Sunday are skipped so that dia + 2 never passes a Monday and the three days
        // stay in one week. The latest possible start is day -4, so dia + 2 is still in range.
        while (diaDeSemana(dia) == Calendar.SATURDAY || diaDeSemana(dia) == Calendar.SUNDAY) {
            dia += DIA;
        }
        resultado(dia, 5, 80);            // 400
        resultado(dia + 2 * DIA, 4, 50);  // 200, after a rest day
        ReporteAtletaActivity reporte = abrirReporte();

        // loads 400, 0, 200: mean 200, total 600, deviation 163.30
        assertBarrasAlMil(reporte, R.id.chart_media_semanal, 200);
        // The weekly charts number their weeks from 1.
        assertEquals("1", etiqueta(reporte, R.id.chart_media_semanal, 0));
        assertBarrasAlMil(reporte, R.id.chart_carga_total, 600);
        // Monotony is the mean over the deviation, 200 / 163.30 ≈ 1.2247. Impact scales the week's
        // total by it.
        assertBarrasAlMil(reporte, R.id.chart_monotonia, 1.2247f);
        assertBarrasAlMil(reporte, R.id.chart_impacto, 734);
    }

    @Test
    public void exportarPideSuscripcionYEscribeUnaFilaPorDiaConSemanasSeguidas() throws Exception {
        // a Sunday, two results on the Monday after, one more a week or more later (yesterday)
        long domingo = hoy - 9 * DIA;
        // Walking back from day -9 puts the Sunday between day -15 and day -9. Yesterday is then
        // at least eight days later, in the week after the Monday-to-Sunday one.
        while (diaDeSemana(domingo) != Calendar.SUNDAY) {
            domingo -= DIA;
        }
        resultado(domingo, 5, 60);
        resultado(domingo + DIA, 6, 60);
        resultado(domingo + DIA + 3600000, 7, 30);
        resultado(hoy - DIA, 4, 50);
        ReporteAtletaActivity reporte = abrirReporte();

        // subPremium is reset to 0 before each test. So export first shows a dialog with a cancel
        // card and no name field.
        tocar(reporte, R.id.card_exportar);
        assertTrue(ultimoDialogo().isShowing());
        assertNotNull(ultimoDialogo().findViewById(R.id.card_cancelar));
        assertNull(ultimoDialogo().findViewById(R.id.et_nombre));

        // With the subscription flag set and storage permission granted, export asks for a file
        // name and writes the sheet.
        PlantelActivity.subPremium = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String nombre = UUID.randomUUID().toString();
        pedirArchivo(reporte, nombre);
        File archivo = new File(reporte.getExternalFilesDir(null), "TrainingFeel/" + nombre + ".xls");
        boolean abierto = false;
        // The file and the open-file dialog appear only after a wait, so the loop sleeps and runs
        // the looper, for at most 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && !abierto; i++) {
            Thread.sleep(50);
            correr();
            abierto = archivo.exists() && ultimoDialogo().isShowing()
                    && ultimoDialogo().findViewById(R.id.card_confirmar) != null;
        }
        assertTrue("no se abrió el diálogo de abrir archivo", abierto);

        // one row per walked day, two for the Monday: weeks 1, 2 (Monday .. Sunday), 3
        int dias = (int) ((hoy - DIA - domingo) / DIA) + 1;
        List<String> esperadas = new ArrayList<>();
        List<String> semanas = new ArrayList<>();
        Sheet hoja = Workbook.getWorkbook(archivo).getSheet(0);
        assertEquals("Semana", hoja.getCell(0, 21).getContents());
        // Row 21 holds the header. Data starts at row 22, with one row per day plus one for the
        // Monday's second result.
        assertEquals(22 + dias + 1, hoja.getRows());
        for (int fila = 0; fila < dias + 1; fila++) {
            // Row 0 is the Sunday (week 1). Rows 1 .. 8 run from the Monday, listed twice, to the
            // next Sunday (week 2). Later rows are week 3.
            esperadas.add(fila == 0 ? "1" : fila <= 8 ? "2" : "3");
            semanas.add(hoja.getCell(0, 22 + fila).getContents());
        }
        assertEquals(esperadas, semanas);
        // Row 24 is the Monday's second result. Row 25, the Tuesday, has no result and shows the
        // no-activity text.
        assertEquals("Ana", hoja.getCell(1, 24).getContents());
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date(domingo)), hoja.getCell(2, 22).getContents());
        assertEquals(reporte.getString(R.string.sin_actividad), hoja.getCell(1, 25).getContents());

        // the same name again is refused: the dialog stays and the file is left as it is
        long antes = archivo.lastModified();
        assertTrue(pedirArchivo(reporte, nombre).isShowing());
        assertEquals(antes, archivo.lastModified());
    }

    private void resultado(long fecha, int borg, int duracion) {
        String id = UUID.randomUUID().toString();
        // Each result gets its own random session id. Only the date, minutes and Borg change
        // between tests.
        guardar(base + "/resultados/" + id, new Resultado(id, idAtleta, "Ana", UUID.randomUUID().toString(),
                new Timestamp(new Date(fecha)), duracion, borg, 7f, 6, 3, 3, 3, true));
    }

    /** The app's way in: teams → team → athletes → the athlete. */
    private static ReporteAtletaActivity abrirReporte() {
        // iniciar passes over any other screens started on the way, so only the team screen and
        // the report need to match.
        Activity planteles = abrir(PlantelActivity.class).get();
        tocar(fila(planteles, 0));
        MainActivity main = iniciar(MainActivity.class);
        tocar(fila(main, 0));
        return iniciar(ReporteAtletaActivity.class);
    }

    private static int diaDeSemana(long fecha) {
        // Uses the default zone, pinned at +03:00 here, so weekdays agree with the local
        // midnights.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(fecha);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    private static String fecha(long fecha) {
        // Matches the chart's x labels; for example, the 5th of March gives "5/3".
        return new SimpleDateFormat("d/M").format(new Date(fecha));
    }

    /** Bars here are held to a thousandth of their height, and at least 0.001. */
    private static void assertBarrasAlMil(Activity activity, int chart, float... esperadas) {
        // For example, an expected 734 may be off by 0.734, and 0 by 0.001.
        assertBarrasConMargen(activity, chart, 0.001f, 0.001f, esperadas);
    }
}
