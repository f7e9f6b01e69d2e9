/*
 * Keeps the activity's mask overlay drawn above its siblings: whenever a child other than the mask
 * is added to or removed from the mask's parent, the mask is brought to the front.
 */
package com.fenbemex.inovel;

import android.view.View;
import android.view.ViewGroup;

class ViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    final MethodChannelHandler handler;

    ViewHierarchyListener(MethodChannelHandler handler){
        this.handler= handler;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Changes to the mask itself are ignored.
        if (child == handler.activity.maskView) {
            return;
        }
        if (handler.activity.maskView != null) {
            handler.activity.maskView.bringToFront();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child == handler.activity.maskView) {
            return;
        }
        if (handler.activity.maskView != null) {
            handler.activity.maskView.bringToFront();
        }
    }
}
