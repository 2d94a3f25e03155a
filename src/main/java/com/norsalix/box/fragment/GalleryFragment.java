/*
 * Shows the user's saved pictures in a grid and passes taps, long presses and unlock steps to a
 * GalleryActions presenter, which calls back through the DetailView methods to change the list,
 * open screens and show messages. onCreate builds the presenter and the handler and registers for
 * EventBus events. onViewCreated builds the adapter and listeners before asking the presenter to
 * refresh. A tap on a picture whose isSelected flag is set, without a subscription, opens billing.
 * The billing result then either opens coloring or shows an unlock dialog paid for with coins or a
 * rewarded ad. Item refreshes go through a Handler, so they run on the thread that created it in
 * onCreate.
 */
package com.norsalix.box.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flurry.android.FlurryAgent;

import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.adapter.MetaAdapter;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.base.BaseFragment;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.bean.holder.MetaWrapper;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.presenter.GalleryActions;
import com.norsalix.box.presenter.GalleryPresenter;
import com.norsalix.box.ui.BillingActivity;
import com.norsalix.box.ui.ColoringActivity;
import com.norsalix.box.ui.MainActivity;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.util.ScreenUtils;
import com.norsalix.box.view.DetailView;
import com.norsalix.box.widgets.dialog.GalleryDialog;
import com.norsalix.box.widgets.dialog.MessageDialog;
import com.norsalix.box.widgets.dialog.UnlockDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class GalleryFragment extends BaseFragment
        implements DetailView {
    /**
     * Button inside the empty view; it is found in initRecyclerView and wired in setupListeners,
     * so those two must run in that order.
     */
    private View emptyButton;
    @BindView(R.id.rv_gallery)
    RecyclerView mRvGallery;
    /**
     * Null until initRecyclerView runs in onViewCreated; every DetailView callback that touches it
     * assumes the view has been created.
     */
    private MetaAdapter adapter;
    private GalleryActions presenter;
    private View rootView;
    /**
     * List last passed to setMetas; the long-press callbacks read picture names from it by adapter
     * position.
     */
    private List<Meta> metas;

    // refreshes an adapter item on the thread that created the handler
    static class GalleryHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a destroyed fragment reachable; onDestroy also
         * clears the queue.
         */
        private WeakReference<GalleryFragment> fragmentRef;

        public GalleryHandler(GalleryFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // what 0 is the only code sent, and obj carries the boxed adapter position put there
            // by postItemRefresh.
            switch (msg.what) {
                case 0:
                    int position = (int) msg.obj;
                    fragmentRef.get().adapter.notifyItemChanged(position);
            }
        }
    }

    private GalleryHandler handler;

    /**
     * Last dialog built by showUnlockDialog; the buy callbacks and hideUnlockDialog act on this
     * field.
     */
    private UnlockDialog unlockDialog;

    /**
     * Picture from the latest tap, kept so onActivityResult can resume with it when billing
     * returns.
     */
    private Meta pendingMeta;

    private void setupListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                presenter.logOpen(position);
                Meta meta = (Meta) adapter.getData().get(position);
                pendingMeta = meta;
                // Without a subscription, pictures with isSelected set start billing under request
                // code 102 instead of opening; onActivityResult then continues with pendingMeta.
                if (meta.isSelected() && !PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                    Intent intent = new Intent(getContext(), BillingActivity.class);
                    startActivityForResult(intent, 102);
                    return;
                }

                // Any exception thrown here is printed and swallowed, so the coloring screen still
                // opens.
                try {
                    c.i.b_2.c().a(getLifecycleActivity());
                } catch (Exception e){
                    e.printStackTrace();
                }
                openColoring(meta);
                if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                    AdManager.getInstance().isInterReady(1);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Each long press builds a fresh dialog; every action logs the picture name to
                // Flurry and then hands the same position to the presenter.
                GalleryDialog dialog = new GalleryDialog(getContext());
                dialog.setListener(new GalleryDialog.GalleryDialogListener() {
                    @Override
                    public void onDelete() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", metas.get(position).getName());
                        FlurryAgent.logEvent("Gallery:Delete pic", map);
                        presenter.delete(position);
                    }

                    @Override
                    public void onShare() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", metas.get(position).getName());
                        FlurryAgent.logEvent("Gallery:Share pic", map);
                        presenter.share(position);
                    }

                    @Override
                    public void onClean() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", metas.get(position).getName());
                        FlurryAgent.logEvent("Gallery:Clean pic", map);
                        presenter.clean(position);
                    }
                });
                dialog.show();
                return true;
            }
        });
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because the fragment may be detached; the cast assumes MainActivity
                // hosts it.
                if (getLifecycleActivity() != null) {
                    ((MainActivity) getLifecycleActivity()).selectFirstTab();
                }
            }
        });
    }


    private void initRecyclerView() {
        // Large screens get three columns, all others two.
        if (ScreenUtils.isLargeScreen()) {
            mRvGallery.setLayoutManager(new GridLayoutManager(getContext(), 3));
        } else {
            mRvGallery.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        // Starts with null data; setMetas later supplies the list.
        adapter = new MetaAdapter(
                R.layout.item_vertical_pixel_map_list,
                null, "library");
        // The empty view shows while the adapter has no items.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_gallery_empty, null);
        emptyButton = emptyView.findViewById(R.id.btn_goto_library);
        adapter.setEmptyView(emptyView);
        mRvGallery.setAdapter(adapter);
        mRvGallery.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static GalleryFragment newInstance() {
        Bundle args = new Bundle();
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void postItemRefresh(int position) {
        // The position is autoboxed into obj; posting through the handler lets a caller on any
        // thread have notifyItemChanged run on the handler's thread.
        Message msg = handler.obtainMessage(0, position);
        handler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 matches the billing request started in the item click listener.
        if (requestCode == 102) {
            if (pendingMeta != null) {
                if (PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                    openColoring(pendingMeta);
                } else {
                    // showUnlockDialog assigns unlockDialog, so it must run before
                    // showFloatingCoin receives that field.
                    showUnlockDialog(pendingMeta);
                    if (getLifecycleActivity() != null) {
                        ((MainActivity) getLifecycleActivity()).showFloatingCoin(unlockDialog, "Unlock Dialog");
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread whatever thread posted it; the colored picture's position goes
     * straight to the presenter.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onColoredEvent(MetaPosition metaPosition) {
        presenter.onMetaUpdated(metaPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GalleryPresenter(this, this);
        handler = new GalleryHandler(this);
        // Paired with unregister in onDestroy; both @Subscribe methods receive events from here
        // on.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same view and
        // ButterKnife binds only once.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext())
                    .inflate(R.layout.fragment_gallery, null);
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending refresh messages so none reach the adapter after destruction.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    /**
     * Main-thread subscriber that passes the unlocked picture to the presenter.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onUnlockEvent(MetaWrapper wrapper) {
        presenter.onUnlocked(wrapper.getMeta());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the adapter and listeners must exist before refresh, because callbacks
        // such as setMetas and addMeta write to the adapter.
        initRecyclerView();
        setupListeners();
        presenter.refresh();
    }

    private void showUnlockDialog(Meta meta) {
        // Read once and built into every event name; for example, a value of 20 gives "Unlock
        // Dialog20:Show" and "Unlock Dialog20:Click buy".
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
                // Pending ad requests in the host activity are cancelled before the purchase is
                // tried.
                if (getLifecycleActivity() != null) {
                    ((MainActivity) getLifecycleActivity()).cancelAdRequests();
                }

                // The analytics flag is the rank followed by the outcome: rank 5 gives "5enough"
                // when presenter.unlock returns true, and "5not" when it returns false and a
                // rewarded ad is offered instead.
                int rank = meta.getRank();
                StringBuilder flag = new StringBuilder(rank + "");
                if (presenter.unlock(meta)) {
                    flag.append("enough");
                } else {
                    flag.append("not");
                    unlockDialog.setLoading(true);
                    // While the ad runs, the dialog shows loading; a load failure is reported on
                    // the dialog, a reward grants coins, and dismissal stops the loading state.
                    AdManager.getInstance().show(new AdCallbackAdapter() {
                        @Override
                        public void onLoadFailed() {
                            unlockDialog.showAdLoadFailed();
                        }

                        @Override
                        public void onRewarded() {
                            // The reward amount is read from prefs when the reward arrives and
                            // passed to presenter.buy with the picture's rank.
                            int givenCoins = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
                            presenter.buy(meta, givenCoins, meta.getRank());
                        }

                        @Override
                        public void onDismiss() {
                            unlockDialog.setLoading(false);
                        }
                    }, "Click buy");
                }
                Map<String, String> map = new HashMap<>();
                map.put("flag", flag.toString());
                FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Click buy", map);
            }
        });
        // Every dismissal removes the floating coin that onActivityResult shows alongside this
        // dialog.
        unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getLifecycleActivity() != null) {
                    ((MainActivity) getLifecycleActivity()).removeFloatingCoin();
                }
            }
        });
        // Cancellation is logged as its own event, separate from the dismiss handling.
        unlockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Cancel");
            }
        });
        unlockDialog.show();
        FlurryAgent.logEvent("Unlock Dialog" + coinValue + ":Show");
    }


    @Override
    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onItemRemoved(int position) {
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void openColoring(Meta meta) {
        Intent intent = new Intent(getContext(), ColoringActivity.class);
        // The picture travels as an intent extra, with the fixed type "library" and source
        // "gallery" strings beside it.
        intent.putExtra("KEY_META", meta);
        intent.putExtra("KEY_TYPE", "library");
        intent.putExtra("KEY_FROM_WHERE", "gallery");
        startActivity(intent);
    }

    @Override
    public void showStoragePermissionDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getString(R.string.require_storage_permission));
        dialog.show();
    }

    @Override
    public void setMetas(List<Meta> metas) {
        // The reference is kept for the long-press callbacks and also handed to the adapter as its
        // data.
        this.metas = metas;
        adapter.setNewData(metas);
    }

    @Override
    public void addMeta(int position, Meta meta) {
        // Inserts into the adapter's data at the given position and animates the insert.
        adapter.addData(position, meta);
    }

    @Override
    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void hideUnlockDialog() {
        dismissDialog(unlockDialog);
    }

    @Override
    public void showCoinEarned(int coins) {
        // Guarded so a detached fragment skips the coin animation instead of failing on the cast.
        if (getLifecycleActivity() != null) {
            ((MainActivity) getLifecycleActivity()).showGetCoinAnim(coins);
        }
    }

}
