/*
 * Jackson bean for the names of pictures that can be unlocked; null when the key is absent.
 */
package com.norsalix.box.bean;

import java.util.Set;

/**
 * {"unlockable": [names]}, read with Jackson.
 */
public class Unlockable {
    private Set<String> unlockable;

    public Set<String> getUnlockable() {
        return unlockable;
    }

    public void setUnlockable(Set<String> unlockable) {
        this.unlockable = unlockable;
    }
}
