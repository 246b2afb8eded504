/*
 * Holds one row of a session report: week number, name, date, duration, wellness and PSE averages,
 * the session PSE and the chronic and acute loads. The constructor also derives ratio from the two
 * loads, and each field can later be replaced through its setter.
 */
package com.eltevik.trainingfeel.model;

import java.util.Calendar;

public class Reporte {

    private int semana, duracion;
    private String nombre;
    /**
     * Stored by reference, so later changes the caller makes to the same Calendar show up here.
     */
    private Calendar fecha;
    private float mediaWellness, mediaPse, sesionPse, cargaCronica, cargaAguda, ratio;

    public Reporte(int semana, String nombre, Calendar fecha, int duracion, float mediaWellness, float mediaPse, float sesionPse, float cargaCronica, float cargaAguda) {
        this.semana = semana;
        this.nombre = nombre;
        this.fecha = fecha;
        this.duracion = duracion;
        this.mediaWellness = mediaWellness;
        this.mediaPse = mediaPse;
        this.sesionPse = sesionPse;
        this.cargaCronica = cargaCronica;
        this.cargaAguda = cargaAguda;
        // Acute load over chronic load, e.g. 450 / 300 = 1.5. Float division does not throw, so a
        // chronic load of 0 gives Infinity, or NaN when both loads are 0.
        this.ratio = cargaAguda / cargaCronica;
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
     * Changing either load through its setter leaves ratio as it was, so call setRatio as well to
     * keep them matching.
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
