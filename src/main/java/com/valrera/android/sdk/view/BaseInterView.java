/*
 * Abstract overlay base: a subclass inflates its layout into the view with setContentView, show
 * then attaches it at full size to the activity's android.R.id.content container, and dismiss
 * removes it from whatever parent holds it.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A full-screen view shown over the activity's content, used as a lightweight dialog.
 */
public abstract class BaseInterView extends FrameLayout {
    protected final Activity activity;

    public BaseInterView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    protected void setContentView(int layoutId) {
        LayoutInflater.from(activity).inflate(layoutId, this, true);
    }

    public void show() {
        // The parent check makes a repeated show call do nothing, so an attached view is never
        // added a second time, which addView would reject with an exception.
        if (getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public abstract View getContentView();
}
