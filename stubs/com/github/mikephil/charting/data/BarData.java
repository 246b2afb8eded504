// Stand-in for MPAndroidChart's BarData: the data sets a bar chart is given, with value text size
// and bar width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<IBarDataSet> dataSets;
    private float valueTextSize = 9f;
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<IBarDataSet>();
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }
}
