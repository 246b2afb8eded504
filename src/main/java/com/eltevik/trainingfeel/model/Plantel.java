package com.eltevik.trainingfeel.model;

/**
 * A coach's team. The empty constructor and the getter/setter pairs let Firestore map documents to
 * this class, so the property names are the stored field names.
 */
public class Plantel {

    private String id;
    private String nombre;
    private String nombreLower;
    private int cantidad;

    public Plantel() {
    }

    /**
     * nombreLower is derived here, because the team list is ordered by it.
     */
    public Plantel(String id, String nombre, int cantidad) {
        this.id = id;
        this.nombre = nombre;
        this.nombreLower = nombre.toLowerCase();
        this.cantidad = cantidad;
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

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombreLower() {
        return nombreLower;
    }

    public void setNombreLower(String nombreLower) {
        this.nombreLower = nombreLower;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }
}
