// Stand-in for MPAndroidChart's GradientColor: the start and end colours of one bar's gradient.
package com.github.mikephil.charting.model;

public class GradientColor {

    private final int startColor;
    private final int endColor;

    public GradientColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
