/*
 * Wraps AlertDialog so that a dialog is configured through a fluent Builder. The code works out
 * whether the dialog should fill the screen by measuring its message or custom view against the
 * display, the real display, a Chromebook window and the activity window, and caches the answer.
 * show() inflates the view, picks a normal or full-screen theme from that answer, sets paddings
 * and shows the dialog. For full-screen dialogs it then attaches a global-layout controller to the
 * framework's internal panels, which it finds by resource name. That controller pads the content
 * and button panel clear of the soft keyboard and system bars, and hides the content behind a
 * recorded snapshot for 200 ms while layout settles. Static helpers apply the same padding, text
 * size, theme, background and controller logic to AlertDialogs built elsewhere.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are configured through Builder or the setters below, shown once with show(), and then
 * driven with dismiss(), cancel(), pause() and configurationChanged(). show() clears the builder
 * reference at its end, so setIcon and the other setters can only be used before show();
 * afterwards they dereference a null builder.
 */
public class Communication {

    /**
     * Will and Wont are cached answers of willShowFullScreen(). Undecided means not yet computed,
     * and the instance method tries again on each call while the value stays Undecided.
     * ControlMode picks the branch of the layout listener: EditText when a tagged full-screen
     * EditText was found, View otherwise.
     */
    private enum FullScreen {Will, Undecided, Wont}
    private enum ControlMode {View, EditText}

    /**
     * View tags matched by exact class and by equals on the tag. A TextView tagged with this is
     * capped at 600 dp while its dialog view is measured, so long text wraps in the estimate
     * instead of widening it.
     */
    public static final String TAG_TEXTVIEW_LONG_TEXT = "TAG_TEXTVIEW_LONG_TEXT";
    /**
     * ListViews tagged with this add one estimated row height to the height estimate for every
     * adapter item after the first.
     */
    public static final String TAG_LISTVIEW_FULLY_EXPAND = "TAG_LISTVIEW_FULLY_EXPAND";
    /**
     * Works like the fully-expanding tag but counts at most five items, so a list of 12 items adds
     * four extra rows.
     */
    public static final String TAG_LISTVIEW_PARTIALLY_EXPAND = "TAG_LISTVIEW_PARTIALLY_EXPAND";
    /**
     * An EditText tagged with this forces full screen and switches the layout controller to
     * keyboard handling around that field.
     */
    public static final String TAG_EDITTEXT_FULL_SCREEN = "TAG_EDITTEXT_FULL_SCREEN";

    /**
     * Names of the framework's internal AlertDialog panels, turned into ids at runtime with
     * Resources.getIdentifier; a name that is not found yields 0.
     */
    private static final String PARENT_PANEL = "android:id/parentPanel";
    private static final String TOP_PANEL = "android:id/topPanel";
    private static final String CONTENT_PANEL = "android:id/contentPanel";
    private static final String CUSTOM_PANEL = "android:id/customPanel";
    private static final String BUTTON_PANEL = "android:id/buttonPanel";

    /**
     * Framework dimension names for the system bar heights. When a lookup fails, setViewController
     * falls back to 24 dp and 48 dp.
     */
    private static final String STATUS_BAR_HEIGHT = "android:dimen/status_bar_height";
    private static final String NAVIGATION_BAR_HEIGHT = "android:dimen/navigation_bar_height";

    /**
     * Because this is Wont, either setIcon overload sets the instance to Wont. This replaces an
     * earlier showFullScreen(true) or a cached decision.
     */
    private static final FullScreen fullScreenWithIcon = FullScreen.Wont;

    // zero-width text marking the neutral button as the full-screen toggle
    private static final String fullScreenNeutralButtonText = "\u200b\u200b\u200b";

    /**
     * Indexed by the dialog-size preference: 0 is full size, 1 is three quarters and 2 is half.
     */
    public static final float[] dialogSizeFraction = {1f, 0.75f, 0.5f};
    /**
     * Message text sizes in sp for each dialog-size index: 18, 13.5 and 9.
     */
    public static final float[] textSize = {18f * dialogSizeFraction[0], 18f * dialogSizeFraction[1], 18f * dialogSizeFraction[2]};

    /**
     * Collects the settings that show() later passes to an AlertDialog.Builder. Nothing is built
     * or shown until create() and then show() on its result. Fields left null or 0 are not
     * applied.
     */
    public static class Builder {
        private int iconResId = 0;
        private Drawable icon = null;
        private CharSequence title = null;
        private CharSequence message = null;
        private int viewResId = 0;
        private View view = null;
        private boolean cancelable = false;
        private OnCancelListener onCancelListener = null;
        private OnDismissListener onDismissListener = null;
        private CharSequence positiveButtonText = null;
        private OnClickListener positiveButtonOnClickListener = null;
        private CharSequence neutralButtonText = null;
        private OnClickListener neutralButtonOnClickListener = null;
        private CharSequence negativeButtonText = null;
        private OnClickListener negativeButtonOnClickListener = null;

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            this.title = this.context.getText(resId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = this.context.getText(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Choosing a layout resource drops any view set earlier, and setView(View) does the
         * reverse, so only the last call counts. show() inflates the resource.
         */
        public Builder setView(int viewResId) {
            this.viewResId = viewResId;
            this.view = null;
            return this;
        }

        public Builder setView(View view) {
            this.viewResId = 0;
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setPositiveButton(int resId, OnClickListener onClickListener) {
            this.positiveButtonText = this.context.getText(resId);
            this.positiveButtonOnClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener onClickListener) {
            this.positiveButtonText = text;
            this.positiveButtonOnClickListener = onClickListener;
            return this;
        }

        public Builder setNeutralButton(int resId, OnClickListener onClickListener) {
            this.neutralButtonText = this.context.getText(resId);
            this.neutralButtonOnClickListener = onClickListener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener onClickListener) {
            this.neutralButtonText = text;
            this.neutralButtonOnClickListener = onClickListener;
            return this;
        }

        /**
         * The neutral button gets zero-width text, which show() later recognizes by equality and
         * replaces with a full-screen icon. Below Lollipop the call changes nothing, so no neutral
         * button is added.
         */
        public Builder setFullScreenNeutralButton(OnClickListener onClickListener) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.neutralButtonText = fullScreenNeutralButtonText;
                this.neutralButtonOnClickListener = onClickListener;
            }
            return this;
        }

        public Builder setNegativeButton(int resId, OnClickListener onClickListener) {
            this.negativeButtonText = this.context.getText(resId);
            this.negativeButtonOnClickListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener onClickListener) {
            this.negativeButtonText = text;
            this.negativeButtonOnClickListener = onClickListener;
            return this;
        }

        /**
         * Wraps this builder without showing anything. The Communication keeps the same builder
         * object and its own setters write into it.
         */
        public Communication create() {
            return new Communication(this);
        }

    }

    /**
     * Fired from pause(), which the owner has to call itself.
     */
    public interface OnPauseListener {
        void onPause();
    }

    /**
     * Fired from configurationChanged(), which may pass a copy of the configuration sized to the
     * activity window instead of the original.
     */
    public interface OnConfigurationChangedListener {
        void onConfigurationChanged(Configuration newConfig);
    }

    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * Resolved once in the constructor and used after show() to find the panels inside the shown
     * dialog.
     */
    private final int parentPanelId;
    private final int topPanelId;
    private final int contentPanelId;
    private final int customPanelId;
    private final int buttonPanelId;

    /**
     * Shared with the setters below and set to null at the end of show().
     */
    private Builder builder;
    /**
     * Cached full-screen decision; see willShowFullScreen().
     */
    private FullScreen fullScreen = FullScreen.Undecided;
    /**
     * Set only when willShowFullScreen() examines the custom view while still Undecided. If
     * showFullScreen was called first, it stays null and the controller runs in View mode.
     */
    private EditText editTextFullScreen = null;
    private AlertDialog alertDialog = null;
    private OnPauseListener onPauseListener = null;
    /**
     * Set only when the builder context is an Activity; configurationChanged() reads this
     * activity's window size.
     */
    private Activity onConfigurationChangedActivity = null;
    private OnConfigurationChangedListener onConfigurationChangedListener = null;
    /**
     * Chooses the soft input mode in setSoftInputMode(): always-hidden plus resize when true,
     * resize only when false.
     */
    private boolean hideSoftKeyboard = true;
    /**
     * Passed to the layout controller, where true turns off the padding added for the status and
     * navigation bars.
     */
    private boolean noSystemUI = false;

    /**
     * The builder's context resolves the panel ids. The builder is kept by reference, so builder
     * calls made later still affect this dialog until show().
     */
    public Communication(Builder builder) {
        this.builder = builder;
        Resources resources = builder.context.getResources();
        this.parentPanelId = resources.getIdentifier(PARENT_PANEL, null, null);
        this.topPanelId = resources.getIdentifier(TOP_PANEL, null, null);
        this.contentPanelId = resources.getIdentifier(CONTENT_PANEL, null, null);
        this.customPanelId = resources.getIdentifier(CUSTOM_PANEL, null, null);
        this.buttonPanelId = resources.getIdentifier(BUTTON_PANEL, null, null);
    }

    /**
     * Works depth first: for each child, the matches inside its subtree are added before the child
     * itself. The class has to match exactly, so subclasses of tClass are not found, and a view
     * with a null tag never matches. The group passed in is not tested here.
     */
    private static <T extends View> List<T> getViewsWithClassAndTagRecursive(ViewGroup viewGroup, Class<T> tClass, Object tag) {
        List<T> result = new ArrayList<>();

        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View view = viewGroup.getChildAt(i);

            if (view != null) {
                if (view instanceof ViewGroup) {
                    result.addAll(getViewsWithClassAndTagRecursive((ViewGroup)view, tClass, tag));
                }

                if (view.getTag() != null && view.getClass().equals(tClass) && view.getTag().equals(tag)) {
                    result.add(tClass.cast(view));
                }
            }
        }

        return result;
    }

    /**
     * Tests the group itself and adds it after all matching descendants.
     */
    private static <T extends View> List<T> getViewsWithClassAndTag(ViewGroup viewGroup, Class<T> tClass, Object tag) {
        List<T> result = new ArrayList<>(getViewsWithClassAndTagRecursive(viewGroup, tClass, tag));

        if (viewGroup.getTag() != null && viewGroup.getClass().equals(tClass) && viewGroup.getTag().equals(tag)) {
            result.add(tClass.cast(viewGroup));
        }

        return result;
    }

    /**
     * Returns the first match in that order, or null when there is no match. For nested matches,
     * this is the deepest one in the earliest subtree.
     */
    private static <T extends View> T getViewWithClassAndTag(ViewGroup viewGroup, Class<T> tClass, Object tag) {
        List<T> result = getViewsWithClassAndTag(viewGroup, tClass, tag);
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * True only from Android N upward and only when the package manager reports the ARC
     * device-management feature.
     */
    private static boolean isChromebookDevice(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Keeps either a resource id or a drawable, never both; show() applies whichever is set.
     */
    public void setIcon(int resId) {
        this.builder.iconResId = resId;
        this.builder.icon = null;
        if (fullScreenWithIcon != FullScreen.Undecided) {
            this.fullScreen = fullScreenWithIcon;
        }
    }

    public void setIcon(Drawable icon) {
        this.builder.iconResId = 0;
        this.builder.icon = icon;
        if (fullScreenWithIcon != FullScreen.Undecided) {
            this.fullScreen = fullScreenWithIcon;
        }
    }

    /**
     * These setters write straight into the builder, so they only take effect before show().
     * Changing the message here does not reset a full-screen decision that was already cached.
     */
    public void setTitle(int resId) {
        this.builder.title = this.builder.context.getText(resId);
    }

    public void setTitle(CharSequence title) {
        this.builder.title = title;
    }

    public void setMessage(int resId) {
        this.builder.message = this.builder.context.getText(resId);
    }

    public void setMessage(CharSequence message) {
        this.builder.message = message;
    }

    /**
     * Clears any layout resource, so show() will not inflate a layout over this view.
     */
    public void setView(View view) {
        this.builder.viewResId = 0;
        this.builder.view = view;
    }

    public void setCancelable(boolean cancelable) {
        this.builder.cancelable = cancelable;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.builder.onCancelListener = onCancelListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.builder.onDismissListener = onDismissListener;
    }

    public void setOnPauseListener(OnPauseListener onPauseListener) {
        this.onPauseListener = onPauseListener;
    }

    /**
     * The activity is taken from the builder context. With any other kind of context,
     * configurationChanged() forwards the configuration unchanged.
     */
    public void setOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener) {
        this.onConfigurationChangedListener = onConfigurationChangedListener;
        if (this.builder.context instanceof Activity) {
            this.onConfigurationChangedActivity = (Activity)this.builder.context;
        }
    }

    /**
     * Overrides the measured decision. Because the Undecided branch is then skipped, the custom
     * view is not searched for a full-screen EditText.
     */
    public void showFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen ? FullScreen.Will : FullScreen.Wont;
    }

    public void hideSoftKeyboard(boolean hideSoftKeyboard) {
        this.hideSoftKeyboard = hideSoftKeyboard;
    }

    /**
     * Once set, it stays set for this instance.
     */
    public void noSystemUI() {
        this.noSystemUI = true;
    }

    /**
     * Estimates whether a plain message dialog would fail to fit. The smallest side starts from
     * the display metrics. From Android N on it is reduced by the real display size and, on a
     * Chromebook, by the configured screen size in pixels. Finally it is reduced by an explicitly
     * sized activity window.
     */
    public static boolean willShowFullScreen(Context context, CharSequence message) {
        boolean isChromebook = isChromebookDevice(context);
        int dialogSize = LectureNotesPrefs.getDialogSize(context);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Taking the shorter side makes the estimate independent of the current orientation.
        int smallestWidthPixels = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WindowManager wm = (WindowManager)context.getSystemService(Activity.WINDOW_SERVICE);
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(realDisplayMetrics);

            // The real size counts as the shorter side or half the longer side, whichever is
            // smaller. Worked: 1080 x 2400 gives min(1080, 1200) = 1080, while a nearly square
            // 1800 x 2000 gives min(1800, 1000) = 1000.
            int realSmallestWidthPixels = Math.min(Math.min(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels), Math.max(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels) / 2);
            smallestWidthPixels = Math.min(smallestWidthPixels, realSmallestWidthPixels);

            if (isChromebook) {
                Configuration configuration = resources.getConfiguration();
                // Converts the configuration's dp size into pixels. Worked: 600 dp at density 2
                // gives 1200 px.
                smallestWidthPixels = Math.min(smallestWidthPixels, Math.min((int)(configuration.screenWidthDp * displayMetrics.density), (int)(configuration.screenHeightDp * displayMetrics.density)));
            }
        }

        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    int windowWidth = layoutParams.width;
                    int windowHeight = layoutParams.height;
                    // MATCH_PARENT and WRAP_CONTENT are negative constants, so only an explicit
                    // pixel size can narrow the width.
                    if (windowWidth > 0 && windowHeight > 0) {
                        int windowSmallestWidth = Math.min(windowWidth, windowHeight);
                        smallestWidthPixels = Math.min(smallestWidthPixels, windowSmallestWidth);
                    }
                }
            }
        }

        // Leaves a 64 dp margin. Worked: at density 2 with a smallest side of 1080 px, the text
        // may wrap within 1080 - 128 = 952 px.
        int maxWidth = smallestWidthPixels - (int)(64.0f * displayMetrics.density);
        TextView messageTextView = new TextView(context);
        messageTextView.setLayoutParams(new ViewGroup.LayoutParams(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), ViewGroup.LayoutParams.WRAP_CONTENT));
        messageTextView.setMaxWidth(maxWidth);
        messageTextView.setSingleLine(false);
        // Measured at the user's dialog-size preference, the same size that
        // setAlertDialogMessageTextSize applies after show().
        messageTextView.setTextSize(textSize[dialogSize]);
        messageTextView.setText(message);
        messageTextView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Adds 212 dp (164 dp on a Chromebook) to the text height and compares the sum with the
        // smallest side, so the answer does not change on rotation. Worked: at density 2 with a
        // 1080 px side, a non-Chromebook dialog goes full screen once the text is taller than 1080
        // - 424 = 656 px.
        int fixedHeight = messageTextView.getMeasuredHeight() + (int)(((isChromebook ? 24.0f : 72.0f) + 140.0f) * displayMetrics.density);
        return fixedHeight > smallestWidthPixels;
    }

    /**
     * Computes the smallest side the same way as the message variant, then runs a width test and a
     * height test on the measured custom view. Measuring replaces the view's layout params and
     * leaves any tagged TextViews with no width cap.
     */
    public static boolean willShowFullScreen(View dialogView) {
        Context context = dialogView.getContext();
        boolean isChromebook = isChromebookDevice(context);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int smallestWidthPixels = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WindowManager wm = (WindowManager)context.getSystemService(Activity.WINDOW_SERVICE);
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(realDisplayMetrics);

            int realSmallestWidthPixels = Math.min(Math.min(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels), Math.max(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels) / 2);
            smallestWidthPixels = Math.min(smallestWidthPixels, realSmallestWidthPixels);

            if (isChromebook) {
                Configuration configuration = resources.getConfiguration();
                smallestWidthPixels = Math.min(smallestWidthPixels, Math.min((int)(configuration.screenWidthDp * displayMetrics.density), (int)(configuration.screenHeightDp * displayMetrics.density)));
            }
        }

        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    int windowWidth = layoutParams.width;
                    int windowHeight = layoutParams.height;
                    if (windowWidth > 0 && windowHeight > 0) {
                        int windowSmallestWidth = Math.min(windowWidth, windowHeight);
                        smallestWidthPixels = Math.min(smallestWidthPixels, windowSmallestWidth);
                    }
                }
            }
        }

        List<TextView> textViews = dialogView instanceof ViewGroup ? getViewsWithClassAndTag((ViewGroup)dialogView, TextView.class, TAG_TEXTVIEW_LONG_TEXT) : null;
        if (textViews != null && textViews.size() > 0) {
            for (TextView textView : textViews) {
                // The 600 dp cap lasts only for this measurement and is reset to Integer.MAX_VALUE
                // right after.
                textView.setMaxWidth((int)(600.0f * displayMetrics.density));
            }
        }
        // Any layout params the caller set on the view are replaced with wrap-content params.
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (textViews != null && textViews.size() > 0) {
            for (TextView textView : textViews) {
                textView.setMaxWidth(Integer.MAX_VALUE);
            }
        }

        // Worked: at density 2 the limit is min(smallest side, 1440). With a 1080 px side, a view
        // measuring 1000 px plus the 128 px margin reaches 1128, so it goes full screen without
        // the height test.
        int width = dialogView.getMeasuredWidth() + (int)(64.0f * displayMetrics.density);
        if (width >= Math.min(smallestWidthPixels, 720 * displayMetrics.density)) {
            return true;
        }

        // Uses the same fixed allowance as the message variant: 212 dp, or 164 dp on a Chromebook.
        int fixedHeight = dialogView.getMeasuredHeight() + (int)(((isChromebook ? 24.0f : 72.0f) + 140.0f) * displayMetrics.density);

        if (dialogView instanceof ViewGroup) {
            List<ListView> listViews = getViewsWithClassAndTag((ViewGroup)dialogView, ListView.class, TAG_LISTVIEW_FULLY_EXPAND);
            if (listViews.size() > 0) {
                for (ListView listView : listViews) {
                    if (listView != null) {
                        ListAdapter listAdapter = listView.getAdapter();
                        if (listAdapter != null) {
                            if (listAdapter.getCount() > 1) {
                                // One row is estimated as the measured list height, minus list
                                // padding and both fading edges, plus a divider. That row is added
                                // once per item after the first. Worked: measured 100 px, no
                                // padding or fading edge, a 2 px divider and 4 items give 102 x 3
                                // = 306 px extra.
                                fixedHeight += (listView.getMeasuredHeight() - listView.getListPaddingTop() - listView.getListPaddingBottom() - listView.getVerticalFadingEdgeLength() * 2 + listView.getDividerHeight()) * (listAdapter.getCount() - 1);
                            }
                        }
                    }
                }
            }

            listViews = getViewsWithClassAndTag((ViewGroup)dialogView, ListView.class, TAG_LISTVIEW_PARTIALLY_EXPAND);
            if (listViews.size() > 0) {
                for (ListView listView : listViews) {
                    if (listView != null) {
                        ListAdapter listAdapter = listView.getAdapter();
                        if (listAdapter != null) {
                            if (listAdapter.getCount() > 1) {
                                // Uses the same row estimate with the item count capped at five,
                                // so at most four rows are added.
                                fixedHeight += (listView.getMeasuredHeight() - listView.getListPaddingTop() - listView.getListPaddingBottom() - listView.getVerticalFadingEdgeLength() * 2 + listView.getDividerHeight()) * (Math.min(listAdapter.getCount(), 5) - 1);
                            }
                        }
                    }
                }
            }
        }

        // Compares the height with the smallest side, as in the message variant.
        return fixedHeight > smallestWidthPixels;
    }

    /**
     * A message is measured first. A tagged EditText in a custom ViewGroup then forces Will, even
     * over a message result. The custom view is measured only when nothing has decided yet, so a
     * message that gave Wont skips the view measurement. With neither a message nor a view, the
     * state stays Undecided and false is returned.
     */
    public boolean willShowFullScreen() {
        if (this.fullScreen == FullScreen.Undecided) {
            if (this.builder.message != null) {
                this.fullScreen = willShowFullScreen(this.builder.context, this.builder.message) ? FullScreen.Will : FullScreen.Wont;
            }
            if (this.builder.view != null) {
                if (this.builder.view instanceof ViewGroup) {
                    // Also stores the field for setViewController, which runs in EditText mode
                    // whenever it is non-null.
                    editTextFullScreen = getViewWithClassAndTag((ViewGroup)this.builder.view, EditText.class, TAG_EDITTEXT_FULL_SCREEN);
                    if (editTextFullScreen != null) {
                        this.fullScreen = FullScreen.Will;
                    }
                }
                if (this.fullScreen == FullScreen.Undecided) {
                    this.fullScreen = willShowFullScreen(this.builder.view) ? FullScreen.Will : FullScreen.Wont;
                }
            }
        }
        return this.fullScreen == FullScreen.Will;
    }

    /**
     * Needs alertDialog to exist already. Any exception or error is ignored, which leaves the
     * window's default mode in place.
     */
    private void setSoftInputMode() {
        try {
            this.alertDialog.getWindow().setSoftInputMode(hideSoftKeyboard ? (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception | Error ignored) {}
    }

    /**
     * Installs a global-layout listener on the parent panel of a dialog that is already shown. The
     * controlled view is the given view, or else the content panel. The listener keeps the
     * controlled view and the button panel clear of the soft keyboard and system bars by changing
     * bottom paddings. During layout changes it hides the controlled view behind a recorded
     * picture in the parent panel background, and restores the real view 200 ms after the last
     * change. With a non-null EditText it uses keyboard-only handling. Any failure during setup
     * leaves the dialog without a controller.
     */
    private static void setViewController(final AlertDialog alertDialog, final View view, final HorizontalScrollView controlledHorizontalScrollView, final EditText controlledEditText, final int parentPanelId, final int contentPanelId, final int buttonPanelId, final boolean noSystemUI) {
        try {
            final Context context = alertDialog.getContext();

            final boolean isDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);

            final WindowManager windowManager = (WindowManager)context.getSystemService(Activity.WINDOW_SERVICE);

            Resources resources = context.getResources();

            final float density = resources.getDisplayMetrics().density;
            final int statusBarHeightResourceId = resources.getIdentifier(STATUS_BAR_HEIGHT, null, null);
            // Worked: when the resources are missing at density 3, the status bar counts as 72 px
            // and the navigation bar as 144 px.
            int statusBarHeight = statusBarHeightResourceId > 0 ? resources.getDimensionPixelOffset(statusBarHeightResourceId) : (int)(24 * density);
            final int navigationBarHeightResourceId = resources.getIdentifier(NAVIGATION_BAR_HEIGHT, null, null);
            int navigationBarHeight = navigationBarHeightResourceId > 0 ? resources.getDimensionPixelOffset(navigationBarHeightResourceId) : (int)(48 * density);
            // With noSystemUI set, or with both heights zero, handleSystemUIVisibility does
            // nothing.
            final boolean systemUIVisible = (!noSystemUI) && (statusBarHeight > 0 || navigationBarHeight > 0);

            // 192 dp. A height change larger than this is treated as the soft keyboard appearing
            // or going away.
            final int softKeyboardMinHeight = (int)(192 * density);
            // 8 dp below Ice Cream Sandwich and 16 dp otherwise; it serves as the right margin
            // when the snapshot is clipped.
            int fullScreenDialogPadding = (int)(((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? 8 : 16) * density);
            // Zero on every version, so the snapshot height is limited only by the display height
            // and its top offset.
            int fullScreenDialogPaddingBottom = (int)((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0 : 0) * density);

            // Once padding has been added for the system bars, the system-UI drawable fills the
            // outer view and the theme background is inset over it. Before Lollipop the theme
            // background is a solid color taken from the colorBackground attribute.
            final Drawable themeSystemUIBackgroundDrawable = LectureNotes.getDrawable(context, R.drawable.theme_systemui_background);
            final Drawable themeBackgroundDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? LectureNotes.getDrawable(context, R.drawable.theme_background) : new ColorDrawable(LectureNotes.getAttributeColor(context, android.R.attr.colorBackground, isDarkTheme ? R.color.theme_black_background : R.color.theme_light_gray_background));

            final View buttonPanelView = alertDialog.findViewById(buttonPanelId);
            final View parentPanelView = alertDialog.findViewById(parentPanelId);

            // A custom view is controlled when one is given, otherwise the content panel holding
            // the message. The horizontal scroll view is used only together with a custom view.
            final View controlledView = view != null ? view : alertDialog.findViewById(contentPanelId);
            final HorizontalScrollView controlledHorizontalScrollViewOrNull = view != null ? controlledHorizontalScrollView : null;
            final ControlMode controlMode = controlledEditText != null ? ControlMode.EditText : ControlMode.View;

            // The outer view contains the parent panel. The difference between the two heights
            // gives the space the listener pads into.
            final View outerView = (View)parentPanelView.getParent();
            final View rootView = parentPanelView.getRootView();

            parentPanelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // -1 marks that the first layout pass has not happened yet; that pass captures the
                // original backgrounds and paddings.
                private int rootHeight = -1;
                // Vertical gap between the outer view and the parent panel that View mode accepts
                // as normal, so only growth beyond it adds padding.
                private int naturalDifference = 0;
                // Last parent panel height seen in View mode. A value of 0 forces the next pass to
                // recompute the content padding.
                private int parentPanelHeight = 0;
                private final Rect rect = new Rect();
                // Generation counters. Each deferred runnable acts only if its counter was not
                // increased again within 200 ms, so a burst of changes is restored once, after the
                // last change.
                private long buttonPanelCounter = 0;
                private long controlledViewCounter = 0;
                private long controlledEditTextCounter = 0;

                // Original backgrounds and paddings, captured on the first layout pass; every
                // reset returns to these base values.
                private Drawable buttonPanelBackground = null;
                private Drawable parentPanelBackground = null;

                private int buttonPanelPaddingLeft = 0;
                private int buttonPanelPaddingTop = 0;
                private int buttonPanelPaddingRight = 0;
                private int buttonPanelPaddingBottom = 0;

                private int parentPanelPaddingLeft = 0;
                private int parentPanelPaddingTop = 0;
                private int parentPanelPaddingRight = 0;
                private int parentPanelPaddingBottom = 0;
                // Extra parent panel padding for the status and navigation bars. The adjusted flag
                // records that this padding was applied and that the outer background needs
                // layering.
                private int parentPanelPaddingAdjustLeft = 0;
                private int parentPanelPaddingAdjustTop = 0;
                private int parentPanelPaddingAdjustRight = 0;
                private int parentPanelPaddingAdjustBottom = 0;
                private boolean parentPanelPaddingAdjusted = false;

                private int controlledViewPaddingLeft = 0;
                private int controlledViewPaddingTop = 0;
                private int controlledViewPaddingRight = 0;
                private int controlledViewPaddingBottom = 0;

                // Position of the controlled view inside the parent panel, where the snapshot is
                // drawn. -1 in both means the position has not been measured since the last
                // restore.
                private int controlledViewPictureOffsetLeft = -1;
                private int controlledViewPictureOffsetTop = -1;
                // Display size the snapshot was clipped to. When it changes, the clip ignores
                // horizontal scrolling.
                private int controlledViewPictureMaxWidth = -1;
                private int controlledViewPictureMaxHeight = -1;
                private Drawable controlledViewPictureDrawable = null;

                // Set when the root height changes in View mode, so the restore scrolls the
                // horizontal scroll view back to the start.
                private boolean controlledHorizontalScrollViewScroll = false;

                // Runs only after system bar padding was applied. The outer view gets the
                // system-UI drawable over its whole area and the theme background inset by the
                // padding, so the padded strips show the system-UI background.
                private void handleOuterViewBackground() {
                    if (parentPanelPaddingAdjusted) {
                        try {
                            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                                    themeSystemUIBackgroundDrawable,
                                    themeBackgroundDrawable
                            });
                            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                            layerDrawable.setLayerInset(1, parentPanelPaddingAdjustLeft, parentPanelPaddingAdjustTop, parentPanelPaddingAdjustRight, parentPanelPaddingAdjustBottom);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                outerView.setBackground(layerDrawable);
                            } else {
                                outerView.setBackgroundDrawable(layerDrawable);
                            }
                        } catch (Exception | Error ignored) {}
                    }
                }

                // Detects that the dialog reaches under the navigation bar by comparing the outer
                // view's on-screen rectangle with the display, using the real size from Android N
                // on. Status bar padding is added only when the rectangle starts at the very top.
                private void handleSystemUIVisibility() {
                    if (systemUIVisible) {
                        DisplayMetrics displayMetrics = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            displayMetrics = new DisplayMetrics();
                            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                        }
                        if (displayMetrics == null) {
                            displayMetrics = context.getResources().getDisplayMetrics();
                        }

                        outerView.getGlobalVisibleRect(rect);

                        // Worked: with a display height of 2280 and rect.bottom of 2400, the bar
                        // is at the bottom, so the bottom adjustment becomes the navigation bar
                        // height.
                        final boolean showNavigationBarBottom = navigationBarHeight > 0 && rect.bottom > displayMetrics.heightPixels;
                        final boolean showNavigationBarRight = navigationBarHeight > 0 && rect.right > displayMetrics.widthPixels;

                        if (showNavigationBarBottom || showNavigationBarRight) {
                            final boolean showStatusBar = statusBarHeight > 0 && rect.top == 0;

                            handleButtonPanelVisibility();

                            if (parentPanelView instanceof ViewGroup) {
                                controlledView.getDrawingRect(rect);
                                ((ViewGroup)parentPanelView).offsetDescendantRectToMyCoords(controlledView, rect);
                                controlledViewPictureOffsetLeft = rect.left;
                                controlledViewPictureOffsetTop = rect.top;
                            } else {
                                int[] controlledViewLocationOnScreen = new int[] {0, 0};
                                controlledView.getLocationOnScreen(controlledViewLocationOnScreen);
                                int[] parentPanelViewLocationOnScreen = new int[] {0, 0};
                                parentPanelView.getLocationOnScreen(parentPanelViewLocationOnScreen);
                                controlledViewPictureOffsetLeft = controlledViewLocationOnScreen[0] - parentPanelViewLocationOnScreen[0];
                                controlledViewPictureOffsetTop = controlledViewLocationOnScreen[1] - parentPanelViewLocationOnScreen[1];
                            }
                            // The old system-bar adjustment is removed from the snapshot offset
                            // and the new one is added, so a snapshot taken earlier stays aligned.
                            // Worked: top padding going from 0 to a 63 px status bar moves the
                            // offset down by 63.
                            controlledViewPictureOffsetLeft -= parentPanelPaddingAdjustLeft;
                            controlledViewPictureOffsetTop -= parentPanelPaddingAdjustTop;

                            parentPanelPaddingAdjustLeft = 0;
                            parentPanelPaddingAdjustTop = showStatusBar ? statusBarHeight : 0;
                            parentPanelPaddingAdjustRight = showNavigationBarRight ? navigationBarHeight : 0;
                            parentPanelPaddingAdjustBottom = showNavigationBarBottom ? navigationBarHeight : 0;
                            parentPanelPaddingAdjusted = true;

                            controlledViewPictureOffsetLeft += parentPanelPaddingAdjustLeft;
                            controlledViewPictureOffsetTop += parentPanelPaddingAdjustTop;

                            // The padding is always the base value plus the adjustment, so
                            // repeated calls do not add up.
                            parentPanelView.setPadding(parentPanelPaddingLeft + parentPanelPaddingAdjustLeft, parentPanelPaddingTop + parentPanelPaddingAdjustTop, parentPanelPaddingRight + parentPanelPaddingAdjustRight, parentPanelPaddingBottom + parentPanelPaddingAdjustBottom);
                            parentPanelView.requestLayout();

                            handleOuterViewBackground();
                        }
                    }
                }

                // Hides the button panel at once and shows it again 200 ms after the most recent
                // call, so it stays hidden while its padding moves.
                private void handleButtonPanelVisibility() {
                    ++buttonPanelCounter;

                    buttonPanelView.setVisibility(View.INVISIBLE);

                    final long actionButtonPanelCounter = buttonPanelCounter;
                    buttonPanelView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (actionButtonPanelCounter == buttonPanelCounter) {
                                buttonPanelView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 200);
                }

                // On the first call of a burst the content is still visible. The button panel gets
                // an opaque theme background, and the content is recorded into a Picture clipped
                // to the display. That picture is layered into the parent panel background at the
                // content's offset, and the content is hidden. On later calls in the same burst
                // only the picture's position is updated. Each call schedules a restore 200 ms
                // later.
                private void handleControlledViewVisibility() {
                    ++controlledViewCounter;

                    if (controlledView.getVisibility() == View.VISIBLE) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                buttonPanelView.setBackground(themeBackgroundDrawable);
                            } else {
                                buttonPanelView.setBackgroundDrawable(themeBackgroundDrawable);
                            }
                            // Measured here only if handleSystemUIVisibility has not already
                            // computed it.
                            if (controlledViewPictureOffsetLeft == -1 && controlledViewPictureOffsetTop == -1) {
                                if (parentPanelView instanceof ViewGroup) {
                                    controlledView.getDrawingRect(rect);
                                    ((ViewGroup)parentPanelView).offsetDescendantRectToMyCoords(controlledView, rect);
                                    controlledViewPictureOffsetLeft = rect.left;
                                    controlledViewPictureOffsetTop = rect.top;
                                } else {
                                    int[] controlledViewLocationOnScreen = new int[] {0, 0};
                                    controlledView.getLocationOnScreen(controlledViewLocationOnScreen);
                                    int[] parentPanelViewLocationOnScreen = new int[] {0, 0};
                                    parentPanelView.getLocationOnScreen(parentPanelViewLocationOnScreen);
                                    controlledViewPictureOffsetLeft = controlledViewLocationOnScreen[0] - parentPanelViewLocationOnScreen[0];
                                    controlledViewPictureOffsetTop = controlledViewLocationOnScreen[1] - parentPanelViewLocationOnScreen[1];
                                }
                            }

                            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                            int displayMetricsWidthPixels = displayMetrics.widthPixels;
                            int displayMetricsHeightPixels = displayMetrics.heightPixels;

                            boolean controlledViewPictureSizeChangeFlag = (!(displayMetricsWidthPixels == controlledViewPictureMaxWidth && displayMetricsHeightPixels == controlledViewPictureMaxHeight));
                            if (controlledViewPictureSizeChangeFlag) {
                                controlledViewPictureMaxWidth = displayMetricsWidthPixels;
                                controlledViewPictureMaxHeight = displayMetricsHeightPixels;
                            }

                            // Worked: a display width of 1080, an offset of 32 and padding of 32
                            // leave 1016 px of picture width. The height uses a bottom padding of
                            // zero.
                            int controlledViewPictureMaxWidthWithPadding = controlledViewPictureMaxWidth - controlledViewPictureOffsetLeft - fullScreenDialogPadding;
                            int controlledViewPictureMaxHeightWithPadding = controlledViewPictureMaxHeight - controlledViewPictureOffsetTop - fullScreenDialogPaddingBottom;

                            Picture picture = new Picture();
                            Canvas canvas = picture.beginRecording(controlledView.getWidth(), controlledView.getHeight());
                            // While the display size is unchanged, only the part currently
                            // scrolled into view is kept, starting at scrollX. After a size
                            // change, the clipped width from 0 is kept.
                            if (controlledHorizontalScrollViewOrNull != null && (!controlledViewPictureSizeChangeFlag)) {
                                int scrollX = controlledHorizontalScrollViewOrNull.getScrollX();
                                canvas.clipRect(scrollX, 0, Math.min(scrollX + controlledHorizontalScrollViewOrNull.getWidth(), controlledViewPictureMaxWidthWithPadding), Math.min(controlledView.getHeight(), controlledViewPictureMaxHeightWithPadding));
                            } else {
                                canvas.clipRect(0, 0, controlledViewPictureMaxWidthWithPadding, controlledViewPictureMaxHeightWithPadding);
                            }
                            controlledView.draw(canvas);
                            picture.endRecording();

                            controlledViewPictureDrawable = new PictureDrawable(picture);
                            if (parentPanelBackground != null) {
                                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                                        parentPanelBackground,
                                        controlledViewPictureDrawable
                                });
                                layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                                layerDrawable.setLayerInset(1, controlledViewPictureOffsetLeft, controlledViewPictureOffsetTop, 0, 0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    parentPanelView.setBackground(layerDrawable);
                                } else {
                                    parentPanelView.setBackgroundDrawable(layerDrawable);
                                }
                            } else {
                                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                                        controlledViewPictureDrawable
                                });
                                layerDrawable.setLayerInset(0, controlledViewPictureOffsetLeft, controlledViewPictureOffsetTop, 0, 0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    parentPanelView.setBackground(layerDrawable);
                                } else {
                                    parentPanelView.setBackgroundDrawable(layerDrawable);
                                }
                            }
                        } catch (Exception | Error ignored) {}

                        // Hidden only after the picture is installed, so the same pixels stay on
                        // screen while the view lays out again.
                        controlledView.setVisibility(View.INVISIBLE);
                    } else {
                        try {
                            boolean updateControlledViewPicture = false;
                            if (parentPanelView instanceof ViewGroup) {
                                controlledView.getDrawingRect(rect);
                                ((ViewGroup) parentPanelView).offsetDescendantRectToMyCoords(controlledView, rect);
                                if (rect.left != controlledViewPictureOffsetLeft || rect.top != controlledViewPictureOffsetTop) {
                                    updateControlledViewPicture = true;
                                    controlledViewPictureOffsetLeft = rect.left;
                                    controlledViewPictureOffsetTop = rect.top;
                                }
                            } else {
                                int[] controlledViewLocationOnScreen = new int[] {0, 0};
                                controlledView.getLocationOnScreen(controlledViewLocationOnScreen);
                                int[] parentPanelViewLocationOnScreen = new int[] {0, 0};
                                parentPanelView.getLocationOnScreen(parentPanelViewLocationOnScreen);
                                int newLeft = controlledViewLocationOnScreen[0] - parentPanelViewLocationOnScreen[0];
                                int newTop = controlledViewLocationOnScreen[1] - parentPanelViewLocationOnScreen[1];
                                if (newLeft != controlledViewPictureOffsetLeft || newTop != controlledViewPictureOffsetTop) {
                                    updateControlledViewPicture = true;
                                    controlledViewPictureOffsetLeft = newLeft;
                                    controlledViewPictureOffsetTop = newTop;
                                }
                            }
                            // The existing picture is reused without redrawing, because the
                            // content is invisible at this point.
                            if (updateControlledViewPicture) {
                                if (parentPanelBackground != null) {
                                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                                            parentPanelBackground,
                                            controlledViewPictureDrawable
                                    });
                                    layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                                    layerDrawable.setLayerInset(1, controlledViewPictureOffsetLeft, controlledViewPictureOffsetTop, 0, 0);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        parentPanelView.setBackground(layerDrawable);
                                    } else {
                                        parentPanelView.setBackgroundDrawable(layerDrawable);
                                    }
                                } else {
                                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                                            controlledViewPictureDrawable
                                    });
                                    layerDrawable.setLayerInset(0, controlledViewPictureOffsetLeft, controlledViewPictureOffsetTop, 0, 0);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        parentPanelView.setBackground(layerDrawable);
                                    } else {
                                        parentPanelView.setBackgroundDrawable(layerDrawable);
                                    }
                                }
                            }
                        } catch (Exception | Error ignored) {}
                    }

                    final long actionControlledViewCounter = controlledViewCounter;
                    controlledView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Restores the original backgrounds and layers the outer background
                            // again. It then drops the picture and resets the offsets to -1, so
                            // the next burst measures them again.
                            if (actionControlledViewCounter == controlledViewCounter) {
                                controlledView.setVisibility(View.VISIBLE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        parentPanelView.setBackground(parentPanelBackground);
                                        buttonPanelView.setBackground(buttonPanelBackground);
                                    } else {
                                        parentPanelView.setBackgroundDrawable(parentPanelBackground);
                                        buttonPanelView.setBackgroundDrawable(buttonPanelBackground);
                                    }
                                } catch (Exception | Error ignored) {}
                                handleOuterViewBackground();
                                controlledViewPictureDrawable = null;
                                controlledViewPictureOffsetLeft = -1;
                                controlledViewPictureOffsetTop = -1;
                                if (controlledHorizontalScrollViewOrNull != null && controlledHorizontalScrollViewScroll) {
                                    controlledHorizontalScrollViewOrNull.scrollTo(0, 0);
                                }
                                controlledHorizontalScrollViewScroll = false;
                            }
                        }
                    }, 200);
                }

                // About 200 ms after the last keyboard-sized change, the selection is moved to one
                // before its end and then set back to the original range in ascending order.
                // Nothing happens when the selection end is 0, which includes an empty field.
                private void handleControlledEditTextCursorVisibility() {
                    ++controlledEditTextCounter;

                    final long actionControlledEditTextPanelCounter = controlledEditTextCounter;
                    controlledEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (actionControlledEditTextPanelCounter == controlledEditTextCounter) {
                                int posStart = controlledEditText.getSelectionStart();
                                int posEnd = controlledEditText.getSelectionEnd();
                                if (controlledEditText.getSelectionEnd() > 0) {
                                    controlledEditText.setSelection(controlledEditText.getSelectionEnd() - 1);
                                    controlledEditText.setSelection(Math.min(posStart, posEnd), Math.max(posStart, posEnd));
                                }
                            }
                        }
                    }, 200);
                }

                // The first pass captures the original values and applies system bar padding.
                // Later passes react to changes of the root height, the parent panel height and
                // the visible window frame. Every exception and error is ignored, so this listener
                // never lets a layout pass fail.
                @SuppressWarnings({"deprecation", "RedundantCast"})
                @Override
                public void onGlobalLayout() {
                    try {
                        if (rootHeight == -1) {
                            rootHeight = rootView.getHeight();

                            buttonPanelBackground = buttonPanelView.getBackground();
                            parentPanelBackground = parentPanelView.getBackground();

                            buttonPanelPaddingLeft = buttonPanelView.getPaddingLeft();
                            buttonPanelPaddingTop = buttonPanelView.getPaddingTop();
                            buttonPanelPaddingRight = buttonPanelView.getPaddingRight();
                            buttonPanelPaddingBottom = buttonPanelView.getPaddingBottom();

                            parentPanelPaddingLeft = parentPanelView.getPaddingLeft();
                            parentPanelPaddingTop = parentPanelView.getPaddingTop();
                            parentPanelPaddingRight = parentPanelView.getPaddingRight();
                            parentPanelPaddingBottom = parentPanelView.getPaddingBottom();
                            parentPanelPaddingAdjustLeft = 0;
                            parentPanelPaddingAdjustTop = 0;
                            parentPanelPaddingAdjustRight = 0;
                            parentPanelPaddingAdjustBottom = 0;

                            controlledViewPaddingLeft = controlledView.getPaddingLeft();
                            controlledViewPaddingTop = controlledView.getPaddingTop();
                            controlledViewPaddingRight = controlledView.getPaddingRight();
                            controlledViewPaddingBottom = controlledView.getPaddingBottom();

                            handleSystemUIVisibility();
                        }

                        switch (controlMode) {
                            case EditText:
                                // EditText mode: when the root height changes, the button panel
                                // returns to its base padding and the system bar padding is
                                // applied again.
                                if (rootView.getHeight() != rootHeight) {
                                    rootHeight = rootView.getHeight();
                                    handleSystemUIVisibility();
                                    handleButtonPanelVisibility();
                                    buttonPanelView.setPadding(buttonPanelPaddingLeft, buttonPanelPaddingTop, buttonPanelPaddingRight, buttonPanelPaddingBottom);
                                    buttonPanelView.requestLayout();
                                } else {
                                    outerView.getWindowVisibleDisplayFrame(rect);
                                    // The overlap is the outer height not inside the visible
                                    // window frame, minus the system bar padding and the padding
                                    // already added. Worked: outer 2000, a visible frame of 1200,
                                    // no bar padding and nothing added yet give 800, so the bottom
                                    // padding grows by 800 px. The max keeps the padding from ever
                                    // falling below its base.
                                    int buttonPanelOverlap = outerView.getHeight() - (rect.bottom - rect.top) - parentPanelPaddingAdjustBottom - parentPanelPaddingAdjustTop - (buttonPanelView.getPaddingBottom() - buttonPanelPaddingBottom);
                                    int newButtonPanelPaddingBottom = Math.max(buttonPanelView.getPaddingBottom() + buttonPanelOverlap, buttonPanelPaddingBottom);
                                    if (newButtonPanelPaddingBottom != buttonPanelView.getPaddingBottom()) {
                                        handleButtonPanelVisibility();
                                        buttonPanelView.setPadding(buttonPanelPaddingLeft, buttonPanelPaddingTop, buttonPanelPaddingRight, newButtonPanelPaddingBottom);
                                        buttonPanelView.requestLayout();
                                        // At density 2 the threshold is 384 px, so an 800 px
                                        // overlap counts as a keyboard and the cursor is nudged.
                                        if (buttonPanelOverlap > softKeyboardMinHeight) {
                                            handleControlledEditTextCursorVisibility();
                                        }
                                    }
                                }
                                break;
                            case View:
                                // View mode: when the root height changes, the natural gap and all
                                // paddings return to base, and both panels are hidden while the
                                // layout settles.
                                if (rootView.getHeight() != rootHeight) {
                                    controlledHorizontalScrollViewScroll = true;
                                    rootHeight = rootView.getHeight();
                                    handleSystemUIVisibility();
                                    naturalDifference = 0;
                                    parentPanelHeight = 0;
                                    handleButtonPanelVisibility();
                                    handleControlledViewVisibility();
                                    controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, controlledViewPaddingBottom);
                                    controlledView.requestLayout();
                                    buttonPanelView.setPadding(buttonPanelPaddingLeft, buttonPanelPaddingTop, buttonPanelPaddingRight, buttonPanelPaddingBottom);
                                    buttonPanelView.requestLayout();
                                } else {
                                    if (parentPanelView.getHeight() != parentPanelHeight) {
                                        // A shrinking parent panel resets the content padding and
                                        // forgets the stored height, so the next pass takes the
                                        // growing branch.
                                        if (parentPanelView.getHeight() < parentPanelHeight) {
                                            naturalDifference = 0;
                                            parentPanelHeight = 0;
                                            handleButtonPanelVisibility();
                                            handleControlledViewVisibility();
                                            controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, controlledViewPaddingBottom);
                                            controlledView.requestLayout();
                                        } else {
                                            parentPanelHeight = parentPanelView.getHeight();
                                            // The overlap is how much the outer view's inner
                                            // height exceeds the parent panel's inner height
                                            // beyond the accepted natural gap. Worked: outer 2000,
                                            // parent 1500 and natural 100 give 400, so the content
                                            // bottom padding grows by 400 px. A negative overlap
                                            // shrinks the padding, but never below its base.
                                            int controlledViewOverlap = outerView.getHeight() - outerView.getPaddingTop() - outerView.getPaddingBottom() - (parentPanelView.getHeight() - parentPanelView.getPaddingTop() - parentPanelView.getPaddingBottom()) - naturalDifference;
                                            int newControlledViewPaddingBottom = Math.max(controlledView.getPaddingBottom() + controlledViewOverlap, controlledViewPaddingBottom);
                                            if (newControlledViewPaddingBottom != controlledView.getPaddingBottom()) {
                                                handleButtonPanelVisibility();
                                                handleControlledViewVisibility();
                                                controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, newControlledViewPaddingBottom);
                                                controlledView.requestLayout();
                                            }
                                        }
                                    } else {
                                        // Computes the same gap without subtracting the natural
                                        // difference; a stable panel with a different gap records
                                        // the new gap.
                                        int difference = outerView.getHeight() - outerView.getPaddingTop() - outerView.getPaddingBottom() - (parentPanelView.getHeight() - parentPanelView.getPaddingTop() - parentPanelView.getPaddingBottom());
                                        if (difference != naturalDifference) {
                                            // A jump larger than the keyboard threshold is not
                                            // kept as natural, so the next pass pads for it
                                            // instead.
                                            if (difference - naturalDifference > softKeyboardMinHeight) {
                                                naturalDifference = 0;
                                            } else {
                                                naturalDifference = difference;
                                            }
                                            // Clearing parentPanelHeight makes the next pass
                                            // recompute the content padding.
                                            parentPanelHeight = 0;
                                            handleButtonPanelVisibility();
                                            handleControlledViewVisibility();
                                            controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, controlledViewPaddingBottom);
                                            controlledView.requestLayout();
                                        } else {
                                            // Unchanged gap: the button panel is padded above the
                                            // keyboard as in EditText mode. A keyboard-sized
                                            // overlap also resets the content padding and the
                                            // natural gap.
                                            outerView.getWindowVisibleDisplayFrame(rect);
                                            int buttonPanelOverlap = outerView.getHeight() - (rect.bottom - rect.top) - parentPanelPaddingAdjustBottom - parentPanelPaddingAdjustTop - (buttonPanelView.getPaddingBottom() - buttonPanelPaddingBottom);
                                            int newButtonPanelPaddingBottom = Math.max(buttonPanelView.getPaddingBottom() + buttonPanelOverlap, buttonPanelPaddingBottom);
                                            if (newButtonPanelPaddingBottom != buttonPanelView.getPaddingBottom()) {
                                                handleButtonPanelVisibility();
                                                buttonPanelView.setPadding(buttonPanelPaddingLeft, buttonPanelPaddingTop, buttonPanelPaddingRight, newButtonPanelPaddingBottom);
                                                buttonPanelView.requestLayout();
                                                if (buttonPanelOverlap > softKeyboardMinHeight) {
                                                    naturalDifference = 0;
                                                    parentPanelHeight = 0;
                                                    handleControlledViewVisibility();
                                                    controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, controlledViewPaddingBottom);
                                                    controlledView.requestLayout();
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    } catch (Exception | Error ignored) {}
                }
            });
        } catch (Exception | Error ignored) {}
    }

    /**
     * Instance shortcuts that pass the shown dialog, the panel ids, the system-UI flag and the
     * EditText found by willShowFullScreen(). The no-argument form controls the content panel.
     */
    private void setViewController(View view, HorizontalScrollView controlledHorizontalScrollView) {
        setViewController(this.alertDialog, view, controlledHorizontalScrollView, this.editTextFullScreen, this.parentPanelId, this.contentPanelId, this.buttonPanelId, this.noSystemUI);
    }

    private void setViewController(View view) {
        setViewController(this.alertDialog, view, null, this.editTextFullScreen, this.parentPanelId, this.contentPanelId, this.buttonPanelId, this.noSystemUI);
    }

    private void setViewController() {
        setViewController(this.alertDialog, null, null, this.editTextFullScreen, this.parentPanelId, this.contentPanelId, this.buttonPanelId, this.noSystemUI);
    }

    /**
     * Applies only to the zero-width neutral button from setFullScreenNeutralButton. In full
     * screen the button becomes invisible but keeps its space. Otherwise it gets a full-screen
     * icon as its left drawable with no text gap.
     */
    private void handleFullScreenNeutralButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Button neutralButton = this.alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (this.willShowFullScreen()) {
                    neutralButton.setVisibility(View.INVISIBLE);
                } else {
                    boolean isDarkTheme = LectureNotesPrefs.getUseDarkTheme(this.alertDialog.getContext());
                    neutralButton.setCompoundDrawablesWithIntrinsicBounds(isDarkTheme ? R.drawable.ic_menu_fullscreen_dark : R.drawable.ic_menu_fullscreen, 0, 0, 0);
                    neutralButton.setCompoundDrawablePadding(0);
                    Drawable compoundDrawable = neutralButton.getCompoundDrawables()[0];
                    neutralButton.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The left padding centers the icon. Worked: a measured width of 176 px and a
                    // 48 px icon give a left padding of 64 px.
                    neutralButton.setPadding((neutralButton.getMeasuredWidth() - compoundDrawable.getBounds().width()) / 2, neutralButton.getPaddingTop(), neutralButton.getPaddingRight(), neutralButton.getPaddingBottom());
                }
            } catch (Exception | Error ignored) {}
        }
    }

    /**
     * The order of steps matters. The view is inflated before the full-screen decision measures
     * it, and the theme is chosen before the AlertDialog exists. Padding is set before setView,
     * and the panel lookups in the controllers run after the dialog is shown. Failures after the
     * dialog is created are swallowed, and builder is cleared at the end in every case.
     */
    public void show() {
        if (this.builder.context instanceof Activity) {
            // Only an Activity context lets the currently focused view's keyboard be hidden before
            // the dialog appears.
            hideSoftKeyboard((Activity)this.builder.context);
        }

        boolean isDarkTheme = LectureNotesPrefs.getUseDarkTheme(this.builder.context);
        int dialogSize = LectureNotesPrefs.getDialogSize(this.builder.context);

        if (this.builder.viewResId > 0) {
            try {
                // Inflated without a parent, so the layout attributes of the root element are not
                // applied.
                LayoutInflater layoutInflater = ((LayoutInflater)this.builder.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
                this.builder.view = layoutInflater.inflate(this.builder.viewResId, null);
                // Reset so that a second inflation cannot happen. If inflation fails for any
                // reason, the view becomes null and the dialog is shown without a custom view.
                this.builder.viewResId = 0;
            } catch (InflateException e) {
                this.builder.view = null;
            } catch (Exception e) {
                this.builder.view = null;
            } catch (Error e) {
                this.builder.view = null;
            }
        }

        int theme = 0;
        // The decision made here is cached, and the later calls in this method reuse it.
        if (willShowFullScreen()) {
            theme = isDarkTheme ? R.style.Dialog_Alert_FullScreen : R.style.Dialog_Alert_Light_FullScreen;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                theme = isDarkTheme ? R.style.Theme_Material_Dialog_Alert_Blue : R.style.Theme_Material_Light_Dialog_Alert_Blue;
            else
                theme = isDarkTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.builder.context, theme);

        if (this.builder.title != null) builder.setTitle(this.builder.title);
        if (this.builder.message != null) builder.setMessage(this.builder.message);
        builder.setCancelable(this.builder.cancelable);
        if (this.builder.onCancelListener != null) builder.setOnCancelListener(this.builder.onCancelListener);
        if (this.builder.positiveButtonText != null) builder.setPositiveButton(this.builder.positiveButtonText, this.builder.positiveButtonOnClickListener);
        if (this.builder.neutralButtonText != null) builder.setNeutralButton(this.builder.neutralButtonText, this.builder.neutralButtonOnClickListener);
        if (this.builder.negativeButtonText != null) builder.setNegativeButton(this.builder.negativeButtonText, this.builder.negativeButtonOnClickListener);

        this.alertDialog = builder.create();
        // setIcon keeps only one of the two, so at most one of these lines applies.
        if (this.builder.iconResId > 0) this.alertDialog.setIcon(this.builder.iconResId);
        if (this.builder.icon != null) this.alertDialog.setIcon(this.builder.icon);

        if (this.builder.onDismissListener != null) this.alertDialog.setOnDismissListener(this.builder.onDismissListener);

        setSoftInputMode();

        boolean willShowFullScreen;

        try {
            DisplayMetrics displayMetrics = this.builder.context.getResources().getDisplayMetrics();

            if (this.builder.view != null) {
                willShowFullScreen = willShowFullScreen();
                if (willShowFullScreen) {
                    // Padding is set before setView and differs between full-screen and normal
                    // layouts.
                    Communication.setFullScreenDialogPadding(this.builder.view, displayMetrics.density);
                } else {
                    Communication.setDialogPadding(this.builder.view, displayMetrics.density);
                }
                this.alertDialog.setView(this.builder.view);
            }

            this.alertDialog.show();

            // The message size follows the dialog-size preference. In full screen, the content
            // panel holding the message becomes the controlled view.
            if (this.builder.message != null) {
                Communication.setAlertDialogMessageTextSize(this.alertDialog, dialogSize);
                willShowFullScreen = willShowFullScreen();
                if (willShowFullScreen) {
                    setViewController();
                }
            }
            if (this.builder.view != null) {
                willShowFullScreen = willShowFullScreen();
                if (willShowFullScreen) {
                    boolean setDefaultViewController = false;
                    try {
                        // Handles a ScrollView holding a HorizontalScrollView that holds a
                        // LinearLayout. The LinearLayout goes into a horizontal wrapper between
                        // two zero-width spacers of weight 1, and fillViewport stretches the
                        // wrapper to the scroll view's width, so narrower content is centered. The
                        // controller then snapshots the LinearLayout, using the horizontal scroll
                        // position.
                        if (this.builder.view instanceof ScrollView) {
                            View scrollViewChild = ((ScrollView)this.builder.view).getChildAt(0);
                            if (scrollViewChild instanceof HorizontalScrollView) {
                                HorizontalScrollView horizontalScrollView = (HorizontalScrollView)scrollViewChild;
                                View horizontalScrollViewChild = horizontalScrollView.getChildAt(0);
                                if (horizontalScrollViewChild instanceof LinearLayout) {
                                    LinearLayout linearLayout = (LinearLayout)horizontalScrollViewChild;

                                    horizontalScrollView.removeView(linearLayout);
                                    LinearLayout linearLayoutWrapper = new LinearLayout(this.builder.context);
                                    linearLayoutWrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    linearLayoutWrapper.setOrientation(LinearLayout.HORIZONTAL);

                                    View horizontalSpacer1 = new View(this.builder.context);
                                    View horizontalSpacer2 = new View(this.builder.context);
                                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                                    horizontalSpacer1.setLayoutParams(linearLayoutParams);
                                    horizontalSpacer2.setLayoutParams(linearLayoutParams);

                                    linearLayoutWrapper.addView(horizontalSpacer1);
                                    linearLayoutWrapper.addView(linearLayout);
                                    linearLayoutWrapper.addView(horizontalSpacer2);

                                    horizontalScrollView.addView(linearLayoutWrapper);
                                    horizontalScrollView.setFillViewport(true);

                                    setViewController(horizontalScrollViewChild, horizontalScrollView);
                                } else {
                                    setDefaultViewController = true;
                                }
                            } else {
                                setDefaultViewController = true;
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.builder.view instanceof GridView) {
                            // On Lollipop and later, a GridView's top padding moves to the custom
                            // panel and its own top and bottom padding become 0.
                            View customPanel = this.alertDialog.findViewById(this.customPanelId);
                            customPanel.setPadding(customPanel.getPaddingLeft(), customPanel.getPaddingTop() + this.builder.view.getPaddingTop(), customPanel.getPaddingRight(), customPanel.getPaddingBottom());
                            this.builder.view.setPadding(this.builder.view.getPaddingLeft(), 0, this.builder.view.getPaddingRight(), 0);
                            setDefaultViewController = true;
                        } else {
                            setDefaultViewController = true;
                        }
                        if (setDefaultViewController) {
                            // Any other layout is controlled as a whole custom view.
                            setViewController(this.builder.view);
                        }
                    } catch (Exception | Error ignored) {}
                }
                // Posted so that the scroll to the top runs after the dialog's first layout.
                if (this.builder.view instanceof ScrollView) {
                    final View view = this.builder.view;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.scrollTo(0, 0);
                        }
                    });
                }
            }

            willShowFullScreen = willShowFullScreen();
            if (willShowFullScreen) {
                // Adjusts the window and panel backgrounds for full screen only after the dialog
                // is shown.
                handleFullScreenAlertDialogBackground(this.alertDialog, this.parentPanelId, this.topPanelId, this.contentPanelId, this.customPanelId, this.buttonPanelId);
            }

            // The neutral button is matched by its zero-width text, so a caller's own neutral
            // button is left alone.
            if (this.builder.neutralButtonText != null && this.builder.neutralButtonText.equals(fullScreenNeutralButtonText)) {
                handleFullScreenNeutralButton();
            }
        } catch (Exception | Error ignored) {}

        // From here on, the setters, setIcon and show() can no longer be used on this instance.
        this.builder = null;
    }

    /**
     * Swallows everything, including the null dialog when show() was never called.
     */
    public void dismiss() {
        try {
            this.alertDialog.dismiss();
        } catch (Exception | Error ignored) {}
    }

    /**
     * Like dismiss(), but goes through the cancel path, which fires the cancel listener given to
     * the builder.
     */
    public void cancel() {
        try {
            this.alertDialog.cancel();
        } catch (Exception | Error ignored) {}
    }

    /**
     * Only forwards the call. The owner has to call it from its own pause handling.
     */
    public void pause() {
        if (this.onPauseListener != null) {
            this.onPauseListener.onPause();
        }
    }

    /**
     * Applies in full screen with an activity window of explicit pixel size, on Honeycomb MR2 or
     * later, where screenWidthDp exists. When that window fits on the new screen, its size in dp
     * replaces the screen size. Worked: density 2 and a 1200 x 1600 px window give 600 x 800 dp;
     * against an 800 x 1280 dp screen, the listener gets a portrait copy sized 600 x 800 dp.
     * Otherwise newConfig is passed unchanged.
     */
    public void configurationChanged(Configuration newConfig) {
        if (this.onConfigurationChangedListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && this.fullScreen == FullScreen.Will && this.onConfigurationChangedActivity != null) {
                Window window = this.onConfigurationChangedActivity.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    if (layoutParams != null) {
                        int windowWidth = layoutParams.width;
                        int windowHeight = layoutParams.height;
                        if (windowWidth > 0 && windowHeight > 0) {
                            DisplayMetrics displayMetrics = this.onConfigurationChangedActivity.getResources().getDisplayMetrics();
                            int windowWidthDp = (int)(windowWidth / displayMetrics.density);
                            int windowHeightDp = (int)(windowHeight / displayMetrics.density);
                            if (windowWidthDp > newConfig.screenWidthDp || windowHeightDp > newConfig.screenHeightDp) {
                                this.onConfigurationChangedListener.onConfigurationChanged(newConfig);
                            } else {
                                Configuration extendedConfig = new Configuration(newConfig);
                                extendedConfig.orientation = windowWidthDp > windowHeightDp ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                                extendedConfig.screenWidthDp = windowWidthDp;
                                extendedConfig.screenHeightDp = windowHeightDp;
                                this.onConfigurationChangedListener.onConfigurationChanged(extendedConfig);
                            }
                        } else {
                            this.onConfigurationChangedListener.onConfigurationChanged(newConfig);
                        }
                    } else {
                        this.onConfigurationChangedListener.onConfigurationChanged(newConfig);
                    }
                } else {
                    this.onConfigurationChangedListener.onConfigurationChanged(newConfig);
                }
            } else {
                this.onConfigurationChangedListener.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * On a Chromebook the outer container gets the theme background and the window background
     * becomes transparent. All failures are ignored.
     */
    private static void handleFullScreenAlertDialogBackground(AlertDialog alertDialog, int parentPanelId, int topPanelId, int contentPanelId, int customPanelId, int buttonPanelId) {
        try {
            final Context context = alertDialog.getContext();
            Window window = alertDialog.getWindow();

            if (isChromebookDevice(context)) {
                View parentPanelView = alertDialog.findViewById(parentPanelId);
                View outerView = (View)parentPanelView.getParent();
                outerView.setBackgroundResource(R.drawable.theme_background);

                window.setBackgroundDrawableResource(android.R.color.transparent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop, a panel with a nine-patch background gets a transparent
                // background. Panels with other backgrounds, and panels that are not found, are
                // left as they are.
                int[] panelIds = new int[] {topPanelId, contentPanelId, customPanelId, buttonPanelId};
                for (int panelId : panelIds) {
                    View panelView = alertDialog.findViewById(panelId);
                    if (panelView != null) {
                        Drawable background = panelView.getBackground();
                        if (background instanceof NinePatchDrawable) {
                            panelView.setBackgroundResource(android.R.color.transparent);
                        }
                    }
                }
            }

            // From O_MR1 on, the translucent navigation flag is cleared, and the status and
            // navigation bar colors follow the dark-theme preference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                boolean isDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Integer.MIN_VALUE sets only the highest bit of the window flags.
                window.addFlags(Integer.MIN_VALUE);
                window.setStatusBarColor(LectureNotes.getColor(context, isDarkTheme ? R.color.theme_statusbar_dark_background : R.color.theme_statusbar_light_background));
                window.setNavigationBarColor(LectureNotes.getColor(context, isDarkTheme ? R.color.theme_navigationbar_dark_background : R.color.theme_navigationbar_light_background));
            }
        } catch (Exception | Error ignored) {}
    }

    /**
     * Worked: density 3 on Lollipop gives 72 px left and right, 48 px top and 0 bottom. From ICS
     * to KitKat it is 16 dp at the sides and 10 dp at top and bottom. Below ICS it is 0 at the
     * sides and 10 dp at top and bottom.
     */
    public static void setDialogPadding(View view, float density) {
        try {
            int padding = (int)((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 24 : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 16 : 0)) * density);
            view.setPadding(padding, (int)((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 16 : 10) * density), padding, (int)((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0 : 10) * density));
        } catch (Exception | Error ignored) {}
    }

    public static void setDialogPadding(View view) {
        Communication.setDialogPadding(view, view.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * 16 dp at the sides from ICS on and 8 dp below. The top is 16 dp on Lollipop and later and 10
     * dp before. The bottom is 0 on every version.
     */
    public static void setFullScreenDialogPadding(View view, float density) {
        try {
            int padding = (int)((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 16 : 8) * density);
            view.setPadding(padding, (int)((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 16 : 10) * density), padding, (int)((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0 : 0) * density));
        } catch (Exception | Error ignored) {}
    }

    public static void setFullScreenDialogPadding(View view) {
        setFullScreenDialogPadding(view, view.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * scale has to be 0, 1 or 2. Any other index throws inside the try and leaves the size
     * unchanged. A dialog without a message view is skipped.
     */
    public static void setAlertDialogMessageTextSize(AlertDialog alertDialog, int scale) {
        try {
            TextView alertDialogMessageTextView = alertDialog.findViewById(android.R.id.message);
            if (alertDialogMessageTextView != null) {
                alertDialogMessageTextView.setTextSize(Communication.textSize[scale]);
            }
        } catch (Exception | Error ignored) {}
    }

    /**
     * Uses index 0, which is 18 sp.
     */
    public static void setAlertDialogMessageTextSize(AlertDialog alertDialog) {
        Communication.setAlertDialogMessageTextSize(alertDialog, 0);
    }

    /**
     * For AlertDialogs shown elsewhere, called after they are shown. The ids are resolved the same
     * way as in the constructor. The controller never uses EditText mode and keeps system bar
     * padding on.
     */
    public static void setFullScreenAlertDialogController(AlertDialog alertDialog) {
        try {
            Context context = alertDialog.getContext();

            Resources resources = context.getResources();
            int parentPanelId = resources.getIdentifier(PARENT_PANEL, null, null);
            int topPanelId = resources.getIdentifier(TOP_PANEL, null, null);
            int contentPanelId = resources.getIdentifier(CONTENT_PANEL, null, null);
            int customPanelId = resources.getIdentifier(CUSTOM_PANEL, null, null);
            int buttonPanelId = resources.getIdentifier(BUTTON_PANEL, null, null);

            ViewGroup customViewParent = alertDialog.findViewById(customPanelId);
            // The first child of the custom panel, unwrapped one level if it is a FrameLayout. A
            // missing custom panel throws here, and the dialog gets no controller or background
            // change.
            View customView = customViewParent.getChildAt(0);
            if (customView instanceof FrameLayout) {
                customView = ((FrameLayout)customView).getChildAt(0);
            }

            boolean setDefaultViewController = false;
            if (customView instanceof ScrollView) {
                View scrollViewChild = ((ScrollView)customView).getChildAt(0);
                if (scrollViewChild instanceof HorizontalScrollView) {
                    HorizontalScrollView horizontalScrollView = (HorizontalScrollView)scrollViewChild;
                    View horizontalScrollViewChild = horizontalScrollView.getChildAt(0);
                    if (horizontalScrollViewChild instanceof LinearLayout) {
                        LinearLayout linearLayout = (LinearLayout)horizontalScrollViewChild;

                        horizontalScrollView.removeView(linearLayout);
                        LinearLayout linearLayoutWrapper = new LinearLayout(context);
                        linearLayoutWrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        linearLayoutWrapper.setOrientation(LinearLayout.HORIZONTAL);

                        View horizontalSpacer1 = new View(context);
                        View horizontalSpacer2 = new View(context);
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                        horizontalSpacer1.setLayoutParams(linearLayoutParams);
                        horizontalSpacer2.setLayoutParams(linearLayoutParams);

                        linearLayoutWrapper.addView(horizontalSpacer1);
                        linearLayoutWrapper.addView(linearLayout);
                        linearLayoutWrapper.addView(horizontalSpacer2);

                        horizontalScrollView.addView(linearLayoutWrapper);
                        horizontalScrollView.setFillViewport(true);

                        setViewController(alertDialog, horizontalScrollViewChild, horizontalScrollView, null, parentPanelId, contentPanelId, buttonPanelId, false);
                    } else {
                        setDefaultViewController = true;
                    }
                } else {
                    setDefaultViewController = true;
                }
            } else {
                setDefaultViewController = true;
            }
            if (setDefaultViewController) {
                setViewController(alertDialog, customView, null, null, parentPanelId, contentPanelId, buttonPanelId, false);
            }

            Communication.handleFullScreenAlertDialogBackground(alertDialog, parentPanelId, topPanelId, contentPanelId, customPanelId, buttonPanelId);
        } catch (Exception | Error ignored) {}
    }

    /**
     * Dialogs other than AlertDialog are ignored.
     */
    public static void setFullScreenPreferenceDialogController(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            setFullScreenAlertDialogController((AlertDialog)dialog);
        }
    }

    /**
     * Changes the theme of the builder's context itself, so other users of that context see it
     * too. Below Lollipop nothing changes.
     */
    public static void setAlertDialogBuilderTheme(AlertDialog.Builder alertDialogBuilder) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final boolean isDarkTheme = LectureNotesPrefs.getUseDarkTheme(alertDialogBuilder.getContext());
                alertDialogBuilder.getContext().setTheme(isDarkTheme ? R.style.Theme_Material_Dialog_Alert_Blue : R.style.Theme_Material_Light_Dialog_Alert_Blue);
            }
        } catch (Exception | Error ignored) {}
    }

    /**
     * Applies on every version, unlike the non-full-screen variant.
     */
    public static void setFullScreenAlertDialogBuilderTheme(AlertDialog.Builder alertDialogBuilder) {
        try {
            final boolean isDarkTheme = LectureNotesPrefs.getUseDarkTheme(alertDialogBuilder.getContext());
            alertDialogBuilder.getContext().setTheme(isDarkTheme ? R.style.Dialog_Alert_FullScreen : R.style.Dialog_Alert_Light_FullScreen);
        } catch (Exception | Error ignored) {}
    }

    /**
     * Uses the focused view's window token and falls back to the content view's token. When
     * neither has a token, nothing is hidden.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View currentFocusedView = activity.getCurrentFocus();
                if (currentFocusedView != null) {
                    IBinder windowToken = currentFocusedView.getWindowToken();
                    if (windowToken != null) {
                        imm.hideSoftInputFromWindow(windowToken, 0);
                    }
                } else {
                    View contentView = activity.findViewById(android.R.id.content);
                    if (contentView != null) {
                        IBinder windowToken = contentView.getWindowToken();
                        if (windowToken != null) {
                            imm.hideSoftInputFromWindow(windowToken, 0);
                        }
                    }
                }
            }
        } catch (Exception | Error ignored) {}
    }

}
