/*
 * Base activity that inflates a subclass layout, binds it with ButterKnife, keeps the window in
 * sticky immersive full screen and, when the layout has a toolbar, makes it the action bar with an
 * up arrow that acts as Back.
 */
package com.norsalix.box.base;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import sandbox.pixel.art.no.draw.color.by.number.R;

public abstract class BaseActivity extends AppCompatActivity {
    public Toolbar toolbar;

    public abstract int getLayoutId();

    //沉浸式
    private void setImmersiveMode() {
        // Sticky immersive mode needs KitKat or later; these flags hide both system bars and lay
        // the content out beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    //隐藏状态栏
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            //隐藏导航栏
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            //粘性模式设置
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION//去掉状态栏和导航栏占位
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            getWindow().setAttributes(attributes);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    protected void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so subclasses can request window features, which must come
        // before the content view is set.
        onBeforeContentView();

        setImmersiveMode();

        setContentView(getLayoutId());
        // Must follow setContentView, since ButterKnife finds the annotated views in the inflated
        // layout.
        ButterKnife.bind(this);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as Back; super still receives the item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Hides the bars again each time the window regains focus, for example after a dialog
        // closes.
        if (hasFocus) {
            setImmersiveMode();
        }
    }

    protected void onBeforeContentView() {
    }
}
