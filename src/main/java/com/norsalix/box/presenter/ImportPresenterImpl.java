/*
 * Backs the gallery of imported pictures, which are stored as folders under the app's private
 * "import" directory. The repository delivers the list through loadCallback, which also stores it
 * in metas; every position-based method then indexes that list. clean, share and delete read or
 * remove each picture's files, and share may stop to ask for storage permission and resume from
 * onRequestPermissionsResult through pendingPosition. The two coin methods charge for a new import
 * before opening the camera, and opening a picture from either the list or a name lookup goes
 * through recordOpen for analytics and counters.
 */
package com.norsalix.box.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.bean.holder.SpacerItem;
import com.norsalix.box.loader.MetaRepository;
import com.norsalix.box.loader.MetaRepositoryImpl;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.manager.ImageSaver;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.BitmapRenderer;
import com.norsalix.box.util.BitmapUtils;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PixelJson;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.GalleryView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.flurry.android.FlurryAgent;
import sandbox.pixel.art.no.draw.color.by.number.R;

public class ImportPresenterImpl implements PictureView {
    private GalleryView view;

    private MetaRepository loader;
    /**
     * Starts empty and is replaced by the list delivered to onMetaList, so clean, share, delete
     * and logOpen fail with an index error until a load has completed.
     */
    private List<Meta> metas;

    private Fragment fragment;

    // Position to retry once the storage permission has been granted.
    private int pendingPosition;

    /**
     * The view must also be a Fragment, because the cast here is used later to request permissions
     * and to get a Context for the FileProvider.
     */
    public ImportPresenterImpl(GalleryView view) {
        this.view = view;
        fragment=(Fragment)view;
        loader = new MetaRepositoryImpl(loadCallback);
        metas=new ArrayList<>();
    }

    @Override
    public void refresh() {
        loader.load();
    }

    /**
     * onMetaList answers refresh and onMeta answers openImported; a null single result is ignored
     * without telling the view.
     */
    private MetaRepository.MetaCallback loadCallback=new MetaRepository.MetaCallback() {
        @Override
        public void onMetaList(List<Meta> metas) {
            view.showMetas(metas);
            ImportPresenterImpl.this.metas = metas;
        }

        @Override
        public void onMeta(Meta meta) {
            if (null != meta){
                // A single loaded meta goes in at index 1, the same slot addMeta uses for metas.
                view.addMeta(1,meta);
                view.openColoring(meta);
                recordOpen(meta);
            }

        }
    };

    @Override
    public void clean(int position) {
        // Resets a picture's progress: the pixel map is parsed from <import
        // dir>/<name>/content.json and saved again with an empty backup.
        Meta meta=metas.get(position);

        String name=meta.getName();
        File importDir= ActivityTracker.getApplication().getDir("import", Context.MODE_PRIVATE);
        File json=new File(importDir,name+ File.separator+"content.json");

        String text=FileUtils.readString(json);
        Board board= PixelJson.parsePixelMap(text);

        Backup backup=new Backup();
        backup.rows=new ArrayList<>();
        // The backup grid copies the board's size, for example a 3×4 board gives a 3×4 grid, so
        // the board must have at least one row.
        backup.grid=new int[board.grid.length][board.grid[0].length];

        // Every cell is set to -1 and rows stays empty, so the saved backup carries no coloring.
        for (int i = 0; i < backup.grid.length; i++) {
            for (int j = 0; j < backup.grid[i].length; j++) {
                backup.grid[i][j]= -1;
            }
        }

        // The item is refreshed only after a successful save, and a failed save changes nothing on
        // screen.
        ImageSaver.getInstance().saveImage(meta.getName(), "import", board, backup, new ImageSaver.SaveCallback() {
            @Override
            public void onSuccess() {
                view.notifyItemChangedOnMain(position);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void openImported(String name) {
        // Looks up a single meta by name. The result arrives in
        // loadCallback.onMeta.
        loader.loadMeta(name);

    }

    /**
     * Renders a PNG of the picture to external storage and opens a share
     * chooser for it. It needs write permission first.
     */
    @Override
    public void share(int position) {
        // The name is looked up before the permission check, so an invalid position throws even
        // when permission is missing.
        String name=metas.get(position).getName();

        if (!checkStoragePermission()) {
            // Stashed so onRequestPermissionsResult can call share again once permission is
            // granted.
            pendingPosition = position;
            return;
        }

        File importDir=ActivityTracker.getApplication().getDir("import", Context.MODE_PRIVATE);
        File json=new File(importDir,name+ File.separator+"content.json");
        Board board=null;
        if (FileUtils.fileExists(json)) {
            String text = FileUtils.readString(json);
            board = PixelJson.parsePixelMap(text);
        }

        File record=new File(importDir,name+File.separator+"record.json");
        // The thumbnail combines the board with the recorded actions from record.json when that
        // file exists; with no record, null is passed.
        Bitmap thumb = BitmapRenderer.renderThumbnail(board,
                FileUtils.fileExists(record) ? PixelJson.parsePixelActions(FileUtils.readString(record)) : null);

        // The PNG is written to public external storage under PixelColor/pics, which is why write
        // permission is checked first.
        File file=new File(Environment.getExternalStorageDirectory(), "PixelColor/pics/"+name+".png");
        boolean success = FileUtils.ensureFile(file);
        if (success){
            boolean saved = BitmapUtils.saveBitmap(thumb, file, Bitmap.CompressFormat.PNG);
            if (saved){
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_SEND);

                Uri uri;
                // From API 24 the file must be shared through a content URI from the FileProvider
                // whose authority is the package name plus ".provider", and the receiving app gets
                // temporary read access; older versions pass a plain file URI.
                if (Build.VERSION.SDK_INT>=24){
                    uri = FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName()+".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else {
                    uri = Uri.fromFile(file);
                }

                intent.putExtra(Intent.EXTRA_STREAM,uri);

                intent.setType("image/*");

                view.startIntent(intent);
            }
        }else{
            Toast.makeText(ActivityTracker.getApplication(), R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code that checkStoragePermission passes, so results for other
        // requests are ignored here.
        if (requestCode != 100)
            return;
        // An empty result array, as for a cancelled request, counts as a denial and shows the
        // dialog instead of retrying.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            view.showStoragePermissionDialog();
        } else {
            share(pendingPosition);
        }
    }

    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(ActivityTracker.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Logger.log("没权限");
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }
        return true;
    }

    @Override
    public void delete(int position) {
        // Removes the entry from the list before deleting its folder from disk, so the list and
        // the adapter stay in step when onItemRemoved is called.
        String name=metas.remove(position).getName();

        File importDir=ActivityTracker.getApplication().getDir("import", Context.MODE_PRIVATE);
        File dir=new File(importDir,name);
        FileUtils.delete(dir);

        view.onItemRemoved(position);
        // A SpacerItem is posted once one entry or none is left in the list.
        if (metas.size()<=1){
            EventBus.getDefault().post(new SpacerItem());
        }
    }

    @Override
    public boolean payImportCost() {
        // Charges only when the balance covers the whole cost; the posted ProgressState carries
        // the new balance, for example 50 coins less a cost of 30 posts 20.
        int cost=PrefsStore.getInt("IMPORT_COIN_COST");
        if (CoinManager.getInstance().getCoins() < cost) {
            return false;
        } else {
            int oldCoins=CoinManager.getInstance().getCoins();
            CoinManager.getInstance().spendCoins(cost);
            EventBus.getDefault().post(new ProgressState(oldCoins - cost));
            view.showPendingRewardDialog();
            view.openCamera();
            return true;
        }
    }

    @Override
    public void payCoins(int progress, int prize) {
        // Adds the newly earned progress to the balance before comparing with the prize: with 10
        // coins, progress 5 and prize 12, the sum of 15 covers it, addCoins gets -7 and 3 is
        // posted. With prize 20 only the 5 is added and 15 is posted.
        int oldCoins=CoinManager.getInstance().getCoins()+progress;
        if (oldCoins >= prize) {
            oldCoins -= prize;
            CoinManager.getInstance().addCoins(progress - prize);
            view.showPendingRewardDialog();
            view.openCamera();

        } else {
            CoinManager.getInstance().addCoins(progress);
            view.showCoinEarned(progress);
            view.showToast(R.string.unlock_dialog_not_enough_coin);
        }
        EventBus.getDefault().post(new ProgressState(oldCoins));
    }

    @Override
    public void logOpen(int position) {
        Meta meta=metas.get(position);
        recordOpen(meta);
    }

    @Override
    public void addMeta(Meta meta) {
        // Inserts at index 1, the same slot the view uses in onMeta, so the list must already hold
        // at least one entry.
        metas.add(1, meta);
    }

    @Override
    public void onMetaUpdated(MetaPosition metaPosition) {
        // Reacts only to updates at position 0 labelled "import", and matches the picture by
        // equals to find its index.
        if (metaPosition.getPosition()==0){
            if (metaPosition.getLabel().equals("import")){
                if (metas.contains(metaPosition.getMeta())){
                    view.notifyItemChangedOnMain(metas.indexOf(metaPosition.getMeta()));
                }
            }
        }

    }

    /**
     * Logs an "Open pic" event with the source "import", then updates the persisted open counters.
     */
    private void recordOpen(Meta meta){
        Map<String,String> params=new HashMap<>();
        params.put("where","import");
        params.put("name",meta.getName());

        // With a coin value of 1, the parameter carries a version suffix only when the stored
        // first version code is 19 or 0; for any other code it is left out.
        int coinValue = PrefsStore.getInt("COIN_VALUE");
        if (coinValue == 1) {
            int firstVersionCode = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (firstVersionCode == 19) {
                params.put("coin value", "Value" + coinValue + " 1.3.15");
            } else if (firstVersionCode == 0) {
                params.put("coin value", "Value" + coinValue + " 1.3.14");
            }
        } else {
            params.put("coin value", "Value" + coinValue);
        }

        FlurryAgent.logEvent("Open pic",params);

        // Both counters are read, incremented and written back through PrefsStore, the per-session
        // one included.
        PrefsStore.putInt("OPEN_COUNT", PrefsStore.getInt("OPEN_COUNT")+1);
        PrefsStore.putInt("OPEN_PIC_COUNT_PER_SESSION", PrefsStore.getInt("OPEN_PIC_COUNT_PER_SESSION")+1);

        // The two first-install events are independent, so one open can log both.
        if (ActivityTracker.isFirstInstall()) {
            if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                FlurryAgent.logEvent("First Launch Open Picture 2");
            }
            if (DateUtils.isInstalledToday()) {
                FlurryAgent.logEvent("First Day Open Picture 2");
            }
        }
    }
}
