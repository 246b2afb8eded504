/*
 * Shows one athlete's training results as daily and weekly bar charts and can export them, with
 * snapshots of the chart cards, to an .xls workbook. cargarTodos fetches the athlete's full result
 * history from Firestore; generarDatos turns it into one ReporteAtleta per day, with exponentially
 * smoothed acute and chronic loads, plus ReporteSemanal week summaries; listaCargada then draws
 * only the entries that fall inside the selected range. That range (fechaInicio/fechaFin, epoch
 * millis) is shared state: showCalendario changes it and reloads everything. Export passes through
 * a permission check and a file-name dialog, then runs exportToExcel on a worker thread that reads
 * reportes and the on-screen chart cards and reports back to the main thread through
 * manejadorTerminado. The static idPlantel, idAtleta, nombrePlantel and nombreJugador are read in
 * onCreate and cargarTodos, so they need values before the activity is created.
 */
package com.eltevik.trainingfeel.pantallas;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.ReporteAtleta;
import com.eltevik.trainingfeel.model.ReporteSemanal;
import com.eltevik.trainingfeel.model.Resultado;
import com.eltevik.trainingfeel.utils.DayAxisValueFormatter;
import com.eltevik.trainingfeel.utils.Dialogo;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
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
import java.util.Date;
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

public class ReporteAtletaActivity extends AppCompatActivity {

    /**
     * Entries for the daily charts: one BarEntry per report inside the range, with x set to
     * consecutive positions. generarDatos rebuilds them, or cargarTodos empties them when there
     * are no results, before each listaCargada call.
     */
    ArrayList<BarEntry> valMediaWell;
    ArrayList<BarEntry> valSuen;
    ArrayList<BarEntry> valFati;
    ArrayList<BarEntry> valEstr;
    ArrayList<BarEntry> valMusc;
    ArrayList<BarEntry> valDuracion;
    ArrayList<BarEntry> valMediaPse;
    ArrayList<BarEntry> valSesionPse;
    ArrayList<BarEntry> valRatio;
    /**
     * Entries for the weekly charts: one per ReporteSemanal that overlaps the range, labelled
     * through semanas.
     */
    ArrayList<BarEntry> valMediaSemanal;
    ArrayList<BarEntry> valCargaTotal;
    ArrayList<BarEntry> valPorcentajes;
    ArrayList<BarEntry> valDesviacion;
    ArrayList<BarEntry> valMonotonia;
    ArrayList<BarEntry> valImpacto;

    /**
     * X-axis labels in "d/M" form for the daily charts, kept index-aligned with the daily entry
     * lists; fechasRatio plays the same role for valRatio.
     */
    ArrayList<String> fechas;
    ArrayList<String> fechasRatio;
    /**
     * Target of the latest export. It is set in the file-name dialog, then read by exportToExcel
     * on the worker thread and by the open-file dialog afterwards.
     */
    static File file;

    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * This activity, used as the Context for dialogs, snackbars and helpers, including from
     * anonymous listeners and the export thread.
     */
    ReporteAtletaActivity instancia;
    TextView tvFecha;
    RelativeLayout rlVacio;
    RelativeLayout parent;
    /**
     * The single progress dialog in use, whether for loading or for creating a file;
     * dismissCargando closes whichever one is current.
     */
    ProgressDialog cargando;
    /**
     * One entry per walked calendar day from the first result onward (more when several results
     * share a day), in date order and across the whole history, not only the selected range.
     */
    ArrayList<ReporteAtleta> reportes;
    ArrayList<ReporteSemanal> reporteSemanal;

    public static String idPlantel;
    public static String idAtleta;
    public static String nombrePlantel;
    public static String nombreJugador;
    /**
     * items holds the results inside the selected range; openActivity only exports when it is
     * non-empty. itemsTodos holds every fetched result, minus the leading inactive or zero-borg
     * ones.
     */
    List<Resultado> items;
    List<Resultado> itemsTodos;
    /**
     * Receives RESULTADO_OK or RESULTADO_ERROR from the export thread.
     */
    Handler manejadorTerminado;

    /**
     * Week numbers used as x labels on the weekly charts, one per weekly entry.
     */
    ArrayList<String> semanas;

    /**
     * Selected range in epoch milliseconds. It defaults to the last seven days; showCalendario
     * sets it to the start and end of the chosen days in UTC.
     */
    long fechaInicio;
    long fechaFin;
    static final int RESULTADO_OK = 0;
    static final int RESULTADO_ERROR = 1;

    public static final double CELL_DEFAULT_HEIGHT = 17;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids are restored before cargarTodos builds its query path from them.
        if (savedInstanceState != null) {
            idPlantel = savedInstanceState.getString("idPlantel");
            idAtleta = savedInstanceState.getString("idAtleta");
        }
        instancia = this;
        setContentView(R.layout.activity_detalle_atleta);
        parent = findViewById(R.id.parent);

        // Registers these StAX factory class names as process-wide system properties before any
        // export can run.
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory",
                "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory",
                "com.fasterxml.aalto.stax.EventFactoryImpl");

        rlVacio = findViewById(R.id.rl_vacio);
        tvFecha = findViewById(R.id.tv_fecha);

        Window window = getWindow();

        // Clears translucency and enables drawing the system bar background, so the status bar
        // color set below takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        TextView tvNombre = findViewById(R.id.tv_nombre);
        tvNombre.setText(nombreJugador);

        TextView tvEquipo = findViewById(R.id.tv_equipo);
        tvEquipo.setText(nombrePlantel);

        CardView cardFecha = findViewById(R.id.card_fecha_grande);

        cardFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendario();
            }
        });

        CardView cardFechaPequenio = findViewById(R.id.card_fecha);
        cardFechaPequenio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendario();
            }
        });
        CardView cardExportar = findViewById(R.id.card_exportar);

        // The export card's color mirrors PlantelActivity.subPremium: with 0 it is yellow and a
        // tap opens the premium dialog instead of exporting.
        if (PlantelActivity.subPremium == 0) {
            cardExportar.setCardBackgroundColor(getResources().getColor(R.color.yellow_A700));
        } else {
            cardExportar.setCardBackgroundColor(getResources().getColor(R.color.red_A700));
        }

        cardExportar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // checkPermission() is true only when both storage permissions are missing. In
                // that case the request flow runs, and it ends in openActivity once access is
                // granted; otherwise the file-name dialog opens at once.
                if (PlantelActivity.subPremium == 0) {
                    showPremiumDialog();
                } else {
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


        // Default range is the seven days ending now. 86400000 * 7 = 604,800,000 ms, which fits in
        // int before being widened to long.
        Calendar c = Calendar.getInstance();
        fechaFin = c.getTimeInMillis();
        fechaInicio = fechaFin - 86400000 * 7;

        // Starts the asynchronous load; the charts are drawn from its Firestore callback.
        cargarTodos();

        // The Handler is created on the main thread and so bound to its Looper. The export
        // thread's sendEmptyMessage therefore shows the result dialogs on the UI thread, unless
        // the screen was destroyed meanwhile.
        manejadorTerminado = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (isDestroyed()) {
                    return false;
                }
                if (msg.what == RESULTADO_OK) {
                    dialogAbrirArchivo();
                } else {
                    errorExportando();
                }
                return false;
            }
        });

    }

    /**
     * Full-width, untitled premium notice that only offers a cancel button.
     */
    private void showPremiumDialog() {
        // Custom Dialog
        final Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_premium);
        customDialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window's attributes are copied, widened to MATCH_PARENT and applied after show(), so
        // the shown dialog spans the screen width.
        layoutParams.copyFrom(customDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        customDialog.findViewById(R.id.card_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
        customDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Shown after a successful export; confirming opens the static file in an external viewer.
     */
    private void dialogAbrirArchivo() {
        // Custom Dialog
        final Dialog customDialog = new Dialog(instancia);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_abrir_archivo);
        customDialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(customDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        customDialog.findViewById(R.id.ib_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        customDialog.findViewById(R.id.card_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                openFolder(file);
            }
        });

        customDialog.show();
        customDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Returns true only when neither WRITE_EXTERNAL_STORAGE nor READ_EXTERNAL_STORAGE is granted;
     * if either is granted the result is false.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(instancia,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(instancia,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for both storage permissions, or goes straight to openActivity when at least one is
     * already granted (the same test as checkPermission).
     */
    private void requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(instancia, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(instancia,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The explanatory dialog is shown only when the system reports a rationale for both
            // permissions; its positive button issues the same request as the else branch.
            if (ActivityCompat.shouldShowRequestPermissionRationale(instancia, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(instancia, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(instancia);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle(getString(R.string.permission_necessary));
                alertBuilder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(instancia, new String[]{android.Manifest.permission
                                .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                });

                AlertDialog alert = alertBuilder.create();
                alert.show();
                System.out.println("permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(instancia, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            openActivity();
        }
    }

    /**
     * Continues to openActivity only when every returned result is granted; a denial or an empty
     * result array only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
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
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the file-name dialog, or shows a red snackbar when no results fall inside the selected
     * range.
     */
    private void openActivity() {
        if (items != null && items.size() > 0) {
            final Dialog customDialog = new Dialog(instancia);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.dialog_exportar_archivo);
            customDialog.setCancelable(true);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(customDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            final EditText etNombre = customDialog.findViewById(R.id.et_nombre);
            Calendar c = Calendar.getInstance();
            // The default file name is the player's name followed by today's date in dd-MM-yy
            // form, using the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
            String fechaCadena = sdf.format(c.getTime());
            etNombre.setText(nombreJugador + " " + fechaCadena);

            final CardView cardParent = customDialog.findViewById(R.id.parent);
            customDialog.findViewById(R.id.ib_cerrar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });

            customDialog.findViewById(R.id.card_crear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A name shorter than three characters after trimming is rejected both inline
                    // on the field and with a snackbar, and the dialog stays open.
                    if (etNombre.getText().toString().trim().length() < 3) {
                        etNombre.setError(instancia.getString(R.string.file_vacio));
                        snackError(cardParent, instancia.getString(R.string.file_vacio));
                    } else {
                        // Files go into a TrainingFeel folder inside the app-specific external
                        // files directory, which is created when missing.
                        File folder = instancia.getExternalFilesDir(null);
                        File folderTrainingFeel = new File(folder.getAbsolutePath() + "/TrainingFeel");
                        System.out.println("---DIRECTORIO:" + folderTrainingFeel.getAbsolutePath());
                        if (!folderTrainingFeel.isDirectory()) {
                            folderTrainingFeel.mkdirs();
                        }

                        // Slashes become dashes so the name cannot point into a subfolder; the
                        // same cleaned name is passed to exportToExcel.
                        file = new File(folderTrainingFeel, etNombre.getText().toString().replaceAll("/", "-") + ".xls");

                        // An existing file is never overwritten; the user must pick another name.
                        if (file.exists()) {
                            snackError(cardParent, instancia.getString(R.string.archivo_existe));
                        } else {
                            customDialog.dismiss();
                            cargando = ProgressDialog.show(instancia, "", ReporteAtletaActivity.this.getString(R.string.creando), true);

                            // Export runs off the main thread because it builds images and writes
                            // the workbook. It waits one second, then exports; the thread ends the
                            // progress dialog and signals through manejadorTerminado.
                            Thread th = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        sleep(1000);
                                        exportToExcel(etNombre.getText().toString().replaceAll("/", "-"));
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            th.start();
                        }
                    }
                }
            });

            customDialog.show();
            customDialog.getWindow().setAttributes(layoutParams);
        } else {
            snackError(parent, instancia.getString(R.string.no_hay_datos));
        }
    }

    /**
     * Short snackbar on the given view with a red background, used for every validation and
     * no-data message here.
     */
    private void snackError(View view, String mensaje) {
        Snackbar snack = Snackbar.make(view, mensaje, Snackbar.LENGTH_SHORT);
        View snackView = snack.getView();
        snackView.setBackgroundColor(ContextCompat.getColor(instancia, R.color.red_A700));
        snack.setActionTextColor(Color.WHITE);
        snack.show();
    }

    /**
     * Draws the view into a bitmap of its current size over the fondo_lindo color. The view must
     * already be laid out: Bitmap.createBitmap throws IllegalArgumentException for zero width or
     * height, and exportToExcel treats that as a failed export.
     */
    public Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(instancia.getResources().getColor(R.color.fondo_lindo));
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * PNG bytes of the view snapshot, as WritableImage expects; PNG is lossless, so the quality
     * argument has no effect.
     */
    private byte[] crearImagen(View view) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = getBitmapFromView(view);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }

    /**
     * Copies a raw resource into the app's private files once and reuses that copy on later calls.
     * The buffer is sized from available(), and an IOException only logs and still returns the
     * File handle.
     */
    private File resToFile(int id, String nombre) {
        File file = instancia.getFileStreamPath(nombre);
        if (file.exists())
            return file;
        try {
            InputStream inputStream = getResources().openRawResource(id);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            FileOutputStream fileOutputStream = instancia.openFileOutput(nombre, Context.MODE_PRIVATE);
            fileOutputStream.write(buffer);
            fileOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Writes sheet 0 (named after the team) with a banner and a row per report, and sheet 1 with
     * the banner and a stacked snapshot of each chart card. Every failure path closes the progress
     * dialog and posts RESULTADO_ERROR; only a completed write and close posts RESULTADO_OK.
     */
    private void exportToExcel(String nombreArchivo) {
        WorkbookSettings workbookSettings = new WorkbookSettings();
        workbookSettings.setLocale(new Locale("en", "EN"));

        int indexCelda = 0;
        int indexFila = 0;

        // Cell formats: a light-blue header, bordered data cells, and four fills used to grade the
        // ratio column.
        WritableCellFormat formatDatosCelda = new WritableCellFormat();
        WritableCellFormat formatEmpty = new WritableCellFormat();
        WritableCellFormat formatCabeceraCelda = new WritableCellFormat();
        WritableCellFormat formatRojo = new WritableCellFormat();
        WritableCellFormat formatNaranja = new WritableCellFormat();
        WritableCellFormat formatAmarillo = new WritableCellFormat();
        WritableCellFormat formatVerde = new WritableCellFormat();
        Label celda;

        try {
            formatCabeceraCelda.setBackground(Colour.LIGHT_BLUE);
            formatCabeceraCelda.setShrinkToFit(true);
            formatCabeceraCelda.setAlignment(Alignment.CENTRE);

            formatDatosCelda.setBorder(Border.ALL, BorderLineStyle.MEDIUM);

            formatEmpty.setBackground(Colour.AUTOMATIC);
            formatEmpty.setShrinkToFit(true);
            formatEmpty.setAlignment(Alignment.CENTRE);

            formatDatosCelda.setBackground(Colour.AUTOMATIC);
            formatDatosCelda.setAlignment(Alignment.CENTRE);
            formatDatosCelda.setShrinkToFit(true);
            formatDatosCelda.setBorder(Border.ALL, BorderLineStyle.THIN);

            formatRojo.setBackground(Colour.RED);
            formatRojo.setAlignment(Alignment.CENTRE);
            formatRojo.setShrinkToFit(true);
            formatRojo.setBorder(Border.ALL, BorderLineStyle.THIN);

            formatNaranja.setBackground(Colour.LIGHT_ORANGE);
            formatNaranja.setAlignment(Alignment.CENTRE);
            formatNaranja.setShrinkToFit(true);
            formatNaranja.setBorder(Border.ALL, BorderLineStyle.THIN);

            formatAmarillo.setBackground(Colour.YELLOW);
            formatAmarillo.setAlignment(Alignment.CENTRE);
            formatAmarillo.setShrinkToFit(true);
            formatAmarillo.setBorder(Border.ALL, BorderLineStyle.THIN);

            formatVerde.setBackground(Colour.BRIGHT_GREEN);
            formatVerde.setAlignment(Alignment.CENTRE);
            formatVerde.setShrinkToFit(true);
            formatVerde.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
            dismissCargando();
            manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
            return;
        }
        // Set when any banner or chart image step throws, so the export stops before any data is
        // written.
        boolean errorImagenes = false;
        try {
            System.out.println("exportar 6");

            file.setWritable(true);
            WritableWorkbook workbook = Workbook.createWorkbook(file, workbookSettings);
            WritableSheet hojaDatos = workbook.createSheet(nombrePlantel, 0);
            WritableSheet hojaGraficas = workbook.createSheet(getString(R.string.graficas), 1);

            int anchoColumna = 15;

            // Prefills 20 columns by 17 rows of both sheets with blank centered cells at width 15,
            // the area the banner covers. A WriteException only stops the current column, because
            // the break leaves the inner loop.
            for (int i = 0; i < 20; i++) {
                hojaDatos.setColumnView(i, anchoColumna);
                hojaGraficas.setColumnView(i, anchoColumna);
                for (int j = 0; j < 17; j++) {
                    try {
                        hojaDatos.addCell(new Label(i, j, " ", formatEmpty));
                        hojaGraficas.addCell(new Label(i, j, " ", formatEmpty));
                    } catch (WriteException e) {
                        System.out.println("---error:" + e.getLocalizedMessage());
                        e.printStackTrace();
                        break;
                    }
                }
            }
            try {

                // The banner is copied to a private file once, then placed over columns 0 to 9 and
                // rows 0 to 16 on both sheets.
                File banner = resToFile(R.drawable.banner_new, "banner_new.png");

                hojaDatos.addImage(new WritableImage(0, 0, 10, CELL_DEFAULT_HEIGHT, banner));

                // The wellness card's pixel size sets the aspect ratio used for every chart image.
                // With ancho 60, a 1080 by 540 px card gives proporcion 2 and alto 30 rows per
                // image.
                CardView card = findViewById(R.id.card_wellness);

                int widthCard = card.getWidth();
                int heightCard = card.getHeight();

                hojaGraficas.addImage(new WritableImage(0, 0, 10, CELL_DEFAULT_HEIGHT, banner));

                float proporcion = (float) widthCard / heightCard;
                float ancho = 60;
                int alto = (int) (ancho / proporcion);

                // Snapshots are stacked in column 0, each 10 columns wide and alto rows tall.
                // Image k (k ≥ 1) starts at the base offset plus alto*k plus k+1, so with alto 30
                // the next two start 32 and 63 rows below the base, leaving a one-row gap between
                // images.
                hojaGraficas.addImage(new WritableImage(0, 19.941176470588236, 10, alto, crearImagen(card)));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto + 2, 10, alto, crearImagen(findViewById(R.id.card_sueno))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 2 + 3, 10, alto, crearImagen(findViewById(R.id.card_musc))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 3 + 4, 10, alto, crearImagen(findViewById(R.id.card_fatiga))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 4 + 5, 10, alto, crearImagen(findViewById(R.id.card_estres))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 5 + 6, 10, alto, crearImagen(findViewById(R.id.card_duracion))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 6 + 7, 10, alto, crearImagen(findViewById(R.id.card_pse))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 7 + 8, 10, alto, crearImagen(findViewById(R.id.card_sesion_pse))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 8 + 9, 10, alto, crearImagen(findViewById(R.id.card_ratio))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 9 + 10, 10, alto, crearImagen(findViewById(R.id.card_media_semanal))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 10 + 11, 10, alto, crearImagen(findViewById(R.id.card_carga_total))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 11 + 12, 10, alto, crearImagen(findViewById(R.id.card_porcentaje))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 12 + 13, 10, alto, crearImagen(findViewById(R.id.card_monotonia))));
                hojaGraficas.addImage(new WritableImage(0, 18.941176470588236 + alto * 13 + 14, 10, alto, crearImagen(findViewById(R.id.card_impacto))));

            } catch (Exception ex) {
                System.out.println(ex.getLocalizedMessage());
                errorImagenes = true;
            }

            if (errorImagenes) {
                dismissCargando();
                manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
                return;
            }

            // The header goes on row 21 as 14 columns in a fixed order, and each report takes the
            // next row from 22 onward. Rows cover the whole reportes history, not only the
            // selected range.
            try {
                indexCelda = 0;
                indexFila = 21;

                celda = new Label(indexCelda++, indexFila, getString(R.string.semana), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.nombre), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.fecha), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.duracion), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.media_wellness), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.sueno), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.dolor), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.fatiga), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.estres), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.media_pse), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.sesion_pse), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.carga_cronica), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.carga_aguda), formatCabeceraCelda);
                hojaDatos.addCell(celda);

                celda = new Label(indexCelda++, indexFila, getString(R.string.ratio), formatCabeceraCelda);
                hojaDatos.addCell(celda);


                // Dates are formatted in the device's zone as dd/MM/yy, the local day that each
                // report and the date labels on screen stand for.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
                df.setTimeZone(TimeZone.getDefault());

                for (int i = 0; i < reportes.size(); i++) {
                    indexCelda = 0;
                    indexFila++;
                    System.out.println("---nombre:" + reportes.get(i).getNombre());
                    System.out.println("---fecha0:" + reportes.get(i).getFecha().toString());
                    System.out.println("--------------------");

                    celda = new Label(indexCelda, indexFila, reportes.get(i).getSemana() + "", formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, reportes.get(i).getNombre(), formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, df.format(reportes.get(i).getFecha().getTime()), formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, reportes.get(i).getDuracion() + "", formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    // The %.1f and %.3f formats use the default locale, so the decimal separator
                    // follows the device language.
                    celda = new Label(indexCelda, indexFila, String.format("%.1f", reportes.get(i).getMediaWellness()), formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, reportes.get(i).getSueno() + "", formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, reportes.get(i).getDolor() + "", formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, reportes.get(i).getFatiga() + "", formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, reportes.get(i).getEstres() + "", formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, String.format("%.1f", reportes.get(i).getMediaPse()), formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, String.format("%.1f", reportes.get(i).getSesionPse()), formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, String.format("%.1f", reportes.get(i).getCargaCronica()), formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    celda = new Label(indexCelda, indexFila, String.format("%.1f", reportes.get(i).getCargaAguda()), formatDatosCelda);
                    hojaDatos.addCell(celda);
                    indexCelda++;

                    // The ratio cell is graded in bands matching chart type 3. For example, 1.55
                    // or 0.55 is red, 1.45 or 0.65 is orange, 1.35 or 0.75 is yellow, and 1.0 is
                    // green; each boundary value belongs to the stronger band above it.
                    float ratio = reportes.get(i).getRatio();

                    if (ratio >= 1.5F || ratio <= 0.6F) {
                        celda = new Label(indexCelda, indexFila, String.format("%.3f", ratio), formatRojo);
                        hojaDatos.addCell(celda);
                        indexCelda++;
                    } else if (ratio >= 1.4F || ratio <= 0.7F) {
                        celda = new Label(indexCelda, indexFila, String.format("%.3f", ratio), formatNaranja);
                        hojaDatos.addCell(celda);
                        indexCelda++;
                    } else if (ratio > 1.3F || ratio < 0.8F) {
                        celda = new Label(indexCelda, indexFila, String.format("%.3f", ratio), formatAmarillo);
                        hojaDatos.addCell(celda);
                        indexCelda++;
                    } else {
                        celda = new Label(indexCelda, indexFila, String.format("%.3f", ratio), formatVerde);
                        hojaDatos.addCell(celda);
                        indexCelda++;
                    }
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

            // The workbook is written first and then closed; a failure to close is reported as an
            // export error even though the write has finished.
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
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("error 4");
            dismissCargando();
            manejadorTerminado.sendEmptyMessage(RESULTADO_ERROR);
            return;
        }

    }


    /**
     * Population standard deviation, dividing by n and not n-1. For 2,4,4,4,5,5,7,9 the mean is 5,
     * the squared deviations add up to 32, and the result is sqrt(32/8) = 2. An empty list gives
     * 0/0, which is NaN.
     */
    public static double calculateSD(ArrayList<Float> numArray) {
        double sum = 0.0, standardDeviation = 0.0;
        int length = numArray.size();

        for (float num : numArray) {
            sum += num;
        }

        double mean = sum / length;

        for (float num : numArray) {
            standardDeviation += Math.pow(num - mean, 2);
        }

        return Math.sqrt(standardDeviation / length);
    }

    /**
     * Calendar.DAY_OF_WEEK numbers days from Sunday = 1, so 2 is Monday, checked in the device's
     * time zone.
     */
    private boolean esLunes(Date fecha) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTime(fecha);
        int dia = c.get(Calendar.DAY_OF_WEEK);
        return dia == Calendar.MONDAY;
    }


    private void errorExportando() {
        Dialogo.dialogError(instancia, R.string.error_exportando);
    }

    private void errorAbriendoCarpeta() {
        Dialogo.dialogError(instancia, R.string.error_carpeta_desc);
    }


    /**
     * Abre el archivo exportado con una aplicación que pueda mostrar hojas de Excel.
     *
     * @param f archivo a abrir
     */
    private void openFolder(File f) {
        // Opens the exported file with any app that handles the Excel MIME type, without keeping
        // the launched screen in history.
        System.out.println("openFolder:" + f.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(instancia, instancia.getPackageName() + ".provider", f);
            intent.setDataAndType(uri, "application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(f);
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        }
        try {

            // When no installed app handles the type, an error dialog is shown instead of letting
            // the exception escape.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            errorAbriendoCarpeta();
        }
    }

    /**
     * Opens a date-range picker preselected with the current range; on confirmation it rewrites
     * the range and reloads.
     */
    private void showCalendario() {
        System.out.println("---showCalendario");
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setSelection(new Pair<>(fechaInicio, fechaFin));
        final MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        picker.show(getSupportFragmentManager(), "RangePicker");
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {

                // The picker returns UTC-midnight millis. The start is set to 00:00:00 UTC and the
                // end to 23:59:59 UTC, so a range that starts and ends on the same day still spans
                // that whole day.
                Calendar calendario = Calendar.getInstance();
                calendario.setTimeZone(TimeZone.getTimeZone("UTC"));
                calendario.setTimeInMillis(selection.first);
                calendario.set(Calendar.HOUR_OF_DAY, 0);
                calendario.set(Calendar.MINUTE, 0);
                calendario.set(Calendar.SECOND, 0);
                fechaInicio = calendario.getTimeInMillis();

                calendario.setTimeInMillis(selection.second);
                calendario.set(Calendar.HOUR_OF_DAY, 23);
                calendario.set(Calendar.MINUTE, 59);
                calendario.set(Calendar.SECOND, 59);
                fechaFin = calendario.getTimeInMillis();

                // Reloads the whole history, because generarDatos recomputes everything from
                // itemsTodos for the new range.
                cargarTodos();
            }
        });
    }

    /**
     * Only the two ids are saved; the names and the range are not kept in the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("idPlantel", idPlantel);
        outState.putString("idAtleta", idAtleta);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            idPlantel = savedInstanceState.getString("idPlantel");
            idAtleta = savedInstanceState.getString("idAtleta");
        }
    }

    /**
     * Shows the range label, then fetches every result for this athlete in ascending date order.
     * Results before the range are kept so the smoothed loads carry the earlier history.
     */
    public void cargarTodos() {

        // The label is formatted in UTC, matching how showCalendario stored the day boundaries.
        Date date1 = new Date(fechaInicio);
        Date date2 = new Date(fechaFin);

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = df.format(date1) + " - " + df.format(date2);
        tvFecha.setText(dateString);

        cargando = ProgressDialog.show(instancia, "", getString(R.string.cargando), true);
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // The query is scoped to the signed-in user's team document and filtered by idAtleta;
        // getUid is called on the current user with no null check.
        db.collection("usuarios")
                .document(firebaseUser.getUid())
                .collection("planteles")
                .document(idPlantel)
                .collection("resultados")
                .whereEqualTo("idAtleta", idAtleta)
                .orderBy("fecha", Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {

                        // When results exist, generarDatos closes the progress dialog itself. With
                        // none, every entry list is reset so the charts draw empty and the empty
                        // view shows.
                        if (!documentSnapshots.isEmpty()) {
                            itemsTodos = documentSnapshots.toObjects(Resultado.class);
                            generarDatos();
                        } else {
                            items = new ArrayList<>();
                            itemsTodos = new ArrayList<>();
                            valDuracion = new ArrayList<>();
                            valMediaWell = new ArrayList<>();
                            valMediaPse = new ArrayList<>();
                            valSesionPse = new ArrayList<>();
                            valRatio = new ArrayList<>();
                            valMediaSemanal = new ArrayList<>();
                            valCargaTotal = new ArrayList<>();
                            valPorcentajes = new ArrayList<>();
                            valDesviacion = new ArrayList<>();
                            valMonotonia = new ArrayList<>();
                            valImpacto = new ArrayList<>();
                            valSuen = new ArrayList<>();
                            valFati = new ArrayList<>();
                            valMusc = new ArrayList<>();
                            valEstr = new ArrayList<>();
                            rlVacio.setVisibility(View.VISIBLE);
                            listaCargada();
                            dismissCargando();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // A failed query only logs and closes the progress dialog; the charts keep
                    // their previous data.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("error:" + e.getLocalizedMessage());
                        dismissCargando();
                    }
                });
    }

    /**
     * Called from Firestore callbacks and the export thread, which can finish after the activity
     * is gone, so a destroyed activity's dialog is left alone.
     */
    public void dismissCargando() {
        if (isDestroyed()) {
            return;
        }
        if (cargando != null && cargando.isShowing()) {
            cargando.dismiss();
        }
    }


    /**
     * Builds every chart series from itemsTodos. It walks day by day from the first result,
     * computes smoothed loads and one report per day, groups reports into Monday-based weeks, and
     * keeps only the range entries for the charts.
     */
    private void generarDatos() {

        items = new ArrayList<>();
        System.out.println("---generar datos: " + itemsTodos.size());
        // Leading results that are inactive or have borg 0 are dropped, so the walk and the load
        // seed start at the first result with a real load. The same results later in the list are
        // kept.
        while (itemsTodos.size() > 0 && (!itemsTodos.get(0).isActivo() || itemsTodos.get(0).getBorg() == 0)) {
            System.out.println("---eliminando--: " + itemsTodos.get(0).getFecha());
            itemsTodos.remove(0);
            System.out.println("-----------------");
        }


        // The range is cut to whole seconds so it can be compared with Firestore Timestamps; both
        // ends are inclusive.
        Timestamp fechaInicioTS = new Timestamp(fechaInicio / 1000, 0);
        Timestamp fechaFinTS = new Timestamp(fechaFin / 1000, 0);

        for (int i = 0; i < itemsTodos.size(); i++) {
            System.out.println("----------------------------");
            if (itemsTodos.get(i).getFecha().compareTo(fechaInicioTS) < 0) {
                continue;
            }
            if (itemsTodos.get(i).getFecha().compareTo(fechaFinTS) > 0) {
                continue;
            }
            items.add(itemsTodos.get(i));
        }

        if (items.size() > 0) {
            rlVacio.setVisibility(View.GONE);
        } else {
            rlVacio.setVisibility(View.VISIBLE);
        }


        valDuracion = new ArrayList<>();
        valMediaWell = new ArrayList<>();
        valMediaPse = new ArrayList<>();
        valSesionPse = new ArrayList<>();

        valSuen = new ArrayList<>();
        valFati = new ArrayList<>();
        valMusc = new ArrayList<>();
        valEstr = new ArrayList<>();

        fechas = new ArrayList<>();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        ArrayList<Float> cargasAguda = new ArrayList<>();
        ArrayList<Float> cargasCronicas = new ArrayList<>();
        reportes = new ArrayList<>();
        reporteSemanal = new ArrayList<>();

        // After trimming, an empty history shows the empty view and returns before listaCargada,
        // so the charts keep what they showed before.
        if (itemsTodos.size() == 0) {
            rlVacio.setVisibility(View.VISIBLE);
            dismissCargando();
            return;
        }

        // The walk spans from the first result to the last. A single result gets a one-day span so
        // the loop still runs.
        long segundosInicio = itemsTodos.get(0).getFecha().getSeconds();

        long segundosFin;
        if (itemsTodos.size() == 1) {
            segundosFin = segundosInicio + 86400; // 86400 = 24 hrs;
        } else {
            segundosFin = itemsTodos.get(itemsTodos.size() - 1).getFecha().getSeconds();
        }
        System.out.println("---segInicio :" + segundosInicio);
        System.out.println("---segFin :" + segundosFin);

        // Number of days to walk, rounded up. For example, a first result on Monday at 08:00 and a
        // last one on Wednesday at 20:00 are 2.5 days apart, which gives 3.
        float dias = (int) Math.ceil(((segundosFin - segundosInicio) / 86400f));
        System.out.println("---dias:" + dias);

        // The first active result's load (borg × duracion) seeds both averages. Smoothing that
        // first day against itself keeps it unchanged: load 400 gives acute 400 and chronic 400.
        float cargaP = 0;
        if (itemsTodos.get(0).isActivo()) {
            cargaP = itemsTodos.get(0).getBorg() * itemsTodos.get(0).getDuracion(); // primera suma de cargas
        }

        cargasCronicas.add(cargaP); // CRONICA INICIAL
        cargasAguda.add(cargaP); // AGUDA INICIAL

        // This is the day being walked, starting at the first result's instant in the device's
        // time zone.
        Calendar calendarioLocal = Calendar.getInstance();
        calendarioLocal.setTimeInMillis(itemsTodos.get(0).getFecha().getSeconds() * 1000);

        int pos = 0;
        int indice = 0;
        int semana = 1;
        int diaContado = 0;

        // pos counts walked days and indice counts consumed results. The loop ends at the last day
        // or when the results run out.
        while (pos <= dias && indice < itemsTodos.size()) {

            // The week number goes up once when a walked day after the first is a Monday, even
            // when that day has several results.
            if (pos != diaContado && esLunes(calendarioLocal.getTime())) {
                semana++;
                diaContado = pos;
            }

            System.out.println("-------------------------");
            Calendar calendarioServidor = Calendar.getInstance();
            calendarioServidor.setTimeInMillis(itemsTodos.get(indice).getFecha().getSeconds() * 1000);

            // Days are matched by day of year plus year in the local zone, so results on the same
            // local day are paired with that day.
            int dia1 = calendarioLocal.get(Calendar.DAY_OF_YEAR);
            int dia2 = calendarioServidor.get(Calendar.DAY_OF_YEAR);
            int ano1 = calendarioLocal.get(Calendar.YEAR);
            int ano2 = calendarioServidor.get(Calendar.YEAR);


            // This branch records a day that has a result. Load is borg × duracion only for active
            // results; inactive ones count as zero load and zero PSE.
            if (dia1 == dia2 && ano1 == ano2) {
                float carga = 0;
                int pse = 0;
                if (itemsTodos.get(indice).isActivo()) {
                    carga = itemsTodos.get(indice).getBorg() * itemsTodos.get(indice).getDuracion();
                    pse = itemsTodos.get(indice).getBorg();
                }

                // The new values are smoothed from the latest entry, so a second result on the
                // same day follows the first one.
                float cronica = dameCronica(carga, cargasCronicas.get(cargasCronicas.size() - 1));
                cargasCronicas.add(cronica);

                float aguda = dameAguda(carga, cargasAguda.get(cargasAguda.size() - 1));
                cargasAguda.add(aguda);

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(calendarioLocal.getTimeInMillis());
                System.out.println("---fechaReporte 1:" + c.getTime().toString());

                reportes.add(new ReporteAtleta(semana,
                        itemsTodos.get(indice).getNombreAtleta(),
                        c,
                        itemsTodos.get(indice).getDuracion(),
                        itemsTodos.get(indice).getWellness(),
                        itemsTodos.get(indice).getSueno(),
                        itemsTodos.get(indice).getDolor(),
                        itemsTodos.get(indice).getFatiga(),
                        itemsTodos.get(indice).getEstres(),
                        pse,
                        carga,
                        cronica,
                        aguda,
                        itemsTodos.get(indice).isActivo()));
                // The walked day only moves forward when the next result falls on another day. A
                // second result on the same day therefore produces another report with the same
                // date.
                indice++;
                if (indice < itemsTodos.size()) {
                    calendarioServidor.setTimeInMillis(itemsTodos.get(indice).getFecha().getSeconds() * 1000);
                    dia1 = calendarioLocal.get(Calendar.DAY_OF_YEAR);
                    dia2 = calendarioServidor.get(Calendar.DAY_OF_YEAR);
                    ano1 = calendarioLocal.get(Calendar.YEAR);
                    ano2 = calendarioServidor.get(Calendar.YEAR);
                    if (dia1 != dia2 || ano1 != ano2) {
                        // el siguiente resultado es de otro dia: el dia actual ya quedo cubierto
                        calendarioLocal.add(Calendar.DATE, 1); // siguiente dia
                        pos++;
                        System.out.println("---sumandoDia    :" + calendarioLocal.getTime().toString());
                    }

                }
            } else {

                // This branch records a day without a result: zero load decays both averages. From
                // 400, acute becomes 300 and chronic about 372.41.
                float cronica = dameCronica(0, cargasCronicas.get(cargasCronicas.size() - 1));
                cargasCronicas.add(cronica);

                float aguda = dameAguda(0, cargasAguda.get(cargasAguda.size() - 1));
                cargasAguda.add(aguda);

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(calendarioLocal.getTimeInMillis());
                System.out.println("---fechaReporte 2:" + c.getTime().toString());

                // Rest days are reported as inactive, with the sin_actividad name and zeros in
                // every wellness and load field.
                reportes.add(new ReporteAtleta(semana,
                        getString(R.string.sin_actividad),
                        c,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        cronica,
                        aguda,
                        false));

                calendarioLocal.add(Calendar.DATE, 1); // siguiente dia
                pos++;
                System.out.println("---sumandoDia    :" + calendarioLocal.getTime().toString());
            }
        }


        // The second pass fills the daily chart entries for the range and closes a ReporteSemanal
        // each time the week number changes, using every report in the history.
        ArrayList<Float> sesionesSemana = new ArrayList<>();
        System.out.println("---tamanio: " + reportes.size());

        // Week-boundary timestamps start as now and are replaced as weeks close; fecha holds the
        // start of the week being built.
        Timestamp actual = Timestamp.now();
        Timestamp nueva = Timestamp.now();
        Timestamp fin = Timestamp.now();

        valRatio = new ArrayList<>();
        fechasRatio = new ArrayList<>();

        Timestamp fecha = actual;
        if (reportes.size() > 0) {
            fecha = new Timestamp(reportes.get(0).getFecha().getTimeInMillis() / 1000, 0);
        }

        boolean calcular = true;

        int posP = 0;
        int semanaActual = 1;
        for (int i = 0; i < reportes.size(); i++) {

            // Only reports inside the range become chart entries, with x positions packed from 0
            // so the chart has no gaps.
            if (reportes.get(i).getFecha().getTimeInMillis() >= fechaInicio && reportes.get(i).getFecha().getTimeInMillis() <= fechaFin) {
                valRatio.add(new BarEntry(posP, reportes.get(i).getRatio()));
                fechasRatio.add(convertirFecha(reportes.get(i).getFecha()));

                valDuracion.add(new BarEntry(posP, reportes.get(i).getDuracion()));
                valMediaWell.add(new BarEntry(posP, reportes.get(i).getMediaWellness()));

                // Inactive days plot zero PSE and session PSE whatever values the report holds.
                if (!reportes.get(i).isActivo()) {
                    valMediaPse.add(new BarEntry(posP, 0));
                    valSesionPse.add(new BarEntry(posP, 0));
                } else {
                    valMediaPse.add(new BarEntry(posP, reportes.get(i).getMediaPse()));
                    // Session PSE is the plotted PSE multiplied by the duration, for example 7 ×
                    // 60 = 420.
                    valSesionPse.add(new BarEntry(posP, reportes.get(i).getMediaPse() * reportes.get(i).getDuracion()));
                }

                valSuen.add(new BarEntry(posP, reportes.get(i).getSueno()));
                valFati.add(new BarEntry(posP, reportes.get(i).getFatiga()));
                valMusc.add(new BarEntry(posP, reportes.get(i).getDolor()));
                valEstr.add(new BarEntry(posP, reportes.get(i).getEstres()));


                fechas.add(convertirFecha(reportes.get(i).getFecha()));
                posP++;
            }
            // calcular is true while collecting sessions for the current week. When the next
            // report starts a higher week, this report's date ends the week, the next one's date
            // starts the new week, and the flag switches.
            if (calcular) {

                System.out.println("---guardar: " + semanaActual + " -: " + reportes.get(i).getSesionPse());
                sesionesSemana.add(reportes.get(i).getSesionPse());

                if (i + 1 < reportes.size() && reportes.get(i + 1).getSemana() > semanaActual) {
                    fin = new Timestamp(reportes.get(i).getFecha().getTimeInMillis() / 1000, 0);
                    if (reportes.size() > i + 1) {
                        nueva = new Timestamp(reportes.get(i + 1).getFecha().getTimeInMillis() / 1000, 0);
                    }
                    System.out.println("-------finSemana: " + fin.toDate().toString());
                    calcular = false;
                }
            } else {
                // This branch runs on the first report of the new week. It closes the previous
                // week, then starts the new session list with this report.
                int mediaSemanal = 0;
                int cargaTotal = 0;
                // The sums are kept in ints, so each float is truncated as it is added (100.7 then
                // 50.6 gives 100, then 150), and the mean is an integer division.
                for (int j = 0; j < sesionesSemana.size(); j++) {
                    mediaSemanal += sesionesSemana.get(j);
                    cargaTotal += sesionesSemana.get(j);
                }
                if (sesionesSemana.size() > 0) {
                    mediaSemanal = mediaSemanal / sesionesSemana.size();
                } else {
                    mediaSemanal = 0;
                }

                double porcentaje;
                // The percentage is the change relative to the previous week's total. A previous
                // total of 1000 with 1250 now gives 100 − 80 = 20; a zero total on either side
                // gives 0.
                if (reporteSemanal.size() > 0 && cargaTotal > 0) {
                    double ultimoTotal = reporteSemanal.get(reporteSemanal.size() - 1).getCargaTotal();
                    System.out.println("---anterior:" + ultimoTotal);
                    System.out.println("---cargaTot:" + cargaTotal);
                    if (ultimoTotal == 0) {
                        porcentaje = 0;
                    } else {
                        porcentaje = 100 - ((ultimoTotal / cargaTotal) * 100);
                    }
                } else {
                    porcentaje = 0;
                }
                System.out.println("---porcentaje:" + String.format("%.1f", porcentaje));

                reporteSemanal.add(new ReporteSemanal(semanaActual, mediaSemanal, cargaTotal, calculateSD(sesionesSemana), fecha, fin, porcentaje));
                semanaActual++;
                fecha = nueva;
                calcular = true;
                sesionesSemana = new ArrayList<>();
                // This report opens the new week's list; collection resumes with the following
                // report.
                sesionesSemana.add(reportes.get(i).getSesionPse());
            }
        }

        // Closes the last week, which never meets a following week boundary. Its end is the last
        // report's date, and the list here is never empty, so the division is safe.
        if (sesionesSemana.size() > 0) {

            if (reportes.size() > 0) {
                fin = new Timestamp(reportes.get(reportes.size() - 1).getFecha().getTimeInMillis() / 1000, 0);
            }

            int mediaSemanal = 0;
            int cargaTotal = 0;
            for (int j = 0; j < sesionesSemana.size(); j++) {
                mediaSemanal += sesionesSemana.get(j);
                cargaTotal += sesionesSemana.get(j);
            }
            mediaSemanal = mediaSemanal / sesionesSemana.size();

            double porcentaje;
            if (reporteSemanal.size() > 0 && cargaTotal > 0) {
                double ultimoTotal = reporteSemanal.get(reporteSemanal.size() - 1).getCargaTotal();
                if (ultimoTotal == 0) {
                    porcentaje = 0;
                } else {
                    porcentaje = 100 - ((ultimoTotal / cargaTotal) * 100);
                }
            } else {
                porcentaje = 0;
            }
            System.out.println("---porcentaje:" + String.format("%.1f", porcentaje));
            reporteSemanal.add(new ReporteSemanal(semanaActual, mediaSemanal, cargaTotal, calculateSD(sesionesSemana), fecha, fin, porcentaje));
        }

        valMediaSemanal = new ArrayList<>();
        valCargaTotal = new ArrayList<>();
        valPorcentajes = new ArrayList<>();
        valDesviacion = new ArrayList<>();
        valMonotonia = new ArrayList<>();
        valImpacto = new ArrayList<>();
        semanas = new ArrayList<>();

        System.out.println("-------------SEMANAL------------");
        posP = 0;
        for (int i = 0; i < reporteSemanal.size(); i++) {
            System.out.println("----------------------------");

            // A week is charted when its start lies in the range, its end lies in the range, or it
            // covers the whole range, compared in whole seconds.
            if ((reporteSemanal.get(i).getFechaInicio().getSeconds() >= fechaInicio / 1000 && reporteSemanal.get(i).getFechaInicio().getSeconds() <= fechaFin / 1000) || // inicio de la semana dentro del rango
                    (reporteSemanal.get(i).getFechaFin().getSeconds() >= fechaInicio / 1000 && reporteSemanal.get(i).getFechaFin().getSeconds() <= fechaFin / 1000) || // fin de la semana dentro del rango
                    (reporteSemanal.get(i).getFechaInicio().getSeconds() <= fechaInicio / 1000 && reporteSemanal.get(i).getFechaFin().getSeconds() >= fechaFin / 1000)) {  // el rango está dentro de la semana

                valMediaSemanal.add(new BarEntry(posP, reporteSemanal.get(i).getPseMedia()));
                valCargaTotal.add(new BarEntry(posP, reporteSemanal.get(i).getCargaTotal()));
                valPorcentajes.add(new BarEntry(posP, (float) reporteSemanal.get(i).getPorcentaje()));
                // The standard deviation is truncated to an int before plotting.
                valDesviacion.add(new BarEntry(posP, (int) reporteSemanal.get(i).getDesviacion()));
                valMonotonia.add(new BarEntry(posP, reporteSemanal.get(i).getMonotonia()));
                valImpacto.add(new BarEntry(posP, reporteSemanal.get(i).getImpacto()));

                semanas.add(reporteSemanal.get(i).getSemana() + "");
                posP++;
            }
        }

        // Draws every chart and then closes the loading dialog.
        listaCargada();
        dismissCargando();
    }

    /**
     * Returns "day/month" without leading zeros in the local zone; Calendar months are zero-based,
     * hence the +1, so the fifth of March gives "5/3".
     */
    private String convertirFecha(Calendar fecha) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTimeInMillis(fecha.getTimeInMillis());
        System.out.println("---convertirFecha: " + calendario.getTime().toString());
        int dia = calendario.get(Calendar.DAY_OF_MONTH);
        int mes = calendario.get(Calendar.MONTH);
        return dia + "/" + (mes + 1);
    }

    /**
     * Same "day/month" label built from a Firestore Timestamp's whole seconds.
     */
    private String convertirFecha(Timestamp fecha) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTimeInMillis(fecha.getSeconds() * 1000);
        int dia = calendario.get(Calendar.DAY_OF_MONTH);
        int mes = calendario.get(Calendar.MONTH);
        return dia + "/" + (mes + 1);
    }

    /**
     * Each chart gets its entries, a color scheme (tipo) and a label source (tipoEtiquetas: 0 daily
     * dates, 1 ratio dates, 2 week numbers). Sleep and wellness use the higher-is-better scheme 0;
     * muscle pain, fatigue and stress use the reversed scheme 1.
     */
    private void listaCargada() {

        crearGrafica(R.id.chart_duracion, 2, valDuracion, 0);
        crearGrafica(R.id.chart_wellnes, 0, valMediaWell, 0);
        crearGrafica(R.id.chart_pse, 2, valMediaPse, 0);
        crearGrafica(R.id.chart_sesion_pse, 2, valSesionPse, 0);
        crearGrafica(R.id.chart_ratio, 3, valRatio, 1);
        crearGrafica(R.id.chart_media_semanal, 2, valMediaSemanal, 2);
        crearGrafica(R.id.chart_carga_total, 2, valCargaTotal, 2);
        crearGrafica(R.id.chart_porcentaje, 4, valPorcentajes, 2);
        crearGrafica(R.id.chart_monotonia, 2, valMonotonia, 2);
        crearGrafica(R.id.chart_impacto, 2, valImpacto, 2);

        crearGrafica(R.id.chart_sueno, 0, valSuen, 0);
        crearGrafica(R.id.chart_musc, 1, valMusc, 0);
        crearGrafica(R.id.chart_fatiga, 1, valFati, 0);
        crearGrafica(R.id.chart_estres, 1, valEstr, 0);
    }

    /**
     * Configures one BarChart (no touch, labels at the bottom, no legend or y axes), then builds
     * its data set with a per-bar gradient and animates it.
     */
    private void crearGrafica(int resId, int tipo, ArrayList<BarEntry> valores, int tipoEtiquetas) {


        BarChart chart = findViewById(resId);
        chart.setDrawBarShadow(false);

        chart.setDrawValueAboveBar(true);
        chart.setBackgroundColor(ContextCompat.getColor(this, R.color.fondo_card));

        Description description = chart.getDescription();
        description.setEnabled(false);

        // Value labels are drawn on bars only while the chart shows at most 60 values.
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setTouchEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps one label per bar position, because the formatter maps each integer
        // x to its list entry.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.snow));

        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(chart);

        if (tipoEtiquetas == 0) {
            xAxisFormatter.setFechas(fechas);
        } else if (tipoEtiquetas == 1) {
            xAxisFormatter.setFechas(fechasRatio);
        } else {
            xAxisFormatter.setFechas(semanas);
        }

        xAxis.setValueFormatter(xAxisFormatter);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setLabelCount(8, false);

        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setSpaceTop(15f);

        // Percentages can be negative, so their axis is symmetric around the largest value. A
        // maximum of 25 gives −45 to 45; with all values below zero the maximum stays 0 and the
        // axis runs from −20 to 20. Every other type starts at zero.
        if (tipo != 4) {
            axisLeft.setAxisMinimum(0f);
        } else {
            // eje simétrico alrededor de cero para los porcentajes
            float max = 0f;

            for (int i = 0; i < valores.size(); i++) {
                if (valores.get(i).getY() > max) {
                    max = valores.get(i).getY();
                }
            }
            axisLeft.setDrawZeroLine(true);
            axisLeft.setAxisMaximum(max + 20f);
            axisLeft.setAxisMinimum(0f - max - 20f);
        }

        // Both y axes and the legend are hidden, so only the bars, their values and the x labels
        // show.
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getLegend().setEnabled(false);

        setData(chart, tipo, valores);

        chart.animateX(1500);

        Legend l = chart.getLegend();
        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
    }

    /**
     * Wraps the entries in a single data set, giving each bar its own gradient from dameGradiente;
     * bars take 0.9 of each x slot, leaving a small gap.
     */
    private void setData(BarChart chart, int tipo, ArrayList<BarEntry> valores) {

        BarDataSet set1;

        set1 = new BarDataSet(valores, "The year 2017");
        set1.setDrawIcons(false);

        List<GradientColor> gradientColors = new ArrayList<>();

        for (int i = 0; i < valores.size(); i++) {
            float val = valores.get(i).getY();
            gradientColors.add(dameGradiente(val, tipo));
        }
        System.out.println("-------------------------");

        set1.setGradientColors(gradientColors);
        set1.setValueTextColor(ContextCompat.getColor(this, R.color.snow));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(0.9f);
        chart.setData(data);
    }

    /**
     * Picks a bar gradient by chart type. Type 4 (percentages) and type 3 (ratio) use symmetric
     * bands, type 2 is always blue, type 0 rewards high values, and any other type treats low
     * values as good.
     */
    private GradientColor dameGradiente(float valor, int tipo) {

        int startColor1 = ContextCompat.getColor(this, R.color.red_A100);
        int startColor2 = ContextCompat.getColor(this, R.color.green_A100);
        int startColor3 = ContextCompat.getColor(this, R.color.blue_A100);
        int startColor4 = ContextCompat.getColor(this, R.color.yellow_A100);
        int startColor5 = ContextCompat.getColor(this, R.color.deep_orange_A100);

        int endColor1 = ContextCompat.getColor(this, R.color.red_A400);
        int endColor2 = ContextCompat.getColor(this, R.color.green_A400);
        int endColor3 = ContextCompat.getColor(this, R.color.blue_A400);
        int endColor4 = ContextCompat.getColor(this, R.color.yellow_A400);
        int endColor5 = ContextCompat.getColor(this, R.color.deep_orange_A400);

        if (tipo == 4) {
            // For percentages, a change of ±15 or more is red, ±10 or more is yellow and anything
            // else green: −12 is yellow and 8 is green.
            if (valor >= 15 || valor <= -15) {
                return new GradientColor(startColor1, endColor1);
            } else if (valor >= 10 || valor <= -10) {
                return new GradientColor(startColor4, endColor4);
            } else {
                return new GradientColor(startColor2, endColor2);
            }
        } else if (tipo == 3) {
            if (valor >= 1.5F || valor <= 0.6F) {
                return new GradientColor(startColor1, endColor1);
            } else if (valor >= 1.4F || valor <= 0.7F) {
                return new GradientColor(startColor5, endColor5);
            } else if (valor > 1.3F || valor < 0.8F) {
                return new GradientColor(startColor4, endColor4);
            } else {
                return new GradientColor(startColor2, endColor2);
            }
        } else if (tipo == 2) {
            return new GradientColor(startColor3, endColor3);
        } else if (tipo == 0) {
            // Higher is better: below 5 is red, above 6.6 green and in between yellow, so 6 is
            // yellow.
            if (valor < 5) {
                return new GradientColor(startColor1, endColor1);
            } else if (valor > 6.6F) {
                return new GradientColor(startColor2, endColor2);
            } else {
                return new GradientColor(startColor4, endColor4);
            }
        } else {
            // Lower is better: below 3.3 is green, above 5 red and in between yellow, so 2 is
            // green and 6 red.
            if (valor < 3.3F) {
                return new GradientColor(startColor2, endColor2);
            } else if (valor > 5) {
                return new GradientColor(startColor1, endColor1);
            } else {
                return new GradientColor(startColor4, endColor4);
            }
        }
    }

    /**
     * Exponentially weighted acute load with weight 1/4 on the new day. Load 400 after 0 gives
     * 100; a rest day after 400 gives 300.
     */
    static float dameAguda(float valDia, float anterior) {
        float porcentaje = 1f / 4f;
        return valDia * porcentaje + anterior * (1 - porcentaje);
    }

    /**
     * Exponentially weighted chronic load with weight 2/29 on the new day. Load 400 after 0 gives
     * about 27.59; a rest day after 400 gives about 372.41.
     */
    static float dameCronica(float valDia, float anterior) {
        float porcentaje = 2f / 29f;
        return valDia * porcentaje + anterior * (1 - porcentaje);
    }

    /**
     * Maps 1 to 9 onto 9 to 1 (10 − valor); any other value returns 0.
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
            default:
                return 0;
        }
    }
}
