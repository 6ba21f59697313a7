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
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

public class ChangeNotebookActivity extends Activity {

    private boolean useDarkTheme = false;
    private int dialogSize = 0;

    private boolean useElaborateIcons = false;
    private boolean chromebookDevice = false;
    private boolean selectColorsRGB = false;

    private String oldPath = "";
    private String path = "";
    private String oldName = "Notebook";
    private String name = "Notebook";

    private long changeTimeStamp = 0L;

    private float screenDensityScale = 1.0f;

    private int width = 1280, height = 1811;
    private boolean zoomOn = false;
    private float zoom = 1.0f;
    private Notebook.PaperPattern pattern = Notebook.defaultPattern;
    private float scale = 0.5f;
    private boolean textLayerSettings = false;
    private Bitmap imageBitmap = null;
    private String customPaperJavaScript = "";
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
    private EditText nameView = null;

    private TextView widthView = null;
    private TextView heightView = null;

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

    ///////////////////////////////////////////////////////////////////

    private void fillDialog() {
        // Only one of the two cover views is shown at a time; the hidden one is left untouched.
        if (useElaborateIcons) {
            coverView.setVisibility(View.GONE);
            bitmapView.setVisibility(View.VISIBLE);
            bitmapView.setDefaultCoverColor(coverColor);
            bitmapView.doNotDraw(false);
        } else {
            coverView.setVisibility(View.VISIBLE);
            bitmapView.setVisibility(View.GONE);
            coverView.setDefaultName(name);
            coverView.setDefaultCoverColor(coverColor);
            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
            // The label is hidden for both image-without-label styles, and the skeuomorphic look
            // is used for both skeuomorphic styles; the plain image style gets neither flag.
            coverView.displayImageAndDoNotDisplayLabel(coverStyle==Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || coverStyle==Notebook.CoverStyle.ImageWithoutLabel);
            coverView.displayImageAndDisplaySkeuomorphic(coverStyle==Notebook.CoverStyle.ImageWithSkeuomorphic || coverStyle==Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
            coverView.doNotDraw(false);
        }

        paperView.setPattern(pattern);
        paperView.setWidthAndHeight(width, height);
        paperView.setImageBitmap(imageBitmap);
        // An empty script is passed on as null.
        paperView.setCustomPaperJavaScript(customPaperJavaScript.isEmpty() ? null : customPaperJavaScript);
        paperView.doNotDraw(false);

        if (path.isEmpty()) {
            String bs = getString(R.string.general_notebooksboard);
            // When the default typeface only fakes italics, a six-per-em space is added so the
            // slanted last glyph is not clipped.
            String s = bs + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
            Spannable spannable = new SpannableStringBuilder(s);
            spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pathView.setText(spannable);
        } else {
            pathView.setText(path);
        }
        // Widths are zero until layout has run, so the path's max width is computed after a delay
        // and retried every 100 ms until all three views have been measured. Retrying stops once
        // the activity is finishing, so the runnable does not keep reposting itself.
        pathView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout changeNotebookPathLine = (LinearLayout)findViewById(R.id.changenotebook_path_line);
                TextView pathTextView = (TextView)findViewById(R.id.changenotebook_path_text);
                if (changeNotebookPathLine.getWidth() > 0 && pathTextView.getWidth() > 0 && pathChangeView.getWidth() > 0) {
                    switch (dialogSize) {
                        case 1:
                            // The gap subtracted between the views depends on dialog size: 7.5 dp
                            // for size 1, 5 dp for size 2 and 10 dp otherwise, converted to pixels
                            // with the density scale.
                            pathView.setMaxWidth(changeNotebookPathLine.getWidth() - pathTextView.getWidth() - (int)(15.0f / 2.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                        case 2:
                            pathView.setMaxWidth(changeNotebookPathLine.getWidth() - pathTextView.getWidth() - (int)(5.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                        default:
                            pathView.setMaxWidth(changeNotebookPathLine.getWidth() - pathTextView.getWidth() - (int)(10.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                    }
                } else {
                    // retry later
                    if (!isFinishing())
                        pathView.postDelayed(this, 100L);
                }
            }
        }, 100L);

        nameView.setText(name);
        nameView.setSelection(name.length());
        nameView.setError(null);

        widthView.setText(Integer.toString(width));
        widthView.setError(null);
        heightView.setText(Integer.toString(height));
        heightView.setError(null);

        paperZoomOn.setChecked(zoomOn);
        // Maps zoom in 0.25..10.0 linearly onto seek bar progress 0..195, rounded to nearest.
        // Example: zoom 1.0 gives (0.75 / 9.75 * 195) + 0.5 = 15.5, so progress 15; zoom 10.0
        // gives 195.
        paperZoom.setProgress((int)((zoom - 0.25f) / 9.75f * 195.0f + 0.5f));

        if (textLayerSettings)
            textLayerCustomSettingsButton.setChecked(true);
        else
            textLayerStandardSettingsButton.setChecked(true);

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

            // The five paper buttons are spread over three radio groups, so checking one button
            // only clears its own group; the other two groups are cleared by hand to keep a single
            // selection across all of them.
            if (pattern == Notebook.PaperPattern.Plain) {
                paperPlainButton.setChecked(true);
                paperGroupCheckeredImage.clearCheck();
                paperGroupCustom.clearCheck();
            } else {
                paperImageButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCustom.clearCheck();
            }
        } else {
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
            } else if (pattern == Notebook.PaperPattern.Checkered) {
                paperCheckeredButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCustom.clearCheck();
            } else {
                paperCustomButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCheckeredImage.clearCheck();
            }
        }
        // Maps pattern scale onto progress with 1.5 as 100, rounded to nearest. Example: the
        // default scale 0.5 gives 33.8, so progress 33; a scale above 1.5 gives progress above
        // 100.
        paperPatternSize.setProgress((int)(scale / 1.5f * 100 + 0.5f));

        LinearLayout paperColorPickerRGB = (LinearLayout)findViewById(R.id.changenotebook_paper_color_picker_rgb);
        LinearLayout patternColorPickerRGB = (LinearLayout)findViewById(R.id.changenotebook_pattern_color_picker_rgb);
        LinearLayout coverColorPickerRGB = (LinearLayout)findViewById(R.id.changenotebook_cover_color_picker_rgb);

        // The preference is read again on every fill and stored in selectColorsRGB, so later code
        // sees the current setting.
        if ((selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(this))) {
            paperColorPicker.setVisibility(View.GONE);
            patternColorPicker.setVisibility(View.GONE);
            coverColorPicker.setVisibility(View.GONE);
            paperColorPickerRGB.setVisibility(View.VISIBLE);
            patternColorPickerRGB.setVisibility(View.VISIBLE);
            coverColorPickerRGB.setVisibility(View.VISIBLE);
            // In RGB mode the label starts ellipsizing at the start, so its end stays visible; in
            // picker mode the fixed labels ellipsize at the end.
            paperColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
            patternColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
            coverColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
        } else {
            paperColorPicker.setVisibility(View.VISIBLE);
            patternColorPicker.setVisibility(View.VISIBLE);
            coverColorPicker.setVisibility(View.VISIBLE);
            paperColorPickerRGB.setVisibility(View.GONE);
            patternColorPickerRGB.setVisibility(View.GONE);
            coverColorPickerRGB.setVisibility(View.GONE);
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

        // Same validity test as the one that disables the change item in setUpMenu; both must stay
        // in step. A name equal to the old one at the old path is accepted without the
        // availability check, so an unchanged notebook is not rejected as a clash with itself.
        boolean restrictOfUser = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
                !(path.equals(oldPath) && name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(this, path, name) ||
                width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
        // While the input is invalid, the change time stamp is pushed one second past now; when
        // everything is valid it is reset to zero.
        changeTimeStamp = restrictOfUser ? SystemClock.uptimeMillis() + 1000L : 0L;
    }

    ///////////////////////////////////////////////////////////////////

    private void setUpMenu() {
        // Listeners stay null from Android O on, where tooltips are used in their place.
        View.OnLongClickListener longClickListener = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // tooltips below
        } else {
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] screenLocation = new int[]{0, 0};
                    v.getLocationOnScreen(screenLocation);
                    // position snack relative to the clicked view
                    DisplayMetrics metrics;
                    int snackX, snackY, gravity;
                    // Real metrics include system decorations and are available only from N; older
                    // versions fall back to the resource metrics.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        metrics = new DisplayMetrics();
                        WindowManager windowManager = getWindowManager();
                        Display display = windowManager.getDefaultDisplay();
                        display.getRealMetrics(metrics);
                        if (chromebookDevice) {
                            // On Chromebooks the snack is centered horizontally on the view;
                            // elsewhere the x offset is measured from the right screen edge to the
                            // view's center, which goes with right gravity.
                            snackX = screenLocation[0] + (v.getWidth() - metrics.widthPixels) / 2;
                            gravity = Gravity.CENTER_HORIZONTAL;
                        } else {
                            snackX = metrics.widthPixels - v.getWidth() / 2 - screenLocation[0];
                            gravity = Gravity.RIGHT;
                        }
                    } else {
                        metrics = getResources().getDisplayMetrics();
                        snackX = metrics.widthPixels - v.getWidth() / 2 - screenLocation[0];
                        gravity = Gravity.RIGHT;
                    }
                    // The snack is placed just below the view's bottom edge, shifted by a shared
                    // vertical offset that is updated after showing.
                    snackY = screenLocation[1] + v.getHeight() -
                            LectureNotes.getSnackVerticalOffset(ChangeNotebookActivity.this);
                    Snack snack = Snack.makeText(ChangeNotebookActivity.this, v.getContentDescription(), Snack.Type.Custom);
                    snack.setGravity(Gravity.TOP | gravity, snackX, snackY);
                    snack.show();
                    LectureNotes.updateSnackVerticalOffset(ChangeNotebookActivity.this, snack, snackY);
                    return true;
                }
            };
        }

        View.OnHoverListener hoverListener = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // tooltips below
        } else if (chromebookDevice) {
            hoverListener = new View.OnHoverListener() {
                // Counts hover enter and exit events, so a delayed snack can tell whether hovering
                // has changed since it was scheduled.
                private long snackCounter = 0L;
                @Override
                public boolean onHover(final View v, MotionEvent event) {
                    // Any mouse enter or exit cancels the visible snack and invalidates pending
                    // ones by bumping the counter.
                    if ((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) &&
                            event.getSource() == InputDevice.SOURCE_MOUSE) {
                        ++snackCounter;
                        Snack.cancel(Snack.Type.Custom);
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER &&
                            event.getSource() == InputDevice.SOURCE_MOUSE) {
                        int[] screenLocation = new int[]{0, 0};
                        v.getLocationOnScreen(screenLocation);
                        // position snack relative to the hovered view
                        DisplayMetrics metrics;
                        int snackX, snackY, gravity;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            metrics = new DisplayMetrics();
                            WindowManager windowManager = getWindowManager();
                            Display display = windowManager.getDefaultDisplay();
                            display.getRealMetrics(metrics);
                            if (chromebookDevice) {
                                snackX = screenLocation[0] + (v.getWidth() - metrics.widthPixels) / 2;
                                gravity = Gravity.CENTER_HORIZONTAL;
                            } else {
                                snackX = metrics.widthPixels - v.getWidth() / 2 - screenLocation[0];
                                gravity = Gravity.RIGHT;
                            }
                        } else {
                            metrics = getResources().getDisplayMetrics();
                            snackX = metrics.widthPixels - v.getWidth() / 2 - screenLocation[0];
                            gravity = Gravity.RIGHT;
                        }
                        snackY = screenLocation[1] + v.getHeight() -
                                LectureNotes.getSnackVerticalOffset(ChangeNotebookActivity.this);
                        // The counter is bumped again here, so this snack captures a value that no
                        // earlier pending runnable holds.
                        ++snackCounter;
                        final Snack snack = Snack.makeText(ChangeNotebookActivity.this, v.getContentDescription(), Snack.Type.Custom);
                        snack.setGravity(Gravity.TOP | gravity, snackX, snackY);
                        // show snack delayed unless hovering changed in between
                        v.postDelayed(new Runnable() {
                            private final Snack actionSnack = snack;
                            // The counter value is captured at scheduling time; the snack is shown
                            // after 500 ms only if no hover event has happened since.
                            private final long actionSnackCounter = snackCounter;
                            @Override
                            public void run() {
                                if (actionSnackCounter == snackCounter && actionSnack != null) {
                                    actionSnack.show();
                                    LectureNotes.updateSnackVerticalOffset(ChangeNotebookActivity.this, actionSnack, snackY);
                                }
                            }
                        }, 500L);
                    }
                    // Hover events are always consumed, including ones that are not from a mouse.
                    return true;
                }
            };
        }

        View customNav = getActionBar().getCustomView();

        cancelItem = customNav.findViewById(R.id.changenotebook_cancel);
        cancelItem.setOnClickListener(onClickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            cancelItem.setTooltipText(cancelItem.getContentDescription());
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            cancelItem.setOnLongClickListener(longClickListener);
        // Hover tooltips are wired only below O and only on Chromebooks, the only case where
        // hoverListener is not null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice)
            cancelItem.setOnHoverListener(hoverListener);

        changeItem = customNav.findViewById(R.id.changenotebook_change);
        changeItem.setOnClickListener(onClickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            changeItem.setTooltipText(changeItem.getContentDescription());
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            changeItem.setOnLongClickListener(longClickListener);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice)
            changeItem.setOnHoverListener(hoverListener);

        // Must match the validity test in fillDialog; the change item is disabled for an empty,
        // "." or ".." name, a name holding the path separator, a name already taken at a changed
        // location, or a size outside 100 and the notebook maximum.
        boolean disableMenuItem = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
                !(path.equals(oldPath) && name.equals(oldName)) &&
                        !Notebook.isNameAvailableForNotebook(this, path, name)) ||
                width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
        changeItem.setEnabled(!disableMenuItem);
        // From Ice Cream Sandwich on, tagger icons are used; older versions use the search tagger
        // variants. The disabled icon mirrors the enabled state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            if (disableMenuItem)
                changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled), null, null, null);
            else
                changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger), null, null, null);
        else
            if (disableMenuItem)
                changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled), null, null, null);
            else
                changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger), null, null, null);

        if (useDarkTheme) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_cancel_dark), null, null, null);
            else
                cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_search_cancel_dark), null, null, null);
        }

        // Marks the custom menu items as set up.
        customMenuItemsSet = true;
    }

    ///////////////////////////////////////////////////////////////////

}
