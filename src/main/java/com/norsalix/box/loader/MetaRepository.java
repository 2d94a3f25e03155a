/*
 * Declares loading Meta for imported pictures, either all of them as a list or one by name.
 */
package com.norsalix.box.loader;

import com.norsalix.box.bean.Meta;

import java.util.List;

public interface MetaRepository {


    interface MetaCallback {

        void onMetaList(List<Meta> result);

        void onMeta(Meta meta);
    }

    void load();

    void loadMeta(String name);
}
