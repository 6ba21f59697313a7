/*
 * Wraps the platform ProgressDialog so that every forwarded call catches and swallows any
 * Exception or Error, and a failing dialog never crashes the caller. It keeps its own copy of the
 * requested style, which may be STYLE_NONE, along with whether a message was set, an optional
 * animation and the uptime of the last show(). When the dialog starts, onStart() reads that state
 * and changes the framework's layout, finding its views through "android:id/..." identifiers
 * resolved once in the constructor. Style, message and animation must therefore be set before
 * show(). sleep() lets callers keep a spinner visible for at least 500 ms after show().
 */
package com.cydario.lecturenotestrial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class Advancement extends ProgressDialog {

    private static final boolean log=false;
    private final static String TAG="LectureNotes";
    /**
     * Keeps the caller's style even when it is STYLE_NONE, which the superclass never receives;
     * onStart() switches on this value.
     */
    private int style=STYLE_SPINNER;
    private final Context context;
    private final float screenDensityScale;
    /**
     * Resolved by name with getIdentifier, which returns 0 when a name does not exist on the
     * running platform; views looked up with such an id are null-checked before use.
     */
    private static final String TOP_PANEL = "android:id/topPanel";
    private static final String CONTENT_PANEL = "android:id/contentPanel";
    private static final String CUSTOM_PANEL = "android:id/customPanel";
    private static final String PROGRESS_BAR = "android:id/progress";
    private static final String TITLE_DIVIDER = "android:id/titleDivider";
    private static final String SCROLL_VIEW = "android:id/scrollView";
    private final int topPanelId;
    private final int contentPanelId;
    private final int customPanelId;
    private final int progressBarId;
    private final int titleDividerId;
    private final int scrollViewId;
    /**
     * Milliseconds that sleep() keeps a spinner on screen, counted from show().
     */
    private static final long spinnerMinDuration = 500;

    /**
     * Stays true until a setMessage overload runs; onStart() then removes the spinner's margins,
     * since no message text sits beside it.
     */
    private boolean noMessage = true;

    private Animation animation = null;
    /**
     * SystemClock.uptimeMillis() at the last show() in spinner style, otherwise 0; 0 makes sleep()
     * return immediately.
     */
    private long spinnerTimeStamp = 0;

    /**
     * 0 and 1 equal the platform ProgressDialog constants and are passed to the superclass
     * unchanged; STYLE_NONE (2) exists only here and reaches the superclass as a spinner.
     */
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;
    public static final int STYLE_NONE = 2;

    public Advancement(Context parent) {
        // Uses the app's transparent alert theme instead of the default dialog theme.
        super (parent, R.style.Dialog_Alert_Transparent);
        this.context = parent;

        Resources resources=parent.getResources();
        // Converts the 9 dp padding cut in onStart() to pixels, for example density 2.0 gives 18
        // px.
        screenDensityScale=resources.getDisplayMetrics().density;
        topPanelId = resources.getIdentifier(TOP_PANEL,null,null);
        contentPanelId = resources.getIdentifier(CONTENT_PANEL,null,null);
        customPanelId = resources.getIdentifier(CUSTOM_PANEL,null,null);
        progressBarId = resources.getIdentifier(PROGRESS_BAR,null,null);
        titleDividerId = resources.getIdentifier(TITLE_DIVIDER,null,null);
        scrollViewId = resources.getIdentifier(SCROLL_VIEW,null,null);
    }

    /**
     * Any value other than STYLE_HORIZONTAL, including STYLE_NONE or an unknown number, is sent to
     * the superclass as a spinner. The original value is still stored, even if the superclass call
     * threw, so onStart() can hide the bar for STYLE_NONE.
     */
    public void setProgressStyle(int style) {
        int testStyle;
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setProgressStyle("+style+")");
        if (style!=STYLE_HORIZONTAL) testStyle = STYLE_SPINNER;
        else testStyle = STYLE_HORIZONTAL;
        try {
            super.setProgressStyle(testStyle);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setProgressStyle("+style+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setProgressStyle("+style+") Error",testException); }
        }
        this.style=style;
        if (log && testException==null) Log.d(TAG,"super.setProgressStyle("+style+") done");
    }

    /**
     * Like every override here, it forwards to the superclass inside try/catch; with log false a
     * failure is silent, so callers get no sign that the call did nothing.
     */
    public void setIndeterminateDrawable(Drawable d) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setIndeterminateDrawable("+d+")");
        try {
            super.setIndeterminateDrawable(d);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setIndeterminateDrawable("+d+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setIndeterminateDrawable("+d+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setIndeterminateDrawable("+d+") done");
    }

    /**
     * The animation is applied to the progress bar in onStart(), and only in spinner style;
     * passing null clears an earlier one.
     */
    public void setIndeterminateDrawable(Drawable d,Animation a) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setIndeterminateDrawable("+d+","+a+")");
        try {
            super.setIndeterminateDrawable(d);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setIndeterminateDrawable("+d+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setIndeterminateDrawable("+d+") Error",testException); }
        }
        this.animation=a;
        if (log && testException==null) Log.d(TAG,"super.setIndeterminateDrawable("+d+","+a+") done");
    }

    public void setCancelable(boolean flag) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setCancelable("+flag+")");
        try {
            super.setCancelable(flag);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setCancelable("+flag+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setCancelable("+flag+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setCancelable("+flag+") done");
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setCanceledOnTouchOutside("+cancel+")");
        try {
            super.setCanceledOnTouchOutside(cancel);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setCanceledOnTouchOutside("+cancel+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setCanceledOnTouchOutside("+cancel+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setCanceledOnTouchOutside("+cancel+") done");
    }

    public void setTitle(int textId) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setTitle("+textId+")");
        try {
            // Resolves the text through the stored context, so the string comes from that
            // context's resources.
            super.setTitle(context.getText(textId));
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setTitle("+textId+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setTitle("+textId+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setTitle("+textId+") done");
    }

    public void setTitle(CharSequence title) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setTitle("+title+")");
        try {
            super.setTitle(title);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setTitle(title) Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setTitle(title) Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setTitle(title) done");
    }

    public void setMessage(int textId) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setMessage("+textId+")");
        try {
            super.setMessage(context.getText(textId));
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setMessage("+textId+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setMessage("+textId+") Error",testException); }
        }
        // Set even if the superclass call failed, so onStart() always assumes message text is
        // present after this call.
        noMessage=false;
        if (log && testException==null) Log.d(TAG,"super.setMessage("+textId+") done");
    }

    public void setMessage(CharSequence message) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setMessage("+message+")");
        try {
            super.setMessage(message);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setMessage(message) Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setMessage(message) Error",testException); }
        }
        noMessage=false;
        if (log && testException==null) Log.d(TAG,"super.setMessage(message) done");
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setOnCancelListener("+listener+")");
        try {
            super.setOnCancelListener(listener);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setOnCancelListener("+listener+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setOnCancelListener("+listener+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setOnCancelListener("+listener+") done");
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setOnDismissListener("+listener+")");
        try {
            super.setOnDismissListener(listener);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setOnDismissListener("+listener+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setOnDismissListener("+listener+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setOnDismissListener("+listener+") done");
    }

    public void setMax(int max) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setMax("+max+")");
        try {
            super.setMax(max);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setMax("+max+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setMax("+max+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setMax("+max+") done");
    }

    public void setProgressNumberFormat(String format) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setProgressNumberFormat("+format+")");
        try {
            super.setProgressNumberFormat(format);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setProgressNumberFormat("+format+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setProgressNumberFormat("+format+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setProgressNumberFormat("+format+") done");
    }

    public void setProgress(int value) {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").setProgress("+value+")");
        try {
            super.setProgress(value);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.setProgress("+value+") Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.setProgress("+value+") Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.setProgress("+value+") done");
    }

    public void show() {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").show()");
        try {
            super.show();
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.show() Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.show() Error",testException); }
        }
        // Recorded after the show attempt, even if it failed. Any other style resets the stamp to
        // 0, so a horizontal or STYLE_NONE dialog never delays sleep().
        spinnerTimeStamp = (style==STYLE_SPINNER)? SystemClock.uptimeMillis():0;
        if (log && testException==null) Log.d(TAG,"super.show() done");
    }

    /**
     * Blocks the calling thread for the rest of the minimum spinner time. Example: shown at uptime
     * 10000 and called at 10200, interval = 500 - 200 = 300 ms; called at 10600, interval = -100
     * and it returns at once. An interrupt ends the wait early and is ignored.
     */
    public void sleep() {
        long interval;
        if (spinnerTimeStamp>0) interval = spinnerMinDuration - (SystemClock.uptimeMillis() - spinnerTimeStamp);
        else interval = -1;
        if (interval<=0) return;
        if (log) Log.d(TAG,"Advancement("+context+").sleep() "+interval+" millisecond(s) interval");
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {};
        if (log) Log.d(TAG,"Advancement("+context+").sleep() exit");
    }

    public void dismiss() {
        View v;
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").dismiss()");
        // The panel hiding has its own try block, so a failure there never prevents
        // super.dismiss() below; a panel that is not found is skipped.
        if (android.os.Build.VERSION.SDK_INT<21) try {
            // This is necessary to avoid that the layout residues
            // of dialog remain visible between successive consecutive
            // calls of this specific instance of Advancement
            v=findViewById(customPanelId);
            if (v!=null) v.setVisibility(View.GONE);
            v=findViewById(contentPanelId);
            if (v!=null) v.setVisibility(View.GONE);
            v=findViewById(topPanelId);
            if (v!=null) v.setVisibility(View.GONE);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.dismiss() Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.dismiss() Error",testException); }
        }
        try {
            // Runs at every API level, after the optional panel hiding.
            super.dismiss();
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.dismiss() Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.dismiss() Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.dismiss() done");
    }

    /**
     * Same panel hiding as dismiss(), but ends in super.cancel(), so a listener set with
     * setOnCancelListener is notified as well.
     */
    public void cancel() {
        View v;
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").cancel()");
        if (android.os.Build.VERSION.SDK_INT<21) try {
            // This is necessary to avoid that the layout residues
            // of dialog remain visible between successive consecutive
            // calls of this specific instance of Advancement
            v=findViewById(customPanelId);
            if (v!=null) v.setVisibility(View.GONE);
            v=findViewById(contentPanelId);
            if (v!=null) v.setVisibility(View.GONE);
            v=findViewById(topPanelId);
            if (v!=null) v.setVisibility(View.GONE);
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.cancel() Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.cancel() Error",testException); }
        }
        try {
            super.cancel();
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.cancel() Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.cancel() Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.cancel() done");
    }

    /**
     * Lets the superclass build its views first, then adjusts them; each step has its own try
     * block, so one failed adjustment does not skip the rest.
     */
    public void onStart() {
        View v;
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").onStart()");
        try {
            super.onStart();
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.onStart() Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.onStart() Error",testException); }
        }
        // On these older platforms the icon is cleared and the title divider hidden, leaving a
        // plain title.
        if (android.os.Build.VERSION.SDK_INT<21) {
            try {
                setIcon(0);
            } catch (Exception e) {
                if (log) { testException = e; Log.d(TAG,"super.setIcon(0) Exception",testException); }
            } catch (Error e) {
                if (log) { testException = e; Log.d(TAG,"super.setIcon(0) Error",testException); }
            }
            try {
                v = findViewById(titleDividerId);
                if (v != null) v.setVisibility (View.GONE);
            } catch (Exception e) {
                if (log) { testException = e; Log.d(TAG,"titleDivider.setVisibility(GONE) Exception",testException); }
            } catch (Error e) {
                if (log) { testException = e; Log.d(TAG,"titleDivider.setVisibility(GONE) Error",testException); }
            }
        }
        switch(style) {
            // The superclass was given a spinner, so hiding the bar leaves only title and message
            // on screen.
            case STYLE_NONE:
                try {
                    v = findViewById(progressBarId);
                    if (v != null) v.setVisibility(View.GONE);
                } catch (Exception e) {
                    if (log) { testException = e; Log.d(TAG,"progressBar.setVisibility(GONE) Exception",testException); }
                } catch (Error e) {
                    if (log) { testException = e; Log.d(TAG,"progressBar.setVisibility(GONE) Error",testException); }
                }
                break;
            case STYLE_SPINNER:
                // A spinner with no message gets zero margins on all sides. The cast to
                // MarginLayoutParams throws if the parent uses other params, and that throw is
                // caught, leaving the margins as they were.
                if (noMessage) {
                    try {
                        v = findViewById(progressBarId);
                        if (v != null) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            v.setLayoutParams(params);
                        }
                    } catch (Exception e) {
                        if (log) { testException = e; Log.d(TAG,"Exception",testException); }
                    } catch (Error e) {
                        if (log) { testException = e; Log.d(TAG,"Error",testException); }
                    }
                }
                // Started on each onStart(), so the animation restarts every time the dialog is
                // shown again.
                if (animation!=null) {
                    try {
                        v = findViewById(progressBarId);
                        if (v != null) v.startAnimation(animation);
                    } catch (Exception e) {
                        if (log) { testException = e; Log.d(TAG,"progressBar.startAnimation(animation) Exception",testException); }
                    } catch (Error e) {
                        if (log) { testException = e; Log.d(TAG,"progressBar.startAnimation(animation) Error",testException); }
                    }
                }
                break;
            case STYLE_HORIZONTAL:
                // Reduce apparently useless padding which
                // it seems wrongly added by AlertDialog.Builder
                // to horizontal progress dialogs
                if (android.os.Build.VERSION.SDK_INT<21) {
                    try {
                        v = findViewById(scrollViewId);
                        // Trims 9 dp from the left padding without going below zero. Example:
                        // density 1.5 gives (int) 13.5 = 13 px, so left padding 20 becomes 7, and
                        // 10 becomes max(-3, 0) = 0.
                        if (v != null)
                            v.setPadding(
                                    Math.max(v.getPaddingLeft() - (int) (screenDensityScale * 9f), 0),
                                    v.getPaddingTop(),
                                    v.getPaddingRight(),
                                    v.getPaddingBottom()
                            );
                    } catch (Exception e) {
                        if (log) { testException = e; Log.d(TAG,"scrollView.setPadding() Exception",testException); }
                    } catch (Error e) {
                        if (log) { testException = e; Log.d(TAG,"scrollView.setPadding() Error",testException); }
                    }
                }
                break;
        }
        if (log && testException==null) Log.d(TAG,"super.onStart() done");
    }

    /**
     * Only forwards to the superclass; no state is reset, so spinnerTimeStamp and animation carry
     * over to the next show().
     */
    public void onStop() {
        Throwable testException = null;
        if (log) Log.d(TAG,"Advancement("+context+").onStop()");
        try {
            super.onStop();
        } catch (Exception e) {
            if (log) { testException = e; Log.d(TAG,"super.onStop() Exception",testException); }
        } catch (Error e) {
            if (log) { testException = e; Log.d(TAG,"super.onStop() Error",testException); }
        }
        if (log && testException==null) Log.d(TAG,"super.onStop() done");
    }

}
