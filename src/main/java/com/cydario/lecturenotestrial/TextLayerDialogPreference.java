/*
 * Runs the settings dialog for the text layer: font family and style, color and opacity, size, the
 * four page margins, whether the layer starts below or above layer 1, the time stamp variant and
 * the keyboard shortcuts. Each time the view is built, onCreateDialogView reloads every stored
 * value into the working fields, looks up the widgets, attaches listeners and only then checks the
 * saved radio buttons, so those listeners also set up the dependent labels. While the dialog is
 * open, listeners write each change into the fields and refresh the preview or a value label.
 * Nothing is stored until onDialogClosed gets a positive result; it then saves everything in one
 * call and notifies every notebook.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class TextLayerDialogPreference extends SearchableDialogPreference {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Locale for the size and margin percentage labels. The shortcut labels always use
     * Locale.ENGLISH instead. Replaced with the app's locale when the dialog view is built.
     */
    private Locale locale = Locale.ENGLISH;

    /**
     * Set in onCreateDialogView from the inflated view. onPrepareDialogBuilder and showDialog read
     * it later, so they depend on the view having been created first.
     */
    private boolean fullScreen = false;
    /**
     * When true, the three RGB component pickers replace the single color picker, and the color
     * and opacity labels show numeric values. When false, those labels are left as the layout
     * defines them.
     */
    private boolean selectColorsRGB = false;

    /**
     * Working copies of the settings. These defaults are overwritten from LectureNotesPrefs each
     * time the dialog view is built. The listeners edit them while the dialog is open, and
     * onDialogClosed stores them.
     */
    private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
    private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
    private int fontColor = 0x00000000;
    /**
     * Font size in percent. The size seek bar maps progress 0..275 to 25..300, so the default of
     * 100 sits at progress 75.
     */
    private float fontSize = 100;
    /**
     * Margins are fractions of the page in steps of 0.005, so seek bar progress p means 0.005 * p.
     * Each opposite pair (left/right and top/bottom) is kept at a sum of at most 0.995, both by
     * the seek bar listeners and by the reset in onCreateDialogView.
     */
    private float leftMarginFraction = 0.005f;
    private float rightMarginFraction = 0.005f;
    private float topMarginFraction = 0.005f;
    private float bottomMarginFraction = 0.005f;
    /**
     * The radio buttons set only two values: 1 for below layer 1 and 2 for above it.
     */
    private int initialTextLayer = 1;
    /**
     * Index into timeStamps. It can become -1 when a chosen menu title matches no entry; the label
     * then shows entry 0 while the field keeps -1.
     */
    private int timeStampVariant = 0;
    /**
     * Filled in onCreateDialogView from the localized time stamp format string. The popup menu
     * lists these strings in order, and timeStampVariant is a position in this array.
     */
    private String[] timeStamps;
    /**
     * Modifier shared by all shortcuts. shortCutToString maps 1 to Alt, 2 to Meta, and 0 or any
     * other value to Ctrl.
     */
    private int shortCut = 0;
    /**
     * Android key codes for the shortcuts. Stored preferences replace these defaults when the view
     * is built. After that, the seek bar listeners only ever assign entries taken from keyCodes.
     */
    private int shortCutDefaultStyleKeyCode = 32;
    private int shortCutNormalKeyCode = 42;
    private int shortCutItalicKeyCode = 37;
    private int shortCutBoldKeyCode = 30;
    private int shortCutSmallerKeyCode = 69;
    private int shortCutLargerKeyCode = 81;
    private int shortCutSubscriptKeyCode = 45;
    private int shortCutSuperscriptKeyCode = 44;
    private int shortCutUnderlineKeyCode = 49;
    private int shortCutTimeStampKeyCode = 48;
    private int shortCutUndoKeyCode = 54;
    private int shortCutRedoKeyCode = 53;
    private int shortCutLRMKeyCode = 40;
    private int shortCutRLMKeyCode = 46;
    private int shortCutFindKeyCode = 34;

    /**
     * Widget references stay null until onCreateDialogView looks them up. Every listener below
     * dereferences some of them, so a listener must not run before that lookup.
     */
    private RadioButton sansSerif = null;
    private RadioButton serif = null;
    private RadioButton monospace = null;
    private RadioButton normal = null;
    private RadioButton italic = null;
    private RadioButton bold = null;
    private RadioButton boldItalic = null;
    private TextView colorText = null;
    private ColorPickerView colorPicker = null;
    private TextView alphaText = null;
    private SeekBar alpha = null;
    private TextPreview textPreview = null;
    private SeekBar size = null;
    private TextView sizeValue = null;
    private SeekBar leftMargin = null;
    private TextView leftMarginValue = null;
    private SeekBar rightMargin = null;
    private TextView rightMarginValue = null;
    private SeekBar topMargin = null;
    private TextView topMarginValue = null;
    private SeekBar bottomMargin = null;
    private TextView bottomMarginValue = null;
    private CheckBox displayMargin = null;
    private RadioButton belowLayer1 = null;
    private RadioButton aboveLayer1 = null;
    private TextView timeStampValue = null;
    private RadioButton shortCutCtrl = null;
    private RadioButton shortCutAlt = null;
    private RadioButton shortCutMeta = null;
    private SeekBar shortCutDefaultStyle = null;
    private TextView shortCutDefaultStyleValue = null;
    private SeekBar shortCutNormal = null;
    private TextView shortCutNormalValue = null;
    private SeekBar shortCutItalic = null;
    private TextView shortCutItalicValue = null;
    private SeekBar shortCutBold = null;
    private TextView shortCutBoldValue = null;
    private SeekBar shortCutSmaller = null;
    private TextView shortCutSmallerValue = null;
    private SeekBar shortCutLarger = null;
    private TextView shortCutLargerValue = null;
    private SeekBar shortCutSubscript = null;
    private TextView shortCutSubscriptValue = null;
    private SeekBar shortCutSuperscript = null;
    private TextView shortCutSuperscriptValue = null;
    private SeekBar shortCutUnderline = null;
    private TextView shortCutUnderlineValue = null;
    private SeekBar shortCutTimeStamp = null;
    private TextView shortCutTimeStampValue = null;
    private SeekBar shortCutUndo = null;
    private TextView shortCutUndoValue = null;
    private SeekBar shortCutRedo = null;
    private TextView shortCutRedoValue = null;
    private CheckBox bidirectional = null;
    private TextView shortCutLRMText = null;
    private SeekBar shortCutLRM = null;
    private TextView shortCutLRMValue = null;
    private TextView shortCutRLMText = null;
    private SeekBar shortCutRLM = null;
    private TextView shortCutRLMValue = null;
    private SeekBar shortCutFind = null;
    private TextView shortCutFindValue = null;

    /**
     * Handles taps on the time stamp label, the only view this listener is attached to, by
     * offering every variant in a popup menu.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View s) {
            switch (s.getId()) {
                case R.id.lecturenotesprefs_textlayer_time_stamp_value: {
                    // The popup is anchored to the tapped label and uses the preference's stored
                    // context. It is rebuilt on every tap, so it always lists the current
                    // timeStamps array.
                    PopupMenu popupMenu = new PopupMenu(context, s);
                    Menu menu = popupMenu.getMenu();
                    // Items are added with title only and no ids. Their order follows timeStamps,
                    // but the click handler below matches by text rather than by position.
                    for (int i = 0; i < timeStamps.length; i++) {
                        menu.add(timeStamps[i]);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // This local string shadows the clicked view parameter. Only the
                            // item's title is used to find the selection.
                            String s = menuItem.getTitle().toString();
                            // The search starts from -1 and stops at the first entry equal to the
                            // title. With duplicate strings, the lower index wins. If nothing
                            // matches, the field stays -1.
                            timeStampVariant = -1;
                            for (int i = 0; timeStampVariant == -1 && i < timeStamps.length; i++) {
                                if (timeStamps[i].equals(s)) {
                                    timeStampVariant = i;
                                }
                            }
                            // The label is padded with one space on each side, as when it is first
                            // filled in onCreateDialogView. The -1 case falls back to displaying
                            // entry 0.
                            timeStampValue.setText(" " + timeStamps[timeStampVariant != -1 ? timeStampVariant : 0] + " ");
                            return true;
                        }
                    });
                    // Any Exception or Error thrown while showing the menu is caught and dropped.
                    // The selection and label then stay unchanged and the dialog stays open.
                    try {
                        popupMenu.show();
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
                break;
            }
        }
    };

    /**
     * A single listener serves all radio buttons and the bidirectional check box, telling them
     * apart by view id. For radio buttons it acts only on the button becoming checked, so a switch
     * within a choice applies once, through the newly checked button.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A check change reported by a disabled widget alters no field and no label.
            if (!buttonView.isEnabled()) {
                return;
            }
            switch (buttonView.getId()) {
                // Font family choices update the field and push the same value to the preview
                // immediately. The callback for a button becoming unchecked is ignored.
                case R.id.lecturenotesprefs_textlayer_sans_serif:
                    if (isChecked) {
                        fontFamily = Notebook.FontFamily.SansSerif;
                        textPreview.setFontFamily(fontFamily);
                    }
                    break;
                case R.id.lecturenotesprefs_textlayer_serif:
                    if (isChecked) {
                        fontFamily = Notebook.FontFamily.Serif;
                        textPreview.setFontFamily(fontFamily);
                    }
                    break;
                case R.id.lecturenotesprefs_textlayer_monospace:
                    if (isChecked) {
                        fontFamily = Notebook.FontFamily.Monospace;
                        textPreview.setFontFamily(fontFamily);
                    }
                    break;
                // The style buttons work like the family buttons: the field changes only on the
                // checked side, and the preview follows at once.
                case R.id.lecturenotesprefs_textlayer_normal:
                    if (isChecked) {
                        fontStyle = Notebook.FontStyle.Normal;
                        textPreview.setFontStyle(fontStyle);
                    }
                    break;
                case R.id.lecturenotesprefs_textlayer_italic:
                    if (isChecked) {
                        fontStyle = Notebook.FontStyle.Italic;
                        textPreview.setFontStyle(fontStyle);
                    }
                    break;
                case R.id.lecturenotesprefs_textlayer_bold:
                    if (isChecked) {
                        fontStyle = Notebook.FontStyle.Bold;
                        textPreview.setFontStyle(fontStyle);
                    }
                    break;
                case R.id.lecturenotesprefs_textlayer_bold_italic:
                    if (isChecked) {
                        fontStyle = Notebook.FontStyle.BoldItalic;
                        textPreview.setFontStyle(fontStyle);
                    }
                    break;
                // These values pair with the test initialTextLayer != 2 in onCreateDialogView,
                // which selects the below button for anything but 2.
                case R.id.lecturenotesprefs_textlayer_below_layer_1:
                    if (isChecked) {
                        initialTextLayer = 1;
                    }
                    break;
                case R.id.lecturenotesprefs_textlayer_above_layer_1:
                    if (isChecked) {
                        initialTextLayer = 2;
                    }
                    break;
                // shortCut is assigned before the labels are rebuilt, because shortCutToString
                // reads it. Every shortcut label shows the modifier plus its key character, so all
                // fifteen are rewritten. For example, a key whose position maps to 'B' reads
                // "Ctrl-B" here and "Alt-B" after picking Alt.
                case R.id.lecturenotesprefs_textlayer_shortcut_ctrl:
                    if (isChecked) {
                        shortCut = 0;
                        shortCutDefaultStyleValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutDefaultStyleKeyCode)));
                        shortCutNormalValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutNormalKeyCode)));
                        shortCutItalicValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutItalicKeyCode)));
                        shortCutBoldValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutBoldKeyCode)));
                        shortCutSmallerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSmallerKeyCode)));
                        shortCutLargerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLargerKeyCode)));
                        shortCutSubscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSubscriptKeyCode)));
                        shortCutSuperscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSuperscriptKeyCode)));
                        shortCutUnderlineValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUnderlineKeyCode)));
                        shortCutTimeStampValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutTimeStampKeyCode)));
                        shortCutUndoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUndoKeyCode)));
                        shortCutRedoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRedoKeyCode)));
                        shortCutLRMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLRMKeyCode)));
                        shortCutRLMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRLMKeyCode)));
                        shortCutFindValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutFindKeyCode)));
                    }
                    break;
                // Same relabelling as the Ctrl case, with shortCut 1, so every label starts with
                // "Alt-".
                case R.id.lecturenotesprefs_textlayer_shortcut_alt:
                    if (isChecked) {
                        shortCut = 1;
                        shortCutDefaultStyleValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutDefaultStyleKeyCode)));
                        shortCutNormalValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutNormalKeyCode)));
                        shortCutItalicValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutItalicKeyCode)));
                        shortCutBoldValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutBoldKeyCode)));
                        shortCutSmallerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSmallerKeyCode)));
                        shortCutLargerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLargerKeyCode)));
                        shortCutSubscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSubscriptKeyCode)));
                        shortCutSuperscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSuperscriptKeyCode)));
                        shortCutUnderlineValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUnderlineKeyCode)));
                        shortCutTimeStampValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutTimeStampKeyCode)));
                        shortCutUndoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUndoKeyCode)));
                        shortCutRedoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRedoKeyCode)));
                        shortCutLRMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLRMKeyCode)));
                        shortCutRLMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRLMKeyCode)));
                        shortCutFindValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutFindKeyCode)));
                    }
                    break;
                // Same relabelling with shortCut 2, so every label starts with "Meta-". Labels for
                // the LRM and RLM keys are rewritten too, even while they are disabled.
                case R.id.lecturenotesprefs_textlayer_shortcut_meta:
                    if (isChecked) {
                        shortCut = 2;
                        shortCutDefaultStyleValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutDefaultStyleKeyCode)));
                        shortCutNormalValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutNormalKeyCode)));
                        shortCutItalicValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutItalicKeyCode)));
                        shortCutBoldValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutBoldKeyCode)));
                        shortCutSmallerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSmallerKeyCode)));
                        shortCutLargerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLargerKeyCode)));
                        shortCutSubscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSubscriptKeyCode)));
                        shortCutSuperscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSuperscriptKeyCode)));
                        shortCutUnderlineValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUnderlineKeyCode)));
                        shortCutTimeStampValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutTimeStampKeyCode)));
                        shortCutUndoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUndoKeyCode)));
                        shortCutRedoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRedoKeyCode)));
                        shortCutLRMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLRMKeyCode)));
                        shortCutRLMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRLMKeyCode)));
                        shortCutFindValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutFindKeyCode)));
                    }
                    break;
                // Reacts to both states, unlike the radio buttons. The LRM and RLM caption, seek
                // bar and value label are enabled when checked and disabled when unchecked. Their
                // key codes are kept either way and saved on close.
                case R.id.lecturenotesprefs_textlayer_bidirectional:
                    shortCutLRMText.setEnabled(isChecked);
                    shortCutLRM.setEnabled(isChecked);
                    shortCutLRMValue.setEnabled(isChecked);
                    shortCutRLMText.setEnabled(isChecked);
                    shortCutRLM.setEnabled(isChecked);
                    shortCutRLMValue.setEnabled(isChecked);
                    break;
            }
        }
    };

    /**
     * Called while the user drags in the color picker or the RGB pickers. ColorTools.setRGB merges
     * the picked color into fontColor, and the alpha seek bar is the other writer of the same
     * field.
     */
    private final ColorPickerView.OnInstantlyColorChangedListener fontColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {

        public void colorChanged(int color) {
            fontColor = ColorTools.setRGB(fontColor, color);
            if (selectColorsRGB) {
                // The numeric color label is maintained only in RGB mode, matching its setup in
                // onCreateDialogView.
                colorText.setText(context.getString(R.string.general_default_color_value, ColorTools.getRGBString(fontColor)));
            }
            // The preview receives fontColor after the merge, so it reflects the alpha value set
            // by the seek bar too.
            textPreview.setFontColor(fontColor);
        }
    };

    /**
     * Progress runs 0..255 (the max is set in onCreateDialogView) and is written as the alpha
     * component of fontColor.
     */
    private final SeekBar.OnSeekBarChangeListener alphaSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            fontColor = ColorTools.setAlpha(fontColor, progress);
            if (selectColorsRGB) {
                // Opacity is shown as a percentage of 255. For example, progress 128 gives 100 *
                // 128 / 255, about 50.2.
                alphaText.setText(context.getString(R.string.general_default_opacity_value, 100F * ColorTools.getAlpha(fontColor) / 255f));
            }
            textPreview.setFontColor(fontColor);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener sizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The offset of 25 matches the setup: with max 275, progress 0..275 gives 25..300
            // percent. For example, progress 75 means 100%. The label uses the screen locale with
            // no decimals.
            fontSize = 25.0f + progress;
            sizeValue.setText(String.format(locale, "%.0f%%", fontSize));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener leftSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress p gives p * 0.005, so the maximum progress of 199 gives 0.995.
            leftMarginFraction = 0.005f * progress;
            // When left plus right would exceed 0.995, the right margin shrinks to the remainder.
            // Example: right is 0.5 (progress 100) and left is dragged to progress 120 (0.6). The
            // sum 1.1 is too large, so right becomes 0.395 and its bar moves to about progress 79,
            // since the cast truncates.
            if (leftMarginFraction + rightMarginFraction > 0.995f) {
                rightMarginFraction = 0.995f - leftMarginFraction;
                // setProgress on the right bar runs the right listener, which recomputes
                // rightMarginFraction from the whole-number progress. The stored value therefore
                // stays a multiple of the 0.005 step.
                rightMargin.setProgress((int) (rightMarginFraction / 0.005f));
            }
            // One decimal in percent, using the screen locale. For example, 0.005 shows as 0.5%.
            leftMarginValue.setText(String.format(locale, "%.1f%%", 100.0f * leftMarginFraction));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener rightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Mirror of the left listener. Here the right margin is taken from the bar, and the
            // left margin gives way when the pair exceeds 0.995.
            rightMarginFraction = 0.005f * progress;
            if (leftMarginFraction + rightMarginFraction > 0.995f) {
                // The left bar is moved to the truncated step, and its own listener then
                // requantizes leftMarginFraction to that step.
                leftMarginFraction = 0.995f - rightMarginFraction;
                leftMargin.setProgress((int) (leftMarginFraction / 0.005f));
            }
            rightMarginValue.setText(String.format(locale, "%.1f%%", 100.0f * rightMarginFraction));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener topSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The vertical pair follows the same rule as left and right: top plus bottom stays at
            // most 0.995, and the other bar gives way.
            topMarginFraction = 0.005f * progress;
            if (topMarginFraction + bottomMarginFraction > 0.995f) {
                // Example: top at 0.9 (progress 180) with bottom at 0.2 leaves 0.095, so bottom
                // moves to about progress 19.
                bottomMarginFraction = 0.995f - topMarginFraction;
                bottomMargin.setProgress((int) (bottomMarginFraction / 0.005f));
            }
            topMarginValue.setText(String.format(locale, "%.1f%%", 100.0f * topMarginFraction));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener bottomSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Mirror of the top listener. The top margin gives way when bottom is enlarged past
            // the 0.995 limit.
            bottomMarginFraction = 0.005f * progress;
            if (topMarginFraction + bottomMarginFraction > 0.995f) {
                topMarginFraction = 0.995f - bottomMarginFraction;
                topMargin.setProgress((int) (topMarginFraction / 0.005f));
            }
            bottomMarginValue.setText(String.format(locale, "%.1f%%", 100.0f * bottomMarginFraction));
        }


        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutDefaultStyleSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Progress indexes keyCodes directly. The bar's max is keyCodes.length - 1, so every
        // position names a key. The label pairs the current modifier with the character at the
        // same position, e.g. position 0 gives the first entry of keyCharacters.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutDefaultStyleKeyCode = keyCodes[progress];
            shortCutDefaultStyleValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutDefaultStyleKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutNormalSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Like all the shortcut listeners, this one stores the key code, not the position. The
        // position is found again through keyCodeToPosition the next time the view is built.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutNormalKeyCode = keyCodes[progress];
            shortCutNormalValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutNormalKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutItalicSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Only the label for this shortcut is refreshed; the modifier part comes from the shared
        // shortCut field.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutItalicKeyCode = keyCodes[progress];
            shortCutItalicValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutItalicKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutBoldSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Two shortcuts may end up with the same key. Nothing here compares one shortcut's key
        // with another's.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutBoldKeyCode = keyCodes[progress];
            shortCutBoldValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutBoldKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutSmallerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutSmallerKeyCode = keyCodes[progress];
            shortCutSmallerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSmallerKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutLargerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutLargerKeyCode = keyCodes[progress];
            shortCutLargerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLargerKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutSubscriptSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutSubscriptKeyCode = keyCodes[progress];
            shortCutSubscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSubscriptKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutSuperscriptSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutSuperscriptKeyCode = keyCodes[progress];
            shortCutSuperscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSuperscriptKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutUnderlineSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutUnderlineKeyCode = keyCodes[progress];
            shortCutUnderlineValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUnderlineKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutTimeStampSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutTimeStampKeyCode = keyCodes[progress];
            shortCutTimeStampValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutTimeStampKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutUndoSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutUndoKeyCode = keyCodes[progress];
            shortCutUndoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUndoKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutRedoSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutRedoKeyCode = keyCodes[progress];
            shortCutRedoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRedoKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutLRMSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // This bar can be disabled by the bidirectional check box. While disabled, its key code is
        // still held and saved.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutLRMKeyCode = keyCodes[progress];
            shortCutLRMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLRMKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutRLMSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Same as the LRM listener; it is enabled and disabled together with it.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutRLMKeyCode = keyCodes[progress];
            shortCutRLMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRLMKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener shortCutFindSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stores the chosen key code and rewrites this shortcut's label in the "modifier-key"
        // form.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutFindKeyCode = keyCodes[progress];
            shortCutFindValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutFindKeyCode)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Used for preference access, resource strings and the popup menu, all of which run after
     * construction.
     */
    private final Context context;

    /**
     * Both constructors only pass through to the superclass and keep the context. All working
     * values are filled later, in onCreateDialogView.
     */
    public TextLayerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TextLayerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The modifier name shown in every shortcut label. Values other than 1 and 2, including 0,
     * give "Ctrl".
     */
    private String shortCutToString() {
        switch (shortCut) {
            case 1:
                return "Alt";
            case 2:
                return "Meta";
            default:
                return "Ctrl";
        }
    }

    // key codes selectable for shortcuts; keyCharacters holds the matching labels
    private static final int[] keyCodes = new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_PLUS, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_EQUALS};

    /**
     * Must keep the same length and order as keyCodes, because a position found in keyCodes is
     * used as an index here. Both hold 41 entries: 26 letters, 10 digits and five symbols.
     */
    private static final char[] keyCharacters = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '-', '*', '/', '='};

    /**
     * A linear search that returns the index of the first matching key code. The loop condition
     * ends it as soon as pos is set, and -1 comes back when the code is not listed.
     */
    private int keyCodeToPosition(int keyCode) {
        int pos = -1;
        for (int i = 0; pos == -1 && i < keyCodes.length; i++) {
            if (keyCode == keyCodes[i]) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Looks up the key's position in keyCodes and returns the character stored at that position in
     * keyCharacters. A code that is not in the list shows as '?'.
     */
    private char keyCodeToCharacter(int keyCode) {
        int index = keyCodeToPosition(keyCode);
        if (index != -1) {
            return keyCharacters[index];
        } else {
            return '?';
        }
    }

    @Override
    public View onCreateDialogView() {
        // The superclass inflates the layout. Every findViewById below expects its id in that
        // layout and casts it to a fixed widget type.
        View dialogView = super.onCreateDialogView();
        locale = LectureNotesPrefs.getLocale(context);
        selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(context);
        fontFamily = LectureNotesPrefs.getTextLayerFontFamily(context);
        fontStyle = LectureNotesPrefs.getTextLayerFontStyle(context);
        fontSize = LectureNotesPrefs.getTextLayerFontSize(context);
        fontColor = LectureNotesPrefs.getTextLayerFontColor(context);
        leftMarginFraction = LectureNotesPrefs.getTextLayerLeftMargin(context);
        rightMarginFraction = LectureNotesPrefs.getTextLayerRightMargin(context);
        // Stored margins whose sum exceeds 0.995 are both reset to 0.005. For example, 0.6 and 0.5
        // become 0.005 and 0.005, so the pair starts inside the range the listeners keep.
        if (leftMarginFraction + rightMarginFraction > 0.995f) {
            leftMarginFraction = 0.005f;
            rightMarginFraction = 0.005f;
        }
        topMarginFraction = LectureNotesPrefs.getTextLayerTopMargin(context);
        bottomMarginFraction = LectureNotesPrefs.getTextLayerBottomMargin(context);
        if (topMarginFraction + bottomMarginFraction > 0.995f) {
            topMarginFraction = 0.005f;
            bottomMarginFraction = 0.005f;
        }
        initialTextLayer = LectureNotesPrefs.getTextLayerInitialTextLayer(context);
        timeStampVariant = LectureNotesPrefs.getTextLayerTimeStampVariant(context);
        // The variants are derived from the localized format string, so the stored index refers to
        // the order this call produces.
        timeStamps = StringTools.getTextTimeStamps(context.getString(R.string.general_time_stamp_format));
        // The shortcut modifier and all key codes come from stored preferences. A key code missing
        // from keyCodes gets position -1 from keyCodeToPosition and the label '?'.
        shortCut = LectureNotesPrefs.getTextLayerShortCut(context);
        shortCutDefaultStyleKeyCode = LectureNotesPrefs.getTextLayerShortCutDefaultStyle(context);
        shortCutNormalKeyCode = LectureNotesPrefs.getTextLayerShortCutNormal(context);
        shortCutItalicKeyCode = LectureNotesPrefs.getTextLayerShortCutItalic(context);
        shortCutBoldKeyCode = LectureNotesPrefs.getTextLayerShortCutBold(context);
        shortCutSmallerKeyCode = LectureNotesPrefs.getTextLayerShortCutSmaller(context);
        shortCutLargerKeyCode = LectureNotesPrefs.getTextLayerShortCutLarger(context);
        shortCutSubscriptKeyCode = LectureNotesPrefs.getTextLayerShortCutSubscript(context);
        shortCutSuperscriptKeyCode = LectureNotesPrefs.getTextLayerShortCutSuperscript(context);
        shortCutUnderlineKeyCode = LectureNotesPrefs.getTextLayerShortCutUnderline(context);
        shortCutTimeStampKeyCode = LectureNotesPrefs.getTextLayerShortCutTimeStamp(context);
        shortCutUndoKeyCode = LectureNotesPrefs.getTextLayerShortCutUndo(context);
        shortCutRedoKeyCode = LectureNotesPrefs.getTextLayerShortCutRedo(context);
        shortCutLRMKeyCode = LectureNotesPrefs.getTextLayerShortCutLRM(context);
        shortCutRLMKeyCode = LectureNotesPrefs.getTextLayerShortCutRLM(context);
        shortCutFindKeyCode = LectureNotesPrefs.getTextLayerShortCutFind(context);
        // Listeners are attached here, but no check state is set yet. The switches further down
        // check the saved choices once every widget field is assigned.
        sansSerif = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_sans_serif);
        sansSerif.setOnCheckedChangeListener(onCheckedChangeListener);
        serif = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_serif);
        serif.setOnCheckedChangeListener(onCheckedChangeListener);
        monospace = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_monospace);
        monospace.setOnCheckedChangeListener(onCheckedChangeListener);
        normal = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_normal);
        normal.setOnCheckedChangeListener(onCheckedChangeListener);
        italic = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_italic);
        italic.setOnCheckedChangeListener(onCheckedChangeListener);
        bold = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_bold);
        bold.setOnCheckedChangeListener(onCheckedChangeListener);
        boldItalic = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_bold_italic);
        boldItalic.setOnCheckedChangeListener(onCheckedChangeListener);
        belowLayer1 = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_below_layer_1);
        belowLayer1.setOnCheckedChangeListener(onCheckedChangeListener);
        aboveLayer1 = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_above_layer_1);
        aboveLayer1.setOnCheckedChangeListener(onCheckedChangeListener);
        shortCutCtrl = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_ctrl);
        shortCutCtrl.setOnCheckedChangeListener(onCheckedChangeListener);
        shortCutAlt = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_alt);
        shortCutAlt.setOnCheckedChangeListener(onCheckedChangeListener);
        shortCutMeta = (RadioButton) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_meta);
        shortCutMeta.setOnCheckedChangeListener(onCheckedChangeListener);
        colorText = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_color_text);
        // In RGB mode the color label shows the numeric value and is trimmed from the start when
        // too long.
        if (selectColorsRGB) {
            colorText.setText(context.getString(R.string.general_default_color_value, ColorTools.getRGBString(fontColor)));
            colorText.setEllipsize(TextUtils.TruncateAt.START);
        }
        colorPicker = (ColorPickerView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_color_picker);
        // The red, green and blue component pickers are handed over before the initial color is
        // applied.
        colorPicker.setComponentPickers((ColorComponentPickerView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_color_picker_red), (ColorComponentPickerView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_color_picker_green), (ColorComponentPickerView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_color_picker_blue));
        // The color is applied before the change listener is registered, so this initial value
        // does not pass through fontColorChangedListener.
        colorPicker.setColor(fontColor);
        colorPicker.setOnInstantlyColorChangedListener(fontColorChangedListener);
        LinearLayout colorPickerRGB = (LinearLayout) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_color_picker_rgb);
        // Exactly one of the two picker layouts is visible, chosen by selectColorsRGB.
        if (selectColorsRGB) {
            colorPicker.setVisibility(View.GONE);
            colorPickerRGB.setVisibility(View.VISIBLE);
        } else {
            colorPicker.setVisibility(View.VISIBLE);
            colorPickerRGB.setVisibility(View.GONE);
        }
        // The preview starts from the stored family, style and color. Later changes reach it only
        // through the listeners.
        textPreview = (TextPreview) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_preview);
        textPreview.setFontFamily(fontFamily);
        textPreview.setFontStyle(fontStyle);
        textPreview.setFontColor(fontColor);
        alphaText = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_alpha_text);
        if (selectColorsRGB) {
            alphaText.setText(context.getString(R.string.general_default_opacity_value, 100F * ColorTools.getAlpha(fontColor) / 255f));
            alphaText.setEllipsize(TextUtils.TruncateAt.START);
        }
        alpha = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_alpha);
        // A max of 255 covers the full alpha range, so progress equals the alpha value. The
        // listener is attached after setProgress, so the initial value does not call it.
        alpha.setMax(255);
        alpha.setProgress(ColorTools.getAlpha(fontColor));
        alpha.setOnSeekBarChangeListener(alphaSeekBarListener);
        sizeValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_size_value);
        // Initial labels use the same formats as the listeners: no decimals for size, one decimal
        // in percent for the margins.
        sizeValue.setText(String.format(locale, "%.0f%%", fontSize));
        leftMarginValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_left_value);
        leftMarginValue.setText(String.format(locale, "%.1f%%", 100.0f * leftMarginFraction));
        rightMarginValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_right_value);
        rightMarginValue.setText(String.format(locale, "%.1f%%", 100.0f * rightMarginFraction));
        topMarginValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_top_value);
        topMarginValue.setText(String.format(locale, "%.1f%%", 100.0f * topMarginFraction));
        bottomMarginValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_bottom_value);
        bottomMarginValue.setText(String.format(locale, "%.1f%%", 100.0f * bottomMarginFraction));
        timeStampValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_time_stamp_value);
        // Shows the stored variant, or entry 0 when the stored index is -1. The click listener
        // opens the variant menu.
        timeStampValue.setText(" " + timeStamps[timeStampVariant != -1 ? timeStampVariant : 0] + " ");
        timeStampValue.setOnClickListener(onClickListener);
        // Initial shortcut labels use the modifier and key codes just loaded.
        shortCutDefaultStyleValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_default_style_value);
        shortCutDefaultStyleValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutDefaultStyleKeyCode)));
        shortCutNormalValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_normal_value);
        shortCutNormalValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutNormalKeyCode)));
        shortCutItalicValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_italic_value);
        shortCutItalicValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutItalicKeyCode)));
        shortCutBoldValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_bold_value);
        shortCutBoldValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutBoldKeyCode)));
        shortCutSmallerValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_smaller_value);
        shortCutSmallerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSmallerKeyCode)));
        shortCutLargerValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_larger_value);
        shortCutLargerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLargerKeyCode)));
        shortCutSubscriptValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_subscript_value);
        shortCutSubscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSubscriptKeyCode)));
        shortCutSuperscriptValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_superscript_value);
        shortCutSuperscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSuperscriptKeyCode)));
        shortCutUnderlineValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_underline_value);
        shortCutUnderlineValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUnderlineKeyCode)));
        shortCutTimeStampValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_time_stamp_value);
        shortCutTimeStampValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutTimeStampKeyCode)));
        shortCutUndoValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_undo_value);
        shortCutUndoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUndoKeyCode)));
        shortCutRedoValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_redo_value);
        shortCutRedoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRedoKeyCode)));
        // The LRM and RLM caption views are kept in fields so the bidirectional check can enable
        // or disable them along with their bars and labels.
        shortCutLRMText = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_lrm_text);
        shortCutLRMValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_lrm_value);
        shortCutLRMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLRMKeyCode)));
        shortCutRLMText = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_rlm_text);
        shortCutRLMValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_rlm_value);
        shortCutRLMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRLMKeyCode)));
        shortCutFindValue = (TextView) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_find_value);
        shortCutFindValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutFindKeyCode)));
        size = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_size);
        // Max 275 plus the offset of 25 spans 25..300 percent. For example, a stored 100 sets
        // progress 75. The cast truncates fractional sizes, and because the listener is attached
        // afterwards, the stored value stays until the bar is moved.
        size.setMax(275);
        size.setProgress((int) (fontSize - 25));
        size.setOnSeekBarChangeListener(sizeSeekBarListener);
        leftMargin = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_left);
        // 199 steps of 0.005 reach 0.995. The division truncates, so 0.005 gives progress 1 and
        // 0.0 gives 0. Each listener is attached after its setProgress, so these initial positions
        // do not trigger the pair check.
        leftMargin.setMax(199);
        leftMargin.setProgress((int) (leftMarginFraction / 0.005f));
        leftMargin.setOnSeekBarChangeListener(leftSeekBarListener);
        rightMargin = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_right);
        rightMargin.setMax(199);
        rightMargin.setProgress((int) (rightMarginFraction / 0.005f));
        rightMargin.setOnSeekBarChangeListener(rightSeekBarListener);
        topMargin = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_top);
        topMargin.setMax(199);
        topMargin.setProgress((int) (topMarginFraction / 0.005f));
        topMargin.setOnSeekBarChangeListener(topSeekBarListener);
        bottomMargin = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_bottom);
        bottomMargin.setMax(199);
        bottomMargin.setProgress((int) (bottomMarginFraction / 0.005f));
        bottomMargin.setOnSeekBarChangeListener(bottomSeekBarListener);
        shortCutDefaultStyle = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_default_style);
        // Each shortcut bar spans the positions in keyCodes, so its progress is an index into that
        // array. The listener is attached after the initial position is set.
        shortCutDefaultStyle.setMax(keyCodes.length - 1);
        shortCutDefaultStyle.setProgress(keyCodeToPosition(shortCutDefaultStyleKeyCode));
        shortCutDefaultStyle.setOnSeekBarChangeListener(shortCutDefaultStyleSeekBarListener);
        shortCutNormal = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_normal);
        shortCutNormal.setMax(keyCodes.length - 1);
        shortCutNormal.setProgress(keyCodeToPosition(shortCutNormalKeyCode));
        shortCutNormal.setOnSeekBarChangeListener(shortCutNormalSeekBarListener);
        shortCutItalic = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_italic);
        shortCutItalic.setMax(keyCodes.length - 1);
        shortCutItalic.setProgress(keyCodeToPosition(shortCutItalicKeyCode));
        shortCutItalic.setOnSeekBarChangeListener(shortCutItalicSeekBarListener);
        shortCutBold = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_bold);
        shortCutBold.setMax(keyCodes.length - 1);
        shortCutBold.setProgress(keyCodeToPosition(shortCutBoldKeyCode));
        shortCutBold.setOnSeekBarChangeListener(shortCutBoldSeekBarListener);
        shortCutSmaller = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_smaller);
        shortCutSmaller.setMax(keyCodes.length - 1);
        shortCutSmaller.setProgress(keyCodeToPosition(shortCutSmallerKeyCode));
        shortCutSmaller.setOnSeekBarChangeListener(shortCutSmallerSeekBarListener);
        shortCutLarger = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_larger);
        shortCutLarger.setMax(keyCodes.length - 1);
        shortCutLarger.setProgress(keyCodeToPosition(shortCutLargerKeyCode));
        shortCutLarger.setOnSeekBarChangeListener(shortCutLargerSeekBarListener);
        shortCutSubscript = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_subscript);
        shortCutSubscript.setMax(keyCodes.length - 1);
        shortCutSubscript.setProgress(keyCodeToPosition(shortCutSubscriptKeyCode));
        shortCutSubscript.setOnSeekBarChangeListener(shortCutSubscriptSeekBarListener);
        shortCutSuperscript = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_superscript);
        shortCutSuperscript.setMax(keyCodes.length - 1);
        shortCutSuperscript.setProgress(keyCodeToPosition(shortCutSuperscriptKeyCode));
        shortCutSuperscript.setOnSeekBarChangeListener(shortCutSuperscriptSeekBarListener);
        shortCutUnderline = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_underline);
        shortCutUnderline.setMax(keyCodes.length - 1);
        shortCutUnderline.setProgress(keyCodeToPosition(shortCutUnderlineKeyCode));
        shortCutUnderline.setOnSeekBarChangeListener(shortCutUnderlineSeekBarListener);
        shortCutTimeStamp = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_time_stamp);
        shortCutTimeStamp.setMax(keyCodes.length - 1);
        shortCutTimeStamp.setProgress(keyCodeToPosition(shortCutTimeStampKeyCode));
        shortCutTimeStamp.setOnSeekBarChangeListener(shortCutTimeStampSeekBarListener);
        shortCutUndo = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_undo);
        shortCutUndo.setMax(keyCodes.length - 1);
        shortCutUndo.setProgress(keyCodeToPosition(shortCutUndoKeyCode));
        shortCutUndo.setOnSeekBarChangeListener(shortCutUndoSeekBarListener);
        shortCutRedo = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_redo);
        shortCutRedo.setMax(keyCodes.length - 1);
        shortCutRedo.setProgress(keyCodeToPosition(shortCutRedoKeyCode));
        shortCutRedo.setOnSeekBarChangeListener(shortCutRedoSeekBarListener);
        shortCutLRM = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_lrm);
        shortCutLRM.setMax(keyCodes.length - 1);
        shortCutLRM.setProgress(keyCodeToPosition(shortCutLRMKeyCode));
        shortCutLRM.setOnSeekBarChangeListener(shortCutLRMSeekBarListener);
        shortCutRLM = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_rlm);
        shortCutRLM.setMax(keyCodes.length - 1);
        shortCutRLM.setProgress(keyCodeToPosition(shortCutRLMKeyCode));
        shortCutRLM.setOnSeekBarChangeListener(shortCutRLMSeekBarListener);
        shortCutFind = (SeekBar) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_shortcut_find);
        shortCutFind.setMax(keyCodes.length - 1);
        shortCutFind.setProgress(keyCodeToPosition(shortCutFindKeyCode));
        shortCutFind.setOnSeekBarChangeListener(shortCutFindSeekBarListener);
        // displayMargin has no listener; its state is read only when the dialog closes.
        displayMargin = (CheckBox) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_display_margin);
        // bidirectional shares the check listener, which toggles the LRM and RLM widgets. It is
        // attached before the saved state is applied further down.
        bidirectional = (CheckBox) dialogView.findViewById(R.id.lecturenotesprefs_textlayer_bidirectional);
        bidirectional.setOnCheckedChangeListener(onCheckedChangeListener);
        // Checking the saved family runs onCheckedChangeListener if the check state changes, which
        // sets the field and the preview again.
        switch (fontFamily) {
            case SansSerif:
                sansSerif.setChecked(true);
                break;
            case Serif:
                serif.setChecked(true);
                break;
            case Monospace:
                monospace.setChecked(true);
                break;
        }
        // The saved style is applied the same way as the family.
        switch (fontStyle) {
            case Normal:
                normal.setChecked(true);
                break;
            case Italic:
                italic.setChecked(true);
                break;
            case Bold:
                bold.setChecked(true);
                break;
            case BoldItalic:
                boldItalic.setChecked(true);
                break;
        }
        // Checking a modifier button reruns the label rewrite for all shortcuts. A stored code
        // outside 0..2 checks no modifier button, while shortCutToString already shows such a code
        // as Ctrl.
        switch (shortCut) {
            case 0:
                shortCutCtrl.setChecked(true);
                break;
            case 1:
                shortCutAlt.setChecked(true);
                break;
            case 2:
                shortCutMeta.setChecked(true);
                break;
        }
        // Only turns the box on. An unchecked stored value leaves the layout's default state.
        if (LectureNotesPrefs.getTextLayerDisplayMargin(context)) {
            displayMargin.setChecked(true);
        }
        // Any stored layer other than 2 selects the below button. If that changes the button's
        // check state, the listener then sets initialTextLayer to 1.
        if (initialTextLayer != 2) {
            belowLayer1.setChecked(true);
        } else {
            aboveLayer1.setChecked(true);
        }
        // When bidirectional is off, the LRM and RLM widgets are disabled directly, because
        // leaving the box unchecked need not raise any check-change callback to do it.
        if (LectureNotesPrefs.getTextLayerBidirectional(context)) {
            bidirectional.setChecked(true);
        } else {
            shortCutLRMText.setEnabled(false);
            shortCutLRM.setEnabled(false);
            shortCutLRMValue.setEnabled(false);
            shortCutRLMText.setEnabled(false);
            shortCutRLM.setEnabled(false);
            shortCutRLMValue.setEnabled(false);
        }
        // The full-screen decision is made once per built view and drives both the padding here
        // and, later, the builder theme and the dialog controller.
        fullScreen = Communication.willShowFullScreen(dialogView);
        if (fullScreen) {
            Communication.setFullScreenDialogPadding(dialogView);
        } else {
            Communication.setDialogPadding(dialogView);
        }
        return dialogView;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else {
            Communication.setAlertDialogBuilderTheme(builder);
        }
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // All settings are saved in one call. The two check boxes are read from their widgets
            // at this point; every other value comes from the working fields the listeners
            // maintained.
            LectureNotesPrefs.setTextLayer(context, fontFamily, fontStyle, fontSize, fontColor, leftMarginFraction, rightMarginFraction, topMarginFraction, bottomMarginFraction, displayMargin.isChecked(), initialTextLayer, timeStampVariant, shortCut, shortCutDefaultStyleKeyCode, shortCutNormalKeyCode, shortCutItalicKeyCode, shortCutBoldKeyCode, shortCutSmallerKeyCode, shortCutLargerKeyCode, shortCutSubscriptKeyCode, shortCutSuperscriptKeyCode, shortCutUnderlineKeyCode, shortCutTimeStampKeyCode, shortCutUndoKeyCode, shortCutRedoKeyCode, bidirectional.isChecked(), shortCutLRMKeyCode, shortCutRLMKeyCode, shortCutFindKeyCode);
            // Each notebook name returned is opened as a Notebook and has
            // textLayerPropertiesChanged called on it. An empty list skips this step.
            List<String> names = Notebook.getAllNotebooks(context);
            if (names.size() > 0) {
                for (String name : names) {
                    Notebook notebook = new Notebook(context, name);
                    notebook.textLayerPropertiesChanged();
                }
            }
        }
    }
}
