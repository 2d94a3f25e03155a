package com.norsalix.box.bean;

/**
 * One palette entry of the colour bar: index holds the entry's colour, enabled whether all its
 * cells are filled.
 */
public class Slot {
    private int index;
    private boolean enabled;

    public Slot(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
