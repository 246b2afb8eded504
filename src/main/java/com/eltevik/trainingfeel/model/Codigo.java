package com.eltevik.trainingfeel.model;

/**
 * The code athletes type to join a team, stored in codigos/{id}. idUsuario is the coach's uid and
 * idPlantel the team; only an enabled (habilitado) code lets athletes in.
 */
public class Codigo {

    private String id;
    private String idUsuario;
    private String idPlantel;
    private String codigo;
    private boolean habilitado;

    public Codigo() {
    }

    public Codigo(String id, String idUsuario, String idPlantel, String codigo, boolean habilitado) {
        this.id = id;
        this.idUsuario = idUsuario;
        this.idPlantel = idPlantel;
        this.codigo = codigo;
        this.habilitado = habilitado;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getIdPlantel() {
        return idPlantel;
    }

    public void setIdPlantel(String idPlantel) {
        this.idPlantel = idPlantel;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public boolean isHabilitado() {
        return habilitado;
    }

    public void setHabilitado(boolean habilitado) {
        this.habilitado = habilitado;
    }
}
