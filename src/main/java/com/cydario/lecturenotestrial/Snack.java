/*
 * Builds toasts by type and coordinates them through one static record of the most recently shown
 * toast, so a new message can be dropped, merged with the visible one or replace it. The
 * constructor creates the Toast and decorates it: Error gets an icon or a marker prefix, Info and
 * Custom get a locally built TextView. On older releases, if the keep-screen-unlocked preference
 * is set, it also tries to let the toast window show over the lock screen. show() compares the new
 * snack with the record, treating the last toast as present while its view is shown or for 300 ms
 * after it was shown, and then rewrites every field of the record together. cancel(id) and
 * cancel(type) dismiss the recorded toast and reset the record.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DrawableMarginSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

//---------------------------------------------------------------------- Snack ----------------------------------------------------------------------
public class Snack {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;
    private static final boolean logError = true;

    /**
     * Snacks built from text instead of a resource carry this id, so cancel(ID_NULL) matches any
     * text-built snack that is on screen.
     */
    public static final int ID_NULL = 0;
    /**
     * Grace period in which a just-shown toast counts as visible even if its view is not yet
     * shown.
     */
    private static final long maxWaitingTime = 300;   //in milliseconds = 0.3 second

    public enum Duration {
        Long,
        Short,
    }
    public enum Type {
        Standard,
        Error,
        Info,
        Custom;
    }

    @SuppressWarnings("deprecation")
    private Toast toast = null;

    /**
     * Per-instance data compared against the static record in show().
     */
    private int resId = ID_NULL;
    private CharSequence text = null;
    /**
     * Plain string forms used for equality tests; hideTextString names a message that this snack
     * replaces instead of joining with.
     */
    private String textString = null;
    private String hideTextString = null;
    private Type type = Type.Standard;

    /**
     * Static record of the most recently shown snack, shared by all instances; cancel and show
     * keep these fields consistent with toastShown.
     */
    private static volatile int resIdShown = ID_NULL;
    private static volatile CharSequence textShown = null;
    private static volatile String textStringShown = null;
    private static volatile Type typeShown = Type.Standard;
    @SuppressWarnings("deprecation")
    private static volatile Toast toastShown = null;

    private static volatile long toastShownTimeStamp = 0;   //0 = not shown


    //--------------------------------------- Snack Constructors ---------------------------------------
    private Snack(final Context context, final int id, final CharSequence text, final CharSequence textCancel, final Type type, final Duration duration) {

        //---------- Make Snack ----------
        try {
            // If makeText or anything below throws, the catch leaves the remaining fields at their
            // defaults and the toast may stay undecorated.
            toast = Toast.makeText(context, text, duration == Duration.Short ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

            resId = id;
            this.text = text;
            textString = text.toString();
            hideTextString = (textCancel != null ? textCancel.toString() : null);
            this.type = type;

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            switch (type) {
                case Standard:  //default Toast

                    break;
                case Error:
                    // From API 30 the error mark is a marker character and a no-break space put in
                    // front of the text; older versions draw an icon in the leading margin
                    // instead.
                    if (Build.VERSION.SDK_INT >= 30) {
                        this.text = TextUtils.concat("\u2757\u00a0", text);
                    } else {
                        final Drawable errorDrawable = LectureNotes.getDrawable(context, R.drawable.ic_menu_error_active);
                        final int drawableWidth = errorDrawable.getIntrinsicWidth();
                        final int drawableHeight = errorDrawable.getIntrinsicWidth();
                        // Offsets in dp converted to pixels; at density 2 the icon rises 4 px,
                        // drops 8 px and leaves a 16 px gap before the text.
                        final int drawableRise = (int) (displayMetrics.density * 2.0f);
                        final int drawableDrop = (int) (displayMetrics.density * 4.0f);
                        final int drawableSSIGap = (int) (displayMetrics.density * 8.0f);

                        SpannableString spannableString = new SpannableString(text);
                        spannableString.setSpan(new DrawableMarginSpan(errorDrawable, drawableSSIGap) {
                            @Override
                            public void drawLeadingMargin(final Canvas c, final Paint p, int x, final int dir, final int top, final int baseline, final int bottom, final CharSequence text, final int start, final int end, final boolean first, final Layout layout) {
                                // The icon is drawn only beside the first line of the paragraph.
                                if (first) {
                                    int newTop = top;
                                    //---------- move down if the line wraps, up if it ends the text or a paragraph ----------
                                    newTop += (end < text.length() && !text.subSequence(end, end + 1).toString().equals("\n") ? (drawableDrop) : (-drawableRise));
                                    // Drop applies when the first line ends before the text's end
                                    // and the next character is not a newline, that is, when the
                                    // line wraps; otherwise the icon rises.
                                    errorDrawable.setBounds(x, newTop, x + drawableWidth, newTop + drawableHeight);
                                    errorDrawable.draw(c);
                                }
                            }
                        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        this.text = spannableString;
                    }
                    // makeText received the plain text, so the decorated version has to be set
                    // explicitly.
                    toast.setText(this.text);

                    // Every error snack is logged with a fresh Throwable so the log records the
                    // caller's stack.
                    Log.e(TAG, "[error] build:302, sdk:" + Build.VERSION.SDK_INT + ", message:" + textString, new Throwable());

                    break;
                case Info:      //local Toast
                case Custom:
                    // Custom gets its own view only from API 30; below that it falls through as a
                    // default toast, while Info always gets the local view.
                    if (type != Type.Info && Build.VERSION.SDK_INT < 30) {
                        break;
                    }

                    //---------- Create local Toast ----------
                    TextView textView = new TextView(context);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // Info uses 16 by 8 dp padding and Custom 24 by 16 dp; at density 3 the Info
                    // padding is 48 by 24 px.
                    int paddingHorizontalDp = (type == Type.Info ? 16 : 24);
                    int paddingVerticalDp = (type == Type.Info ? 8 : 16);
                    int paddingHorizontalPixels;
                    int paddingVerticalPixels;
                    paddingHorizontalPixels = (int) (displayMetrics.density * paddingHorizontalDp);
                    paddingVerticalPixels = (int) (displayMetrics.density * paddingVerticalDp);
                    textView.setPadding(paddingHorizontalPixels, paddingVerticalPixels, paddingHorizontalPixels, paddingVerticalPixels);
                    textView.setTextColor(LectureNotes.getColor(context, R.color.white));
                    if (type == Type.Info) {
                        textView.setBackgroundColor(LectureNotes.getColor(context, R.color.theme_info_toast_background));
                    } else {
                        textView.setBackgroundResource(R.drawable.toast);
                    }
                    textView.setText(text);
                    // Replaces the toast's standard view, which is why getView then returns this
                    // TextView.
                    toast.setView(textView);

                    break;
                default:
                    break;
            }
        } catch (Exception | Error e) {
        }

        // ------------------------------------------------
        //                Keep screen unlocked
        // ------------------------------------------------
        if (Build.VERSION.SDK_INT < 30 && LectureNotesPrefs.getKeepScreenUnlocked(context)) {
            try {
                // Reads the toast's window parameters by reflection and adds the show-when-locked
                // flag; any failure is ignored and the toast shows normally.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) Toast.class.getMethod("getWindowParams").invoke(toast);
                if (params != null) {
                    params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                }
            } catch (Exception | Error e) {
            }
        }
    }

    //-------------------- makeText --------------------
    public static Snack makeText(Context context, int resId) {
        // The overloads differ only in where the text comes from and in their defaults: Standard
        // type, Long duration and no cancel text.
        return new Snack(context, resId, context.getText(resId), null, Type.Standard, Duration.Long);
    }

    public static Snack makeText(Context context, int resId, Type type) {
        return new Snack(context, resId, context.getText(resId), null, type, Duration.Long);
    }

    public static Snack makeText(Context context, int resId, Type type, Duration duration) {
        return new Snack(context, resId, context.getText(resId), null, type, duration);
    }

    public static Snack makeText(Context context, CharSequence text) {
        return new Snack(context, ID_NULL, text, null, Type.Standard, Duration.Long);
    }

    public static Snack makeText(Context context, CharSequence text, Type type) {
        return new Snack(context, ID_NULL, text, null, type, Duration.Long);
    }

    public static Snack makeText(Context context, CharSequence text, Type type, Duration duration) {
        return new Snack(context, ID_NULL, text, null, type, duration);
    }

    /**
     * Variants with a cancel text: if the toast on screen shows exactly this text, the new snack
     * replaces it instead of joining with it.
     */
    public static Snack makeText(Context context, int resId, int resIdCancel) {
        return new Snack(context, resId, context.getText(resId), context.getText(resIdCancel), Type.Standard, Duration.Long);
    }

    public static Snack makeText(Context context, int resId, int resIdCancel, Type type) {
        return new Snack(context, resId, context.getText(resId), context.getText(resIdCancel), type, Duration.Long);
    }

    public static Snack makeText(Context context, int resId, int resIdCancel, Type type, Duration duration) {
        return new Snack(context, resId, context.getText(resId), context.getText(resIdCancel), type, duration);
    }

    public static Snack makeText(Context context, CharSequence text, CharSequence textCancel) {
        return new Snack(context, ID_NULL, text, textCancel, Type.Standard, Duration.Long);
    }

    public static Snack makeText(Context context, CharSequence text, CharSequence textCancel, Type type) {
        return new Snack(context, ID_NULL, text, textCancel, type, Duration.Long);
    }

    public static Snack makeText(Context context, CharSequence text, CharSequence textCancel, Type type, Duration duration) {
        return new Snack(context, ID_NULL, text, textCancel, type, duration);
    }

    //--------------------------------------- Snack Methods ---------------------------------------
    public static void cancel(int id) {
        // Acts only when the recorded toast carries the given id; otherwise nothing happens.
        if (toastShown != null && resIdShown == id) {
            try {
                toastShown.cancel();
                toastShown = null;
                resIdShown = ID_NULL;
                textShown = null;
                textStringShown = null;
                typeShown = Type.Standard;
                toastShownTimeStamp = 0;
            } catch (Exception | Error e) {
            }
        }
    }

    public static void cancel(Type type) {
        // Same reset as cancel(int), keyed on the recorded type.
        if (toastShown != null && typeShown == type) {
            try {
                toastShown.cancel();
                toastShown = null;
                resIdShown = ID_NULL;
                textShown = null;
                textStringShown = null;
                typeShown = Type.Standard;
                toastShownTimeStamp = 0;
            } catch (Exception | Error e) {
            }
        }
    }

    @SuppressWarnings("unused")
    public void setGravity(int gravity, int xOffset, int yOffset) {
        try {
            toast.setGravity(gravity, xOffset, yOffset);
        } catch (Exception | Error e) {
        }

    }

    public View getView() {
        return toast.getView();
    }

    /**
     * Precondition: toastShown is not null, which show() checks before calling.
     */
    private boolean isOrWillBeShown() {

        View view = toastShown.getView();
        // Shown at 1000 ms uptime, the toast still counts at 1250 ms (250 < 300) but no longer at
        // 1310 ms if its view is not shown.
        return ((view != null && view.isShown()) || ((toastShownTimeStamp > 0) && (SystemClock.uptimeMillis() - toastShownTimeStamp < maxWaitingTime)));
    }

    public void show() {

        try {
            if (toastShown != null) {

                switch (typeShown) {

                    case Standard:
                    case Error:
                        // While a Standard or Error toast is present, a new Info or Custom snack
                        // is dropped without being shown.
                        if (isOrWillBeShown()) {
                            switch (type) {

                                case Info:
                                case Custom:
                                    //---------- Info & Custom Snacks are not shown during a standard or error Snack ----------
                                    break;

                                default:
                                    // From API 31 texts are never joined: the same text replaces
                                    // the present toast, a different text cancels it only when it
                                    // shows this snack's cancel text, and otherwise the present
                                    // toast is left alone while the new one is shown as well.
                                    if (Build.VERSION.SDK_INT >= 31) {

                                        if (textString.equals(textStringShown)) {   //Squeeze

                                            // A Standard snack repeating the text of a present
                                            // Error keeps the Error's decorated text.
                                            if (type == Type.Standard && typeShown == Type.Error) {
                                                toast.setText(textShown);   //keep the error text that is on the screen
                                            }
                                            toastShown.cancel();
                                        } else {

                                            if (hideTextString != null && hideTextString.equals(textStringShown)) {
                                                toastShown.cancel();
                                            }
                                        }

                                    } else {
                                        //---------- Modify the current text as squishes do ----------
                                        if (textString.equals(textStringShown)) {   //Squeeze

                                            // Same rule on older versions: the error decoration on
                                            // screen is kept.
                                            if (type == Type.Standard && typeShown == Type.Error) {
                                                toast.setText(textShown);   //keep the error text that is on the screen
                                            }
                                        } else {

                                            // A different text is appended below the present one
                                            // after a blank line, so "Saved" followed by
                                            // "Exported" shows "Saved\n\nExported"; when the
                                            // present text is this snack's cancel text, the new
                                            // text replaces it.
                                            if (hideTextString == null || !hideTextString.equals(textStringShown)) {
                                                toast.setText(TextUtils.concat(textShown, "\n\n", text));
                                            }
                                        }
                                        // The old toast is cancelled after the new text is set, in
                                        // every case on these versions.
                                        toastShown.cancel();
                                    }

                                    // The record stores only this snack's own text, not the joined
                                    // text, so a later merge joins onto the newest message alone.
                                    toast.show();
                                    toastShown = toast;
                                    resIdShown = resId;
                                    textShown = text;
                                    textStringShown = textString;
                                    typeShown = type;
                                    toastShownTimeStamp = SystemClock.uptimeMillis();
                                    break;
                            }

                        } else {
                            // The previous Standard or Error toast has gone, so the new one
                            // replaces it.
                            toastShown.cancel();
                            toast.show();
                            toastShown = toast;
                            resIdShown = resId;
                            textShown = text;
                            textStringShown = textString;
                            typeShown = type;
                            toastShownTimeStamp = SystemClock.uptimeMillis();
                        }
                        break;
                    case Info:
                        // While an Info toast is present, a Custom snack is dropped; every other
                        // type replaces it.
                        if (isOrWillBeShown()) {
                            switch (type) {

                                case Custom:
                                    //---------- Custom Snacks are not shown during an Info Snack ----------
                                    break;

                                default:
                                    //---------- Replace the Info text ----------
                                    toastShown.cancel();

                                    toast.show();
                                    toastShown = toast;
                                    resIdShown = resId;
                                    textShown = text;
                                    textStringShown = textString;
                                    typeShown = type;
                                    toastShownTimeStamp = SystemClock.uptimeMillis();
                            }
                        } else {
                            toastShown.cancel();
                            toast.show();
                            toastShown = toast;
                            resIdShown = resId;
                            textShown = text;
                            textStringShown = textString;
                            typeShown = type;
                            toastShownTimeStamp = SystemClock.uptimeMillis();
                        }
                        break;

                    // Any new snack replaces a Custom toast, without comparing texts.
                    case Custom:
                        //---------- Replace without squeezing ----------
                        toastShown.cancel();

                        toast.show();
                        toastShown = toast;
                        resIdShown = resId;
                        textShown = text;
                        textStringShown = textString;
                        typeShown = type;
                        toastShownTimeStamp = SystemClock.uptimeMillis();

                        break;
                }
            } else {
                //---------- Showing first Toast ----------
                toast.show();
                // The first toast starts the record.
                toastShown = toast;
                resIdShown = resId;
                textShown = text;
                textStringShown = textString;
                typeShown = type;
                toastShownTimeStamp = SystemClock.uptimeMillis();
            }
        } catch (Exception | Error e) {
        }
    }
}
