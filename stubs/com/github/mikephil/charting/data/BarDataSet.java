// Stand-in for MPAndroidChart's BarDataSet: holds the bars, their label and their colours.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private boolean drawIcons = true;
    private List<GradientColor> gradientColors = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private int valueTextColor = 0xFF000000;

    /**
     * Entries are only kept; MPAndroidChart's set also computes their x and y ranges on
     * construction.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<BarEntry>();
        this.label = label;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setGradientColors(List<GradientColor> gradientColors) {
        this.gradientColors = gradientColors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }
}
