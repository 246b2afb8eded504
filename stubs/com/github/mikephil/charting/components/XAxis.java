// Stand-in for MPAndroidChart's XAxis: the axis settings plus where its labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
