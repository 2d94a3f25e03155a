/*
 * Fills SettingsView's three child-view fields by id from a source view and clears them again on
 * unbind. ButterKnife.bind(this) in SettingsView finds this class through its name.
 */
package com.norsalix.box.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class SettingsView_ViewBinding implements Unbinder {
  private SettingsView target;

  public SettingsView_ViewBinding(SettingsView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the quoted
    // field name appears in that error.
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvSettings = Utils.findRequiredViewAsType(source, R.id.tv_settings, "field 'mTvSettings'", TextView.class);
    target.mSettingsSwitch = Utils.findRequiredViewAsType(source, R.id.settings_switch, "field 'mSettingsSwitch'", com.kyleduo.switchbutton.SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsView target = this.target;
    // A binding can be unbound only once; a second call throws instead of silently clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.mTvSettings = null;
    target.mSettingsSwitch = null;
  }
}
