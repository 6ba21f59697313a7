/*
 * Reacts to configuration changes of a go-to-page dialog by switching a linear layout between a
 * horizontal and a vertical arrangement and giving a set of views matching widths and heights. The
 * caller supplies dp thresholds and four size arrays that run parallel to views, so entry i of
 * each array belongs to views[i], and every array must be at least as long as views.
 */
package com.cydario.lecturenotestrial;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class PageConfigurationListener implements Communication.OnConfigurationChangedListener {

    final NotebookContentActivity$1GoToPageDialog goToPageDialog;
    
    final NotebookContentActivity activity;
    
    /**
     * Thresholds in dp, compared with the screenWidthDp and screenHeightDp of the new
     * configuration.
     */
    final int fullWidthDpLandscape;
    final int minWidthDpLandscape;
    final int minHeightDpPortrait;
    final LinearLayout linearLayout;
    final View[] views;
    final int[] widthsLandscape;
    final int[] heightsLandscape;
    final int[] widthsPortrait;
    final int[] heightsPortrait;
    
    PageConfigurationListener(NotebookContentActivity$1GoToPageDialog goToPageDialog, NotebookContentActivity activity,
                              int fullWidthDpLandscape, int minWidthDpLandscape, int minHeightDpPortrait,
                              LinearLayout linearLayout, View[] views,
                              int[] widthsLandscape, int[] heightsLandscape, 
                              int[] widthsPortrait, int[] heightsPortrait) {
        
        this.goToPageDialog = goToPageDialog;
        
        this.activity = activity;
        
        this.fullWidthDpLandscape = fullWidthDpLandscape;
        this.minWidthDpLandscape = minWidthDpLandscape;
        this.minHeightDpPortrait = minHeightDpPortrait;
        this.linearLayout = linearLayout;
        this.views = views;
        this.widthsLandscape = widthsLandscape;
        this.heightsLandscape = heightsLandscape;
        this.widthsPortrait = widthsPortrait;
        this.heightsPortrait = heightsPortrait;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The horizontal arrangement needs landscape orientation plus one of three things: API
        // level below 13, where dp sizes are unavailable; a width above fullWidthDpLandscape; or a
        // width above minWidthDpLandscape with a height below minHeightDpPortrait. With 900, 700
        // and 540, sizes of 1000 x 600 and 800 x 500 go horizontal, while 800 x 600 stays
        // vertical.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && 
           (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ||
            newConfig.screenWidthDp > fullWidthDpLandscape ||
            (newConfig.screenWidthDp > minWidthDpLandscape && newConfig.screenHeightDp < minHeightDpPortrait))) {
            
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < views.length; i++) {
                
                // The view's existing layout params are edited and set back so the new size
                // triggers a relayout, which means each view must already have params.
                ViewGroup.LayoutParams viewParams = views[i].getLayoutParams();
                viewParams.width = widthsLandscape[i];
                viewParams.height = heightsLandscape[i];
                views[i].setLayoutParams(viewParams);
            }
        }
        else {
            
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < views.length; i++) {
                
                ViewGroup.LayoutParams viewParams = views[i].getLayoutParams();
                viewParams.width = widthsPortrait[i];
                viewParams.height = heightsPortrait[i];
                views[i].setLayoutParams(viewParams);
            }
        }
    }
}
