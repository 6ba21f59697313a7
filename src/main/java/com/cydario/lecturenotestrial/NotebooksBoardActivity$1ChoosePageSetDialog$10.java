/*
 * Reacts to configuration changes of the page-set dialog by switching to a vertical layout,
 * switching to a horizontal layout, or rebuilding the dialog. The captured arrays give, for each
 * index of val$views, the width and height to use in each layout, so each array must be at least
 * as long as val$views. A rebuild dismisses val$xmlCommunication and tears down the thumbnail grid
 * if it is shown. It then constructs a new _1ChoosePageSetDialog, carrying over the typed subset
 * text, val$numberOfPages and val$selectedPDFUri.
 */
package com.cydario.lecturenotestrial;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class NotebooksBoardActivity$1ChoosePageSetDialog$10 implements Communication.OnConfigurationChangedListener {
    final NotebooksBoardActivity._1ChoosePageSetDialog this$1;
    final NotebooksBoardActivity val$activity;
    final int val$fullWidthDpLandscape;
    final int val$heightsLandscape[];
    final int val$heightsPortrait[];
    final LinearLayout val$linearLayout;
    final int val$minHeightDpPortrait;
    final int val$minWidthDpLandscape;
    final int val$numberOfPages;
    final Uri val$selectedPDFUri;
    final boolean val$showFullScreenKeep;
    final View[] val$views;
    final Communication val$xmlCommunication;
    final int val$widthsLandscape[];
    final int val$widthsPortrait[];
    NotebooksBoardActivity$1ChoosePageSetDialog$10(final NotebooksBoardActivity._1ChoosePageSetDialog this$1, final NotebooksBoardActivity val$activity, final int val$fullWidthDpLandscape, final int val$minWidthDpLandscape, final int val$minHeightDpPortrait, final boolean val$showFullScreenKeep, final LinearLayout val$linearLayout, final View[] val$views, final int[] val$widthsLandscape, final int[] val$heightsLandscape, final Communication val$xmlCommunication, final Uri val$selectedPDFUri, final int val$numberOfPages, final int[] val$widthsPortrait, final int[] val$heightsPortrait) {
        this.this$1 = this$1;
        this.val$activity = val$activity;
        this.val$fullWidthDpLandscape = val$fullWidthDpLandscape;
        this.val$minWidthDpLandscape = val$minWidthDpLandscape;
        this.val$minHeightDpPortrait = val$minHeightDpPortrait;
        this.val$showFullScreenKeep = val$showFullScreenKeep;
        this.val$linearLayout = val$linearLayout;
        this.val$views = val$views;
        this.val$widthsLandscape = val$widthsLandscape;
        this.val$heightsLandscape = val$heightsLandscape;
        this.val$xmlCommunication = val$xmlCommunication;
        this.val$selectedPDFUri = val$selectedPDFUri;
        this.val$numberOfPages = val$numberOfPages;
        this.val$widthsPortrait = val$widthsPortrait;
        this.val$heightsPortrait = val$heightsPortrait;
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        // The vertical layout is chosen when the new orientation is not 2. It is also chosen on
        // API 13 and up when screenWidthDp is at most val$fullWidthDpLandscape and either the
        // width is at most val$minWidthDpLandscape or screenHeightDp reaches
        // val$minHeightDpPortrait. Example: with full 800 and min 640, a 600 dp width gives
        // vertical, while a 900 dp width goes to the other branches. Below API 13, an orientation
        // of 2 never takes this branch.
        if (newConfig.orientation != 2 || (Build.VERSION.SDK_INT >= 13 && newConfig.screenWidthDp <= this.val$fullWidthDpLandscape && (newConfig.screenWidthDp <= this.val$minWidthDpLandscape || newConfig.screenHeightDp >= this.val$minHeightDpPortrait))) {
            // Orientation 1 stacks the dialog's parts vertically.
            this.val$linearLayout.setOrientation(1);
            for (int i = 0; i < this.val$views.length; ++i) {
                // Each view's existing layout params are updated in place and set again, so the
                // view takes its portrait size from the matching array index.
                final ViewGroup.LayoutParams layoutParams = this.val$views[i].getLayoutParams();
                layoutParams.width = this.val$widthsPortrait[i];
                layoutParams.height = this.val$heightsPortrait[i];
                this.val$views[i].setLayoutParams(layoutParams);
            }
        }
        else if (this.val$showFullScreenKeep) {
            // With val$showFullScreenKeep set, the same dialog is kept and laid out as a
            // horizontal row (orientation 0) using the landscape sizes.
            this.val$linearLayout.setOrientation(0);
            for (int i = 0; i < this.val$views.length; ++i) {
                final ViewGroup.LayoutParams layoutParams = this.val$views[i].getLayoutParams();
                layoutParams.width = this.val$widthsLandscape[i];
                layoutParams.height = this.val$heightsLandscape[i];
                this.val$views[i].setLayoutParams(layoutParams);
            }
        }
        else {
            // Landscape layout not kept: rebuild the dialog for the new configuration
            this.val$xmlCommunication.dismiss();
            // The activity stops referring to the dismissed dialog.
            this.this$1.activity.communicationShown = null;
            // The grid is destroyed only while it is visible (visibility 0).
            if (this.this$1.PDFThumbnailGridView.getVisibility() == 0) {
                this.this$1.destroyPDFThumbnailGridView();
            }
            final NotebooksBoardActivity activity = this.this$1.activity;
            String replace = null;
            // If subsetValue is null, null is passed on as the subset text.
            if (this.this$1.subsetValue != null) {
                replace = this.this$1.subsetValue.getText().toString();
            }
            // The new dialog is not kept in a local; it receives the activity, the carried subset
            // text, val$numberOfPages and val$selectedPDFUri.
            new NotebooksBoardActivity._1ChoosePageSetDialog(activity, true, replace, this.val$numberOfPages, this.val$selectedPDFUri);
        }
    }
}
