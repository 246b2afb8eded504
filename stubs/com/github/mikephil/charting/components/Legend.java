// Stand-in for MPAndroidChart's Legend: whether it is shown and the form of its keys.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        LINE
    }

    private boolean enabled = true;
    private LegendForm form;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
