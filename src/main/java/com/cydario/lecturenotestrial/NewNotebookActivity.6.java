package com.cydario.lecturenotestrial;

import android.app.ActionBar;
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
import android.view.View.OnHoverListener;
import android.view.View.OnLongClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

// The new notebook activity
public class NewNotebookActivity extends Activity {

    private boolean useDarkTheme = false;
    private int dialogSize = 0;
    private boolean useElaborateIcons = false;
    private boolean chromebookDevice = false;
    private boolean selectColorsRGB = false;
    private String  path = "";
    private String  name = "Notebook";
    private float   screenDensityScale = 1.0f;
    private int     width = 1280;
    private int     height = 1811;
    private boolean zoomOn = false;
    private float   zoom = 1.0f;
    private Notebook.PaperPattern pattern = Notebook.defaultPattern;
    private float   scale = 0.5f;
    private boolean textLayerSettings = false;
    private Bitmap  imageBitmap = null;
    private String  customPaperJavaScript = "";
    private long    changeTimeStamp = 0;
    private int     paperColor = 0;
    private int     patternColor = 0;
    private int     coverColor = 0;
    private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
    private Bitmap  coverImageBitmap = null;
    private NotebookCoverView    coverView    = null;
    private BitmapCoverWithNameView bitmapView = null;
    private PaperView            paperView    = null;
    private TextView             pathChangeView = null;
    private TextView             pathView     = null;
    private EditText             nameView     = null;
    private EditText             widthView    = null;
    private EditText             heightView   = null;
    private CheckBox             paperZoomOn  = null;
    private SeekBar              paperZoom    = null;
    private SeekBar              paperPatternSize = null;
    private TextView             paperPatternSizeText = null;
    private RadioButton          textLayerStandardSettingsButton = null;
    private RadioButton          textLayerCustomSettingsButton = null;
    private ColorPickerView      paperColorPicker = null;
    private TextView             paperColorPickerText = null;
    private ColorPickerView      patternColorPicker = null;
    private TextView             patternColorPickerText = null;
    private TextView             patternColorPickerTextRed = null;
    private TextView             patternColorPickerTextGreen = null;
    private TextView             patternColorPickerTextBlue = null;
    private ColorPickerView      coverColorPicker = null;
    private TextView             coverColorPickerText = null;
    private RadioGroup           paperGroupPlainRuled = null;
    private RadioGroup           paperGroupCheckeredImage = null;
    private RadioGroup           paperGroupCustom = null;
    private RadioButton          paperPlainButton = null;
    private RadioButton          paperRuledButton = null;
    private RadioButton          paperCheckeredButton = null;
    private RadioButton          paperImageButton = null;
    private RadioButton          paperCustomButton = null;
    private TextView             cancelItem   = null;
    private TextView             createItem   = null;
    private TextView             createAndOpenItem = null;
    private boolean              customMenuItemsSet = false;
    
    
    /* Updates the content of the dialog so that the UI is in sync with the fields */
    private void fillDialog() {
        // Update cover display
        if (useElaborateIcons) {
            coverView.setVisibility(View.GONE);
            bitmapView.setVisibility(View.VISIBLE);
            bitmapView.setDefaultCoverColor(coverColor);
            // Drawing is re-enabled only after all the cover properties are set, so the view is
            // redrawn once with the final state.
            bitmapView.doNotDraw(false); // Updates the view after previous changes
        }
        else {
            coverView.setVisibility(View.VISIBLE);
            bitmapView.setVisibility(View.GONE);
            coverView.setDefaultName(name);
            coverView.setDefaultCoverColor(coverColor);
            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
            // Only the two styles without a label hide the label; skeuomorphic drawing is turned
            // on by the two styles whose names contain Skeuomorphic.
            coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || 
                                                       coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
            coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic || 
                                                         coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
            coverView.doNotDraw(false); // Updates the view after previous changes
        }
        // Update paper view
        paperView.setPattern(pattern); 
        paperView.setImageBitmap(imageBitmap);
        // An empty script string is passed on as null.
        paperView.setCustomPaperJavaScript(customPaperJavaScript.isEmpty() ? null : customPaperJavaScript);
        paperView.doNotDraw(false); // Updates the view after previous changes
        // Update path view
        if (path.isEmpty()) {
            // When the default typeface fakes italic, a six-per-em space is appended to the italic
            // placeholder text.
            String text = getString(R.string.general_notebooksboard)+(EditableTools.isDefaultTypefaceFakeItalic()?"\u2006":"");
            Spannable spanText = new SpannableStringBuilder(text);
            spanText.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                    
            pathView.setText(spanText);
        } else {
            pathView.setText(path);
        }
        // Limit the path view width once the path line has been laid out
        pathView.postDelayed(new Runnable()
                                 {
                                 @Override public void run()
                                   {
                                     final LinearLayout mainLayoutLineParent = (LinearLayout)findViewById(R.id.newnotebook_path_line);
                                     final TextView     mainLayoutLineText   = (TextView)(findViewById(R.id.newnotebook_path_text));
                                     // Widths are 0 until layout has happened, so the max width
                                     // cannot be computed yet.
                                     if (mainLayoutLineParent.getWidth() <= 0 || mainLayoutLineText.getWidth() <= 0 || pathChangeView.getWidth() <= 0) {
                                       if (!isFinishing()) {
                                         // Retries every 100 ms but stops once the activity is
                                         // finishing, so the runnable does not keep reposting
                                         // after the dialog closes.
                                         pathView.postDelayed(this, 100); // Not laid out yet but Activity is still running, let's try again later
                                       }
                                       return;
                                     }
                                     // Compute and set max width
                                     switch (dialogSize) {
                                       case 2:
                                         pathView.setMaxWidth(mainLayoutLineParent.getWidth()-mainLayoutLineText.getWidth()-(int)(screenDensityScale*5.0f)-pathChangeView.getWidth());
                                         break;
                                       case 1:
                                         pathView.setMaxWidth(mainLayoutLineParent.getWidth()-mainLayoutLineText.getWidth()-(int)(screenDensityScale*7.5f)-pathChangeView.getWidth());
                                         break;
                                       default:
                                         pathView.setMaxWidth(mainLayoutLineParent.getWidth()-mainLayoutLineText.getWidth()-(int)(screenDensityScale*10.0f)-pathChangeView.getWidth());
                                         break;
                                     }
                                   }
                                 },                                   
                            100);

        // Puts the cursor at the end of the name and clears any earlier error marks on the text
        // fields.
        nameView.setText(name);     nameView.setSelection(name.length()); nameView.setError(null);
        widthView.setText(Integer.toString(width)); widthView.setError(null);
        heightView.setText(Integer.toString(height)); heightView.setError(null);
        paperZoomOn.setChecked(zoomOn);
        // Maps zoom 0.25..10.0 onto seek bar progress 0..195, so one step is 0.05 zoom; for
        // example zoom 1.0 gives (0.75/9.75)*195 = 15, plus 0.5 for rounding, so progress 15.
        paperZoom.setProgress((int)((zoom-0.25f)/9.75f*195.0f+.5f));
        if (textLayerSettings) {
          textLayerCustomSettingsButton.setChecked(true);
        }
        else {
          textLayerStandardSettingsButton.setChecked(true);
        }
        // Plain and Image papers have no pattern, so the pattern size and pattern color widgets
        // are disabled.
        if (pattern == Notebook.PaperPattern.Plain || pattern == Notebook.PaperPattern.Image) {
          paperPatternSize.setEnabled(false);
          paperPatternSizeText.setEnabled(false);
          patternColorPicker.setEnabled(false);          
          patternColorPickerText.setEnabled(false);          
          patternColorPickerTextRed.setEnabled(false);          
          patternColorPickerTextGreen.setEnabled(false);          
          patternColorPickerTextBlue.setEnabled(false);          
          // The paper choices are spread over three radio groups, so the groups that do not hold
          // the selected button must be cleared by hand to keep a single selection.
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
          }
          else {
            paperCustomButton.setChecked(true);
            paperGroupPlainRuled.clearCheck();
            paperGroupCheckeredImage.clearCheck();
          }
        }
        // Maps the pattern scale onto progress with 1.5 at 100; for example scale 0.5 gives 33.3,
        // plus 0.5 for rounding, so progress 33.
        paperPatternSize.setProgress((int)(scale/1.5f*100.0f+.5f));

        // Showing either the standard color pickers or the RGB entry widgets depending on the preferences
        LinearLayout paperColorBoxRGB = (LinearLayout) findViewById(R.id.newnotebook_paper_color_picker_rgb);
        LinearLayout patternColorBoxRGB = (LinearLayout) findViewById(R.id.newnotebook_pattern_color_picker_rgb);
        LinearLayout coverColorBoxRGB = (LinearLayout) findViewById(R.id.newnotebook_cover_color_picker_rgb);
        // The preference is read again on every fill, so a change made elsewhere takes effect the
        // next time the dialog is filled.
        selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(this);
        if (selectColorsRGB) {
          paperColorPicker.setVisibility(View.GONE);
          patternColorPicker.setVisibility(View.GONE);
          coverColorPicker.setVisibility(View.GONE);
          paperColorBoxRGB.setVisibility(View.VISIBLE);
          patternColorBoxRGB.setVisibility(View.VISIBLE);
          coverColorBoxRGB.setVisibility(View.VISIBLE);
          // In RGB mode the label texts are truncated at the start; in picker mode they are reset
          // to their names and truncated at the end.
          paperColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
          patternColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
          coverColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
        }
        else {
          paperColorPicker.setVisibility(View.VISIBLE);
          patternColorPicker.setVisibility(View.VISIBLE);
          coverColorPicker.setVisibility(View.VISIBLE);
          paperColorBoxRGB.setVisibility(View.GONE);
          patternColorBoxRGB.setVisibility(View.GONE);
          coverColorBoxRGB.setVisibility(View.GONE);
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
        
        // Determine if the Create buttons are to be enabled or disabled
        boolean isDisabled = 
          name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
          !Notebook.isNameAvailableForNotebook(this, path, name) || 
          width < 100 || width > Notebook.widthMax ||
          height < 100 || height > Notebook.heightMax;
        // The timestamp is 0 while the parameters are valid; otherwise it is set to one second
        // past the current uptime.
        changeTimeStamp = !isDisabled ? 0 : SystemClock.uptimeMillis()+1000;
    }
    
    
    /* Set up action item onClick actions and the onLongClick and onHover feedback */
    private void setUpMenu() {
      // Long click feedback before Android 8
      final OnLongClickListener onLongClickListener;
      // Long click feedback is needed only before Android O; from O on, the content description is
      // set as a tooltip instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        onLongClickListener = new OnLongClickListener() { 
            public boolean onLongClick(View view) {
              int x; int y;
              final int gravity = Gravity.RIGHT;
              // Place the snack below the view clicked
              int[] locationOnScreen = new int[2] ; locationOnScreen[0] = 0 ; locationOnScreen[1] = 0 ;
              view.getLocationOnScreen(locationOnScreen);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // From Android N on, the real display metrics are used, so that the width includes
                // the screen decorations the snack offset is measured against.
                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                if (chromebookDevice) {
                  // Place the snack horizontally centered on the view
                  x = (view.getWidth()-displayMetrics.widthPixels)/2+locationOnScreen[0];
                  y = locationOnScreen[1]+view.getHeight()-LectureNotes.getSnackVerticalOffset(NewNotebookActivity.this);
                  Snack toast = Snack.makeText(NewNotebookActivity.this, view.getContentDescription(), Snack.Type.Custom);
                  toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, x, y);
                  toast.show();
                  // Records the vertical offset of the snack just shown; the next long click reads
                  // it back through getSnackVerticalOffset.
                  LectureNotes.updateSnackVerticalOffset(NewNotebookActivity.this, toast, y);
                  return true;
                }
                // With right gravity the offset is measured from the right screen edge; for
                // example, on a 1000 px screen a 100 px view at x=800 gives 1000-50-800 = 150, so
                // the snack's right edge lines up with the view's center.
                x = displayMetrics.widthPixels-view.getWidth()/2-locationOnScreen[0];
              } else {
                x = getResources().getDisplayMetrics().widthPixels-view.getWidth()/2-locationOnScreen[0];
              }
              y = locationOnScreen[1]+view.getHeight()-LectureNotes.getSnackVerticalOffset(NewNotebookActivity.this);
              Snack toast = Snack.makeText(NewNotebookActivity.this, view.getContentDescription(), Snack.Type.Custom);
              toast.setGravity(gravity|Gravity.TOP, x, y);
              toast.show();
              LectureNotes.updateSnackVerticalOffset(NewNotebookActivity.this, toast, y);
              return true; 
            } 
        }; 
      }
      else {
        onLongClickListener = null;
      }
      // On Chromebook, hovering with the mouse shows the snack after a short delay
      final OnHoverListener onHoverListener;
      // Hover snacks are needed only before Android O, because O and later use tooltips instead,
      // and only on Chromebook, where mouse hover is expected.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice) { onHoverListener = new OnHoverListener() {
          private long snackCounter = 0;
          @Override public boolean onHover(final View view, final MotionEvent event) {
            if ((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) &&
                event.getSource() == InputDevice.SOURCE_MOUSE) { // cancel pending snack if any of the following happens...
              // Every hover enter or exit bumps the counter, which invalidates any snack still
              // waiting to be shown.
              ++snackCounter;
              Snack.cancel(Snack.Type.Custom);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER && event.getSource() == InputDevice.SOURCE_MOUSE) {
              int x; int y;
              final int gravity = Gravity.RIGHT;
              // Place the snack below the view hovered...
              int[] locationOnScreen = new int[2] ; locationOnScreen[0] = 0 ; locationOnScreen[1] = 0 ;
              view.getLocationOnScreen(locationOnScreen);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                if (chromebookDevice) {
                  // Place the snack horizontally centered on the view
                  x = (view.getWidth()-displayMetrics.widthPixels)/2+locationOnScreen[0];
                  y = locationOnScreen[1]+view.getHeight()-LectureNotes.getSnackVerticalOffset(NewNotebookActivity.this);
                  // The delayed runnable shows the snack only if the counter still holds this
                  // value after 500 ms, that is, if the mouse has not entered or left a view in
                  // the meantime.
                  final long actionSnackCounter = ++snackCounter;
                  final Snack actionSnack = Snack.makeText(NewNotebookActivity.this, view.getContentDescription(), Snack.Type.Custom);
                  actionSnack.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, x, y);
                  view.postDelayed(new Runnable() {
                      @Override public void run() {
                        if (actionSnackCounter == snackCounter && actionSnack != null) { // No hover change in the meantime -> show snack
                          actionSnack.show();
                          LectureNotes.updateSnackVerticalOffset(NewNotebookActivity.this, actionSnack, y);
                        }
                      }
                    }, 
                    500);
                  return true;
                }
                x = displayMetrics.widthPixels-view.getWidth()/2-locationOnScreen[0];
              } else {
                x = getResources().getDisplayMetrics().widthPixels-view.getWidth()/2-locationOnScreen[0];
              }
              y = locationOnScreen[1]+view.getHeight()-LectureNotes.getSnackVerticalOffset(NewNotebookActivity.this);
              final long actionSnackCounter = ++snackCounter;
              final Snack actionSnack = Snack.makeText(NewNotebookActivity.this, view.getContentDescription(), Snack.Type.Custom);
              actionSnack.setGravity(gravity|Gravity.TOP, x, y);
              view.postDelayed(new Runnable() {
                  @Override public void run() {
                    if (actionSnackCounter == snackCounter && actionSnack != null) { // No hover change in the meantime -> show snack
                      actionSnack.show();
                      LectureNotes.updateSnackVerticalOffset(NewNotebookActivity.this, actionSnack, y);
                    }
                  }
                }, 
                500);
              return true;
            }
            // Consumes every hover event, including those from sources other than the mouse.
            return true;
          }
        }; 
      } else {
        onHoverListener = null;
      }
      
      // Click listeners
      ActionBar actionBar = getActionBar();
      // The action bar must already have its custom view installed, since the three items are
      // looked up inside it.
      View customView = actionBar.getCustomView();
      // Enabling "Cancel"/"Create"/"Create and Open" action item behaviors
      cancelItem = ((TextView)(customView.findViewById(R.id.newnotebook_cancel)));
      cancelItem.setOnClickListener(onClickListener);
      // Each action item gets a tooltip on O and later; on older versions it gets the long click
      // listener from Ice Cream Sandwich on, and the hover listener on Chromebook.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        cancelItem.setTooltipText(cancelItem.getContentDescription());
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          cancelItem.setOnLongClickListener(onLongClickListener);
        }
        if (chromebookDevice) {
          cancelItem.setOnHoverListener(onHoverListener);
        }
      }
      createItem = ((TextView)(customView.findViewById(R.id.newnotebook_create)));
      createItem.setOnClickListener(onClickListener);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createItem.setTooltipText(createItem.getContentDescription());
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          createItem.setOnLongClickListener(onLongClickListener);
        }
        if (chromebookDevice) {
          createItem.setOnHoverListener(onHoverListener);
        }
      }
      createAndOpenItem = ((TextView)(customView.findViewById(R.id.newnotebook_create_and_open)));
      createAndOpenItem.setOnClickListener(onClickListener);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createAndOpenItem.setTooltipText(createAndOpenItem.getContentDescription());
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          createAndOpenItem.setOnLongClickListener(onLongClickListener);
        }
        if (chromebookDevice) {
          createAndOpenItem.setOnHoverListener(onHoverListener);
        }
      }
      // Shows the "Create" items as disabled if the notebook parameters are invalid
      boolean isDisabled = 
        name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
        !Notebook.isNameAvailableForNotebook(this, path, name) || 
        width < 100 || width > Notebook.widthMax ||
        height < 100 || height > Notebook.heightMax;
      // Disabled items also get the disabled icon, chosen by theme and Android version.
      createItem.setEnabled(!isDisabled);
      createAndOpenItem.setEnabled(!isDisabled);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,isDisabled?useDarkTheme?R.drawable.ic_menu_tagger_disabled_dark:R.drawable.ic_menu_search_tagger_disabled:useDarkTheme?R.drawable.ic_menu_tagger_dark:R.drawable.ic_menu_search_tagger),null,null,null);
        createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,isDisabled?useDarkTheme?R.drawable.ic_menu_tagger_disabled_dark:R.drawable.ic_menu_search_tagger_disabled:useDarkTheme?R.drawable.ic_menu_tagger_dark:R.drawable.ic_menu_search_tagger),null,null,null);
      } else { // Old Android 2 support
        createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,isDisabled?useDarkTheme?R.drawable.ic_menu_search_tagger_disabled_dark:R.drawable.ic_menu_search_tagger_disabled:useDarkTheme?R.drawable.ic_menu_search_tagger_dark:R.drawable.ic_menu_search_tagger),null,null,null);
        createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,isDisabled?useDarkTheme?R.drawable.ic_menu_search_tagger_disabled_dark:R.drawable.ic_menu_search_tagger_disabled:useDarkTheme?R.drawable.ic_menu_search_tagger_dark:R.drawable.ic_menu_search_tagger),null,null,null);
      }
      // The "Create and Open" item is hidden on narrow screens
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        // Below 500 dp of screen width, only Create is offered; the width configuration is read
        // only from Honeycomb MR2 on.
        createAndOpenItem.setVisibility(getResources().getConfiguration().screenWidthDp<500?View.GONE:View.VISIBLE);
      }
      // Only the dark theme replaces the Cancel icon; the light theme keeps the icon set in the
      // layout.
      if (useDarkTheme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,R.drawable.ic_menu_cancel_dark),null,null,null);
        } else {
          cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,R.drawable.ic_menu_search_cancel_dark),null,null,null);
        }
      }
      // Marks that the custom action items have been set up and have listeners attached.
      customMenuItemsSet = true;
    }

}
