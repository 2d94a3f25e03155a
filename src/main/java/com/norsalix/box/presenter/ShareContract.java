/*
 * Actions a share screen forwards to its presenter, from save and share buttons through permission
 * results to teardown.
 */
package com.norsalix.box.presenter;

import android.content.Intent;

public interface ShareContract {
    void save();
    void shareFacebook();
    void shareInstagram();
    void shareOther();
    void readIntent(Intent intent);
    void onHomeClicked();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onDestroy();
    void stopRecording();
}
