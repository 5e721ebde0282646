package com.quasaria.eggplant.view.fang_ios;

/**
 * Told when the wheel's current item changes.
 */
public interface OnWheelChangedListener {
    /**
     * oldValue and newValue are item indexes; called once for each row passed, even mid-drag.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
