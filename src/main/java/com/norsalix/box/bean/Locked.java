/*
 * Jackson bean for the locked picture names; null when the key is absent.
 */
package com.norsalix.box.bean;

import java.util.Set;

/**
 * {"locked": [names]}, read with Jackson.
 */
public class Locked {
    private Set<String> locked;

    public Set<String> getLocked() {
        return locked;
    }

    public void setLocked(Set<String> locked) {
        this.locked = locked;
    }
}
