/*
 * Checks where SplashActivity sends the user for each stored state: nothing arranged, a registered
 * user only, an athlete whose code is empty, disabled or enabled, and a stored remote version.
 * Each test first writes its records with registrar and guardar. Then rutear opens the splash and
 * takes the first screen it starts, or null when none starts.
 */
package com.eltevik.trainingfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eltevik.trainingfeel.model.Codigo;
import com.eltevik.trainingfeel.pantallas.DeportistaActivity;
import com.eltevik.trainingfeel.pantallas.SplashActivity;

import org.junit.Test;

import java.util.Collections;
import java.util.UUID;

/** The launcher's routing branches. */
public class SplashTest extends PruebaBase {

    /** Runs the splash until it starts a screen (its network check runs on a worker thread). */
    private String rutear() throws Exception {
        abrir(SplashActivity.class);
        // Up to 100 rounds, each a 20 ms real sleep followed by correr(2500), give the worker
        // thread time to finish before the first started intent is read.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            correr(2500);
            Intent intent = siguiente();
            if (intent != null) {
                // Short class names are relative to the app package, hence expected values such as
                // .pantallas.PlantelActivity.
                return intent.getComponent().getShortClassName();
            }
        }
        // Null after all rounds means no screen was started, which the update-dialog test expects.
        return null;
    }

    @Test
    public void sinUsuarioVaAlLogin() throws Exception {
        assertEquals(".ui.login.LoginActivity", rutear());
    }

    @Test
    public void entrenadorVaASusPlanteles() throws Exception {
        registrar();
        assertEquals(".pantallas.PlantelActivity", rutear());
    }

    @Test
    public void deportistaSinCodigoVaAIngresarCodigo() throws Exception {
        String uid = registrar();
        guardar("deportistas/" + uid, Collections.singletonMap("codigo", ""));
        assertEquals(".pantallas.IngresarCodigoActivity", rutear());
    }

    @Test
    public void codigoDeshabilitadoVuelveAIngresarCodigo() throws Exception {
        String codigo = UUID.randomUUID().toString();
        // Differs from the enabled-code test only in the last Codigo argument, false here; the
        // code string is also the document id.
        guardar("codigos/" + codigo, new Codigo(codigo, "entrenador", "plantel", codigo, false));
        String uid = registrar();
        guardar("deportistas/" + uid, Collections.singletonMap("codigo", codigo));
        assertEquals(".pantallas.IngresarCodigoActivity", rutear());
    }

    @Test
    public void codigoHabilitadoVaAlDeportista() throws Exception {
        String codigo = UUID.randomUUID().toString();
        guardar("codigos/" + codigo, new Codigo(codigo, "entrenador", "plantel", codigo, true));
        String uid = registrar();
        guardar("deportistas/" + uid, Collections.singletonMap("codigo", codigo));
        assertEquals(".pantallas.DeportistaActivity", rutear());
        // Routing to the athlete screen also sets these static fields from the second and third
        // Codigo arguments.
        assertEquals("entrenador", DeportistaActivity.idEntrenador);
        assertEquals("plantel", DeportistaActivity.idEntrenadorPlantel);
    }

    @Test
    public void versionRemotaMayorPideActualizar() throws Exception {
        guardar("global/android", Collections.singletonMap("version", 28));
        try {
            assertEquals(null, rutear());
            assertNotNull(ultimoDialogo().findViewById(R.id.card_actualizar));
            assertTrue(ultimoDialogo().isShowing());
        } finally {
            // Runs even when an assertion fails, so the stored version does not reach later tests.
            doc("global/android").delete();
        }
    }
}
