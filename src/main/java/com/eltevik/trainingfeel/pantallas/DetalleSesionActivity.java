/*
 * Loads the results of one training session from Firestore, draws them as horizontal bar charts
 * and can export them as an .xls workbook. The caller must set the static idSesion, nombreSesion,
 * fechaMostrar, mediaPSE and duracionSesion before starting the activity. onCreate reads the
 * stored alert thresholds and then starts cargarTodos. Its success callback runs generarDatos,
 * which drops inactive athletes and splits five metrics into "normal" and "warning" bar lists.
 * listaCargada then renders every chart through crearGrafica and setData. Export runs on a worker
 * thread: exportToExcel snapshots the chart cards and writes the table, then posts RESULTADO_OK or
 * RESULTADO_ERROR to manejadorTerminado, which opens a dialog on the UI thread.
 */
package com.eltevik.trainingfeel.pantallas;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.utils.DayAxisValueFormatter;
import com.eltevik.trainingfeel.utils.Dialogo;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * The static fields are shared by every instance and outlive it, so a stale idSesion or file from
 * a previous visit stays in place until the caller or the export dialog overwrites it.
 */
public class DetalleSesionActivity extends AppCompatActivity {

    /**
     * Message codes the export thread sends to manejadorTerminado: RESULTADO_OK leads to the "open
     * file" dialog, and any other value leads to the error dialog.
     */
    static final int RESULTADO_OK = 0;
    static final int RESULTADO_ERROR = 1;
    /**
     * Row span of the banner image at the top of both sheets. The banner covers columns 0 to 9 and
     * rows 0 to 16, the same 17 rows the background fill loop in exportToExcel paints.
     */
    public static final double CELL_DEFAULT_HEIGHT = 17;
    /**
     * Always equal to this. It serves as the Context for dialogs, preferences and anonymous
     * listeners, which cannot use a bare this.
     */
    DetalleSesionActivity instancia;

    /**
     * idSesion filters the Firestore query. nombreSesion is shown as the title, used as the first
     * sheet's name and used as the default export file name. fechaMostrar is only displayed.
     */
    public static String idSesion, fechaMostrar, nombreSesion;

    /**
     * Session results after loading. generarDatos removes inactive athletes in place. openActivity
     * refuses to export when this is null or empty, which is the case before the first load
     * finishes.
     */
    List<Resultado> itemsTodos;
    /**
     * Team averages supplied by the caller. generarDatos appends them as an extra final bar:
     * mediaPSE on the PSE chart and mediaPSE times duracionSesion on the session-load chart.
     */
    public static float mediaPSE;
    public static int duracionSesion;

    RelativeLayout parent;
    /**
     * Athlete labels that run parallel to the bar lists: the name at index k labels the BarEntry
     * with x equal to k. Lists ending in W hold the athletes that fall on the warning side of a
     * threshold. nombresTodos holds every athlete, and listaCargada appends one extra label for
     * the average bar.
     */
    ArrayList<String> nombresWellnessW, nombresSuenW, nombresDolorW, nombresFatigaW, nombresEstresW, nombresWellness, nombresSuen, nombresDolor, nombresFatiga, nombresEstres, nombresTodos;
    /**
     * Export target. It is assigned in the export dialog before the worker thread starts, then
     * read by exportToExcel and later by dialogAbrirArchivo to open the finished file.
     */
    static File file;
    ArrayList<BarEntry> valWellnesWarning, valSuenWarning, valFatiWarning, valMuscWarning, valEstrWarning;
    /**
     * valPse, valSesionPse and valDuracion have one entry per athlete, with x equal to the
     * athlete's index. The first two also get the trailing average entry.
     */
    ArrayList<BarEntry> valWellnes, valSuen, valFati, valMusc, valEstr, valPse, valSesionPse, valDuracion;

    TextView tvFecha;
    /**
     * Request code that ties the storage permission request to its answer in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Empty-state layout. It is shown when no active results remain and hidden otherwise.
     */
    RelativeLayout rlVacio;

    /**
     * Built on the main thread, so messages sent from the export thread are handled on the UI
     * thread, where dialogs can be shown.
     */
    Handler manejadorTerminado;
    /**
     * One progress dialog field is shared by the Firestore load and the export. Each start
     * replaces it, and dismissCargando closes whichever one is current.
     */
    ProgressDialog cargando;

    /**
     * Alert thresholds that decide which list each athlete's metric goes into. They default to 5
     * and are overwritten from preferences by cargarAlertas.
     */
    int limitWellness = 5, limitSueno = 5, limitDolor = 5, limitFatiga = 5, limitEstres = 5;

    /**
     * Working copies edited by the config dialog's buttons. They are copied back into the real
     * limits only when the user saves, so closing the dialog discards the edits.
     */
    int limitWellnessAux = 5, limitSuenoAux = 5, limitDolorAux = 5, limitFatigaAux = 5, limitEstresAux = 5;


    /**
     * Chart styles passed to crearGrafica and dameGradiente. TIPO_SUENO colours high values green
     * and TIPO_OTRO colours low values green. TIPO_AZUL is plain blue, and TIPO_AZUL_PROMEDIO is
     * blue with the last bar green for the average.
     */
    final int TIPO_SUENO = 0, TIPO_AZUL = 1, TIPO_OTRO = 2, TIPO_AZUL_PROMEDIO = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;

        setContentView(R.layout.activity_detalle_sesion);
        parent = findViewById(R.id.parent);

        // These set JVM-wide system properties naming StAX factory classes under POI's lookup
        // keys. They stay in effect for the whole process, not just this activity.
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");

        rlVacio = findViewById(R.id.rl_vacio);
        tvFecha = findViewById(R.id.tv_fecha);

        Window window = getWindow();
        // The status bar is tinted with the primary colour. setStatusBarColor exists only from
        // Lollipop on, hence the version check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // Must run before cargarTodos, because generarDatos compares every result against these
        // limits.
        cargarAlertas();
        TextView tvNombre = findViewById(R.id.tv_nombre);
        tvNombre.setText(nombreSesion);

        tvFecha.setText(fechaMostrar);

        CardView cardExportar = findViewById(R.id.card_exportar);
        // The export card is coloured by subscription state. A subPremium of 0 gets the yellow
        // variant, and a click then shows the premium dialog instead of exporting.
        if (PlantelActivity.subPremium == 0) {
            cardExportar.setCardBackgroundColor(PlantelActivity.instancia.getResources().getColor(R.color.yellow_A700));
        } else {
            cardExportar.setCardBackgroundColor(PlantelActivity.instancia.getResources().getColor(R.color.red_A700));
        }
        cardExportar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PlantelActivity.subPremium == 0) {
                    showPremiumDialog();
                } else {
                    // checkPermission is true only when both storage permissions are denied. If
                    // either one is held, the export dialog opens at once. Otherwise
                    // requestPermissionAndContinue asks for both and reopens the dialog after a
                    // full grant.
                    if (!checkPermission()) {
                        openActivity();
                    } else {
                        if (checkPermission()) {
                            requestPermissionAndContinue();
                        } else {
                            openActivity();
                        }
                    }
                }
            }
        });

        CardView cardFiltro = findViewById(R.id.card_filtro);
        cardFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogConfig();
            }
        });

        // The query is asynchronous. The charts and itemsTodos are filled later, in the success
        // callback.
        cargarTodos();

        // Created after cargarTodos starts, but before any export can be triggered, so it is never
        // null when the worker thread posts to it. Returning false lets the Handler's own
        // handleMessage run as well. A screen destroyed meanwhile shows no dialog.
        manejadorTerminado = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (isDestroyed()) {
                    return false;
                }
                if (message.what == RESULTADO_OK) {
                    dialogAbrirArchivo();
                } else {
                    errorExportando();
                }
                return false;
            }
        });

    }

    /**
     * Shows a modal dialog for non-premium users with only a cancel button. The layout params are
     * copied from the dialog window and applied after show() so that the dialog spans the full
     * screen width.
     */
    private void showPremiumDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_premium);
        dialog.setCancelable(true);

        final LayoutParams params = new LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;

        //cancelar
        View cardCancelar = dialog.findViewById(R.id.card_cancelar);
        cardCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }


    /**
     * Shown after a successful export. Confirming passes the static file to openFolder, which
     * hands it to an external viewer. Closing just dismisses the dialog.
     */
    private void dialogAbrirArchivo() {

        final Dialog dialog = new Dialog(instancia);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_abrir_archivo);
        dialog.setCancelable(true);

        final LayoutParams params = new LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;

        View ibClose = dialog.findViewById(R.id.ib_cerrar);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View btnAccept = dialog.findViewById(R.id.card_confirmar);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openFolder(file);
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Edits the five alert thresholds. Each minus button lowers its working copy to no less than
     * 2, and each plus button raises it to no more than 8. For example, pressing minus at 2 gives
     * 1, which is reset to 2. Saving copies the working values into the limits, persists them and
     * reloads the data so the charts are re-split.
     */
    private void dialogConfig() {

        final Dialog dialog = new Dialog(instancia);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_config_alertas);
        dialog.setCancelable(true);

        final LayoutParams params = new LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;


        ((TextView) dialog.findViewById(R.id.tv1)).setText("" + limitWellness);
        ((TextView) dialog.findViewById(R.id.tv2)).setText("" + limitSueno);
        ((TextView) dialog.findViewById(R.id.tv3)).setText("" + limitDolor);
        ((TextView) dialog.findViewById(R.id.tv4)).setText("" + limitFatiga);
        ((TextView) dialog.findViewById(R.id.tv5)).setText("" + limitEstres);


        // Resetting the working copies each time the dialog opens discards unsaved changes left
        // over from a dialog that was closed earlier.
        limitWellnessAux = limitWellness;
        limitSuenoAux = limitSueno;
        limitDolorAux = limitDolor;
        limitFatigaAux = limitFatiga;
        limitEstresAux = limitEstres;

        // The ci1 to ci5 and cd1 to cd5 buttons and the tv1 to tv5 labels map, in order, to
        // wellness, sleep, pain, fatigue and stress.
        dialog.findViewById(R.id.ci1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitWellnessAux--;
                if (limitWellnessAux < 2) {
                    limitWellnessAux = 2;
                }
                ((TextView) dialog.findViewById(R.id.tv1)).setText("" + limitWellnessAux);
            }
        });

        dialog.findViewById(R.id.ci2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitSuenoAux--;
                if (limitSuenoAux < 2) {
                    limitSuenoAux = 2;
                }
                ((TextView) dialog.findViewById(R.id.tv2)).setText("" + limitSuenoAux);
            }
        });


        dialog.findViewById(R.id.ci3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitDolorAux--;
                if (limitDolorAux < 2) {
                    limitDolorAux = 2;
                }
                ((TextView) dialog.findViewById(R.id.tv3)).setText("" + limitDolorAux);
            }
        });


        dialog.findViewById(R.id.ci4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitFatigaAux--;
                if (limitFatigaAux < 2) {
                    limitFatigaAux = 2;
                }
                ((TextView) dialog.findViewById(R.id.tv4)).setText("" + limitFatigaAux);
            }
        });

        dialog.findViewById(R.id.ci5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitEstresAux--;
                if (limitEstresAux < 2) {
                    limitEstresAux = 2;
                }
                ((TextView) dialog.findViewById(R.id.tv5)).setText("" + limitEstresAux);
            }
        });


        dialog.findViewById(R.id.cd1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitWellnessAux++;
                if (limitWellnessAux > 8) {
                    limitWellnessAux = 8;
                }
                ((TextView) dialog.findViewById(R.id.tv1)).setText("" + limitWellnessAux);
            }
        });

        dialog.findViewById(R.id.cd2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitSuenoAux++;
                if (limitSuenoAux > 8) {
                    limitSuenoAux = 8;
                }
                ((TextView) dialog.findViewById(R.id.tv2)).setText("" + limitSuenoAux);
            }
        });


        dialog.findViewById(R.id.cd3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitDolorAux++;
                if (limitDolorAux > 8) {
                    limitDolorAux = 8;
                }
                ((TextView) dialog.findViewById(R.id.tv3)).setText("" + limitDolorAux);
            }
        });


        dialog.findViewById(R.id.cd4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitFatigaAux++;
                if (limitFatigaAux > 8) {
                    limitFatigaAux = 8;
                }

                ((TextView) dialog.findViewById(R.id.tv4)).setText("" + limitFatigaAux);
            }
        });

        dialog.findViewById(R.id.cd5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitEstresAux++;
                if (limitEstresAux > 8) {
                    limitEstresAux = 8;
                }
                ((TextView) dialog.findViewById(R.id.tv5)).setText("" + limitEstresAux);
            }
        });

        // Closing leaves the real limits untouched. The working copies are overwritten the next
        // time the dialog opens.
        View ibClose = dialog.findViewById(R.id.ib_cerrar);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View btnAccept = dialog.findViewById(R.id.card_guardar);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button commits the values. All five are copied, including ones the
                // user did not change.
                limitWellness = limitWellnessAux;
                limitSueno = limitSuenoAux;
                limitDolor = limitDolorAux;
                limitFatiga = limitFatigaAux;
                limitEstres = limitEstresAux;

                guardarAlertas();
                dialog.dismiss();
                // A full reload runs a new Firestore query and generarDatos with the new limits,
                // rather than reusing the current itemsTodos.
                cargarTodos();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Reads the limits from this activity's private preferences file, using 5 for any key that has
     * never been saved.
     */
    private void cargarAlertas() {
        SharedPreferences sharedPreferences = instancia.getPreferences(Context.MODE_PRIVATE);
        limitWellness = sharedPreferences.getInt("wellness", 5);
        limitSueno = sharedPreferences.getInt("sueno", 5);
        limitDolor = sharedPreferences.getInt("dolor", 5);
        limitFatiga = sharedPreferences.getInt("fatiga", 5);
        limitEstres = sharedPreferences.getInt("estres", 5);
    }

    /**
     * Writes the five limits under the same keys cargarAlertas reads. commit() writes
     * synchronously on the calling thread, and its boolean result is ignored.
     */
    private void guardarAlertas() {

        SharedPreferences sharedPreferences = instancia.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //guardo ahora
        editor.putInt("wellness", limitWellness);
        editor.putInt("sueno", limitSueno);
        editor.putInt("dolor", limitDolor);
        editor.putInt("fatiga", limitFatiga);
        editor.putInt("estres", limitEstres);
        editor.commit();
    }

    /**
     * Returns true only when WRITE and READ external storage are both not granted. If one is
     * granted, the result is false.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(instancia, WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(instancia, READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED;
    }

    /**
     * When both permissions are missing and the system says a rationale is due for both, an
     * explanation dialog is shown whose "yes" button requests both. Otherwise both are requested
     * directly. If either is already granted, the export dialog opens. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(instancia, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(instancia,
                READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(instancia, WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(instancia, READ_EXTERNAL_STORAGE)) {
                //Show an explanation to the user *asynchronously* -- don't block
                //this thread waiting for the user's response! After the user
                //sees the explanation, try again to request the permission.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(instancia);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle(getString(R.string.permission_necessary));
                alertBuilder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(instancia, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
                System.out.println("permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(instancia, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            openActivity();
        }
    }


    /**
     * Handles only this activity's request code. It opens the export dialog only when every
     * returned result is granted. Empty arrays, which come from an interrupted request, and any
     * denial are only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (permissions.length > 0 && grantResults.length > 0) {

                boolean flag = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                    }
                }

                if (flag) {
                    openActivity();
                } else {
                    System.out.println("permission denied 1, show dialog");
                }

            } else {
                System.out.println("permission denied 2, show dialog");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the export dialog, pre-filled with nombreSesion followed by today's date as
     * day-month-two-digit-year joined by hyphens. Confirming checks the name, builds the target
     * file and starts a worker thread for exportToExcel.
     */
    private void openActivity() {

        if (itemsTodos == null || itemsTodos.size() <= 0) {
            snackError(parent, instancia.getString(R.string.no_hay_datos));
            return;
        }


        final Dialog dialog = new Dialog(instancia);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exportar_archivo);
        dialog.setCancelable(true);

        final LayoutParams params = new LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;

        final EditText etNombre = dialog.findViewById(R.id.et_nombre);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
        final String strDate = dateFormat.format(c.getTime());

        etNombre.setText(nombreSesion + " " + strDate);

        // This CardView inside the dialog is the Snackbar anchor for validation errors, so
        // messages appear in the dialog and not behind it.
        final CardView parent = dialog.findViewById(R.id.parent);

        View ibClose = dialog.findViewById(R.id.ib_cerrar);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View btnAccept = dialog.findViewById(R.id.card_crear);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A name shorter than 3 characters after trimming is rejected, and the dialog
                // stays open.
                if (etNombre.getText().toString().trim().length() < 3) {
                    etNombre.setError(instancia.getString(R.string.file_vacio));
                    snackError(parent, instancia.getString(R.string.file_vacio));
                    return;
                }

                // Files go into a TrainingFeel folder inside the app-specific external files
                // directory, which is created on first use.
                File root = instancia.getExternalFilesDir(null);
                File dir = new File(root.getAbsolutePath() + "/TrainingFeel");
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }

                // Slashes become hyphens so the typed name stays one file name in that folder. For
                // example, "A/B" becomes "A-B.xls".
                file = new File(dir, etNombre.getText().toString().replaceAll("/", "-") + ".xls");

                // Existing files are never overwritten. The user has to choose another name, and
                // the dialog stays open.
                if (file.exists()) {
                    snackError(parent, instancia.getString(R.string.archivo_existe));
                    return;
                }
                dialog.dismiss();

                // The progress dialog stays up until exportToExcel calls dismissCargando on one of
                // its exit paths. The worker thread sleeps one second before starting the export.
                cargando = ProgressDialog.show(instancia, "", getString(R.string.creando), true);
                Thread hilo = new Thread() {
                    public void run() {
                        try {

                            sleep(1000);
                            exportToExcel(etNombre.getText().toString().replaceAll("/", "-"));

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                hilo.start();


            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(params);

    }

    /**
     * Shows a short Snackbar with a red background, anchored to the given view.
     */
    private void snackError(View parent, String msg) {
        Snackbar snackbar = Snackbar.make(parent, msg, Snackbar.LENGTH_SHORT);
        View snackBarViewG = snackbar.getView();
        snackBarViewG.setBackgroundColor(ContextCompat.getColor(instancia, R.color.red_A700));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Renders the view's current on-screen size into an ARGB bitmap filled with the background
     * colour first, so transparent areas are not left empty. A view with zero width or height
     * makes createBitmap throw. In exportToExcel that lands in the generic catch and reports an
     * export error.
     */
    public Bitmap getBitmapFromView(View view) {

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(instancia.getResources().getColor(R.color.fondo_lindo));
        view.draw(canvas);

        return returnedBitmap;
    }


    /**
     * Encodes the view snapshot as PNG, which is the byte form WritableImage accepts. The quality
     * argument has no effect for the lossless PNG format.
     */
    private byte[] crearImagen(View view) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        Bitmap bitmap = getBitmapFromView(view);

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();

    }


    /**
     * Copies a raw resource into the app's internal files directory under the given name and
     * returns that File. If the file already exists it is returned as is, without rewriting. On an
     * IOException the stack trace is printed and the same File object is still returned.
     */
    private File resToFile(int id, String nombre) {
        File archivo = instancia.getFileStreamPath(nombre);
        if (archivo.exists()) return archivo;
        try {
            InputStream ins = getResources().openRawResource(id);
            int size = ins.available();
            // Read the entire resource into a local byte buffer.
            byte[] buffer = new byte[size];
            ins.read(buffer);
            // Write the buffer contents to the output file.
            FileOutputStream fos = instancia.openFileOutput(nombre, Context.MODE_PRIVATE);
            fos.write(buffer);
            fos.close();
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return archivo;
    }

    /**
     * Writes the workbook to the static file. The first sheet, named after the session, holds a
     * banner and a results table starting at row 21. The second sheet holds the banner and the
     * chart cards stacked vertically. Every exit path dismisses the progress dialog and sends
     * exactly one result message.
     */
    private void exportToExcel(String nombre) {

        WritableCellFormat cellFormat, cellFormatFondo, cellFormatHeader, cellFormatRojo, cellFormatNaranja, cellFormatAmarillo, cellFormatVerde;

        WorkbookSettings wbSettings = new WorkbookSettings();
        // A fixed English locale keeps the workbook settings independent of the device language.
        wbSettings.setLocale(new Locale("en", "EN"));

        cellFormat = new WritableCellFormat();
        cellFormatFondo = new WritableCellFormat();
        cellFormatHeader = new WritableCellFormat();
        cellFormatRojo = new WritableCellFormat();
        cellFormatNaranja = new WritableCellFormat();
        cellFormatAmarillo = new WritableCellFormat();
        cellFormatVerde = new WritableCellFormat();

        // Any failure while configuring a format aborts the export before the file is created.
        try {
            cellFormatHeader.setBackground(Colour.LIGHT_BLUE);
            cellFormatHeader.setShrinkToFit(true);
            cellFormatHeader.setAlignment(Alignment.CENTRE);

            cellFormat.setBorder(Border.ALL, BorderLineStyle.MEDIUM);

            cellFormatFondo.setBackground(Colour.AUTOMATIC);
            cellFormatFondo.setShrinkToFit(true);
            cellFormatFondo.setAlignment(Alignment.CENTRE);

            cellFormat.setBackground(Colour.AUTOMATIC);
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setShrinkToFit(true);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            cellFormatRojo.setBackground(Colour.RED);
            cellFormatRojo.setAlignment(Alignment.CENTRE);
            cellFormatRojo.setShrinkToFit(true);
            cellFormatRojo.setBorder(Border.ALL, BorderLineStyle.THIN);

            cellFormatNaranja.setBackground(Colour.LIGHT_ORANGE);
            cellFormatNaranja.setAlignment(Alignment.CENTRE);
            cellFormatNaranja.setShrinkToFit(true);
            cellFormatNaranja.setBorder(Border.ALL, BorderLineStyle.THIN);

            cellFormatAmarillo.setBackground(Colour.YELLOW);
            cellFormatAmarillo.setAlignment(Alignment.CENTRE);
            cellFormatAmarillo.setShrinkToFit(true);
            cellFormatAmarillo.setBorder(Border.ALL, BorderLineStyle.THIN);

            cellFormatVerde.setBackground(Colour.BRIGHT_GREEN);
            cellFormatVerde.setAlignment(Alignment.CENTRE);
            cellFormatVerde.setShrinkToFit(true);
            cellFormatVerde.setBorder(Border.ALL, BorderLineStyle.THIN);

        } catch (WriteException e) {
            e.printStackTrace();
            dismissCargando();
            manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
            return;
        }

        try {

            System.out.println("exportar 6");
            // From here any IOException from creating or writing the workbook falls to the outer
            // catch and reports RESULTADO_ERROR.
            file.setWritable(true);

            WritableWorkbook workbook;
            // Creates the workbook for the target file, and the next two lines create the two
            // sheets. The sheet indexes 0 and 1 fix their order in the file.
            workbook = Workbook.createWorkbook(file, wbSettings);
            WritableSheet sheetResultados = workbook.createSheet(nombreSesion, 0);
            WritableSheet sheetGraficas = workbook.createSheet(getString(R.string.graficas), 1);

            // Sets columns 0 to 19 to width 15 and paints rows 0 to 16 of both sheets with blank
            // centred cells behind the banner. A write failure only stops that column's inner
            // loop.
            for (int i = 0; i < 20; i++) {
                sheetResultados.setColumnView(i, 15);
                sheetGraficas.setColumnView(i, 15);

                for (int j = 0; j < 17; j++) {
                    try {
                        sheetResultados.addCell(new Label(i, j, " ", cellFormatFondo));
                        sheetGraficas.addCell(new Label(i, j, " ", cellFormatFondo));
                    } catch (WriteException e) {
                        System.out.println("---error:" + e.getLocalizedMessage());
                        e.printStackTrace();
                        break;
                    }
                }

            }


            try {

                File archivoImagen;
                // The banner is first copied to a real file, and that file is passed to
                // WritableImage.
                archivoImagen = resToFile(R.drawable.banner_new, "banner_new.png");

                sheetResultados.addImage(new WritableImage(0, 0, 10, CELL_DEFAULT_HEIGHT, archivoImagen));
                sheetGraficas.addImage(new WritableImage(0, 0, 10, CELL_DEFAULT_HEIGHT, archivoImagen));

                // Order matters: the cards are stacked top to bottom on the graphs sheet in this
                // order, with the five warning cards first, then the five normal cards, then PSE,
                // duration and session load.
                int[] idDeFiguras = {R.id.card_wellnessW,

                        R.id.card_suenoW,
                        R.id.card_dolorW,
                        R.id.card_fatigaW,
                        R.id.card_estresW,

                        R.id.card_wellness,
                        R.id.card_sueno,
                        R.id.card_musc,
                        R.id.card_fatiga,
                        R.id.card_estres,

                        R.id.card_pse,
                        R.id.card_duracion_jugador,
                        R.id.card_sesion_pse,
                };


                // The first card image starts at row 20, below the 17-row banner, leaving a few
                // empty rows in between.
                int desplazamientoY = 20;
                for (int i = 0; i < idDeFiguras.length; i++) {

                    CardView card = findViewById(idDeFiguras[i]);

                    int anchoCard = card.getWidth();
                    int altoCard = card.getHeight();
                    System.out.println("---ancho: " + anchoCard);
                    System.out.println("---alto: " + altoCard);

                    // The image is always 10 columns wide, and its height in rows is 60 divided by
                    // the card's width-to-height ratio. For example, a 1000 by 500 card gives a
                    // ratio of 2.0 and a height of 30 rows, so the next image starts at 20 + 30 +
                    // 1 = 51. The +1 leaves one empty row between images.
                    float ratio = (float) anchoCard / altoCard;
                    System.out.println("---ratio: " + ratio);
                    int altoFilas = (int) (60 / ratio);
                    System.out.println("---celda: " + altoFilas);
                    System.out.println("------------------");

                    WritableImage cardImagen = new WritableImage(0, desplazamientoY, 10, altoFilas, crearImagen(card));
                    sheetGraficas.addImage(cardImagen);

                    desplazamientoY += altoFilas + 1;
                }

            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
                dismissCargando();
                manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
                return;
            }

            // The header goes in row 21 (zero-based). The data rows follow from row 22, one per
            // remaining athlete, in the order of the query.
            try {
                sheetResultados.addCell(new Label(0, 21, getString(R.string.nombre), cellFormatHeader));
                sheetResultados.addCell(new Label(1, 21, getString(R.string.fecha), cellFormatHeader));
                sheetResultados.addCell(new Label(2, 21, getString(R.string.duracion), cellFormatHeader));
                sheetResultados.addCell(new Label(3, 21, getString(R.string.wellness), cellFormatHeader));
                sheetResultados.addCell(new Label(4, 21, getString(R.string.sueno), cellFormatHeader));
                sheetResultados.addCell(new Label(5, 21, getString(R.string.dolor), cellFormatHeader));
                sheetResultados.addCell(new Label(6, 21, getString(R.string.fatiga), cellFormatHeader));
                sheetResultados.addCell(new Label(7, 21, getString(R.string.estres), cellFormatHeader));
                sheetResultados.addCell(new Label(8, 21, getString(R.string.pse), cellFormatHeader));
                sheetResultados.addCell(new Label(9, 21, getString(R.string.sesion_pse), cellFormatHeader));

                // Dates are formatted in the device's zone, so the printed day is the local day the
                // session screen shows.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
                simpleDateFormat.setTimeZone(TimeZone.getDefault());

                for (int i = 0; i < itemsTodos.size(); i++) {
                    System.out.println("---nombre:" + itemsTodos.get(i).getNombreAtleta());
                    System.out.println("---fecha0:" + itemsTodos.get(i).getFecha().toString());
                    System.out.println("--------------------");

                    Calendar calendar = Calendar.getInstance();
                    // The timestamp is rebuilt from its whole seconds only, so the fractional part
                    // is dropped before formatting.
                    calendar.setTimeInMillis(itemsTodos.get(i).getFecha().getSeconds() * 1000);

                    sheetResultados.addCell(new Label(0, 22 + i, "" + itemsTodos.get(i).getNombreAtleta(), cellFormat));
                    sheetResultados.addCell(new Label(1, 22 + i, simpleDateFormat.format(calendar.getTime()), cellFormat));
                    sheetResultados.addCell(new Label(2, 22 + i, "" + itemsTodos.get(i).getDuracion(), cellFormat));
                    // Wellness is printed with one decimal. String.format uses the default locale,
                    // so the decimal separator follows the device language.
                    sheetResultados.addCell(new Label(3, 22 + i, String.format("%.1f", itemsTodos.get(i).getWellness()), cellFormat));
                    sheetResultados.addCell(new Label(4, 22 + i, "" + itemsTodos.get(i).getSueno(), cellFormat));
                    sheetResultados.addCell(new Label(5, 22 + i, "" + itemsTodos.get(i).getDolor(), cellFormat));
                    sheetResultados.addCell(new Label(6, 22 + i, "" + itemsTodos.get(i).getFatiga(), cellFormat));
                    sheetResultados.addCell(new Label(7, 22 + i, "" + itemsTodos.get(i).getEstres(), cellFormat));
                    sheetResultados.addCell(new Label(8, 22 + i, "" + itemsTodos.get(i).getBorg(), cellFormat));
                    // The session load column is PSE times duration. For example, a PSE of 7 and
                    // 60 minutes give 420.
                    sheetResultados.addCell(new Label(9, 22 + i, "" + (itemsTodos.get(i).getBorg() * itemsTodos.get(i).getDuracion()), cellFormat));
                }

            } catch (RowsExceededException e) {
                e.printStackTrace();
                System.out.println("error 1");
                dismissCargando();
                manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
                return;
            } catch (WriteException e) {
                e.printStackTrace();
                System.out.println("error 2");
                dismissCargando();
                manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
                return;
            }


            // write() must come before close(), because close() finalises the file. Only after
            // both succeed are the progress dialog dismissed and RESULTADO_OK sent.
            workbook.write();
            try {
                workbook.close();
                dismissCargando();
                System.out.println("---termino");
                manejadorTerminado.sendEmptyMessage(RESULTADO_OK);
            } catch (WriteException e) {
                e.printStackTrace();
                System.out.println("error 3");
                dismissCargando();
                manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
            }

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("error 4");
            dismissCargando();
            manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
        }
    }

    /**
     * Runs on the UI thread through manejadorTerminado when any export path sends RESULTADO_ERROR.
     */
    private void errorExportando() {
        Dialogo.dialogError(instancia, R.string.error_exportando);
    }

    private void errorAbriendoCarpeta() {
        Dialogo.dialogError(instancia, R.string.error_carpeta_desc);
    }

    private void openFolder(File file) {
        System.out.println("openFolder:" + file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileURI = FileProvider.getUriForFile(
                    instancia,
                    instancia.getPackageName() + ".provider", file);
            intent.setDataAndType(fileURI, "application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            errorAbriendoCarpeta();
        }
    }

    /**
     * Reads every result document whose idSesion matches, from
     * usuarios/{uid}/planteles/{MainActivity.idPlantel}/resultados, ordered by nombreAtletaLower.
     * It requires a signed-in user and the squad id to be set. The progress dialog shown here is
     * closed by every callback path.
     */
    public void cargarTodos() {
        cargando = ProgressDialog.show(instancia, "", getString(R.string.cargando), true);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference resultadosRef = db.collection("usuarios").document(user.getUid())
                .collection("planteles").document(MainActivity.idPlantel).collection("resultados");

        // Firestore needs a composite index for an equality filter combined with ordering on
        // another field. Without one the query fails and ends in onFailure.
        Query consulta = resultadosRef.whereEqualTo("idSesion", idSesion).orderBy("nombreAtletaLower");

        consulta
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // On results, generarDatos rebuilds everything and closes the progress
                        // dialog. On an empty result every list is replaced with an empty one, so
                        // listaCargada hides the split charts instead of redrawing stale data from
                        // a previous load.
                        if (!queryDocumentSnapshots.isEmpty()) {
                            itemsTodos = queryDocumentSnapshots.toObjects(Resultado.class);
                            generarDatos();
                        } else {
                            valWellnes = new ArrayList<>();
                            valPse = new ArrayList<>();
                            valSesionPse = new ArrayList<>();
                            valDuracion = new ArrayList<>();
                            valSuen = new ArrayList<>();
                            valFati = new ArrayList<>();
                            valMusc = new ArrayList<>();
                            valEstr = new ArrayList<>();

                            valWellnesWarning = new ArrayList<>();
                            valSuenWarning = new ArrayList<>();
                            valFatiWarning = new ArrayList<>();
                            valMuscWarning = new ArrayList<>();
                            valEstrWarning = new ArrayList<>();

                            nombresTodos = new ArrayList<>();
                            nombresWellness = new ArrayList<>();
                            nombresWellnessW = new ArrayList<>();
                            nombresSuen = new ArrayList<>();
                            nombresSuenW = new ArrayList<>();
                            nombresDolor = new ArrayList<>();
                            nombresDolorW = new ArrayList<>();
                            nombresFatiga = new ArrayList<>();
                            nombresFatigaW = new ArrayList<>();
                            nombresEstres = new ArrayList<>();
                            nombresEstresW = new ArrayList<>();
                            // An empty itemsTodos also makes openActivity refuse to export.
                            itemsTodos = new ArrayList<>();

                            rlVacio.setVisibility(View.VISIBLE);

                            listaCargada();
                            dismissCargando();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the previous charts and lists stay as they were. Only the
                        // progress dialog is closed.
                        System.out.println("error:" + e.getLocalizedMessage());
                        dismissCargando();
                    }
                });
    }

    /**
     * Also called from the export thread and from Firestore callbacks that can finish after the
     * activity is destroyed. In that case the dialog is left alone.
     */
    public void dismissCargando() {
        if (isDestroyed())
            return;

        if (cargando != null && cargando.isShowing()) {
            cargando.dismiss();
        }
    }

    /**
     * Drops inactive athletes, rebuilds every bar and name list from itemsTodos and the current
     * limits, appends the average bars, then draws the charts and closes the progress dialog.
     */
    private void generarDatos() {
        System.out.println("---generar datos: " + itemsTodos.size());

        /*elimino los usuarios que no estan activados actualmente*/
        int k = 0;
        // The index advances only when an item is kept, because remove() shifts the rest left. For
        // example, with [A, B inactive, C inactive, D], B is removed at index 1, C moves to 1 and
        // is removed too, and D is then checked at 1.
        while (k < itemsTodos.size()) {
            if (!itemsTodos.get(k).isActivo()) {
                System.out.println("---eliminando--: " + itemsTodos.get(k).getNombreAtleta());
                itemsTodos.remove(k);
            } else {
                k++;
            }
            System.out.println("-----------------");
        }

        if (itemsTodos.size() > 0) {
            rlVacio.setVisibility(View.GONE);
        } else {
            rlVacio.setVisibility(View.VISIBLE);
        }

        valPse = new ArrayList<>();
        valSesionPse = new ArrayList<>();
        valDuracion = new ArrayList<>();

        valWellnes = new ArrayList<>();
        valSuen = new ArrayList<>();
        valFati = new ArrayList<>();
        valMusc = new ArrayList<>();
        valEstr = new ArrayList<>();

        valWellnesWarning = new ArrayList<>();
        valSuenWarning = new ArrayList<>();
        valFatiWarning = new ArrayList<>();
        valMuscWarning = new ArrayList<>();
        valEstrWarning = new ArrayList<>();

        nombresTodos = new ArrayList<>();

        nombresWellness = new ArrayList<>();
        nombresWellnessW = new ArrayList<>();
        nombresSuen = new ArrayList<>();
        nombresSuenW = new ArrayList<>();
        nombresDolor = new ArrayList<>();
        nombresDolorW = new ArrayList<>();
        nombresFatiga = new ArrayList<>();
        nombresFatigaW = new ArrayList<>();
        nombresEstres = new ArrayList<>();
        nombresEstresW = new ArrayList<>();

        // Each list keeps its own x counter, so its bars run 0, 1, 2 and so on without gaps and
        // line up with the same indexes in its name list.
        int jWellness = 0;
        int jWellnessW = 0;

        int jSueno = 0;
        int jSuenoW = 0;

        int jDolor = 0;
        int jDolorW = 0;

        int jFatiga = 0;
        int jFatigaW = 0;

        int jEstres = 0;
        int jEstresW = 0;

        for (int i = 0; i < itemsTodos.size(); i++) {

            // Wellness and sleep count as normal only when strictly above their limit, so a value
            // equal to the limit is a warning. With a limit of 5, 5.0 goes to the warning list and
            // 5.1 to the normal list.
            if (itemsTodos.get(i).getWellness() > limitWellness) {
                valWellnes.add(new BarEntry(jWellness, itemsTodos.get(i).getWellness()));
                nombresWellness.add(itemsTodos.get(i).getNombreAtleta());
                jWellness++;
            } else {
                valWellnesWarning.add(new BarEntry(jWellnessW, itemsTodos.get(i).getWellness()));
                nombresWellnessW.add(itemsTodos.get(i).getNombreAtleta());
                jWellnessW++;
            }

            if (itemsTodos.get(i).getSueno() > limitSueno) {
                valSuen.add(new BarEntry(jSueno, itemsTodos.get(i).getSueno()));
                nombresSuen.add(itemsTodos.get(i).getNombreAtleta());
                jSueno++;
            } else {
                valSuenWarning.add(new BarEntry(jSuenoW, itemsTodos.get(i).getSueno()));
                nombresSuenW.add(itemsTodos.get(i).getNombreAtleta());
                jSuenoW++;
            }

            // Pain, fatigue and stress count as normal only when strictly below their limit, so
            // equality is a warning. With a limit of 5, 4 is normal and 5 is a warning.
            if (itemsTodos.get(i).getDolor() < limitDolor) {
                valMusc.add(new BarEntry(jDolor, itemsTodos.get(i).getDolor()));
                nombresDolor.add(itemsTodos.get(i).getNombreAtleta());
                jDolor++;
            } else {
                valMuscWarning.add(new BarEntry(jDolorW, itemsTodos.get(i).getDolor()));
                nombresDolorW.add(itemsTodos.get(i).getNombreAtleta());
                jDolorW++;
            }

            if (itemsTodos.get(i).getFatiga() < limitFatiga) {
                valFati.add(new BarEntry(jFatiga, itemsTodos.get(i).getFatiga()));
                nombresFatiga.add(itemsTodos.get(i).getNombreAtleta());
                jFatiga++;
            } else {
                valFatiWarning.add(new BarEntry(jFatigaW, itemsTodos.get(i).getFatiga()));
                nombresFatigaW.add(itemsTodos.get(i).getNombreAtleta());
                jFatigaW++;
            }

            if (itemsTodos.get(i).getEstres() < limitEstres) {
                valEstr.add(new BarEntry(jEstres, itemsTodos.get(i).getEstres()));
                nombresEstres.add(itemsTodos.get(i).getNombreAtleta());
                jEstres++;
            } else {
                valEstrWarning.add(new BarEntry(jEstresW, itemsTodos.get(i).getEstres()));
                nombresEstresW.add(itemsTodos.get(i).getNombreAtleta());
                jEstresW++;
            }

            nombresTodos.add(itemsTodos.get(i).getNombreAtleta());
            // The all-athlete lists use the item index as x, matching the position of that athlete
            // in nombresTodos.
            valDuracion.add(new BarEntry(i, itemsTodos.get(i).getDuracion()));
            valPse.add(new BarEntry(i, itemsTodos.get(i).getBorg()));
            valSesionPse.add(new BarEntry(i, itemsTodos.get(i).getBorg() * itemsTodos.get(i).getDuracion()));
        }

        // The average bar gets x equal to the athlete count. With 4 athletes its x is 4, matching
        // the fifth label that listaCargada appends. Its session-load value is mediaPSE times
        // duracionSesion, for example 6.5 × 90 = 585.
        valPse.add(new BarEntry(itemsTodos.size(), mediaPSE));
        valSesionPse.add(new BarEntry(itemsTodos.size(), mediaPSE * duracionSesion));

        //recargo la lista
        listaCargada();
        dismissCargando();
    }

    /**
     * Each split chart is shown and drawn only when its list has entries, and hidden otherwise.
     * The duration, PSE and session-load charts are always drawn.
     */
    private void listaCargada() {

        if (valWellnes.size() > 0) {
            findViewById(R.id.chart_wellnes).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_wellnes, TIPO_SUENO, valWellnes, nombresWellness, true);
        } else {
            findViewById(R.id.chart_wellnes).setVisibility(View.GONE);
        }

        if (valWellnesWarning.size() > 0) {
            findViewById(R.id.chart_wellnesW).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_wellnesW, TIPO_SUENO, valWellnesWarning, nombresWellnessW, true);
        } else {
            findViewById(R.id.chart_wellnesW).setVisibility(View.GONE);
        }

        if (valSuen.size() > 0) {
            findViewById(R.id.chart_sueno).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_sueno, TIPO_SUENO, valSuen, nombresSuen, true);
        } else {
            findViewById(R.id.chart_sueno).setVisibility(View.GONE);
        }

        if (valMusc.size() > 0) {
            findViewById(R.id.chart_musc).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_musc, TIPO_OTRO, valMusc, nombresDolor, true);
        } else {
            findViewById(R.id.chart_musc).setVisibility(View.GONE);
        }

        if (valFati.size() > 0) {
            findViewById(R.id.chart_fatiga).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_fatiga, TIPO_OTRO, valFati, nombresFatiga, true);
        } else {
            findViewById(R.id.chart_fatiga).setVisibility(View.GONE);
        }

        if (valEstr.size() > 0) {
            findViewById(R.id.chart_estres).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_estres, TIPO_OTRO, valEstr, nombresEstres, true);
        } else {
            findViewById(R.id.chart_estres).setVisibility(View.GONE);
        }

        if (valSuenWarning.size() > 0) {
            findViewById(R.id.chart_suenoW).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_suenoW, TIPO_SUENO, valSuenWarning, nombresSuenW, true);
        } else {
            findViewById(R.id.chart_suenoW).setVisibility(View.GONE);
        }

        if (valMuscWarning.size() > 0) {
            findViewById(R.id.chart_dolorW).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_dolorW, TIPO_OTRO, valMuscWarning, nombresDolorW, true);
        } else {
            findViewById(R.id.chart_dolorW).setVisibility(View.GONE);
        }

        if (valFatiWarning.size() > 0) {
            findViewById(R.id.chart_fatigaW).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_fatigaW, TIPO_OTRO, valFatiWarning, nombresFatigaW, true);
        } else {
            findViewById(R.id.chart_fatigaW).setVisibility(View.GONE);
        }

        if (valEstrWarning.size() > 0) {
            findViewById(R.id.chart_estresW).setVisibility(View.VISIBLE);
            crearGrafica(R.id.chart_estresW, TIPO_OTRO, valEstrWarning, nombresEstresW, true);
        } else {
            findViewById(R.id.chart_estresW).setVisibility(View.GONE);
        }


        // Drawn before the average label is appended, so the duration chart is labelled only with
        // athlete names. It passes false, so its axis is not capped at 10.
        crearGrafica(R.id.chart_duracion_jugador, TIPO_AZUL, valDuracion, nombresTodos, false);

        // The appended label becomes the last name, at the index of the average bar that
        // generarDatos added to valPse and valSesionPse. nombresTodos is rebuilt on every load, so
        // the label is added once per load.
        nombresTodos.add(getString(R.string.media_pse));
        crearGrafica(R.id.chart_pse, TIPO_AZUL_PROMEDIO, valPse, nombresTodos, true);
        crearGrafica(R.id.chart_sesion_pse, TIPO_AZUL_PROMEDIO, valSesionPse, nombresTodos, false);
    }

    /**
     * Sizes the chart at 100 pixels per bar, so 6 bars give 600 pixels and an empty list gives
     * height 0. The chart must sit inside a RelativeLayout for these params. Categories are
     * labelled through DayAxisValueFormatter from the name list. When limite is true the value
     * axis is fixed to 0 to 10, for score-scale metrics.
     */
    private void crearGrafica(int id, int tipo, ArrayList<BarEntry> valores, ArrayList<String> nombres, boolean limite) {

        HorizontalBarChart mChart = findViewById(id);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, valores.size() * 100);
        mChart.setLayoutParams(layoutParams);

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.setBackgroundColor(ContextCompat.getColor(this, R.color.fondo_card));

        mChart.getDescription().setEnabled(false);


        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        mChart.setDrawBorders(false);
        // Touch is disabled, so the chart cannot be scrolled or zoomed.
        mChart.setTouchEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 together with a high label count gives each integer x, and so each
        // athlete, its own label.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(30);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.snow));

        DayAxisValueFormatter dayAxisValueFormatter = new DayAxisValueFormatter(mChart);
        dayAxisValueFormatter.setFechas(nombres);
        xAxis.setValueFormatter(dayAxisValueFormatter);

        YAxis leftAxis = mChart.getAxisLeft();
        // These range settings still apply to the scale after the left axis is hidden below. Only
        // its drawing is turned off.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        if (limite) {
            leftAxis.setAxisMaximum(10f);
        }

        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        setData(mChart, tipo, valores);

        mChart.animateX(750);
        mChart.getLegend().setForm(Legend.LegendForm.LINE);
    }


    /**
     * Builds one data set with one colour per bar, chosen by dameGradiente. For TIPO_AZUL_PROMEDIO
     * the last bar, which is the appended average, is always green. The data set label is never
     * shown, because crearGrafica disables the legend.
     */
    private void setData(BarChart chart, int tipo, ArrayList<BarEntry> valores) {

        BarDataSet set1;

        set1 = new BarDataSet(valores, "The year 2017");

        set1.setDrawIcons(false);

        List<Integer> colors = new ArrayList<>();

        for (int i = 0; i < valores.size(); i++) {
            // the last bar of an average chart is the team average
            if (i == valores.size() - 1 && tipo == TIPO_AZUL_PROMEDIO) {
                colors.add(ContextCompat.getColor(this, R.color.green_A400));
            } else {
                colors.add(dameGradiente(valores.get(i).getY(), tipo));
            }
        }

        System.out.println("-------------------------");


        set1.setColors(colors);
        set1.setValueTextColor(ContextCompat.getColor(this, R.color.snow));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // A bar width of 0.9 x-units leaves a 0.1 gap between neighbouring bars.
        data.setBarWidth(.9f);

        chart.setData(data);
    }

    /**
     * Picks a bar colour from the value and type. The cutoffs are fixed and do not follow the
     * user's alert limits. For TIPO_OTRO, 5 or more is red, 3.3 or less is green and anything
     * between is yellow, so 4 is yellow. Both blue types are always blue. Every other type,
     * including TIPO_SUENO, is green from 6.6, red at 5 or less and yellow between, so 6 is
     * yellow.
     */
    private Integer dameGradiente(float valor, int tipo) {

        int rojoClaro = ContextCompat.getColor(this, R.color.red_A100);
        int verdeClaro = ContextCompat.getColor(this, R.color.green_A100);
        int azulClaro = ContextCompat.getColor(this, R.color.blue_A100);
        int amarilloClaro = ContextCompat.getColor(this, R.color.yellow_A100);
        int naranjaClaro = ContextCompat.getColor(this, R.color.deep_orange_A100);

        int rojoFuerte = ContextCompat.getColor(this, R.color.red_A400);
        int verdeFuerte = ContextCompat.getColor(this, R.color.green_A400);
        int azulFuerte = ContextCompat.getColor(this, R.color.blue_A400);
        int amarilloFuerte = ContextCompat.getColor(this, R.color.yellow_A400);
        int naranjaFuerte = ContextCompat.getColor(this, R.color.deep_orange_A400);


        if (tipo == TIPO_OTRO) {
            if (valor >= 5) {
                return rojoFuerte;
            } else if (valor <= 3.3f) {
                return verdeFuerte;
            } else {
                return amarilloFuerte;
            }
        } else if (tipo == TIPO_AZUL || tipo == TIPO_AZUL_PROMEDIO) {
            return azulFuerte;
        } else {
            if (valor >= 6.6f) {
                return verdeFuerte;
            } else if (valor <= 5) {
                return rojoFuerte;
            } else {
                return amarilloFuerte;
            }
        }
    }

    /**
     * Maps a value v from 1 to 9 to 10 − v, so 3 becomes 7 and 5 stays 5. Any other input returns
     * 0.
     */
    private int invertir(int valor) {
        switch (valor) {
            case 1:
                return 9;
            case 2:
                return 8;
            case 3:
                return 7;
            case 4:
                return 6;
            case 5:
                return 5;
            case 6:
                return 4;
            case 7:
                return 3;
            case 8:
                return 2;
            case 9:
                return 1;
        }
        return 0;
    }
}
