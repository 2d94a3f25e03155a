/*
 * Fragment base offering a dialog dismiss that ignores null or hidden dialogs, and the host
 * activity, which is null while detached.
 */
package com.norsalix.box.base;

import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment {

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

}
