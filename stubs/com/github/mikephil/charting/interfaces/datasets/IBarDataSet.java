// Stand-in for MPAndroidChart's IBarDataSet: what a chart reads from a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);
}
