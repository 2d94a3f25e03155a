/*
 * Jackson bean for the unlocked picture names; the set stays null if the key is missing.
 */
package com.norsalix.box.bean;

import java.util.Set;

/**
 * {"unlock": [names]}, read with Jackson.
 */
public class Unlock {
    private Set<String> unlock;

    public Set<String> getUnlock() {
        return unlock;
    }

    public void setUnlock(Set<String> unlock) {
        this.unlock = unlock;
    }
}
