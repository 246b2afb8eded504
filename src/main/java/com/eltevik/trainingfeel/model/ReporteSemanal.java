/*
 * Summarises one week of load: average PSE, total load, a deviation value, start and end
 * timestamps and a percentage. The constructor derives monotonia from the average and the
 * deviation, then impacto from monotonia and the total load. The setters change single fields
 * without recomputing either value.
 */
package com.eltevik.trainingfeel.model;

import com.google.firebase.Timestamp;

public class ReporteSemanal {

    private int semana;
    private int pseMedia;
    private int cargaTotal;
    private double desviacion;
    private float monotonia;
    private int impacto;
    private Timestamp fechaInicio;
    private Timestamp fechaFin;
    private double porcentaje;

    public ReporteSemanal(int semana, int pseMedia, int cargaTotal,
                          double desviacion, Timestamp fechaInicio, Timestamp fechaFin, double porcentaje) {

        this.semana = semana;
        this.pseMedia = pseMedia;
        this.cargaTotal = cargaTotal;
        this.desviacion = desviacion;
        // A deviation of 0 or below skips the division and sets monotonia to 0. Otherwise the int
        // pseMedia is promoted to float, so 6 over a deviation of 2.0 gives 3.0.
        if (desviacion > 0.0) {
            this.monotonia = pseMedia / (float) desviacion;
        } else {
            this.monotonia = 0.0f;
        }

        // Impacto is the total load times monotonia, cut toward zero by the int cast: 1200 * 3.0 =
        // 3600, while 1001 * 1.5 = 1501.5 becomes 1501. A monotonia of 0 gives an impacto of 0.
        if (this.monotonia > 0.0f) {
            this.impacto = (int) (cargaTotal * this.monotonia);
        } else {
            this.impacto = 0;
        }

        this.fechaInicio = fechaInicio;
        this.fechaFin = fechaFin;
        this.porcentaje = porcentaje;
    }

    public double getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(double porcentaje) {
        this.porcentaje = porcentaje;
    }

    public Timestamp getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Timestamp fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Timestamp getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Timestamp fechaFin) {
        this.fechaFin = fechaFin;
    }

    public int getSemana() {
        return semana;
    }

    public void setSemana(int semana) {
        this.semana = semana;
    }

    public int getPseMedia() {
        return pseMedia;
    }

    public void setPseMedia(int pseMedia) {
        this.pseMedia = pseMedia;
    }

    public int getCargaTotal() {
        return cargaTotal;
    }

    public void setCargaTotal(int cargaTotal) {
        this.cargaTotal = cargaTotal;
    }

    public double getDesviacion() {
        return desviacion;
    }

    public void setDesviacion(double desviacion) {
        this.desviacion = desviacion;
    }

    public float getMonotonia() {
        return monotonia;
    }

    /**
     * Setting monotonia does not update impacto, and setting pseMedia, cargaTotal or desviacion
     * updates neither derived value.
     */
    public void setMonotonia(float monotonia) {
        this.monotonia = monotonia;
    }

    public int getImpacto() {
        return impacto;
    }

    public void setImpacto(int impacto) {
        this.impacto = impacto;
    }
}
