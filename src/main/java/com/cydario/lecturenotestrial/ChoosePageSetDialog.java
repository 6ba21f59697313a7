/*
 * Builds and shows a dialog that cannot be cancelled and lets the user import or link a multi-page
 * PDF, either whole or as a subset of pages, optionally with inverted colors. The constructor
 * creates the listeners first. It then inflates the layout and wires the radio buttons, the subset
 * text field and the invert checkbox to them. When page thumbnails are enabled, it also fills a
 * grid with one tagged PDFThumbnail per page. Radio clicks, edits in the subset field and
 * thumbnail taps each update shared state: the checked radio button, the tagged flags on
 * PDFThumbnails and the text in subsetValue. OK hands the final choice to the activity's link or
 * import method, and dismissing a thumbnail dialog releases the thumbnail adapter.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

class ChoosePageSetDialog {

    /**
     * Owning activity. It supplies the screen and dialog size values, preferences and string
     * resources, the import and link methods called from the buttons, and the communicationShown
     * field.
     */
    private final NotebooksBoardActivity activity;

    /**
     * Page count of the PDF; it sets the number of thumbnails, the default "1-N" subset text and
     * the plural message.
     */
    private final int numberOfPages;

    private final Uri selectedPDFUri;

    /**
     * Holds 1-based page numbers (grid position + 1) toggled by thumbnail taps. The All radio
     * clears it, and it is rebuilt as 1..N once its size reaches the number of thumbnails.
     */
    final HashSet<Integer> pageSubset;

    /**
     * One thumbnail per page in page order, so grid position i is page i + 1. It is filled by
     * setUpPDFThumbnailGridView and emptied by destroyPDFThumbnailGridView; each thumbnail's
     * tagged flag marks whether its page is currently selected.
     */
    final ArrayList<PDFThumbnail> PDFThumbnails;

    /**
     * Null until setUpPDFThumbnailGridView runs and again after destroyPDFThumbnailGridView, which
     * is why the invert-colors listener checks it.
     */
    PDFThumbnailAdapter PDFThumbnailAdapter;

    /**
     * View fields stay null until the constructor inflates the layout. The listeners are created
     * before that, so they guard most uses with null checks.
     */
    private TextView text;

    RadioButton all;

    RadioButton subset;

    EditText subsetValue;

    CheckBox invertColors;

    GridView PDFThumbnailGridView;

    /**
     * Listeners are built in the constructor before any view exists, and attached once the layout
     * is inflated.
     */
    private final View.OnClickListener onClickListener;

    private final TextWatcher subsetValueTextWatcher;

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    private final View.OnTouchListener onTouchListener;

    private final AdapterView.OnItemClickListener onItemClickListener;

    /**
     * importAsFullScreen opens the dialog full screen and suppresses the neutral full-screen
     * button. subsetDefaultValue, when non-null, is only applied in that full-screen case.
     */
    public ChoosePageSetDialog(NotebooksBoardActivity activity, boolean importAsFullScreen,
                               String subsetDefaultValue,
                               int numberOfPages, Uri selectedPDFUri) {
        this.activity = activity;
        this.numberOfPages = numberOfPages;
        this.selectedPDFUri = selectedPDFUri;
        pageSubset = new HashSet<>();
        PDFThumbnails = new ArrayList<>();
        PDFThumbnailAdapter = null;
        text = null;
        all = null;
        subset = null;
        subsetValue = null;
        invertColors = null;
        PDFThumbnailGridView = null;
        // Handles both radio buttons. Each branch sets both checked states explicitly and enables
        // the subset field only for Subset.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.notebooksboardnotebookoverview_choosepageset_all:
                        all.setChecked(true);
                        subset.setChecked(false);
                        if (subsetValue != null) {
                            subsetValue.setEnabled(false);
                        }
                        // Thumbnail state is only touched once the grid has an adapter, that is,
                        // when thumbnails are displayed and set up.
                        if (PDFThumbnailGridView != null && PDFThumbnailGridView.getAdapter() != null) {
                            // Selecting All empties pageSubset and tags every thumbnail, so every
                            // page shows as selected.
                            pageSubset.clear();
                            for (int i = 0; i < PDFThumbnails.size(); i++) {
                                PDFThumbnails.get(i).setTagged(true);
                            }
                            invalidatePDFThumbnailGridView();
                        }
                        break;

                    case R.id.notebooksboardnotebookoverview_choosepageset_subset:
                        all.setChecked(false);
                        subset.setChecked(true);
                        if (subsetValue != null) {
                            subsetValue.setEnabled(true);
                        }
                        if (PDFThumbnailGridView != null && PDFThumbnailGridView.getAdapter() != null) {
                            if (subsetValue != null) {
                                // Parses the field as comma-separated entries, each a single page
                                // or a range "a-b". For example, "1, 3-5" yields the entries "1"
                                // and " 3-5", which after trimming split into ["1"] and ["3",
                                // "5"].
                                String[] subsetStringsValues = subsetValue.getText().toString().split(",");
                                try {
                                    boolean someUntagged = false;
                                    for (int i = 0; i < PDFThumbnails.size(); i++) {
                                        int pageNumber = PDFThumbnails.get(i).getPageNumber();
                                        boolean found = false;
                                        for (String subsetStringsValue: subsetStringsValues) {
                                            // Entries with more than one '-' split into three or
                                            // more parts and match no page. An empty field gives
                                            // one empty entry, so parseInt throws and the error
                                            // snack is shown.
                                            String[] subsetStringValue = subsetStringsValue.trim().split("-");
                                            if (subsetStringValue.length == 1) {
                                                int subsetIntValue = Integer.parseInt(subsetStringValue[0]);
                                                if (subsetIntValue == pageNumber) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            else if (subsetStringValue.length == 2) {
                                                int subsetIntValue1 = Integer.parseInt(subsetStringValue[0]);
                                                int subsetIntValue2 = Integer.parseInt(subsetStringValue[1]);
                                                // Reversed ranges are accepted: "5-3" is swapped to
                                                // cover pages 3 through 5.
                                                if (subsetIntValue1 > subsetIntValue2) {
                                                    int temp = subsetIntValue1;
                                                    subsetIntValue1 = subsetIntValue2;
                                                    subsetIntValue2 = temp;
                                                }
                                                if (subsetIntValue1 <= pageNumber && pageNumber <= subsetIntValue2) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // Every thumbnail's tag is rewritten, so the grid reflects
                                        // the parsed entries and nothing else.
                                        if (found) {
                                            PDFThumbnails.get(i).setTagged(true);
                                        }
                                        else {
                                            PDFThumbnails.get(i).setTagged(false);
                                            someUntagged = true;
                                        }
                                    }
                                    // If the entries cover every page, the dialog switches back to
                                    // All and disables the field; "1-12" on a 12-page PDF is one
                                    // example.
                                    if (!someUntagged) {
                                        all.setChecked(true);
                                        subset.setChecked(false);
                                        subsetValue.setEnabled(false);
                                    }
                                    invalidatePDFThumbnailGridView();
                                }
                                catch (NumberFormatException e) {
                                    try {
                                        // The snack call is wrapped so that a failure while
                                        // showing the error cannot escape the click handler.
                                        Snack.makeText(activity,
                                            activity.getString(R.string.dialog_enterpicturenumbers_failed_test),
                                            Snack.Type.Error).show();
                                    }
                                    catch (Exception | Error ew4) {
                                        // ignore
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        // Any edit in the subset field checks Subset. It then retags the thumbnails with the same
        // parsing as the Subset radio click.
        subsetValueTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (all != null) {
                    all.setChecked(false);
                }
                if (subset != null) {
                    subset.setChecked(true);
                }
                if (PDFThumbnailGridView != null && PDFThumbnailGridView.getAdapter() != null) {
                    // Because this runs in beforeTextChanged, getText() still returns the content
                    // from before the pending edit.
                    String[] subsetStringsValues = subsetValue.getText().toString().split(",");
                    try {
                        boolean someUntagged = false;
                        for (int i = 0; i < PDFThumbnails.size(); i++) {
                            int pageNumber = PDFThumbnails.get(i).getPageNumber();
                            boolean found = false;
                            for (String subsetStringsValue: subsetStringsValues) {
                                String[] subsetStringValue = subsetStringsValue.trim().split("-");
                                if (subsetStringValue.length == 1) {
                                    int subsetIntValue = Integer.parseInt(subsetStringValue[0]);
                                    if (subsetIntValue == pageNumber) {
                                        found = true;
                                        break;
                                    }
                                }
                                else if (subsetStringValue.length == 2) {
                                    int subsetIntValue1 = Integer.parseInt(subsetStringValue[0]);
                                    int subsetIntValue2 = Integer.parseInt(subsetStringValue[1]);
                                    if (subsetIntValue1 > subsetIntValue2) {
                                        int temp = subsetIntValue1;
                                        subsetIntValue1 = subsetIntValue2;
                                        subsetIntValue2 = temp;
                                    }
                                    if (subsetIntValue1 <= pageNumber && pageNumber <= subsetIntValue2) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (found) {
                                PDFThumbnails.get(i).setTagged(true);
                            }
                            else {
                                PDFThumbnails.get(i).setTagged(false);
                                someUntagged = true;
                            }
                        }
                        // As with the radio click, entries covering every page flip the dialog
                        // back to All.
                        if (!someUntagged) {
                            all.setChecked(true);
                            subset.setChecked(false);
                            subsetValue.setEnabled(false);
                        }
                        invalidatePDFThumbnailGridView();
                    }
                    catch (NumberFormatException e) {
                        try {
                            Snack.makeText(activity,
                                activity.getString(R.string.dialog_enterpicturenumbers_failed_test),
                                Snack.Type.Error).show();
                        }
                        catch (Exception | Error ew4) {
                            // ignore
                        }
                    }
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) { }
        };
        // Passes the checkbox state to the adapter and redraws. Without an adapter the state lives
        // only in the checkbox, which OK reads.
        onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (PDFThumbnailAdapter != null) {
                    PDFThumbnailAdapter.setInvertColors(invertColors.isChecked());
                    ChoosePageSetDialog.this.invalidatePDFThumbnailGridView();
                }
            }
        };
        // On a finger-down on the grid, this takes focus from the subset field and hides the soft
        // keyboard. Returning false lets the grid still handle the touch, so item clicks keep
        // working.
        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (subsetValue != null) {
                            subsetValue.clearFocus();
                            InputMethodManager imm = (InputMethodManager)subsetValue.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(subsetValue.getWindowToken(), 0);
                        }
                        break;
                }
                return false;
            }
        };
        // A tap toggles the thumbnail's tagged flag and records its page (position + 1) in
        // pageSubset. Afterwards the radio buttons and field text are adjusted.
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Positions outside the thumbnail list are ignored, since get() would throw
                // IndexOutOfBoundsException.
                if (0 <= position && position < PDFThumbnails.size()) {
                    boolean prevTagged = PDFThumbnails.get(position).isTagged();
                    PDFThumbnails.get(position).setTagged(!prevTagged);
                    if (prevTagged) {
                        pageSubset.remove(position + 1);
                    }
                    else {
                        pageSubset.add(position + 1);
                    }
                    // Once pageSubset holds as many pages as there are thumbnails, it is rebuilt
                    // as 1..N and the dialog switches to All.
                    if (pageSubset.size() == PDFThumbnails.size()) {
                        pageSubset.clear();
                        for (int i = 1; i <= PDFThumbnails.size(); i++) {
                            pageSubset.add(i);
                        }
                        all.setChecked(true);
                        subset.setChecked(false);
                        subsetValue.setEnabled(false);
                    }
                    else if (pageSubset.size() == 0) {
                        all.setChecked(false);
                        subset.setChecked(true);
                        subsetValue.setEnabled(true);
                        if (!prevTagged) {
                            pageSubset.add(position + 1);
                        }
                    }
                    else if (pageSubset.size() > 0) {
                        // Otherwise a comma-separated string is built from the numbers in
                        // pageSubset. min and max track the current run, inInterval whether a run
                        // is open, and addedTick whether a ", " separator must precede the next
                        // entry.
                        String newSubset = "";
                        int min;
                        int max;
                        min = 0;
                        max = 1;
                        boolean inInterval = false;
                        boolean addedTick = false;
                        for (Integer pageSubsetInteger: pageSubset) {
                            int pageSubsetInt = pageSubsetInteger;
                            if (0 == min) {
                                min = max = pageSubsetInt + 1;
                            }
                            else if (inInterval && min <= pageSubsetInt + 1 &&
                                pageSubsetInt + 1 <= max) {
                                max = pageSubsetInt + 1;
                            }
                            else if (!inInterval && min <= pageSubsetInt + 1 &&
                                pageSubsetInt + 1 <= max) {
                                inInterval = true;
                                max = pageSubsetInt + 1;
                            }
                            else if (inInterval && max + 1 <= pageSubsetInt + 1) {
                                inInterval = true;
                                if (pageSubsetInt == max) {
                                    newSubset += addedTick ? ", " : "";
                                    newSubset += "" + min + "-" + max;
                                    min = max = pageSubsetInt + 1;
                                    inInterval = false;
                                    addedTick = true;
                                }
                                else {
                                    newSubset += addedTick ? ", " : "";
                                    newSubset += min == max ? "" + min : "" + min + "-" + max;
                                    min = max = pageSubsetInt + 1;
                                    inInterval = false;
                                    addedTick = true;
                                }
                            }
                            else if (!inInterval && max + 1 <= pageSubsetInt + 1) {
                                inInterval = true;
                                if (pageSubsetInt + 1 == max + 1) {
                                    newSubset += addedTick ? ", " : "";
                                    newSubset += "" + min;
                                    min = max;
                                    max = pageSubsetInt + 1;
                                    inInterval = false;
                                    addedTick = true;
                                }
                                else {
                                    newSubset += addedTick ? ", " : "";
                                    newSubset += min == max ? "" + min : "" + min + "-" + max;
                                    min = max = pageSubsetInt + 1;
                                    inInterval = false;
                                    addedTick = true;
                                }
                            }
                        }
                        // The last pending run is appended after the loop, as a single number when
                        // min equals max and as "min-max" otherwise.
                        newSubset += addedTick ? ", " : "";
                        newSubset += min == max ? "" + min : "" + min + "-" + max;
                        // setText also fires subsetValueTextWatcher, which checks Subset and
                        // retags the thumbnails. The cursor is then placed at the end of the text.
                        subsetValue.setText(newSubset);
                        subsetValue.setSelection(newSubset.length());
                    }
                    // Redraws the visible cells so the toggled tag shows.
                    invalidatePDFThumbnailGridView();
                }
            }
        };

        // Thumbnails need both the activity's renderPagesAShMemAvailable flag and the user
        // preference; otherwise the grid is hidden.
        boolean displayPDFThumbnails = false;
        if (activity.renderPagesAShMemAvailable) {
            displayPDFThumbnails = LectureNotesPrefs.getImportMultiplePagesPDFDisplayPages(activity);
        }

        Communication.Builder builder = new Communication.Builder(
            activity);
        // The dialog can only be closed through its buttons, and each button clears
        // activity.communicationShown.
        builder.setCancelable(false)
            .setPositiveButton(
                R.string.general_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With All checked, an empty subset string is passed instead of the field
                        // text.
                        String subsetValueStr = subsetValue.getText().toString();
                        if (all.isChecked()) {
                            subsetValueStr = "";
                        }
                        // The static importAsLinkedNotebook flag decides whether the PDF is linked
                        // or imported; both calls take the same arguments.
                        if (NotebooksBoardActivity.importAsLinkedNotebook) {
                            activity.linkMultiplePagePDF(
                                numberOfPages, importAsFullScreen,
                                invertColors.isChecked(),
                                subsetValueStr, selectedPDFUri);
                        }
                        else {
                            activity.importMultiplePagePDF(
                                numberOfPages, importAsFullScreen,
                                invertColors.isChecked(),
                                subsetValueStr, selectedPDFUri);
                        }
                        // Cleared after the import or link call, so the activity no longer holds
                        // this dialog as the one shown.
                        activity.communicationShown = null;
                    }});
        builder.setNegativeButton(
            R.string.general_cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.communicationShown = null;
                }});

        // The full-screen neutral button exists only in the windowed dialog with thumbnails. It
        // imports with full screen on, inversion off and an empty subset string, whatever the
        // current selections are.
        if (!importAsFullScreen) {
            if (displayPDFThumbnails) {
                builder.setFullScreenNeutralButton(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NotebooksBoardActivity.importAsLinkedNotebook) {
                                activity.linkMultiplePagePDF(numberOfPages,
                                    true, false, "", selectedPDFUri);
                            }
                            else {
                                activity.importMultiplePagePDF(numberOfPages,
                                    true, false, "", selectedPDFUri);
                            }
                            activity.communicationShown = null;
                        }
                    });
            }
        }

        Communication communication = builder.create();

        communication.setTitle(R.string.general_import_pdf_as_new_notebook);

        // Every step from inflation through show() is inside one try. Any exception or error,
        // including one from show(), is reported with the cannot-inflate snack instead of
        // propagating.
        try {
            LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // dialogSize 1 and 2 select the smaller layouts; any other value uses the default
            // layout.
            switch (activity.dialogSize) {
                case 1: {
                    view = inflater.inflate(R.layout.choosepageset_small1layout, null);
                    break;
                }
                case 2: {
                    view = inflater.inflate(R.layout.choosepageset_small2layout, null);
                    break;
                }
                default: {
                    view = inflater.inflate(R.layout.choosepageset_layout, null);
                    break;
                }
            }
            text = view.findViewById(R.id.notebooksboardnotebookoverview_choosepageset_text);
            text.setText(activity.getResources().getQuantityString(
                R.plurals.general_pdf_contains_pages, numberOfPages, numberOfPages));
            // Default subset text is "1-N", for example "1-12" for 12 pages. Locale.ENGLISH keeps
            // the digit format independent of the device locale.
            String subsetValueStr = String.format(Locale.ENGLISH, "%d", 1) +
                "-" + String.format(Locale.ENGLISH, "%d", numberOfPages);
            all = view.findViewById(R.id.notebooksboardnotebookoverview_choosepageset_all);
            all.setOnClickListener(onClickListener);
            all.setChecked(true);
            subset = view.findViewById(R.id.notebooksboardnotebookoverview_choosepageset_subset);
            subset.setOnClickListener(onClickListener);
            subset.setChecked(false);
            subsetValue = view.findViewById(
                R.id.notebooksboardnotebookoverview_choosepageset_subset_value);
            // The text is set before the watcher is attached, so this initial value does not
            // switch the dialog to Subset.
            subsetValue.setText(subsetValueStr);
            subsetValue.setSelection(subsetValueStr.length());
            subsetValue.addTextChangedListener(subsetValueTextWatcher);
            invertColors = view.findViewById(
                R.id.notebooksboardnotebookoverview_choosepageset_invertcolors);
            // Likewise, the checkbox is reset before its listener is attached.
            invertColors.setChecked(false);
            invertColors.setOnCheckedChangeListener(onCheckedChangeListener);
            PDFThumbnailGridView = view.findViewById(
                R.id.notebooksboardnotebookoverview_choosepageset_gridview);
            if (displayPDFThumbnails) {
                // Dismissal releases the thumbnail adapter and clears the thumbnail list.
                communication.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        destroyPDFThumbnailGridView();
                    }
                });

                PDFThumbnailGridView.setOnTouchListener(onTouchListener);

                PDFThumbnailGridView.setOnItemClickListener(onItemClickListener);

                // This must run after invertColors is found, because the adapter is created with
                // the checkbox's current state.
                setUpPDFThumbnailGridView();

                LinearLayout linear_layout = view.findViewById(
                    R.id.notebooksboardnotebookoverview_choosepageset_linearlayout);
                View[] layout_elements = new View[] {
                    view.findViewById(R.id.notebooksboardnotebookoverview_choosepageset_portrait1),
                    view.findViewById(R.id.notebooksboardnotebookoverview_choosepageset_portrait2)
                };
                // The height pairs and widths handed to ConfigurationChangedListener are scaled by
                // dialogSizeFraction for the current dialogSize, and the heights also by
                // screenDensityScale. For example, width is 700 times that fraction.
                int[] height = new int[] { (int)(10 * activity.screenDensityScale *
                    LectureNotes.dialogSizeFraction[activity.dialogSize]), ViewGroup.LayoutParams.WRAP_CONTENT };
                int[] height_empty = new int[] { 0, ViewGroup.LayoutParams.WRAP_CONTENT };
                int[] height_fill = new int[] { 0, ViewGroup.LayoutParams.MATCH_PARENT };
                int[] heightTall = new int[] { (int)(30 * activity.screenDensityScale *
                    LectureNotes.dialogSizeFraction[activity.dialogSize]), ViewGroup.LayoutParams.WRAP_CONTENT };
                int width_large = (int)(900 * LectureNotes.dialogSizeFraction[activity.dialogSize]);
                int width = (int)(700 * LectureNotes.dialogSizeFraction[activity.dialogSize]);
                int width_small = (int)(540 * LectureNotes.dialogSizeFraction[activity.dialogSize]);

                ConfigurationChangedListener configurationChangedListener =
                    new ConfigurationChangedListener(activity,
                    width_large, width, width_small,
                    importAsFullScreen, linear_layout,
                    layout_elements, height, height_empty, communication,
                    selectedPDFUri, numberOfPages, height_fill,
                    heightTall);

                communication.setOnConfigurationChangedListener(configurationChangedListener);

                // A portrait configuration with undefined screen dimensions is applied at once, so
                // the listener lays the dialog out for portrait before it is shown. The screen
                // size fields exist only from API level 13.
                Configuration configuration = new Configuration();
                configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    configuration.screenHeightDp = Configuration.SCREEN_HEIGHT_DP_UNDEFINED;
                    configuration.screenWidthDp = Configuration.SCREEN_WIDTH_DP_UNDEFINED;
                }
                communication.configurationChanged(configuration);
            }
            else {
                PDFThumbnailGridView.setVisibility(View.GONE);
            }
            communication.setView(view);
            // In full screen, subsetDefaultValue replaces the "1-N" text. Since the watcher is
            // attached by now, this also checks Subset.
            if (importAsFullScreen) {
                communication.showFullScreen(true);
                if (subsetDefaultValue != null) {
                    subsetValue.setText(subsetDefaultValue);
                    subsetValue.setSelection(subsetDefaultValue.length());
                }
            }
            // Recorded before show(); the buttons and CommunicationCancelListener reset it to
            // null.
            activity.communicationShown = communication;
            communication.show();
            if (PDFThumbnailGridView.getVisibility() == View.VISIBLE) {
                // re-apply the layout when already in landscape
                Configuration configuration = activity.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    communication.configurationChanged(configuration);
                }
            }
        }
        catch (InflateException inflateException) {
            try {
                Snack.makeText(activity,
                    R.string.general_cannot_inflate_view_toast,
                    Snack.Type.Error
                ).show();
            }
            catch (Exception | Error ew5) {
                // ignore
            }
        }
        catch (Exception | Error e) {
            try {
                Snack.makeText(activity,
                    R.string.general_cannot_inflate_view_toast,
                    Snack.Type.Error
                ).show();
            }
            catch (Exception | Error ew5) {
                // ignore
            }
        }
    }

    /**
     * Sizes the grid cell, creates one tagged thumbnail per page and attaches a new adapter. It
     * only appends to PDFThumbnails, so it expects that list to be empty.
     */
    private void setUpPDFThumbnailGridView() {
        // Cell size is 200 scaled by screen density and the dialog size fraction, kept at least 8
        // and rounded down to even. For example, 200 × 1.5 × 0.75 = 225 becomes 224.
        int dpCellSize = (int)(200 *
            activity.screenDensityScale * LectureNotes.dialogSizeFraction[activity.dialogSize]);
        int cellSize = Math.max(dpCellSize, 8);
        // use an even cell size
        if ((cellSize & 0x1) != 0) {
            cellSize -= 1;
        }
        PDFThumbnailGridView.setColumnWidth(cellSize);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            cellSize, cellSize);
        PDFThumbnailGridView.setLayoutParams(layoutParams);
        PDFThumbnailGridView.layout(0, 0, cellSize, cellSize);
        // Every thumbnail starts tagged, matching the All radio that is checked by default.
        for (int pageNumber = 1; pageNumber <= numberOfPages; pageNumber++) {
            PDFThumbnail PDFThumbnail =
                new PDFThumbnail(pageNumber, cellSize);
            PDFThumbnail.setTagged(true);
            PDFThumbnails.add(PDFThumbnail);
        }
        int layoutId = R.layout.pdfthumbnailadapter_layout;
        boolean leftTopCorner = false;
        // dialogSize 2 also sets leftTopCorner for the adapter.
        switch (activity.dialogSize) {
            case 1: {
                layoutId = R.layout.pdfthumbnailadapter_small1layout;
                break;
            }
            case 2: {
                layoutId = R.layout.pdfthumbnailadapter_small2layout;
                leftTopCorner = true;
                break;
            }
            default: {
                break;
            }
        }
        // Thumbnails use the paper color saved for new notebooks, falling back to the default
        // paper color resource.
        SharedPreferences preferences = activity.getSharedPreferences("LectureNotes",
            Context.MODE_PRIVATE);
        int paperColor = preferences.getInt("NewNotebook:paperColor",
                LectureNotes.getColor(activity, R.color.notebook_paper_paper));
        // The last argument is 25 when the smaller page cache preference is set, otherwise 50.
        PDFThumbnailAdapter = new PDFThumbnailAdapter(activity, layoutId,
            selectedPDFUri.toString(), PDFThumbnails,
            cellSize, leftTopCorner, paperColor,
            invertColors.isChecked(), LectureNotesPrefs.getImportMultiplePagesPDFTranslucent(
                activity),
            LectureNotesPrefs.getSmallerPageCache(activity) ? 25 : 50);
        PDFThumbnailGridView.setAdapter(PDFThumbnailAdapter);
        PDFThumbnailGridView.setSelection(0);
        PDFThumbnailGridView.invalidate();
    }

    /**
     * Detaches the adapter from the grid before destroying it, then clears the thumbnails.
     * Afterwards PDFThumbnailAdapter is null, so the invert listener does nothing.
     */
    final void destroyPDFThumbnailGridView() {
        PDFThumbnailGridView.setAdapter(null);
        if (PDFThumbnailAdapter != null) {
            PDFThumbnailAdapter.destroy();
            PDFThumbnailAdapter = null;
        }
        PDFThumbnails.clear();
    }

    /**
     * Invalidates each attached child and then the grid itself. Changed tags or colors are redrawn
     * on the cells already on screen without resetting the adapter.
     */
    final void invalidatePDFThumbnailGridView() {
        for (int i = 0; i < PDFThumbnailGridView.getChildCount(); i++) {
            View view = PDFThumbnailGridView.getChildAt(i);
            if (view != null) {
                view.invalidate();
            }
        }
        PDFThumbnailGridView.invalidate();
    }

}
