package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class ChangeQuickNotebookActivity extends Activity {

    private boolean useDarkTheme = false;
    private int dialogSize = 0;
    private boolean useElaborateIcons = false;
    private boolean chromebookDevice = false;
    private boolean selectColorsRGB = false;
    private String path = "";
    private int nameVariant = -1;
    private float screenDensityScale = 1;
    private int width = 1280;
    private int height = 1811;
    private boolean zoomOn = false;
    private float zoom = 1.0f;
    private Notebook.PaperPattern pattern = Notebook.defaultPattern;
    private float scale = 0.5f;
    private boolean textLayerSettings = false;
    private Bitmap imageBitmap = null;
    private String customPaperJavaScript = "";
    private long changeTimeStamp = 0;
    private int paperColor = 0;
    private int patternColor = 0;
    private int coverColor = 0;
    private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
    private Bitmap coverImageBitmap = null;

    private NotebookCoverView coverView = null;
    private BitmapCoverWithNameView bitmapView = null;
    private PaperView paperView = null;
    private TextView pathChangeView = null;
    private TextView pathView = null;
    private TextView nameView = null;
    private EditText widthView = null;
    private EditText heightView = null;
    private CheckBox paperZoomOn = null;
    private SeekBar paperZoom = null;
    private SeekBar paperPatternSize = null;
    private TextView paperPatternSizeText = null;
    private RadioButton textLayerStandardSettingsButton = null;
    private RadioButton textLayerCustomSettingsButton = null;
    private ColorPickerView paperColorPicker = null;
    private TextView paperColorPickerText = null;
    private ColorPickerView patternColorPicker = null;
    private TextView patternColorPickerText = null;
    private TextView patternColorPickerTextRed = null;
    private TextView patternColorPickerTextGreen = null;
    private TextView patternColorPickerTextBlue = null;
    private ColorPickerView coverColorPicker = null;
    private TextView coverColorPickerText = null;
    private RadioGroup paperGroupPlainRuled = null;
    private RadioGroup paperGroupCheckeredImage = null;
    private RadioGroup paperGroupCustom = null;
    private RadioButton paperPlainButton = null;
    private RadioButton paperRuledButton = null;
    private RadioButton paperCheckeredButton = null;
    private RadioButton paperImageButton = null;
    private RadioButton paperCustomButton = null;

    private TextView cancelItem = null;
    private TextView changeItem = null;

    private boolean customMenuItemsSet = false;

    private void fillDialog () {
        // Only one of the two cover views is shown and drawn, depending on the icon preference.
        if (useElaborateIcons) {
            coverView.setVisibility(View.GONE);
            bitmapView.setVisibility(View.VISIBLE);
            bitmapView.setDefaultCoverColor(coverColor);
            bitmapView.doNotDraw(false);
        }
        else {
            coverView.setVisibility(View.VISIBLE);
            bitmapView.setVisibility(View.GONE);
            coverView.setDefaultName(timeStampString(nameVariant));
            coverView.setDefaultCoverColor(coverColor);
            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
            // Label is hidden only for the two "without label" image styles; skeuomorphic look
            // only for the two skeuomorphic image styles.
            coverView.displayImageAndDoNotDisplayLabel
                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
                            || coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
            coverView.displayImageAndDisplaySkeuomorphic
                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
                            || coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
            coverView.doNotDraw(false);
        }

        paperView.setPattern(pattern);
        paperView.setImageBitmap(imageBitmap);
        // An empty script is passed as null so the paper view gets no custom script at all.
        paperView.setCustomPaperJavaScript(customPaperJavaScript.isEmpty() ? null : customPaperJavaScript);
        paperView.doNotDraw(false);

        if (path.isEmpty()) {
            // With no path the notebooks board is shown in italics; a six-per-em space is appended
            // when the default typeface only fakes italics, so the slanted last glyph is not
            // clipped.
            String displayText = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
            Spannable spannableString = new SpannableStringBuilder(displayText);
            spannableString.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pathView.setText(spannableString);
        }
        else {
            pathView.setText(path);
        }
        // limit the path width once the layout has been measured
        pathView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout lineLayout = (LinearLayout) findViewById(R.id.changequicknotebook_path_line);
                TextView pathDescriptionView = (TextView) findViewById(R.id.changequicknotebook_path_text);
                // Widths are 0 until layout has run, so the max width is only computed once all
                // three views have been measured; otherwise it retries every 100 ms until the
                // activity finishes.
                if (lineLayout.getWidth() > 0 && pathDescriptionView.getWidth() > 0 && pathChangeView.getWidth() > 0) {
                    switch (dialogSize) {
                        case 0:
                        default:
                            // Leaves the remaining line width minus a density-scaled margin that
                            // shrinks with larger dialog sizes; e.g. at density 2.0 the margin is
                            // 20, 15 or 10 pixels for sizes 0, 1 and 2.
                            pathView.setMaxWidth(lineLayout.getWidth() - pathDescriptionView.getWidth()
                                    - (int) (10.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                        case 1:
                            pathView.setMaxWidth(lineLayout.getWidth() - pathDescriptionView.getWidth()
                                    - (int) (7.5f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                        case 2:
                            pathView.setMaxWidth(lineLayout.getWidth() - pathDescriptionView.getWidth()
                                    - (int) (5.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                    }
                }
                else {
                    if (! isFinishing()) {
                        pathView.postDelayed(this, 100);
                    }
                }
            }
        }, 100);

        nameView.setText(timeStampString(nameVariant));
        widthView.setText(Integer.toString(width));
        widthView.setError(null);
        heightView.setText(Integer.toString(height));
        heightView.setError(null);
        paperZoomOn.setChecked(zoomOn);
        // Maps zoom 0.25..10.00 linearly onto seek bar progress 0..195, rounded to nearest; e.g.
        // zoom 1.0 gives (0.75/9.75)*195+0.5 = 15.5, so progress 15.
        paperZoom.setProgress((int)((zoom - 0.25f)/(10.00f - 0.25f) * 195.0f + 0.5f));
        if (textLayerSettings) {
            textLayerCustomSettingsButton.setChecked(true);
        }
        else {
            textLayerStandardSettingsButton.setChecked(true);
        }
        // Plain and image paper have no pattern, so pattern size and pattern color controls are
        // disabled for them.
        if (pattern == Notebook.PaperPattern.Plain || pattern == Notebook.PaperPattern.Image) {
            paperPatternSize.setEnabled(false);
            paperPatternSizeText.setEnabled(false);
            patternColorPicker.setEnabled(false);
            patternColorPickerText.setEnabled(false);
            patternColorPickerTextRed.setEnabled(false);
            patternColorPickerTextGreen.setEnabled(false);
            patternColorPickerTextBlue.setEnabled(false);
            // The paper choices sit in three radio groups, so checking one button does not uncheck
            // the others; the two groups not holding the choice are cleared explicitly.
            if (pattern == Notebook.PaperPattern.Plain) {
                paperPlainButton.setChecked(true);
                paperGroupCheckeredImage.clearCheck();
                paperGroupCustom.clearCheck();
            }
            else {
                paperImageButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCustom.clearCheck();
            }
        }
        else {
            paperPatternSize.setEnabled(true);
            paperPatternSizeText.setEnabled(true);
            patternColorPicker.setEnabled(true);
            patternColorPickerText.setEnabled(true);
            patternColorPickerTextRed.setEnabled(true);
            patternColorPickerTextGreen.setEnabled(true);
            patternColorPickerTextBlue.setEnabled(true);
            if (pattern == Notebook.PaperPattern.Ruled) {
                paperRuledButton.setChecked(true);
                paperGroupCheckeredImage.clearCheck();
                paperGroupCustom.clearCheck();
            }
            else if (pattern == Notebook.PaperPattern.Checkered) {
                paperCheckeredButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCustom.clearCheck();
            }
            else {
                paperCustomButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCheckeredImage.clearCheck();
            }
        }
        // Progress is scale divided by the span 1.5 times 100, rounded; e.g. the default scale 0.5
        // gives 33.8, so progress 33. The lower bound 0.5 is not subtracted here.
        paperPatternSize.setProgress((int)(scale/(2.00f - 0.50f) * 100.0f + 0.5f));

        LinearLayout paperColorPickerRGBLayout = (LinearLayout) findViewById(R.id.changequicknotebook_paper_color_picker_rgb);
        LinearLayout patternColorPickerRGBLayout = (LinearLayout) findViewById(R.id.changequicknotebook_pattern_color_picker_rgb);
        LinearLayout coverColorPickerRGBLayout = (LinearLayout) findViewById(R.id.changequicknotebook_cover_color_picker_rgb);
        // The RGB preference is reread each time the dialog is filled, so a change made elsewhere
        // takes effect.
        selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(this);
        if (selectColorsRGB) {
            paperColorPicker.setVisibility(View.GONE);
            patternColorPicker.setVisibility(View.GONE);
            coverColorPicker.setVisibility(View.GONE);
            paperColorPickerRGBLayout.setVisibility(View.VISIBLE);
            patternColorPickerRGBLayout.setVisibility(View.VISIBLE);
            coverColorPickerRGBLayout.setVisibility(View.VISIBLE);
            // In RGB mode the label start is ellipsized so its end stays visible; otherwise the
            // end is ellipsized.
            paperColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
            patternColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
            coverColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
        }
        else {
            paperColorPicker.setVisibility(View.VISIBLE);
            patternColorPicker.setVisibility(View.VISIBLE);
            coverColorPicker.setVisibility(View.VISIBLE);
            paperColorPickerRGBLayout.setVisibility(View.GONE);
            patternColorPickerRGBLayout.setVisibility(View.GONE);
            coverColorPickerRGBLayout.setVisibility(View.GONE);
            paperColorPickerText.setText(R.string.general_paper_color);
            patternColorPickerText.setText(R.string.general_pattern_color);
            coverColorPickerText.setText(R.string.general_cover_color);
            paperColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
            patternColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
            coverColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
        }
        paperColorPicker.setColor(paperColor);
        patternColorPicker.setColor(patternColor);
        coverColorPicker.setColor(coverColor);

        // Out-of-range width or height (below 100 or above the notebook maximum) arms a timestamp
        // one second ahead; in range it resets to 0.
        changeTimeStamp = width < 100 || width > Notebook.widthMax
                || height < 100 || height > Notebook.heightMax
                ? SystemClock.uptimeMillis() + 1000
                : 0;
    }

    private void setUpMenu () {
        // Before Android O there are no native tooltips, so a long click shows the content
        // description in a snack; from O on no listener is created.
        View.OnLongClickListener onLongClickListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick (View view) {
                int[] position = new int[] { 0, 0 };
                view.getLocationOnScreen(position);
                int gravity = Gravity.RIGHT;
                int xOffset;
                int screenWidth;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                    if (chromebookDevice) {
                        gravity = Gravity.CENTER_HORIZONTAL;
                        // On a Chromebook the snack is centered horizontally below the view;
                        // elsewhere it is right-aligned with the offset measured from the screen's
                        // right edge to the view's middle.
                        xOffset = (view.getWidth() - displayMetrics.widthPixels) / 2
                                + position[0];
                    }
                    else {
                        screenWidth = displayMetrics.widthPixels
                                - view.getWidth() / 2;
                        xOffset = screenWidth
                                - position[0];
                    }
                }
                else {
                    screenWidth = getResources().getDisplayMetrics().widthPixels
                            - view.getWidth() / 2;
                    xOffset = screenWidth
                            - position[0];
                }
                // Places the snack just below the view, shifted by the shared vertical offset,
                // which is updated after showing so snacks do not overlap.
                int yOffset = position[1]
                        + view.getHeight()
                        - LectureNotes.getSnackVerticalOffset(ChangeQuickNotebookActivity.this);
                Snack snack = Snack.makeText
                        (ChangeQuickNotebookActivity.this,
                                view.getContentDescription(), Snack.Type.Custom);
                snack.setGravity(gravity | Gravity.TOP, xOffset, yOffset);
                snack.show();
                LectureNotes.updateSnackVerticalOffset
                        (ChangeQuickNotebookActivity.this, snack, yOffset);
                return true;
            }
        } : null;

        // mouse hover shows the description after a short delay, unless another hover event came in between
        View.OnHoverListener onHoverListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice ? new View.OnHoverListener() {
            private long snackCounter = 0L;
            @Override
            public boolean onHover(final View view, MotionEvent motionEvent) {
                // Every mouse enter or exit bumps the counter and cancels any visible snack, which
                // invalidates pending delayed shows.
                if ((motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER
                        || motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT)
                        && motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
                    ++snackCounter;
                    Snack.cancel(Snack.Type.Custom);
                }
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER
                        && motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
                    int[] position = new int[] { 0, 0 };
                    view.getLocationOnScreen(position);
                    int gravity = Gravity.RIGHT;
                    int xOffset;
                    int screenWidth;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                        if (chromebookDevice) {
                            gravity = Gravity.CENTER_HORIZONTAL;
                            xOffset = (view.getWidth() - displayMetrics.widthPixels) / 2
                                    + position[0];
                        }
                        else {
                            screenWidth = displayMetrics.widthPixels
                                    - view.getWidth() / 2;
                            xOffset = screenWidth
                                    - position[0];
                        }
                    }
                    else {
                        screenWidth = getResources().getDisplayMetrics().widthPixels
                                - view.getWidth() / 2;
                        xOffset = screenWidth
                                - position[0];
                    }
                    final int yOffset = position[1]
                            + view.getHeight()
                            - LectureNotes.getSnackVerticalOffset(ChangeQuickNotebookActivity.this);
                    // The counter is bumped again and its value captured; the delayed show runs
                    // only if no other mouse enter or exit changed the counter during the 500 ms.
                    ++snackCounter;
                    final Snack snack = Snack.makeText
                            (ChangeQuickNotebookActivity.this,
                                    view.getContentDescription(), Snack.Type.Custom);
                    snack.setGravity(gravity | Gravity.TOP, xOffset, yOffset);
                    final long snackCounter2 = snackCounter;
                    view.postDelayed(new Runnable() {
                        private final Snack actionSnack = snack;
                        private final long actionSnackCounter = snackCounter2;
                        @Override
                        public void run() {
                            if (actionSnackCounter == snackCounter
                                    && actionSnack != null) {
                                actionSnack.show();
                                LectureNotes.updateSnackVerticalOffset
                                        (ChangeQuickNotebookActivity.this, actionSnack, yOffset);
                            }
                        }
                    }, 500);
                }
                // Hover events are always consumed, including non-mouse ones.
                return true;
            }
        } : null;

        View customView = getActionBar().getCustomView();
        cancelItem = (TextView) customView.findViewById(R.id.changequicknotebook_cancel);
        cancelItem.setOnClickListener(onClickListener);
        // From Android O the content description becomes a native tooltip; older versions fall
        // back to the long click and, on a Chromebook, hover listeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cancelItem.setTooltipText(cancelItem.getContentDescription());
        }
        else {
            // Long-click snacks are attached only from Ice Cream Sandwich on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cancelItem.setOnLongClickListener(onLongClickListener);
            }
            if (chromebookDevice) {
                cancelItem.setOnHoverListener(onHoverListener);
            }
        }
        changeItem = (TextView) customView.findViewById(R.id.changequicknotebook_change);
        changeItem.setOnClickListener(onClickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            changeItem.setTooltipText(changeItem.getContentDescription());
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                changeItem.setOnLongClickListener(onLongClickListener);
            }
            if (chromebookDevice) {
                changeItem.setOnHoverListener(onHoverListener);
            }
        }
        // Uses the same size bounds as the timestamp in fillDialog: the change item is disabled
        // while width or height is out of range.
        boolean changeItemDisabled = width < 100 || width > Notebook.widthMax
                || height < 100 || height > Notebook.heightMax;
        changeItem.setEnabled(! changeItemDisabled);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The drawable set differs by platform level; dark theme and disabled state each
            // choose a variant.
            changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, changeItemDisabled
                    ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                    : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),
                    null, null, null);
        }
        else {
            changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, changeItemDisabled
                    ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                    : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark :  R.drawable.ic_menu_search_tagger)),
                    null, null, null);
        }

        // The cancel icon is replaced only for the dark theme; the light theme keeps the layout's
        // icon.
        if (useDarkTheme) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_cancel_dark),
                        null, null, null);
            }
            else {
                cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_search_cancel_dark),
                        null, null, null);
            }
        }

        // Marks that the action bar items exist, so code using cancelItem or changeItem can check
        // this first.
        customMenuItemsSet = true;
    }


}
