package com.eltevik.trainingfeel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.eltevik.trainingfeel.pantallas.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the launcher SplashActivity under Robolectric, prints the screen it routed to,
 * starts that screen and saves its screenshot under target/. Left out of the normal test run;
 * README: mvn -B test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent siguiente = null;
        // the splash looks the host name up on a worker thread, then waits 2 s before routing
        for (int i = 0; i < 100 && siguiente == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (siguiente == null) {
            throw new AssertionError("SplashActivity no abrió ninguna pantalla");
        }
        String pantalla = siguiente.getComponent().getClassName();
        System.out.println("SplashActivity abrió: " + pantalla);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(pantalla);
        Activity activity = Robolectric.buildActivity(clase, siguiente).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View raiz = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        File archivo = new File("target", "inicio-" + clase.getSimpleName() + ".png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Captura: " + archivo.getAbsolutePath());
    }
}
