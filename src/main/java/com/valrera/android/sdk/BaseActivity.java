/*
 * Base screen that fixes the creation order for subclasses and gives them a loading overlay and
 * toasts. onCreate sets the layout from getLayoutResId, then calls initView and initData in that
 * order. showLoading builds the overlay on first use and reuses it. hideLoading hides it from any
 * thread, and toasts go through SafeToast.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valrera.android.sdk.utils.SafeToast;

public abstract class BaseActivity extends Activity {
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, so subclasses can find their views there; initData
        // runs last, so it can rely on those views.
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected abstract void initData();

    /**
     * Must be called on the UI thread. The overlay is added once and blocks touches while shown.
     */
    protected void showLoading() {
        // The overlay is built lazily on the first call and kept in loadingView, so later calls
        // only toggle visibility.
        if (loadingView == null) {
            FrameLayout overlay = new FrameLayout(this);
            // A clickable FrameLayout consumes touch events, which is what keeps taps from
            // reaching the screen underneath.
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // addContentView stacks the overlay above the layout set in onCreate, covering it
            // fully.
            addContentView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = overlay;
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call from any thread.
     */
    protected void hideLoading() {
        runOnUiThread(() -> {
            // If showLoading never ran, loadingView is still null and hiding does nothing.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    protected void showToast(String msg) {
        SafeToast.show(this, msg, Toast.LENGTH_SHORT);
    }
}
