/*
 * Shows the athletes of the selected squad in a live list and lets the user create them, delete
 * them and open their reports, stored in Firestore under
 * usuarios/{uid}/planteles/{idPlantel}/atletas. onResume starts a snapshot listener that replaces
 * MainActivity.atletas and pushes it to the adapter, and onDestroyView removes that listener.
 * Creating and deleting each use a batch that writes the athlete document and the squad's cantidad
 * field together. The list then refreshes through the listener, not locally. One ProgressDialog
 * field is shared by the listener and both writes, and most state lives in MainActivity's static
 * fields (instancia, idPlantel, nombrePlantel, atletas).
 */
package com.eltevik.trainingfeel.pantallas.ui.atletas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.AtletasAdapter;
import com.eltevik.trainingfeel.adapters.holders.AtletaViewHolder;
import com.eltevik.trainingfeel.model.Atleta;
import com.eltevik.trainingfeel.pantallas.MainActivity;
import com.eltevik.trainingfeel.pantallas.ReporteAtletaActivity;
import com.eltevik.trainingfeel.utils.Dialogo;
import com.eltevik.trainingfeel.views.MenuDialogFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The fragment depends on MainActivity.instancia as the context for its dialogs, the adapter and
 * the snackbar colours, so that activity must be alive while it runs.
 */
public class AtletasFragment extends Fragment {

    private AtletasViewModel atletasViewModel;

    //lista y adapter
    private RecyclerView recyclerView;
    private AtletasAdapter mAdapter;
    /**
     * Placeholder shown when the squad has no athletes; only the snapshot listener switches it on
     * or off.
     */
    private RelativeLayout rlVacio;
    /**
     * Anchor view for every snackbar this screen shows.
     */
    RelativeLayout parent;

    /**
     * Shared progress dialog: the snapshot listener, agregarAtleta and eliminarAtleta all assign
     * or dismiss it, and dismissCargando closes whichever one is current.
     */
    ProgressDialog cargando;
    /**
     * The active snapshot registration; monitor replaces it and onDestroyView removes it.
     */
    ListenerRegistration lr;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        atletasViewModel =
                ViewModelProviders.of(this).get(AtletasViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = root.findViewById(R.id.lista);
        rlVacio = root.findViewById(R.id.rl_vacio);
        parent = root.findViewById(R.id.parent);

        //adapter
        mAdapter = new AtletasAdapter(MainActivity.instancia);
        // Row actions: a tap opens the report, the delete action asks for confirmation first, and
        // onAceptarClic does nothing on this screen.
        mAdapter.setCallback(new AtletaViewHolder.Callback() {
            @Override
            public void onItemClick(int position, View view) {
                Atleta jugador = mAdapter.getItemByPosition(position);
                // An athlete whose getUltimoBorg() is 0 gets an error dialog instead of a report;
                // any other value opens ReporteAtletaActivity.
                if (jugador.getUltimoBorg() == 0){
                    //abrimos el dialogo de error
                    Dialogo.dialogError(MainActivity.instancia, R.string.error_atleta_pse);
                } else {
                    // The report screen reads its inputs from static fields, so they must be set
                    // before startActivity; the athlete id comes from the adapter and the squad
                    // values from MainActivity.
                    ReporteAtletaActivity.idAtleta = mAdapter.getItemByPosition(position).getId();
                    ReporteAtletaActivity.idPlantel = MainActivity.idPlantel;
                    ReporteAtletaActivity.nombreJugador = jugador.getNombre();
                    System.out.println("---jugador: " + ReporteAtletaActivity.nombreJugador);
                    System.out.println("---equipo: " + ReporteAtletaActivity.nombrePlantel);
                    ReporteAtletaActivity.nombrePlantel = MainActivity.nombrePlantel;
                    startActivity(new Intent(MainActivity.instancia, ReporteAtletaActivity.class));
                }

            }

            @Override
            public void onEliminarClic(int position) {
                showEliminarAtletaDialog(position);
            }

            @Override
            public void onAceptarClic(int position) {

            }
        });

        // setHasFixedSize only tells the layout that changes to the adapter's contents do not
        // resize the RecyclerView itself.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        //button crear atleta
        CardView cardCrear = root.findViewById(R.id.card_crear);
        cardCrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps a squad at 50 athletes: with 49 listed, size() > 49 is false and the create
                // dialog opens; with 50, the limit error shows instead. The count is
                // MainActivity.atletas as the listener last filled it.
                if (MainActivity.atletas.size() > 49){
                    Dialogo.dialogError(MainActivity.instancia, getString(R.string.limite_alcanzado));
                } else {
                    showCrearAtletaDialog();
                }
            }
        });

        //botón menú
        ImageButton ibMenu = root.findViewById(R.id.ib_menu);
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the menu as a dialog fragment on the activity's fragment manager, not on
                // this fragment's child manager.
                MenuDialogFragment.newInstance(3).show(MainActivity.instancia.getSupportFragmentManager(), "menu_dialog_fragment");
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("---onResume");
        //traemos atletas del plantel seleccionado
        monitor();
    }


    /**
     * Subscribes to the selected squad's athletes ordered by the stored nombreLower field, so the
     * list is sorted by that field and not by nombre. It needs a signed-in user and a non-null
     * MainActivity.idPlantel, because both are used as path segments.
     */
    private void monitor() {

        // avoid stacking listeners on every resume
        if (lr != null){
            lr.remove();
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        lr = firestore.collection("usuarios").document(user.getUid()).collection("planteles")
                .document(MainActivity.idPlantel).collection("atletas").orderBy("nombreLower")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@androidx.annotation.Nullable QuerySnapshot snapshot,
                                        @androidx.annotation.Nullable FirebaseFirestoreException e) {

                        // A failed listen keeps the list it has and says so.
                        if (e != null) {
                            mostrarError();
                            return;
                        }
                        // The progress dialog appears on each snapshot unless one is already
                        // showing. If a create or delete dialog is up, this run reuses it, and the
                        // dismissCargando call at the end closes it.
                        if (!(cargando != null && cargando.isShowing())){
                            cargando = ProgressDialog.show(MainActivity.instancia, "", MainActivity.instancia.getResources().getString(R.string.cargando), true);
                        }
                        System.out.println("---snap!");
                        // A null snapshot is handled like an empty one: the list is cleared and
                        // the empty view is shown.
                        if (snapshot != null && !snapshot.isEmpty()) {
                            // Each snapshot replaces the shared list with a new one; toObjects
                            // maps every document to an Atleta in query order.
                            MainActivity.atletas = snapshot.toObjects(Atleta.class);
                            rlVacio.setVisibility(View.GONE);

                            //cargar lista
                            listaCargada(MainActivity.atletas);

                        } else {
                            MainActivity.atletas = new ArrayList<>();
                            rlVacio.setVisibility(View.VISIBLE);

                            //cargar lista
                            listaCargada(MainActivity.atletas);

                        }

                        System.out.println("---dismiss Monitor!");
                        dismissCargando();

                    }

                });

    }

    @Override
    public void onDestroyView() {
        // Removing the registration here stops snapshots from reaching views that no longer exist;
        // onResume adds a new one.
        super.onDestroyView();
        System.out.println("---onDestroyView!");
        if (lr != null){
            lr.remove();
        }
    }


    /**
     * Builds the create dialog, which closes through the close button, by cancelling (back or
     * outside touch), or after a valid save.
     */
    private void showCrearAtletaDialog() {
        final Dialog dialog = new Dialog(MainActivity.instancia);
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_crear_atleta);
        dialog.setCancelable(true);

        //adjusting width of dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the dialog window's own attributes and widens it to full width; lp is
        // applied only after show().
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText etNombre = dialog.findViewById(R.id.et_nombre);

        dialog.findViewById(R.id.ib_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //CARD CREAR
        CardView card = dialog.findViewById(R.id.card_crear);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name that is empty after trimming is rejected with a field error and the
                // dialog stays open; for example "  " fails, while " x " is saved as "x".
                if (etNombre.getText().toString().trim().equals("")){
                    etNombre.setError(getString(R.string.ingrese_el_nombre_error));
                } else {
                    // A random UUID becomes both the athlete's id and its document id in
                    // agregarAtleta, so the write needs no id from Firestore. The dialog closes at
                    // once, and a snackbar reports the result later.
                    agregarAtleta(new Atleta(UUID.randomUUID().toString(), MainActivity.idPlantel, etNombre.getText().toString().trim(), 0, 0f, Timestamp.now()));
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * pos comes from the adapter and indexes MainActivity.atletas; the listener filled both from
     * the same snapshot list through listaCargada.
     */
    private void showEliminarAtletaDialog(final int pos) {
        // The athlete is taken when the dialog opens, so a snapshot that reorders the list while
        // it is open cannot change which athlete is removed.
        final Atleta atleta = MainActivity.atletas.get(pos);
        final Dialog dialog = new Dialog(MainActivity.instancia);
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_eliminar);
        dialog.setCancelable(true);

        //adjusting width of dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //CARD CANCELAR
        CardView cardCancelar = dialog.findViewById(R.id.card_cancelar);
        cardCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //CARD ELIMINAR
        CardView cardEliminar = dialog.findViewById(R.id.card_eliminar);
        cardEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog is closed before the delete starts, so only the progress
                // dialog stays on screen.
                dialog.dismiss();
                eliminarAtleta(atleta);
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }


    /**
     * Writes the new athlete document and the squad's cantidad in one batch, so both change or
     * neither does. cantidad is derived from the loaded list: with 12 athletes loaded, it is set
     * to 13. The new row appears through the snapshot listener, not here.
     */
    public void agregarAtleta(Atleta atleta) {
        // This replaces whatever dialog cargando held before.
        cargando = ProgressDialog.show(MainActivity.instancia, "", getString(R.string.creando), true);


        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        System.out.println("---agregarAtleta: " + atleta.getId());

        WriteBatch batch = firestore.batch();
        DocumentReference atletaRef = firestore.collection("usuarios").document(user.getUid()).collection("planteles")
                .document(MainActivity.idPlantel).collection("atletas").document(atleta.getId());
        DocumentReference plantelRef = firestore.collection("usuarios").document(user.getUid()).collection("planteles")
                .document(MainActivity.idPlantel);

        batch.set(atletaRef, atleta);
        batch.update(plantelRef, "cantidad", MainActivity.atletas.size()+1);

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@androidx.annotation.NonNull Task<Void> task) {
                // The screen may be gone by the time the write ends, and its views and strings
                // with it.
                if (!isAdded()){
                    return;
                }
                if (task.isSuccessful()){
                    System.out.println("---dismiss agregar!");
                    dismissCargando();
                    snackOk(getString(R.string.atleta_creado));
                } else {
                    dismissCargando();
                    snackError();
                }
            }
        });

    }

    /**
     * Returns early once the host activity is destroyed. Otherwise it closes the shared dialog
     * only while it is showing, so a second call, or a call after the listener already closed it,
     * does nothing.
     */
    public void dismissCargando() {
        if (MainActivity.instancia.isDestroyed()){
            return;
        }
        if (cargando != null && cargando.isShowing()){
            cargando.dismiss();
        }
    }

    /**
     * Works like agregarAtleta in reverse: one batch deletes the document and sets cantidad to the
     * list size minus one (13 loaded gives 12). The row disappears through the listener.
     */
    public void eliminarAtleta(Atleta atleta) {
        cargando = ProgressDialog.show(MainActivity.instancia, "", getString(R.string.eliminando), true);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        WriteBatch batch = firestore.batch();
        DocumentReference atletaRef = firestore.collection("usuarios").document(user.getUid()).collection("planteles")
                .document(MainActivity.idPlantel).collection("atletas").document(atleta.getId());
        DocumentReference plantelRef = firestore.collection("usuarios").document(user.getUid()).collection("planteles")
                .document(MainActivity.idPlantel);

        batch.delete(atletaRef);
        batch.update(plantelRef, "cantidad", MainActivity.atletas.size()-1);

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@androidx.annotation.NonNull Task<Void> task) {
                if (!isAdded()){
                    return;
                }
                if (task.isSuccessful()){
                    System.out.println("---dismiss eliminar!");
                    dismissCargando();
                    snackOk(getString(R.string.atleta_eliminado));
                } else {
                    dismissCargando();
                    snackError();
                }
            }
        });

    }



    /**
     * Short green snackbar anchored to parent, used after successful writes.
     */
    private void snackOk(String mensaje) {

        Snackbar snackbar = Snackbar.make(parent, mensaje, BaseTransientBottomBar.LENGTH_SHORT);

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.instancia, R.color.green_A700));
        snackbar.setActionTextColor(Color.WHITE);

        snackbar.show();

    }

    /**
     * Short red snackbar with a fixed try-later message, shared by failed writes and failed
     * listens.
     */
    private void snackError() {

        Snackbar snackbar = Snackbar.make(parent, getText(R.string.error_intente_luego), BaseTransientBottomBar.LENGTH_SHORT);

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.instancia, R.color.red_A700));
        snackbar.setActionTextColor(Color.WHITE);

        snackbar.show();

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //guardar datos en bundle
        outState.putString("idPlantel", MainActivity.idPlantel);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            //traemos datos guardados
            MainActivity.idPlantel = savedInstanceState.getString("idPlantel");

        }

    }

    private void mostrarError() {
        snackError();
    }

    /**
     * Hands the list to the adapter; the caller sets the visibility of the empty view.
     */
    private void listaCargada(List<Atleta> lista) {

        mAdapter.setList(lista);

    }




}
