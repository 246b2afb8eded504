/*
 * Validates an email and password as the login screen does, then creates the FirebaseAuth account
 * behind a progress dialog. The role stored statically in SeleccionarActivity.seleccionado picks
 * the next step. A coach goes straight to PlantelActivity. An athlete first has a Firestore
 * document written by crearDeportista and only then goes to IngresarCodigoActivity. Each success
 * path finishes this activity, so Back skips the form. A failed account step shows the shared
 * error dialog, and a failed Firestore write shows a red snackbar anchored on parent.
 */
package com.eltevik.trainingfeel.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.pantallas.IngresarCodigoActivity;
import com.eltevik.trainingfeel.pantallas.PlantelActivity;
import com.eltevik.trainingfeel.pantallas.SeleccionarActivity;
import com.eltevik.trainingfeel.utils.Dialogo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the account for the role picked in SeleccionarActivity. An athlete also gets a
 * deportistas/{uid} document with an empty codigo, which marks them as an athlete without a team.
 */
public class RegisterActivity extends AppCompatActivity {

    RegisterActivity instancia;
    ProgressDialog cargando;
    /**
     * Anchor view for the error snackbar built in snackError.
     */
    RelativeLayout parent;
    EditText etEmail;
    EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_register);

        parent = findViewById(R.id.parent);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);

        findViewById(R.id.card_registrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString();
                // An empty email is checked before an empty password, so a tap marks only the
                // first missing field.
                if (email.equals("")) {
                    etEmail.setError(getString(R.string.log_ingrese_email));
                } else if (password.equals("")) {
                    etPassword.setError(getString(R.string.log_ingrese_password));
                } else {
                    registrar(email, password);
                }
            }
        });
    }

    private void registrar(String email, String password) {
        cargando = ProgressDialog.show(instancia, "", getString(R.string.creando), true);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // For athletes the dialog is not dismissed here; it stays up until the Firestore
                // write in crearDeportista succeeds or fails.
                if (task.isSuccessful()) {
                    // Any role other than DEPORTISTA, including a value never set, takes the coach
                    // path.
                    if (SeleccionarActivity.seleccionado == SeleccionarActivity.DEPORTISTA) {
                        // After a successful create, FirebaseAuth signs the new user in, so the
                        // current user is the account just made and its uid keys the document.
                        crearDeportista(FirebaseAuth.getInstance().getCurrentUser());
                    } else {
                        dismissCargando();
                        startActivity(new Intent(instancia, PlantelActivity.class));
                        finish();
                    }
                } else {
                    System.out.println("---ERROR registro: " + task.getException());
                    dismissCargando();
                    Dialogo.dialogError(instancia, R.string.log_error_registro);
                }
            }
        });
    }

    private void crearDeportista(FirebaseUser user) {
        Map<String, Object> deportista = new HashMap<>();
        deportista.put("codigo", "");
        // set replaces the whole document at deportistas/{uid}, so a repeated write leaves only
        // codigo as the empty string.
        FirebaseFirestore.getInstance().collection("deportistas").document(user.getUid()).set(deportista).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissCargando();
                startActivity(new Intent(instancia, IngresarCodigoActivity.class));
                finish();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The FirebaseAuth account already exists at this point; only the snackbar
                        // reports the failure, and the screen stays open.
                        System.out.println("error:" + e.getLocalizedMessage());
                        dismissCargando();
                        snackError();
                    }
                });
    }

    private void snackError() {
        Snackbar snackbar = Snackbar.make(parent, getText(R.string.error_intente_luego), Snackbar.LENGTH_SHORT);
        // The colour is set on the snackbar's own view and replaces its default background.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    public void dismissCargando() {
        // This is the same guard as in LoginActivity, because callbacks from the auth and
        // Firestore tasks can land after the activity is destroyed.
        if (isDestroyed()) {
            return;
        }
        if (cargando != null && cargando.isShowing()) {
            cargando.dismiss();
        }
    }
}
