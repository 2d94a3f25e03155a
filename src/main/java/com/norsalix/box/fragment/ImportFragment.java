/*
 * Shows the user's imported pictures in a grid whose first cell is an import button, and launches
 * a camera screen to import more. The presenter fills the grid through showMetas and later changes
 * it through addMeta, onItemRemoved and notifyItemChangedOnMain. The fragment forwards item
 * clicks, activity results, permission results and EventBus events back to the presenter. A
 * non-subscriber who already has an imported picture gets a reward dialog before the camera opens,
 * paying coins from the balance or through a rewarded ad. The presenter is built in onCreate, and
 * refresh runs only after onViewCreated has created the adapter and its listeners.
 */
package com.norsalix.box.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flurry.android.FlurryAgent;
import com.norsalix.box.adapter.AdCallbackAdapter;
import com.norsalix.box.adapter.AddMapAdapter;
import com.norsalix.box.adapter.MetaAdapter;
import com.norsalix.box.base.BaseDialog;
import com.norsalix.box.base.BaseFragment;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.holder.MetaHolder;
import com.norsalix.box.bean.holder.MetaPosition;
import com.norsalix.box.manager.AdManager;
import com.norsalix.box.presenter.ImportPresenterImpl;
import com.norsalix.box.presenter.PictureView;
import com.norsalix.box.ui.BillingActivity;
import com.norsalix.box.ui.CameraActivity;
import com.norsalix.box.ui.ColoringActivity;
import com.norsalix.box.ui.MainActivity;
import com.norsalix.box.util.PrefsStore;
import com.norsalix.box.util.ScreenUtils;
import com.norsalix.box.view.GalleryView;
import com.norsalix.box.widgets.dialog.GalleryDialog;
import com.norsalix.box.widgets.dialog.MessageDialog;
import com.norsalix.box.widgets.dialog.RewardDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.art.no.draw.color.by.number.R;

/**
 * Implements GalleryView so the presenter can push list changes, dialogs, toasts and screen
 * launches back to this fragment.
 */
public class ImportFragment extends BaseFragment implements GalleryView {

    private View rootView;
    @BindView(R.id.rv_import)
    RecyclerView mRvImport;
    //UI
    private MetaAdapter adapter;

    //Logic
    private PictureView presenter;

    /**
     * Same list object that showMetas received, with the button entry at index 0; null until
     * showMetas first runs, so startImport does nothing before data has loaded.
     */
    private List<Meta> metas;
    /**
     * Moves item-changed notifications onto the thread that built it in onCreate; its queue is
     * cleared in onDestroy.
     */
    private ImportFragment.ImportHandler handler;

    //Dialog
    private RewardDialog rewardDialog;

    private void startImport() {
        if (metas == null) {
            return;
        }
        // Subscribers always go straight to the camera; otherwise a size of 1 means the list holds
        // only the button, so the first import is free. With two imported pictures the size is 3
        // and the reward dialog appears instead.
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED") && metas.size() != 1) {
            // createRewardDialog returns false while a dialog is already showing, so the floating
            // coin is not attached a second time.
            if (createRewardDialog()) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showFloatingCoin(rewardDialog, "Import Dialog");
                }
            }
        } else {
            Intent intent = new Intent(getContext(), CameraActivity.class);
            // Request code 301 is matched in onActivityResult to read back the new picture's name.
            startActivityForResult(intent, 301);
        }
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is the entry that showMetas inserts, so every other position is a
                // real picture.
                if (position == 0) {
                    FlurryAgent.logEvent("Click Import Button");
                    startImport();
                } else {
                    // The position passed on includes the button offset, so the first picture is
                    // logged as 1.
                    presenter.logOpen(position);
                    Meta meta = (Meta) adapter.getData().get(position);
                    Intent intent = new Intent(getContext(), ColoringActivity.class);
                    // Same extras as openColoring; change both together.
                    intent.putExtra("KEY_META", meta);
                    intent.putExtra("KEY_TYPE", "import");
                    intent.putExtra("KEY_FROM_WHERE", "import");
                    startActivity(intent);
                    if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
                        AdManager.getInstance().isInterReady(1);
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The button has no menu; returning false leaves its long press unconsumed.
                if (position > 0) {
                    GalleryDialog dialog = new GalleryDialog(getContext());
                    dialog.setListener(new GalleryDialog.GalleryDialogListener() {
                        @Override
                        public void onShare() {
                            // The adapter position captured at long-press time, button offset
                            // included, is what share, clean and delete receive.
                            presenter.share(position);
                        }

                        @Override
                        public void onClean() {
                            presenter.clean(position);
                        }

                        @Override
                        public void onDelete() {
                            presenter.delete(position);
                        }
                    });
                    dialog.show();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void setupRecyclerView() {
        // Three columns on large screens, two otherwise.
        if (ScreenUtils.isLargeScreen()) {
            mRvImport.setLayoutManager(new GridLayoutManager(getContext(), 3));
        } else {
            mRvImport.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        // Starts with no data, so the empty view shows only until showMetas supplies a list that
        // always holds at least the button entry.
        adapter = new AddMapAdapter(R.layout.item_vertical_pixel_map_list, null, "import");
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_import_empty, null);
        adapter.setEmptyView(emptyView);
        mRvImport.setAdapter(adapter);
    }

    /**
     * The arguments bundle is empty; nothing is read from it in onCreate.
     */
    public static ImportFragment newInstance() {
        ImportFragment importFragment = new ImportFragment();
        Bundle bundle = new Bundle();
        importFragment.setArguments(bundle);
        return importFragment;
    }

    /**
     * Returns false and changes nothing while the previous dialog is still showing; otherwise
     * builds a fresh dialog with the current import cost, replaces the field and shows it.
     */
    private boolean createRewardDialog() {
        if (rewardDialog != null && rewardDialog.isShowing()) {
            return false;
        }
        // The balance is read once and captured by every listener, so event names carry the
        // balance at show time, e.g. "Import Dialog120:Show" for a balance of 120.
        final int coinValue = PrefsStore.getInt("COIN_VALUE");
        int coinCost = PrefsStore.getInt("IMPORT_COIN_COST");
        rewardDialog = new RewardDialog(getContext(), 1, coinCost);
        rewardDialog.setButtonListener(new BaseDialog.ButtonListener() {
            @Override
            public void onSubscribeClick() {
                FlurryAgent.logEvent("Import Dialog" + coinValue + ":Click Subscribe");
                Intent intent = new Intent(getContext(), BillingActivity.class);
                getContext().startActivity(intent);
                ImportFragment.this.dismissDialog(rewardDialog);
            }

            @Override
            public void onBuyClick() {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).cancelAdRequests();
                }
                // The flag is the import cost followed by the outcome, e.g. a cost of 30 gives
                // "30enough" when the balance covers it and "30not" otherwise.
                String flagMsg = "" + PrefsStore.getInt("IMPORT_COIN_COST");
                //1.判断金币是否足够，足够的直接使用，不足够的给补齐
                if (presenter.payImportCost()) {
                    flagMsg = flagMsg + "enough";
                } else {
                    flagMsg = flagMsg + "not";
                    rewardDialog.setLoading(true);
                    //2.观看激励视频或者弹起对话框
                    AdManager.getInstance().show(new AdCallbackAdapter() {
                        @Override
                        public void onRewarded() {
                            // Reward and cost are read again when the reward arrives, not when the
                            // button was pressed.
                            int reward = PrefsStore.getInt("REWARDED_AD_COIN_REWARD");
                            int cost = PrefsStore.getInt("IMPORT_COIN_COST");
                            presenter.payCoins(reward, cost);
                        }

                        @Override
                        public void onDismiss() {
                            // Loading is cleared on ad dismissal whether or not a reward was
                            // granted.
                            rewardDialog.setLoading(false);
                        }

                        @Override
                        public void onLoadFailed() {
                            rewardDialog.showAdLoadFailed();
                        }
                    }, "Click buy");
                }
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("flag", flagMsg);
                FlurryAgent.logEvent("Import Dialog" + coinValue + ":Click buy", eventMap);
            }
        });
        // Removes the floating coin that startImport attached, for both cancel and explicit
        // dismissal.
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).removeFloatingCoin();
                }
            }
        });
        // Cancel only logs; the dismiss listener above still runs afterwards.
        rewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FlurryAgent.logEvent("Import Dialog" + coinValue + ":Cancel");
            }
        });
        rewardDialog.show();
        FlurryAgent.logEvent("Import Dialog" + coinValue + ":Show");
        return true;
    }

    @Override
    public void openCamera() {
        dismissDialog(rewardDialog);

        Intent intent = new Intent(getContext(), CameraActivity.class);
        startActivityForResult(intent, 301);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of request 301 that carry data are handled; the picture name is
        // passed on even if the extra is absent.
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String picName = data.getStringExtra("KEY_PICNAME");
                presenter.openImported(picName);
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
        // Registration here is paired with unregister in onDestroy, so events still arrive while
        // the view is destroyed and recreated.
        presenter = new ImportPresenterImpl(this);
        handler = new ImportFragment.ImportHandler(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built and bound once and reused on later view creations, but
        // onViewCreated still runs each time, building a new adapter and refreshing again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_import, null);
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending item-changed messages so none is handled after destruction.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportEvent(MetaHolder event) {
        // A picture imported from the library's banner is already open there; it is only added
        // behind the import button here.
        addMeta(1, event.getMeta());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupRecyclerView();
        setListeners();
        presenter.refresh();
    }

    @Override
    public void addMeta(int index, Meta meta) {
        // Index 1 puts a new picture directly after the button.
        adapter.addData(index, meta);
    }

    @Override
    public void showMetas(List<Meta> metas) {
        // Keeps the caller's list and inserts the button entry into it, so every picture ends up
        // one index higher than before the call.
        this.metas = metas;
        // the first item is the import button
        Meta importButtonMeta = new Meta();
        importButtonMeta.setName("");
        this.metas.add(0, importButtonMeta);
        adapter.setNewData(this.metas);
    }

    @Override
    public void onItemRemoved(int index) {
        // Only notifies the adapter; the data list is not changed here.
        adapter.notifyItemRemoved(index);
    }

    @Override
    public void notifyItemChangedOnMain(int index) {
        // Can be called from any thread: what 0 with the boxed index is handled by ImportHandler
        // on the handler's looper, the main thread when built in onCreate.
        Message message = handler.obtainMessage(0, index);
        handler.sendMessage(message);
    }

    @Override
    public void showCoinEarned(int coins) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showGetCoinAnim(coins);
        }
    }

    @Override
    public void showStoragePermissionDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getString(R.string.require_storage_permission));
        dialog.show();
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void openColoring(Meta meta) {
        Intent intent = new Intent(getContext(), ColoringActivity.class);
        intent.putExtra("KEY_META", meta);
        intent.putExtra("KEY_TYPE", "import");
        intent.putExtra("KEY_FROM_WHERE", "import");
        startActivity(intent);
        if (!PrefsStore.getBoolean("HAS_SUBSCRIBED")) {
            AdManager.getInstance().isInterReady(1);
        }
    }

    @Override
    public void showToast(int strRes) {
        Toast.makeText(getContext(), strRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPendingRewardDialog() {
        // Only dismisses the current reward dialog; nothing is shown.
        dismissDialog(rewardDialog);
    }

    /**
     * Static and holding a weak reference, so queued messages do not keep the fragment alive.
     */
    static class ImportHandler extends Handler {

        private WeakReference<ImportFragment> fragmentRef;

        public ImportHandler(ImportFragment importFragment) {
            fragmentRef = new WeakReference<ImportFragment>(importFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Only messages from notifyItemChangedOnMain use what 0, and their obj is always
                // an Integer index.
                int index = (int) msg.obj;
                fragmentRef.get().adapter.notifyItemChanged(index);
            }
        }

    }

}
