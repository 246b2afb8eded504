/*
 * Shows the signed-in user's training sessions for the plantel in MainActivity.idPlantel as a live
 * Firestore list, newest first, and lets the user create or delete sessions. onResume calls
 * monitor, which attaches a snapshot listener that replaces items and hands them to the adapter;
 * onDestroyView removes that listener. Creating a session writes it together with one Resultado
 * per athlete in MainActivity.atletas in a single batch. Deleting first queries the session's
 * resultados and then removes them with the session in one batch. The static fecha carries the
 * date chosen in the create dialog to its create button, and cargando is one progress dialog
 * shared by the listener and the deletion path.
 */
package com.eltevik.trainingfeel.pantallas.ui.sesiones;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.SesionAdapter;
import com.eltevik.trainingfeel.adapters.holders.SesionesViewHolder;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.model.Sesion;
import com.eltevik.trainingfeel.pantallas.MainActivity;
import com.eltevik.trainingfeel.pantallas.SesionActivity;
import com.eltevik.trainingfeel.views.MenuDialogFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class SesionesFragment extends Fragment {

    private RelativeLayout rl_vacio, parent;
    /**
     * Indexed by adapter position in the click handlers. Each snapshot replaces it and the same
     * list is passed to the adapter, so positions line up.
     */
    private List<Sesion> items = new ArrayList<>();
    private SesionAdapter mAdapter;
    private RecyclerView recyclerView;
    private SesionesViewModel sesionesViewModel;
    /**
     * Static, so it is shared by every instance of this fragment. It is set to now when the create
     * dialog opens, overwritten by any date picker, and read when the create button is pressed.
     */
    static Timestamp fecha;

    /**
     * Set by monitor and removed both before it is replaced and in onDestroyView. It stays null
     * until the first resume.
     */
    ListenerRegistration lr;

    /**
     * Opened either by the snapshot callback or by eliminarSesion, and closed only through
     * dismissCargando.
     */
    ProgressDialog cargando;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sesionesViewModel =
                ViewModelProviders.of(this).get(SesionesViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);


        recyclerView = root.findViewById(R.id.lista);
        rl_vacio = root.findViewById(R.id.rl_vacio);
        parent = root.findViewById(R.id.parent);

        // The adapter and the dialogs below take the activity instance held statically by
        // MainActivity as their context, not this fragment's own context.
        mAdapter = new SesionAdapter(MainActivity.instancia);
        mAdapter.setCallback(new SesionesViewHolder.Callback() {

            @Override
            public void onAceptarClic(int position) {

            }

            @Override
            public void onEliminarClic(int position) {

            }

            @Override
            public void onItemClick(int position, View v) {
                // The tapped session reaches SesionActivity through that class's static fields,
                // which are set before the activity starts. The date becomes two-digit day, month
                // and year separated by slashes.
                SesionActivity.idSesion = items.get(position).getId();
                SesionActivity.nombreSesion = items.get(position).getNombre();
                SesionActivity.fechaSesion = new SimpleDateFormat("dd/MM/yy").format(items.get(position).getFecha().toDate());
                SesionActivity.duracion = items.get(position).getDuracion();
                startActivity(new Intent(MainActivity.instancia, SesionActivity.class));
            }

            @Override
            public void onLongClic(int position) {
                showEliminarSesionDialog(position);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        CardView card_crear = root.findViewById(R.id.card_crear);
        card_crear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCrearSesionDialog();
            }
        });

        ImageButton ib_menu = root.findViewById(R.id.ib_menu);
        ib_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu dialog is shown with the activity's fragment manager, not this
                // fragment's child manager.
                MenuDialogFragment menu = MenuDialogFragment.newInstance(3);
                menu.show(MainActivity.instancia.getSupportFragmentManager(), "menu_dialog_fragment");
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the listener is attached again each time the screen comes
        // back. monitor drops the previous registration first.
        monitor();
    }

    private void monitor() {
        // Avoid stacking listeners on every resume
        if (lr != null) lr.remove();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Listens to usuarios/{uid}/planteles/{idPlantel}/sesiones ordered by fecha descending. It
        // relies on a signed-in user and on idPlantel being set, or restored in
        // onViewStateRestored, before resume.
        lr = FirebaseFirestore.getInstance().collection("usuarios").document(user.getUid())
                .collection("planteles").document(MainActivity.idPlantel).collection("sesiones")
                .orderBy("fecha", Query.Direction.DESCENDING)
                .addSnapshotListener(new com.google.firebase.firestore.EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // A failed listen keeps the list it has and says so.
                        if (e != null) {
                            mostrarError();
                            return;
                        }
                        try {
                            // A progress dialog opens at the start of each snapshot unless one is
                            // already showing, and it closes at the end of the same callback.
                            // BadTokenException is swallowed when the activity window cannot host
                            // the dialog.
                            if (cargando != null && cargando.isShowing()) {
                            }else{
                                cargando = ProgressDialog.show(MainActivity.instancia, "",MainActivity.instancia.getResources().getString(R.string.cargando) , true);
                            }


                        } catch (WindowManager.BadTokenException ignore) {}
                        System.out.println("---snap!");
                        // A null snapshot and an empty one both fall through to the empty state,
                        // so the list is cleared and rl_vacio shown either way.
                        if (snapshots != null && !snapshots.isEmpty()) {
                            // toObjects maps each document to a Sesion in query order, so the list
                            // stays newest first.
                            items = snapshots.toObjects(Sesion.class);
                            rl_vacio.setVisibility(View.GONE);
                            listaCargada(items);
                        }else{
                            items = new ArrayList<>();
                            rl_vacio.setVisibility(View.VISIBLE);
                            listaCargada(items);
                        }
                        // cargando is shared, so a snapshot that arrives while a deletion is
                        // running also closes the deletion's progress dialog.
                        dismissCargando();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("---onDestroyView!");
        // Stops snapshot callbacks from touching rl_vacio and the adapter after the view is gone.
        // The field itself is not cleared.
        if (lr != null)lr.remove();
    }

    /**
     * Builds the create dialog. It resets fecha to now, lets any of three date views change it,
     * and on create validates the name and passes a new Sesion to agregarSesion.
     */
    private void showCrearSesionDialog(){
        final Dialog dialog_crear = new Dialog(MainActivity.instancia);
        dialog_crear.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_crear.setContentView(R.layout.dialog_crear_sesion);
        dialog_crear.setCancelable(true);

        // The attributes are copied before show but applied only after show, at the end of the
        // method. That is when the window takes full width and wraps its height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog_crear.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText et_nombre = dialog_crear.findViewById(R.id.et_nombre);

        // Reset on every opening, so a date picked in an earlier dialog does not carry over.
        fecha = Timestamp.now();
        TextView tv_fecha = dialog_crear.findViewById(R.id.tv_fecha);
        tv_fecha.setText(new SimpleDateFormat("dd/MM/yy").format(fecha.toDate()));

        // Each picker opens preset to today, not to the date already chosen. The picker's month is
        // zero-based, so the label adds one and shows unpadded numbers; day 7 with month index 2
        // shows as "7/3/" followed by the four-digit year. The stored Timestamp is built from a
        // Calendar set to that day at 00:00:00 local time.
        dialog_crear.findViewById(R.id.card_fecha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int dia_actual = c.get(Calendar.DATE);
                int mes_actual = c.get(Calendar.MONTH);
                int año_actual = c.get(Calendar.YEAR);
                DatePickerDialog recogerFecha = new DatePickerDialog(MainActivity.instancia, 5,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dia) {
                                TextView tv_fecha = dialog_crear.findViewById(R.id.tv_fecha);
                                tv_fecha.setText(dia + "/" + (month+1) + "/" + year);
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(year, month, dia, 0, 0, 0);
                                SesionesFragment.fecha = new Timestamp(calendar.getTime());
                            }
                        }, año_actual, mes_actual, dia_actual);
                recogerFecha.show();
            }
        });

        // Opens the same picker with the same effect as card_fecha, from another view in the
        // dialog.
        dialog_crear.findViewById(R.id.card_boton_fecha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int dia_actual = c.get(Calendar.DATE);
                int mes_actual = c.get(Calendar.MONTH);
                int año_actual = c.get(Calendar.YEAR);
                DatePickerDialog recogerFecha = new DatePickerDialog(MainActivity.instancia, 5,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dia) {
                                TextView tv_fecha = dialog_crear.findViewById(R.id.tv_fecha);
                                tv_fecha.setText(dia + "/" + (month+1) + "/" + year);
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(year, month, dia, 0, 0, 0);
                                SesionesFragment.fecha = new Timestamp(calendar.getTime());
                            }
                        }, año_actual, mes_actual, dia_actual);
                recogerFecha.show();
            }
        });

        // A third view that opens the same picker, again writing both the label and the static
        // fecha.
        dialog_crear.findViewById(R.id.ib_fecha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int dia_actual = c.get(Calendar.DATE);
                int mes_actual = c.get(Calendar.MONTH);
                int año_actual = c.get(Calendar.YEAR);
                DatePickerDialog recogerFecha = new DatePickerDialog(MainActivity.instancia, 5,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dia) {
                                TextView tv_fecha = dialog_crear.findViewById(R.id.tv_fecha);
                                tv_fecha.setText(dia + "/" + (month+1) + "/" + year);
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(year, month, dia, 0, 0, 0);
                                SesionesFragment.fecha = new Timestamp(calendar.getTime());
                            }
                        }, año_actual, mes_actual, dia_actual);
                recogerFecha.show();
            }
        });

        dialog_crear.findViewById(R.id.ib_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_crear.dismiss();
            }
        });

        dialog_crear.findViewById(R.id.card_crear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name sets an error on the field and leaves the dialog
                // open.
                if (et_nombre.getText().toString().trim().equals("")){
                    et_nombre.setError(getString(R.string.ingrese_el_nombre_error));
                }else {
                    // The new session gets a random UUID as its id, the current plantel, the
                    // trimmed name, the chosen fecha and zeroed numeric values. The dialog closes
                    // right away, without waiting for the write.
                    agregarSesion(new Sesion(UUID.randomUUID().toString(), MainActivity.idPlantel, et_nombre.getText().toString().trim(), fecha, 0, 0f, 0f, 0f));
                    dialog_crear.dismiss();
                }
            }
        });

        dialog_crear.show();
        dialog_crear.getWindow().setAttributes(lp);
    }



    /**
     * Short green snackbar anchored to parent, used for success messages.
     */
    private void snackOk(String mensaje){
        Snackbar mSnackBar = Snackbar.make(parent, mensaje, Snackbar.LENGTH_SHORT);
        mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.instancia, R.color.green_A700));
        mSnackBar.setActionTextColor(Color.WHITE);
        mSnackBar.show();
    }

    /**
     * Red snackbar with the generic try-later text, shared by every failure path here.
     */
    private void snackError(){
        Snackbar mSnackBar = Snackbar.make(parent, getText(R.string.error_intente_luego), Snackbar.LENGTH_SHORT);
        mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.instancia, R.color.red_A700));
        mSnackBar.setActionTextColor(Color.WHITE);
        mSnackBar.show();
    }

    /**
     * Asks for confirmation after a long press. pos is an index into items as they were at the
     * moment of the press.
     */
    private void showEliminarSesionDialog(final int pos){
        // The session is taken when the dialog opens, so a snapshot that replaces the list while
        // it is open cannot change which session is removed.
        final Sesion sesion = items.get(pos);
        final Dialog dialog_eliminar = new Dialog(MainActivity.instancia);
        dialog_eliminar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_eliminar.setContentView(R.layout.dialog_eliminar);
        dialog_eliminar.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog_eliminar.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog_eliminar.findViewById(R.id.card_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_eliminar.dismiss();
            }
        });

        dialog_eliminar.findViewById(R.id.card_eliminar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog closes before eliminarSesion opens its own progress
                // dialog.
                dialog_eliminar.dismiss();
                eliminarSesion(sesion);
            }
        });
        dialog_eliminar.show();
        dialog_eliminar.getWindow().setAttributes(lp);
    }

    /**
     * Writes the session and one Resultado per athlete as a single atomic batch. With 3 athletes
     * the batch holds 4 sets, and either all are stored or none. The new session reaches the list
     * through the snapshot listener, not through this method.
     */
    public void agregarSesion(final Sesion sesion){
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        WriteBatch batch = db.batch();
        batch.set(db.collection("usuarios").document(user.getUid()).collection("planteles")
                .document(MainActivity.idPlantel).collection("sesiones").document(sesion.getId()),
                sesion);
        for (int i = 0; i < MainActivity.atletas.size(); i++) {

            // Each Resultado has its own random id, used below as its document id. It copies the
            // athlete's id and name and the session's id and date, with zero values and a true
            // flag.
            Resultado resultado = new Resultado(UUID.randomUUID().toString(), MainActivity.atletas.get(i).getId(),
                    MainActivity.atletas.get(i).getNombre(), sesion.getId(), sesion.getFecha(), 0, 0,
                    0f, 0, 0, 0, 0, true);

            batch.set(db.collection("usuarios").document(user.getUid()).collection("planteles")
                    .document(MainActivity.idPlantel).collection("resultados").document(resultado.getId()),
                    resultado);
        }
        // Both listeners fire on failure; only the completion listener tells the user. The
        // screen may be gone by the time the write ends, and its views and strings with it.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!isAdded()) return;
                if(task.isSuccessful()){
                    snackOk(getString(R.string.sesion_creada));
                }else{
                    snackError();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // This listener only logs; the user-facing message comes from the completion
                // listener above.
                System.out.println("---onFailure:"+e.getLocalizedMessage());
            }
        });
    }

    /**
     * Deletes a session and its results. It opens the progress dialog, queries resultados whose
     * idSesion matches, then deletes those results and the session in one batch. If the query
     * fails, nothing is deleted.
     */
    public void eliminarSesion(final Sesion sesion){
        cargando = ProgressDialog.show(MainActivity.instancia, "",getString(R.string.eliminando) , true);
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        db.collection("usuarios").document(user.getUid()).collection("planteles")
                .document(MainActivity.idPlantel).collection("resultados")
                .whereEqualTo("idSesion", sesion.getId()).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(@NonNull QuerySnapshot snapshots) {
                        if (!snapshots.isEmpty()){
                            // Result documents are addressed by each Resultado's id field. This
                            // matches because agregarSesion stores each result under its own id.
                            List<Resultado> resultados = snapshots.toObjects(Resultado.class);
                            WriteBatch batch = db.batch();
                            for (int i=0; i<resultados.size(); i++){
                                batch.delete(db.collection("usuarios").document(user.getUid()).collection("planteles")
                                        .document(MainActivity.idPlantel).collection("resultados")
                                        .document(resultados.get(i).getId()));
                            }
                            // The session delete goes in the same batch as its results, so a
                            // failed commit leaves both in place.
                            batch.delete(db.collection("usuarios").document(user.getUid()).collection("planteles")
                                    .document(MainActivity.idPlantel).collection("sesiones")
                                    .document(sesion.getId()));
                            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!isAdded()) return;
                                    if (task.isSuccessful()){
                                        dismissCargando();
                                        snackOk(getString(R.string.sesion_eliminada));
                                    }else{
                                        dismissCargando();
                                        snackError();
                                    }
                                }
                            });
                        }else{
                            // No results were found, so the batch holds only the session delete.
                            // The completion handling is the same as in the branch above.
                            WriteBatch batch = db.batch();

                            batch.delete(db.collection("usuarios").document(user.getUid()).collection("planteles")
                                    .document(MainActivity.idPlantel).collection("sesiones")
                                    .document(sesion.getId()));
                            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!isAdded()) return;
                                    if (task.isSuccessful()){
                                        dismissCargando();
                                        snackOk(getString(R.string.sesion_eliminada));
                                    }else{
                                        dismissCargando();
                                        snackError();
                                    }
                                }
                            });
                        }
                    }
                })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("error:"+e.getLocalizedMessage());
                // The failure is always logged, but the dialog and snackbar are skipped once the
                // fragment is detached.
                if (!isAdded()) return;
                dismissCargando();
                snackError();
            }
        });



    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // idPlantel is a static on MainActivity and is lost if the process is recreated, so it is
        // kept in the saved state.
        outState.putString("idPlantel", MainActivity.idPlantel);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs before onResume, so monitor queries the restored plantel rather than a
            // null id.
            MainActivity.idPlantel = savedInstanceState.getString("idPlantel");
        }
    }

    public void dismissCargando(){
        // Skipped once the activity is destroyed, since its dialogs no longer have a window to
        // leave.
        if (MainActivity.instancia.isDestroyed())return;
        if (cargando != null && cargando.isShowing()) cargando.dismiss();
    }

    /**
     * Called when the snapshot listener fails. It only shows the generic error snackbar.
     */
    private void mostrarError(){
        snackError();
    }


    /**
     * Passes the same list instance that items holds, which keeps adapter positions and items
     * indexes in step.
     */
    private void listaCargada(List<Sesion> sesiones){
        mAdapter.setList(sesiones);
    }

}
