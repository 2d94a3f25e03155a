/*
 * Palette entry whose colour is fixed at construction and whose completion flag can be flipped
 * later.
 */
package com.norsalix.box.bean;

/**
 * One palette entry of the colour bar: its colour, and whether all its cells are filled.
 */
public class Slot {
    private int color;
    private boolean complete;

    /**
     * complete starts from the caller's count of filled cells.
     */
    public Slot(int color, boolean complete) {
        this.color = color;
        this.complete = complete;
    }

    public int getColor() {
        return color;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
