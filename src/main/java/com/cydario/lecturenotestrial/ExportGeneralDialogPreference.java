/*
 * Lets the user pick an app to receive a multi-file share and choose which parts of a notebook the
 * general export includes. onCreateDialogView reloads the stored choices, lists the activities
 * that answer ACTION_SEND_MULTIPLE for any MIME type, sorts them by label, marks the stored app
 * and seeds the checkboxes. After that, a shared checked-change listener and the list's click
 * handler keep dependent checkboxes enabled or disabled. The chosen component and app name live in
 * fields that survive instance-state save and restore. The option values are read back from the
 * checkboxes in onDialogClosed and stored only on a positive result, while fullScreen, set as the
 * view is built, picks the dialog theme and padding.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExportGeneralDialogPreference extends SearchableDialogPreference {

    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. The superclass state
     * is nested under its own key, so both methods must use the same three names.
     */
    private static final String KEY_SUPER_STATE = "superState";
    private static final String KEY_COMPONENT_NAME = "componentName";
    private static final String KEY_APP_NAME = "appName";

    /**
     * Kept from construction and used for preference reads and writes, the package manager and
     * string lookups.
     */
    private final Context context;
    /**
     * Set in onCreateDialogView from the built view. onPrepareDialogBuilder and showDialog read
     * it, so they see the value from the most recent view build.
     */
    private boolean fullScreen = false;

    /**
     * Component name and label of the chosen target. They are loaded from preferences, replaced on
     * list clicks and on restore, and written back only on a positive close.
     */
    private String    componentName = "";
    private String    appName = "";
    /**
     * Stored option values loaded in onCreateDialogView. They only seed the checkboxes, because
     * onDialogClosed reads the checkbox states rather than these fields.
     */
    private boolean   includeIndividualPages = true;
    private boolean   includePaperBackground = false;
    private boolean   includePaperPattern    = false;
    private boolean   includeVisibleLayers   = false;
    private boolean   includeLayer1          = true;
    private boolean   includeLayer2          = true;
    private boolean   includeLayer3          = true;
    private boolean   includeTextLayer       = true;
    private boolean   individualLayers       = false;
    private boolean   includeJPEG            = false;
    private boolean   includeKeywords        = false;
    private boolean   includeIndex           = false;
    private boolean   useNotebookNameIndex   = false;
    private boolean   includePDF             = false;
    private boolean   useNotebookNamePDF     = false;
    private boolean   includeRecordings      = false;
    private boolean   includeVideos          = false;

    /**
     * Looked up again each time the dialog view is built. They are null before the first build,
     * which is why onRestoreInstanceState checks the list view before touching them.
     */
    private TextView  appSelectedView = null;
    private ListView  appComponentsView = null;
    private CheckBox  includeIndividualPagesView = null;
    private CheckBox  includePaperBackgroundView = null;
    private CheckBox  includePaperPatternView    = null;
    private CheckBox  includeVisibleLayersView   = null;
    private CheckBox  includeLayer1View          = null;
    private CheckBox  includeLayer2View          = null;
    private CheckBox  includeLayer3View          = null;
    private CheckBox  includeTextLayerView       = null;
    private CheckBox  individualLayersView       = null;
    private CheckBox  includeJPEGView            = null;
    private CheckBox  includeKeywordsView        = null;
    private CheckBox  includeIndexView           = null;
    private CheckBox  useNotebookNameIndexView   = null;
    private CheckBox  includePDFView             = null;
    private CheckBox  useNotebookNamePDFView     = null;
    private CheckBox  includeRecordingsView      = null;
    private CheckBox  includeVideosView          = null;

    /** Called by the framework when the preference is created. */
    public ExportGeneralDialogPreference(Context context, AttributeSet attrs) {
        // The context is kept for preference access and package queries; the view fields stay null
        // until onCreateDialogView runs.
        super(context, attrs);
        this.context = context;
    }

    /** Called by the framework when the preference is created. */
    public ExportGeneralDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Draws an app icon into a new ARGB bitmap sized to the intrinsic size of this app's own
     * launcher icon, so every row icon has the same dimensions whatever the source drawable.
     * setBounds stretches the drawable over the whole bitmap; for example, a 192x192 source drawn
     * into a 144x144 target is scaled down to 144x144.
     */
    private Drawable getScaledAppIcon(Context context, Drawable appIcon) {

        Drawable    iconBorders = LectureNotes.getDrawable(context, R.mipmap.ic_launcher);
        int         width = iconBorders.getIntrinsicWidth();
        int         height = iconBorders.getIntrinsicHeight();

        Bitmap      bmp     = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas      canvasOnBmp = new Canvas(bmp);

        appIcon.setBounds(0, 0, width, height);
        appIcon.draw(canvasOnBmp);

        return new BitmapDrawable(context.getResources(), bmp);
    }


    // Called when constructing the dialog
    @Override
    public View onCreateDialogView() {

        // The layout comes from the base class, and every findViewById below depends on these ids
        // existing in it.
        View                            view = super.onCreateDialogView();

        // Stored settings are reloaded each time the view is built, so changes dropped by a
        // negative close do not carry over to the next opening.
        componentName = LectureNotesPrefs.getAppForGeneralExport(context);
        appName = LectureNotesPrefs.getAppNameForGeneralExport(context);
        includeIndividualPages = LectureNotesPrefs.getIncludeIndividualPagesIntoGeneralExport(context);
        includePaperBackground = LectureNotesPrefs.getIncludePaperBackgroundIntoGeneralExport(context);
        includePaperPattern    = LectureNotesPrefs.getIncludePaperPatternIntoGeneralExport(context);
        includeVisibleLayers   = LectureNotesPrefs.getIncludeVisibleLayersIntoGeneralExport(context);
        includeLayer1          = LectureNotesPrefs.getIncludeLayer1IntoGeneralExport(context);
        includeLayer2          = LectureNotesPrefs.getIncludeLayer2IntoGeneralExport(context);
        includeLayer3          = LectureNotesPrefs.getIncludeLayer3IntoGeneralExport(context);
        includeTextLayer       = LectureNotesPrefs.getIncludeTextLayerIntoGeneralExport(context);
        individualLayers       = LectureNotesPrefs.getIndividualLayersIntoGeneralExport(context);
        includeJPEG            = LectureNotesPrefs.getIncludeJPEGIntoGeneralExport(context);
        includeKeywords        = LectureNotesPrefs.getIncludeKeywordsIntoGeneralExport(context);
        includeIndex           = LectureNotesPrefs.getIncludeIndexIntoGeneralExport(context);
        useNotebookNameIndex   = LectureNotesPrefs.getUseNotebookNameIndexGeneralExport(context);
        includePDF             = LectureNotesPrefs.getIncludePDFIntoGeneralExport(context);
        useNotebookNamePDF     = LectureNotesPrefs.getUseNotebookNamePDFGeneralExport(context);
        includeRecordings      = LectureNotesPrefs.getIncludeRecordingsIntoGeneralExport(context);
        includeVideos          = LectureNotesPrefs.getIncludeVideosIntoGeneralExport(context);

        // Store references to the controls.
        appSelectedView     = view.findViewById(R.id.lecturenotesprefs_exportgeneral_app_selected);
        appComponentsView   = view.findViewById(R.id.lecturenotesprefs_exportgeneral_appcomponents_view);
        includeIndividualPagesView = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_individual_pages);
        // Only four checkboxes get the shared listener, because only they change which other boxes
        // may be used. The listeners are registered before the setChecked calls further down, so
        // those calls also run the listener when they change the state of an enabled box.
        includeIndividualPagesView.setOnCheckedChangeListener(onCheckedChangeListener);
        includePaperBackgroundView = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_paper_background);
        includePaperPatternView    = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_paper_pattern);
        includeVisibleLayersView   = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_visible_layers);
        includeVisibleLayersView.setOnCheckedChangeListener(onCheckedChangeListener);
        includeLayer1View          = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_layer1);
        includeLayer2View          = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_layer2);
        includeLayer3View          = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_layer3);
        includeTextLayerView       = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_text_layer);
        individualLayersView       = view.findViewById(R.id.lecturenotesprefs_exportgeneral_individual_layers);
        includeJPEGView            = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_jpeg);
        includeKeywordsView        = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_keywords);
        includeIndexView           = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_index);
        includeIndexView.setOnCheckedChangeListener(onCheckedChangeListener);
        useNotebookNameIndexView   = view.findViewById(R.id.lecturenotesprefs_exportgeneral_index_use_notebook_name);
        includePDFView             = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_pdf);
        includePDFView.setOnCheckedChangeListener(onCheckedChangeListener);
        useNotebookNamePDFView     = view.findViewById(R.id.lecturenotesprefs_exportgeneral_pdf_use_notebook_name);
        includeRecordingsView      = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_recordings);
        includeVideosView          = view.findViewById(R.id.lecturenotesprefs_exportgeneral_include_videos);

        PackageManager pm = context.getPackageManager();

        final ArrayList<AppComponent> appComponents = new ArrayList<>();
        // Any activity that accepts multiple items of any MIME type is offered as a target. The
        // query runs on every view build, so newly installed apps appear the next time the dialog
        // opens.
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        List<ResolveInfo> audioAppList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : audioAppList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Entries without activity info are skipped.
            if (activityInfo != null) {
                Drawable        appIcon = null;
                String          appName = null;
                try {
                    // Get app name.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(activityInfo.packageName, 0);
                    appName = pm.getApplicationLabel(applicationInfo).toString();

                    // Get app icon.
                    appIcon = getScaledAppIcon(context, applicationInfo.loadIcon(pm));
                }
                catch (Exception | Error e) {
                    // The app name is only kept when the icon could be read as well.
                    appName = null;
                }
                // Each entry is keyed by package and activity class name. When the label or icon
                // lookup threw, both the name and the icon passed here are null.
                AppComponent    appComponent = new AppComponent(
                        new ComponentName(activityInfo.packageName, activityInfo.name), 0, appName, appIcon);
                appComponents.add(appComponent);
            }
        }

        // Sorts by label ignoring case. Package names decide when the labels compare equal or
        // either label is null; for example, "mail" and "Mail" compare as 0, so their package
        // names set the order.
        Collections.sort(appComponents, new Comparator<AppComponent>() {
            @Override
            public int compare(AppComponent appComponent, AppComponent otherComponent) {
                int     result = 0;
                String  appName = appComponent.getAppName();
                String  componentName = appComponent.getPackageName();
                String  appName1 = otherComponent.getAppName();
                String  componentName1 = otherComponent.getPackageName();
                if (appName != null && appName1 != null)
                    result = appName.compareToIgnoreCase(appName1);
                if (result == 0)
                    result = componentName.compareToIgnoreCase(componentName1);
                return result;
            }
        });

        // If a componentName has been specified, find it's position in the list and mark it as selected.
        int selectedPosition = -1;
        // The loop condition stops at the first entry whose component name equals the stored one,
        // so with duplicates the earliest entry in sorted order wins.
        for (int i = 0; selectedPosition < 0 && i < appComponents.size(); i ++) {
            if (appComponents.get(i).getComponentName().equals(componentName))
                selectedPosition = i;
        }
        // Flags are cleared and one entry is marked only when a match exists; otherwise entries
        // keep the selection state they were created with.
        if (selectedPosition >= 0) {
            for (AppComponent appComponent : appComponents)
                appComponent.setSelected(false);
            appComponents.get(selectedPosition).setSelected(true);
        }

        int     layoutID;
        // Dialog sizes 1 and 2 pick the compact row layouts; 0 and any other value fall back to
        // the standard row layout.
        switch (LectureNotesPrefs.getDialogSize(context)) {
            case 1:
                layoutID = R.layout.appcomponentadapter_small1layout;
                break;
            case 2:
                layoutID = R.layout.appcomponentadapter_small2layout;
                break;
            case 0: default:
                layoutID = R.layout.appcomponentadapter_layout;
                break;
        }

        final AppComponentAdapter appComponentsAdapter = new AppComponentAdapter(context, layoutID, appComponents);
        appComponentsView.setAdapter(appComponentsAdapter);
        appComponentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

                // Deselect the previously selected item and select the new one.
                position = Math.min(Math.max(position, 0), appComponents.size() - 1);
                // The clamp above keeps get within the list; for example, position 7 on a 5-item
                // list becomes 4.
                AppComponent    appComponent = appComponents.get(position);
                componentName  = appComponent.getComponentName();
                ExportGeneralDialogPreference.this.appName = appComponent.getAppName();
                appSelectedView.setText(context.getString(R.string.general_export_to_general, ExportGeneralDialogPreference.this.appName));
                for (AppComponent appComponentAux : appComponents) {
                    appComponentAux.setSelected(false);
                }

                appComponent.setSelected(true);
                // notifyDataSetChanged redraws the rows so the selection mark moves, and
                // setSelection scrolls the chosen row into view.
                appComponentsAdapter.notifyDataSetChanged();
                appComponentsView.setSelection(position);
                appComponentsView.invalidate();

                // Picking an app unlocks options that were disabled while no app was chosen. Their
                // enabled state is rebuilt from the current check states using the shared
                // listener's rules; for example, with individual pages and visible layers both
                // checked, the layer 1 to 3 and text layer boxes stay disabled.
                boolean individualPages = includeIndividualPagesView.isChecked();
                boolean visibleLayers   = includeVisibleLayersView.isChecked();
                includeIndividualPagesView.setEnabled(true);
                includePaperBackgroundView.setEnabled(individualPages);
                includePaperPatternView.setEnabled(individualPages);
                includeVisibleLayersView.setEnabled(individualPages);
                includeLayer1View.setEnabled(individualPages && !visibleLayers);
                includeLayer2View.setEnabled(individualPages && !visibleLayers);
                includeLayer3View.setEnabled(individualPages && !visibleLayers);
                includeTextLayerView.setEnabled(individualPages && !visibleLayers);
                individualLayersView.setEnabled(individualPages);
                includeJPEGView.setEnabled(individualPages);
                includeKeywordsView.setEnabled(individualPages);
                includeIndexView.setEnabled(true);
                useNotebookNameIndexView.setEnabled(includeIndexView.isChecked());
                includePDFView.setEnabled(true);
                useNotebookNamePDFView.setEnabled(includePDFView.isChecked());
                includeRecordingsView.setEnabled(true);
                includeVideosView.setEnabled(true);
            }
        });
        // Keep the enclosing view from taking over touches while the list is being touched.
        appComponentsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                ViewParent  parent = view.getParent();
                // ACTION_DOWN asks the parent chain not to intercept, so an enclosing scroll
                // container does not take over the gesture while the list scrolls. UP and CANCEL
                // hand control back to the parent.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (parent != null)
                            parent.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (parent != null)
                            parent.requestDisallowInterceptTouchEvent(false);
                        // continue with normal processing
                        break;
                }
                // Returning false leaves the event to the list itself, so its scrolling and item
                // clicks still work.
                return false;
            }
        });

        // When the stored app is found, its saved name is shown and the list scrolls to it.
        // Otherwise no target is named and every option is disabled until a row is clicked;
        // because the listener returns early for disabled boxes, the setChecked calls below then
        // change no enabled states.
        if (selectedPosition >= 0) {
            appSelectedView.setText(context.getString(R.string.general_export_to_general, appName));
            appComponentsView.setSelection(selectedPosition);
        } else {
            appSelectedView.setText(context.getString(R.string.general_export_to_general, ""));
            includeIndividualPagesView.setEnabled(false);
            includePaperBackgroundView.setEnabled(false);
            includePaperPatternView.setEnabled(false);
            includeVisibleLayersView.setEnabled(false);
            includeLayer1View.setEnabled(false);
            includeLayer2View.setEnabled(false);
            includeLayer3View.setEnabled(false);
            includeTextLayerView.setEnabled(false);
            individualLayersView.setEnabled(false);
            includeJPEGView.setEnabled(false);
            includeKeywordsView.setEnabled(false);
            includeIndexView.setEnabled(false);
            useNotebookNameIndexView.setEnabled(false);
            includePDFView.setEnabled(false);
            useNotebookNamePDFView.setEnabled(false);
            includeRecordingsView.setEnabled(false);
            includeVideosView.setEnabled(false);
        }

        boolean extIsAvailable;
        // From Android 7.0 (N) on, the recordings extension must also report that it can handle
        // content URIs; on older versions only its presence is checked. When it is unavailable,
        // the box is hidden and the loaded value is cleared so the box is not checked below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            extIsAvailable = Extensions.LectureRecordings.isAvailable(context)
                    && Extensions.LectureRecordings.canHandleContentUri(context);
        else
            extIsAvailable = Extensions.LectureRecordings.isAvailable(context);
        if (!extIsAvailable) {
            includeRecordingsView.setVisibility(View.GONE);
            includeRecordings = false;
        }
        // The videos extension is checked the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            extIsAvailable = Extensions.LectureVideos.isAvailable(context)
                    && Extensions.LectureVideos.canHandleContentUri(context);
        else
            extIsAvailable = Extensions.LectureVideos.isAvailable(context);
        if (!extIsAvailable) {
            includeVideosView.setVisibility(View.GONE);
            includeVideos = false;
        }

        // Initialise the actual state of controls according to previous stored state.
        if (includeIndividualPages)
            includeIndividualPagesView.setChecked(true);
        else {
            // With individual pages off, the page-level options are disabled directly, because
            // that box is not checked here and so the listener does not run for it.
            includePaperBackgroundView.setEnabled(false);
            includePaperPatternView.setEnabled(false);
            includeVisibleLayersView.setEnabled(false);
            includeLayer1View.setEnabled(false);
            includeLayer2View.setEnabled(false);
            includeLayer3View.setEnabled(false);
            includeTextLayerView.setEnabled(false);
            individualLayersView.setEnabled(false);
            includeJPEGView.setEnabled(false);
            includeKeywordsView.setEnabled(false);
        }
        if (includePaperBackground)
            includePaperBackgroundView.setChecked(true);
        if (includePaperPattern)
            includePaperPatternView.setChecked(true);
        // The per-layer boxes are also disabled explicitly here, so they end up disabled even when
        // the listener does not fire, for example when the visible-layers box is disabled or
        // already checked.
        if (includeVisibleLayers) {
            includeVisibleLayersView.setChecked(true);
            includeLayer1View.setEnabled(false);
            includeLayer2View.setEnabled(false);
            includeLayer3View.setEnabled(false);
            includeTextLayerView.setEnabled(false);
        }
        // The per-layer boxes are checked even while disabled, so their values are still saved on
        // close.
        if (includeLayer1)
            includeLayer1View.setChecked(true);
        if (includeLayer2)
            includeLayer2View.setChecked(true);
        if (includeLayer3)
            includeLayer3View.setChecked(true);
        if (includeTextLayer)
            includeTextLayerView.setChecked(true);
        if (individualLayers)
            individualLayersView.setChecked(true);
        if (includeJPEG)
            includeJPEGView.setChecked(true);
        if (includeKeywords)
            includeKeywordsView.setChecked(true);
        // Each notebook-name box is disabled when its parent option is off, matching the
        // listener's rule.
        if (includeIndex)
            includeIndexView.setChecked(true);
        else
            useNotebookNameIndexView.setEnabled(false);
        if (useNotebookNameIndex)
            useNotebookNameIndexView.setChecked(true);
        if (includePDF)
            includePDFView.setChecked(true);
        else
            useNotebookNamePDFView.setEnabled(false);
        if (useNotebookNamePDF)
            useNotebookNamePDFView.setChecked(true);
        if (includeRecordings)
            includeRecordingsView.setChecked(true);
        if (includeVideos)
            includeVideosView.setChecked(true);

        // Full-screen mode is decided from the built view and selects the matching padding. The
        // stored flag also steers the theme and controller applied later.
        fullScreen = Communication.willShowFullScreen(view);
        if (fullScreen)
            Communication.setFullScreenDialogPadding(view);
        else
            Communication.setDialogPadding(view);

        return view;
    }

    /**
     * Prepares the dialog builder to be shown when the preference is clicked.
     */
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Uses the fullScreen value from the latest onCreateDialogView, so the theme matches only
        // if the view was built before this runs.
        if (fullScreen)
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        else
            Communication.setAlertDialogBuilderTheme(builder);

        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Saves the selected app together with the superclass state.
     */
    @Override
    public Parcelable onSaveInstanceState() {

        // The superclass state, component name and app name go into one bundle. If anything here
        // throws, null is returned instead of any state.
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
            bundle.putCharSequence(KEY_COMPONENT_NAME, componentName);
            bundle.putCharSequence(KEY_APP_NAME, appName);
            return bundle;
        }
        catch (Exception | Error e) {
        }

        return null;
    }

    /**
     * Restores the selected app and marks it in the list.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        Parcelable  superState = state;
        boolean     restored = false;
        String      componentName = "";
        String      appName = "";
        // Only a Bundle is unpacked, and any other state goes to the superclass unchanged. If
        // reading the bundle throws, for example on a missing component name, restored stays false
        // and the state is passed on as it came.
        if (state instanceof Bundle) {
            try {
                Bundle bundle = (Bundle) state;
                componentName = bundle.getCharSequence(KEY_COMPONENT_NAME).toString();
                CharSequence savedAppName = bundle.getCharSequence(KEY_APP_NAME);
                // A missing app name is kept as null rather than an empty string.
                appName       = savedAppName != null ? savedAppName.toString() : null;
                superState    = bundle.getParcelable(KEY_SUPER_STATE);
                restored      = true;
            }
            catch (Exception | Error e) {
            }
        }

        // The superclass is restored first in every case. The selection is reapplied only when
        // both names were read and the list view exists.
        super.onRestoreInstanceState(superState);
        if (!restored)
            return;

        if (appComponentsView == null)
            return;

        // ListView wraps its adapter when it has header or footer views, so the wrapper is
        // unwrapped to reach the AppComponentAdapter.
        ListAdapter listAdapter = appComponentsView.getAdapter();
        if (listAdapter instanceof WrapperListAdapter) {
            listAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
        }
        if (!(listAdapter instanceof AppComponentAdapter))
            return;

        AppComponentAdapter appComponentAdapter = (AppComponentAdapter) listAdapter;
        // The fields take the restored names even when no list entry matches them.
        this.componentName = componentName;
        this.appName = appName;
        int selectedPosition = -1;
        // Unlike the search in onCreateDialogView, this loop visits every entry and marks each
        // match. With duplicate component names, the last match sets selectedPosition, and the
        // restored app name is shown.
        for (int i = 0; i < appComponentAdapter.getCount(); i++) {
            AppComponent appComponent = appComponentAdapter.getItem(i);
            if (appComponent.getComponentName().equals(componentName)) {
                selectedPosition = i;
                appSelectedView.setText(context.getString(R.string.general_export_to_general, appName));
                appComponent.setSelected(true);
            }
            else
                appComponent.setSelected(false);
        }
        // Redraws the rows so the restored selection mark appears.
        appComponentAdapter.notifyDataSetChanged();
        if (selectedPosition >= 0)
            appComponentsView.setSelection(selectedPosition);
        appComponentsView.invalidate();
    }

    @Override
    public void showDialog(Bundle state) {
        // The full-screen controller is applied after super.showDialog because getDialog returns
        // the dialog only once it has been created.
        super.showDialog(state);

        if (fullScreen)
            Communication.setFullScreenPreferenceDialogController(getDialog());
    }

    /**
     * Called when the dialog is closed.
     *
     * @param positiveResult Whether the positive button was clicked (true), or
     *                       the negative button was clicked or the dialog was canceled (false).
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {

        // Only a positive close stores anything: the two name fields plus the current check state
        // of every option box, including disabled and hidden ones. After a negative close, the
        // next opening reloads the stored values.
        super.onDialogClosed(positiveResult);

        if (positiveResult)
            LectureNotesPrefs.setGeneralExport(context,
                    componentName,
                    appName,
                    includeIndividualPagesView.isChecked(),
                    includePaperBackgroundView.isChecked(),
                    includePaperPatternView.isChecked(),
                    includeVisibleLayersView.isChecked(),
                    includeLayer1View.isChecked(),
                    includeLayer2View.isChecked(),
                    includeLayer3View.isChecked(),
                    includeTextLayerView.isChecked(),
                    individualLayersView.isChecked(),
                    includeJPEGView.isChecked(),
                    includeKeywordsView.isChecked(),
                    includeIndexView.isChecked(),
                    useNotebookNameIndexView.isChecked(),
                    includePDFView.isChecked(),
                    useNotebookNamePDFView.isChecked(),
                    includeRecordingsView.isChecked(),
                    includeVideosView.isChecked());
    }

            /**
             * Shared by four checkboxes. As a field initializer, it exists before
             * onCreateDialogView registers it. Changes on a disabled box are ignored, so
             * setChecked calls made while a box is disabled leave its dependents alone.
             */
            private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        if (!compoundButton.isEnabled())
                            return;

                        switch (compoundButton.getId()) {
                            // Individual pages gates every page-level option, and the four layer
                            // boxes also need visible layers off. For example, turning pages on
                            // while visible layers is checked enables the visible-layers box but
                            // leaves layers 1 to 3 and the text layer disabled.
                            case R.id.lecturenotesprefs_exportgeneral_include_individual_pages: {
                                boolean visibleLayers   = includeVisibleLayersView.isChecked();
                                includePaperBackgroundView.setEnabled(isChecked);
                                includePaperPatternView.setEnabled(isChecked);
                                includeVisibleLayersView.setEnabled(isChecked);
                                includeLayer1View.setEnabled(isChecked && !visibleLayers);
                                includeLayer2View.setEnabled(isChecked && !visibleLayers);
                                includeLayer3View.setEnabled(isChecked && !visibleLayers);
                                includeTextLayerView.setEnabled(isChecked && !visibleLayers);
                                individualLayersView.setEnabled(isChecked);
                                includeJPEGView.setEnabled(isChecked);
                                includeKeywordsView.setEnabled(isChecked);
                                break;
                            }
                            // While checked, visible layers overrides the per-layer choices by
                            // disabling those boxes. Individual pages is not consulted here,
                            // because the visible-layers box is itself disabled when pages are
                            // off, so its changes are ignored then.
                            case R.id.lecturenotesprefs_exportgeneral_include_visible_layers:
                                includeLayer1View.setEnabled(!isChecked);
                                includeLayer2View.setEnabled(!isChecked);
                                includeLayer3View.setEnabled(!isChecked);
                                includeTextLayerView.setEnabled(!isChecked);
                                break;
                            // The notebook-name box for the index follows the include-index
                            // option.
                            case R.id.lecturenotesprefs_exportgeneral_include_index: {
                                useNotebookNameIndexView.setEnabled(isChecked);
                                break;
                            }
                            // The notebook-name box for the PDF follows the include-PDF option.
                            case R.id.lecturenotesprefs_exportgeneral_include_pdf: {
                                useNotebookNamePDFView.setEnabled(isChecked);
                                break;
                            }
                        }
                    }
                };
}
