/*
 * Pairs a name with a count. Both fields are public and can be changed directly, so the getters
 * are not the only way to reach them.
 */
package com.norsalix.box.bean.holder;

public class NameCount {
    public String name;
    public int count;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
