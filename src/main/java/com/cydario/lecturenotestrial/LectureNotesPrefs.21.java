package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LectureNotesPrefs extends PreferenceActivity {
	
	
	
	public static class InputPreference extends PreferenceFragment
		implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// The platform passes a null key when the preferences are cleared, so there is nothing
			// to match.
			if (key == null) return;
			// This changes only the safe zone setup entry. It does not recompute the full enable
			// matrix built in onCreate, so it may disagree with the provide_save_zone path until
			// the fragment is recreated.
			if (key.equals("input_zone_save_zone")) {
				boolean newZoneSafeZone = preferences.getBoolean("input_zone_save_zone", false);
				this.safeZoneSetupPreference.setEnabled(newZoneSafeZone);
				this.safeZoneSetupPreference.setSelectable(newZoneSafeZone);
			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			Activity activity=this.getActivity();
			
			try {
				// Values other than 1 and 2 fall through to the default layout through the shared
				// default/case 0 label.
				final int dialogSize=getDialogSize(activity);
				switch (dialogSize) {
				default:
				case 0:
					this.addPreferencesFromResource(R.xml.settings_input);
					break;
				case 1:
					this.addPreferencesFromResource(R.xml.settings_small1_input);
					break;
				case 2:
					this.addPreferencesFromResource(R.xml.settings_small2_input);
					break;
				}

				final ActionBar actionBar=activity.getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				final View preferenceSearchMenuLayout=actionBar.getCustomView();
				final EditText preferenceSearchText=(EditText)preferenceSearchMenuLayout.findViewById(R.id.preferencesearch_text);
				final String searchString=activity.getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString","");
				preferenceSearchText.setText(searchString);
				// Stored selection offsets are clamped to [0, searchString.length()], so a stale
				// or negative value cannot make setSelection throw. For example, a stored start of
				// 12 against a 5-character string becomes 5.
				preferenceSearchText.setSelection(
						Math.min(Math.max(activity.getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart",0),0),searchString.length()),
						Math.min(Math.max(activity.getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd",0),0),searchString.length())
					);
				// Focus is requested only when there is a saved search, so an empty field does not
				// open the keyboard.
				if (!searchString.isEmpty()) preferenceSearchText.requestFocus();
				// The listener is attached after setText, so restoring the saved text does not
				// count as a user edit.
				preferenceSearchText.addTextChangedListener(textWatcher);
			}
			catch (@SuppressWarnings("unused") Resources.NotFoundException e) {
				try {
					// The error display is guarded on its own so that a failure there cannot
					// prevent finish().
					Snack.makeText(this.getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (@SuppressWarnings("unused") Exception | Error e2) {
				}
				// Any failure to inflate or set up the search bar closes the whole screen. The
				// preference lookups below still run after finish(), on whatever was added.
				activity.finish();
			}
			catch (@SuppressWarnings("unused") Exception e) {
				try {
					Snack.makeText(this.getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (@SuppressWarnings("unused") Exception | Error e2) {
				}
				activity.finish();
			}
			catch (@SuppressWarnings("unused") Error e) {
				try {
					Snack.makeText(this.getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (@SuppressWarnings("unused") Exception | Error e2) {
				}
				activity.finish();
			}

			// These capability flags are read from the app's private "LectureNotes" file, not from
			// the default preferences that hold the user's settings.
			stylusOnlyHardwareSupported = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:stylusOnlyHardwareSupported", false);
			stylusButtonSupported = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:stylusButtonSupported", false);

			this.useStylusPreference =											this.findPreference("use_stylus");
			this.useStylusPreference.setOnPreferenceChangeListener(this);
			this.treatMouseAsStylusPreference =									this.findPreference("treat_mouse_as_stylus");
			this.useStylusSoftwareEmulationPreference =							this.findPreference("use_stylus_software_emulation");
			this.useStylusSoftwareEmulationPreference.setOnPreferenceChangeListener(this);
			this.useStylusSoftwareEmulationSizePreference =						this.findPreference("use_stylus_software_emulation_size");
			this.heuristicPalmRejectionPreference =		            			this.findPreference("heuristic_palm_rejection");
			this.heuristicPalmRejectionPreference.setOnPreferenceChangeListener(this);
			this.heuristicPalmRejectionSetupPreference =            			this.findPreference("heuristic_palm_rejection_setup");
			this.provideInputZonePreference =	            					this.findPreference("provide_input_zone");
			this.provideInputZonePreference.setOnPreferenceChangeListener(this);
			this.inputZoneSetupPreference =            							this.findPreference("input_zone_setup");
			this.provideSafeZonePreference =            						this.findPreference("provide_save_zone");
			this.provideSafeZonePreference.setOnPreferenceChangeListener(this);
			this.safeZoneSetupPreference =            							this.findPreference("save_zone_setup");
			this.useStylusButtonPreference =									this.findPreference("use_stylus_button");
			this.allowOneFingerScrollingPreference =                            this.findPreference("allow_one_finger_scrolling");
			this.allowOneFingerScrollingPreference.setOnPreferenceChangeListener(this);
			this.allowTwoFingersScrollingPreference =		                    this.findPreference("allow_two_fingers_scrolling");
			this.allowTwoFingersScrollingPreference.setOnPreferenceChangeListener(this);
			this.allowTwoFingersScrollingContinueOneFingerPreference =		  	this.findPreference("allow_two_fingers_scrolling_continue_one_finger");
			this.allowTwoFingersScrollingContinueOneFingerPreference.setOnPreferenceChangeListener(this);
			this.allowTwoFingersZoomingPreference =		                        this.findPreference("allow_two_fingers_zooming");
			this.allowTwoFingersZoomingPreference.setOnPreferenceChangeListener(this);
			this.allowDoubleClickZoomingPreference =		                    this.findPreference("allow_double_click_zooming");
			this.twoFingersGestureSetupPreference =                             this.findPreference("two_fingers_gesture_setup");
			this.allowOneFingerErasingPreference =								this.findPreference("allow_one_finger_erasing");
			this.hoverSetupPreference =					            			this.findPreference("hover_setup");
			this.ignoreInputWindowFrame =	            						this.findPreference("ignore_input_window_frame");
			
			// Stylus-only mode counts only when the hardware was detected as supporting it. A
			// stored "use stylus" value on other hardware is ignored here.
			boolean stylusOnlyHardwareMode=this.stylusOnlyHardwareSupported&&getUseStylus(activity);
			boolean useStylusSoftwareEmulation=getUseStylusSoftwareEmulation(activity);
			boolean heuristicPalmRejection=getHeuristicPalmRejection(activity);
			boolean provideInputZone=getProvideInputZone(activity);
			boolean provideSafeZone=getProvideSafeZone(activity);
			boolean allowOneFingerScrolling=getAllowOneFingerScrolling(activity);
			boolean allowTwoFingersScrolling=getAllowTwoFingersScrolling(activity);
			boolean allowTwoFingersZooming=getAllowTwoFingersZooming(activity);

			// the stylus modes, palm rejection, input zone and safe zone exclude each other
			final boolean useStylus=!useStylusSoftwareEmulation && !heuristicPalmRejection && !provideInputZone && !provideSafeZone;
			final boolean treatMouseAsStylus=useStylus&&stylusOnlyHardwareMode;
			final boolean useStylusSoftwareEmulationEnabled=!stylusOnlyHardwareMode && !heuristicPalmRejection && !provideInputZone && !provideSafeZone;
			final boolean useStylusSoftwareEmulationSize=useStylusSoftwareEmulationEnabled&&useStylusSoftwareEmulation;
			final boolean enableHeuristicPalmRejection=!stylusOnlyHardwareMode && !useStylusSoftwareEmulation && !provideInputZone && !provideSafeZone;
			final boolean enableHeuristicPalmRejectionSetup=enableHeuristicPalmRejection&&heuristicPalmRejection;
			final boolean enableInputZone=!stylusOnlyHardwareMode && !useStylusSoftwareEmulation && !heuristicPalmRejection && !provideSafeZone;
			final boolean enableInputZoneSetup=enableInputZone&&provideInputZone;
			final boolean enableProvideSafeZone=!stylusOnlyHardwareMode && !useStylusSoftwareEmulation && !heuristicPalmRejection && !provideInputZone;
			// The safe zone setup can also be reached from inside the input zone, when the input
			// zone setup is enabled and its own safe-zone flag is set. onSharedPreferenceChanged
			// updates this second path live.
			final boolean enableSafeZoneSetup=(enableProvideSafeZone&&provideSafeZone)||(enableInputZoneSetup&&getInputZoneSafeZone(activity));
			final boolean enableOneFingerScrolling=stylusOnlyHardwareMode||useStylusSoftwareEmulation;
			// With a stylus mode active, two-finger scrolling is offered only while one-finger
			// scrolling is off. Without a stylus mode, it is offered unless heuristic palm
			// rejection is on.
			final boolean enableTwoFingersScrolling=enableOneFingerScrolling?!allowOneFingerScrolling:!heuristicPalmRejection;
			final boolean enableTwoFingersScrollingContinueOneFinger=enableTwoFingersScrolling&&allowTwoFingersScrolling;
			// Two-finger zooming is disabled only when palm rejection is both selectable and on.
			// Unlike enableTwoFingersScrolling, it ignores the stylus modes.
			final boolean enableTwoFingersZooming=!enableHeuristicPalmRejection||!heuristicPalmRejection;
			// Double-click zooming needs at least one other navigation path that is both enabled
			// and switched on: the input zone, one-finger scrolling, two-finger scrolling or
			// two-finger zooming.
			final boolean enableDoubleClickZooming=(enableInputZone&&provideInputZone)||(enableOneFingerScrolling&&allowOneFingerScrolling)||(enableTwoFingersScrolling&&allowTwoFingersScrolling)||(enableTwoFingersZooming&&allowTwoFingersZooming);
			final boolean enableTwoFingersGestureSetupAutodetect=(enableTwoFingersScrolling&&allowTwoFingersScrolling)||(enableTwoFingersZooming&(allowTwoFingersZooming));
			final boolean enableOneFingerErasing=(stylusOnlyHardwareMode||useStylusSoftwareEmulation)&&(!allowOneFingerScrolling);

			// Every preference is both disabled and made unselectable, so greyed-out entries do
			// not respond to taps.
			this.useStylusPreference.setEnabled(useStylus);
			this.useStylusPreference.setSelectable(useStylus);
			this.treatMouseAsStylusPreference.setEnabled(treatMouseAsStylus);
			this.treatMouseAsStylusPreference.setSelectable(treatMouseAsStylus);
			this.useStylusSoftwareEmulationPreference.setEnabled(useStylusSoftwareEmulationEnabled);
			this.useStylusSoftwareEmulationPreference.setSelectable(useStylusSoftwareEmulationEnabled);
			this.useStylusSoftwareEmulationSizePreference.setEnabled(useStylusSoftwareEmulationSize);
			this.useStylusSoftwareEmulationSizePreference.setSelectable(useStylusSoftwareEmulationSize);
			this.heuristicPalmRejectionPreference.setEnabled(enableHeuristicPalmRejection);
			this.heuristicPalmRejectionPreference.setSelectable(enableHeuristicPalmRejection);
			this.heuristicPalmRejectionSetupPreference.setEnabled(enableHeuristicPalmRejectionSetup);
			this.heuristicPalmRejectionSetupPreference.setSelectable(enableHeuristicPalmRejectionSetup);
			this.provideInputZonePreference.setEnabled(enableInputZone);
			this.provideInputZonePreference.setSelectable(enableInputZone);
			this.inputZoneSetupPreference.setEnabled(enableInputZoneSetup);
			this.inputZoneSetupPreference.setSelectable(enableInputZoneSetup);
			this.provideSafeZonePreference.setEnabled(enableProvideSafeZone);
			this.provideSafeZonePreference.setSelectable(enableProvideSafeZone);
			this.safeZoneSetupPreference.setEnabled(enableSafeZoneSetup);
			this.safeZoneSetupPreference.setSelectable(enableSafeZoneSetup);
			this.useStylusButtonPreference.setEnabled(stylusButtonSupported);
			this.useStylusButtonPreference.setSelectable(stylusButtonSupported);
			this.allowOneFingerScrollingPreference.setEnabled(enableOneFingerScrolling);
			this.allowOneFingerScrollingPreference.setSelectable(enableOneFingerScrolling);
			this.allowTwoFingersScrollingPreference.setEnabled(enableTwoFingersScrolling);
			this.allowTwoFingersScrollingPreference.setSelectable(enableTwoFingersScrolling);
			this.allowTwoFingersScrollingContinueOneFingerPreference.setEnabled(enableTwoFingersScrollingContinueOneFinger);
			this.allowTwoFingersScrollingContinueOneFingerPreference.setSelectable(enableTwoFingersScrollingContinueOneFinger);
			this.allowTwoFingersZoomingPreference.setEnabled(enableTwoFingersZooming);
			this.allowTwoFingersZoomingPreference.setSelectable(enableTwoFingersZooming);
			this.allowDoubleClickZoomingPreference.setEnabled(enableDoubleClickZooming);
			this.allowDoubleClickZoomingPreference.setSelectable(enableDoubleClickZooming);
			this.twoFingersGestureSetupPreference.setEnabled(enableTwoFingersGestureSetupAutodetect);
			this.twoFingersGestureSetupPreference.setSelectable(enableTwoFingersGestureSetupAutodetect);
			this.allowOneFingerErasingPreference.setEnabled(enableOneFingerErasing);
			this.allowOneFingerErasingPreference.setSelectable(enableOneFingerErasing);
			// Hover setup needs API 14. Older releases show an explanatory summary instead.
			if (android.os.Build.VERSION.SDK_INT<14) {
				this.hoverSetupPreference.setSummary(R.string.lecturenotesprefs_hover_setup_hc_summary);
				this.hoverSetupPreference.setEnabled(false);
				this.hoverSetupPreference.setSelectable(false);
			}
			// On API 24 and later this option is always locked.
			if (Build.VERSION.SDK_INT>=24) {
				this.ignoreInputWindowFrame.setEnabled(false);
				this.ignoreInputWindowFrame.setSelectable(false);
			}
		}
		@Override
		public void onPause() {
			super.onPause();
			final Activity activity=this.getActivity();
			try {
				final ActionBar actionBar=activity.getActionBar();
				final View preferenceSearchMenuLayout=actionBar.getCustomView();
				final EditText preferenceSearchText=(EditText)preferenceSearchMenuLayout.findViewById(R.id.preferencesearch_text);
				// The selection is stored on every pause so onCreate can restore it. The search
				// text itself is read from the same file but is not written here. commit() writes
				// synchronously before the fragment goes away.
				activity.getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit()
					.putInt("LectureNotesPrefs:searchSelectionStart",preferenceSearchText.getSelectionStart())
					.putInt("LectureNotesPrefs:searchSelectionEd",preferenceSearchText.getSelectionEnd())
					.commit();
			} catch (@SuppressWarnings("unused") Exception | Error e) {

			}
			// An open communication dialog is dismissed on pause, so it does not outlive the
			// visible fragment.
			if (communicationShown!=null) {
				communicationShown.dismiss();
				communicationShown=null;
			}
			// Unregistering here pairs with the registration in onResume, so no change callbacks
			// reach a paused fragment.
			PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
		}
		@Override
		public void onResume() {
			super.onResume();
			final Activity activity=this.getActivity();
			// From API 26 the title is set whenever the custom search view is showing.
			if (Build.VERSION.SDK_INT>=26) {
				try {
					if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM)!=0) activity.setTitle(R.string.lecturenotesprefs_input_title);
				}
				catch (@SuppressWarnings("unused") Exception | Error e) {
				}
			}
			try {
				final ActionBar actionBar=activity.getActionBar();
				final View preferenceSearchMenuLayout=actionBar.getCustomView();
				final EditText preferenceSearchText=(EditText)preferenceSearchMenuLayout.findViewById(R.id.preferencesearch_text);
				// search field takes at most half the screen width, capped at 400dp
				final DisplayMetrics displayMetrics=this.getResources().getDisplayMetrics();
				// For example, at density 2.0 the cap is 800 px. On a 1200 px-wide screen the
				// field gets min(800, 600) = 600 px.
				preferenceSearchText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int)(400f*displayMetrics.density),displayMetrics.widthPixels/2), LinearLayout.LayoutParams.MATCH_PARENT));
			} catch (@SuppressWarnings("unused") Exception | Error e) {
			}
			// The listener is registered on the default shared preferences, which is where
			// input_zone_save_zone is read from.
			PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
		}
		private boolean 			stylusOnlyHardwareSupported=false;
		private boolean 			stylusButtonSupported=false;
		private Communication		communicationShown=null;
		private Preference			useStylusPreference;
		private Preference			treatMouseAsStylusPreference;
		private Preference			useStylusSoftwareEmulationPreference;
		private Preference			useStylusSoftwareEmulationSizePreference;
		private Preference			heuristicPalmRejectionPreference;
		private Preference			heuristicPalmRejectionSetupPreference;
		private Preference			provideInputZonePreference;
		private Preference			inputZoneSetupPreference;
		private Preference			provideSafeZonePreference;
		private Preference			safeZoneSetupPreference;
		private Preference			useStylusButtonPreference;
		private Preference			allowOneFingerScrollingPreference;
		private Preference			allowTwoFingersScrollingPreference;
		private Preference			allowTwoFingersScrollingContinueOneFingerPreference;
		private Preference			allowTwoFingersZoomingPreference;
		private Preference			allowDoubleClickZoomingPreference;
		private Preference			twoFingersGestureSetupPreference;
		private Preference			allowOneFingerErasingPreference;
		private Preference			hoverSetupPreference;
		private Preference			ignoreInputWindowFrame;
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Every change is accepted unchanged. The listener is attached only to the mutually
			// exclusive switches, but the enable states are not recomputed here.
			return true;
		}
	}
}
