package com.norsalix.box.view;

import com.norsalix.box.bean.Meta;

/**
 * Action panel contract. A Meta is bound and unbound explicitly, and counts are set as plain ints.
 */
public interface MetaActionView {
    void bindMeta(Meta meta);

    void dismiss();

    void hideActions();

    void setCount(int i);

    void setCounts(int i, int i2);

    void setSelectedCount(int i);

    void showAction(Meta meta, String str);

    void showEmptyState();

    void unbindMeta(Meta meta);
}
