/*
 * Immutable wrapper around a single boolean, set at construction and read through isEnabled.
 */
package com.norsalix.box.bean.holder;

public class FlagHolder {
    private boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
