// Stand-in for MPAndroidChart's YAxis: the axis settings plus label position, top space and
// zero line.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition position;
    private float spaceTop = 10f;
    private boolean drawZeroLine = false;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public void setDrawZeroLine(boolean drawZeroLine) {
        this.drawZeroLine = drawZeroLine;
    }
}
