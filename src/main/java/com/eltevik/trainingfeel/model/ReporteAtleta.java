/*
 * Holds one athlete's row in a report: the same week, name, date, duration, averages, session PSE
 * and loads as Reporte, plus four int scores (sueno, dolor, fatiga, estres) and an activo flag.
 * The constructor copies its fourteen arguments and derives ratio from the two loads, and the
 * setters replace single fields afterwards.
 */
package com.eltevik.trainingfeel.model;

import java.util.Calendar;

public class ReporteAtleta {

    /**
     * All six are plain ints with no range checks, so any value, including a negative one, is
     * stored as given.
     */
    private int semana, duracion, sueno, dolor, fatiga, estres;
    private String nombre;
    /**
     * Kept by reference, so the caller's Calendar is shared rather than copied.
     */
    private Calendar fecha;
    private float mediaWellness, mediaPse, sesionPse, cargaCronica, cargaAguda, ratio;
    private boolean activo;

    /**
     * The four scores come right after mediaWellness in the order sueno, dolor, fatiga, estres,
     * which differs from the order Resultado's constructor uses. Because all of them are ints,
     * swapped arguments still compile without complaint.
     */
    public ReporteAtleta(int semana, String nombre, Calendar fecha, int duracion, float mediaWellness, int sueno, int dolor, int fatiga, int estres, float mediaPse, float sesionPse, float cargaCronica, float cargaAguda, boolean activo) {
        this.semana = semana;
        this.nombre = nombre;
        this.fecha = fecha;
        this.duracion = duracion;
        this.mediaWellness = mediaWellness;
        this.sueno = sueno;
        this.dolor = dolor;
        this.fatiga = fatiga;
        this.estres = estres;
        this.mediaPse = mediaPse;
        this.sesionPse = sesionPse;
        this.cargaCronica = cargaCronica;
        this.cargaAguda = cargaAguda;
        // This uses the same rule as Reporte: 300 acute over 200 chronic gives 1.5, and a chronic
        // load of 0 yields Infinity or NaN instead of an exception.
        this.ratio = cargaAguda / cargaCronica;
        this.activo = activo;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public int getSemana() {
        return semana;
    }

    public void setSemana(int semana) {
        this.semana = semana;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Calendar getFecha() {
        return fecha;
    }

    public void setFecha(Calendar fecha) {
        this.fecha = fecha;
    }

    public int getDuracion() {
        return duracion;
    }

    public void setDuracion(int duracion) {
        this.duracion = duracion;
    }

    public float getMediaWellness() {
        return mediaWellness;
    }

    public void setMediaWellness(float mediaWellness) {
        this.mediaWellness = mediaWellness;
    }

    public int getSueno() {
        return sueno;
    }

    public void setSueno(int sueno) {
        this.sueno = sueno;
    }

    public int getDolor() {
        return dolor;
    }

    public void setDolor(int dolor) {
        this.dolor = dolor;
    }

    public int getFatiga() {
        return fatiga;
    }

    public void setFatiga(int fatiga) {
        this.fatiga = fatiga;
    }

    public int getEstres() {
        return estres;
    }

    public void setEstres(int estres) {
        this.estres = estres;
    }

    public float getMediaPse() {
        return mediaPse;
    }

    public void setMediaPse(float mediaPse) {
        this.mediaPse = mediaPse;
    }

    public float getSesionPse() {
        return sesionPse;
    }

    public void setSesionPse(float sesionPse) {
        this.sesionPse = sesionPse;
    }

    public float getCargaCronica() {
        return cargaCronica;
    }

    /**
     * Neither load setter recomputes ratio, so after changing one, call setRatio with the new
     * quotient.
     */
    public void setCargaCronica(float cargaCronica) {
        this.cargaCronica = cargaCronica;
    }

    public float getCargaAguda() {
        return cargaAguda;
    }

    public void setCargaAguda(float cargaAguda) {
        this.cargaAguda = cargaAguda;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
