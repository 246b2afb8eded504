/*
 * Drives the sign-up and sign-in screens end to end with Robolectric and FirebaseAuth. It then
 * checks the signed-in user, the Firestore document for athletes and the screen opened next. Each
 * account uses a random email, so tests never collide on an existing user. registrarComo walks the
 * real path through the role picker, so the role RegisterActivity reads is the one picked there.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.eltevik.trainingfeel.pantallas.SeleccionarActivity;
import com.eltevik.trainingfeel.ui.login.LoginActivity;
import com.eltevik.trainingfeel.ui.login.RegisterActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

/** Sign-up through the role picker, and sign-in. */
public class CuentaTest extends PruebaBase {

    private static void escribir(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
    }

    /** Picks a role card, goes on to the registration and signs up; returns the new uid. */
    private static String registrarComo(int tarjeta) {
        // Going through SeleccionarActivity, rather than opening RegisterActivity directly, lets
        // the picker set the role that the registration branches on.
        SeleccionarActivity seleccionar = abrir(SeleccionarActivity.class).get();
        tocar(seleccionar, tarjeta);
        tocar(seleccionar, R.id.siguiente);
        RegisterActivity registro = abrirSiguiente(RegisterActivity.class);
        // A random address keeps each run on a fresh account, and the non-empty password lets both
        // checks pass so registrar runs.
        escribir(registro, UUID.randomUUID() + "@prueba.com", "secreto1");
        tocar(registro, R.id.card_registrar);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** An existing account, signed out; returns its email (password "secreto1"). */
    private static String cuenta() {
        String email = UUID.randomUUID() + "@prueba.com";
        // Signing out right after creating keeps the account but leaves no current user, so the
        // login tests start signed out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secreto1");
        FirebaseAuth.getInstance().signOut();
        return email;
    }

    private static LoginActivity ingresar(String email, String password) {
        LoginActivity login = abrir(LoginActivity.class).get();
        escribir(login, email, password);
        tocar(login, R.id.card_ingresar);
        return login;
    }

    @Test
    public void deportistaSeRegistraSinCodigoYVaAIngresarCodigo() {
        String uid = registrarComo(R.id.card_atleta_chica);
        // crearDeportista writes codigo as the empty string, which is the value expected here.
        assertEquals("", leer("deportistas/" + uid).get("codigo"));
        assertEquals(".pantallas.IngresarCodigoActivity", siguientePantalla());
    }

    @Test
    public void entrenadorSeRegistraYVaASusPlanteles() {
        String uid = registrarComo(R.id.card_entrenador_chica);
        // The coach branch never calls crearDeportista, so no deportistas document exists for this
        // uid.
        assertFalse(leer("deportistas/" + uid).exists());
        assertEquals(".pantallas.PlantelActivity", siguientePantalla());
    }

    @Test
    public void registroConCampoVacioMarcaErrorYNoCreaCuenta() {
        RegisterActivity registro = abrir(RegisterActivity.class).get();
        // With the email filled and the password empty, the second check fires, so the error lands
        // on et_password and registrar is never called.
        escribir(registro, UUID.randomUUID() + "@prueba.com", "");
        tocar(registro, R.id.card_registrar);
        assertNotNull(((EditText) registro.findViewById(R.id.et_password)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(siguiente());
    }

    @Test
    public void contrasenaErroneaMuestraErrorYNoIngresa() {
        // "otra" differs from the account's password, so sign-in fails and the else branch shows
        // log_error_ingreso.
        LoginActivity login = ingresar(cuenta(), "otra");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertEquals(login.getString(R.string.log_error_ingreso), shadowOf(dialogo).getMessage().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(siguiente());
    }

    @Test
    public void contrasenaCorrectaIngresaYAbreSplash() {
        String email = cuenta();
        ingresar(email, "secreto1");
        // Comparing emails checks that the session belongs to the account just created, not merely
        // that someone is signed in.
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(".pantallas.SplashActivity", siguientePantalla());
    }

    @Test
    public void crearCuentaAbreSeleccionar() {
        tocar(abrir(LoginActivity.class).get(), R.id.tv_crear_cuenta);
        assertEquals(".pantallas.SeleccionarActivity", siguientePantalla());
    }
}
