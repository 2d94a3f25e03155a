/*
 * Declares a scan of the library pictures, with the result delivered as a list of Meta.
 */
package com.norsalix.box.loader;

import com.norsalix.box.bean.Meta;

import java.util.List;

public interface LibraryScanner {

    interface ScanCallback{

        void onScanned(List<Meta> metas);
    }

    void scan();
}
