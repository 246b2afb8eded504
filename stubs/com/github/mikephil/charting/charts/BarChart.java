// Stand-in for MPAndroidChart's BarChart: a chart renderer stand-in that holds the data and the
// settings it is given and draws only its background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends View {

    private BarData data;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();

    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private boolean drawBorders = false;
    private boolean touchEnabled = true;
    private int animacionX = 0;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only keeps the data and redraws the background; MPAndroidChart also computes axis ranges
     * from the data.
     */
    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public void setMaxVisibleValueCount(int maxVisibleValueCount) {
        this.maxVisibleValueCount = maxVisibleValueCount;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    /**
     * The flag is only kept, and touches reach a plain View either way, unlike MPAndroidChart,
     * which stops its gestures when it is false.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    // No animation is run: the duration is only kept.
    public void animateX(int durationMillis) {
        this.animacionX = durationMillis;
    }
}
