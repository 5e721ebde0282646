package com.quasaria.eggplant.view.circke;

/**
 * One circle of the tooth chart: centre, radius, title (a tooth number or a label such as 上颌)
 * with its text size and colour, and whether it is unselected (isempty).
 */
public class Circle {
    /**
     * Read directly, as there is no getter; true marks the circle as unselected.
     */
    public boolean isempty;
    private float cx;
    private float cy;
    private float radius;
    private float textsize;
    private String title;
    private int textcolor;

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }

    public float getCx() {
        return cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return cy;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getTextsize() {
        return textsize;
    }

    public void setTextsize(float textsize) {
        this.textsize = textsize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }
}
