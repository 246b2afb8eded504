/*
 * Tests the team report. Each test registers a fresh user with one team, stores sessions with
 * fixed 2024 dates, and opens the report through the report card on the team's row. UTC is pinned
 * before each test and restored after it, so the noon timestamps keep their calendar day in the
 * d/M labels.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.eltevik.trainingfeel.model.Plantel;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.pantallas.PlantelActivity;
import com.eltevik.trainingfeel.pantallas.ReporteSesionesActivity;
import com.google.firebase.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/** The team report, opened from the team's report card. */
public class ReporteSesionesTest extends PruebaBase {

    private TimeZone zonaOriginal;
    private String base;

    @Before
    public void plantel() {
        zonaOriginal = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        String plantel = UUID.randomUUID().toString();
        base = "usuarios/" + registrar() + "/planteles/" + plantel;
        guardar(base, new Plantel(plantel, "Juveniles", 2));
    }

    @After
    public void restaurarZona() {
        TimeZone.setDefault(zonaOriginal);
    }

    @Test
    public void reporteMuestraCadaSesionConSusCargasEnOrdenDeFecha() {
        // stored out of date order: the report sorts them
        sesion("Tactica", 5, 10, 90, 7f, 6f, 540f);
        // Tactica (10 May) is stored before Fuerza (8 May), so sorted by date the first bars are
        // Fuerza's 60 minutes and load 300.
        sesion("Fuerza", 5, 8, 60, 6.5f, 5f, 300f);
        ReporteSesionesActivity reporte = abrirReporte();

        assertEquals("Juveniles", ((TextView) reporte.findViewById(R.id.tv_nombre)).getText().toString());
        assertEquals(View.GONE, reporte.findViewById(R.id.rl_vacio).getVisibility());
        assertBarras(reporte, R.id.chart_duracion, 60, 90);
        assertBarras(reporte, R.id.chart_wellnes, 6.5f, 7);
        assertBarras(reporte, R.id.chart_pse, 5, 6);
        assertBarras(reporte, R.id.chart_sesion_pse, 300, 540);
        assertEquals("8/5", etiqueta(reporte, R.id.chart_sesion_pse, 0));
        assertEquals("10/5", etiqueta(reporte, R.id.chart_sesion_pse, 1));
        // the first session seeds both loads; then acute 540/4 + 300*3/4, chronic 540*2/29 + 300*27/29
        float aguda = 135 + 225;
        // Acute is 135 + 225 = 360 and chronic is 37.24 + 279.31 ≈ 316.55, so the second ratio is
        // about 1.137.
        float cronica = 540 * 2 / 29f + 300 * 27 / 29f;
        assertBarras(reporte, R.id.chart_carga_aguda, 300, aguda);
        assertBarras(reporte, R.id.chart_carga_cronica, 300, cronica);
        // The first ratio is 1 because the first session sets both loads to the same 300.
        assertBarras(reporte, R.id.chart_ratio, 1, aguda / cronica);
    }

    @Test
    public void plantelSinSesionesMuestraVacio() {
        ReporteSesionesActivity reporte = abrirReporte();
        assertEquals(View.VISIBLE, reporte.findViewById(R.id.rl_vacio).getVisibility());
        // No heights are expected, so this checks only that the chart has zero entries.
        assertBarras(reporte, R.id.chart_sesion_pse);
    }

    private void sesion(String nombre, int mes, int dia, int duracion, float wellness, float pse, float sesionPse) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, hence mes - 1. Noon keeps the date clear of the day's
        // edges.
        c.set(2024, mes - 1, dia, 12, 0, 0);
        String id = UUID.randomUUID().toString();
        // The session's team id is the last path segment of base.
        guardar(base + "/sesiones/" + id, new Sesion(id, base.substring(base.lastIndexOf('/') + 1), nombre,
                new Timestamp(c.getTime()), duracion, wellness, pse, sesionPse));
    }

    /** The app's way in: the teams list, the team's report card. */
    private static ReporteSesionesActivity abrirReporte() {
        Activity planteles = abrir(PlantelActivity.class).get();
        // Taps the report card inside the first row, not the row itself.
        tocar(fila(planteles, 0).findViewById(R.id.card_reporte));
        return iniciar(ReporteSesionesActivity.class);
    }
}
