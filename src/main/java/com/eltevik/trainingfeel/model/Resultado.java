/*
 * Holds one result entry: idAtleta and idSesion references, the athlete name with a lowercase
 * copy, a timestamp, a duration, a Borg value, a wellness float, four int scores and an activo
 * flag. The full constructor derives the lowercase name, and the empty constructor with the
 * setters lets fields be filled one by one.
 */
package com.eltevik.trainingfeel.model;

import com.google.firebase.Timestamp;

public class Resultado {

    private String id, idAtleta, nombreAtleta, nombreAtletaLower, idSesion;
    private Timestamp fecha;
    private int duracion, borg, sueno, estres, fatiga, dolor;
    private float wellness;
    private boolean activo;

    /**
     * Leaves every field at its default, including a null nombreAtletaLower and an activo of
     * false.
     */
    public Resultado() {
    }

    /**
     * After wellness, the scores are taken in the order sueno, estres, fatiga, dolor, unlike
     * ReporteAtleta, which takes sueno, dolor, fatiga, estres. Because all of them are ints, a
     * mixed-up order still compiles.
     */
    public Resultado(String id, String idAtleta, String nombreAtleta, String idSesion, Timestamp fecha, int duracion, int borg, float wellness, int sueno, int estres, int fatiga, int dolor, boolean activo) {
        this.id = id;
        this.idAtleta = idAtleta;
        this.nombreAtleta = nombreAtleta;
        // A null nombreAtleta throws NullPointerException here, and lowercasing uses the default
        // locale.
        this.nombreAtletaLower = nombreAtleta.toLowerCase();
        this.idSesion = idSesion;
        this.fecha = fecha;
        this.duracion = duracion;
        this.borg = borg;
        this.wellness = wellness;
        this.sueno = sueno;
        this.estres = estres;
        this.fatiga = fatiga;
        this.dolor = dolor;
        this.activo = activo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdAtleta() {
        return idAtleta;
    }

    public void setIdAtleta(String idAtleta) {
        this.idAtleta = idAtleta;
    }

    public String getNombreAtleta() {
        return nombreAtleta;
    }

    /**
     * The lowercase copy is not refreshed here, so call setNombreAtletaLower too whenever the name
     * changes.
     */
    public void setNombreAtleta(String nombreAtleta) {
        this.nombreAtleta = nombreAtleta;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public void setIdSesion(String idSesion) {
        this.idSesion = idSesion;
    }

    public Timestamp getFecha() {
        return fecha;
    }

    public void setFecha(Timestamp fecha) {
        this.fecha = fecha;
    }

    public int getBorg() {
        return borg;
    }

    public void setBorg(int borg) {
        this.borg = borg;
    }

    public float getWellness() {
        return wellness;
    }

    public void setWellness(float wellness) {
        this.wellness = wellness;
    }

    public int getSueno() {
        return sueno;
    }

    public void setSueno(int sueno) {
        this.sueno = sueno;
    }

    public int getEstres() {
        return estres;
    }

    public void setEstres(int estres) {
        this.estres = estres;
    }

    public int getFatiga() {
        return fatiga;
    }

    public void setFatiga(int fatiga) {
        this.fatiga = fatiga;
    }

    public int getDolor() {
        return dolor;
    }

    public void setDolor(int dolor) {
        this.dolor = dolor;
    }

    public String getNombreAtletaLower() {
        return nombreAtletaLower;
    }

    public void setNombreAtletaLower(String nombreAtletaLower) {
        this.nombreAtletaLower = nombreAtletaLower;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public int getDuracion() {
        return duracion;
    }

    public void setDuracion(int duracion) {
        this.duracion = duracion;
    }
}
