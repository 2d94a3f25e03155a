/*
 * Immutable wrapper around one int, fixed at construction.
 */
package com.norsalix.box.bean.holder;

public class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
