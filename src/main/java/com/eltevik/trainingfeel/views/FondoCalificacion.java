package com.eltevik.trainingfeel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.eltevik.trainingfeel.R;

/**
 * Background of the Borg and wellness rating strip: cantidad equal segments, coloured from the
 * left edge up to the touched position and plain after it.
 */
public class FondoCalificacion extends Drawable {

    private final Paint pintado = new Paint();
    private final Paint vacio = new Paint();
    private int cantidad = 1;
    private float toque = -1;

    public FondoCalificacion(Context context) {
        pintado.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        vacio.setColor(ContextCompat.getColor(context, R.color.fondo_card_sucundario));
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
        invalidateSelf();
    }

    /**
     * x of the touch, in the strip's own coordinates.
     */
    public void setToque(float toque) {
        this.toque = toque;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bordes = getBounds();
        float ancho = (float) bordes.width() / cantidad;
        for (int i = 0; i < cantidad; i++) {
            float inicio = bordes.left + ancho * i;
            // a segment is coloured when the touch reaches into it
            Paint paint = inicio - bordes.left <= toque ? pintado : vacio;
            canvas.drawRect(inicio, bordes.top, inicio + ancho, bordes.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        pintado.setAlpha(alpha);
        vacio.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        pintado.setColorFilter(colorFilter);
        vacio.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
