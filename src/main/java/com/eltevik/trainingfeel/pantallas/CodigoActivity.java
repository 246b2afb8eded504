/*
 * Finds the join code for the team in idPlantelCodigo, creates one when none exists, and shows it
 * with a card that flips its enabled state. onCreate wires the views and calls cargarCodigo. A
 * successful lookup or creation sets the codigo field and then calls mostrarCodigo. Each Firestore
 * call first shows the progress dialog in cargando, and each of its callbacks closes it through
 * dismissCargando. Both statics must be set by the opening screen before this one starts.
 */
package com.eltevik.trainingfeel.pantallas;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Codigo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Random;
import java.util.UUID;

/**
 * Shows the code athletes type to join the team in idPlantelCodigo, creating it the first time,
 * and lets the coach enable or disable it.
 */
public class CodigoActivity extends AppCompatActivity {

    /**
     * Read in onCreate and in the Firestore calls. The caller sets them before starting this
     * screen, and nothing here clears them.
     */
    public static String idPlantelCodigo, nombrePlantelCodigo;

    CodigoActivity instancia;
    ProgressDialog cargando;
    RelativeLayout parent;
    TextView tvCodigo;
    TextView tvEstado;
    TextView tvAccion;
    CardView cardEstado;
    /**
     * The code on screen. It stays null until a lookup or a creation succeeds.
     */
    Codigo codigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_codigo);

        parent = findViewById(R.id.parent);
        tvCodigo = findViewById(R.id.tv_codigo);
        tvEstado = findViewById(R.id.tv_estado);
        tvAccion = findViewById(R.id.tv_accion);
        cardEstado = findViewById(R.id.card_estado);

        TextView tvNombre = findViewById(R.id.tv_nombre);
        tvNombre.setText(nombrePlantelCodigo);

        ImageButton ibAtras = findViewById(R.id.ib_atras);
        ibAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cardEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiarEstado();
            }
        });

        cargarCodigo();
    }

    private void cargarCodigo() {
        cargando = ProgressDialog.show(instancia, "", getString(R.string.cargando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Codes are looked up by team rather than by document id, because document ids are random
        // UUIDs made in crearCodigo.
        db.collection("codigos").whereEqualTo("idPlantel", idPlantelCodigo).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // If several documents share the team, only the first is used. When none is found
                // the dialog stays open: crearCodigo takes over and closes it in its own
                // callbacks.
                if (!queryDocumentSnapshots.isEmpty()) {
                    codigo = queryDocumentSnapshots.getDocuments().get(0).toObject(Codigo.class);
                    mostrarCodigo();
                    dismissCargando();
                } else {
                    crearCodigo();
                }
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

    private void crearCodigo() {
        // The UUID is both the document id and the object's id field, so cambiarEstado can address
        // the document through codigo.getId(). idUsuario is the signed-in user, who must not be
        // null here, and a new code starts enabled.
        final Codigo nuevo = new Codigo(UUID.randomUUID().toString(), FirebaseAuth.getInstance().getCurrentUser().getUid(),
                idPlantelCodigo, generarCodigo(), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("codigos").document(nuevo.getId()).set(nuevo).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // codigo is set only after the write succeeds, so the screen never shows a code
                // that was not stored.
                codigo = nuevo;
                mostrarCodigo();
                dismissCargando();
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

    /**
     * Six characters, each drawn on its own from 26 letters and 10 digits, which gives 36^6 =
     * 2,176,782,336 possible codes, all uppercase.
     */
    private String generarCodigo() {
        String caracteres = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(caracteres.charAt(random.nextInt(caracteres.length())));
        }
        return sb.toString();
    }

    private void cambiarEstado() {
        cargando = ProgressDialog.show(instancia, "", getString(R.string.guardando), true);
        // The new value is worked out before the write but applied to codigo only in onSuccess. A
        // failed update therefore leaves the local state and the display matching what is stored.
        final boolean habilitado = !codigo.isHabilitado();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("codigos").document(codigo.getId()).update("habilitado", habilitado).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                codigo.setHabilitado(habilitado);
                mostrarCodigo();
                dismissCargando();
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

    /**
     * The action card shows the opposite of the current state. An enabled code offers the disable
     * action on red, and a disabled one offers the enable action on green.
     */
    private void mostrarCodigo() {
        tvCodigo.setText(codigo.getCodigo());
        if (codigo.isHabilitado()) {
            tvEstado.setText(R.string.ent_codigo_habilitado);
            tvEstado.setTextColor(ContextCompat.getColor(this, R.color.green_A700));
            tvAccion.setText(R.string.ent_codigo_deshabilitar);
            cardEstado.setCardBackgroundColor(ContextCompat.getColor(this, R.color.red_A700));
        } else {
            tvEstado.setText(R.string.ent_codigo_deshabilitado);
            tvEstado.setTextColor(ContextCompat.getColor(this, R.color.red_A700));
            tvAccion.setText(R.string.ent_codigo_habilitar);
            cardEstado.setCardBackgroundColor(ContextCompat.getColor(this, R.color.green_A700));
        }
        // This is the only place the card is made visible, and it always runs after codigo has
        // been set.
        cardEstado.setVisibility(View.VISIBLE);
    }

    private void snackError() {
        Snackbar snackbar = Snackbar.make(parent, getText(R.string.error_intente_luego), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    public void dismissCargando() {
        // Firestore callbacks may arrive after the user has already left with the back button.
        // Returning early avoids touching the dialog of a destroyed activity.
        if (isDestroyed()) {
            return;
        }
        if (cargando != null && cargando.isShowing()) {
            cargando.dismiss();
        }
    }

}
