/*
 * Immutable record tying a Meta to an int position and a text label, all set once in the
 * constructor. The constructor takes the meta first, then the position, then the label.
 */
package com.norsalix.box.bean.holder;

import com.norsalix.box.bean.Meta;

public class MetaPosition {
    private int position;
    private Meta meta;
    private String label;

    public MetaPosition(Meta meta, int position, String label) {
        this.meta = meta;
        this.position = position;
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public Meta getMeta() {
        return meta;
    }

    public String getLabel() {
        return label;
    }
}
