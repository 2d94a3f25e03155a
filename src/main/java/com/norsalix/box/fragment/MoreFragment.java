/*
 * Shows library pictures grouped by category, with one paged grid per category under a tab strip
 * whose tabs show a dot for hinted categories. The categories, starting tab and starting scroll
 * position arrive as fragment arguments. onCreate passes the categories to the presenter, and
 * onCreateView builds one RecyclerView and MetaAdapter per category and wires their listeners
 * once. The presenter answers through showCatagories, notifyTabItemChanged and openColoring, and
 * EventBus events for colored and unlocked pictures are forwarded to it. For a non-subscriber, a
 * selected picture opens billing first; returning still unsubscribed shows an unlock dialog paid
 * in coins or with a rewarded ad.
 */
package com.norsalix.box.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flurry.android.FlurryAgent;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.adapter.MetaAdapter;
import com.norsalix.box.adapter.MorePagerAdapter;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.base.BaseFragment;
import com.norsalix.box.bean.Catagory;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.MetaWrapper;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.presenter.CategoryPresenter;
import com.norsalix.box.presenter.GalleryView;
import com.norsalix.box.ui.BillingActivity;
import com.norsalix.box.ui.ColoringActivity;
import com.norsalix.box.ui.MainActivity;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.PixelRepository;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.util.ScreenUtils;
import com.norsalix.box.view.HomeView;
import com.norsalix.box.widgets.dialog.UnlockDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Also acts as the tab strip's TabProvider, building each tab view in createTabView.
 */
public class MoreFragment extends BaseFragment implements HomeView, SmartTabLayout.TabProvider {

    private View rootView;
    @BindView(R.id.tab)
    SmartTabLayout mTabs;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    //logic
    private GalleryView presenter;

    //dialog
    private UnlockDialog unlockDialog;

    //UI
    private MorePagerAdapter pagerAdapter;
    /**
     * Parallel to adapters and catagories: index i is category i, pager page i and tab i.
     */
    private List<RecyclerView> recyclerViews;
    private List<MetaAdapter> adapters;
    /**
     * Starting page and scroll position from the arguments, used once in setupTabs.
     */
    private int initialCatagory = 0;
    private int initialPosition = 0;
    private List<Catagory> catagories;
    /**
     * Index 0 is the "all" title and the string array fills the rest, so title i labels category
     * i.
     */
    private List<String> tabTitles;

    /**
     * The last tapped picture, kept so the billing result for request 104 knows what to open or
     * unlock.
     */
    private Meta pendingMeta;

    /**
     * Builds a new dialog on each call and replaces the field, so dismissDialog always targets the
     * latest one.
     */
    private void showUnlockDialog(final Meta meta) {
        final int coinValue = PrefsStore.getInt("COIN_VALUE");
        unlockDialog = new UnlockDialog(getContext(), meta);
        unlockDialog.setButtonListener(new BaseDialog.ButtonListener() {
            @Override
            public void onSubscribeClick() {
                FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Click Subscribe");
                Intent intent = new Intent(getContext(), BillingActivity.class);
                getContext().startActivity(intent);
                dismissDialog(unlockDialog);
            }

            @Override
            public void onBuyClick() {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).cancelAdRequests();
                }
                // The flag is the picture's rank followed by the outcome, e.g. rank 5 gives
                // "5enough" or "5not".
                String flagMsg = "" + meta.getRank();
                //1.判断金币是否足够，足够的直接使用，不足够的给补齐
                if (presenter.unlock(meta)) {
                    flagMsg = flagMsg + "enough";
                } else {
                    flagMsg = flagMsg + "not";
                    unlockDialog.setLoading(true);
                    //2.观看激励视频或者弹起对话框
                    AdManager.getInstance().show(new AdCallbackAdapter() {
                        @Override
                        public void onRewarded() {
                            int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
                            // The reward is read from prefs when the ad pays out and is passed
                            // with the picture's rank.
                            presenter.buy(meta, reward, meta.getRank());
                        }

                        @Override
                        public void onDismiss() {
                            // Loading is cleared on ad dismissal whether or not a reward was
                            // granted.
                            unlockDialog.setLoading(false);
                        }

                        @Override
                        public void onLoadFailed() {
                            unlockDialog.showAdLoadFailed();
                        }
                    }, "Click buy");
                }
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("flag", flagMsg);
                FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Click buy", eventMap);
            }
        });

        // Removes the floating coin attached in onActivityResult, for both cancel and explicit
        // dismissal.
        unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).removeFloatingCoin();
                }
            }
        });
        unlockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Cancel");
            }
        });
        unlockDialog.show();
        FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Show");
    }

    private void setupListeners() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the dot and clears the hint keyed by the name of the category's first
                // picture, so each category must hold at least one picture.
                View tabView = mTabs.getTabAt(position);
                tabView.findViewById(R.id.iv_dot).setVisibility(View.GONE);
                PixelRepository.removeHint(catagories.get(position).getMetas().get(0).getName());
            }
        });

        for (int i = 0; i < recyclerViews.size(); i++) {
            final RecyclerView rv = recyclerViews.get(i);
            // A drag in any grid is reported to the activity.
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getActivity() != null) {
                        ((MainActivity) getActivity()).onListDragged();
                    }
                }
            });
        }

        for (int j = 0; j < adapters.size(); j++) {
            MetaAdapter adapter = adapters.get(j);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads the picture from the clicked adapter's own data, so one listener shape
                    // serves every tab.
                    Meta meta = (Meta) adapter.getData().get(position);
                    presenter.logOpen(meta);
                    // Stored before branching so the billing result path can reuse it.
                    pendingMeta = meta;
                    // Selected pictures need a subscription; non-subscribers go to billing with
                    // request 104 instead of opening the picture.
                    if (meta.isSelected() && !PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                        Intent intent = new Intent(getContext(), BillingActivity.class);
                        startActivityForResult(intent, 104);
                    } else {
                        // Any exception from this call is printed and ignored, so the picture
                        // still opens.
                        try {
                            c.i.b_2.c().a(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        openColoring(meta);
                        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                            AdManager.getInstance().isInterReady(1);
                        }
                    }
                }
            });
        }
    }

    /**
     * One grid per category, three columns on large screens and two otherwise; padding with
     * clipping off lets items scroll through the padded edge.
     */
    private void setupTabs() {
        recyclerViews = new ArrayList<>();
        adapters = new ArrayList<>();

        for (int i = 0; i < catagories.size(); i++) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.vertical_pixel_map_list_item_padding);
            recyclerView.setPadding(padding, padding, padding, padding);
            recyclerView.setClipToPadding(false);
            recyclerView.setClipToPadding(false);
            if (ScreenUtils.isLargeScreen()) {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }
            MetaAdapter adapter = new MetaAdapter(R.layout.item_vertical_pixel_map_list, catagories.get(i).getMetas(), "library");
            recyclerView.setAdapter(adapter);
            recyclerViews.add(recyclerView);
            adapters.add(adapter);
        }

        pagerAdapter = new MorePagerAdapter(recyclerViews);
        mViewPager.setAdapter(pagerAdapter);
        // The pager page is chosen before the matching grid is scrolled to the starting position.
        mViewPager.setCurrentItem(initialCatagory);
        recyclerViews.get(initialCatagory).scrollToPosition(initialPosition);

        // The custom tab provider must be set before setViewPager, which builds the tabs through
        // createTabView.
        mTabs.setCustomTabView(this);
        mTabs.setViewPager(mViewPager);
    }

    public void reloadData() {
        presenter.hideFavorites();
    }

    public void loadData() {
        presenter.showAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 104 is handled and the result code is ignored; the stored subscription flag
        // decides between opening the picture and showing the unlock dialog.
        if (requestCode == 104) {
            if (pendingMeta != null) {
                if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                    openColoring(pendingMeta);
                } else {
                    showUnlockDialog(pendingMeta);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showFloatingCoin(unlockDialog, "Unlock Dialog");
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColoredEvent(MetaPosition event) {
        presenter.onMetaUpdated(event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance; the keys read here are the ones it writes.
        Bundle bundle = getArguments();
        this.catagories = bundle.getParcelableArrayList("data");
        this.initialCatagory = bundle.getInt("catagory");
        this.initialPosition = bundle.getInt("position");
        presenter = new CategoryPresenter(this);
        presenter.setCategories(this.catagories);
        EventBus.getDefault().register(this);
        tabTitles = new ArrayList<>();
        // The "all" title takes index 0, so array entry i becomes tab i + 1.
        tabTitles.add(ActivityTracker.getApplication().getString(R.string.catagory_all_more));
        String[] names = ActivityTracker.getApplication().getResources().getStringArray(R.array.catagory_name);
        for (int i = 0; i < names.length; i++) {
            tabTitles.add(names[i]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_more, null);
            ButterKnife.bind(this, rootView);
            // setupTabs fills the lists that setupListeners iterates, and both run only when the
            // root view is first built.
            setupTabs();
            setupListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockEvent(MetaWrapper event) {
        presenter.onUnlocked(event.getMeta());
    }

    @Override
    public void showToast(int strRes) {
        Toast.makeText(getContext(), strRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCatagories(List<Catagory> catagories) {
        // Replaces data by index, so the new list must have at least as many categories as there
        // are adapters.
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).setNewData(catagories.get(i).getMetas());
        }

        // Starts at 1 so the "all" tab never gets a dot; dots are only turned on here, never off.
        for (int j = 1; j < catagories.size(); j++) {
            View tabView = mTabs.getTabAt(j);
            Catagory catagory = catagories.get(j);
            if (PixelRepository.isHinted(catagory.getMetas().get(0).getName())) {
                tabView.findViewById(R.id.iv_dot).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Packs the arguments that onCreate reads back under the same keys.
     */
    public static MoreFragment newInstance(ArrayList<Catagory> catagories, int catagory, int position) {
        MoreFragment fragment = new MoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", catagories);
        bundle.putInt("catagory", catagory);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the list used by createTabView and onPageSelected and hands it to the presenter;
     * the adapters are left as they are.
     */
    public void updateCatagories(List<Catagory> catagories) {
        this.catagories = catagories;
        presenter.updateCategories(catagories);
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.view_tab, container, false);
        TextView title = tab.findViewById(R.id.tv_tab);
        title.setText(tabTitles.get(position));

        // Skips the "all" tab; other tabs get a dot when the category's first picture name is
        // hinted.
        if (position < tabTitles.size() && position > 0) {
            Catagory catagory = catagories.get(position);
            if (PixelRepository.isHinted(catagory.getMetas().get(0).getName())) {
                tab.findViewById(R.id.iv_dot).setVisibility(View.VISIBLE);
            }
        }

        return tab;
    }

    /**
     * Does nothing before the view is bound. At or above the first visible item it uses
     * scrollToPosition; inside the visible range it scrolls by the target child's top, e.g. first
     * 4, last 11, target 8 uses child 4; below the range it uses myScrollToPosition.
     */
    public void scrollToItem(int fromTab, int toPosition) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(fromTab);
            RecyclerView rv = recyclerViews.get(fromTab);
            GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            if (toPosition <= firstPosition) {
                rv.scrollToPosition(toPosition);
            } else if (toPosition <= lastPosition) {
                // Child indexes start at the first visible item, hence the offset.
                int top = rv.getChildAt(toPosition - firstPosition).getTop();
                rv.scrollBy(0, top);
            } else {
                myScrollToPosition(rv, toPosition, firstPosition, layoutManager);
            }
        }
    }

    @Override
    public void notifyTabItemChanged(int tab, int position) {
        // tab indexes recyclerViews in the same order as the tabs.
        recyclerViews.get(tab).getAdapter().notifyItemChanged(position);
    }

    @Override
    public void showCoinEarned(int coins) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showGetCoinAnim(coins);
        }
    }

    @Override
    public void showPendingUnlockDialog() {
        dismissDialog(unlockDialog);
    }

    @Override
    public void openColoring(Meta meta) {
        Intent intent = new Intent(getContext(), ColoringActivity.class);
        intent.putExtra("KEY_META", meta);
        intent.putExtra("KEY_TYPE", "library");
        intent.putExtra("KEY_FROM_WHERE", "more");
        startActivity(intent);
    }

    // scrolls to the target and then by the number of rows between the old first row and the target row
    private void myScrollToPosition(RecyclerView rv, final int toPosition, final int firstPosition, GridLayoutManager layoutManager) {
        // The first child is taken before scrolling, to measure a row height from the old layout.
        View view = rv.getChildAt(0);
        rv.scrollToPosition(toPosition);
        if (view != null) {
            // Rows come from integer division by the span count, e.g. span 2, first 4 and target
            // 13 give rows 2 and 6, so it scrolls by four row heights.
            int firstRow = firstPosition / layoutManager.getSpanCount();
            int targetRow = toPosition / layoutManager.getSpanCount();
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // The first child's height plus vertical margins is used as the height of every row.
            int rowHeight = view.getHeight() + params.topMargin + params.bottomMargin;
            rv.scrollBy(0, rowHeight * (targetRow - firstRow));
        }
    }

}
