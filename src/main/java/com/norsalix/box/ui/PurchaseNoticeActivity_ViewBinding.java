/*
 * Looks up the activity's single WebView by id, throwing if it is missing or not a WebView, and
 * clears that field on unbind; a second unbind throws.
 */
package com.norsalix.box.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class PurchaseNoticeActivity_ViewBinding implements Unbinder {
  private PurchaseNoticeActivity target;

  public PurchaseNoticeActivity_ViewBinding(PurchaseNoticeActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    PurchaseNoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
