/*
 * Lists the signed-in user's groups ("planteles") from Firestore and limits what can be done with
 * each row by a subscription tier read from Google Play Billing. onCreate wires the views, the
 * billing client, the adapter callbacks and a Handler. Each onResume calls iniciarCliente, which
 * shows the progress dialog, connects or reuses the billing client and queries subscriptions;
 * processPurchases sets the static subPremium. Every billing outcome ends by posting to the
 * Handler, which runs cargarLista to refill items and the adapter. Creating, deleting and
 * notifying write to Firestore, and create and delete reload the list on success.
 */
package com.eltevik.trainingfeel.pantallas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.adapters.PlantelesAdapter;
import com.eltevik.trainingfeel.adapters.holders.PlantelesViewHolder;
import com.eltevik.trainingfeel.model.Notificacion;
import com.eltevik.trainingfeel.model.Plantel;
import com.eltevik.trainingfeel.ui.login.LoginActivity;
import com.eltevik.trainingfeel.utils.Dialogo;
import com.eltevik.trainingfeel.views.MenuDialogFragment;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlantelActivity extends AppCompatActivity implements MenuDialogFragment.Listener, PurchasesUpdatedListener {

    /**
     * Set in onCreate to the latest created instance and used as the Context for several dialogs.
     */
    public static PlantelActivity instancia;
    /**
     * Adapter positions index straight into this list, so it must be the same list last handed to
     * the adapter. cargarLista replaces it as a whole rather than editing it.
     */
    private List<Plantel> items = new ArrayList<>();
    /**
     * One field shared by every operation; each ProgressDialog.show overwrites the reference, and
     * dismissCargando only closes the dialog it points to at that moment.
     */
    ProgressDialog cargando;
    private PlantelesAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Built at the end of onCreate, so it is bound to the main thread's looper; billing callbacks
     * post an empty message to it, and cargarLista then runs on that thread.
     */
    Handler manejadorCargando;
    private LinearLayout contenedorVacio;
    RelativeLayout rlVacio;
    RelativeLayout parent;
    SharedPreferences prefs = null;

    private FirebaseAuth mAuth;

    /**
     * Tier set by processPurchases: 0 none, 1 "trainingfeel.basic", 2 "trainingfeel.plus", 3
     * "trainingfeel.gold". Being static, it keeps its value across instances until the next
     * successful query.
     */
    public static int subPremium = 0;
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_plantel);


        rlVacio = findViewById(R.id.rl_vacio);
        parent = findViewById(R.id.parent);

        mAuth = FirebaseAuth.getInstance();

        mAuth.getCurrentUser();

        recyclerView = findViewById(R.id.lista);

        // Initialize and build the billing client
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();


        ImageButton ibMenu = findViewById(R.id.ib_menu);
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu reports the chosen entry back through onItemClicked, since this
                // activity is its Listener.
                MenuDialogFragment dialog = MenuDialogFragment.newInstance(3);
                dialog.show(getSupportFragmentManager(), "menu_dialog_fragment");
            }
        });

        mAdapter = new PlantelesAdapter(PlantelActivity.this);
        mAdapter.setCallback(new PlantelesViewHolder.Callback() {
            @Override
            public void onItemClick(int pos, View view) {
                // Row access by tier: tiers 0 and 1 open only row 0, tier 2 opens rows 0 to 2, and
                // tier 3 opens every row. For example, subPremium 2 with pos 3 shows the premium
                // dialog, while pos 2 opens MainActivity.
                if (subPremium < 2 && pos != 0) {
                    showPremiumDialog();
                } else if (subPremium == 2 && pos > 2) {
                    showPremiumDialog();
                } else {
                    // The selected group reaches MainActivity through its static fields, which are
                    // set before the activity starts.
                    MainActivity.idPlantel = items.get(pos).getId();
                    MainActivity.nombrePlantel = items.get(pos).getNombre();
                    startActivity(new Intent(PlantelActivity.this, MainActivity.class));
                }
            }

            @Override
            public void onReporteClic(int pos) {
                // Reports are not tier-gated; any row opens the report screen.
                ReporteSesionesActivity.idPlantel = items.get(pos).getId();
                ReporteSesionesActivity.nombrePlantel = items.get(pos).getNombre();

                startActivity(new Intent(PlantelActivity.this, ReporteSesionesActivity.class));
            }


            @Override
            public void onEliminarClic(int pos) {
                showEliminarPlantelDialog(pos);
            }

            @Override
            public void onCodogoClic(int pos) {
                // The code screen is reached from any row regardless of tier, with the group
                // passed through CodigoActivity's static fields.
                CodigoActivity.idPlantelCodigo = items.get(pos).getId();
                CodigoActivity.nombrePlantelCodigo = items.get(pos).getNombre();
                startActivity(new Intent(PlantelActivity.this, CodigoActivity.class));
            }

            @Override
            public void onAlertaClic(int pos) {
                System.out.println("--- Alert sub:" + subPremium);
                // Alerts also need a paid tier: tier 0 is refused even for row 0, tier 1 gets only
                // row 0, tier 2 gets rows 0 to 2 and tier 3 gets all rows.
                if (subPremium == 0) {
                    showPremiumDialog();
                } else if (subPremium < 2 && pos != 0) {
                    showPremiumDialog();
                } else if (subPremium == 2 && pos > 2) {
                    showPremiumDialog();
                } else {
                    showDialogNotificar(pos);
                }
            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        CardView cardCrear = findViewById(R.id.card_crear);
        cardCrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most ten groups; with ten already listed, the tap shows an info dialog
                // instead of the create form.
                if (items.size() < 10) {
                    showCrearPlantelDialog();
                } else {
                    Dialogo.dialogInfo(instancia, R.string.info_crear_plantel, R.string.desc_crear_plantel, R.drawable.account_group, R.string.listo);
                }
            }
        });

        // Drops translucency and lets the window draw its own status bar background, so the colour
        // set below shows.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.background));
        }

        // commit() writes the flag synchronously before help opens, so the help screen appears
        // only on the first run for this preferences file.
        prefs = getSharedPreferences("com.mycompany.myAppName", MODE_PRIVATE);
        if (prefs.getBoolean("firstrun", true)) {
            prefs.edit().putBoolean("firstrun", false).commit();
            mostrarAyuda();
        }

        // Returning false lets the message fall through to handleMessage, which is not overridden,
        // so cargarLista is the only effect.
        manejadorCargando = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                cargarLista();
                return false;
            }
        });

    }

    /**
     * A ready client goes straight to the subscription query. Otherwise a new client is built and
     * connected, and the query runs only if setup returns OK. Each failure path dismisses the
     * dialog and still posts the list load, so the list appears with whatever subPremium was
     * already set.
     */
    public void iniciarCliente() {

        // A list load still showing its dialog (the screen left and came back) closes it first,
        // since the field is about to point at the new one.
        dismissCargando();
        cargando = ProgressDialog.show(PlantelActivity.this, "", getString(R.string.cargando), true);

        if (billingClient.isReady()) {

            System.out.println("---ready");
            restaurarCompras();

        } else {

            // A fresh client replaces the stored one before connecting, and that new client
            // receives the connection callbacks below.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    System.out.println("---onBillingSetupFinished: " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        restaurarCompras();
                    } else {
                        // On a setup error the tier is left as it was, and the list still loads
                        // with an error toast.
                        cargando.dismiss();
                        manejadorCargando.sendEmptyMessage(0);
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is handled the same way as a failed setup: the dialog closes
                    // and the list still loads.
                    cargando.dismiss();
                    manejadorCargando.sendEmptyMessage(0);
                    System.out.println("---onBillingServiceDisconnected");
                    Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Asks for current subscriptions only (SkuType.SUBS). A non-OK answer skips processPurchases,
     * so subPremium keeps its previous value.
     */
    private void restaurarCompras() {
        System.out.println("---restaurarCompras");

        // Query for purchases asynchronously
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                        // Check for errors in the billingResult object
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Handle successful query and list of purchases
                            processPurchases(purchases);
                        } else {
                            // Handle error querying purchases
                            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            cargando.dismiss();
                            manejadorCargando.sendEmptyMessage(0);
                        }
                    }
                });

    }

    /**
     * The highest tier found wins, whatever the order: basic raises only from 0, plus only from
     * below 2, and gold always sets 3. For example, [gold, basic] gives 3 then stays 3, and
     * [basic, plus] gives 1 then 2.
     */
    private void processPurchases(List<Purchase> purchases) {

        // A null list leaves subPremium unchanged but still ends in the list load, so the screen
        // is not left waiting.
        if (purchases == null) {
            cargando.dismiss();
            manejadorCargando.sendEmptyMessage(0);
            return;
        }
        // Reset before scanning, so a subscription that is no longer returned drops the user back
        // to 0.
        subPremium = 0;

        for (Purchase purchase : purchases) {
            // Perform desired actions based on the purchase details
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                purchase.isAcknowledged();
                // One purchase can carry several product ids, and each is checked against the
                // three known ids; unknown ids are ignored.
                for (String sku : purchase.getProducts()) {
                    switch (sku) {
                        case "trainingfeel.basic":
                            if (subPremium == 0) {
                                subPremium = 1;
                                System.out.println("--- subPremium = 1");
                            }
                            break;
                        case "trainingfeel.plus":
                            if (subPremium < 2) {
                                subPremium = 2;
                                System.out.println("--- subPremium = 2");
                            }
                            break;
                        case "trainingfeel.gold":
                            subPremium = 3;
                            System.out.println("--- subPremium = 3");
                            break;
                    }
                }

            }
        }

        // Closes the billing dialog before the Handler's cargarLista opens its own.
        cargando.dismiss();
        manejadorCargando.sendEmptyMessage(0);

    }

    /**
     * Builds acknowledgement params from the given purchase token and sends them through the
     * current billingClient; the response code is read but not used further.
     */
    private void acknowledgePurchase(String purchaseTokenCons) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseTokenCons)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                billingResult -> {
                    int responseCode = billingResult.getResponseCode();
                });
    }

    /**
     * Compose dialog for a notification to the group at pos. Its width is set to MATCH_PARENT
     * through lp, which is applied after dialog.show().
     */
    private void showDialogNotificar(int pos) {
        final Dialog dialog = new Dialog(instancia);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notificar);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText etMensaje = dialog.findViewById(R.id.et_mensaje);

        View ibCerrar = dialog.findViewById(R.id.ib_cerrar);
        ibCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View cardCrear = dialog.findViewById(R.id.card_enviar);
        cardCrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only message sets an error on the field and keeps the
                // dialog open.
                if (etMensaje.getText().toString().trim().equals("")) {
                    etMensaje.setError(getString(R.string.ingrese_mensaje_error));
                } else {
                    // The notification carries the group's id, a fixed title string, the trimmed
                    // text and the current Firestore timestamp.
                    Notificacion notifi = new Notificacion(items.get(pos).getId(), getString(R.string.noti_titulo), etMensaje.getText().toString().trim(), Timestamp.now(), 1);
                    enviarNotificaion(notifi);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Writes the notification to the "alertas" collection under the document id from getId().
     * set() overwrites any document that already has that id. Success and failure both close the
     * progress dialog and show a snackbar.
     */
    private void enviarNotificaion(Notificacion notificacion) {
        cargando = ProgressDialog.show(PlantelActivity.this, "", getString(R.string.cargando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        System.out.println("---enviarNoti: " + notificacion.getId());
        db.collection("alertas").document(notificacion.getId()).set(notificacion).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissCargando();
                snackOk(getString(R.string.mensaje_enviado));
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dismissCargando();
                        snackError();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the billing check and list load each time the screen returns, so a tier bought
        // elsewhere, such as in SuscripcionesActivity, applies on return.
        iniciarCliente();
    }

    /**
     * Confirmation dialog; only the delete card acts on the row at pos.
     */
    private void showEliminarPlantelDialog(int pos) {
        final Dialog dialog = new Dialog(instancia);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_eliminar);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        View cardCancelar = dialog.findViewById(R.id.card_cancelar);
        cardCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View cardEliminar = dialog.findViewById(R.id.card_eliminar);
        cardEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes before deletion starts, and deletion then shows its
                // own progress dialog.
                dialog.dismiss();
                eliminarPlantel(items.get(pos));
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Form for a new group, reached only while fewer than ten groups are listed.
     */
    private void showCrearPlantelDialog() {
        final Dialog dialog = new Dialog(PlantelActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_crear_plantel);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText etNombre = dialog.findViewById(R.id.et_nombre);

        View ibCerrar = dialog.findViewById(R.id.ib_cerrar);
        ibCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View cardCrear = dialog.findViewById(R.id.card_crear);
        cardCrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name sets an error on the field and keeps the dialog open.
                if (etNombre.getText().toString().trim().equals("")) {
                    etNombre.setError(getString(R.string.ingrese_el_nombre_error));
                } else {
                    // The document id is a random UUID, so two groups with the same name remain
                    // separate documents.
                    agregarPlantel(new Plantel(UUID.randomUUID().toString(), etNombre.getText().toString().trim(), 0));
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Upsell dialog whose only wired control is the cancel card.
     */
    private void showPremiumDialog() {
        final Dialog dialog = new Dialog(PlantelActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_premium);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        View cardCancelar = dialog.findViewById(R.id.card_cancelar);
        cardCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Stores the group at usuarios/{uid}/planteles/{id}. getUid() is called on the current user
     * directly, so a signed-in user is needed. On success the whole list is reloaded rather than
     * appending locally.
     */
    public void agregarPlantel(Plantel plantel) {
        cargando = ProgressDialog.show(PlantelActivity.this, "", getString(R.string.creando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        System.out.println("---agregarPlantel: " + plantel.getId());
        db.collection("usuarios").document(user.getUid()).collection("planteles").document(plantel.getId()).set(plantel).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissCargando();
                snackOk(getString(R.string.plantel_creado));
                cargarLista();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dismissCargando();
                        snackError();
                    }
                });
    }

    /**
     * Short green snackbar anchored to the parent layout.
     */
    private void snackOk(String text) {
        Snackbar snackbar = Snackbar.make(parent, text, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.green_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Short red snackbar with a generic "try later" text, used for every Firestore failure.
     */
    private void snackError(){
        Snackbar snackbar = Snackbar.make(parent, getText(R.string.error_intente_luego), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.red_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Deletes the group document at usuarios/{uid}/planteles/{id}, then reloads the list on
     * success. Needs a signed-in user, like agregarPlantel.
     */
    public void eliminarPlantel(Plantel plantel) {
        cargando = ProgressDialog.show(instancia, "", getString(R.string.eliminando), true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        db.batch();

        DocumentReference plantelRef = db.collection("usuarios").document(user.getUid()).collection("planteles").document(plantel.getId());

        plantelRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissCargando();
                snackOk(getString(R.string.plantel_eliminado));
                cargarLista();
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
     * Fetches the user's groups sorted by the stored "nombreLower" field and hands them to the
     * adapter. On failure, items and the adapter keep their old contents while the empty view and
     * an error snackbar are shown.
     */
    public void cargarLista() {
        System.out.println("---cargando lista");
        // Opens its own progress dialog, so a caller that had one open closes it first, as the
        // billing paths and success listeners do.
        cargando = ProgressDialog.show(PlantelActivity.this, "", getString(R.string.cargando), true);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("usuarios").document(user.getUid()).collection("planteles").orderBy("nombreLower").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (!queryDocumentSnapshots.isEmpty()) {
                    // toObjects maps each document to a Plantel in query order, which becomes the
                    // row order the click positions rely on.
                    items = queryDocumentSnapshots.toObjects(Plantel.class);

                    rlVacio.setVisibility(View.GONE);
                    listaCargada(items);
                    dismissCargando();

                } else {
                    // An empty result still replaces items with a new empty list, so stale
                    // positions cannot point at removed groups.
                    items = new ArrayList<>();
                    rlVacio.setVisibility(View.VISIBLE);
                    listaCargada(items);
                    dismissCargando();
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("error:" + e.getLocalizedMessage());
                        rlVacio.setVisibility(View.VISIBLE);
                        dismissCargando();
                        snackError();
                    }
                });
    }

    /**
     * Skips dismissal once the activity is destroyed, so late Firestore or billing callbacks do
     * not touch a dialog whose window is gone. A null or hidden dialog is a no-op.
     */
    public void dismissCargando() {
        if (isDestroyed()) {
            return;
        }
        if (cargando != null)
            if (cargando.isShowing()) {
                cargando.dismiss();
            }
    }

    private void mostrarError() {
        Dialogo.dialogError(this, R.string.error_datos);
    }

    /**
     * Gives the adapter the same list object stored in items, which keeps the click positions and
     * the data aligned.
     */
    private void listaCargada(List<Plantel> planteles) {
        mAdapter.setList(planteles);
    }

    @Override
    public void onItemClicked(int position) {
        // Menu entries: 0 opens help, 1 opens subscriptions and 2 signs out; other positions do
        // nothing.
        switch (position) {
            case 0:
                mostrarAyuda();
                break;
            case 1:
                subcripciones();
                break;
            case 2:
                logOut();
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

    }

    private void subcripciones() {
        startActivity(new Intent(PlantelActivity.this, SuscripcionesActivity.class));
    }

    private void mostrarAyuda() {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    /**
     * Signs out of Firebase, opens the login screen and finishes this activity so Back does not
     * return to the list.
     */
    private void logOut() {
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

}
