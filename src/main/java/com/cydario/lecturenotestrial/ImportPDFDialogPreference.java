/*
 * Builds and runs the PDF import settings dialog, with one group for single-page import (display
 * pages, resolution, translucency) and one for multiple-page import (display pages, resolution
 * with auto-adjust, translucency, aspect ratio, auto-rotation and its direction, four margins,
 * horizontal and vertical gravity). onCreateDialogView reads the stored values from
 * LectureNotesPrefs into fields, finds the widgets, sets their start states and attaches
 * listeners. While the dialog is open, the listeners keep the fields, labels and enabled states of
 * dependent widgets in step. onDialogClosed writes everything back in one
 * LectureNotesPrefs.setImportPDF call, and only on a positive result. The fullScreen flag set
 * while building the view decides the theming done later in onPrepareDialogBuilder and showDialog.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class ImportPDFDialogPreference extends SearchableDialogPreference {
	
	/**
	 * Used to format the numeric labels; replaced by the app's locale at the start of
	 * onCreateDialogView, before any label is set.
	 */
	private Locale locale = Locale.ENGLISH;
	
	private final Context context;
	/**
	 * Set in onCreateDialogView and read by onPrepareDialogBuilder and showDialog, so both depend
	 * on the view having been created first.
	 */
	private boolean fullScreen = false;
	
	private boolean displayPages = true;
	/**
	 * Once the slider moves, this becomes 50 + 5 * progress, so only multiples of 5 from 50 to 400
	 * can result from user input.
	 */
	private float resolutionDPI = 70f;
	private boolean translucent = false;
	
	/**
	 * Multiple-page counterparts of the single-page settings above; every default here is
	 * overwritten when the dialog view is created.
	 */
	private boolean displayPages2 = true;
	private float resolution2DPI = 150f;
	private boolean autoAdjust2 = true;
	private boolean translucent2 = false;
	private boolean keepAspectRatio = true; // possibly enabled, when autoAdjust2 is enabled
	private boolean autoRotate = true;
	private boolean autoRotateCounterClockwise = true;
	/**
	 * Margins are stored as fractions, not percentages; the sliders change them in steps of 0.005,
	 * up to 0.495.
	 */
	private float leftMarginFraction = 0;
	private float rightMarginFraction = 0;
	private float topMarginFraction = 0;
	private float bottomMarginFraction = 0;
	/**
	 * The gravity fields are written only by the shared checked-change listener, when one of the
	 * gravity radio buttons becomes checked, and are then saved as they stand on close.
	 */
	private LectureNotesPrefs.ImportHorizontalGravity horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Center;
	private LectureNotesPrefs.ImportVerticalGravity verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Center;
	
	/**
	 * Widget references stay null until onCreateDialogView; the listeners and onDialogClosed
	 * dereference them without checks.
	 */
	private TextView text1 = null;
	private CheckBox displayPagesView = null;
	private SeekBar resolution = null;
	private TextView resolutionValue = null;
	private RadioButton translucentNo = null;
	private RadioButton translucentYes = null;
	
	private CheckBox displayPages2View = null;
	private SeekBar resolution2 = null;
	private TextView resolution2Value = null;
	private TextView resolution2Text = null;
	private CheckBox autoAdjustView = null;
	private RadioButton translucent2No = null;
	private RadioButton translucent2Yes = null;
	private TextView text2 = null; 
	private CheckBox keepAspectRatioView = null;
	private CheckBox autoRotateView = null;
	private RadioButton autoRotateCounterClockwiseView = null;
	private RadioButton autoRotateClockwiseView = null;
	private SeekBar leftMargin = null;
	private TextView leftMarginValue = null;
	private SeekBar rightMargin = null;
	private TextView rightMarginValue = null;
	private SeekBar topMargin = null;
	private TextView topMarginValue = null;
	private SeekBar bottomMargin = null;
	private TextView bottomMarginValue = null;
	private RadioButton horizontalLeft = null;
	private RadioButton horizontalCenter = null;
	private RadioButton horizontalRight = null;
	private RadioButton verticalTop = null;
	private RadioButton verticalCenter = null;
	private RadioButton verticalBottom = null;
   
	/**
	 * One listener shared by the auto-adjust, aspect-ratio and auto-rotate checkboxes and the six
	 * gravity radio buttons; it keeps the chain auto-adjust, then keep aspect ratio, then
	 * auto-rotate, then direction, so each control is usable only when the one before allows it.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
		{
			// Events from disabled buttons are ignored. For example, ticking auto-adjust disables
			// keepAspectRatioView and then checks it, so that checkbox's own case never runs; this
			// is why the auto-adjust case enables autoRotateView itself.
			if(!buttonView.isEnabled()) return;
			switch(buttonView.getId())
			{
				// Auto-adjust replaces the manual resolution, so the slider, its labels and the
				// aspect-ratio checkbox are disabled while it is ticked, and aspect ratio is
				// forced on.
				case R.id.lecturenotesprefs_importpdf_auto_adjust2:
					resolution2.setEnabled(!isChecked);
					resolution2Value.setEnabled(!isChecked);
					resolution2Text.setEnabled(!isChecked);
					keepAspectRatioView.setEnabled(!isChecked);
					// Unticking auto-adjust only re-enables the resolution controls and the
					// aspect-ratio checkbox; the auto-rotate state is left alone because aspect
					// ratio is still ticked.
					if(isChecked)
					{
						keepAspectRatioView.setChecked(true);
						autoRotateView.setEnabled(true);
						if(autoRotateView.isChecked())
						{
							autoRotateCounterClockwiseView.setEnabled(true);
							autoRotateClockwiseView.setEnabled(true);
						}
					}
					break;
				// Auto-rotate is offered only with aspect ratio kept, and the direction buttons
				// only when both are ticked; either one unticked disables the direction buttons.
				case R.id.lecturenotesprefs_importpdf_keep_aspect_ratio:
					autoRotateView.setEnabled(isChecked);
					if(isChecked && autoRotateView.isChecked())
					{
						autoRotateCounterClockwiseView.setEnabled(true);
						autoRotateClockwiseView.setEnabled(true);
					}
					else
					{
						autoRotateCounterClockwiseView.setEnabled(false);
						autoRotateClockwiseView.setEnabled(false);
					}
					break;
				case R.id.lecturenotesprefs_importpdf_auto_rotate:
					autoRotateCounterClockwiseView.setEnabled(isChecked);
					autoRotateClockwiseView.setEnabled(isChecked);
					break;
				// A radio button reports both becoming checked and becoming unchecked; only the
				// checked event writes the field, so the order of the two events within a group
				// does not matter.
				case R.id.lecturenotesprefs_importpdf_gravity_left:
					if(isChecked)
						horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Left;
					break;
				case R.id.lecturenotesprefs_importpdf_gravity_center:
					if(isChecked)
						horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Center;
					break;
				case R.id.lecturenotesprefs_importpdf_gravity_right:
					if(isChecked)
						horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Right;
					break;
				case R.id.lecturenotesprefs_importpdf_gravity_top:
					if(isChecked)
						verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Top;
					break;
				case R.id.lecturenotesprefs_importpdf_gravity_center2:
					if(isChecked)
						verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Center;
					break;
				case R.id.lecturenotesprefs_importpdf_gravity_bottom:
					if(isChecked)
						verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Bottom;
					break;
			}
		}
	};
	
	private final SeekBar.OnSeekBarChangeListener resolutionSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Maps slider progress 0..70 to 50..400 dpi; for example, progress 20 gives 50 + 100 =
			// 150 dpi, shown as "150".
			resolutionDPI = 50.f + 5.f*progress;
			resolutionValue.setText(String.format(locale, "%.0f", resolutionDPI));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
            /* do nothing */
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			/* do nothing */
		}
    };
    
    private final SeekBar.OnSeekBarChangeListener resolution2SeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Same 50 + 5 * progress mapping as the single-page slider, for the multiple-page
			// resolution.
			resolution2DPI = 50.f + 5.f*progress;
			resolution2Value.setText(String.format(locale, "%.0f", resolution2DPI));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
            /* do nothing */
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			/* do nothing */
		}
    };
    
    private final SeekBar.OnSeekBarChangeListener leftSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Maps progress 0..99 to 0..0.495; for example, progress 10 gives 0.05, shown as
			// "5.0%".
			leftMarginFraction = 0.005f * progress;
			leftMarginValue.setText(String.format(locale, "%.1f%%", 100 * leftMarginFraction));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
            /* do nothing */
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			/* do nothing */
		}
    };
    
    private final SeekBar.OnSeekBarChangeListener rightSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Same 0.005-per-step mapping as the left margin.
			rightMarginFraction = 0.005f * progress;
			rightMarginValue.setText(String.format(locale, "%.1f%%", 100 * rightMarginFraction));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
            /* do nothing */
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			/* do nothing */
		}
    };
    
    private final SeekBar.OnSeekBarChangeListener topSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Same 0.005-per-step mapping as the left margin.
			topMarginFraction = 0.005f * progress;
			topMarginValue.setText(String.format(locale, "%.1f%%", 100 * topMarginFraction));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
            /* do nothing */
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			/* do nothing */
		}
    };
    
    private final SeekBar.OnSeekBarChangeListener bottomSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Same 0.005-per-step mapping as the left margin.
			bottomMarginFraction = 0.005f * progress;
			bottomMarginValue.setText(String.format(locale, "%.1f%%", 100 * bottomMarginFraction));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
            /* do nothing */
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			/* do nothing */
		}
    };
	
	/**
	 * The context is kept because every preference read and write goes through LectureNotesPrefs
	 * with it.
	 */
	public ImportPDFDialogPreference(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	
	public ImportPDFDialogPreference(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	public View onCreateDialogView()
	{
		// The superclass inflates the view; all widgets below are looked up in it by id.
		final View view = super.onCreateDialogView();
		
		locale = LectureNotesPrefs.getLocale(context);
		
		// Settings are reloaded from storage each time the view is built, so edits from an earlier
		// cancelled opening do not carry over.
		displayPages = LectureNotesPrefs.getImportSinglePagePDFDisplayPages(context);
		displayPages2 = LectureNotesPrefs.getImportMultiplePagesPDFDisplayPages(context);
		resolutionDPI = LectureNotesPrefs.getImportSinglePagePDFResolution(context);
		resolution2DPI = LectureNotesPrefs.getImportMultiplePagesPDFResolution(context);
		autoAdjust2 = LectureNotesPrefs.getImportMultiplePagesPDFResolutionAutoAdjust(context);
		translucent = LectureNotesPrefs.getImportSinglePagePDFTranslucent(context);
		translucent2 = LectureNotesPrefs.getImportMultiplePagesPDFTranslucent(context);
		keepAspectRatio = LectureNotesPrefs.getKeepAspectRatioOfImportedMultiplePagesPDF(context) || autoAdjust2; // automatically assume the aspect ratio if resolution is auto adjusted
		autoRotate = LectureNotesPrefs.getAutoRotateImportedMultiplePagesPDF(context);
		autoRotateCounterClockwise = LectureNotesPrefs.getAutoRotateCounterClockwiseImportedMultiplePagesPDF(context);
		leftMarginFraction = LectureNotesPrefs.getImportMultiplePagesPDFLeftMargin(context);
		rightMarginFraction = LectureNotesPrefs.getImportMultiplePagesPDFRightMargin(context);
		topMarginFraction = LectureNotesPrefs.getImportMultiplePagesPDFTopMargin(context);
		bottomMarginFraction = LectureNotesPrefs.getImportMultiplePagesPDFBottomMargin(context);
		horizontalGravity = LectureNotesPrefs.getImportMultiplePagesPDFHorizontalGravity(context);
		verticalGravity = LectureNotesPrefs.getImportMultiplePagesPDFVerticalGravity(context);
		
		translucentNo = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_translucent_no);
		translucentYes = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_translucent_yes);
		translucent2No = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_translucent2_no);
		translucent2Yes = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_translucent2_yes);
		
		horizontalLeft = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_gravity_left);
		horizontalLeft.setOnCheckedChangeListener(onCheckedChangeListener);
		horizontalCenter = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_gravity_center);
		horizontalCenter.setOnCheckedChangeListener(onCheckedChangeListener);
		horizontalRight = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_gravity_right);
		horizontalRight.setOnCheckedChangeListener(onCheckedChangeListener);
		verticalTop = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_gravity_top);
		verticalTop.setOnCheckedChangeListener(onCheckedChangeListener);
		verticalCenter = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_gravity_center2);
		verticalCenter.setOnCheckedChangeListener(onCheckedChangeListener);
		verticalBottom = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_gravity_bottom);
		verticalBottom.setOnCheckedChangeListener(onCheckedChangeListener);
		
		displayPagesView = (CheckBox)view.findViewById(R.id.lecturenotesprefs_importpdf_display_pages);
        displayPages2View = (CheckBox)view.findViewById(R.id.lecturenotesprefs_importpdf_display_pages2);
        // Below API level 13 the display-pages checkboxes are hidden but not removed, and
        // onDialogClosed still saves their checked state.
        if(Build.VERSION.SDK_INT<13)
        {
        	displayPagesView.setVisibility(View.GONE);
        	displayPages2View.setVisibility(View.GONE);
        }
        autoAdjustView = (CheckBox)view.findViewById(R.id.lecturenotesprefs_importpdf_auto_adjust2);
        autoAdjustView.setOnCheckedChangeListener(onCheckedChangeListener);
        keepAspectRatioView = (CheckBox)view.findViewById(R.id.lecturenotesprefs_importpdf_keep_aspect_ratio);
        keepAspectRatioView.setOnCheckedChangeListener(onCheckedChangeListener);
        autoRotateView = (CheckBox)view.findViewById(R.id.lecturenotesprefs_importpdf_auto_rotate);
        autoRotateView.setOnCheckedChangeListener(onCheckedChangeListener);
        autoRotateCounterClockwiseView = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_counter_clockwise);
        autoRotateClockwiseView = (RadioButton)view.findViewById(R.id.lecturenotesprefs_importpdf_clockwise);
		
		text1 = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_text1);
		resolutionValue = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_resolution_value);
		// Labels show the stored value directly, not the slider position, so a stored 72 dpi reads
		// "72" even though the slider below can only stand at a multiple of 5.
		resolutionValue.setText(String.format(locale, "%.0f", resolutionDPI));
		text2 = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_text2);
        resolution2Value = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_resolution2_value);
	    resolution2Value.setText(String.format(locale, "%.0f", resolution2DPI));
	    resolution2Text = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_resolution2_text);
	    leftMarginValue = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_left_value);
	    leftMarginValue.setText(String.format(locale, "%.1f%%", 100f * leftMarginFraction));
	    rightMarginValue = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_right_value);
	    rightMarginValue.setText(String.format(locale, "%.1f%%", 100f * rightMarginFraction));
	    topMarginValue = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_top_value);
	    topMarginValue.setText(String.format(locale, "%.1f%%", 100f * topMarginFraction));
	    bottomMarginValue = (TextView)view.findViewById(R.id.lecturenotesprefs_importpdf_bottom_value);
	    bottomMarginValue.setText(String.format(locale, "%.1f%%", 100f * bottomMarginFraction));
		resolution = (SeekBar)view.findViewById(R.id.lecturenotesprefs_importpdf_resolution);
		resolution.setMax(70); // between 50dpi and 400dpi in steps of 5dpi
		// Integer truncation picks the slider position: a stored 72 dpi gives (72 - 50) / 5 = 4.4,
		// so progress 4, which is 70 dpi. The listener is attached only afterwards, so this call
		// leaves resolutionDPI at 72 until the user moves the slider.
		resolution.setProgress((int)((resolutionDPI-50.f)/5.f));
		resolution.setOnSeekBarChangeListener(resolutionSeekBarListener);
        resolution2 = (SeekBar)view.findViewById(R.id.lecturenotesprefs_importpdf_resolution2);
        resolution2.setMax(70); // between 50dpi and 400dpi in steps of 5dpi
        resolution2.setProgress((int)((resolution2DPI-50.f)/5.f));
        resolution2.setOnSeekBarChangeListener(resolution2SeekBarListener);
        leftMargin = (SeekBar)view.findViewById(R.id.lecturenotesprefs_importpdf_left);
        leftMargin.setMax(99); // between 0 and 0.495
        // Truncates the same way: 0.0125 / 0.005 = 2.5 gives progress 2. Attaching the listener
        // last keeps the stored fraction and its label unchanged.
        leftMargin.setProgress((int)(leftMarginFraction/0.005f));
        leftMargin.setOnSeekBarChangeListener(leftSeekBarListener);
        rightMargin = (SeekBar)view.findViewById(R.id.lecturenotesprefs_importpdf_right);
        rightMargin.setMax(99); // between 0 and 0.495
        rightMargin.setProgress((int)(rightMarginFraction/0.005f));
        rightMargin.setOnSeekBarChangeListener(rightSeekBarListener);
        topMargin = (SeekBar)view.findViewById(R.id.lecturenotesprefs_importpdf_top);
        topMargin.setMax(99); // between 0 and 0.495
        topMargin.setProgress((int)(topMarginFraction/0.005f));
        topMargin.setOnSeekBarChangeListener(topSeekBarListener);
        bottomMargin = (SeekBar)view.findViewById(R.id.lecturenotesprefs_importpdf_bottom);
        bottomMargin.setMax(99); // between 0 and 0.495
        bottomMargin.setProgress((int)(bottomMarginFraction/0.005f));
        bottomMargin.setOnSeekBarChangeListener(bottomSeekBarListener);
	    
	    // Styles the two group titles to match the theme and dialog size.
	    final boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
		final int dialogSize = LectureNotesPrefs.getDialogSize(context);
		LectureNotes.setDialogPreferencePartTitleStyle(text1, useDarkTheme, dialogSize);
		LectureNotes.setDialogPreferencePartTitleStyle(text2, useDarkTheme, dialogSize);
		// The translucency radio pairs have no listener; their state is read only when the dialog
		// closes, through the "yes" buttons.
		if(translucent)
			translucentYes.setChecked(true);
		else
			translucentNo.setChecked(true);
		if(translucent2)
			translucent2Yes.setChecked(true);
		else
			translucent2No.setChecked(true);
		
		// Any value other than Left or Right falls through to Center. Because the gravity listener
		// is already attached, checking the button also writes the matching value back into the
		// field.
		switch(horizontalGravity)
		{
			default:
			case Center:
				horizontalCenter.setChecked(true);
				break;
			case Left:
				horizontalLeft.setChecked(true);
				break;
			case Right:
				horizontalRight.setChecked(true);
				break;
		}
		switch(verticalGravity)
		{
			default:
			case Center:
				verticalCenter.setChecked(true);
				break;
			case Top:
				verticalTop.setChecked(true);
				break;
			case Bottom:
				verticalBottom.setChecked(true);
				break;
		}
				
		// These checkboxes are only ever ticked here, never cleared.
		if(displayPages)
			displayPagesView.setChecked(true);
		if(displayPages2)
    		displayPages2View.setChecked(true);
    	// Ticking autoAdjustView also fires the shared listener if the checkbox is enabled; the
    	// explicit disabling repeats that outcome either way.
    	if(autoAdjust2)
    	{
    		autoAdjustView.setChecked(true);
    		resolution2.setEnabled(false);
			resolution2Value.setEnabled(false);
			resolution2Text.setEnabled(false);
			keepAspectRatioView.setEnabled(false);
    	}
    	// When auto-adjust has disabled keepAspectRatioView, checking it does not reach the
    	// listener. When aspect ratio is off, the else branch disables the whole rotation group
    	// directly.
    	if(keepAspectRatio)
    		keepAspectRatioView.setChecked(true);
    	else
    	{
    		autoRotateView.setEnabled(false);
    		autoRotateCounterClockwiseView.setEnabled(false);
        	autoRotateClockwiseView.setEnabled(false);
    	}
    	// The order matters: if aspect ratio is off, autoRotateView was just disabled, so ticking
    	// it here is ignored by the listener and the direction buttons stay disabled.
    	if(autoRotate)
    		autoRotateView.setChecked(true);
    	else
    	{
    		autoRotateCounterClockwiseView.setEnabled(false);
        	autoRotateClockwiseView.setEnabled(false);
    	}
    	// The direction radios have no listener; the counter-clockwise button's state is what gets
    	// saved.
    	if(autoRotateCounterClockwise)
    		autoRotateCounterClockwiseView.setChecked(true);
    	else
    		autoRotateClockwiseView.setChecked(true);
		
        // Remembered so that onPrepareDialogBuilder and showDialog theme the dialog the same way
        // as the padding chosen here.
        fullScreen = Communication.willShowFullScreen(view);
		if(fullScreen)
			Communication.setFullScreenDialogPadding(view);
		else
			Communication.setDialogPadding(view);
		
		return view;
	}
	
	@Override
	public void onPrepareDialogBuilder(final AlertDialog.Builder builder)
	{
		// The theme is applied before the superclass prepares the builder.
		if(fullScreen)
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		else
			Communication.setAlertDialogBuilderTheme(builder);
		super.onPrepareDialogBuilder(builder);
	}
	
	@Override
	public void showDialog(Bundle state)
	{
		// The dialog exists only after the superclass has shown it, so the full-screen controller
		// is attached afterwards.
		super.showDialog(state);
		if(fullScreen)
			Communication.setFullScreenPreferenceDialogController(getDialog());
	}
	
	@Override
	public void onDialogClosed(final boolean positiveResult)
	{
		// On a positive result, resolutions, margins and gravity come from the fields kept by the
		// listeners, and the flags come from the widgets' checked states, all saved in one call.
		// Otherwise nothing is stored and the next opening reloads the saved values.
		super.onDialogClosed(positiveResult);
		if(positiveResult)
			LectureNotesPrefs.setImportPDF(context, displayPagesView.isChecked(), resolutionDPI, translucentYes.isChecked(), displayPages2View.isChecked(), resolution2DPI, autoAdjustView.isChecked(), translucent2Yes.isChecked(), keepAspectRatioView.isChecked(), autoRotateView.isChecked(), autoRotateCounterClockwiseView.isChecked(), leftMarginFraction, rightMarginFraction, topMarginFraction, bottomMarginFraction, horizontalGravity, verticalGravity);
	}
}
