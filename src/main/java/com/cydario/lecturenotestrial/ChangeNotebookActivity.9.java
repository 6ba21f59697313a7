package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChangeNotebookActivity extends Activity {

    private int dialogSize = 0;

    private boolean useElaborateIcons = false;

    private String oldName = "Notebook";
    /**
     * Set once any cover choice differs from what was there before, and never reset to false
     * within this dialog.
     */
    private boolean changes = false;

    private float screenDensityScale = 1.0f;
    private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG |
            Paint.FILTER_BITMAP_FLAG);

    private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;

    private String coverImageBitmapUriString = "";
    private Bitmap coverImageBitmap = null;

       private NotebookCoverView coverView = null;

    private Communication communicationShown = null;

    /**
     * Builds and shows the notebook cover dialog when constructed; on OK it updates coverStyle,
     * the cover image, the preview view and the saved image URI.
     */
    private class NotebookCoverDialog {

        private RadioButton unicolorOrDisplayFirstPage = null;

        private RadioButton unicolor = null;

        private RadioButton displayFirstPage = null;
        private CheckBox displayFirstPageHideLabel = null;

        private RadioButton image = null;
        private CheckBox imageHideLabel = null;
        private CheckBox imageShowSkeuomorphic = null;

        private CheckBox replaceImage = null;
        private TextView selectImage = null;
        private RadioButton useTemplateImage = null;
        private RadioButton pasteImage = null;
        private RadioButton importImage = null;

        public NotebookCoverDialog() {

            Communication.Builder builder = new Communication.Builder(ChangeNotebookActivity.this);
            builder.setCancelable(true)
                    .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            communicationShown = null;
                            // Each plain style clears any image URI and turns off both image
                            // display flags, then saves the empty URI, so an image from before
                            // does not linger.
                            if (unicolorOrDisplayFirstPage.isChecked()) {
                                // changes is OR-ed so it stays true once set, even if a later
                                // choice goes back to the earlier style.
                                changes |= (coverStyle != Notebook.CoverStyle.Default);
                                coverStyle = Notebook.CoverStyle.Default;
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                        .putString("ChangeNotebook:coverImage",
                                                coverImageBitmapUriString).commit();
                            } else if (unicolor.isChecked()) {
                                changes |= (coverStyle != Notebook.CoverStyle.Unicolor);
                                coverStyle = Notebook.CoverStyle.Unicolor;
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                        .putString("ChangeNotebook:coverImage",
                                                coverImageBitmapUriString).commit();
                            } else if (displayFirstPage.isChecked()) {
                                if (displayFirstPageHideLabel.isChecked()) {
                                    changes |= (coverStyle != Notebook.CoverStyle.DisplayFirstPageWithoutLabel);
                                    coverStyle = Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
                                } else {
                                    changes |= (coverStyle != Notebook.CoverStyle.DisplayFirstPage);
                                    coverStyle = Notebook.CoverStyle.DisplayFirstPage;
                                }
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                        .putString("ChangeNotebook:coverImage",
                                                coverImageBitmapUriString).commit();
                            } else if (image.isChecked()) {
                                if (imageHideLabel.isChecked()) {
                                    if (imageShowSkeuomorphic.isChecked()) {
                                        changes |= (coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                                    } else {
                                        changes |= (coverStyle != Notebook.CoverStyle.ImageWithoutLabel);
                                        coverStyle = Notebook.CoverStyle.ImageWithoutLabel;
                                    }
                                } else {
                                    if (imageShowSkeuomorphic.isChecked()) {
                                        changes |= (coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphic);
                                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphic;
                                    } else {
                                        changes |= (coverStyle != Notebook.CoverStyle.Image);
                                        coverStyle = Notebook.CoverStyle.Image;
                                    }
                                }
                                // An existing image is reused unless there is none yet or the user
                                // ticked "replace"; in that case only the label and skeuomorphic
                                // flags are updated in the else branch below.
                                if ((coverImageBitmapUriString.isEmpty()) ||
                                        (replaceImage.isChecked())) {

                                    if (useTemplateImage.isChecked()) {
                                        List<String> notebooks =
                                                Notebook.getAllNotebooks(ChangeNotebookActivity.this);
                                        List<String> notebooksWithCover = new ArrayList<String>();
                                        if (notebooks.size() > 0) {
                                            for (String notebook : notebooks) {
                                                // The notebook being edited is skipped, so its own
                                                // cover is never offered as its template.
                                                if (!notebook.equals(oldName)) {
                                                    File file = ExternalStorage.getFile(ChangeNotebookActivity.this,
                                                            notebook, Notebook.getCoverImageBitmapFilename());
                                                    // Only notebooks whose cover image file exists are
                                                    // listed; if none exist the user gets a toast and
                                                    // the cover style stays as set above while no image
                                                    // is chosen.
                                                    if ((file != null) && file.exists())
                                                        notebooksWithCover.add(notebook);
                                                }
                                            }
                                        }
                                        if (notebooksWithCover.size() > 0) {
                                            int size = notebooksWithCover.size();
                                            final String[] notebookNames = new String[size];
                                            for (int i = 0; i < size; i++) {
                                                notebookNames[i] = notebooksWithCover.get(i);
                                            }
                                            // Sorting by date still orders the templates
                                            // alphabetically here; inverse sorting only applies to
                                            // the two name-based orders.
                                            if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeNotebookActivity.this))
                                                SortTools.quickSortAlphabetical(notebookNames, size);
                                            else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeNotebookActivity.this)) {
                                                if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeNotebookActivity.this))
                                                    SortTools.quickSortInverseAlphabeticalNumerical(notebookNames, size);
                                                else
                                                    SortTools.quickSortAlphabeticalNumerical(notebookNames, size);
                                            } else {
                                                if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeNotebookActivity.this))
                                                    SortTools.quickSortInverseAlphabetical(notebookNames, size);
                                                else
                                                    SortTools.quickSortAlphabetical(notebookNames, size);
                                            }
                                            // Padding scales with screen density and with the
                                            // dialog size fraction; for example, a scale of 2.0
                                            // and a fraction of 3 gives 12 px.
                                            int margins = (int) (screenDensityScale * 2.0f *
                                                    LectureNotes.dialogSizeFraction[dialogSize]);
                                            TextView[] notebookNamesViews = new TextView[size];
                                            int iconSize = (int) (screenDensityScale *
                                                    LectureNotes.textSize[dialogSize]);
                                            // The gap between icon and text is 5/18 of the text
                                            // size; for example, a text size of 18 and a scale of
                                            // 2.0 give 10 px.
                                            int iconLeftMargin = (int) (screenDensityScale * 5.0f / 18.0f *
                                                    LectureNotes.textSize[dialogSize]);
                                            Rect iconRect = new Rect(0, 0, iconSize, iconSize);
                                            int attemptsIconLoad = 0;
                                            for (int i = 0; i < size; i++) {
                                                notebookNamesViews[i] = new TextView(ChangeNotebookActivity.this);
                                                notebookNamesViews[i].setText(notebookNames[i]);
                                                notebookNamesViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
                                                notebookNamesViews[i].setCompoundDrawablePadding(iconLeftMargin);
                                                Bitmap iconBitmap =
                                                        Notebook.readIconBitmapFromFile(ChangeNotebookActivity.this, notebookNames[i]);
                                                if (iconBitmap == null) {
                                                    // At most ten notebooks without a stored icon get
                                                    // one generated here; later ones fall through to the
                                                    // invisible placeholder, which bounds the cost of
                                                    // opening the template list.
                                                    if (attemptsIconLoad++ < 10)
                                                        iconBitmap = NotebookFolderIcon.getNotebookIcon(ChangeNotebookActivity.this,
                                                                new Notebook(ChangeNotebookActivity.this, true, notebookNames[i]), useElaborateIcons);
                                                }
                                                if (iconBitmap != null) {
                                                    Bitmap rescaledIconBitmap =
                                                            BitmapTools.rescaleBitmap(iconBitmap, iconSize);
                                                    Bitmap scaledIconBitmap = null;
                                                    try {
                                                        scaledIconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                                                    } catch (OutOfMemoryError ignored) {
                                                    }
                                                    if (scaledIconBitmap != null) {
                                                        Canvas canvas = new Canvas(scaledIconBitmap);
                                                        canvas.drawBitmap(rescaledIconBitmap, null, iconRect,
                                                                bitmapFilterDither);
                                                        BitmapDrawable drawableIcon =
                                                                new BitmapDrawable(ChangeNotebookActivity.this.getResources(),
                                                                        scaledIconBitmap);
                                                        notebookNamesViews[i].setCompoundDrawablesWithIntrinsicBounds(drawableIcon, null, null, null);
                                                    } else {
                                                        // A transparent drawable of iconSize keeps this
                                                        // row's text aligned with rows that do show an icon
                                                        // when the ARGB_8888 bitmap could not be allocated.
                                                        ShapeDrawable invisibleDrawable = new ShapeDrawable();
                                                        invisibleDrawable.setIntrinsicWidth(iconSize);
                                                        invisibleDrawable.setIntrinsicHeight(iconSize);
                                                        invisibleDrawable.setAlpha(0);
                                                        notebookNamesViews[i].setCompoundDrawablesWithIntrinsicBounds(invisibleDrawable, null, null, null);
                                                    }
                                                    // The rescaled copy was only needed to paint into
                                                    // scaledIconBitmap and can be released; any failure
                                                    // while recycling is ignored because the row is
                                                    // already set up.
                                                    try {
                                                        rescaledIconBitmap.recycle();
                                                    } catch (Exception | Error ignored) {
                                                    }
                                                } else {
                                                    // Same transparent placeholder as above, used when
                                                    // no icon could be read or generated, so every row
                                                    // keeps the same left indent.
                                                    ShapeDrawable invisibleDrawable = new ShapeDrawable();
                                                    invisibleDrawable.setIntrinsicWidth(iconSize);
                                                    invisibleDrawable.setIntrinsicHeight(iconSize);
                                                    invisibleDrawable.setAlpha(0);
                                                    notebookNamesViews[i].setCompoundDrawablesWithIntrinsicBounds(invisibleDrawable, null, null, null);
                                                }
                                                notebookNamesViews[i].setPadding
                                                        (2 * margins, margins, 2 * margins, margins);
                                            }
                                            TextView longMessageTextView = new TextView(ChangeNotebookActivity.this);
                                            longMessageTextView.setText(R.string.general_notebook_image_template_title);
                                            longMessageTextView.setTextSize(LectureNotes.textSize[dialogSize]);
                                            longMessageTextView.setTag("TAG_TEXTVIEW_LONG_TEXT");
                                            ListView listView = new ListView(ChangeNotebookActivity.this);
                                            ViewGroup.LayoutParams lvParams = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f);
                                            listView.setLayoutParams(lvParams);
                                            listView.setPadding(0, margins, 0, 0);
                                            listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                                            listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                                            ViewAdapter listAdapter = new ViewAdapter(ChangeNotebookActivity.this, notebookNamesViews);
                                            listView.setAdapter(listAdapter);

                                            ViewGroup.LayoutParams ltvParams = new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            LinearLayout ml = new LinearLayout(ChangeNotebookActivity.this);
                                            ml.setLayoutParams(ltvParams);
                                            ml.setOrientation(LinearLayout.VERTICAL);
                                            ml.addView(longMessageTextView);
                                            ml.addView(listView);
                                            Communication.Builder notebookNameSelectBuilder = new Communication.Builder(ChangeNotebookActivity.this);

                                            notebookNameSelectBuilder.
                                                    setCancelable(true).
                                                    setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Backing out of the template choice resets the
                                                            // cover to Default with no image and marks it as
                                                            // changed, because the style chosen in the outer
                                                            // dialog would otherwise point at an image that was
                                                            // never set.
                                                            communicationShown = null;
                                                            coverStyle = Notebook.CoverStyle.Default;
                                                            coverView.setDefaultCoverImageBitmap(null);
                                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                                            coverView.displayImageAndDisplaySkeuomorphic(false);

                                                            coverImageBitmap = null;
                                                            coverImageBitmapUriString = "";
                                                            changes = true;
                                                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                                                    .putString("ChangeNotebook:coverImage",
                                                                            coverImageBitmapUriString).commit();
                                                        }
                                                    }).
                                                    setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // Cancelling with the back key or an outside tap
                                                            // gets the same reset as the Cancel button.
                                                            communicationShown = null;
                                                            coverStyle = Notebook.CoverStyle.Default;
                                                            coverView.setDefaultCoverImageBitmap(null);
                                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                                            coverView.displayImageAndDisplaySkeuomorphic(false);

                                                            coverImageBitmap = null;
                                                            coverImageBitmapUriString = "";
                                                            changes = true;
                                                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                                                    .putString("ChangeNotebook:coverImage",
                                                                            coverImageBitmapUriString).commit();
                                                        }
                                                    });
                                            final Communication communication = notebookNameSelectBuilder.create();
                                            communication.setTitle(R.string.general_use_template_image);
                                            communication.setView(ml);

                                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    communication.dismiss();
                                                    communicationShown = null;
                                                    // Clamps the tapped row into 0..length-1 so an
                                                    // out-of-range position from the list cannot index
                                                    // past notebookNames; the list is only built when at
                                                    // least one notebook has a cover, so length is at
                                                    // least 1.
                                                    int index = Math.min(Math.max(position, 0), notebookNames.length - 1);
                                                    String nameSelected = notebookNames[index];
                                                    // The previous image and URI are cleared before
                                                    // loading, so a failed load leaves no stale bitmap
                                                    // paired with the new URI.
                                                    coverImageBitmap = null;
                                                    coverImageBitmapUriString = "";
                                                    File file = ExternalStorage.getFile(ChangeNotebookActivity.this,
                                                            nameSelected, Notebook.getCoverImageBitmapFilename());
                                                    coverImageBitmapUriString = ((file != null) && file.exists()) ?
                                                            Uri.fromFile(file).toString() : "";
                                                    if (!coverImageBitmapUriString.isEmpty()) {
                                                        Uri imageUri = Uri.parse(coverImageBitmapUriString);
                                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                                        opts.inMutable = true;
                                                        opts.inSampleSize = 1;
                                                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                        try {
                                                            final InputStream imageStream =
                                                                    ChangeNotebookActivity.this.getContentResolver().openInputStream(imageUri);
                                                            // decodeStream returns null for data it cannot
                                                            // decode, so a null result also falls through to the
                                                            // Default reset below.
                                                            coverImageBitmap = BitmapFactory.decodeStream(imageStream, null, opts);
                                                            imageStream.close();
                                                        } catch (FileNotFoundException fnfe) {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                            // FileNotFoundException may mean read permission is
                                                            // missing, so the permission check is triggered in
                                                            // addition to showing the message.
                                                            NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeNotebookActivity.this);
                                                        } catch (SecurityException se) {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        } catch (OutOfMemoryError oome) {
                                                            try {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                            } catch (Exception | Error ignored) {
                                                            }
                                                            coverImageBitmap = null;
                                                        } catch (Exception e) {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        } catch (Error e) {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        }
                                                    }
                                                    // The view flags mirror coverStyle: the label is
                                                    // hidden for the two WithoutLabel styles and the
                                                    // skeuomorphic look is shown for the two
                                                    // Skeuomorphic styles.
                                                    if (coverImageBitmap != null) {
                                                        coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                                        coverView.displayImageAndDoNotDisplayLabel(
                                                                (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ||
                                                                        (coverStyle == Notebook.CoverStyle.ImageWithoutLabel));
                                                        coverView.displayImageAndDisplaySkeuomorphic(
                                                                (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) ||
                                                                        (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                                                    } else {
                                                        // Without a bitmap no image style can be shown, so
                                                        // the style drops back to Default and the URI is
                                                        // cleared to match.
                                                        coverStyle = Notebook.CoverStyle.Default;
                                                        coverView.setDefaultCoverImageBitmap(null);
                                                        coverView.displayImageAndDoNotDisplayLabel(false);
                                                        coverView.displayImageAndDisplaySkeuomorphic(false);
                                                        coverImageBitmapUriString = "";
                                                    }
                                                    // Every outcome of a template pick counts as a
                                                    // change, and the URI, which may be empty, is stored
                                                    // right away.
                                                    changes = true;
                                                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                                            .putString("ChangeNotebook:coverImage",
                                                                    coverImageBitmapUriString).commit();
                                                }
                                            });
                                            communicationShown = communication;
                                            communication.show();
                                        } else {
                                            Snack.makeText(ChangeNotebookActivity.this,
                                                    R.string.general_notebook_no_image_template_toast).show();
                                        }
                                    } else if (pasteImage.isChecked()) {
                                        // Clearing the bitmap first lets the selection.png
                                        // fallback below run whenever the clipboard gives no
                                        // usable image.
                                        coverImageBitmap = null;
                                        ClipboardManager clipboard =
                                                (ClipboardManager) ChangeNotebookActivity.this.
                                                        getSystemService(CLIPBOARD_SERVICE);
                                        ClipData clip = clipboard.getPrimaryClip();
                                        if (clip != null) {
                                            // Only the first clipboard item is looked at; it must
                                            // be a content URI whose MIME type is an image.
                                            ClipData.Item item = clip.getItemAt(0);
                                            if (item != null) {
                                                Uri imageUri = item.getUri();
                                                if (imageUri != null) {
                                                    String imageUriType = ChangeNotebookActivity.this.getContentResolver().getType(imageUri);
                                                    if (imageUriType != null) {
                                                        if (ContentTools.isMimeTypeImage(imageUriType)) {
                                                            BitmapFactory.Options opts = new BitmapFactory.Options();
                                                            opts.inMutable = true;
                                                            opts.inSampleSize = 1;
                                                            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                            try {
                                                                final InputStream imageStream =
                                                                        ChangeNotebookActivity.this.getContentResolver().openInputStream(imageUri);
                                                                coverImageBitmap = BitmapFactory.decodeStream(imageStream, null, opts);
                                                                imageStream.close();
                                                                // The URI is recorded only after a successful
                                                                // decode, so coverImageBitmapUriString never names
                                                                // something that could not be read.
                                                                if (coverImageBitmap != null)
                                                                    coverImageBitmapUriString =
                                                                            imageUri.toString();
                                                            } catch (FileNotFoundException fnfe) {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                                NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeNotebookActivity.this);
                                                            } catch (SecurityException se) {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            } catch (OutOfMemoryError oome) {
                                                                try {
                                                                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                                } catch (Exception | Error ignored) {
                                                                }
                                                                coverImageBitmap = null;
                                                            } catch (Exception e) {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            } catch (Error e) {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // When the clipboard gives nothing, the app's own
                                        // selection.png in external storage is tried as the paste
                                        // source.
                                        if (coverImageBitmap == null) {
                                            File selectionFile = ExternalStorage.getFile(ChangeNotebookActivity.this,
                                                    "selection.png");
                                            if (selectionFile != null) {
                                                if (selectionFile.exists()) {

                                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                                    opts.inMutable = true;
                                                    opts.inSampleSize = 1;
                                                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                    try {
                                                        final String selectionImagePath =
                                                                selectionFile.getAbsolutePath();
                                                        coverImageBitmap =
                                                                BitmapFactory.decodeFile(selectionImagePath, opts);
                                                        // As with the clipboard, the file URI is stored only
                                                        // when decoding succeeded.
                                                        if (coverImageBitmap != null)
                                                            coverImageBitmapUriString =
                                                                    Uri.fromFile(selectionFile).toString();
                                                    } catch (SecurityException se) {
                                                        Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                    } catch (OutOfMemoryError oome) {
                                                        try {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                        } catch (Exception | Error ignored) {
                                                        }
                                                    } catch (Exception | Error e) {
                                                        Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                    }
                                                } else
                                                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_nothing_to_paste_toast).show();
                                            } else
                                                Snack.makeText(ChangeNotebookActivity.this, getString(R.string.general_cannot_read_file_toast, "selection.png"), Snack.Type.Error).show();
                                        }
                                        if (coverImageBitmap != null) {
                                            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                            coverView.displayImageAndDoNotDisplayLabel(
                                                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ||
                                                            (coverStyle == Notebook.CoverStyle.ImageWithoutLabel));
                                            coverView.displayImageAndDisplaySkeuomorphic(
                                                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) ||
                                                            (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                                        } else {
                                            // A failed paste resets the style to Default, so no
                                            // image style is ever left without a bitmap.
                                            coverStyle = Notebook.CoverStyle.Default;
                                            coverView.setDefaultCoverImageBitmap(null);
                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                            coverView.displayImageAndDisplaySkeuomorphic(false);
                                            coverImageBitmapUriString = "";
                                        }
                                        changes = true;
                                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                                .putString("ChangeNotebook:coverImage",
                                                        coverImageBitmapUriString).commit();
                                    } else if (importImage.isChecked()) {
                                        Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
                                        intentPick.addCategory(Intent.CATEGORY_OPENABLE);
                                        intentPick.setType("image/*");
                                        PackageManager packageManager = ChangeNotebookActivity.this.getPackageManager();
                                        // The chooser is only started if some app can handle
                                        // ACTION_GET_CONTENT for images; otherwise a
                                        // non-cancelable notice is shown.
                                        ResolveInfo res = packageManager.resolveActivity(intentPick, PackageManager.MATCH_DEFAULT_ONLY);
                                        if (res != null) {
                                            try {
                                                // Request code 1 marks the result of this image pick
                                                // in onActivityResult; the image is applied there,
                                                // not here.
                                                startActivityForResult(Intent.createChooser(intentPick, getString(R.string.general_import_image_select)), 1);
                                            } catch (ActivityNotFoundException anfe) {
                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                                            } catch (Exception | Error e) {
                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                                            }
                                        } else {
                                            Communication.Builder builder = new Communication.Builder(ChangeNotebookActivity.this);
                                            builder.setMessage(R.string.general_image_selection_noapp_message)
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            communicationShown = null;
                                                        }
                                                    });
                                            Communication alertDialog = builder.create();
                                            alertDialog.setTitle(R.string.general_image_selection_noapp_title);
                                            alertDialog.setIcon(R.drawable.ic_dialog_error_active);
                                            // communicationShown always points at the dialog now
                                            // on screen and is cleared by each of its dismiss
                                            // paths.
                                            communicationShown = alertDialog;
                                            alertDialog.show();
                                        }
                                    }
                                } else {
                                    // keep the current image and only update how it is displayed
                                    coverView.displayImageAndDoNotDisplayLabel(
                                            (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ||
                                                    (coverStyle == Notebook.CoverStyle.ImageWithoutLabel));
                                    coverView.displayImageAndDisplaySkeuomorphic(
                                            (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) ||
                                                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            communicationShown = null;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            communicationShown = null;
                        }
                    });
            Communication communication = builder.create();
            communication.setTitle(R.string.general_notebook_cover);
            try {
                LayoutInflater li = (LayoutInflater) getSystemService(
                        Activity.LAYOUT_INFLATER_SERVICE);
                View view;
                // dialogSize 1 and 2 choose the smaller layouts; any other value uses the default
                // layout.
                switch (dialogSize) {
                    case 1:
                        view = li.inflate(R.layout.notebookcover_small1layout, null);
                        break;
                    case 2:
                        view = li.inflate(R.layout.notebookcover_small2layout, null);
                        break;
                    default:
                        view = li.inflate(R.layout.notebookcover_layout, null);
                        break;
                }
                communication.setView(view);

                CompoundButton.OnCheckedChangeListener checkChangeListener =
                        new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton v, boolean checked) {
                                // Events from disabled buttons are ignored, so the enable and
                                // reset changes made below cannot trigger one another.
                                if (!v.isEnabled())
                                    return;
                                switch (v.getId()) {
                                    case R.id.notebookcover_display_first_page:
                                        if (v.isChecked())
                                            displayFirstPageHideLabel.setEnabled(true);
                                        else {
                                            displayFirstPageHideLabel.setEnabled(false);
                                            displayFirstPageHideLabel.setChecked(false);
                                        }
                                        break;
                                    case R.id.notebookcover_image:
                                        if (v.isChecked()) {
                                            imageHideLabel.setEnabled(true);
                                            imageShowSkeuomorphic.setEnabled(true);
                                            replaceImage.setEnabled(true);
                                            useTemplateImage.setEnabled(true);
                                            pasteImage.setEnabled(true);
                                            importImage.setEnabled(true);
                                        } else {
                                            imageHideLabel.setEnabled(false);
                                            imageShowSkeuomorphic.setEnabled(false);
                                            replaceImage.setEnabled(false);
                                            useTemplateImage.setEnabled(false);
                                            pasteImage.setEnabled(false);
                                            importImage.setEnabled(false);
                                            // Leaving the image option clears its sub-options and
                                            // selects the template source, so the next time it is
                                            // chosen it starts from a known state.
                                            imageHideLabel.setChecked(false);
                                            imageShowSkeuomorphic.setChecked(false);
                                            replaceImage.setChecked(false);
                                            useTemplateImage.setChecked(true);
                                        }
                                        break;
                                    case R.id.notebookcover_replace_image:
                                        if (v.isChecked()) {
                                            useTemplateImage.setEnabled(true);
                                            pasteImage.setEnabled(true);
                                            importImage.setEnabled(true);
                                        } else {
                                            useTemplateImage.setEnabled(false);
                                            pasteImage.setEnabled(false);
                                            importImage.setEnabled(false);
                                        }
                                        break;
                                }
                            }
                        };
                unicolorOrDisplayFirstPage =
                        (RadioButton) view.findViewById(R.id.notebookcover_unicolor_display_first_page);
                unicolor =
                        (RadioButton) view.findViewById(R.id.notebookcover_unicolor);
                displayFirstPage =
                        (RadioButton) view.findViewById(R.id.notebookcover_display_first_page);
                displayFirstPageHideLabel =
                        (CheckBox) view.findViewById(R.id.notebookcover_display_first_page_hide_label);
                image =
                        (RadioButton) view.findViewById(R.id.notebookcover_image);
                imageHideLabel =
                        (CheckBox) view.findViewById(R.id.notebookcover_image_hide_label);
                imageShowSkeuomorphic =
                        (CheckBox) view.findViewById(R.id.notebookcover_image_show_skeuomorphic);
                replaceImage =
                        (CheckBox) view.findViewById(R.id.notebookcover_replace_image);
                selectImage =
                        (TextView) view.findViewById(R.id.notebookcover_select_image);
                useTemplateImage =
                        (RadioButton) view.findViewById(R.id.notebookcover_use_template_image);
                pasteImage =
                        (RadioButton) view.findViewById(R.id.notebookcover_paste_image);
                importImage =
                        (RadioButton) view.findViewById(R.id.notebookcover_import_image);
                // The dialog opens reflecting the current coverStyle; replaceImage is hidden for
                // styles that have no image, and selectImage is hidden for styles that already
                // have one.
                switch (coverStyle) {
                    case Default:
                        unicolorOrDisplayFirstPage.setChecked(true);
                        imageHideLabel.setEnabled(false);
                        imageShowSkeuomorphic.setEnabled(false);
                        displayFirstPageHideLabel.setEnabled(false);
                        replaceImage.setVisibility(View.GONE);
                        break;
                    case Unicolor:
                        unicolor.setChecked(true);
                        imageHideLabel.setEnabled(false);
                        imageShowSkeuomorphic.setEnabled(false);
                        displayFirstPageHideLabel.setEnabled(false);
                        replaceImage.setVisibility(View.GONE);
                        break;
                    case DisplayFirstPage:
                        displayFirstPage.setChecked(true);
                        imageHideLabel.setEnabled(false);
                        imageShowSkeuomorphic.setEnabled(false);
                        replaceImage.setVisibility(View.GONE);
                        break;
                    case DisplayFirstPageWithoutLabel:
                        displayFirstPage.setChecked(true);
                        displayFirstPageHideLabel.setChecked(true);
                        imageHideLabel.setEnabled(false);
                        imageShowSkeuomorphic.setEnabled(false);
                        replaceImage.setVisibility(View.GONE);
                        break;
                    case ImageWithSkeuomorphic:
                        image.setChecked(true);
                        imageShowSkeuomorphic.setChecked(true);
                        displayFirstPageHideLabel.setEnabled(false);
                        selectImage.setVisibility(View.GONE);
                        break;
                    case ImageWithSkeuomorphicWithoutLabel:
                        image.setChecked(true);
                        imageHideLabel.setChecked(true);
                        imageShowSkeuomorphic.setChecked(true);
                        displayFirstPageHideLabel.setEnabled(false);
                        selectImage.setVisibility(View.GONE);
                        break;
                    case Image:
                        image.setChecked(true);
                        displayFirstPageHideLabel.setEnabled(false);
                        selectImage.setVisibility(View.GONE);
                        break;
                    case ImageWithoutLabel:
                        image.setChecked(true);
                        imageHideLabel.setChecked(true);
                        displayFirstPageHideLabel.setEnabled(false);
                        selectImage.setVisibility(View.GONE);
                        break;
                }
                // The image source buttons start disabled; they are enabled only through the image
                // or replace toggles in checkChangeListener.
                useTemplateImage.setEnabled(false);
                pasteImage.setEnabled(false);
                importImage.setEnabled(false);
                // Listeners are attached after the initial state is set, so the setChecked calls
                // above do not run the enable and reset logic.
                displayFirstPage.setOnCheckedChangeListener(checkChangeListener);
                image.setOnCheckedChangeListener(checkChangeListener);
                replaceImage.setOnCheckedChangeListener(checkChangeListener);
                communicationShown = communication;
                communication.show();
            } catch (InflateException ie) {
                try {
                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {
                }
            } catch (Exception | Error e) {
                try {
                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {
                }
            }
        }
    }
}
