/*
 * Launch screen that decides which screen comes next. A background thread first checks that a host
 * name resolves; on failure it messages a main-thread handler, which shows an error dialog.
 * Otherwise `checkVersion` reads a number from the Firestore document global/android and either
 * asks for an update or calls `seguir`. `seguir` and `checkCodigo` read the signed-in user's
 * athlete document and code to set `loguearse` and `SeleccionarActivity.seleccionado`. They then
 * schedule `mHideRunnable`, which starts the matching screen two seconds later and closes the
 * splash.
 */
package com.eltevik.trainingfeel.pantallas;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Codigo;
import com.eltevik.trainingfeel.ui.login.LoginActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.net.InetAddress;

public class SplashActivity extends AppCompatActivity {

    /**
     * Context for the dialogs built inside Firestore callbacks, where `this` would mean the
     * listener.
     */
    SplashActivity instancia;
    /**
     * Built in `onCreate` on the main thread, so its callback runs there even when the message
     * comes from the background thread.
     */
    Handler manejadorError;
    private FirebaseAuth mAuth;
    /**
     * True when no user is signed in. `mHideRunnable` checks it before looking at the role.
     */
    private boolean loguearse;
    /**
     * Created with no Looper argument during construction on the main thread, so posted runnables
     * run on the UI thread.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Checks run in order: not signed in goes to login. Otherwise the role decides: 0 goes to code
     * entry, coach goes to `PlantelActivity`, athlete goes to `DeportistaActivity`.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {

            if (loguearse) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            } else if (SeleccionarActivity.seleccionado == 0) {
                startActivity(new Intent(getApplicationContext(), IngresarCodigoActivity.class));
            } else if (SeleccionarActivity.seleccionado == SeleccionarActivity.ENTRENADOR) {
                startActivity(new Intent(getApplicationContext(), PlantelActivity.class));
            } else if (SeleccionarActivity.seleccionado == SeleccionarActivity.DEPORTISTA) {
                startActivity(new Intent(getApplicationContext(), DeportistaActivity.class));
            }
            // Removes the splash so Back from the next screen does not return to it.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_splash);
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.fondo_splash));
        }

        // Any message shows the error dialog; the message code is not read.
        manejadorError = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                dialogError();
                return false;
            }
        });

        // The name lookup is a blocking network call, which Android forbids on the main thread, so
        // it runs on a separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInternetAvailable()) {
                        checkVersion();
                    } else {
                        System.out.println("---ERROR: internet");
                        manejadorError.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();

    }

    /**
     * Firestore `get()` is asynchronous, and listeners added without an executor run on the main
     * thread, so the dialogs and scheduling below happen on the UI thread.
     */
    private void checkVersion() {
        FirebaseFirestore.getInstance().collection("global").document("android").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        // Firestore returns stored integers as `Long`, which the cast unboxes.
                        long version = (long) document.get("version");

                        System.out.println("---VERSION GRAD: " + 27);
                        System.out.println("---VERSION FIRE: " + version);

                        // A stored value of 28 or more shows the update dialog; 27 or less
                        // continues.
                        if (version > 27) {
                            dialogActualizar();
                        } else {
                            seguir();
                        }
                    } else {
                        // A missing version document does not block startup.
                        System.out.println("---ERROR NO HAY VERSION");
                        seguir();
                    }
                } else {
                    // When the read fails, a signed-out user still continues to the login path,
                    // while a signed-in user gets the error dialog.
                    System.out.println("---ERROR: "+task.getException());
                    mAuth = FirebaseAuth.getInstance();
                    FirebaseUser user = mAuth.getCurrentUser();
                    if(user==null){
                        seguir();
                    }else {
                        dialogError();
                    }
                }
            }
        });
    }

    /**
     * Resolves a host name by DNS. Any exception, such as an unknown host, gives false.
     */
    public boolean isInternetAvailable() {
        System.out.println("---is internet");

        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");
        } catch (Exception e) {
            System.out.println("---excep: "+e);
            return false;
        }
    }

    /**
     * The dialog cannot be cancelled, so its exit card, which also closes the splash, is the only
     * way out.
     */
    private void dialogError() {
        final Dialog dialog = new Dialog(instancia);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_splash);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.card_salir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });


        dialog.show();
        // The full-width, wrap-height parameters copied above are applied only after `show()`.
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Blocks startup until the user taps to open this package's store page. It tries the market
     * scheme first and falls back to the web page when no app handles it.
     */
    private void dialogActualizar() {
        final Dialog dialog = new Dialog(instancia);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_actualizar);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.card_actualizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                finish();
            }
        });


        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }


    /**
     * The athlete document is keyed by the user's uid. If it exists, the user is an athlete, whose
     * code is then checked. If it does not exist, the user is treated as a coach. No signed-in
     * user leads to login after the delay.
     */
    private void seguir() {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null) {
            loguearse = true;
            delayedHide(2000);
        } else {
            //es deportista si el documento existe en deportistas
            loguearse = false;
            FirebaseFirestore.getInstance().collection("deportistas").document(user.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            //no tiene codigo si el campo "codigo" es ""
                            String cod = (String) document.get("codigo");
                            System.out.println("---CODIGO: " + cod);
                            // An empty code means an athlete who has not joined a squad yet, so
                            // the runnable opens the code entry screen.
                            if (cod.equals("")) {
                                SeleccionarActivity.seleccionado = 0;
                                System.out.println("---SIN CODIGO");
                                delayedHide(2000);
                            } else {
                                System.out.println("---CON PLANTEL");
                                // Reads the same field again from the task result, so the value
                                // equals `cod`.
                                checkCodigo((String) task.getResult().get("codigo"));
                            }
                        } else {
                            //es entrenador si no es deportista
                            System.out.println("---ENTRENADOR");
                            SeleccionarActivity.seleccionado = SeleccionarActivity.ENTRENADOR;
                            delayedHide(2000);
                        }
                    } else {
                        dialogError();
                    }
                }
            });
        }
    }

    /**
     * Looks up the athlete's code among all codes and uses only the first match. An enabled code
     * stores the coach's ids in static fields of `DeportistaActivity` before that screen starts. A
     * disabled code or no match resets the role to 0, which leads to code entry.
     */
    private void checkCodigo(String codigo) {
        System.out.println("---checkCodigo...");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        db.collection("codigos").whereEqualTo("codigo", codigo).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().getDocuments().size() > 0) {
                        Codigo c = task.getResult().getDocuments().get(0).toObject(Codigo.class);
                        if (c.isHabilitado()) {
                            // Set before `seleccionado` and the delay, so the fields are filled by
                            // the time `DeportistaActivity` is started.
                            DeportistaActivity.idEntrenador = c.getIdUsuario();
                            DeportistaActivity.idEntrenadorPlantel = c.getIdPlantel();
                            DeportistaActivity.idCodigoEntrenador = c.getId();
                            DeportistaActivity.codigoEntrenador = c.getCodigo();
                            SeleccionarActivity.seleccionado = SeleccionarActivity.DEPORTISTA;
                            System.out.println("---SIN CODIGO");
                            delayedHide(2000);
                        } else {
                            SeleccionarActivity.seleccionado = 0;
                            System.out.println("---CODIGO DESHABILITADO");
                            delayedHide(2000);
                        }
                    } else {
                        SeleccionarActivity.seleccionado = 0;
                        System.out.println("---CODIGO DESHABILITADO");
                        delayedHide(2000);
                    }
                } else {
                    // A failed query shows the error dialog and schedules nothing.
                    dialogError();
                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left during the delay starts no screen after it is gone.
        mHideHandler.removeCallbacks(mHideRunnable);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


    }


    /**
     * Cancels any pending run first, so repeated calls leave one scheduled navigation, timed from
     * the last call.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
}
