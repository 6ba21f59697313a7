/*
 * Keeps the settings dialog for the text tool: font family, style and size, a time-stamp variant,
 * one modifier key plus one key for each of fourteen editing actions, a bidirectional switch that
 * governs the LRM and RLM shortcuts, and a click-exchange check box. onCreateDialogView copies the
 * stored values from LectureNotesPrefs into fields, finds the widgets and sets them to match, and
 * attaches listeners. From then on the listeners keep the fields, the preview and the labels in
 * step with the user's choices. Nothing is stored until onDialogClosed gets a positive result,
 * which passes every field and both check boxes to LectureNotesPrefs.setTextTool in one call. The
 * full-screen choice made while building the view also picks the builder theme and the dialog
 * controller later.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * All edits live in the instance fields between opening and closing, so a cancelled dialog leaves
 * the stored preferences unchanged; the next opening reloads them.
 */
public class TextToolDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    // selectable shortcut keys; keyCharacters holds the matching label for each entry
    private static final int[] keyCodes = {
            KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E,
            KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_J,
            KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_O,
            KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_T,
            KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y,
            KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_PLUS, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_STAR,
            KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_EQUALS
    };
    /**
     * keyCharacters runs parallel to keyCodes: index i of each names the same key, and both hold
     * 41 entries (26 letters, 10 digits, then + - * / =). The shortcut seek bars use this index as
     * their position. Preferences store key codes rather than indices, so reordering both arrays
     * together only moves keys along the sliders. Changing one array without the other gives wrong
     * labels.
     */
    private static final char[] keyCharacters = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
            'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '-', '*', '/', '='
    };

    /**
     * Replaced by the app locale in onCreateDialogView. It is used only to format the font-size
     * percentage; shortcut labels always use Locale.ENGLISH.
     */
    private Locale locale = Locale.ENGLISH;
    /**
     * Filled on every onCreateDialogView from the general time-stamp format string.
     * timeStampVariant indexes into it, and its entries are also the popup menu titles that are
     * matched back to an index.
     */
    private String[] timeStamps;

    /**
     * Set in onCreateDialogView and read later by onPrepareDialogBuilder and showDialog. Until the
     * view has been built it keeps its false default.
     */
    private boolean fullScreen = false;
    /**
     * This field and the three below are working copies of the stored values; the defaults shown
     * here are overwritten as soon as the dialog view is created.
     */
    private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
    private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
    /**
     * Percentage of the base size, kept in the 25 to 300 range by the size seek bar (progress 0 to
     * 275 plus 25).
     */
    private float fontSize = 100f;
    /**
     * Index into timeStamps. The value -1 can appear when a menu title matches no entry; every
     * display falls back to entry 0 in that case, but -1 itself is what gets saved.
     */
    private int timeStampVariant = 0;

    /**
     * Modifier selector: 1 is Alt, 2 is Meta, and any other value is shown as Ctrl. Only 0, 1 and
     * 2 check a radio button.
     */
    private int shortCut = 0;
    /**
     * Each shortcut field holds an Android KeyEvent key code, not a position or a character. The
     * defaults below are replaced by stored values in onCreateDialogView.
     */
    private int shortCutDefaultStyleKeyCode = KeyEvent.KEYCODE_D;
    private int shortCutNormalKeyCode = KeyEvent.KEYCODE_N;
    private int shortCutItalicKeyCode = KeyEvent.KEYCODE_I;
    private int shortCutBoldKeyCode = KeyEvent.KEYCODE_B;
    private int shortCutSmallerKeyCode = KeyEvent.KEYCODE_MINUS;
    private int shortCutLargerKeyCode = KeyEvent.KEYCODE_PLUS;
    private int shortCutSubscriptKeyCode = KeyEvent.KEYCODE_Q;
    private int shortCutSuperscriptKeyCode = KeyEvent.KEYCODE_P;
    private int shortCutUnderlineKeyCode = KeyEvent.KEYCODE_U;
    private int shortCutTimeStampKeyCode = KeyEvent.KEYCODE_T;
    private int shortCutUndoKeyCode = KeyEvent.KEYCODE_Z;
    private int shortCutRedoKeyCode = KeyEvent.KEYCODE_Y;
    private int shortCutLRMKeyCode = KeyEvent.KEYCODE_L;
    private int shortCutRLMKeyCode = KeyEvent.KEYCODE_R;

    /**
     * All widget references stay null until onCreateDialogView assigns them, and every listener
     * below dereferences them without checks, so the listeners must only run once the view exists.
     */
    private RadioButton sansSerif = null, serif = null, monospace = null, normal = null, italic = null, bold = null, boldItalic = null;
    private TextPreview textPreview = null;
    private SeekBar size = null;
    private TextView sizeValue = null, timeStampValue = null;
    private RadioButton shortCutCtrl = null, shortCutAlt = null, shortCutMeta = null;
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
    private CheckBox exchangeClicks = null;

    /**
     * Kept so that preference reads and writes, string lookup and the popup menu all use the
     * context the preference was created with.
     */
    private final Context context;

    public TextToolDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TextToolDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Maps shortCut to the modifier name used as the label prefix. For example shortCut 2 gives
     * "Meta", while 0 or an unknown value such as 5 gives "Ctrl".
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

    /**
     * Linear search of keyCodes that returns the index of the first equal entry, or -1 when the
     * key code is not in the table. For example KEYCODE_D returns 3 and KEYCODE_MINUS returns 37.
     */
    private int keyCodeToPosition(int keyCode) {
        int position = -1;
        // The position == -1 test ends the loop at the first match, so later equal entries are
        // never reached.
        for (int i = 0; position == -1 && i < keyCodes.length; ++i) {
            if (keyCode == keyCodes[i])
                position = i;
        }
        return position;
    }

    /**
     * Turns a key code into its label character through the shared index, returning '?' when the
     * code is not one of the 41 selectable keys.
     */
    private char keyCodeToCharacter(int keyCode) {
        int position = keyCodeToPosition(keyCode);
        return (position != -1 ? keyCharacters[position] : '?');
    }

    /**
     * Builds the dialog content from the view made by the superclass, then loads the stored
     * settings and configures every widget. Order matters here. The settings must be loaded before
     * any label or slider is set, and every view a listener touches must be found before the radio
     * and check buttons are checked at the end, because checking them runs
     * onCheckedChangeListener. The fullScreen flag set here is used by the later dialog callbacks.
     */
    @Override
    public View onCreateDialogView() {
        View view=super.onCreateDialogView();
        // Values are read fresh on each call, so reopening the dialog discards any unsaved edits
        // left over in the fields.
        locale= LectureNotesPrefs.getLocale(context);
        fontFamily=LectureNotesPrefs.getTextToolFontFamily(context);
        fontStyle=LectureNotesPrefs.getTextToolFontStyle(context);
        fontSize=LectureNotesPrefs.getTextToolFontSize(context);
        timeStampVariant=LectureNotesPrefs.getTextToolTimeStampVariant(context);
        // The time-stamp list is rebuilt from this format string every time the view is created,
        // so it always matches the current resources.
        final String timeStampFormat= context.getString(R.string.general_time_stamp_format);
        timeStamps=StringTools.getTextTimeStamps(timeStampFormat);
        shortCut=LectureNotesPrefs.getTextToolShortCut(context);
        shortCutDefaultStyleKeyCode=LectureNotesPrefs.getTextToolShortCutDefaultStyle(context);
        shortCutNormalKeyCode=LectureNotesPrefs.getTextToolShortCutNormal(context);
        shortCutItalicKeyCode=LectureNotesPrefs.getTextToolShortCutItalic(context);
        shortCutBoldKeyCode=LectureNotesPrefs.getTextToolShortCutBold(context);
        shortCutSmallerKeyCode=LectureNotesPrefs.getTextToolShortCutSmaller(context);
        shortCutLargerKeyCode=LectureNotesPrefs.getTextToolShortCutLarger(context);
        shortCutSubscriptKeyCode=LectureNotesPrefs.getTextToolShortCutSubscript(context);
        shortCutSuperscriptKeyCode=LectureNotesPrefs.getTextToolShortCutSuperscript(context);
        shortCutUnderlineKeyCode=LectureNotesPrefs.getTextToolShortCutUnderline(context);
        shortCutTimeStampKeyCode=LectureNotesPrefs.getTextToolShortCutTimeStamp(context);
        shortCutUndoKeyCode=LectureNotesPrefs.getTextToolShortCutUndo(context);
        shortCutRedoKeyCode=LectureNotesPrefs.getTextToolShortCutRedo(context);
        shortCutLRMKeyCode=LectureNotesPrefs.getTextToolShortCutLRM(context);
        shortCutRLMKeyCode=LectureNotesPrefs.getTextToolShortCutRLM(context);
        // The same listener serves all ten radio buttons and the bidirectional box and tells them
        // apart by view id. It is attached before the initial check states are set further down.
        sansSerif=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_sans_serif);
        sansSerif.setOnCheckedChangeListener(onCheckedChangeListener);
        serif=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_serif);
        serif.setOnCheckedChangeListener(onCheckedChangeListener);
        monospace=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_monospace);
        monospace.setOnCheckedChangeListener(onCheckedChangeListener);
        normal=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_normal);
        normal.setOnCheckedChangeListener(onCheckedChangeListener);
        italic=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_italic);
        italic.setOnCheckedChangeListener(onCheckedChangeListener);
        bold=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_bold);
        bold.setOnCheckedChangeListener(onCheckedChangeListener);
        boldItalic=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_bold_italic);
        boldItalic.setOnCheckedChangeListener(onCheckedChangeListener);
        shortCutCtrl=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_ctrl);
        shortCutCtrl.setOnCheckedChangeListener(onCheckedChangeListener);
        shortCutAlt=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_alt);
        shortCutAlt.setOnCheckedChangeListener(onCheckedChangeListener);
        shortCutMeta=(RadioButton) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_meta);
        shortCutMeta.setOnCheckedChangeListener(onCheckedChangeListener);
        // The preview starts with the loaded family and style. Afterwards only the radio-button
        // cases of the listener update it; the font size is not passed to it here.
        textPreview=(TextPreview) view.findViewById(R.id.lecturenotesprefs_texttool_preview);
        textPreview.setFontFamily(fontFamily);
        textPreview.setFontStyle(fontStyle);
        // The preview text colour is always black, whatever the stored settings.
        textPreview.setFontColor(LectureNotes.getColor(context, R.color.black));
        sizeValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_size_value);
        // The "%.0f%%" pattern rounds to a whole number and adds a percent sign; for example 100.0
        // gives "100%" and 87.6 gives "88%".
        sizeValue.setText(String.format(locale, "%.0f%%", fontSize));
        timeStampValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_time_stamp_value);
        // A variant of -1 falls back to entry 0 for display. The spaces on both sides pad the
        // clickable label.
        timeStampValue.setText(" "+timeStamps[timeStampVariant==-1 ? 0 : timeStampVariant]+" ");
        // Tapping the time-stamp label opens the popup menu in onClickListener; this is the only
        // click target in the dialog.
        timeStampValue.setOnClickListener(onClickListener);
        shortCutDefaultStyleValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_default_style_value);
        // Each shortcut label is the modifier name, a hyphen and the key character, for example
        // shortCut 0 with KEYCODE_D gives "Ctrl-D". The same format is rebuilt whenever the
        // modifier or that key changes.
        shortCutDefaultStyleValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutDefaultStyleKeyCode)));
        shortCutNormalValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_normal_value);
        shortCutNormalValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutNormalKeyCode)));
        shortCutItalicValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_italic_value);
        shortCutItalicValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutItalicKeyCode)));
        shortCutBoldValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_bold_value);
        shortCutBoldValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutBoldKeyCode)));
        shortCutSmallerValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_smaller_value);
        shortCutSmallerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSmallerKeyCode)));
        shortCutLargerValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_larger_value);
        shortCutLargerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLargerKeyCode)));
        shortCutSubscriptValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_subscript_value);
        shortCutSubscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSubscriptKeyCode)));
        shortCutSuperscriptValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_superscript_value);
        shortCutSuperscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSuperscriptKeyCode)));
        shortCutUnderlineValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_underline_value);
        shortCutUnderlineValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUnderlineKeyCode)));
        shortCutTimeStampValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_time_stamp_value);
        shortCutTimeStampValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutTimeStampKeyCode)));
        shortCutUndoValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_undo_value);
        shortCutUndoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUndoKeyCode)));
        shortCutRedoValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_redo_value);
        shortCutRedoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRedoKeyCode)));
        // The LRM and RLM caption views are looked up only so they can be enabled or disabled
        // together with their slider and label when the bidirectional box changes.
        shortCutLRMText=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_lrm_text);
        shortCutLRMValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_lrm_value);
        shortCutLRMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLRMKeyCode)));
        shortCutRLMText=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_rlm_text);
        shortCutRLMValue=(TextView) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_rlm_value);
        shortCutRLMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRLMKeyCode)));
        // font size ranges from 25% to 300%
        size=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_size);
        // A max of 275 gives 276 positions; adding 25 maps them to 25% through 300%.
        size.setMax(275);
        // Progress is the font size minus 25, truncated to an int. For example 100% sits at
        // position 75 and 62.9% at position 37.
        size.setProgress((int)(fontSize-25f));
        // The listener is attached only after the starting position is set, so that setup does not
        // run the handler.
        size.setOnSeekBarChangeListener(sizeSeekBarListener);
        shortCutDefaultStyle=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_default_style);
        // With 41 selectable keys the maximum is 40, so every position the bar can report is a
        // valid index into keyCodes.
        shortCutDefaultStyle.setMax(keyCodes.length-1);
        // The stored key code is turned back into its index, for example KEYCODE_D into 3. The
        // same pattern repeats for each of the thirteen sliders below, and each listener is
        // attached only after its position is set.
        shortCutDefaultStyle.setProgress(keyCodeToPosition(shortCutDefaultStyleKeyCode));
        shortCutDefaultStyle.setOnSeekBarChangeListener(shortCutDefaultStyleSeekBarListener);
        shortCutNormal=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_normal);
        shortCutNormal.setMax(keyCodes.length-1);
        shortCutNormal.setProgress(keyCodeToPosition(shortCutNormalKeyCode));
        shortCutNormal.setOnSeekBarChangeListener(shortCutNormalSeekBarListener);
        shortCutItalic=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_italic);
        shortCutItalic.setMax(keyCodes.length-1);
        shortCutItalic.setProgress(keyCodeToPosition(shortCutItalicKeyCode));
        shortCutItalic.setOnSeekBarChangeListener(shortCutItalicSeekBarListener);
        shortCutBold=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_bold);
        shortCutBold.setMax(keyCodes.length-1);
        shortCutBold.setProgress(keyCodeToPosition(shortCutBoldKeyCode));
        shortCutBold.setOnSeekBarChangeListener(shortCutBoldSeekBarListener);
        shortCutSmaller=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_smaller);
        shortCutSmaller.setMax(keyCodes.length-1);
        shortCutSmaller.setProgress(keyCodeToPosition(shortCutSmallerKeyCode));
        shortCutSmaller.setOnSeekBarChangeListener(shortCutSmallerSeekBarListener);
        shortCutLarger=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_larger);
        shortCutLarger.setMax(keyCodes.length-1);
        shortCutLarger.setProgress(keyCodeToPosition(shortCutLargerKeyCode));
        shortCutLarger.setOnSeekBarChangeListener(shortCutLargerSeekBarListener);
        shortCutSubscript=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_subscript);
        shortCutSubscript.setMax(keyCodes.length-1);
        shortCutSubscript.setProgress(keyCodeToPosition(shortCutSubscriptKeyCode));
        shortCutSubscript.setOnSeekBarChangeListener(shortCutSubscriptSeekBarListener);
        shortCutSuperscript=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_superscript);
        shortCutSuperscript.setMax(keyCodes.length-1);
        shortCutSuperscript.setProgress(keyCodeToPosition(shortCutSuperscriptKeyCode));
        shortCutSuperscript.setOnSeekBarChangeListener(shortCutSuperscriptSeekBarListener);
        shortCutUnderline=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_underline);
        shortCutUnderline.setMax(keyCodes.length-1);
        shortCutUnderline.setProgress(keyCodeToPosition(shortCutUnderlineKeyCode));
        shortCutUnderline.setOnSeekBarChangeListener(shortCutUnderlineSeekBarListener);
        shortCutTimeStamp=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_time_stamp);
        shortCutTimeStamp.setMax(keyCodes.length-1);
        shortCutTimeStamp.setProgress(keyCodeToPosition(shortCutTimeStampKeyCode));
        shortCutTimeStamp.setOnSeekBarChangeListener(shortCutTimeStampSeekBarListener);
        shortCutUndo=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_undo);
        shortCutUndo.setMax(keyCodes.length-1);
        shortCutUndo.setProgress(keyCodeToPosition(shortCutUndoKeyCode));
        shortCutUndo.setOnSeekBarChangeListener(shortCutUndoSeekBarListener);
        shortCutRedo=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_redo);
        shortCutRedo.setMax(keyCodes.length-1);
        shortCutRedo.setProgress(keyCodeToPosition(shortCutRedoKeyCode));
        shortCutRedo.setOnSeekBarChangeListener(shortCutRedoSeekBarListener);
        shortCutLRM=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_lrm);
        shortCutLRM.setMax(keyCodes.length-1);
        shortCutLRM.setProgress(keyCodeToPosition(shortCutLRMKeyCode));
        shortCutLRM.setOnSeekBarChangeListener(shortCutLRMSeekBarListener);
        shortCutRLM=(SeekBar) view.findViewById(R.id.lecturenotesprefs_texttool_shortcut_rlm);
        shortCutRLM.setMax(keyCodes.length-1);
        shortCutRLM.setProgress(keyCodeToPosition(shortCutRLMKeyCode));
        shortCutRLM.setOnSeekBarChangeListener(shortCutRLMSeekBarListener);
        // Only the bidirectional box gets the shared listener, because it has to enable or disable
        // the LRM and RLM controls as it changes.
        bidirectional=(CheckBox) view.findViewById(R.id.lecturenotesprefs_texttool_bidirectional);
        bidirectional.setOnCheckedChangeListener(onCheckedChangeListener);
        // This box has no listener; its state is read only when the dialog closes with a positive
        // result.
        exchangeClicks=(CheckBox) view.findViewById(R.id.lecturenotesprefs_texttool_exchange_clicks);
        // The widgets are checked here, after all listeners and labels exist. When a call changes
        // a button's state it runs onCheckedChangeListener, which writes the same value back into
        // the field and refreshes the preview or labels, so those views must already be assigned.
        switch(fontFamily){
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
        switch(fontStyle){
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
        // A value outside 0 to 2 leaves all three modifier buttons unchecked, while the labels
        // above already read "Ctrl".
        switch(shortCut){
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
        // Checking the box runs the listener, which enables the six LRM and RLM views. Otherwise
        // they are disabled directly, because leaving the box unchanged raises no change event.
        if(LectureNotesPrefs.getTextToolBidirectional(context)) {
            bidirectional.setChecked(true);
        } else {
            shortCutLRMText.setEnabled(false);
            shortCutLRM.setEnabled(false);
            shortCutLRMValue.setEnabled(false);
            shortCutRLMText.setEnabled(false);
            shortCutRLM.setEnabled(false);
            shortCutRLMValue.setEnabled(false);
        }
        if(LectureNotesPrefs.getTextToolExchangeClicks(context))
            exchangeClicks.setChecked(true);
        // The full-screen decision is made once per view and kept in the field for
        // onPrepareDialogBuilder and showDialog; the matching padding is applied straight away.
        this.fullScreen=Communication.willShowFullScreen(view);
        if(this.fullScreen)
            Communication.setFullScreenDialogPadding(view);
        else
            Communication.setDialogPadding(view);
        return view;
    }

    /**
     * Picks the builder theme that matches the fullScreen flag, then lets the superclass finish
     * setting up the builder.
     */
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if(fullScreen)
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        else
            Communication.setAlertDialogBuilderTheme(builder);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * The superclass creates and shows the dialog first, so getDialog() returns the new dialog
     * when the full-screen controller is attached.
     */
    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if(fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    /**
     * Only a positive result stores anything. The fields carry every choice made in the dialog,
     * while the two check boxes are read directly, so this relies on the view created by
     * onCreateDialogView still being assigned.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            LectureNotesPrefs.setTextTool(context, fontFamily, fontStyle, fontSize, timeStampVariant,
                    shortCut, shortCutDefaultStyleKeyCode, shortCutNormalKeyCode, shortCutItalicKeyCode,
                    shortCutBoldKeyCode, shortCutSmallerKeyCode, shortCutLargerKeyCode,
                    shortCutSubscriptKeyCode, shortCutSuperscriptKeyCode, shortCutUnderlineKeyCode,
                    shortCutTimeStampKeyCode, shortCutUndoKeyCode, shortCutRedoKeyCode,
                    bidirectional.isChecked(), shortCutLRMKeyCode, shortCutRLMKeyCode,
                    exchangeClicks.isChecked());
        }
    }

    /**
     * Handles clicks for the time-stamp label only; it opens a popup menu listing every entry of
     * timeStamps.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switch allows for other ids, but only the time-stamp label registers this
            // listener.
            switch(v.getId()){
                case R.id.lecturenotesprefs_texttool_time_stamp_value:
                    PopupMenu menu = new PopupMenu(context, v);
                    Menu menuItems = menu.getMenu();
                    // Items are added in array order with the time-stamp text as their title, so
                    // the title is the only link from a chosen item back to its index.
                    for(int i=0; i<timeStamps.length; ++i)
                        menuItems.add(timeStamps[i]);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The index is recovered by comparing the chosen title with each entry
                            // and stopping at the first equal one. If two entries had the same
                            // text, the earlier index would be kept.
                            final String timeStampText=item.getTitle().toString();
                            timeStampVariant=-1;
                            for(int i=0; timeStampVariant==-1 && i<timeStamps.length; ++i){
                                if(timeStamps[i].equals(timeStampText))
                                    timeStampVariant=i;
                            }
                            // Without a match the variant stays -1, and the label falls back to
                            // entry 0 with the same space padding as in onCreateDialogView.
                            timeStampValue.setText(" "+timeStamps[timeStampVariant!=-1 ? timeStampVariant : 0]+" ");
                            return true;
                        }
                    });
                    // Any exception or error raised while showing the menu is caught and dropped,
                    // so the dialog stays open with no menu and no change.
                    try {
                        menu.show();
                    } catch(Exception | Error e){
                    }
                break;
            }
        }
    };

    /**
     * One handler for all radio buttons and the bidirectional box, told apart by view id. It
     * updates the working fields and whatever display depends on them, and no preference is
     * written here.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Change events from a disabled button are ignored, so a disabled button never changes
            // a field even if its state is set from code.
            if(!buttonView.isEnabled())
                return;
            switch (buttonView.getId()){
                // Unlike the other cases this one acts on both states: checking enables and
                // unchecking disables the caption, slider and label of both LRM and RLM.
                case R.id.lecturenotesprefs_texttool_bidirectional:
                    shortCutLRMText.setEnabled(isChecked);
                    shortCutLRM.setEnabled(isChecked);
                    shortCutLRMValue.setEnabled(isChecked);
                    shortCutRLMText.setEnabled(isChecked);
                    shortCutRLM.setEnabled(isChecked);
                    shortCutRLMValue.setEnabled(isChecked);
                break;
                // A button that is being unchecked also reports here with isChecked false, so each
                // font case acts only when its own button becomes checked.
                case R.id.lecturenotesprefs_texttool_sans_serif:
                    if(isChecked) {
                        fontFamily = Notebook.FontFamily.SansSerif;
                        textPreview.setFontFamily(fontFamily);
                    }
                break;
                case R.id.lecturenotesprefs_texttool_serif:
                    if(isChecked) {
                        fontFamily = Notebook.FontFamily.Serif;
                        textPreview.setFontFamily(fontFamily);
                    }
                break;
                case R.id.lecturenotesprefs_texttool_monospace:
                    if(isChecked) {
                        fontFamily = Notebook.FontFamily.Monospace;
                        textPreview.setFontFamily(fontFamily);
                    }
                break;
                // Style works the same way as family: the newly checked button sets fontStyle and
                // applies it to the preview.
                case R.id.lecturenotesprefs_texttool_normal:
                    if(isChecked) {
                        fontStyle = Notebook.FontStyle.Normal;
                        textPreview.setFontStyle(fontStyle);
                    }
                break;
                case R.id.lecturenotesprefs_texttool_italic:
                    if(isChecked) {
                        fontStyle = Notebook.FontStyle.Italic;
                        textPreview.setFontStyle(fontStyle);
                    }
                break;
                case R.id.lecturenotesprefs_texttool_bold:
                    if(isChecked) {
                        fontStyle = Notebook.FontStyle.Bold;
                        textPreview.setFontStyle(fontStyle);
                    }
                break;
                case R.id.lecturenotesprefs_texttool_bold_italic:
                    if(isChecked) {
                        fontStyle = Notebook.FontStyle.BoldItalic;
                        textPreview.setFontStyle(fontStyle);
                    }
                break;
                // Selecting a modifier changes the prefix of all fourteen shortcut labels, so
                // every one is rebuilt with the new name. The chosen keys themselves are
                // unchanged.
                case R.id.lecturenotesprefs_texttool_shortcut_ctrl:
                    if(isChecked) {
                        // shortCut must be assigned before the labels are rebuilt, because
                        // shortCutToString reads it.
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
                    }
                break;
                // Same as the Ctrl case with shortCut 1, so each label reads for example "Alt-D".
                case R.id.lecturenotesprefs_texttool_shortcut_alt:
                    if(isChecked) {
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
                    }
                break;
                // Same as the Ctrl case with shortCut 2, so each label reads for example "Meta-D".
                case R.id.lecturenotesprefs_texttool_shortcut_meta:
                    if(isChecked) {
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
                    }
                break;
            }
        }
    };

    /**
     * Maps the font-size slider position back to a percentage and refreshes its label. It runs for
     * any change of progress once it is attached.
     */
    private final SeekBar.OnSeekBarChangeListener sizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The inverse of the setup mapping: position 0 gives 25%, position 75 gives 100% and
            // position 275 gives 300%.
            fontSize=25f+(float)(progress);
            sizeValue.setText(String.format(locale, "%.0f%%", fontSize));
        }

        // The tracking callbacks are required by the interface but have nothing to do; the value
        // is taken on every progress change instead.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Each shortcut slider uses its own listener of this form. The position indexes keyCodes
     * directly, which is always in range because every max is keyCodes.length - 1, and the label
     * is rebuilt with the current modifier.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutDefaultStyleSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // For example position 3 stores KEYCODE_D and the label becomes "Ctrl-D" when shortCut
            // is 0.
            shortCutDefaultStyleKeyCode = keyCodes[progress];
            shortCutDefaultStyleValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutDefaultStyleKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Normal shortcut: position 13 gives KEYCODE_N and the label "Ctrl-N"
     * under Ctrl.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutNormalSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutNormalKeyCode = keyCodes[progress];
            shortCutNormalValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutNormalKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Italic shortcut: position 8 gives KEYCODE_I.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutItalicSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutItalicKeyCode = keyCodes[progress];
            shortCutItalicValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutItalicKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Bold shortcut: position 1 gives KEYCODE_B.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutBoldSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutBoldKeyCode = keyCodes[progress];
            shortCutBoldValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutBoldKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Smaller shortcut: its default KEYCODE_MINUS sits at position 37.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutSmallerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutSmallerKeyCode = keyCodes[progress];
            shortCutSmallerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSmallerKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Larger shortcut: its default KEYCODE_PLUS sits at position 36.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutLargerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutLargerKeyCode = keyCodes[progress];
            shortCutLargerValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLargerKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Subscript shortcut: position 16 gives KEYCODE_Q.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutSubscriptSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutSubscriptKeyCode = keyCodes[progress];
            shortCutSubscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSubscriptKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Superscript shortcut: position 15 gives KEYCODE_P.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutSuperscriptSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutSuperscriptKeyCode = keyCodes[progress];
            shortCutSuperscriptValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutSuperscriptKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Underline shortcut: position 20 gives KEYCODE_U.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutUnderlineSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutUnderlineKeyCode = keyCodes[progress];
            shortCutUnderlineValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUnderlineKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the TimeStamp shortcut: position 19 gives KEYCODE_T.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutTimeStampSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutTimeStampKeyCode = keyCodes[progress];
            shortCutTimeStampValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutTimeStampKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Undo shortcut: position 25 gives KEYCODE_Z.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutUndoSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutUndoKeyCode = keyCodes[progress];
            shortCutUndoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutUndoKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the Redo shortcut: position 24 gives KEYCODE_Y.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutRedoSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutRedoKeyCode = keyCodes[progress];
            shortCutRedoValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRedoKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the LRM shortcut: position 11 gives KEYCODE_L. The slider may be disabled
     * while the bidirectional box is unchecked, but the chosen key is still saved.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutLRMSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutLRMKeyCode = keyCodes[progress];
            shortCutLRMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutLRMKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same mapping for the RLM shortcut: position 17 gives KEYCODE_R. As with LRM, the value is
     * saved whatever the state of the bidirectional box.
     */
    private final SeekBar.OnSeekBarChangeListener shortCutRLMSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shortCutRLMKeyCode = keyCodes[progress];
            shortCutRLMValue.setText(String.format(Locale.ENGLISH, "%s-%c", shortCutToString(), keyCodeToCharacter(shortCutRLMKeyCode)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
