/*
 * Keeps two parallel lists of categories for a home view: the full list as received, and a copy
 * per category holding only the metas that are not marked favorite. setCategories must run first
 * so both lists exist; updateCategories, showAll and hideFavorites then push one of the two lists
 * to the view, as the showAll flag selects. Meta events such as a favorite change or an unlock
 * find the meta in the full list and tell the view which row changed, using the index from the
 * list currently shown. Coin spending for unlocks and purchases goes through CoinManager, and the
 * new totals are broadcast on the EventBus.
 */
package com.norsalix.box.presenter;

import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.MetaWrapper;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.HomeView;

import org.greenrobot.eventbus.EventBus;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class CategoryPresenter implements GalleryView {

    private List<Catagory> filteredCategories;// all categories as received
    private List<Catagory> sortedCategories;// copies of the categories without the favorite metas
    /**
     * Chooses which list the view shows, and therefore which list the row indices sent to
     * notifyTabItemChanged refer to.
     */
    private boolean showAll=true;
    private HomeView view;

    public CategoryPresenter(HomeView view) {
        this.view=view;
    }
    /**
     * Rebuilds sortedCategories so that index i matches filteredCategories index i, which
     * onMetaUpdated and onUnlocked depend on. Each new Catagory only has its meta list set.
     * Requires filteredCategories to be non-null.
     */
    private void refreshFilteredList() {
        if(sortedCategories!=null){
            sortedCategories.clear();
        }
        else{
            sortedCategories = new ArrayList<Catagory>();
        }

        for(int i=0;i<filteredCategories.size();i++){
            List<Meta> metas = filteredCategories.get(i).getMetas();
            List<Meta> list = new ArrayList< >();
            for (int j = 0; j < metas.size(); j++) {
                Meta meta = metas.get(j);
                if (!meta.isFavorite()) {
                    list.add(meta);
                }
            }
            Catagory c = new Catagory();
            c.setMetas(list);
            sortedCategories.add(c);
        }
    }
    @Override
    public void setCategories(List<Catagory> categories) {

        // The first call keeps the caller's list instance as filteredCategories, so later calls
        // clear and refill that same instance. No list is pushed to the view here.
        if(filteredCategories==null){
            filteredCategories=categories;
            sortedCategories = new ArrayList<Catagory>();
        }
        else{
            filteredCategories.clear();
            filteredCategories.addAll(categories);

            sortedCategories.clear();
        }

        refreshFilteredList();
    }

    /**
     * Replaces the content rather than adding to it, then pushes the list that showAll selects.
     * Requires setCategories to have run first so both lists exist.
     */
    @Override
    public void updateCategories(List<Catagory> categories) {
        filteredCategories.clear();
        filteredCategories.addAll(categories);

        sortedCategories.clear();
        // Same filtering as refreshFilteredList, done inline before the view is refreshed.
        for(int i=0;i<filteredCategories.size();i++){
            List<Meta> metas = filteredCategories.get(i).getMetas();
            List<Meta> list = new ArrayList<Meta>();
            for (int j = 0; j < metas.size(); j++) {
                Meta meta = metas.get(j);
                if(!meta.isFavorite()){
                    list.add(meta);
                }
            }
            Catagory c = new Catagory();
            c.setMetas(list);
            sortedCategories.add(c);
        }
        if(showAll)
            view.showCatagories(filteredCategories);
        else
            view.showCatagories(sortedCategories);
    }
    @Override
    public void onMetaUpdated(MetaPosition evt) {
        Meta meta = evt.getMeta();
        // Finds the meta through contains and indexOf, which use Meta.equals. The event's favorite
        // flag is copied onto the stored instance, but sortedCategories is not rebuilt here, so
        // the favorite-free list only changes on the next hideFavorites or category update.
        for(int i=0;i<filteredCategories.size();i++){
            List<Meta> metas = filteredCategories.get(i).getMetas();
            List<Meta> list = sortedCategories.get(i).getMetas();

            if(  metas.contains(meta)){
                int filterPosition = metas.indexOf(meta);
                int sortedPosition = list.indexOf(meta);
                metas.get(filterPosition).setFavorite(meta.isFavorite());

                if(showAll)
                    view.notifyTabItemChanged(i,filterPosition);
                else
                    view.notifyTabItemChanged(i,sortedPosition);
                // A match in the first category does not stop the scan, so later categories
                // holding the same meta are also notified. A match in any later category ends the
                // loop.
                if(i>0)
                    break;
            }
        }
    }
    /**
     * Clears the selected flag on every category that holds the meta. The refresh uses the index in
     * the list the view shows.
     */
    @Override
    public void onUnlocked(Meta meta){
        // The unlock is recorded by name first. Then every category containing the meta is
        // updated, with no early exit.
        PixelRepository.markUnlocked(meta.getName());

        for (int i = 0; i < filteredCategories.size(); i++) {
            List<Meta> metas = filteredCategories.get(i).getMetas();

            if(  metas.contains(meta)){
                int position = metas.indexOf(meta);
                Meta currentMeta = metas.get(position);
                currentMeta.setSelected(false);
                view.notifyTabItemChanged(i, showAll ? position : sortedCategories.get(i).getMetas().indexOf(meta));
            }
        }
    }
    @Override
    public boolean unlock(Meta meta) {
        // The meta's rank is its coin price. For example, with 50 coins and rank 30, 30 coins are
        // spent and ProgressState(20) is posted before the coloring screen opens.
        int rank = meta.getRank();
        if(CoinManager.getInstance().getCoins()>=rank){
            int currentCoins = CoinManager.getInstance().getCoins();//记录原有金币
            CoinManager.getInstance().spendCoins(rank);//扣除金币
            EventBus.getDefault().post(new ProgressState(currentCoins - rank));//重新计算并广播进度
            view.showPendingUnlockDialog();//刷新所有界面
            meta.setSelected(false);//选择标志置为false
            EventBus.getDefault().post(new MetaWrapper(meta));//广播图片模型对象
            view.openColoring(meta);

            return true;//金币充足
        }
        return false;//金币不足
    }

    @Override
    public void showAll() {
        showAll=true;
        view.showCatagories(filteredCategories);
    }

    @Override
    public void hideFavorites() {
        showAll=false;
        refreshFilteredList();
        view.showCatagories(sortedCategories);
    }


    @Override
    public void buy(Meta meta, int rank, int totalRank) {
        // The rank is granted as earned coins, and totalRank is the price. Example: 10 coins, rank
        // 5 and totalRank 12 gives 15 ≥ 12, so addCoins(-7) leaves 3 coins and the meta opens.
        // With 3 coins, 8 < 12, so only the 5 coins are added, the not-enough toast is shown, and
        // ProgressState(8) is posted.
        int coins = CoinManager.getInstance().getCoins();
        if(coins+rank>=totalRank){
            coins=coins+rank-totalRank;
            CoinManager.getInstance().addCoins(rank-totalRank);
            view.showPendingUnlockDialog();
            meta.setSelected(false);
            EventBus.getDefault().post(new MetaWrapper(meta));
            view.openColoring(meta);
        }
        else{
            CoinManager.getInstance().addCoins(rank);
            coins=coins+rank;
            view.showCoinEarned(rank);
            view.showToast(R.string.unlock_dialog_not_enough_coin);
        }
        // Posted on both branches, carrying the locally computed balance.
        EventBus.getDefault().post(new ProgressState(coins));
    }

    @Override
    public void logOpen(Meta meta) {

        //report open picture event
        Map<String, String> map = new HashMap<String, String>();
        map.put("where", "more");
        map.put("name", meta.getName());

        // The "coin value" attribute depends on stored preferences. When COIN_VALUE is 1 and the
        // stored first-installed version is neither 19 nor 0, the map gets no "coin value" entry.
        int coinValue = PrefsStore.getInt("COIN_VALUE");
        if(coinValue==1){
            int version = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if(version==19){
                map.put("coin value", "Value" + coinValue + " 1.3.15");
            }
            else if(version==0){
                map.put("coin value", "Value" + coinValue + " 1.3.14");
            }
        }
        else{
            map.put("coin value", "Value" + coinValue);
        }

        FlurryAgent.logEvent("Open pic",map);

        // Both open counters are incremented on every call, regardless of the branches above.
        int pictureCount = PrefsStore.getInt("OPEN_COUNT");
        PrefsStore.putInt("OPEN_COUNT", pictureCount + 1);

        int todayCount = PrefsStore.getInt("OPEN_PIC_COUNT_PER_SESSION");
        PrefsStore.putInt("OPEN_PIC_COUNT_PER_SESSION", todayCount + 1);

        // The first-launch and first-day events are only logged for a first install, and the two
        // checks are independent.
        if(ActivityTracker.isFirstInstall()){
            int launchCount = PrefsStore.getInt("LAUNCH_COUNT");
            if(launchCount==1)
                FlurryAgent.logEvent("First Launch Open Picture 2");
            if(DateUtils.isInstalledToday())
                FlurryAgent.logEvent("First Day Open Picture 2");
        }
    }
}
