// Stand-in for MPAndroidChart's AxisBase: holds the axis settings a chart is given.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {

    private boolean enabled = true;
    private int textColor = 0xFF000000;
    private float granularity = 1f;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private boolean drawGridLines = true;
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;
    private ValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /**
     * Kept as given; MPAndroidChart clamps the count to between 2 and 25.
     */
    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public void setLabelCount(int labelCount, boolean force) {
        this.labelCount = labelCount;
        this.forceLabels = force;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Null until one is set; MPAndroidChart supplies a default formatter instead.
     */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
