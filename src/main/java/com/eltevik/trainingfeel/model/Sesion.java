/*
 * Holds one training session: its id, an idPlantel reference, a name with a lowercase copy, a
 * timestamp, a duration, the mediaWellness and mediaPSE averages and a sesionPSE value. The full
 * constructor derives the lowercase name once, and the empty constructor with the setters allows
 * fields to be filled one by one.
 */
package com.eltevik.trainingfeel.model;

import com.google.firebase.Timestamp;

public class Sesion {

    private String id;
    private String idPlantel;
    private String nombre;
    private String nombreLower;
    private Timestamp fecha;
    private int duracion;
    private float mediaWellness;
    /**
     * Spelled with a capital PSE here, unlike mediaPse in Reporte and ReporteAtleta, so the getter
     * and setter names differ between those classes.
     */
    private float mediaPSE;
    private float sesionPSE;

    /**
     * Every field starts at its default, so nombreLower is null and the floats are 0.0f until they
     * are set.
     */
    public Sesion() {
    }

    public Sesion(String id, String idPlantel, String nombre, Timestamp fecha, int duracion, float mediaWellness, float mediaPSE, float sesionPSE) {
        this.id = id;
        this.idPlantel = idPlantel;
        this.nombre = nombre;
        // A null nombre throws NullPointerException here, and lowercasing uses the default locale.
        this.nombreLower = nombre.toLowerCase();
        this.fecha = fecha;
        this.duracion = duracion;
        this.mediaWellness = mediaWellness;
        this.mediaPSE = mediaPSE;
        this.sesionPSE = sesionPSE;
    }

    public String getIdPlantel() {
        return idPlantel;
    }

    public void setIdPlantel(String idPlantel) {
        this.idPlantel = idPlantel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * This leaves nombreLower untouched, so a rename needs a matching setNombreLower call.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombreLower() {
        return nombreLower;
    }

    public void setNombreLower(String nombreLower) {
        this.nombreLower = nombreLower;
    }

    public Timestamp getFecha() {
        return fecha;
    }

    public void setFecha(Timestamp fecha) {
        this.fecha = fecha;
    }

    public int getDuracion() {
        return duracion;
    }

    public void setDuracion(int duracion) {
        this.duracion = duracion;
    }

    public float getMediaPSE() {
        return mediaPSE;
    }

    public void setMediaPSE(float mediaPSE) {
        this.mediaPSE = mediaPSE;
    }

    public float getSesionPSE() {
        return sesionPSE;
    }

    public void setSesionPSE(float sesionPSE) {
        this.sesionPSE = sesionPSE;
    }

    public float getMediaWellness() {
        return mediaWellness;
    }

    public void setMediaWellness(float mediaWellness) {
        this.mediaWellness = mediaWellness;
    }
}
