/*
 * Reads an email and password, checks that neither is empty, and signs in through FirebaseAuth
 * while a progress dialog blocks the screen. On success it opens SplashActivity and finishes
 * itself, so Back does not return to the login form. On failure it prints the exception and shows
 * the shared error dialog. A separate link opens SeleccionarActivity to start sign-up. The
 * progress dialog is held in a field so the completion callback can close it through
 * dismissCargando.
 */
package com.eltevik.trainingfeel.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.pantallas.SeleccionarActivity;
import com.eltevik.trainingfeel.pantallas.SplashActivity;
import com.eltevik.trainingfeel.utils.Dialogo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs in with email and password; on success the splash routes the user by role.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners can pass this activity as a Context without writing
     * LoginActivity.this.
     */
    LoginActivity instancia;
    ProgressDialog cargando;
    EditText etEmail;
    EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_login);

        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);

        findViewById(R.id.card_ingresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed, so a password made of spaces is not empty and goes on
                // to FirebaseAuth.
                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (email.equals("")) {
                    etEmail.setError(getString(R.string.log_ingrese_email));
                } else if (password.equals("")) {
                    etPassword.setError(getString(R.string.log_ingrese_password));
                } else {
                    ingresar(email, password);
                }
            }
        });

        findViewById(R.id.tv_crear_cuenta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(instancia, SeleccionarActivity.class));
            }
        });
    }

    private void ingresar(String email, String password) {
        // Not cancelable, so it stays until dismissCargando closes it when the sign-in task
        // completes.
        cargando = ProgressDialog.show(instancia, "", getString(R.string.log_ingresando), true);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                dismissCargando();
                if (task.isSuccessful()) {
                    startActivity(new Intent(instancia, SplashActivity.class));
                    finish();
                } else {
                    System.out.println("---ERROR login: " + task.getException());
                    Dialogo.dialogError(instancia, R.string.log_error_ingreso);
                }
            }
        });
    }

    public void dismissCargando() {
        // The completion callback can arrive after the activity is gone; returning here avoids
        // touching a dialog whose window no longer exists.
        if (isDestroyed()) {
            return;
        }
        if (cargando != null && cargando.isShowing()) {
            cargando.dismiss();
        }
    }
}
