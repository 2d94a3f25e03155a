/*
 * Declares loading a single imported picture's Meta by name, with the result delivered through a
 * callback.
 */
package com.norsalix.box.loader;

import com.norsalix.box.bean.Meta;

public interface SingleMetaLoader {

    interface SingleMetaCallback{

        void onMeta(Meta meta);
    }

    void loadMeta(String name);
}
