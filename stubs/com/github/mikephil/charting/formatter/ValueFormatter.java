// Stand-in for MPAndroidChart's ValueFormatter: the base class for turning axis values into
// label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
