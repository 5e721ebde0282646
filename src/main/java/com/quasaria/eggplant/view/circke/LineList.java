package com.quasaria.eggplant.view.circke;

/**
 * One line of the tooth chart, from (startX, startY) to (stopX, stopY).
 */
public class LineList {
    /**
     * Public fields, set through the setters and read directly.
     */
    public float startX;
    public float startY;
    public float stopX;
    public float stopY;

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setStopX(float stopX) {
        this.stopX = stopX;
    }

    public void setStopY(float stopY) {
        this.stopY = stopY;
    }
}
