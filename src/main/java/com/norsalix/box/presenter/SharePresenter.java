/*
 * Runs a share screen. readIntent reads the board and its record from the launching intent. On API
 * 18 and above it shows the board and starts encoding a video through VideoExporter; below that it
 * renders a thumbnail bitmap instead. Save and share actions store their shareMode and then either
 * use the finished video or bitmap, or set pendingShare so the recorder callback completes the
 * action when encoding ends. If storage permission is missing, the presenter requests it with code
 * 0, and onRequestPermissionsResult replays the action stored in shareMode. readIntent acquires a
 * wake lock that onDestroy releases, so readIntent must run first.
 */
package com.norsalix.box.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.loader.ProjectStore;
import com.norsalix.box.loader.VideoExporter;
import com.norsalix.box.manager.ImageSaver;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.BitmapRenderer;
import com.norsalix.box.util.BitmapUtils;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.LaunchUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.PreviewView;
import com.norsalix.box.ui.FestivalActivity;
import com.norsalix.box.ui.MainActivity;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SharePresenter implements ShareContract {
    private PreviewView view;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set once the user has asked for a save or share of the video. onFinished only acts while it
     * is set, and onDestroy keeps the encoded file only when it is set.
     */
    private boolean pendingShare;
    private Activity activity;
    // 1 save picture, 2-4 share picture, 5 save video, 6-8 share video (instagram, facebook, other)
    private int shareMode;
    private Board shareContent;
    private Backup shareRecord;
    private ProjectStore recorder;
    private String videoPath;
    /**
     * True while the recorder is encoding. It stops save and share calls from starting a second
     * encode.
     */
    private boolean encoding;
    private String fromWhere;
    /**
     * startOffset is the progress value when the saving dialog first appeared, and frameOffset is
     * the number of frames still left at that moment. A frameOffset of 0 means the dialog has not
     * been set up yet.
     */
    private int startOffset;
    private int frameOffset;
    private String picName;
    private Bitmap picBitmap;
    private ProjectStore.ProjectStoreCallback recordListener = new ProjectStore.ProjectStoreCallback() {
        @Override
        public void onProgress(int progress, int total) {
            //if share is clicked, prepare to share, else just display
            if(pendingShare&&frameOffset==0){
                startOffset=progress;
                frameOffset=total- startOffset;
                view.showSavingDialog();
            }

            if(frameOffset!=0){
                view.updateSavingProgress(frameOffset,progress- startOffset);
            }
        }
        @Override
        public void onFinished(boolean success,String path) {
            // The path is stored even when encoding failed or nothing is pending. A later save or
            // share then reuses it instead of encoding again.
            encoding = false;
            view.dismissSavingDialog();
            videoPath=path;
            if(pendingShare){
                if(success){
                    //share video
                    FlurryAgent.logEvent("Save Video Success");

                    // videoPath is now set, so saveVideo and shareVideo take their branches that
                    // use the finished file.
                    if(shareMode==5){
                        saveVideo();
                    }
                    else
                        shareVideo(shareMode);
                }
                else{
                    if(shareMode==5){
                        view.showSaveFailed();
                    }
                    else
                        view.showShareFailed();
                }
            }
        }

        @Override
        public void onCancelled() {
            encoding = false;
        }
    };

    public SharePresenter(PreviewView view) {
        this.view = view;
        // The view must itself be an Activity, or this cast throws ClassCastException.
        this.activity= (Activity) view;
    }

    private void saveImage(){
        // shareMode is stored before the permission check so the permission callback can replay
        // the save.
        shareMode = 1;
        if(!hasStoragePermission()){
            ActivityCompat.requestPermissions(activity,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},0);
            return;
        }
        // When the bitmap or the name is missing, nothing is saved and no message is shown.
        if(picBitmap!=null&&!TextUtils.isEmpty(picName)){
            String url = ImageSaver.getInstance().insertImage(activity.getContentResolver(), picBitmap, picName, "");

            if (!TextUtils.isEmpty(url)) {
                //scan album to display
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
                view.showSaveSuccess();
            } else {
                view.showSaveFailed();
            }
        }
    }


    private void saveVideo() {
        shareMode = 5;
        if(!hasStoragePermission()){
            ActivityCompat.requestPermissions(activity,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},0);
            return;
        }
        // If an encode is already running, the early return below leaves the finish to onFinished,
        // which calls saveVideo again. A record with no rows never produces a video.
        pendingShare=true;

        if(encoding||shareRecord.rows.size()==0)
            return;

        // Without a video yet, for example when permission was missing at readIntent, the encode
        // starts here.
        if(TextUtils.isEmpty(videoPath)){
            encoding = true;
            recorder.save(picName,shareContent,shareRecord);
        }
        else{
            //scan album to display
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
            view.showSaveSuccess();
        }
    }

    @Override
    public void onDestroy() {
        // The recorder is only created on API 18 and above, so this guard matches readIntent.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3 support video record
            recorder.dispose();
        }
        if(picBitmap!=null&&!picBitmap.isRecycled()){
            picBitmap.recycle();
            picBitmap = null;
        }
        // The encoded file is deleted unless the user asked for a save or share during this
        // screen.
        if(!pendingShare){//don't share then delete temp file
            if( !TextUtils.isEmpty(videoPath)) {
                FileUtils.delete(new File(videoPath));
            }
        }
        // Requires readIntent to have acquired the wake lock.
        wakeLock.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:{
                // An empty result array, which happens when the request is interrupted, does
                // nothing.
                if(grantResults.length>0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {//拒绝
                          Logger.log("拒绝");
                        view.showStoragePermissionDialog();
                    } else {//允许
                          Logger.log("允许");
                        // On API 18 and above, shareMode holds 5 or a video mode from 6 to 8.
                        // Below that, it holds 1 or a picture mode from 2 to 4. The branch must
                        // match the one the original action took.
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3 supports video
                           if(shareMode==5)
                               saveVideo();
                            else
                                shareVideo(shareMode);
                        }
                        else{
                            if(shareMode==1)
                                saveImage();
                            else
                                sharePicture(shareMode);
                        }
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void save() {
        // Counts save clicks and logs the first-launch and first-day events before saving.
        int clickCount = PrefsStore.getInt("SAVE_COUNT");
        PrefsStore.putInt("SAVE_COUNT", clickCount + 1);

        if(ActivityTracker.isFirstInstall()){
            int launchCount = PrefsStore.getInt("LAUNCH_COUNT");
            if(launchCount==1)
                FlurryAgent.logEvent("First Launch Save 2");
            if(DateUtils.isInstalledToday())
                FlurryAgent.logEvent("First Day Save 2");
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("name", picName);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3 support video
            saveVideo();
            FlurryAgent.logEvent("Share:Save video", map);
        }
        else{
            saveImage();
            FlurryAgent.logEvent("Share:Save pic", map);
        }
    }
    private boolean hasStoragePermission(){

        // From Android Q on, permission is reported as granted without any check.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q||ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") ==PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void shareFacebook() {

        // Video mode 7 or picture mode 3 targets the Facebook app.
        int clickCount = PrefsStore.getInt("SHARE_FB_COUNT");
        PrefsStore.putInt("SHARE_FB_COUNT", clickCount + 1);

        if(ActivityTracker.isFirstInstall()){
            int launchCount = PrefsStore.getInt("LAUNCH_COUNT");
            if(launchCount==1)
                FlurryAgent.logEvent("First Launch Share-fb 2");
            if(DateUtils.isInstalledToday())
                FlurryAgent.logEvent("First Day Share-fb 2");
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("name", picName);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3 supports video
            shareVideo(7);
            FlurryAgent.logEvent("Share:Share video-facebook",map);
        }
        else{
            sharePicture(3);
            FlurryAgent.logEvent("Share:Share pic-facebook",map);
        }

    }

    @Override
    public void shareOther() {
        // Video mode 8 or picture mode 4 sets no package, so the system resolves the ACTION_SEND
        // target.
        int clickCount = PrefsStore.getInt("SHARE_OTHER_COUNT");
        PrefsStore.putInt("SHARE_OTHER_COUNT", clickCount + 1);

        if(ActivityTracker.isFirstInstall()){
            int launchCount = PrefsStore.getInt("LAUNCH_COUNT");
            if(launchCount==1)
                FlurryAgent.logEvent("First Launch Share-other 2");
            if(DateUtils.isInstalledToday())
                FlurryAgent.logEvent("First Day Share-other 2");
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("name", picName);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3 supports video
            shareVideo(8);
            FlurryAgent.logEvent("Share:Share video-more",map);
        }
        else{
            sharePicture(4);
            FlurryAgent.logEvent("Share:Share pic-more",map);
        }
    }

    private void shareVideo(int mode){
        shareMode = mode;
        if(!hasStoragePermission()){
            ActivityCompat.requestPermissions(activity,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},0);
            return;
        }

        Intent intent = new Intent();
        // The target app is checked before any encoding or pending flag is set, so a missing app
        // only shows a message.
        if(mode==6){
            intent.setPackage("com.instagram.android");

            if(!LaunchUtils.isLaunchable("com.instagram.android")){
                view.showInstagramNotInstalled();
                return;
            }
        }
        else if(mode==7){
            intent.setPackage("com.facebook.katana");

            if(!LaunchUtils.isLaunchable("com.facebook.katana")){
                view.showFacebookNotInstalled();
                return;
            }
        }
        // As in saveVideo, a running encode finishes this share through onFinished.
        pendingShare=true;

        if(encoding||shareRecord.rows.size()==0)
            return;

        if(TextUtils.isEmpty(videoPath)){
            encoding = true;
            recorder.save(picName,shareContent,shareRecord);
        }else{
            File video = new File(videoPath);
            if(mode==6){
                intent.setPackage("com.instagram.android");
            }
            else if(mode==7){
                intent.setPackage("com.facebook.katana");
            }
            intent.setAction(Intent.ACTION_SEND);
            Uri uri;
            // From Android N on, a file URI passed to another app throws, so a FileProvider
            // content URI with a read grant is used. The authority is the package name plus
            // ".provider".
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", video);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                uri = Uri.fromFile(video);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            view.startIntent(intent);
        }
    }
    @Override
    public void shareInstagram() {
        // Video mode 6 or picture mode 2 targets the Instagram app.
        int clickCount = PrefsStore.getInt("SHARE_INS_COUNT");
        PrefsStore.putInt("SHARE_INS_COUNT", clickCount + 1);

        if(ActivityTracker.isFirstInstall()){
            int launchCount = PrefsStore.getInt("LAUNCH_COUNT");
            if(launchCount==1)
                FlurryAgent.logEvent("First Launch Share-ins 2");
            if(DateUtils.isInstalledToday())
                FlurryAgent.logEvent("First Day Share-ins 2");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", picName);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3 supports video
            shareVideo(6);
            FlurryAgent.logEvent("Share:Share video-instagram", map);
        }
        else{
            FlurryAgent.logEvent("Share:Share pic-instagram", map);
            sharePicture(2);
        }
    }

    @Override
    public void readIntent(Intent intent) {
        if (intent != null) {
            // The intent extras supply the board, its record, the picture name and the source
            // screen that onHomeClicked later reads.
            shareContent = (Board) intent.getSerializableExtra("KEY_CONTENT");
            shareRecord = (Backup) intent.getSerializableExtra("KEY_RECORD");
            picName = intent.getStringExtra("KEY_PIC_NAME");
            fromWhere = intent.getStringExtra("KEY_FROM_WHERE");
            boolean hasClickComplete = intent.getBooleanExtra("KEY_HAS_CLICK_COMPLETE", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3 support video
                recorder = new VideoExporter(recordListener);
                view.showBoard(shareContent, shareRecord);

                // Without permission no encode starts yet; the first save or share after the grant
                // starts it.
                if (hasStoragePermission()) {
                    encoding = true;
                    recorder.save(picName, shareContent, shareRecord);
                }
            }
            else{//convert to bitmap
                picBitmap = BitmapRenderer.renderThumbnail(shareContent, shareRecord);

                view.showPicture(picBitmap);
            }

            // The star dialog is offered when ENTER_SHARE_COUNT is 2, 4, 6 or 8, only if the user
            // never rated and did not arrive through a complete click. The count is read here but
            // not incremented.
            if (!PrefsStore.getBoolean("HAS_RATED")) {
                //no rate clicked before
                if (!hasClickComplete) {
                    int enterShareCount = PrefsStore.getInt("ENTER_SHARE_COUNT");
                    switch (enterShareCount) {
                        case 2:
                        case 4:
                        case 6:
                        case 8:
                            view.showStarDialog();
                            break;
                        default:
                            break;
                    }
                }

            }
        }
        if(shareRecord.rows.size()>0){
            view.promptSave();
        }

        // The screen is kept on and a partial wake lock is held so encoding keeps running.
        // onDestroy releases the lock.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
        wakeLock.acquire();
    }
    @Override
    public void onHomeClicked() {
        FlurryAgent.logEvent("Share:Click home button");

        // The "festival" and "worldcup" sources return to FestivalActivity, and every other source
        // returns to MainActivity.
        if(fromWhere.equals("festival")
                ||fromWhere.equals("worldcup")){
            view.openActivity(FestivalActivity.class);
        }
        else{
            view.openActivity(MainActivity.class);
        }
    }

    @Override
    public void stopRecording() {
        recorder.dispose();

        // Clearing pendingShare stops onFinished from acting and lets onDestroy delete the file.
        // Resetting frameOffset makes the next pending share set up the dialog offsets again.
        pendingShare=false;
        frameOffset=0;
    }

    private void sharePicture(int mode){
        shareMode = mode;
        if(!hasStoragePermission()){
            ActivityCompat.requestPermissions(activity,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},0);
            return;
        }

        if(picBitmap!=null&&!TextUtils.isEmpty(picName)) {

            // The PNG is written under external storage before the target app is checked, so the
            // file exists even when the app is missing.
            File file = new File(Environment.getExternalStorageDirectory(), "PixelColor/pics/"+picName+".png");
            //whether save bitmap ok
            if (FileUtils.ensureFile(file)&&BitmapUtils.saveBitmap(picBitmap, file, Bitmap.CompressFormat.PNG)) {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent();
                if(mode==2){
                    intent.setPackage("com.instagram.android");

                    if(!LaunchUtils.isLaunchable("com.instagram.android")){
                        view.showInstagramNotInstalled();
                        return;
                    }
                }
                else if(mode==3){
                    intent.setPackage("com.facebook.katana");

                    if(!LaunchUtils.isLaunchable("com.facebook.katana")){
                        view.showFacebookNotInstalled();
                        return;
                    }
                }

                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                view.startIntent(intent);
            }
            else{
                view.showShareFailed();
            }
        }
    }

}
