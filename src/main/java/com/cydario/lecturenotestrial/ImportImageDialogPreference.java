/*
 * Presents a preference dialog where the user picks how images are imported: from the gallery, by
 * asking, from the camera, or through one chosen app, plus which camera app to use, whether camera
 * files are kept, a starting scale and an optional starting rotation. onCreateDialogView loads the
 * stored settings into fields, queries the package manager for image-capture and image-picking
 * activities, and builds two sorted app lists with one row marked in each. It then downgrades
 * choices the installed apps cannot serve before checking the matching controls. Listeners keep
 * the fields in step with the controls while the dialog is open, and onDialogClosed writes
 * everything back in one call only on a positive result. The two chosen component names also
 * survive instance-state save and restore, which marks the matching rows again.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImportImageDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
     * the same strings.
     */
    private static final String KEY_SUPER_STATE = "superState";
    private static final String KEY_COMPONENT_NAME = "componentName";
    private static final String KEY_CAMERA_COMPONENT_NAME = "cameraComponentName";

    /**
     * Kept from the constructor and used for preferences, the package manager, strings and
     * adapters throughout.
     */
    private final Context context;
    /**
     * Used to format the scale percentage; reloaded each time the dialog view is built.
     */
    private Locale locale = Locale.ENGLISH;
    /**
     * Decided in onCreateDialogView from the built view, then read by onPrepareDialogBuilder and
     * showDialog to choose full-screen handling; until the view is built it stays false.
     */
    private boolean fullScreen = false;
    /**
     * Working copies of the stored settings: filled when the view is built, changed by the
     * listeners below, and written back only in onDialogClosed.
     */
    private LectureNotesPrefs.ImportImageSource importImageSource = LectureNotesPrefs.ImportImageSource.Gallery;
    /**
     * Component name of the chosen import app, compared as text against each row's
     * getComponentName(); empty when no row can be chosen.
     */
    private String componentName = "";
    /**
     * Camera when componentName came from an image-capture row (type 0), Gallery when it came from
     * an image-picking row, None when no app is chosen.
     */
    private LectureNotesPrefs.ImportImageSourceAppType componentType = LectureNotesPrefs.ImportImageSourceAppType.None;
    private LectureNotesPrefs.ImportImageCameraSource importImageCameraSource = LectureNotesPrefs.ImportImageCameraSource.Ask;
    /**
     * Component name of the chosen camera app; empty when no capture app exists.
     */
    private String cameraComponentName = "";
    private boolean addTimeStampCameraToFiles = true;
    private boolean saveCameraFilesToDCIM = false;
    /**
     * Scale factor where 1.0 means 100%; the seek bar mapping keeps edits within 0.1 to 2.0.
     */
    private float imageInitalScale = 1.0f;
    private boolean imageInitialRotation = false;
    private boolean imageInitialCounterClockwiseRotation = true;
    /**
     * View references found in onCreateDialogView; they stay null until the dialog view has been
     * built, which onRestoreInstanceState checks for the two lists.
     */
    private TextView text1 = null;
    private RadioButton gallery = null;
    private RadioButton ask = null;
    private RadioButton camera = null;
    private RadioButton appSelected = null;
    private ListView appComponentsView = null;
    private TextView text2 = null;
    private RadioButton cameraAsk = null;
    private RadioButton cameraAppSelected = null;
    private ListView cameraAppComponentsView = null;
    private TextView text3 = null;
    private CheckBox keepFiles = null;
    private RadioButton addTimeStamp = null;
    private RadioButton dcimFiles = null;
    private SeekBar initialScale = null;
    private TextView initialScaleValue = null;
    private CheckBox initialRotationView = null;
    private RadioButton initialCounterClockwiseRotationView = null;
    private RadioButton initialClockwiseRotationView = null;

    /**
     * One listener serves every radio button and both check boxes, dispatching on the view id.
     * Radio cases act only when a button becomes checked, so the unchecking of the previous button
     * changes nothing.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A change on a disabled control is ignored, so setChecked on a disabled button
            // neither alters the stored choice nor toggles dependent controls.
            if (!buttonView.isEnabled()) return;
            switch (buttonView.getId()) {
                case R.id.lecturenotesprefs_importimage_source_gallery:
                    if (isChecked)
                        ImportImageDialogPreference.this.importImageSource = LectureNotesPrefs.ImportImageSource.Gallery;
                     break;
                case R.id.lecturenotesprefs_importimage_source_ask:
                    if (isChecked)
                        ImportImageDialogPreference.this.importImageSource = LectureNotesPrefs.ImportImageSource.Ask;
                     break;
                case R.id.lecturenotesprefs_importimage_source_camera:
                    if (isChecked)
                        ImportImageDialogPreference.this.importImageSource = LectureNotesPrefs.ImportImageSource.Camera;
                    break;
                case R.id.lecturenotesprefs_importimage_source_appselected:
                    if (isChecked)
                        ImportImageDialogPreference.this.importImageSource = LectureNotesPrefs.ImportImageSource.App;
                    break;
                case R.id.lecturenotesprefs_importimage_source_camera_ask:
                    if (isChecked)
                        ImportImageDialogPreference.this.importImageCameraSource = LectureNotesPrefs.ImportImageCameraSource.Ask;
                    break;
                case R.id.lecturenotesprefs_importimage_source_camera_appselected:
                    if (isChecked)
                        ImportImageDialogPreference.this.importImageCameraSource = LectureNotesPrefs.ImportImageCameraSource.App;
                    break;
                // The keep-files box only enables or disables its two options; their checked
                // states are read when the dialog closes.
                case R.id.lecturenotesprefs_importimage_keep_camera_files:
                    ImportImageDialogPreference.this.addTimeStamp.setEnabled(isChecked);
                    ImportImageDialogPreference.this.dcimFiles.setEnabled(isChecked);
                    break;
                // Likewise the rotation box only enables the two direction options; both the box
                // and the direction are read from the controls at close.
                case R.id.lecturenotesprefs_importimage_initial_rotation:
                    ImportImageDialogPreference.this.initialCounterClockwiseRotationView.setEnabled(isChecked);
                    ImportImageDialogPreference.this.initialClockwiseRotationView.setEnabled(isChecked);
                    break;
            }
        }
    };
    private final SeekBar.OnSeekBarChangeListener initialScaleSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress 0..95 to a scale of 0.1..2.0 in steps of 0.02: progress 45 gives 0.9 +
            // 0.1 = 1.0 and shows 100%, progress 95 gives 2.0 and shows 200%, progress 0 gives
            // 10%.
            ImportImageDialogPreference.this.imageInitalScale = progress / 50f + 0.1f;
            // The label is rounded to whole percent, so progress 46 (scale 1.02) shows 102%.
            ImportImageDialogPreference.this.initialScaleValue.setText(String.format(locale,"%.0f%%", ImportImageDialogPreference.this.imageInitalScale * 100f));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }
    };

    /**
     * Only the context is kept here; no settings are read until the dialog view is built.
     */
    public ImportImageDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ImportImageDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Redraws any app icon into a bitmap the size of this app's own launcher icon, so every list
     * row shows icons of one size.
     */
    private Drawable getScaledAppIcon(Context context, Drawable appIcon) {
        // The launcher icon only supplies the target width and height; its pixels are not used.
        Drawable topBarIcon = LectureNotes.getDrawable(context, R.mipmap.ic_launcher);
        int width = topBarIcon.getIntrinsicWidth();
        int height = topBarIcon.getIntrinsicHeight();
        // ARGB_8888 keeps the icon's transparency.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Setting bounds to the full bitmap makes draw stretch or shrink the icon to fill it; this
        // changes the bounds on the passed drawable itself.
        appIcon.setBounds(0, 0, width, height);
        appIcon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * Builds the dialog content in a fixed order: reload settings, bind controls, gather and sort
     * app rows, mark one row per list, wire the lists, fall back where no app is present, then
     * check the controls. Checking comes last so the fallbacks decide which buttons end up
     * checked, and listeners are attached before it so those setChecked calls also store their
     * values into the fields.
     */
    @Override
    public View onCreateDialogView() {
        View v = super.onCreateDialogView();

        // Size code 1 or 2 selects the small row layouts further down; any other value keeps the
        // default layout.
        int dialogSize = LectureNotesPrefs.getDialogSize(context);

        // Set up based on preference.
        locale = LectureNotesPrefs.getLocale(context);
        // Reloaded on every build, so edits from a cancelled dialog do not carry over to the next
        // opening.
        importImageSource = LectureNotesPrefs.getImportImageSource(context);
        componentName = LectureNotesPrefs.getImportImageSourceApp(context);
        componentType = LectureNotesPrefs.getImportImageSourceAppType(context);
        importImageCameraSource = LectureNotesPrefs.getImportImageCameraSource(context);
        cameraComponentName = LectureNotesPrefs.getImportImageCameraApp(context);
        addTimeStampCameraToFiles = LectureNotesPrefs.getAddTimeStampToCameraFiles(context);
        saveCameraFilesToDCIM = LectureNotesPrefs.getSaveCameraFilesToDCIM(context);
        imageInitalScale = LectureNotesPrefs.getImportImageInitialScale(context);
        imageInitialRotation = LectureNotesPrefs.getImportImageInitialRotation(context);
        imageInitialCounterClockwiseRotation = LectureNotesPrefs.getImportImageInitialCounterClockwiseRotation(context);

        // Set up view.
        gallery = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_source_gallery);
        gallery.setOnCheckedChangeListener(onCheckedChangeListener);
        ask = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_source_ask);
        ask.setOnCheckedChangeListener(onCheckedChangeListener);
        camera = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_source_camera);
        camera.setOnCheckedChangeListener(onCheckedChangeListener);
        appSelected = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_source_appselected);
        appSelected.setOnCheckedChangeListener(onCheckedChangeListener);
        cameraAsk = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_source_camera_ask);
        cameraAsk.setOnCheckedChangeListener(onCheckedChangeListener);
        cameraAppSelected = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_source_camera_appselected);
        cameraAppSelected.setOnCheckedChangeListener(onCheckedChangeListener);
        initialCounterClockwiseRotationView = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_counter_clockwise);
        initialClockwiseRotationView = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_clockwise);
        appComponentsView = (ListView) v.findViewById(R.id.lecturenotesprefs_importimage_source_appcomponents_view);
        cameraAppComponentsView = (ListView) v.findViewById(R.id.lecturenotesprefs_importimage_source_camera_appcomponents_view);
        keepFiles = (CheckBox) v.findViewById(R.id.lecturenotesprefs_importimage_keep_camera_files);
        keepFiles.setOnCheckedChangeListener(onCheckedChangeListener);
        addTimeStamp = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_add_time_stamp_to_camera_files);
        dcimFiles = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importimage_dcim_camera_files);
        initialRotationView = (CheckBox) v.findViewById(R.id.lecturenotesprefs_importimage_initial_rotation);
        initialRotationView.setOnCheckedChangeListener(onCheckedChangeListener);
        text1 = (TextView) v.findViewById(R.id.lecturenotesprefs_importimage_text1);
        text2 = (TextView) v.findViewById(R.id.lecturenotesprefs_importimage_text2);
        text3 = (TextView) v.findViewById(R.id.lecturenotesprefs_importimage_text3);
        initialScaleValue = (TextView) v.findViewById(R.id.lecturenotesprefs_importimage_initial_scale_value);
        // The label is set here because setProgress below runs before the listener is attached and
        // so does not update it.
        initialScaleValue.setText(String.format(locale,"%.0f%%", imageInitalScale * 100f));
        initialScale = (SeekBar) v.findViewById(R.id.lecturenotesprefs_importimage_initial_scale);
        // Max 95 together with the listener's mapping bounds the scale to 0.1..2.0.
        initialScale.setMax(95);
        // Inverts the listener's mapping, with the int cast dropping any fraction; a value outside
        // 0..95 is limited by the seek bar itself.
        initialScale.setProgress((int)((imageInitalScale - 0.1f) * 50f));
        initialScale.setOnSeekBarChangeListener(initialScaleSeekBarListener);

        // appComponents gathers capture rows (type 0) and picking rows (type 1) for the import-app
        // list, while camerAppComponents holds only capture rows for the camera-app list. An
        // activity answering both intents gets two rows in the first list.
        ArrayList<AppComponent> appComponents = new ArrayList<>();
        ArrayList<AppComponent> camerAppComponents = new ArrayList<>();
        PackageManager pm = this.context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents carrying the
        // default category.
        List<ResolveInfo> imageCaptures = pm.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        List<ResolveInfo> images = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no capture activity, every camera-dependent choice is reset: Ask and Camera fall
        // back to Gallery, the camera source to Ask, both keep-file flags to false, and the Ask
        // and Camera buttons are disabled.
        if (imageCaptures.size() == 0) {
            if ((importImageSource == LectureNotesPrefs.ImportImageSource.Ask) || (importImageSource == LectureNotesPrefs.ImportImageSource.Camera)) {
                importImageSource = LectureNotesPrefs.ImportImageSource.Gallery;
            }
            importImageCameraSource = LectureNotesPrefs.ImportImageCameraSource.Ask;
            addTimeStampCameraToFiles = false;
            saveCameraFilesToDCIM = false;
            ask.setEnabled(false);
            camera.setEnabled(false);
        }
        // Each capture activity becomes a type 0 row in both lists; an entry without activityInfo
        // is skipped.
        for (ResolveInfo resolveInfo : imageCaptures) {
            ActivityInfo a = resolveInfo.activityInfo;
            if (a != null) {
                Drawable appIcon = null;
                String appName = null;
                try
                {
                    // Label and icon come from the owning application, not the activity; if either
                    // lookup fails the row is still added and, having no name, is ordered by
                    // package.
                    ApplicationInfo appInfo = pm.getApplicationInfo(a.packageName, 0);
                    appName = pm.getApplicationLabel(appInfo).toString();
                    appIcon = getScaledAppIcon(context, appInfo.loadIcon(pm));
                }
                catch(Exception | Error e) {
                    // Without icon the name is dropped as well.
                    appName = null;
                }
                appComponents.add(new AppComponent(new ComponentName(a.packageName, a.name), 0, appName, appIcon));
                camerAppComponents.add(new AppComponent(new ComponentName(a.packageName, a.name), 0, appName, appIcon));
            }
        }
        // Picking activities become type 1 rows and go only into the import-app list.
        for (ResolveInfo resolveInfo : images) {
            ActivityInfo a = resolveInfo.activityInfo;
            if (a != null) {
                Drawable appIcon = null;
                String appName = null;
                try
                {
                    ApplicationInfo appInfo = pm.getApplicationInfo(a.packageName, 0);
                    appName = pm.getApplicationLabel(appInfo).toString();
                    appIcon = getScaledAppIcon(context, appInfo.loadIcon(pm));
                }
                catch(Exception | Error e) {
                    // Without icon the name is dropped as well.
                    appName = null;
                }
                appComponents.add(new AppComponent(new ComponentName(a.packageName, a.name), 1, appName, appIcon));
            }
        }
        // Orders rows by app name ignoring case; when either name is null or the names match, the
        // package name decides. For example "Camera" and "camera" compare equal by name, so their
        // packages order them.
        Collections.sort(appComponents, new Comparator<AppComponent>() {
            @Override
            public int compare(AppComponent thisApp, AppComponent thatApp) {
                String thisName = thisApp.getAppName();
                String thisPackage = thisApp.getPackageName();
                String thatName = thatApp.getAppName();
                String thatPackage = thatApp.getPackageName();
                int result = 0;
                if ((thisName !=null) && (thatName != null)) {
                    result = thisName.compareToIgnoreCase(thatName);
                }
                if ((thisName == null) || (thatName == null) || (result == 0)) {
                    result = thisPackage.compareToIgnoreCase(thatPackage);
                }
                return result;
            }
        });
        // Same ordering for the camera list.
        Collections.sort(camerAppComponents, new Comparator<AppComponent>() {
            @Override
            public int compare(AppComponent thisApp, AppComponent thatApp) {
                String thisName = thisApp.getAppName();
                String thisPackage = thisApp.getPackageName();
                String thatName = thatApp.getAppName();
                String thatPackage = thatApp.getPackageName();
                int result = 0;
                if ((thisName !=null) && (thatName != null)) {
                    result = thisName.compareToIgnoreCase(thatName);
                }
                if ((thisName == null) || (thatName == null) || (result == 0)) {
                    result = thisPackage.compareToIgnoreCase(thatPackage);
                }
                return result;
            }
        });
        // Takes the first row whose component name equals the stored one. Two rows for one
        // activity share name and package, so the stable sort keeps the capture row, added first,
        // ahead and it is the one chosen.
        int selectedAppComponent = -1;
        for (int i = 0; (selectedAppComponent < 0) && (i < appComponents.size()); i++) {
            if (appComponents.get(i).getComponentName().equals(componentName)) {
                selectedAppComponent = i;
            }
        }
        // If none was found, select the first available application.
        if ((selectedAppComponent < 0) && (appComponents.size() > 0)) {
            AppComponent appComponent = appComponents.get(0);
            componentName = appComponent.getComponentName();
            // Row type 0 means an image-capture activity, any other type an image-picking one.
            componentType =  appComponent.getType() == 0 ? LectureNotesPrefs.ImportImageSourceAppType.Camera : LectureNotesPrefs.ImportImageSourceAppType.Gallery;
            selectedAppComponent = 0;

        }
        // Whenever the list has rows, exactly one of them ends up marked.
        if (selectedAppComponent >= 0) {
            for (AppComponent appComponent : appComponents) appComponent.setSelected(false);
            appComponents.get(selectedAppComponent).setSelected(true);
        }
        // Same search for the camera list, which needs no component type because all its rows are
        // capture rows.
        int selectedCamerAppComponent = -1;
        for (int i = 0; (selectedCamerAppComponent < 0) && (i < camerAppComponents.size()); i++) {
            if (camerAppComponents.get(i).getComponentName().equals(cameraComponentName)) {
                selectedCamerAppComponent = i;
            }
        }
        // If none was found, select the first available application.
        if ((selectedCamerAppComponent < 0) && (camerAppComponents.size() > 0)) {
            AppComponent appComponent = camerAppComponents.get(0);
            cameraComponentName = appComponent.getComponentName();
            selectedCamerAppComponent = 0;
        }
        if (selectedCamerAppComponent >= 0) {
            for (AppComponent appComponent : camerAppComponents) appComponent.setSelected(false);
            camerAppComponents.get(selectedCamerAppComponent).setSelected(true);
        }

        // Dialog size picks the row layout; the same choice is repeated for the camera list below.
        int appComponentLayoutId = R.layout.appcomponentadapter_layout;
        switch (dialogSize) {
            case 1:
                appComponentLayoutId = R.layout.appcomponentadapter_small1layout;
                break;
            case 2:
                appComponentLayoutId = R.layout.appcomponentadapter_small2layout;
                break;
        }
        // Declared final so the click listener can call notifyDataSetChanged on it.
        final AppComponentAdapter appComponentsAdapter = new AppComponentAdapter(context, appComponentLayoutId, appComponents);
        appComponentsView.setAdapter(appComponentsAdapter);
        appComponentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clamps the position into the list bounds before indexing; a position of -1
                // becomes 0.
                int index = Math.min(Math.max(position, 0), appComponents.size() - 1);
                AppComponent appComponent = appComponents.get(index);
                componentName = appComponent.getComponentName();
                componentType =  appComponent.getType() == 0 ? LectureNotesPrefs.ImportImageSourceAppType.Camera : LectureNotesPrefs.ImportImageSourceAppType.Gallery;
                appSelected.setText(context.getString(R.string.general_set_to, appComponent.getAppName()));
                for (AppComponent news : appComponents) news.setSelected(false);
                appComponent.setSelected(true);
                // Redraws the rows so only the tapped row shows as marked.
                appComponentsAdapter.notifyDataSetChanged();
                appComponentsView.setSelection(index);
                appComponentsView.invalidate();
            }
        });
        // While a finger is down on the list, the parent is asked not to intercept touches, so the
        // list scrolls itself instead of the surrounding dialog; the request is lifted on up or
        // cancel. Returning false leaves the event to the list's own handling, so taps and
        // scrolling still work.
        appComponentsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent evt) {
                ViewParent myParent = v.getParent();
                if (myParent != null) {
                    int action = evt.getActionMasked();
                    switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        myParent.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        myParent.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        });

        // Same size-based layout choice for the camera list.
        appComponentLayoutId = R.layout.appcomponentadapter_layout;
        switch (dialogSize) {
            case 1:
                appComponentLayoutId = R.layout.appcomponentadapter_small1layout;
                break;
            case 2:
                appComponentLayoutId = R.layout.appcomponentadapter_small2layout;
                break;
        }
        final AppComponentAdapter cameraAppComponentsAdapter = new AppComponentAdapter(context, appComponentLayoutId, camerAppComponents);
        cameraAppComponentsView.setAdapter(cameraAppComponentsAdapter);
        // Same as the import list, without setting a component type.
        cameraAppComponentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = Math.min(Math.max(position, 0), camerAppComponents.size() - 1);
                AppComponent appComponent = camerAppComponents.get(index);
                cameraComponentName = appComponent.getComponentName();
                cameraAppSelected.setText(context.getString(R.string.general_set_to, appComponent.getAppName()));
                for (AppComponent news : camerAppComponents) news.setSelected(false);
                appComponent.setSelected(true);
                cameraAppComponentsAdapter.notifyDataSetChanged();
                cameraAppComponentsView.setSelection(index);
                cameraAppComponentsView.invalidate();
            }
        });
        // Same touch handling as the import list, so the camera list also scrolls inside the
        // dialog.
        cameraAppComponentsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent evt) {
                ViewParent myParent = v.getParent();
                if (myParent != null) {
                    int action = evt.getActionMasked();
                    switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        myParent.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        myParent.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        });

        boolean dark = LectureNotesPrefs.getUseDarkTheme(context);
        LectureNotes.setDialogPreferencePartTitleStyle(text1, dark, dialogSize);
        LectureNotes.setDialogPreferencePartTitleStyle(text2, dark, dialogSize);
        LectureNotes.setDialogPreferencePartTitleStyle(text3, dark, dialogSize);
        // With no rows at all, the app option is disabled, the empty list is replaced by the
        // no-app notice, and an App source falls back to Ask.
        if (selectedAppComponent >= 0) {
            appSelected.setText(context.getString(R.string.general_set_to, appComponents.get(selectedAppComponent).getAppName()));
            appComponentsView.setSelection(selectedAppComponent);
        }
        else {
            appSelected.setText(context.getString(R.string.general_set_to, ""));
            appSelected.setEnabled(false);
            appComponentsView.setVisibility(View.GONE);
            ((LinearLayout) v.findViewById(R.id.lecturenotesprefs_importimage_source_no_app)).setVisibility(View.VISIBLE);
            if (importImageSource == LectureNotesPrefs.ImportImageSource.App) importImageSource = LectureNotesPrefs.ImportImageSource.Ask;
            componentName = "";
            componentType = LectureNotesPrefs.ImportImageSourceAppType.None;
        }
        // With no capture rows, Ask and Camera are disabled and fall back to Gallery. This runs
        // after the branch above, so with no apps of either kind a stored App source goes from App
        // to Ask to Gallery.
        if (selectedCamerAppComponent >= 0) {
            cameraAppSelected.setText(context.getString(R.string.general_set_to, camerAppComponents.get(selectedCamerAppComponent).getAppName()));
            cameraAppComponentsView.setSelection(selectedCamerAppComponent);
        }
        else {
            cameraAppSelected.setText(context.getString(R.string.general_set_to, ""));
            cameraAppSelected.setEnabled(false);
            ask.setEnabled(false);
            camera.setEnabled(false);
            if ((importImageSource == LectureNotesPrefs.ImportImageSource.Ask) || (importImageSource == LectureNotesPrefs.ImportImageSource.Camera)) {
                importImageSource = LectureNotesPrefs.ImportImageSource.Gallery;
            }
            cameraAppComponentsView.setVisibility(View.GONE);
            ((LinearLayout) v.findViewById(R.id.lecturenotesprefs_importimage_source_camera_no_app)).setVisibility(View.VISIBLE);
            importImageCameraSource = LectureNotesPrefs.ImportImageCameraSource.Ask;
            cameraComponentName = "";
        }
        // Each setChecked fires the shared listener, which stores the same source back into the
        // field.
        switch (importImageSource) {
            case Gallery:
                gallery.setChecked(true);
                break;
            case Ask:
                ask.setChecked(true);
                break;
            case Camera:
                camera.setChecked(true);
                break;
            case App:
                appSelected.setChecked(true);
                break;
        }
        switch (importImageCameraSource) {
            case Ask:
                cameraAsk.setChecked(true);
                break;
            case App:
                cameraAppSelected.setChecked(true);
                break;
        }
        // Keep-files is on when either flag is set, and at least one of the two options is
        // checked: with both flags false the time-stamp option is checked but disabled, with only
        // DCIM set the DCIM option is checked.
        boolean hasKeepFiles = addTimeStampCameraToFiles || saveCameraFilesToDCIM;
        keepFiles.setChecked(hasKeepFiles);
        addTimeStamp.setChecked(addTimeStampCameraToFiles || (!saveCameraFilesToDCIM));
        addTimeStamp.setEnabled(hasKeepFiles);
        dcimFiles.setChecked(saveCameraFilesToDCIM);
        dcimFiles.setEnabled(hasKeepFiles);
        // Direction options are enabled only while rotation is on, but one direction is always
        // checked so it is ready when rotation is turned on.
        if (imageInitialRotation) {
            initialRotationView.setChecked(true);
        }
        else {
            initialCounterClockwiseRotationView.setEnabled(false);
            initialClockwiseRotationView.setEnabled(false);
        }
        if (imageInitialCounterClockwiseRotation) {
            initialCounterClockwiseRotationView.setChecked(true);
        }
        else {
            initialClockwiseRotationView.setChecked(true);
        }

        // Remembered for onPrepareDialogBuilder and showDialog, which run later for the same
        // dialog.
        fullScreen = Communication.willShowFullScreen(v);
        if (fullScreen) {
            // Add some border padding to the dialog view.
            Communication.setFullScreenDialogPadding(v);
        }
        else  {
            Communication.setDialogPadding(v);
        }

        return v;
    }

    /**
     * Applies the full-screen or normal theme before the base class configures the builder; it
     * relies on fullScreen having been set when the view was built.
     */
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        }
        else {
            Communication.setAlertDialogBuilderTheme(builder);
        }
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Wraps the base state with the two chosen component names; the other fields are not saved and
     * are reloaded from stored preferences on the next build.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        try {
            Bundle myState = new Bundle();
            myState.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
            myState.putCharSequence(KEY_COMPONENT_NAME, componentName);
            myState.putCharSequence(KEY_CAMERA_COMPONENT_NAME, cameraComponentName);
            return myState;
        }
        catch (Exception | Error e) {
            // Any failure drops the saved state entirely, including the base class's part.
            return null;
        }
    }

    /**
     * Restores the two component names and marks their rows again in already-built lists.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        boolean ok = false;
        String restorePackage = "";
        String restoreCameraPackage = "";

        // A non-Bundle state, or a Bundle that fails to unpack, is handed to the base class as is
        // and the selection is left untouched.
        if (state instanceof Bundle) {
            try {
                Bundle b = (Bundle) state;
                restorePackage = b.getCharSequence(KEY_COMPONENT_NAME).toString();
                restoreCameraPackage = b.getCharSequence(KEY_CAMERA_COMPONENT_NAME).toString();
                // Only the inner state goes to the base class, which expects its own saved form.
                state = b.getParcelable(KEY_SUPER_STATE);
                ok = true;
            }
            catch (Exception | Error e) {
                // Do nothing.
            }
        }

        super.onRestoreInstanceState(state);

        if (!ok) return;

        // Nothing to mark until the view has been built.
        if ((appComponentsView == null) || (cameraAppComponentsView == null)) return;

        ListAdapter adapter = appComponentsView.getAdapter();

        // A ListView may return a wrapper around the adapter it was given, such as one adding
        // headers or footers; unwrapping reaches the AppComponentAdapter set in
        // onCreateDialogView.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }

        if (!(adapter instanceof AppComponentAdapter)) return;

        AppComponentAdapter appComponentsAdapter = (AppComponentAdapter) adapter;

        adapter = cameraAppComponentsView.getAdapter();

        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }

        if (!(adapter instanceof AppComponentAdapter)) return;

        AppComponentAdapter camerAppComponentsAdapter = (AppComponentAdapter) adapter;

        // The restored names replace the current ones only after both adapters are confirmed. The
        // component type is taken from the matching row below.
        componentName = restorePackage;
        cameraComponentName = restoreCameraPackage;
        int selected = -1;
        int cameraSelected = -1;
        // Unlike the first-match search in onCreateDialogView, this loop visits every row, so when
        // two rows share the restored name both end up marked and the later one sets the label,
        // type and position.
        for (int i = 0; i < appComponentsAdapter.getCount(); i++) {
            AppComponent appComponent = appComponentsAdapter.getItem(i);
            if (appComponent.getComponentName().equals(restorePackage)) {
                appSelected.setText(context.getString(R.string.general_set_to, appComponent.getAppName()));
                appComponent.setSelected(true);
                componentType =  appComponent.getType() == 0 ? LectureNotesPrefs.ImportImageSourceAppType.Camera : LectureNotesPrefs.ImportImageSourceAppType.Gallery;
                selected = i;
            }
            else   {
                appComponent.setSelected(false);
            }
        }
        appComponentsAdapter.notifyDataSetChanged();
        // If no row matches, nothing is marked and the list position stays as it was, while
        // componentName still holds the restored text.
        if (selected >= 0) {
            appComponentsView.setSelection(selected);
        }
        appComponentsView.invalidate();

        // Same marking for the camera list, without a component type.
        for (int i = 0; i < camerAppComponentsAdapter.getCount(); i++) {
            AppComponent appComponent = camerAppComponentsAdapter.getItem(i);
            if (appComponent.getComponentName().equals(restoreCameraPackage)) {
                cameraAppSelected.setText(context.getString(R.string.general_set_to, appComponent.getAppName()));
                appComponent.setSelected(true);
                cameraSelected = i;
            }
            else   {
                appComponent.setSelected(false);
            }
        }
        camerAppComponentsAdapter.notifyDataSetChanged();
        if (cameraSelected >= 0) {
            cameraAppComponentsView.setSelection(cameraSelected);
        }
        cameraAppComponentsView.invalidate();
    }

    /**
     * Full-screen handling is applied only after the base class has created and shown the dialog,
     * since it works on the dialog returned by getDialog.
     */
    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    /**
     * A negative result discards every edit; the next build reloads from stored preferences.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Both keep-file flags are cleared when the keep-files box is off, whatever the radio
            // states: keep off with time stamp checked stores false for both.
            addTimeStampCameraToFiles = keepFiles.isChecked() && addTimeStamp.isChecked();
            saveCameraFilesToDCIM = keepFiles.isChecked() && dcimFiles.isChecked();

            // Rotation and its direction are read from the controls here, because the listener
            // only toggles enabled states for them and never updates the fields.
            LectureNotesPrefs.setImportImage(context, importImageSource, componentName, componentType, importImageCameraSource, cameraComponentName,
                    addTimeStampCameraToFiles, saveCameraFilesToDCIM, imageInitalScale, initialRotationView.isChecked(), initialCounterClockwiseRotationView.isChecked());
        }
    }
}
