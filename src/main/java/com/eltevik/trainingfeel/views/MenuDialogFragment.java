/*
 * Builds its rows in code, one TextView per menu entry, instead of inflating a layout. newInstance
 * stores the row count in the arguments, and onCreateView reads it back. onAttach takes the host
 * context as the listener that receives taps, and onDetach clears it.
 */
package com.eltevik.trainingfeel.views;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eltevik.trainingfeel.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom-sheet menu with the first cantidad rows of R.array.opciones_menu: 0 help,
 * 1 subscriptions, 2 sign out. A tap hands the row's position to the host activity, which must
 * implement Listener, and closes the menu.
 */
public class MenuDialogFragment extends BottomSheetDialogFragment {

    private static final String ARG_CANTIDAD = "cantidad";
    private Listener mListener;

    /**
     * Create the fragment through this factory, because onCreateView reads the count from
     * getArguments(), which a plain constructor leaves null.
     */
    public static MenuDialogFragment newInstance(int cantidad) {
        MenuDialogFragment fragment = new MenuDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CANTIDAD, cantidad);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout lista = new LinearLayout(getContext());
        lista.setOrientation(LinearLayout.VERTICAL);
        String[] opciones = getResources().getStringArray(R.array.opciones_menu);
        // 16 dp converted to pixels for the current screen, for example 32 px at a density of 2.0,
        // and used as padding on all four sides.
        int margen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // The count must not exceed the length of opciones_menu, or opciones[i] throws.
        for (int i = 0; i < getArguments().getInt(ARG_CANTIDAD); i++) {
            // Copied to a final local because the anonymous listener captures it, so each row
            // reports its own index.
            final int posicion = i;
            TextView fila = new TextView(getContext());
            fila.setText(opciones[i]);
            fila.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            fila.setPadding(margen, margen, margen, margen);
            fila.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClicked(posicion);
                    }
                    dismiss();
                }
            });
            lista.addView(fila);
        }
        return lista;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement Listener.
        mListener = (Listener) context;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    public interface Listener {
        void onItemClicked(int position);
    }
}
