/*
 * Coach's team screen. It shows the team name, swaps the athletes and sessions fragments from the
 * bottom navigation, and handles the choices of the menu dialog. The screen opens on the athletes
 * tab, and nombrePlantel must be set before it starts because onCreate reads it.
 */
package com.eltevik.trainingfeel.pantallas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.eltevik.trainingfeel.R;
import com.eltevik.trainingfeel.model.Atleta;
import com.eltevik.trainingfeel.pantallas.ui.atletas.AtletasFragment;
import com.eltevik.trainingfeel.pantallas.ui.sesiones.SesionesFragment;
import com.eltevik.trainingfeel.ui.login.LoginActivity;
import com.eltevik.trainingfeel.views.MenuDialogFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the athletes and sessions tabs of the team in idPlantel. The fragments read idPlantel,
 * nombrePlantel and atletas from here, and show the menu on this activity's fragment manager.
 */
public class MainActivity extends AppCompatActivity implements MenuDialogFragment.Listener {

    public static MainActivity instancia;
    public static String idPlantel, nombrePlantel;
    /**
     * Starts as an empty list, so readers never meet null before a list is stored.
     */
    public static List<Atleta> atletas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_main);

        TextView tvEquipo = findViewById(R.id.tv_equipo);
        tvEquipo.setText(nombrePlantel);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.navigation_sesiones) {
                    // Each selection makes a new fragment instance, so a tab's state is rebuilt
                    // every time it is shown. Any item other than sessions shows athletes.
                    mostrarFragment(new SesionesFragment());
                } else {
                    mostrarFragment(new AtletasFragment());
                }
                // Returning true lets the navigation bar mark the tapped item as selected.
                return true;
            }
        });

        mostrarFragment(new AtletasFragment());
    }

    private void mostrarFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
    }

    @Override
    public void onItemClicked(int position) {
        // Positions follow the menu order: 0 is help, 1 is subscriptions and 2 is sign out, while
        // any other position does nothing. Signing out also finishes this screen, so pressing back
        // from login does not return to it.
        switch (position) {
            case 0:
                startActivity(new Intent(this, AyudaActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, SuscripcionesActivity.class));
                break;
            case 2:
                FirebaseAuth.getInstance().signOut();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

}
