/*
 * Backs the gallery of the user's pictures kept in the private "library" directory. refresh asks a
 * LibraryScannerImpl to scan, and its callback replaces pictures and hands the list to the view.
 * share, clean, delete and logOpen index into that list, so a scan must have completed first.
 * share renders a PNG to external storage and sends it with an ACTION_SEND intent, going through
 * the runtime permission request when storage access is missing. clean and delete reset a picture
 * and drop its CompleteReward row, while unlock and buy spend coins and post ProgressState and
 * MetaWrapper events on the EventBus.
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

import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.dao.CompleteReward;
import com.norsalix.box.bean.dao.CompleteRewardDao;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.MetaWrapper;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.fragment.GalleryFragment;
import com.norsalix.box.loader.LibraryScanner;
import com.norsalix.box.loader.LibraryScannerImpl;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.manager.ImageSaver;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.BitmapRenderer;
import com.norsalix.box.util.BitmapUtils;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.Logger;
import com.norsalix.box.util.PixelJson;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.DetailView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.flurry.android.FlurryAgent;
import sandbox.pixel.art.no.draw.color.by.number.R;

public class GalleryPresenter implements GalleryActions
{

    private final LibraryScanner scanner;

    private List<Meta> pictures;

    private DetailView view;
    private GalleryFragment fragment;

    /**
     * Replaces the list instead of merging, so every position used afterwards refers to the latest
     * scan.
     */
    private LibraryScanner.ScanCallback listener = new LibraryScanner.ScanCallback()
    {
        @Override
        public void onScanned(List<Meta> metas)
        {
            pictures = metas;
            view.setMetas(pictures);
        }
    };

    public GalleryPresenter(DetailView view, GalleryFragment fragment)
    {
        this.view = view;
        this.fragment = fragment;
        // The listener field initializer runs before the constructor body, so the scanner receives
        // a non-null callback.
        scanner = new LibraryScannerImpl(listener);
    }

    /**
     * Set when share has to ask for storage permission; onRequestPermissionsResult replays share
     * with it once access is granted. Only the latest request is kept.
     */
    private int pendingPosition;

    @Override
    public void share(int position)
    {
        String name = pictures.get(position).getName();
        if (!checkStoragePermission())
        {
            pendingPosition = position;
            return;
        }

        File file = ActivityTracker.getApplication().getDir("library", Context.MODE_PRIVATE);
        File json = new File(file, name + File.separator + "content.json");
        // A missing content.json leaves board null, and a missing record.json passes null actions;
        // both reach renderThumbnail as they are.
        Board board = null;
        if (FileUtils.fileExists(json))
        {
            board = PixelJson.parsePixelMap(FileUtils.readString(json));
        }

        File actionsFile = new File(file, name + File.separator + "record.json");
        Bitmap bitmap = BitmapRenderer.renderThumbnail(board,
                FileUtils.fileExists(actionsFile) ? PixelJson.parsePixelActions(FileUtils.readString(actionsFile)) : null);

        // One file per picture name under PixelColor/pics in external storage, so sharing the same
        // picture again reuses the same path.
        File dir = new File(Environment.getExternalStorageDirectory(), "PixelColor/pics");
        File f = new File(dir, name + ".png");

        // The PNG file is created when missing; sharing stops only when it cannot be. It is then
        // overwritten with the fresh render.
        if (!FileUtils.ensureFile(f))
        {
            Toast.makeText(ActivityTracker.getApplication(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean ok = BitmapUtils.saveBitmap(bitmap, f, Bitmap.CompressFormat.PNG);
        if (!ok)
        {
            // A failed save ends the share without a toast.
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        Uri uri;
        // From Android N, file URIs cannot be handed to other apps, so a FileProvider content URI
        // with the "<package>.provider" authority and a read grant is used; older versions pass
        // the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            uri = FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getApplicationContext().getPackageName() + ".provider", f);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else
        {
            uri = Uri.fromFile(f);
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        view.launchIntent(intent);

    }

    @Override
    public void clean(int position)
    {
        Meta meta = pictures.get(position);
        String name = meta.getName();
        File libraryFile = ActivityTracker.getApplication().getDir("library", Context.MODE_PRIVATE);
        File json = new File(libraryFile, name + File.separator + "content.json");
        // Requires content.json to exist and its grid to have at least one row, since grid[0]
        // gives the column count.
        Board board = PixelJson.parsePixelMap(FileUtils.readString(json));
        Backup backup = new Backup();

        backup.rows = new ArrayList<>();

        // The backup has the board's dimensions, no rows, and every cell set to -1 by the loops
        // below.
        backup.grid = new int[board.grid.length][board.grid[0].length];

        for (int i = 0; i < backup.grid.length; ++i)
        {
            for (int j = 0; j < backup.grid[i].length; ++j)
            {
                backup.grid[i][j] = -1;
            }
        }

        // The view refresh, the event and the completion reset happen only in onSuccess; onFailure
        // does nothing.
        ImageSaver.getInstance().saveImage(meta.getName(), "library", board, backup, new ImageSaver.SaveCallback()
        {
            @Override
            public void onSuccess()
            {
                view.postItemRefresh(position);
                meta.setFavorite(false);
                // Position 2 with label "library"; this presenter's own onMetaUpdated acts only on
                // position 0, so it ignores these events.
                MetaPosition event = new MetaPosition(meta, 2, "library");
                EventBus.getDefault().post(event);
                PixelRepository.setComplete(name, false);
            }

            @Override
            public void onFailure()
            {

            }
        });


        // The reward row is removed right away, without waiting for the save callback; only the
        // first matching row is deleted.
        CompleteRewardDao dao = ((PixelBoxApplication) ActivityTracker.getApplication()).getDaoSession().getCompleteRewardDao();
        QueryBuilder<CompleteReward> query = dao.queryBuilder();
        query.where(CompleteRewardDao.Properties.PicName.eq(name));
        List list = query.list();
        if (list.size() > 0)
        {
            dao.delete((CompleteReward) list.get(0));
        }

    }

    /**
     * Returns false after starting a request with code 0, which onRequestPermissionsResult
     * matches; the answer comes back through the fragment.
     */
    private boolean checkStoragePermission()
    {
        // Check if the permission is already available.
        if (ContextCompat.checkSelfPermission(ActivityTracker.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Log失败
            Logger.log("没权限");
            // Permission is missing and must be requested.
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);

            return false;
        }

        // Otherwise, permission is granted.
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 如果请求被取消， 会收到空数组
        if (requestCode == 0)
        {
            if (grantResults.length == 0)
            {
                return;
            }
            // Only the first result is checked, matching the single permission requested.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                view.showStoragePermissionDialog();
            }
            else
            {
                // Replays the share that was deferred while permission was missing.
                share(pendingPosition);
            }
        }
    }

    @Override
    public void refresh()
    {
        // The results arrive through listener.onScanned, not as a return value.
        scanner.scan();
    }

    @Override
    public void onMetaUpdated(MetaPosition event)
    {
        // Only position-0 "library" events apply. A meta not in the list goes to addMeta at
        // index 0.
        if (event.getPosition() == 0 && event.getLabel().equals("library"))
        {
            if (pictures.contains(event.getMeta()))
            {
                int index = pictures.indexOf(event.getMeta());
                Meta meta = pictures.get(index);
                meta.setFavorite(event.getMeta().isFavorite());
                view.postItemRefresh(index);
            }
            else
            {
                // Only the view receives the new meta; pictures is not changed here.
                view.addMeta(0, event.getMeta());
            }
        }
    }

    @Override
    public boolean unlock(Meta meta)
    {
        int price = meta.getRank();
        if (CoinManager.getInstance().getCoins() >= price)
        {
            int original = CoinManager.getInstance().getCoins();
            CoinManager.getInstance().spendCoins(price);
            EventBus.getDefault().post(new ProgressState(original - price));
            view.hideUnlockDialog();
            // Clears the flag on the passed object only; unlike onUnlocked, this does not call
            // PixelRepository.markUnlocked.
            meta.setSelected(false);
            EventBus.getDefault().post(new MetaWrapper(meta));
            view.openColoring(meta);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onUnlocked(Meta meta)
    {
        PixelRepository.markUnlocked(meta.getName());
        if (pictures.contains(meta))
        {
            int index = pictures.indexOf(meta);
            pictures.get(index).setSelected(false);
            view.postItemRefresh(index);
        }
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void delete(int position)
    {
        // Removed from pictures before the view is told, so onItemRemoved gets the old position.
        // Only record.json and mask.png are deleted; content.json stays.
        Meta meta = pictures.remove(position);
        String name = meta.getName();
        File libraryFile = ActivityTracker.getApplication().getDir("library", Context.MODE_PRIVATE);
        File recordFile = new File(libraryFile, name + File.separator + "record.json");
        File maskFile = new File(libraryFile, name + File.separator + "mask.png");
        FileUtils.delete(recordFile);
        FileUtils.delete(maskFile);
        view.onItemRemoved(position);
        meta.setFavorite(false);
        PixelRepository.setComplete(name, false);
        // The same position-2 "library" event as clean, which this presenter's onMetaUpdated
        // ignores.
        MetaPosition event = new MetaPosition(meta, 2, "library");
        EventBus.getDefault().post(event);

        // Only the first CompleteReward row matching the name is deleted.
        CompleteRewardDao dao = ((PixelBoxApplication) ActivityTracker.getApplication()).getDaoSession().getCompleteRewardDao();
        QueryBuilder<CompleteReward> query = dao.queryBuilder();
        query.where(CompleteRewardDao.Properties.PicName.eq(name));
        List list = query.list();
        if (list.size() > 0)
        {
            dao.delete((CompleteReward) list.get(0));
        }
    }


    @Override
    public void logOpen(int position)
    {
        Meta meta = pictures.get(position);
        Map<String, String> attrs = new HashMap<>();
        // The "where" attribute is always "gallery"; the coin value attribute follows the same
        // rules as in FestivalPresenter.logOpen.
        attrs.put("where", "gallery");
        attrs.put("name", meta.getName());
        int value = PrefsStore.getInt("COIN_VALUE");
        if (value == 1)
        {
            int code = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (code == 19)
            {
                attrs.put("coin value", "Value" + value + " " + "1.3.15");
            }
            else if (code == 0)
            {
                attrs.put("coin value", "Value" + value + " " + "1.3.14");
            }
        }
        else
        {
            attrs.put("coin value", "Value" + value);
        }

        FlurryAgent.logEvent("Open pic", attrs);
        PrefsStore.putInt("OPEN_COUNT", PrefsStore.getInt("OPEN_COUNT") + 1);
        PrefsStore.putInt("OPEN_PIC_COUNT_PER_SESSION", PrefsStore.getInt("OPEN_PIC_COUNT_PER_SESSION") + 1);
        // The first-launch and first-day events fire only while ActivityTracker reports a first
        // install.
        if (ActivityTracker.isFirstInstall())
        {
            if (PrefsStore.getInt("LAUNCH_COUNT") == 1)
            {
                FlurryAgent.logEvent("First Launch Open Picture 2");
            }

            if (DateUtils.isInstalledToday())
            {
                FlurryAgent.logEvent("First Day Open Picture 2");
            }
        }
    }

    @Override
    public void buy(Meta meta, int coins, int price)
    {
        // With a balance of 12, coins 20 and price 30, reward is 32, addCoins(-10) leaves 2, and
        // ProgressState(2) is posted; if the price were 40, the 20 coins would be added and
        // ProgressState(32) posted.
        int reward = CoinManager.getInstance().getCoins() + coins;
        if (reward >= price)
        {
            reward -= price;
            CoinManager.getInstance().addCoins(coins - price);
            view.hideUnlockDialog();
            meta.setSelected(false);
            EventBus.getDefault().post(new MetaWrapper(meta));
            view.openColoring(meta);
        }
        else
        {
            // When coins fall short, the earned coins are still kept, and the event below carries
            // the balance plus those coins.
            CoinManager.getInstance().addCoins(coins);
            view.showCoinEarned(coins);
            view.showToast(R.string.unlock_dialog_not_enough_coin);
        }

        EventBus.getDefault().post(new ProgressState(reward));
    }
}
