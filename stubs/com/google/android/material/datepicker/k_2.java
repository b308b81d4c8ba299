// Stand-in for Material's MaterialDatePicker under its shortened name: f0 = input mode
// (1 calendar, 2 text), K(mode) = switch the input mode.
package com.google.android.material.datepicker;

public class k_2 {
    public int f0 = 1;

    public void K(int inputMode) {
        this.f0 = inputMode;
    }
}
