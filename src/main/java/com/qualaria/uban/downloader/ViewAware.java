package com.qualaria.uban.downloader;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds the view only weakly, so a pending download does not keep it alive.
 */
public class ViewAware {
    protected Reference<View> viewRef;
    private boolean emptyView = false;

    public ViewAware(View view) {
        if (view == null) {
            emptyView = true;
        } else {
            viewRef = new WeakReference<>(view);
        }
    }

    /**
     * Get wrapped view. Can return null if
     * <ul>
     * <li>link to {@link View} was lost (garbage collected);</li>
     * <li>this aware was created without link to {@link View}.</li>
     * </ul>
     */
    public View getWrappedView() {
        return emptyView ? null : viewRef.get();
    }

    /**
     * True only when a view was given and has since been collected; a null view never counts.
     */
    public boolean isCollected() {
        return !emptyView && viewRef.get() == null;
    }

    /**
     * The id changes once the view is collected, since it then falls back to this wrapper's own
     * hash.
     */
    public int getId() {
        if (emptyView) {
            return super.hashCode();
        } else {
            View view = viewRef.get();
            return view == null ? super.hashCode() : view.hashCode();
        }
    }
}
