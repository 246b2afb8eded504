package com.eltevik.trainingfeel.utils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels a chart's x axis from a list: the bar at x gets the label at index (int) x, and an x
 * outside the list gets an empty label.
 */
public class DayAxisValueFormatter extends ValueFormatter {

    private List<String> fechas = new ArrayList<>();

    /**
     * The chart is the one whose axis this formats; the labels come only from setFechas.
     */
    public DayAxisValueFormatter(BarChart chart) {
    }

    public void setFechas(List<String> fechas) {
        this.fechas = fechas;
    }

    @Override
    public String getFormattedValue(float value) {
        int indice = (int) value;
        if (indice < 0 || indice >= fechas.size()) {
            return "";
        }
        return fechas.get(indice);
    }
}
