package com.belrazo.mepsdk.widget.datepicker;

/**
 * Hears a day of the date picker's calendar being selected or unselected.
 */
public interface OnDateSelectedListener extends com.prolificinteractive.materialcalendarview.OnDateSelectedListener {
}
