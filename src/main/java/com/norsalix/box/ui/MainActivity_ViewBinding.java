/*
 * Binds MainActivity's layout: eighteen fields are looked up by id, and eight views get click
 * listeners that all call the same onViewClicked, which must tell them apart by view id. The
 * constructor fails fast with IllegalStateException when a required id is missing or of the wrong
 * type. unbind reverses everything exactly once, clearing the fields and detaching the listeners
 * so the views stop calling into the activity.
 */
package com.norsalix.box.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.norsalix.box.widgets.CoinView;
import com.norsalix.box.widgets.SettingsView;
import com.norsalix.box.widgets.SwitchButton;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Clickable views are kept only so unbind can remove their listeners; four of them (feedback,
   * rate, policy, store) have no field on the activity.
   */
  private View viewLibrarySwitch;

  private View viewSignIn;

  private View viewCoin;

  private View viewGift;

  private View viewFeedback;

  private View viewRate;

  private View viewPolicy;

  private View viewStore;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    // mClRoot and mDrawerMenu are bound as plain View with no cast, so any view type at those ids
    // is accepted.
    target.mClRoot = Utils.findRequiredView(source, R.id.cl_root, "field 'mClRoot'");
    target.mFlAdContainer = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'mFlAdContainer'", FrameLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_view, "field 'mNavigationView'", BottomNavigationViewEx.class);
    target.mDrawerMenu = Utils.findRequiredView(source, R.id.drawer_menu, "field 'mDrawerMenu'");
    target.mLlSwitchContainer = Utils.findRequiredViewAsType(source, R.id.ll_switch_container, "field 'mLlSwitchContainer'", LinearLayout.class);
    target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.switch_button_library, "field 'mSwitchButton'", SwitchButton.class);
    // The description names both the field and the method, so a missing view reports both in its
    // exception.
    view = Utils.findRequiredView(source, R.id.iv_library_switch, "field 'mIvLibrarySwitch' and method 'onViewClicked'");
    target.mIvLibrarySwitch = Utils.castView(view, R.id.iv_library_switch, "field 'mIvLibrarySwitch'", ImageView.class);
    viewLibrarySwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sign_in, "field 'mIvSignIn' and method 'onViewClicked'");
    target.mIvSignIn = Utils.castView(view, R.id.iv_sign_in, "field 'mIvSignIn'", ImageView.class);
    viewSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_coin, "field 'mCoinView' and method 'onViewClicked'");
    target.mCoinView = Utils.castView(view, R.id.view_coin, "field 'mCoinView'", CoinView.class);
    viewCoin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mFlFragmentContainer = Utils.findRequiredViewAsType(source, R.id.fl_fragment_container, "field 'mFlFragmentContainer'", FrameLayout.class);
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mAppVersion'", TextView.class);
    target.mSvHighlight = Utils.findRequiredViewAsType(source, R.id.sv_highlight, "field 'mSvHighlight'", SettingsView.class);
    target.mSvMagnifier = Utils.findRequiredViewAsType(source, R.id.sv_enable_magnifier, "field 'mSvMagnifier'", SettingsView.class);
    target.mSvBgm = Utils.findRequiredViewAsType(source, R.id.sv_bgm, "field 'mSvBgm'", SettingsView.class);
    // The ViewStub itself is bound; once inflated it is replaced in the hierarchy, and this field
    // then refers to the detached stub.
    target.mViewStubGuide = Utils.findRequiredViewAsType(source, R.id.viewstub_guide, "field 'mViewStubGuide'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.iv_gift, "field 'mIvGift' and method 'onViewClicked'");
    // Assigned without castView, so mIvGift is a plain View.
    target.mIvGift = view;
    viewGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvGiftCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_gift_coin_count, "field 'mTvGiftCoinCount'", TextView.class);
    // Feedback, rate, policy and store only get a click listener; the activity keeps no field for
    // them.
    view = Utils.findRequiredView(source, R.id.sv_feedback, "method 'onViewClicked'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_rate, "method 'onViewClicked'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_policy, "method 'onViewClicked'");
    viewPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sv_store, "method 'onViewClicked'");
    viewStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Unbinding twice throws, as target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mClRoot = null;
    target.mFlAdContainer = null;
    target.mNavigationView = null;
    target.mDrawerMenu = null;
    target.mLlSwitchContainer = null;
    target.mSwitchButton = null;
    target.mIvLibrarySwitch = null;
    target.mIvSignIn = null;
    target.mCoinView = null;
    target.mFlFragmentContainer = null;
    target.mAppVersion = null;
    target.mSvHighlight = null;
    target.mSvMagnifier = null;
    target.mSvBgm = null;
    target.mViewStubGuide = null;
    target.mIvGift = null;
    target.mTvGiftCoinCount = null;

    // Listeners are cleared through the views saved by the constructor, since the activity has no
    // field for some of them.
    viewLibrarySwitch.setOnClickListener(null);
    viewLibrarySwitch = null;
    viewSignIn.setOnClickListener(null);
    viewSignIn = null;
    viewCoin.setOnClickListener(null);
    viewCoin = null;
    viewGift.setOnClickListener(null);
    viewGift = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewPolicy.setOnClickListener(null);
    viewPolicy = null;
    viewStore.setOnClickListener(null);
    viewStore = null;
  }
}
