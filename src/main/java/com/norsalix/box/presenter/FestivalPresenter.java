/*
 * Presents a fixed list of pictures read from a JSON asset and handles unlocking them with coins.
 * load reads the asset's "order" array and builds one Meta per name through PixelRepository. Each
 * Meta is marked locked unless the user is subscribed or the name is already unlocked, and the
 * list goes to the view. unlock, buy, onUnlocked and onMetaUpdated then find entries in that same
 * items list by equality and refresh their rows. Coin changes go through CoinManager and are
 * posted as ProgressState events on the EventBus, and logOpen records analytics and open counters
 * in PrefsStore; load must run first, since logOpen reads items and source.
 */
package com.norsalix.box.presenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.MetaWrapper;
import com.norsalix.box.bean.holder.ProgressState;
import com.norsalix.box.manager.CoinManager;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.DateUtils;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.view.MetaListView;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.flurry.android.FlurryAgent;
import sandbox.pixel.art.no.draw.color.by.number.R;

public class FestivalPresenter implements ColoringListener
{

    private String source;

    /**
     * Rebuilt on each load in the asset's order, so the positions used by logOpen and refreshItem
     * refer to this list.
     */
    private List<Meta> items;

    private MetaListView view;

    public FestivalPresenter(MetaListView view)
    {
        this.view = view;
    }

    @Override
    public void load(String source, String where)
    {
        // The field stores the list label passed as where, not the asset path. logOpen logs
        // this label and compares it with "worldcup".
        this.source = where;

        // Any other label leaves the title as it is.
        if (where.equals("festival"))
        {
            view.setTitleText(R.string.festival_fathers_day_title);
        }
        else if (where.equals("worldcup"))
        {
            view.setTitleText(R.string.worldcup_title);
        }

        // A fresh list on every load; if reading fails partway, the metas added before the failure
        // are kept and still shown.
        items = new ArrayList<>();

        try
        {
            ObjectMapper mapper = new ObjectMapper();
            AssetManager assets = ActivityTracker.getApplication().getAssets();
            // Here source is the method parameter, the asset path, which shadows the field of the
            // same name.
            InputStream fileIn = assets.open(source);
            JsonNode jsonNode = mapper.readValue(fileIn, JsonNode.class);
            JsonNode order = jsonNode.get("order");
            for (int i=0; i<order.size(); ++i)
            {
                JsonNode node = order.get(i);
                String name = node.asText();
                Meta meta = PixelRepository.loadMeta("library", name);
                // Selected true is the locked state here: it is cleared for subscribers, for names
                // PixelRepository reports as unlocked, and later by onUnlocked.
                meta.setSelected(true);
                // Every festival picture gets the same stored FESTIVAL_COIN_COST as its rank,
                // which unlock reads back as the price.
                meta.setRank(PrefsStore.getInt("FESTIVAL_COIN_COST"));
                if (PrefsStore.getBoolean("HAS_SUBSCRIBED"))
                {
                    meta.setSelected(false);
                }
                else
                {
                    if (PixelRepository.isUnlocked(name))
                    {
                        meta.setSelected(false);
                    }
                }
                items.add(meta);
            }
        }
        catch (IOException e)
        {
            // The error is only printed; the view below still receives whatever list was built.
            e.printStackTrace();
        }

        view.setMetas(items);
        view.setCoinCount(CoinManager.getInstance().getCoins());
    }

    @Override
    public boolean unlock(Meta meta)
    {
        int price = meta.getRank();
        // The price is the rank set in load. The view and ProgressState both get the
        // balance after spending: with 50 coins and a price of 30, both get 20.
        if (CoinManager.getInstance().getCoins() >= price)
        {
            int original = CoinManager.getInstance().getCoins();
            CoinManager.getInstance().spendCoins(price);
            view.setCoinCount(original - price);
            EventBus.getDefault().post(new ProgressState(original - price));
            // onUnlocked persists the unlock and clears the row's locked flag before MetaWrapper
            // is posted and coloring starts.
            view.redisplayDialog();
            onUnlocked(meta);
            EventBus.getDefault().post(new MetaWrapper(meta));
            view.startColoring(meta);
            return true;
        }
        else
        {
            // When the balance is short, nothing is spent or shown; the caller handles false.
            return false;
        }
    }

    @Override
    public void onUnlocked(Meta meta)
    {
        // Persisted before the list lookup, so the name counts as unlocked on the next load even
        // when the meta is not in items.
        PixelRepository.markUnlocked(meta.getName());
        // Lookup uses Meta equality, so the argument may be another instance; the item stored in
        // the list is the one updated.
        if (items.contains(meta))
        {
            int index = items.indexOf(meta);
            items.get(index).setSelected(false);
            view.refreshItem(index);
        }
    }

    @Override
    public void onMetaUpdated(MetaPosition metaStatus)
    {
        // Only the favorite flag is copied into the listed item; metas not in items are ignored.
        Meta meta = metaStatus.getMeta();
        if (items.contains(meta))
        {
            int index = items.indexOf(meta);
            Meta item = items.get(index);
            item.setFavorite(meta.isFavorite());
            view.refreshItem(index);
        }
    }

    @Override
    public void buy(Meta meta, int coins, int hintPrice)
    {
        // Earned coins are counted before the price: with a balance of 10, coins 25 and hintPrice
        // 30, reward is 35, the unlock succeeds and the balance becomes 5; with hintPrice 40, the
        // 25 coins are still added and the toast shows.
        int reward = CoinManager.getInstance().getCoins() + coins;
        if (reward >= hintPrice)
        {
            reward -= hintPrice;
            // A single addCoins call with the net amount, which is negative when the price is more
            // than the coins earned.
            CoinManager.getInstance().addCoins(coins - hintPrice);
            view.setCoinCount(reward);
            view.redisplayDialog();
            onUnlocked(meta);
            EventBus.getDefault().post(new MetaWrapper(meta));
            view.startColoring(meta);
        }
        else
        {
            CoinManager.getInstance().addCoins(coins);
            view.showCoinAnim(coins);
            view.showToast(R.string.unlock_dialog_not_enough_coin);
        }

        // Posted in both branches with the resulting balance.
        EventBus.getDefault().post(new ProgressState(reward));
    }

    @Override
    public void logOpen(int position)
    {
        // position indexes items, so it must come from the list set by the latest load.
        Meta meta = items.get(position);
        Map<String, String> attrs = new HashMap<>();
        attrs.put("where", source);
        attrs.put("name", meta.getName());
        // The "coin value" attribute is "Value" plus the setting; when it is 1, a label is added
        // only for FIRST_INSTALLED_VERSION_CODE 19 or 0, and for other codes the attribute is left
        // out.
        int coinValue = PrefsStore.getInt("COIN_VALUE");
        if (coinValue == 1)
        {
            int value = PrefsStore.getInt("FIRST_INSTALLED_VERSION_CODE");
            if (value == 19)
            {
                attrs.put("coin value", "Value" + coinValue + " " + "1.3.15");
            }
            else if (value == 0)
            {
                attrs.put("coin value", "Value" + coinValue + " " + "1.3.14");
            }
        }
        else
        {
            attrs.put("coin value", "Value" + coinValue);
        }

        FlurryAgent.logEvent("Open pic", attrs);

        if (source.equals("worldcup"))
        {

            // Defaults to 3 when unset; this only logs and does not decrease the count.
            int freeCount = PrefsStore.getInt("WORLDCUP_PIC_FREE_COUNT", 3);
            if (freeCount > 0)
            {
                Map<String, String> map = new HashMap<>();
                map.put("name", meta.getName());
                FlurryAgent.logEvent("Open World Cup pic free", map);
            }
        }

        // Both counters go up on every open, whatever the list.
        PrefsStore.putInt("OPEN_COUNT", PrefsStore.getInt("OPEN_COUNT") + 1);
        PrefsStore.putInt("OPEN_PIC_COUNT_PER_SESSION", PrefsStore.getInt("OPEN_PIC_COUNT_PER_SESSION") + 1);
        PackageInfo pi;
        try
        {
            pi = ActivityTracker.getApplication().getPackageManager().getPackageInfo(ActivityTracker.getApplication().getPackageName(), 0);
            // Equal install and update times mean the app has not been updated since it was
            // installed.
            if (pi.lastUpdateTime == pi.firstInstallTime)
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
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void grantRewardedCoins(boolean updateView)
    {
        // coins is the new balance, set before addCoins. The reward is always added; updateView
        // only decides whether the coin display is refreshed.
        int value = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
        int coins = value + CoinManager.getInstance().getCoins();
        CoinManager.getInstance().addCoins(value);
        view.showCoinAnim(value);
        if (updateView)
        {
            view.setCoinCount(coins);
        }
        EventBus.getDefault().post(new ProgressState(coins));
    }

}
