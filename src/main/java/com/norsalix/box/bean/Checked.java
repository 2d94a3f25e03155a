/*
 * Jackson bean for a set of checked picture names; a missing key leaves the set null.
 */
package com.norsalix.box.bean;

import java.util.Set;

/**
 * {"checked": [names]}, read with Jackson.
 */
public class Checked {
    private Set<String> checked;

    public Set<String> getChecked() {
        return checked;
    }

    public void setChecked(Set<String> checked) {
        this.checked = checked;
    }
}
