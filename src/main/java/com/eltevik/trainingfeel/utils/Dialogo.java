package com.eltevik.trainingfeel.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The plain dialogs the screens share: an error message with one button, and an information
 * dialog with a title, a description, an icon and a button word.
 */
public class Dialogo {

    public static void dialogError(Activity activity, int mensaje) {
        dialogError(activity, activity.getString(mensaje));
    }

    public static void dialogError(Activity activity, String mensaje) {
        new AlertDialog.Builder(activity)
                .setMessage(mensaje)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void dialogInfo(Activity activity, int titulo, int descripcion, int icono, int boton) {
        new AlertDialog.Builder(activity)
                .setIcon(icono)
                .setTitle(titulo)
                .setMessage(descripcion)
                .setPositiveButton(boton, null)
                .show();
    }
}
