/*
 * Checks a team code typed by an athlete and, when the code is accepted, records it and opens the
 * athlete's session list. The button handler trims the input and calls checkCodigo, which looks
 * the code up in the codigos collection. An enabled match goes on to guardarCodigo, which writes
 * it and sets the statics that DeportistaActivity reads. One progress dialog spans both steps and
 * is closed on every outcome.
 */
package com.eltevik.trainingfeel.pantallas;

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
import com.eltevik.trainingfeel.model.Codigo;
import com.eltevik.trainingfeel.utils.Dialogo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * The athlete types the team code. Only an enabled code is accepted: it is saved in the athlete's
 * deportistas/{uid} document and the team is handed to DeportistaActivity through its statics.
 */
public class IngresarCodigoActivity extends AppCompatActivity {

    IngresarCodigoActivity instancia;
    ProgressDialog cargando;
    RelativeLayout parent;
    EditText etCodigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_ingresar_codigo);

        parent = findViewById(R.id.parent);
        etCodigo = findViewById(R.id.et_codigo);

        findViewById(R.id.card_ingresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped before the check, so input made only of spaces
                // counts as empty and gets the field error instead of a query. The match itself is
                // exact and case-sensitive: codes are stored as the uppercase letters and digits
                // CodigoActivity makes, so lowercase input finds nothing.
                String codigo = etCodigo.getText().toString().trim();
                if (codigo.equals("")) {
                    etCodigo.setError(getString(R.string.log_ingrese_codigo));
                } else {
                    checkCodigo(codigo);
                }
            }
        });
    }

    private void checkCodigo(final String codigo) {
        cargando = ProgressDialog.show(instancia, "", getString(R.string.cargando), true);
        // Same lookup as SplashActivity.checkCodigo: only the first match is used.
        FirebaseFirestore.getInstance().collection("codigos").whereEqualTo("codigo", codigo).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // A disabled code and an unknown code give the same error dialog, so the
                    // athlete cannot tell them apart.
                    if (task.getResult().getDocuments().size() > 0) {
                        Codigo c = task.getResult().getDocuments().get(0).toObject(Codigo.class);
                        if (c.isHabilitado()) {
                            // The dialog is left open on this path, and guardarCodigo closes it in
                            // both of its callbacks.
                            guardarCodigo(c);
                        } else {
                            dismissCargando();
                            Dialogo.dialogError(instancia, R.string.log_codigo_invalido);
                        }
                    } else {
                        dismissCargando();
                        Dialogo.dialogError(instancia, R.string.log_codigo_invalido);
                    }
                } else {
                    System.out.println("---ERROR: " + task.getException());
                    dismissCargando();
                    snackError();
                }
            }
        });
    }

    private void guardarCodigo(final Codigo c) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Unlike set, update fails when deportistas/{uid} does not exist yet, so this relies on
        // the athlete's document having been created earlier. That failure shows the error
        // snackbar. Only the code string is stored, not the code's document id.
        FirebaseFirestore.getInstance().collection("deportistas").document(user.getUid()).update("codigo", c.getCodigo()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissCargando();
                // The statics are set before startActivity because DeportistaActivity builds its
                // Firestore path from them when it resumes.
                DeportistaActivity.idEntrenador = c.getIdUsuario();
                DeportistaActivity.idEntrenadorPlantel = c.getIdPlantel();
                DeportistaActivity.idCodigoEntrenador = c.getId();
                DeportistaActivity.codigoEntrenador = c.getCodigo();
                SeleccionarActivity.seleccionado = SeleccionarActivity.DEPORTISTA;
                startActivity(new Intent(instancia, DeportistaActivity.class));
                // finish drops this screen, so pressing back from the session list does not return
                // to code entry.
                finish();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("error:" + e.getLocalizedMessage());
                        dismissCargando();
                        snackError();
                    }
                });
    }

    private void snackError() {
        Snackbar snackbar = Snackbar.make(parent, getText(R.string.error_intente_luego), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    public void dismissCargando() {
        // Firestore may answer after this screen is gone, and then there is no dialog left to
        // close.
        if (isDestroyed()) {
            return;
        }
        if (cargando != null && cargando.isShowing()) {
            cargando.dismiss();
        }
    }
}
