/*
 * Runs the library screen's picture logic over the category lists passed to setCategories, which
 * must be called before any method that walks the categories. Unlocks and purchases change the
 * coin balance through CoinManager, post ProgressState and MetaWrapper events, and then open the
 * picture in the coloring screen. pendingMeta holds a random locked picture from the first
 * category and is re-picked when markUnlocked unlocks it. A search resolves one picture by name
 * through the loader, whose callback opens it and logs it as coming from "loop".
 */
package com.norsalix.box.presenter;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaHolder;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.MetaWrapper;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.loader.SingleMetaLoader;
import com.norsalix.box.loader.SingleMetaLoaderImpl;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.MetaActionView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.flurry.android.FlurryAgent;
import sandbox.pixel.art.no.draw.color.by.number.R;

public class LibraryPresenterImpl implements LibraryPresenter {
    private MetaActionView view;

    private List<Catagory> categories;

    /**
     * The locked picture currently suggested. It is re-picked when markUnlocked unlocks it.
     */
    private Meta pendingMeta;

    private SingleMetaLoader loader;

    public LibraryPresenterImpl(MetaActionView view) {
        this.view = view;
        loader = new SingleMetaLoaderImpl(loadCallback);
    }

    /**
     * A search result is posted as a MetaHolder, opened, and logged with the source "loop"; a null
     * result, meaning nothing matched, does nothing.
     */
    private SingleMetaLoader.SingleMetaCallback loadCallback=new SingleMetaLoader.SingleMetaCallback() {


        @Override
        public void onMeta(Meta meta) {
            if (null!=meta){
                EventBus.getDefault().post(new MetaHolder(meta));
                view.openColoring(meta);
                openMeta(meta,"loop");
            }
        }
    };

    @Override
    public void openMeta(Meta meta,String where) {
        Map<String,String> params=new HashMap<>();
        params.put("where",where);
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

        PrefsStore.putInt("OPEN_COUNT", PrefsStore.getInt("OPEN_COUNT")+1);
        PrefsStore.putInt("OPEN_PIC_COUNT_PER_SESSION", PrefsStore.getInt("OPEN_PIC_COUNT_PER_SESSION")+1);

        if (ActivityTracker.isFirstInstall()) {
            if (PrefsStore.getInt("LAUNCH_COUNT") == 1) {
                FlurryAgent.logEvent("First Launch Open Picture 2");
            }
            if (DateUtils.isInstalledToday()) {
                FlurryAgent.logEvent("First Day Open Picture 2");
            }
        }
    }

    @Override
    public void setCategories(List<Catagory> categorys) {
        categories =categorys;
        // Picking here means the suggestion is refreshed each time a new category list is set.
        pickNextLocked();
    }

    @Override
    public void onMetaChanged(MetaPosition metaPosition) {
        Meta meta = metaPosition.getMeta();
        // A picture can appear in more than one category, so every category is checked and each
        // match gets the new favourite flag and a view update.
        for (int i=0;i<categories.size();i++){
            List<Meta> metas = categories.get(i).getMetas();
            if (metas.contains(meta)) {
                int index = metas.indexOf(meta);
                Meta mMeta = metas.get(index);
                mMeta.setFavorite(meta.isFavorite());
                view.updateCatagoryItem(i, index);
            }
        }

    }


    @Override
    public boolean unlockMeta(Meta meta,String where) {
        // The price of a picture is its rank, and nothing is charged unless the balance covers it.
        int prize = meta.getRank();
        if (CoinManager.getInstance().getCoins() < prize) {
            return false;
        } else {
            int oldCoins=CoinManager.getInstance().getCoins();
            CoinManager.getInstance().spendCoins(prize);
            EventBus.getDefault().post(new ProgressState(oldCoins-prize));
            view.onUnlockDialogClick();

            meta.setSelected(false);

            EventBus.getDefault().post(new MetaWrapper(meta));
            view.openColoringFrom(meta,where);
            return true;
        }
    }


    @Override
    public void pickNextLocked() {
        List<Integer> pendings = new ArrayList<>();
        // Only the first category is searched, and a picture counts only when it is locked and not
        // yet complete.
        List<Meta> metas = categories.get(0).getMetas();
        for (int i = 0; i < metas.size(); i++) {
            Meta m = metas.get(i);
            String tag = m.getName();
            if (PixelRepository.isLocked(tag) && !PixelRepository.isComplete(tag)) {
                pendings.add(i);
            }
        }
        // When no picture qualifies, pendingMeta and the view keep their previous value.
        if (pendings.size() > 0) {
            Random random = new Random();
            int index = random.nextInt(pendings.size());
            pendingMeta = metas.get(pendings.get(index));
            view.setCurrentMeta(pendingMeta);
        }
    }

    @Override
    public void buyMeta(Meta meta, int price, int cost) {
        // price is the coins just earned and is added before comparing with cost: with 10 coins,
        // price 5 and cost 12, addCoins gets -7, the picture is unlocked and 3 is posted. If the
        // sum falls short, only the price is added and the sum is posted.
        int oldCoins=CoinManager.getInstance().getCoins()+price;
        if (oldCoins >= cost) {
            oldCoins -= cost;
            CoinManager.getInstance().addCoins(price - cost);
            view.onUnlockDialogClick();
            markUnlocked(meta);
            EventBus.getDefault().post(new MetaWrapper(meta));
            view.openColoringFrom(meta,"library");
        } else {
            CoinManager.getInstance().addCoins(price);
            view.showCoinEarned(price);
            view.showToast(R.string.unlock_dialog_not_enough_coin);
        }
        EventBus.getDefault().post(new ProgressState(oldCoins));
    }

    @Override
    public void buyLoopMeta(Meta meta, int price, int cost) {
        // Unlike buyMeta, this does not call markUnlocked; it only clears the selected flag, and
        // ProgressState is posted only when the purchase succeeds.
        int oldCoins=CoinManager.getInstance().getCoins()+price;
        if (oldCoins >= cost) {
            FlurryAgent.logEvent("Loop Buy" + PrefsStore.getInt("COIN_VALUE") + ":Open pic success");

            CoinManager.getInstance().addCoins(price - cost);
            view.onUnlockDialogClick();
            meta.setSelected(false);
            EventBus.getDefault().post(new MetaWrapper(meta));
            EventBus.getDefault().post(new ProgressState(oldCoins - cost));
            view.openColoringFrom(meta,"loop");
        } else {
            CoinManager.getInstance().addCoins(price);
            view.showCoinEarned(price);
            view.showToast(R.string.unlock_dialog_not_enough_coin);
        }
    }

    @Override
    public boolean payImportCost() {
        int cost = PrefsStore.getInt("IMPORT_COIN_COST");
        if (CoinManager.getInstance().getCoins() < cost) {
            return false;
        } else {
            int oldCoins=CoinManager.getInstance().getCoins();
            CoinManager.getInstance().spendCoins(cost);
            EventBus.getDefault().post(new ProgressState(oldCoins - cost));
            view.onImportDialogClick();
            view.openCamera();
            return true;
        }
    }

    @Override
    public void payCoins(int progress, int prize) {
        // Uses the same arithmetic as buyMeta but opens the camera for an import instead of
        // unlocking a picture.
        int oldCoins=CoinManager.getInstance().getCoins()+progress;
        if (oldCoins >= prize) {
            oldCoins -= prize;
            CoinManager.getInstance().addCoins(progress - prize);
            view.onImportDialogClick();
            view.openCamera();

        } else {
            CoinManager.getInstance().addCoins(progress);
            view.showCoinEarned(progress);
            view.showToast(R.string.unlock_dialog_not_enough_coin);
        }
        EventBus.getDefault().post(new ProgressState(oldCoins));
    }

    @Override
    public void markUnlocked(Meta meta) {
        String tag = meta.getName();
        // Every category that contains the picture is updated so that each list shows it as
        // unlocked.
        PixelRepository.markUnlocked(tag);
        for (int i=0;i<categories.size();i++){
            List<Meta> metas = categories.get(i).getMetas();
            if (metas.contains(meta)) {
                int index = metas.indexOf(meta);
                Meta mMeta = metas.get(index);
                mMeta.setSelected(false);
                view.updateCatagoryItem(i, index);
            }
        }

        // Compared by reference, so only the exact object being suggested triggers a new pick.
        if (meta == pendingMeta) {
            pickNextLocked();
        }
    }

    @Override
    public void search(String text) {
        // The text is passed as a picture name, and the result arrives in loadCallback.onMeta.
        loader.loadMeta(text);
    }


}
