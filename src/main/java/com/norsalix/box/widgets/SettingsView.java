/*
 * A settings row inflated from view_settings that shows an icon, a label and an optional switch,
 * configured by the svIcon, svText and svShowSwitch attributes. Tapping anywhere on the row
 * toggles the switch. Checked-state changes reported by the switch are forwarded to the registered
 * SettingsListener together with this view.
 */
package com.norsalix.box.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class SettingsView extends RelativeLayout {

    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_settings)
    TextView mTvSettings;
    @BindView(R.id.settings_switch)
    com.kyleduo.switchbutton.SwitchButton mSettingsSwitch;

    private SettingsListener listener;

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before ButterKnife.bind, which finds the three child views by id in
        // the inflated layout. initAttributes and setupListeners both use those bound fields, so
        // they must run after it.
        LayoutInflater.from(context).inflate(R.layout.view_settings, this);
        ButterKnife.bind(this);
        initAttributes(context, attrs);
        setupListeners();
    }

    public void setEnable(boolean enable) {
        mSettingsSwitch.setChecked(enable);
    }

    public void setOnSettingsListener(SettingsListener l) {
        listener = l;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsView);
        Drawable drawable = typedArray.getDrawable(R.styleable.SettingsView_svIcon);
        String text = typedArray.getString(R.styleable.SettingsView_svText);
        // Without svShowSwitch the switch is only hidden with GONE, so a row click still toggles
        // its checked state and that change still reaches the listener.
        boolean useSwitch = typedArray.getBoolean(R.styleable.SettingsView_svShowSwitch, false);
        typedArray.recycle();
        mIvIcon.setImageDrawable(drawable);
        mTvSettings.setText(text);
        // The icon and label are applied even when their attributes are absent, so a missing
        // svIcon or svText clears the inflated defaults.
        if (!useSwitch) {
            mSettingsSwitch.setVisibility(GONE);
        }
    }

    private void setupListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingsSwitch.toggle();
            }
        });
        mSettingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Until setOnSettingsListener is called the listener is null, and changes made
                // before then are dropped rather than queued.
                if (listener != null) {
                    listener.onSettingsChanged(SettingsView.this, isChecked);
                }
            }
        });
    }

    /**
     * The callback receives the SettingsView itself, so one listener shared by several rows can
     * tell them apart by id.
     */
    public interface SettingsListener {
        void onSettingsChanged(View view, boolean enable);
    }
}
