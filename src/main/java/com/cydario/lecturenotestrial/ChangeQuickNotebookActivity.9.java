package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChangeQuickNotebookActivity extends Activity {

    private int dialogSize = 0;
    private boolean useElaborateIcons = false;
    private float screenDensityScale = 1f;
    /**
     * Dithering and bitmap filtering smooth the downscaled notebook icons drawn into the template
     * list.
     */
    private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Set whenever a cover choice may have altered the notebook settings.
     */
    private boolean changes = false;

    private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
    /**
     * Empty string means no cover image is selected.
     */
    private String coverImageBitmapUriString = "";
    private Bitmap coverImageBitmap = null;
    private NotebookCoverView coverView = null;

    private Communication communicationShown = null;

    /**
     * Dialog for choosing the quick notebook's cover style and, for image styles, the image
     * source: a template from another notebook, the clipboard or selection.png, or a picked file.
     * Each field is bound to a view of the inflated layout in the constructor.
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


        /**
         * Builds and shows the cover dialog at once; the OK handler applies the style and, where
         * needed, opens the follow-up dialog or picker.
         */
        public NotebookCoverDialog() {
            Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
            builder.setCancelable(true)
                    .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // communicationShown tracks the dialog currently on screen; each
                            // closing path clears it before possibly opening a follow-up dialog
                            // that sets it again.
                            communicationShown = null;
                            if (unicolorOrDisplayFirstPage.isChecked()) {
                                // Each branch ORs into changes instead of assigning, so a style
                                // that matches the current one never clears an earlier change made
                                // in this activity.
                                changes |= coverStyle != Notebook.CoverStyle.Default;
                                coverStyle = Notebook.CoverStyle.Default;
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                // The non-image styles clear the stored cover image URI so a later
                                // image style does not silently reuse a previous image.
                                getSharedPreferences("LectureNotes", 0).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                             } else if (unicolor.isChecked()) {
                                changes |= coverStyle != Notebook.CoverStyle.Unicolor;
                                coverStyle = Notebook.CoverStyle.Unicolor;
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", 0).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                            } else if (displayFirstPage.isChecked()) {
                                if (displayFirstPageHideLabel.isChecked()) {
                                    changes |= coverStyle != Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
                                    coverStyle = Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
                                } else {
                                    changes |= coverStyle != Notebook.CoverStyle.DisplayFirstPage;
                                    coverStyle = Notebook.CoverStyle.DisplayFirstPage;
                                }
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", 0).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                            } else if (image.isChecked()) {
                                if (imageHideLabel.isChecked()) {
                                    if (imageShowSkeuomorphic.isChecked()) {
                                        changes |= coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                                    } else {
                                        changes |= coverStyle != Notebook.CoverStyle.ImageWithoutLabel;
                                        coverStyle = Notebook.CoverStyle.ImageWithoutLabel;
                                    }
                                } else {
                                    if (imageShowSkeuomorphic.isChecked()) {
                                        changes |= coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphic;
                                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphic;
                                    } else {
                                        changes |= coverStyle != Notebook.CoverStyle.Image;
                                        coverStyle = Notebook.CoverStyle.Image;
                                    }
                                }
                                // A new image source is only consulted when no image is stored yet
                                // or the user asked to replace it; otherwise the existing image
                                // stays and only the label and skeuomorphic flags are refreshed
                                // from the new style.
                                if (coverImageBitmapUriString.isEmpty()
                                        || replaceImage.isChecked()) {
                                    coverView.setDefaultCoverImageBitmap(null);
                                    if (useTemplateImage.isChecked()) {
                                        List<String> notebookList = Notebook.getAllNotebooks(ChangeQuickNotebookActivity.this);
                                        ArrayList<String> notebookList2 = new ArrayList<>();
                                        if (notebookList.size() > 0) {
                                            for (String notebookName : notebookList) {
                                                // Only notebooks that already have a cover image
                                                // file on storage are offered as templates.
                                                File coverImageFile = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, notebookName, Notebook.getCoverImageBitmapFilename());
                                                if (coverImageFile != null && coverImageFile.exists()) {
                                                    notebookList2.add(notebookName);
                                                }
                                            }
                                        }
                                        // With no notebook owning a cover image the list is not
                                        // shown; a message explains that no template exists and
                                        // the cover stays as it was.
                                        if (notebookList2.size() > 0) {
                                            int notebookNum = notebookList2.size();
                                            String[] notebooks = new String[notebookNum];
                                            for (int i=0; i<notebookNum; i++) {
                                                notebooks[i] = notebookList2.get(i);
                                            }
                                            if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeQuickNotebookActivity.this)) {
                                                SortTools.quickSortAlphabetical(notebooks, notebookNum);
                                            } else {
                                                if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeQuickNotebookActivity.this)) {
                                                    if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this)) {
                                                        SortTools.quickSortInverseAlphabeticalNumerical(notebooks, notebookNum);
                                                    } else {
                                                        SortTools.quickSortAlphabeticalNumerical(notebooks, notebookNum);
                                                    }
                                                } else {
                                                    if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this)) {
                                                        SortTools.quickSortInverseAlphabetical(notebooks, notebookNum);
                                                    } else {
                                                        SortTools.quickSortAlphabetical(notebooks, notebookNum);
                                                    }
                                                }
                                            }
                                            // Padding unit derived from the density and the dialog
                                            // size; for example a scale of 2 and a fraction of 3
                                            // gives (int)(2*2*3) = 12 px, so rows get 24 px
                                            // horizontal and 12 px vertical padding.
                                            int integer = (int) (2.0f * screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize]);
                                            TextView notebooksViews[] = new TextView[notebookNum];
                                            // Icons are drawn as a square the height of the text
                                            // in pixels, e.g. text size 18 at scale 2 gives a 36
                                            // px square.
                                            int size = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
                                            // Gap between icon and text is 5/18 of the text size
                                            // in pixels; with text size 18 and density scale 2
                                            // this gives (int)(2*5/18*18) = 10 px.
                                            int iconPadding = (int) (screenDensityScale * 5.0f / 18.0f * LectureNotes.textSize[dialogSize]);
                                            Rect notebookIconPaddingRect = new Rect(0, 0, size, size);
                                            Bitmap icon;
                                            Bitmap scaledBitmap;
                                            int iconReadCounter=0;
                                            for (int i=0; i<notebookNum; i++) {
                                                notebooksViews[i] = new TextView(ChangeQuickNotebookActivity.this);
                                                notebooksViews[i].setText(notebooks[i]);
                                                notebooksViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
                                                notebooksViews[i].setCompoundDrawablePadding(iconPadding);
                                                icon = Notebook.readIconBitmapFromFile(ChangeQuickNotebookActivity.this, notebooks[i]);
                                                if (icon == null) {
                                                    // at most ten icons are generated
                                                    if (iconReadCounter++ < 10) {
                                                        icon = NotebookFolderIcon.getNotebookIcon(ChangeQuickNotebookActivity.this, new Notebook(ChangeQuickNotebookActivity.this, true, notebooks[i]), useElaborateIcons);
                                                    }
                                                }
                                                if (icon != null) {
                                                    //Icons scaling
                                                    scaledBitmap = BitmapTools.rescaleBitmap(icon, size);
                                                    // The reference to the unscaled icon is dropped so
                                                    // it can be collected before the next row loads its
                                                    // own icon.
                                                    icon = null;
                                                    Bitmap canvasBitmap = null;
                                                    try {
                                                        canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                                    } catch (OutOfMemoryError e) {
                                                        canvasBitmap = null;
                                                    }
                                                    if (canvasBitmap != null) {
                                                        Canvas iconCanvas = new Canvas(canvasBitmap);
                                                        iconCanvas.drawBitmap(scaledBitmap, null, notebookIconPaddingRect, bitmapFilterDither);
                                                        BitmapDrawable bd = new BitmapDrawable(getResources(), canvasBitmap);
                                                        notebooksViews[i].setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
                                                    } else {
                                                        ShapeDrawable sd = new ShapeDrawable();
                                                        sd.setIntrinsicWidth(size);
                                                        sd.setIntrinsicHeight(size);
                                                        sd.setAlpha(0);
                                                        notebooksViews[i].setCompoundDrawablesWithIntrinsicBounds(sd, null, null, null);
                                                    }
                                                    // The scaled copy is only needed until it is drawn
                                                    // into the canvas bitmap, so it is recycled right
                                                    // away; any failure while recycling is ignored
                                                    // because the row is already set up.
                                                    try {
                                                        if (scaledBitmap != null) {
                                                            scaledBitmap.recycle();
                                                        }
                                                    } catch (Exception | Error e) {
                                                        //Do nothing
                                                    }
                                                } else {
                                                    ShapeDrawable sd = new ShapeDrawable();
                                                    sd.setIntrinsicWidth(size);
                                                    sd.setIntrinsicHeight(size);
                                                    sd.setAlpha(0);
                                                    notebooksViews[i].setCompoundDrawablesWithIntrinsicBounds(sd, null, null, null);
                                                }
                                                notebooksViews[i].setPadding(2 * integer, integer, 2 * integer, integer);
                                            }
                                            TextView longText = new TextView(ChangeQuickNotebookActivity.this);
                                            longText.setText(R.string.general_notebook_image_template_title);
                                            longText.setTextSize(LectureNotes.textSize[dialogSize]);
                                            longText.setTag("TAG_TEXTVIEW_LONG_TEXT");
                                            ListView listView = new ListView(ChangeQuickNotebookActivity.this);
                                            // The weight lets the list take the remaining height
                                            // under the title text so long lists scroll inside the
                                            // dialog.
                                            LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
                                            listView.setLayoutParams(listViewParams);
                                            listView.setPadding(0, integer, 0, 0);
                                            listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                                            listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                                            listView.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, notebooksViews));
                                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            LinearLayout layout = new LinearLayout(ChangeQuickNotebookActivity.this);
                                            layout.setLayoutParams(layoutParams);
                                            layout.setOrientation(LinearLayout.VERTICAL);
                                            layout.addView(longText);
                                            layout.addView(listView);
                                            Communication.Builder templateBuilder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                                            templateBuilder.setCancelable(true)
                                                    .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            communicationShown = null;
                                                            // Closing the template list without choosing leaves
                                                            // no image for an image style, so the style falls
                                                            // back to Default and the stored cover image entry
                                                            // is cleared; changes is set because the style set
                                                            // just before may already differ.
                                                            coverStyle = Notebook.CoverStyle.Default;
                                                            coverView.setDefaultCoverImageBitmap(null);
                                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                                            coverView.displayImageAndDisplaySkeuomorphic(false);
                                                            coverImageBitmap = null;
                                                            coverImageBitmapUriString = "";
                                                            changes = true;
                                                            getSharedPreferences("LectureNotes", 0).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                                        }
                                                    })
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            communicationShown = null;
                                                            // Same fallback as the cancel button: backing out of
                                                            // the template list must not leave an image style
                                                            // without an image.
                                                            coverStyle = Notebook.CoverStyle.Default;
                                                            coverView.setDefaultCoverImageBitmap(null);
                                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                                            coverView.displayImageAndDisplaySkeuomorphic(false);
                                                            coverImageBitmap = null;
                                                            coverImageBitmapUriString = "";
                                                            changes = true;
                                                            getSharedPreferences("LectureNotes", 0).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                                        }

                                                    });
                                            Communication templateDialog = templateBuilder.create();
                                            templateDialog.setTitle(R.string.general_use_template_image);
                                            templateDialog.setView(layout);
                                            // A final copy is needed so the item click listener
                                            // can dismiss the dialog that owns the list.
                                            final Communication finalTemplateDialog = templateDialog;
                                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    // The dialog is dismissed before loading the file,
                                                    // and communicationShown is cleared so the activity
                                                    // no longer treats it as open.
                                                    finalTemplateDialog.dismiss();
                                                    communicationShown = null;
                                                    // The position is clamped into 0..notebooks.length-1
                                                    // before indexing, so a click position outside the
                                                    // adapter range picks the first or last notebook
                                                    // instead of throwing.
                                                    position = Math.min(Math.max(position, 0), notebooks.length - 1);
                                                    String notebookName = notebooks[position];
                                                    //Use the cover image of the selected notebook
                                                    coverImageBitmap = null;
                                                    coverImageBitmapUriString = "";
                                                    File coverImageFile = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, notebookName, Notebook.getCoverImageBitmapFilename());
                                                    // An empty string stands for "no cover image"
                                                    // throughout this activity and in the stored
                                                    // preference.
                                                    coverImageBitmapUriString = (coverImageFile != null && coverImageFile.exists()) ? Uri.fromFile(coverImageFile).toString() : "";
                                                    if (!coverImageBitmapUriString.isEmpty()) {
                                                        Uri importUri = Uri.parse(coverImageBitmapUriString);
                                                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                                        // Mutable ARGB_8888 at full size is requested so the
                                                        // cover view receives an editable bitmap at the
                                                        // original resolution.
                                                        bitmapOptions.inMutable = true;
                                                        bitmapOptions.inSampleSize = 1;
                                                        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                        try {
                                                            InputStream imageInputStream = getContentResolver().openInputStream(importUri);
                                                            coverImageBitmap = BitmapFactory.decodeStream(imageInputStream, null, bitmapOptions);
                                                            imageInputStream.close();
                                                        } catch (FileNotFoundException e) {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                            // A FileNotFoundException here can come from missing
                                                            // read permission on external storage, so the
                                                            // permission check is triggered in addition to the
                                                            // message.
                                                            NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this);
                                                        } catch (SecurityException e) {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        } catch (OutOfMemoryError e) {
                                                            // The message itself may fail while memory is
                                                            // exhausted, so it is guarded and the bitmap
                                                            // reference is dropped regardless.
                                                            try {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                            } catch (Exception | Error ee) {
                                                                //Do nothing
                                                            }
                                                            coverImageBitmap = null;
                                                        } catch (Exception e) {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        } catch (Error e) {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        }
                                                    }
                                                    if (coverImageBitmap != null) {
                                                        coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                                        coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
                                                                                                   coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
                                                        coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
                                                                                                     coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                                    } else {
                                                        // If the chosen notebook's cover file vanished or
                                                        // could not be decoded, the style drops back to
                                                        // Default so no image style is kept without a
                                                        // bitmap.
                                                        coverStyle = Notebook.CoverStyle.Default;
                                                        coverView.setDefaultCoverImageBitmap(null);
                                                        coverView.displayImageAndDoNotDisplayLabel(false);
                                                        coverView.displayImageAndDisplaySkeuomorphic(false);
                                                        coverImageBitmapUriString = "";
                                                    }
                                                    changes = true;
                                                    // The chosen URI, or the empty string on failure, is
                                                    // written at once with commit so the selection is
                                                    // persisted even if the activity is closed without
                                                    // further steps.
                                                    getSharedPreferences("LectureNotes", 0).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                                }
                                            });
                                            communicationShown = templateDialog;
                                            templateDialog.show();
                                        } else {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_notebook_no_image_template_toast).show();
                                        }
                                    } else if (pasteImage.isChecked()) {
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        coverImageBitmap = null;
                                        ClipData clip = clipboard.getPrimaryClip();
                                        if (clip != null) {
                                            // Only the first clip item is examined; text-only
                                            // clips without a URI, or content whose MIME type is
                                            // not an image, fall through to the selection.png
                                            // source.
                                            ClipData.Item item = clip.getItemAt(0);
                                            if (item != null) {
                                                Uri pasteUri = item.getUri();
                                                if (pasteUri != null) {
                                                    // A null type means the content resolver cannot
                                                    // describe the URI, so it is not attempted as an
                                                    // image.
                                                    String clipboardImageType = ChangeQuickNotebookActivity.this.getContentResolver().getType(pasteUri);
                                                    if (clipboardImageType != null) {
                                                        if (ContentTools.isMimeTypeImage(clipboardImageType)) {
                                                            String pasteString = pasteUri.toString();
                                                            // The pasted content is copied to a local cover.png
                                                            // when possible so the stored URI still resolves
                                                            // after the clipboard provider revokes access; if
                                                            // copying fails, the clipboard URI itself is used.
                                                            File outputFile = copyBitmapUriToBitmapFile(pasteUri, "cover.png");
                                                            if (outputFile != null) {
                                                                pasteString = Uri.fromFile(outputFile).toString();
                                                            }
                                                            Uri importUri = Uri.parse(pasteString);
                                                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                                            bitmapOptions.inMutable = true;
                                                            bitmapOptions.inSampleSize = 1;
                                                            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                            try {
                                                                InputStream imageInputStream = getContentResolver().openInputStream(importUri);
                                                                coverImageBitmap = BitmapFactory.decodeStream(imageInputStream, null, bitmapOptions);
                                                                imageInputStream.close();
                                                                // The URI string is only taken over once decoding
                                                                // succeeded, so a failed paste never stores a source
                                                                // that cannot be read.
                                                                if (coverImageBitmap != null) {
                                                                    coverImageBitmapUriString = pasteString;
                                                                }
                                                            } catch (FileNotFoundException e) {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                                NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this);
                                                            } catch (SecurityException e) {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            } catch (OutOfMemoryError e) {
                                                                try {
                                                                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                                } catch (Exception | Error ee) {
                                                                    //Do nothing
                                                                }
                                                                coverImageBitmap = null;
                                                            } catch (Exception e) {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            } catch (Error e) {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The clipboard is tried first; only when it gave no
                                        // decodable image is the shared selection.png file used as
                                        // a second source for pasting.
                                        if (coverImageBitmap == null) {
                                            File importFile = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, "selection.png");
                                            if (importFile != null) {
                                                if (importFile.exists()) {
                                                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                                    bitmapOptions.inMutable = true;
                                                    bitmapOptions.inSampleSize = 1;
                                                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                    try {
                                                        coverImageBitmap = BitmapFactory.decodeFile(importFile.getAbsolutePath(), bitmapOptions);
                                                        if (coverImageBitmap != null) {
                                                            coverImageBitmapUriString = Uri.fromFile(importFile).toString();
                                                        }
                                                    } catch (SecurityException e) {
                                                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                    } catch (OutOfMemoryError e) {
                                                        try {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                        } catch (Exception | Error ee) {
                                                            //Do nothing
                                                        }
                                                    } catch (Exception | Error e) {
                                                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                    }
                                                } else {
                                                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_nothing_to_paste_toast).show();
                                                }
                                            } else {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, ChangeQuickNotebookActivity.this.getString(R.string.general_cannot_read_file_toast, "selection.png"), Snack.Type.Error).show();
                                            }
                                        }
                                        if (coverImageBitmap != null) {
                                            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                            coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
                                                                                       coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
                                            coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
                                                                                         coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                        } else {
                                            // With no pasted image from either source, the style
                                            // falls back to Default and the stored URI is cleared,
                                            // matching the template path.
                                            coverStyle = Notebook.CoverStyle.Default;
                                            coverView.setDefaultCoverImageBitmap(null);
                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                            coverView.displayImageAndDisplaySkeuomorphic(false);
                                            coverImageBitmapUriString = "";
                                        }
                                        changes = true;
                                        getSharedPreferences("LectureNotes", 0).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                    } else if (importImage.isChecked()) {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("image/*");
                                        // resolveActivity is checked first so a device with no
                                        // content picker gets an explanatory dialog instead of a
                                        // failed launch.
                                        if (ChangeQuickNotebookActivity.this.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                            try {
                                                // Request code 1 identifies the image pick in the
                                                // result handler; unlike the paste and template
                                                // paths, the cover is applied only when that result
                                                // arrives, not here.
                                                startActivityForResult(Intent.createChooser(intent, ChangeQuickNotebookActivity.this.getResources().getString(R.string.general_import_image_select)), 1);
                                            } catch (ActivityNotFoundException e) {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                                            } catch (Exception | Error e) {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                                            }
                                        } else {
                                            Communication.Builder noAppBuilder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                                            noAppBuilder.setMessage(R.string.general_image_selection_noapp_message)
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            communicationShown = null;
                                                        }
                                                    });
                                            Communication noAppDialog = noAppBuilder.create();
                                            noAppDialog.setTitle(R.string.general_image_selection_noapp_title);
                                            noAppDialog.setIcon(R.drawable.ic_dialog_error_active);
                                            communicationShown = noAppDialog;
                                            noAppDialog.show();
                                        }
                                    }
                                } else {
                                    // Keeping the existing image, only the label and skeuomorphic
                                    // display flags are updated to match the newly chosen image
                                    // style.
                                    coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
                                                                               coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
                                    coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
                                                                                 coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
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
            View view;
            try {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Dialog size 1 and 2 choose smaller layouts; 0 and any other value fall back to
                // the full size layout.
                switch (dialogSize) {
                    case 2:
                        view = layoutInflater.inflate(R.layout.notebookcover_small2layout, null);
                        break;
                    case 1:
                        view = layoutInflater.inflate(R.layout.notebookcover_small1layout, null);
                        break;
                    case 0:
                    default:
                        view = layoutInflater.inflate(R.layout.notebookcover_layout, null);
                }
                communication.setView(view);
                final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
                    // This will be called twice when one radio button is unchecked and the other is checked
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Setting enabled state and checked state below fires this listener again
                        // for the affected buttons, so a disabled button is ignored here;
                        // otherwise unchecking an option while disabling its dependents would feed
                        // back into the same switch.
                        if (!buttonView.isEnabled()) return;
                        switch (buttonView.getId()) {
                            case R.id.notebookcover_display_first_page:
                                if (buttonView.isChecked()) {
                                    displayFirstPageHideLabel.setEnabled(true);
                                } else {
                                    displayFirstPageHideLabel.setEnabled(false);
                                    displayFirstPageHideLabel.setChecked(false);
                                }
                                break;
                            case R.id.notebookcover_image:
                                if (buttonView.isChecked()) {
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
                                    imageHideLabel.setChecked(false);
                                    imageShowSkeuomorphic.setChecked(false);
                                    replaceImage.setChecked(false);
                                    // When the image option is turned off, the source choice is
                                    // reset to the template radio button, so the image branch
                                    // starts from the template source the next time it is enabled.
                                    useTemplateImage.setChecked(true);
                                }
                                break;
                            case R.id.notebookcover_replace_image:
                                if (buttonView.isChecked()) {
                                    useTemplateImage.setEnabled(true);
                                    pasteImage.setEnabled(true);
                                    importImage.setEnabled(true);
                                } else {
                                    useTemplateImage.setEnabled(false);
                                    pasteImage.setEnabled(false);
                                    importImage.setEnabled(false);
                                }
                                break;
                            case R.id.notebookcover_unicolor_display_first_page:
                            case R.id.notebookcover_unicolor:
                            default:
                                break;
                        }
                    }
                };
                unicolorOrDisplayFirstPage = (RadioButton) view.findViewById(R.id.notebookcover_unicolor_display_first_page);
                unicolor = (RadioButton) view.findViewById(R.id.notebookcover_unicolor);
                displayFirstPage = (RadioButton) view.findViewById(R.id.notebookcover_display_first_page);
                displayFirstPageHideLabel = (CheckBox) view.findViewById(R.id.notebookcover_display_first_page_hide_label);
                image = (RadioButton) view.findViewById(R.id.notebookcover_image);
                imageHideLabel = (CheckBox) view.findViewById(R.id.notebookcover_image_hide_label);
                imageShowSkeuomorphic = (CheckBox) view.findViewById(R.id.notebookcover_image_show_skeuomorphic);
                replaceImage = (CheckBox) view.findViewById(R.id.notebookcover_replace_image);
                selectImage = (TextView) view.findViewById(R.id.notebookcover_select_image);
                useTemplateImage = (RadioButton) view.findViewById(R.id.notebookcover_use_template_image);
                pasteImage = (RadioButton) view.findViewById(R.id.notebookcover_paste_image);
                importImage = (RadioButton) view.findViewById(R.id.notebookcover_import_image);
                // The dialog opens with the controls matching the current cover style; for
                // non-image styles there is no image to replace, so the replace checkbox is
                // hidden, and for image styles the select image hint is hidden instead.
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
                // Source choices start disabled and are only enabled by the listener when the
                // image option and the replace checkbox are checked.
                useTemplateImage.setEnabled(false);
                pasteImage.setEnabled(false);
                importImage.setEnabled(false);
                // Listeners are attached after the initial checked states are set, so the setup
                // above does not trigger the dependent enabling logic.
                displayFirstPage.setOnCheckedChangeListener(checkedListener);
                image.setOnCheckedChangeListener(checkedListener);
                replaceImage.setOnCheckedChangeListener(checkedListener);
                // Set before show so the activity can see the dialog while it is displayed.
                communicationShown = communication;
                communication.show();
            } catch (InflateException e) {
                try {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ee) {
                    //Do nothing
                }
            } catch (Exception | Error e) {
                try {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ee) {
                    //Do nothing
                }
            }
        }

    }

    /**
     * Holds the font and margin settings and their controls for the text layer; margins are
     * fractions of the page, 0.005 being half a percent on each side.
     */
    private class TextLayerDialog {
        private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
        private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
        /**
         * Font size starts at 100, and a color of 0 is the initial value before a color is chosen.
         */
        private float fontSize = 100.0f;
        private int fontColor = 0;
        private float leftMarginFraction = 0.005f;
        private float topMarginFraction = 0.005f;
        private float rightMarginFraction = 0.005f;
        private float bottomMarginFraction = 0.005f;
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
    }

}
