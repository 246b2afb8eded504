/*
 * Lists the sessions of one coach's team for a signed-in athlete and opens a session when its row
 * is tapped. cargarLista builds the path
 * usuarios/{idEntrenador}/planteles/{idEntrenadorPlantel}/sesiones from the statics and hands the
 * result to the adapter. The items field and the adapter's list are always replaced together, so a
 * tapped position indexes the same session its row shows. The exit button signs out and goes back
 * to the login screen.
 */
package com.eltevik.trainingfeel.pantallas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.SesionAdapterDeportista;
import com.eltevik.trainingfeel.adapters.holders.SesionesDeportistasViewHolder;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.ui.login.LoginActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The athlete's home: the sessions of the coach's team the athlete joined, newest first. The team
 * comes in the statics, set by SplashActivity or IngresarCodigoActivity before this screen opens.
 */
public class DeportistaActivity extends AppCompatActivity {

    /**
     * Static so other classes can reach the running screen. Each onCreate reassigns it.
     */
    public static DeportistaActivity instancia;
    public static String idEntrenador;
    public static String idEntrenadorPlantel;
    public static String idCodigoEntrenador;
    public static String codigoEntrenador;

    /**
     * Must stay the same list the adapter shows, because onItemClick indexes it by the tapped
     * position.
     */
    private List<Sesion> items = new ArrayList<>();
    private SesionAdapterDeportista mAdapter;
    private RecyclerView recyclerView;
    ProgressDialog cargando;
    RelativeLayout rlVacio;
    RelativeLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list holder reads its colours through instancia, so it is set before anything binds.
        instancia = this;
        setContentView(R.layout.activity_deportista);

        rlVacio = findViewById(R.id.rl_vacio);
        parent = findViewById(R.id.parent);
        recyclerView = findViewById(R.id.lista);

        mAdapter = new SesionAdapterDeportista(DeportistaActivity.this);
        mAdapter.setCallback(new SesionesDeportistasViewHolder.Callback() {
            @Override
            public void onItemClick(int pos, View v) {
                // The session's fields are passed through SesionDeportistaActivity's statics, so
                // all of them are set before startActivity. The date becomes a two-digit day,
                // month and year joined by slashes, in the device's default time zone.
                SesionDeportistaActivity.idSesion = items.get(pos).getId();
                SesionDeportistaActivity.nombreSesion = items.get(pos).getNombre();
                SesionDeportistaActivity.fechaSesion = new SimpleDateFormat("dd/MM/yy").format(items.get(pos).getFecha().toDate());
                SesionDeportistaActivity.duracion = items.get(pos).getDuracion();
                startActivity(new Intent(DeportistaActivity.this, SesionDeportistaActivity.class));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        ImageButton ibSalir = findViewById(R.id.ib_salir);
        ibSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so what the athlete saved in a session shows on return.
        cargarLista();
    }

    public void cargarLista() {
        cargando = ProgressDialog.show(DeportistaActivity.this, "", getString(R.string.cargando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // idEntrenador and idEntrenadorPlantel form the document path, so both must be set before
        // this screen first resumes.
        db.collection("usuarios").document(idEntrenador).collection("planteles").document(idEntrenadorPlantel)
                .collection("sesiones").orderBy("fecha", Query.Direction.DESCENDING).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (!queryDocumentSnapshots.isEmpty()) {
                    items = queryDocumentSnapshots.toObjects(Sesion.class);
                    rlVacio.setVisibility(View.GONE);
                } else {
                    // An empty result still replaces the list, so sessions deleted since the last
                    // load disappear from the screen.
                    items = new ArrayList<>();
                    rlVacio.setVisibility(View.VISIBLE);
                }
                mAdapter.setList(items);
                dismissCargando();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("error:" + e.getLocalizedMessage());
                        // On failure, items and the adapter keep the previous list while the empty
                        // view is made visible.
                        rlVacio.setVisibility(View.VISIBLE);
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
        // A Firestore reply can land after this screen is destroyed. In that case the dialog is
        // left alone.
        if (isDestroyed()) {
            return;
        }
        if (cargando != null && cargando.isShowing()) {
            cargando.dismiss();
        }
    }

    private void logOut() {
        // finish takes this screen off the back stack, so pressing back from the login screen does
        // not come back here.
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
