/*
 * Builds a team report for the signed-in coach from every session of idPlantel. cargarSesiones
 * reads usuarios/{uid}/planteles/{idPlantel}/sesiones in ascending date order and passes the
 * sessions to generarReportes. generarReportes fills reportes and fechas in that same order, then
 * builds seven value lists and gives each one to crearGrafica. The week counter, the next Monday
 * and both smoothed loads are local variables, so each report starts fresh. Every chart's axis
 * formatter reads the labels in fechas, so fechas is filled before the first crearGrafica call.
 */
package com.eltevik.trainingfeel.pantallas;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Reporte;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.utils.DayAxisValueFormatter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Team report: every session of idPlantel, in date order, as a Reporte row (week, averages,
 * session load, smoothed acute and chronic load, ratio), drawn as one bar chart per figure.
 */
public class ReporteSesionesActivity extends AppCompatActivity {

    /**
     * Set by the opening screen before this one starts. idPlantel names the team document, and
     * nombrePlantel is only shown in the header.
     */
    public static String idPlantel, nombrePlantel;

    ReporteSesionesActivity instancia;
    ProgressDialog cargando;
    RelativeLayout rlVacio;
    /**
     * Replaced on each generarReportes call. Entry i of reportes, entry i of fechas and bar i of
     * each chart all describe the same session.
     */
    ArrayList<Reporte> reportes = new ArrayList<>();
    ArrayList<String> fechas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_reporte_sesiones);

        rlVacio = findViewById(R.id.rl_vacio);

        TextView tvNombre = findViewById(R.id.tv_nombre);
        tvNombre.setText(nombrePlantel);

        ImageButton ibAtras = findViewById(R.id.ib_atras);
        ibAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cargarSesiones();
    }

    private void cargarSesiones() {
        cargando = ProgressDialog.show(instancia, "", getString(R.string.cargando), true);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The path uses the signed-in user's uid, so only teams stored under the current coach's
        // usuarios document are read. The ascending order matters: the week counter in
        // generarReportes only moves forward, and the smoothed loads carry from each session to
        // the next.
        db.collection("usuarios").document(user.getUid()).collection("planteles").document(idPlantel)
                .collection("sesiones").orderBy("fecha", Query.Direction.ASCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (!queryDocumentSnapshots.isEmpty()) {
                            rlVacio.setVisibility(View.GONE);
                            generarReportes(queryDocumentSnapshots.toObjects(Sesion.class));
                        } else {
                            rlVacio.setVisibility(View.VISIBLE);
                            // An empty list still goes through generarReportes, so every chart
                            // gets an empty data set and shows no bars.
                            generarReportes(new ArrayList<Sesion>());
                        }
                        dismissCargando();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("error:" + e.getLocalizedMessage());
                        dismissCargando();
                    }
                });
    }

    /**
     * The week number starts at 1 and goes up each time a session falls on or after the next
     * Monday (local time). Both loads start from the first session's load, so the first row has
     * aguda = cronica = its sesionPSE.
     */
    private void generarReportes(List<Sesion> sesiones) {
        reportes = new ArrayList<>();
        fechas = new ArrayList<>();

        int semana = 1;
        Calendar lunes = Calendar.getInstance();
        float aguda = 0;
        float cronica = 0;

        for (int i = 0; i < sesiones.size(); i++) {
            Sesion sesion = sesiones.get(i);
            Calendar fecha = Calendar.getInstance();
            // Only whole seconds are kept, and the part below one second is dropped. getSeconds
            // returns a long, so the multiplication cannot overflow. The device's default time
            // zone decides which day, and so which week, a session falls in.
            fecha.setTimeInMillis(sesion.getFecha().getSeconds() * 1000);

            if (i == 0) {
                // el primer lunes posterior al dia de la primera sesion
                lunes.setTimeInMillis(fecha.getTimeInMillis());
                lunes.set(Calendar.HOUR_OF_DAY, 0);
                lunes.set(Calendar.MINUTE, 0);
                lunes.set(Calendar.SECOND, 0);
                lunes.set(Calendar.MILLISECOND, 0);
                // The do-while always adds at least one day. A first session on a Monday therefore
                // gets the Monday seven days later, not its own day, and still counts as week 1.
                // For example, a first session on a Wednesday afternoon sets lunes to the next
                // Monday at 00:00.
                do {
                    lunes.add(Calendar.DATE, 1);
                } while (lunes.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

                aguda = sesion.getSesionPSE();
                cronica = sesion.getSesionPSE();
            }

            // Advances one week for each Monday boundary passed, so weeks without sessions still
            // count. For example, a first session on a Wednesday is week 1 and a session on the
            // following Thursday is week 2. A later session with three more Mondays in between
            // reaches week 5.
            while (!fecha.before(lunes)) {
                semana++;
                lunes.add(Calendar.DATE, 7);
            }

            // Each new value is computed from this session's sesionPSE and the previous value, so
            // every row depends on all the sessions before it.
            aguda = ReporteAtletaActivity.dameAguda(sesion.getSesionPSE(), aguda);
            cronica = ReporteAtletaActivity.dameCronica(sesion.getSesionPSE(), cronica);

            reportes.add(new Reporte(semana, sesion.getNombre(), fecha, sesion.getDuracion(),
                    sesion.getMediaWellness(), sesion.getMediaPSE(), sesion.getSesionPSE(), cronica, aguda));
            // Calendar.MONTH counts from 0, hence the + 1: a session on the 7th of the third month
            // is labelled "7/3".
            fechas.add(fecha.get(Calendar.DAY_OF_MONTH) + "/" + (fecha.get(Calendar.MONTH) + 1));
        }

        ArrayList<BarEntry> valDuracion = new ArrayList<>();
        ArrayList<BarEntry> valMediaWell = new ArrayList<>();
        ArrayList<BarEntry> valMediaPse = new ArrayList<>();
        ArrayList<BarEntry> valSesionPse = new ArrayList<>();
        ArrayList<BarEntry> valAguda = new ArrayList<>();
        ArrayList<BarEntry> valCronica = new ArrayList<>();
        ArrayList<BarEntry> valRatio = new ArrayList<>();

        // x is the row index, not a time value, so bars are evenly spaced by session whatever the
        // gaps between dates.
        for (int i = 0; i < reportes.size(); i++) {
            Reporte reporte = reportes.get(i);
            valDuracion.add(new BarEntry(i, reporte.getDuracion()));
            valMediaWell.add(new BarEntry(i, reporte.getMediaWellness()));
            valMediaPse.add(new BarEntry(i, reporte.getMediaPse()));
            valSesionPse.add(new BarEntry(i, reporte.getSesionPse()));
            valAguda.add(new BarEntry(i, reporte.getCargaAguda()));
            valCronica.add(new BarEntry(i, reporte.getCargaCronica()));
            valRatio.add(new BarEntry(i, reporte.getRatio()));
        }

        crearGrafica(R.id.chart_duracion, valDuracion);
        crearGrafica(R.id.chart_wellnes, valMediaWell);
        crearGrafica(R.id.chart_pse, valMediaPse);
        crearGrafica(R.id.chart_sesion_pse, valSesionPse);
        crearGrafica(R.id.chart_carga_aguda, valAguda);
        crearGrafica(R.id.chart_carga_cronica, valCronica);
        crearGrafica(R.id.chart_ratio, valRatio);
    }

    private void crearGrafica(int resId, ArrayList<BarEntry> valores) {
        BarChart chart = findViewById(resId);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setBackgroundColor(ContextCompat.getColor(this, R.color.fondo_card));
        chart.getDescription().setEnabled(false);
        // The library draws the numbers above bars only while no more than 60 entries are visible.
        // Past that, the bars are drawn without numbers.
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        // With touch off, the charts cannot be zoomed, dragged or highlighted.
        chart.setTouchEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis labels on whole x values, which are the row indexes that the
        // labels in fechas belong to.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.snow));

        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(chart);
        // fechas must already hold this report's labels, which generarReportes fills before
        // calling here.
        xAxisFormatter.setFechas(fechas);
        xAxis.setValueFormatter(xAxisFormatter);

        YAxis axisLeft = chart.getAxisLeft();
        // The left axis is hidden, but its minimum still sets where bars start, so every bar grows
        // from zero.
        axisLeft.setAxisMinimum(0f);
        axisLeft.setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);

        List<GradientColor> colores = new ArrayList<>();
        // One gradient per bar, each with the same two colours.
        for (int i = 0; i < valores.size(); i++) {
            colores.add(new GradientColor(ContextCompat.getColor(this, R.color.blue_A400), ContextCompat.getColor(this, R.color.colorPrimary)));
        }

        BarDataSet set1 = new BarDataSet(valores, "");
        set1.setDrawIcons(false);
        set1.setGradientColors(colores);
        set1.setValueTextColor(ContextCompat.getColor(this, R.color.snow));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // Each bar takes 0.9 of an x unit, which leaves a small gap between neighbouring bars.
        data.setBarWidth(0.9f);
        chart.setData(data);
        chart.animateX(1500);
    }

    public void dismissCargando() {
        // The session query may return after the user has left, and then the dialog is left alone.
        if (isDestroyed()) {
            return;
        }
        if (cargando != null && cargando.isShowing()) {
            cargando.dismiss();
        }
    }

}
