/*
 * Immutable holder of one Meta reference, fixed at construction and read back through getMeta.
 */
package com.norsalix.box.bean.holder;

import com.norsalix.box.bean.Meta;

public class MetaHolder {
    private Meta meta;

    public MetaHolder(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }
}
