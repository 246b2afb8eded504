/*
 * Holds one athlete's record: an id, an idPlantel reference, a name with a lowercase copy, the
 * ultimoBorg and ultimoWellness values and a timestamp. The full constructor derives the lowercase
 * name once, and the empty constructor with the setters fills fields one at a time.
 */
package com.eltevik.trainingfeel.model;

import com.google.firebase.Timestamp;

public class Atleta {

    private String id;
    private String idPlantel;
    private String nombre;
    private String nombreLower;
    private int ultimoBorg;
    private float ultimoWellness;
    private Timestamp fecha;

    /**
     * Leaves every field at its default, so nombreLower stays null until it is set.
     */
    public Atleta() {
    }

    public Atleta(String id, String idPlantel, String nombre, int ultimoBorg, float ultimoWellness, Timestamp fecha) {
        this.id = id;
        this.idPlantel = idPlantel;
        this.nombre = nombre;
        // A null nombre throws NullPointerException here, and the lowercase copy uses the default
        // locale.
        this.nombreLower = nombre.toLowerCase();
        this.ultimoBorg = ultimoBorg;
        this.ultimoWellness = ultimoWellness;
        this.fecha = fecha;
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
     * This does not refresh nombreLower, so a rename must also call setNombreLower to keep the two
     * matching.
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

    public int getUltimoBorg() {
        return ultimoBorg;
    }

    public void setUltimoBorg(int ultimoBorg) {
        this.ultimoBorg = ultimoBorg;
    }

    public float getUltimoWellness() {
        return ultimoWellness;
    }

    public void setUltimoWellness(float ultimoWellness) {
        this.ultimoWellness = ultimoWellness;
    }

    public Timestamp getFecha() {
        return fecha;
    }

    public void setFecha(Timestamp fecha) {
        this.fecha = fecha;
    }
}
