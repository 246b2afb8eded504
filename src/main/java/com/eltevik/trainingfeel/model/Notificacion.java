package com.eltevik.trainingfeel.model;

import com.google.firebase.Timestamp;

/**
 * An alert a coach sends to a team, stored as alertas/{id}, where id is the team's id. The
 * getters give the stored field names; nothing reads alerts back in this app.
 */
public class Notificacion {

    private String id;
    private String titulo;
    private String mensaje;
    private Timestamp fecha;
    private int tipo;

    public Notificacion(String id, String titulo, String mensaje, Timestamp fecha, int tipo) {
        this.id = id;
        this.titulo = titulo;
        this.mensaje = mensaje;
        this.fecha = fecha;
        this.tipo = tipo;
    }

    public String getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public Timestamp getFecha() {
        return fecha;
    }

    public int getTipo() {
        return tipo;
    }
}
