package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewNotebookActivity extends Activity {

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
      final Context context = NewNotebookActivity.this;
      Communication.Builder builder = new Communication.Builder(context);

      // Configure the dialog
      builder.setCancelable(true)
             .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // Clearing this first marks that no dialog is open any more before any follow-up
                  // dialog replaces it.
                  communicationShown = null;

                  // The non-image styles all clear the cover image and store an empty URI, so a
                  // later new notebook does not reuse an old image.
                  if(unicolorOrDisplayFirstPage.isChecked()) {
                    coverStyle = Notebook.CoverStyle.Default;
                    coverImageBitmapUriString = "";
                    coverView.setDefaultCoverImageBitmap(null);
                    coverView.displayImageAndDoNotDisplayLabel(false);
                    coverView.displayImageAndDisplaySkeuomorphic(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                  }
                  else if(unicolor.isChecked()) {
                    coverStyle = Notebook.CoverStyle.Unicolor;
                    coverImageBitmapUriString = "";
                    coverView.setDefaultCoverImageBitmap(null);
                    coverView.displayImageAndDoNotDisplayLabel(false);
                    coverView.displayImageAndDisplaySkeuomorphic(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                  }
                  else if(displayFirstPage.isChecked()) {
                    // The hide-label checkbox only matters for the first-page style. It is
                    // unchecked and disabled whenever that style is deselected.
                    if(displayFirstPageHideLabel.isChecked()) {
                      coverStyle = Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
                    }
                    else {
                      coverStyle = Notebook.CoverStyle.DisplayFirstPage;
                    }
                    coverImageBitmapUriString = "";
                    coverView.setDefaultCoverImageBitmap(null);
                    coverView.displayImageAndDoNotDisplayLabel(false);
                    coverView.displayImageAndDisplaySkeuomorphic(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                  }
                  else if(image.isChecked()) {
                    // The two checkboxes map onto the four image styles.
                    if(imageHideLabel.isChecked()) {
                      if(imageShowSkeuomorphic.isChecked()) {
                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                      }
                      else {
                        coverStyle = Notebook.CoverStyle.ImageWithoutLabel;
                      }
                    }
                    else {
                      if(imageShowSkeuomorphic.isChecked()) {
                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphic;
                      }
                      else {
                        coverStyle = Notebook.CoverStyle.Image;
                      }
                    }
                    // An image is fetched only when none is set yet or the user ticked replace.
                    // Otherwise the else branch keeps the current bitmap and only updates how it
                    // is drawn.
                    if(coverImageBitmapUriString.isEmpty() || replaceImage.isChecked()) {
                      coverView.setDefaultCoverImageBitmap(null);
                      if(useTemplateImage.isChecked()) {
                        List<String> notebookNamesList = Notebook.getAllNotebooks(NewNotebookActivity.this);
                        // Assemble and sort the notebooks that have an image
                        ArrayList<String> notebooksWithImageList = new ArrayList<String>();
                        if(notebookNamesList.size() > 0) {
                          for(String notebookName : notebookNamesList) {
                            File notebookCoverImageFile = ExternalStorage.getFile(NewNotebookActivity.this,
                                                                                  notebookName,
                                                                                  Notebook.getCoverImageBitmapFilename());
                            // If the notebook has a cover image, store the notebook name
                            if((notebookCoverImageFile != null) && notebookCoverImageFile.exists()) {
                              notebooksWithImageList.add(notebookName);
                            }
                          }
                        }
                        if(notebooksWithImageList.size() > 0) {
                          // Convert the list into an array that can be quick-sorted
                          String[] notebookNames = new String[notebooksWithImageList.size()];
                          for(int nameIndex = 0;
                              nameIndex < notebookNames.length;
                              nameIndex ++) {
                            notebookNames[nameIndex] = notebooksWithImageList.get(nameIndex);
                          }
                          // Depending on what is requested, sort notebook names
                          if(LectureNotesPrefs.getNotebooksBoardSortByDate(NewNotebookActivity.this)) {
                            SortTools.quickSortAlphabetical(notebookNames, notebookNames.length);
                          }
                          else if(LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewNotebookActivity.this)) {
                            if(LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this)) {
                              SortTools.quickSortInverseAlphabeticalNumerical(notebookNames, notebookNames.length);
                            }
                            else {
                              SortTools.quickSortAlphabeticalNumerical(notebookNames, notebookNames.length);
                            }
                          }
                          else {
                            if(LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this)) {
                              SortTools.quickSortInverseAlphabetical(notebookNames, notebookNames.length);
                            }
                            else {
                              SortTools.quickSortAlphabetical(notebookNames, notebookNames.length);
                            }
                          }
                          // Generate an adapter to show a list of (notebook names, icon)
                          final int padding = (int)(2.0f* screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize]);
                          TextView[] textView = new TextView[notebookNames.length];
                          // The icon is a square one text size high in pixels. For example, text
                          // size 18 at density 2 gives 36 px, and the padding 5/18 of that gives
                          // 10 px.
                          int iconSize = (int)(screenDensityScale * LectureNotes.textSize[dialogSize]);
                          int iconPadding = (int)(screenDensityScale * 5.0f/18.0f * LectureNotes.textSize[dialogSize]);
                          final Rect destinationRectangle = new Rect(0,
                                                                     0,
                                                                     iconSize,
                                                                     iconSize);
                          // At most 10 missing icons are built per dialog, since each one
                          // constructs a Notebook and renders its icon. Notebooks after that show
                          // a blank icon slot.
                          int remainingIconsToGenerate = 10;
                          for(int nameIndex = 0;
                              nameIndex < notebookNames.length;
                              nameIndex ++) {
                            // Create the text view for the final list of titles
                            textView[nameIndex] = new TextView(NewNotebookActivity.this);
                            textView[nameIndex].setText(notebookNames[nameIndex]);
                            textView[nameIndex].setTextSize(LectureNotes.textSize[dialogSize]);
                            textView[nameIndex].setCompoundDrawablePadding(iconPadding);

                            // Read the icon and add it to the text view
                            Bitmap iconBitmap = Notebook.readIconBitmapFromFile(NewNotebookActivity.this,
                                                                                notebookNames[nameIndex]);
                            if(iconBitmap == null) {
                              // Attempt at generating the icon
                              if(remainingIconsToGenerate > 0) {
                                iconBitmap = NotebookFolderIcon.getNotebookIcon(NewNotebookActivity.this,
                                                                                new Notebook(NewNotebookActivity.this,
                                                                                             true,
                                                                                             notebookNames[nameIndex]),
                                                                                useElaborateIcons);
                                remainingIconsToGenerate --;
                              }
                            }
                            if(iconBitmap != null) {
                              // Rescale the icon to the size of the text/compound drawable
                              Bitmap rescaledIconBitmap = BitmapTools.rescaleBitmap(iconBitmap,
                                                                                    iconSize);
                              // Apply the bitmap to the text view
                              Bitmap compoundDrawableBitmap = null;
                              try {
                                compoundDrawableBitmap = Bitmap.createBitmap(iconSize,
                                                                             iconSize,
                                                                             Bitmap.Config.ARGB_8888);
                              }
                              catch(OutOfMemoryError e) {
                                compoundDrawableBitmap = null;
                              }
                              if(compoundDrawableBitmap != null) {
                                Canvas compoundDrawableCanvas = new Canvas(compoundDrawableBitmap);
                                compoundDrawableCanvas.drawBitmap(rescaledIconBitmap,
                                                                  null,
                                                                  destinationRectangle,
                                                                  bitmapFilterDither);
                                BitmapDrawable compoundDrawableWithCover = new BitmapDrawable(getResources(),
                                                                                              compoundDrawableBitmap);
                                textView[nameIndex].setCompoundDrawablesWithIntrinsicBounds(compoundDrawableWithCover,
                                                                                            null,
                                                                                            null,
                                                                                            null);
                              }
                              else {
                                // A transparent drawable of the same size keeps names aligned with
                                // rows that do have icons when the bitmap could not be allocated.
                                ShapeDrawable transparentDrawable = new ShapeDrawable();
                                transparentDrawable.setIntrinsicWidth(iconSize);
                                transparentDrawable.setIntrinsicHeight(iconSize);
                                transparentDrawable.setAlpha(0);
                                textView[nameIndex].setCompoundDrawablesWithIntrinsicBounds(transparentDrawable,
                                                                                            null,
                                                                                            null,
                                                                                            null);
                              }
                              // Only the rescaled copy is recycled, because its pixels were
                              // already drawn into compoundDrawableBitmap. Errors during recycling
                              // are ignored.
                              try {
                                rescaledIconBitmap.recycle();
                              }
                              catch(Exception e) {}
                              catch(Error e) {}
                            }
                            else {
                              // Notebooks without an icon, including those past the generation
                              // limit, get an invisible placeholder of icon size.
                              ShapeDrawable transparentDrawable = new ShapeDrawable();
                              transparentDrawable.setIntrinsicWidth(iconSize);
                              transparentDrawable.setIntrinsicHeight(iconSize);
                              transparentDrawable.setAlpha(0);
                              textView[nameIndex].setCompoundDrawablesWithIntrinsicBounds(transparentDrawable,
                                                                                          null,
                                                                                          null,
                                                                                          null);
                            }
                            textView[nameIndex].setPadding(2*padding, padding, 2*padding, padding);
                          }
                          // Create a title that says to pick a notebook
                          TextView titleTextView = new TextView(NewNotebookActivity.this);
                          titleTextView.setText(R.string.general_notebook_image_template_title);
                          titleTextView.setTextSize(LectureNotes.textSize[dialogSize]);
                          titleTextView.setTag("TAG_TEXTVIEW_LONG_TEXT");
                          // Create a ListView for the titles and icons
                          ListView listView = new ListView(NewNotebookActivity.this);
                          LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                   ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                   0.1f);
                          listView.setLayoutParams(listViewParams);
                          listView.setPadding(0, padding, 0, 0);
                          listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                          listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                          // Create listview adapter
                          ViewAdapter viewAdapter = new ViewAdapter(NewNotebookActivity.this,
                                                                    textView);
                          listView.setAdapter(viewAdapter);
                          // Create layout to put the list and the title in
                          ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                 ViewGroup.LayoutParams.WRAP_CONTENT);
                          LinearLayout layout = new LinearLayout(NewNotebookActivity.this);
                          layout.setLayoutParams(linearLayoutParams);
                          layout.setOrientation(LinearLayout.VERTICAL);
                          layout.addView(titleTextView);
                          layout.addView(listView);
                          // Create the dialog to browse notebooks
                          Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
                          builder.setCancelable(true)
                                 .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                        communicationShown = null;
                                        // Cancelling the template picker drops any image choice
                                        // and falls back to the default cover, and it also stores
                                        // the empty URI.
                                        coverStyle = Notebook.CoverStyle.Default;
                                        coverView.setDefaultCoverImageBitmap(null);
                                        coverView.displayImageAndDoNotDisplayLabel(false);
                                        coverView.displayImageAndDisplaySkeuomorphic(false);
                                        coverImageBitmap = null;
                                        coverImageBitmapUriString = "";
                                        SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                                      }
                                 })
                                 .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                   @Override
                                   public void onCancel(DialogInterface dialog) {
                                     // Back or outside-touch cancel behaves exactly like the
                                     // cancel button.
                                     communicationShown = null;
                                     coverStyle = Notebook.CoverStyle.Default;
                                     coverView.setDefaultCoverImageBitmap(null);
                                     coverView.displayImageAndDoNotDisplayLabel(false);
                                     coverView.displayImageAndDisplaySkeuomorphic(false);
                                     coverImageBitmap = null;
                                     coverImageBitmapUriString = "";
                                     SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                                     SharedPreferences.Editor editor = sharedPreferences.edit();
                                     editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                                   }
                                 });
                          // Create the dialog object
                          final Communication communication = builder.create();
                          // Configure the dialog
                          communication.setTitle(R.string.general_use_template_image);
                          communication.setView(layout);
                          // Configure the listener for item clicks
                          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    View view,
                                                    int position,
                                                    long id) {
                              // The picker closes before decoding, so communicationShown no longer
                              // points at it.
                              communication.dismiss();
                              communicationShown = null;

                              // Get the selected notebook's cover image
                              String selectedNotebookName = notebookNames[Math.min(Math.max(position,
                                                                                            0),
                                                                                   notebookNames.length - 1)];
                              coverImageBitmap = null;
                              coverImageBitmapUriString = "";
                              File notebookCoverFile = ExternalStorage.getFile(NewNotebookActivity.this,
                                                                               selectedNotebookName,
                                                                               Notebook.getCoverImageBitmapFilename());
                              if((notebookCoverFile != null) && notebookCoverFile.exists()) {
                                coverImageBitmapUriString = Uri.fromFile(notebookCoverFile).toString();
                              }
                              else {
                                coverImageBitmapUriString = "";
                              }
                              if(!coverImageBitmapUriString.isEmpty()) {
                                Uri fileUri = Uri.parse(coverImageBitmapUriString);
                                // Options for loading the bitmap
                                BitmapFactory.Options importOptions = new BitmapFactory.Options();
                                // A full-size, mutable ARGB_8888 decode with no downsampling.
                                // Large images can therefore raise OutOfMemoryError, which is
                                // caught below.
                                importOptions.inMutable = true;
                                importOptions.inSampleSize = 1;
                                importOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                // Attempt at reading the bitmap
                                try {
                                  InputStream inputStream = getContentResolver().openInputStream(fileUri);
                                  coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, importOptions);
                                  inputStream.close();
                                }
                                catch(FileNotFoundException e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_security_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                  // A missing file may mean read permission is lacking, so the
                                  // permission check is triggered after the message.
                                  NotebooksBoardActivity.checkReadExternalStoragePermission(NewNotebookActivity.this);
                                }
                                catch(SecurityException e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_security_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                }
                                catch(OutOfMemoryError e) {
                                  // The snack is wrapped because creating it can itself fail while
                                  // memory is exhausted.
                                  try {
                                    Snack.makeText(NewNotebookActivity.this,
                                                   R.string.general_import_image_too_large_problem_toast,
                                                   Snack.Type.Error)
                                         .show();
                                  }
                                  catch(Exception e1) {}
                                  catch(Error e1) {}
                                  coverImageBitmap = null;
                                }
                                catch(Exception e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                      R.string.general_import_general_error_toast,
                                                      Snack.Type.Error)
                                            .show();
                                  coverImageBitmap = null;
                                }
                                catch(Error e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                      R.string.general_import_general_error_toast,
                                                      Snack.Type.Error)
                                            .show();
                                  coverImageBitmap = null;
                                }
                              }
                              if(coverImageBitmap != null) {
                                coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                coverView.displayImageAndDoNotDisplayLabel((coverStyle == Notebook.CoverStyle.ImageWithoutLabel) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                                coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                              }
                              else {
                                // Any failure to obtain a bitmap reverts the cover to the default
                                // style, so an image style is never kept without an image.
                                coverStyle = Notebook.CoverStyle.Default;
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                coverImageBitmapUriString = "";
                              }
                              // The URI string, or an empty string on failure, is persisted so the
                              // next new notebook can reuse the choice.
                              SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                              SharedPreferences.Editor editor = sharedPreferences.edit();
                              editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                            }
                          });
                          // Show the final dialog
                          communicationShown = communication;
                          communication.show();
                        }
                        else {
                          Snack.makeText(NewNotebookActivity.this,
                                         R.string.general_notebook_no_image_template_toast)
                               .show();
                        }
                      }
                      else if(pasteImage.isChecked()) {
                        coverImageBitmap = null;
                        // Attempt of fetching the image from the clipboard
                        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        ClipData primaryClipData = clipboard.getPrimaryClip();
                        if(primaryClipData != null) {
                          // Only the first clip item is considered.
                          ClipData.Item firstPrimaryClipDataItem = primaryClipData.getItemAt(0);         
                          if(firstPrimaryClipDataItem != null) {
                            Uri firstPrimaryClipDataItemUri = firstPrimaryClipDataItem.getUri();
                            if(firstPrimaryClipDataItemUri != null) {
                              String clipboardDataItemMimeType = getContentResolver().getType(firstPrimaryClipDataItemUri);
                              // Only content whose resolver-reported MIME type is an image is
                              // decoded. Other clipboard content falls through to selection.png.
                              if((clipboardDataItemMimeType != null) && ContentTools.isMimeTypeImage(clipboardDataItemMimeType)) {
                                // Options for loading the bitmap
                                BitmapFactory.Options importOptions = new BitmapFactory.Options();
                                importOptions.inMutable = true;
                                importOptions.inSampleSize = 1;
                                importOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                // Attempt at reading the bitmap
                                try {
                                  InputStream inputStream = getContentResolver().openInputStream(firstPrimaryClipDataItemUri);
                                  coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, importOptions);
                                  inputStream.close();
                                  if(coverImageBitmap != null) {
                                    // The URI is stored only after a successful decode, so a
                                    // failed decode leaves the previous string in place until the
                                    // reset below.
                                    coverImageBitmapUriString = firstPrimaryClipDataItemUri.toString();
                                  }
                                }
                                catch(FileNotFoundException e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_security_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                  NotebooksBoardActivity.checkReadExternalStoragePermission(NewNotebookActivity.this);
                                }
                                catch(SecurityException e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_security_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                }
                                catch(OutOfMemoryError e) {
                                  try {
                                    Snack.makeText(NewNotebookActivity.this,
                                                   R.string.general_import_image_too_large_problem_toast,
                                                   Snack.Type.Error)
                                         .show();
                                  }
                                  catch(Exception e1) {}
                                  catch(Error e1) {}
                                  coverImageBitmap = null;
                                }
                                catch(Exception e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_general_error_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                }
                                catch(Error e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                             R.string.general_import_general_error_toast,
                                             Snack.Type.Error)
                                        .show();
                                  coverImageBitmap = null;
                                }
                              }
                            }
                          }
                        }
                        // If the clipboard gave no image (no clip, no URI, not an image MIME type,
                        // or a decode failure), the app's own selection.png is tried next.
                        if(coverImageBitmap == null) {
                          // Attempt to fetch the image from the on-device selection image
                          File imageFile = ExternalStorage.getFile(NewNotebookActivity.this, "selection.png");
                          if(imageFile != null) {
                            if(imageFile.exists()) {
                              // Options for loading the selection image
                              BitmapFactory.Options importOptions = new BitmapFactory.Options();
                              importOptions.inMutable = true;
                              importOptions.inSampleSize = 1;
                              importOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                              // Attempt at reading the bitmap
                              try {
                                coverImageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),
                                                                            importOptions);
                                if(coverImageBitmap != null) {
                                  coverImageBitmapUriString = Uri.fromFile(imageFile).toString();
                                }
                              }
                              catch(SecurityException e) {
                                Snack.makeText(NewNotebookActivity.this,
                                               R.string.general_import_security_problem_toast,
                                               Snack.Type.Error)
                                     .show();
                              }
                              catch(OutOfMemoryError e) {
                                try {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_image_too_large_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                }
                                catch(Exception e1) {}
                                catch(Error e1) {}
                              }
                              catch(Exception e) {
                                Snack.makeText(NewNotebookActivity.this,
                                               R.string.general_import_general_error_toast,
                                               Snack.Type.Error)
                                     .show();
                              }
                              catch(Error e) {
                                Snack.makeText(NewNotebookActivity.this,
                                               R.string.general_import_general_error_toast,
                                               Snack.Type.Error)
                                     .show();
                              }
                            }
                            else {
                              Snack.makeText(NewNotebookActivity.this,
                                             R.string.general_nothing_to_paste_toast)
                                   .show();
                            }
                          }
                          else {
                            Snack.makeText(NewNotebookActivity.this,
                                           getString(R.string.general_cannot_read_file_toast,
                                                     "selection.png"),
                                           Snack.Type.Error)
                                 .show();
                          }
                        }
                        // Label and skeuomorphic display are derived from coverStyle, which was
                        // set above from the checkboxes.
                        if(coverImageBitmap != null) {
                          coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                          coverView.displayImageAndDoNotDisplayLabel((coverStyle == Notebook.CoverStyle.ImageWithoutLabel) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                          coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                        }
                        else {
                          coverStyle = Notebook.CoverStyle.Default;
                          coverView.setDefaultCoverImageBitmap(null);
                          coverView.displayImageAndDoNotDisplayLabel(false);
                          coverView.displayImageAndDisplaySkeuomorphic(false);
                          coverImageBitmapUriString = "";
                        }
                        // The key is written on every paste attempt, including failed ones, where
                        // it becomes empty.
                        SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                      }
                      else if(importImage.isChecked()) {
                        // Create the intent
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Filter to only show results that can be "opened", such as
                        // a file (as opposed to a list of contacts or timezones)
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Filter to show only images, using the image MIME data type.
                        intent.setType("image/*");
                        // The chooser is launched only if some activity resolves the image
                        // request. Otherwise an explanatory dialog is shown instead.
                        if(getPackageManager().resolveActivity(intent,
                                                               PackageManager.MATCH_DEFAULT_ONLY) != null) {
                          // Launch the activity
                          try {
                            // The chosen image comes back through onActivityResult with request
                            // code 1. That value must match the code the result handler checks.
                            startActivityForResult(Intent.createChooser(intent,
                                                                        getString(R.string.general_import_image_select)),
                                                   1);
                          }
                          catch(ActivityNotFoundException e) {
                            Snack.makeText(NewNotebookActivity.this,
                                           R.string.general_import_image_abort_toast,
                                           Snack.Type.Error)
                                 .show();
                          }
                          catch(Exception e) {
                            Snack.makeText(NewNotebookActivity.this,
                                           R.string.general_import_image_abort_toast,
                                           Snack.Type.Error)
                                 .show();
                          }
                          catch(Error e) {
                            Snack.makeText(NewNotebookActivity.this,
                                           R.string.general_import_image_abort_toast,
                                           Snack.Type.Error)
                                 .show();
                          }
                        }
                        else {
                          // Create a dialog builder with OK
                          Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
                          builder.setMessage(R.string.general_image_selection_noapp_message)
                                 .setCancelable(false)
                                 .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                      communicationShown = null;
                                    }
                                 });
                          // Create the dialog object and show it
                          Communication communication = builder.create();
                          communication.setTitle(R.string.general_image_selection_noapp_title);
                          communication.setIcon(R.drawable.ic_dialog_error_active);
                          communicationShown = communication;
                          communication.show();
                        }
                      }
                    }
                    else {
                      // Keep the current image, only update how it is displayed
                      coverView.displayImageAndDoNotDisplayLabel((coverStyle == Notebook.CoverStyle.ImageWithoutLabel) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                      coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                    }
                  }
                }
             })
             .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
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
      // Create dialog object
      Communication communication = builder.create();
      // Configure the dialog
      communication.setTitle(R.string.general_notebook_cover);
      // Show the dialog
      try {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View imageSelectionView;
        // dialogSize 1 and 2 pick the smaller layouts, and every other value uses the regular one.
        switch(dialogSize) {
          case 1:
            imageSelectionView = inflater.inflate(R.layout.notebookcover_small1layout, null);
            break;
          case 2:
            imageSelectionView = inflater.inflate(R.layout.notebookcover_small2layout, null);
            break;
          default:
            imageSelectionView = inflater.inflate(R.layout.notebookcover_layout, null);
            break;
        }
        // Set the view to the dialog
        communication.setView(imageSelectionView);
        // Handle the radio buttons
        final CompoundButton.OnCheckedChangeListener radioButtonSelectionChangeListener = new CompoundButton.OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Disabled buttons are ignored, so a state change made while a control is disabled
            // does not re-enable the controls that depend on it.
            if(!buttonView.isEnabled()) {
              return;
            }
            switch(buttonView.getId()) {
              case R.id.notebookcover_unicolor_display_first_page:
                break;
              case R.id.notebookcover_unicolor:
                break;
              case R.id.notebookcover_display_first_page:
                if(buttonView.isChecked()) {
                  displayFirstPageHideLabel.setEnabled(true);
                }
                else {
                  displayFirstPageHideLabel.setEnabled(false);
                  displayFirstPageHideLabel.setChecked(false);
                }
                break;
              case R.id.notebookcover_image:
                if(buttonView.isChecked()) {
                  imageHideLabel.setEnabled(true);
                  imageShowSkeuomorphic.setEnabled(true);
                  replaceImage.setEnabled(true);
                  useTemplateImage.setEnabled(true);
                  pasteImage.setEnabled(true);
                  importImage.setEnabled(true);
                }
                else {
                  imageHideLabel.setEnabled(false);
                  imageShowSkeuomorphic.setEnabled(false);
                  replaceImage.setEnabled(false);
                  useTemplateImage.setEnabled(false);
                  pasteImage.setEnabled(false);
                  importImage.setEnabled(false);
                  imageHideLabel.setChecked(false);
                  imageShowSkeuomorphic.setChecked(false);
                  replaceImage.setChecked(false);
                  // Leaving the image option resets the source choice to the template image, so
                  // re-selecting image starts from the same default.
                  useTemplateImage.setChecked(true);
                }
                break;
              case R.id.notebookcover_replace_image:
                if(buttonView.isChecked()) {
                  useTemplateImage.setEnabled(true);
                  pasteImage.setEnabled(true);
                  importImage.setEnabled(true);
                }
                else {
                  useTemplateImage.setEnabled(false);
                  pasteImage.setEnabled(false);
                  importImage.setEnabled(false);
                }
                break;
            }
          }
        };
        // Set up the cover image selection
        unicolorOrDisplayFirstPage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_unicolor_display_first_page);
        unicolor = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_unicolor);
        displayFirstPage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_display_first_page);
        displayFirstPageHideLabel = (CheckBox)imageSelectionView.findViewById(R.id.notebookcover_display_first_page_hide_label);
        image = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_image);
        imageHideLabel = (CheckBox)imageSelectionView.findViewById(R.id.notebookcover_image_hide_label);
        imageShowSkeuomorphic = (CheckBox)imageSelectionView.findViewById(R.id.notebookcover_image_show_skeuomorphic);
        replaceImage = (CheckBox)imageSelectionView.findViewById(R.id.notebookcover_replace_image);
        selectImage = (TextView)imageSelectionView.findViewById(R.id.notebookcover_select_image);
        useTemplateImage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_use_template_image);
        pasteImage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_paste_image);
        importImage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_import_image);
        // Presets the radio buttons and checkboxes from the current coverStyle. For image styles
        // the image source prompt is hidden, and for the others the replace checkbox is hidden.
        switch(coverStyle) {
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
        // The source choices start disabled even when image is preselected. They become active
        // only when replace image is ticked.
        useTemplateImage.setEnabled(false);
        pasteImage.setEnabled(false);
        importImage.setEnabled(false);
        // Show the notebook cover selection dialog to the user
        displayFirstPage.setOnCheckedChangeListener(radioButtonSelectionChangeListener);
        image.setOnCheckedChangeListener(radioButtonSelectionChangeListener);
        replaceImage.setOnCheckedChangeListener(radioButtonSelectionChangeListener);
        // Kept so the activity can track the open dialog. Every button and cancel path resets it
        // to null.
        communicationShown = communication;
        communication.show();
      }
      catch(InflateException e) {
        try {
          Snack.makeText(NewNotebookActivity.this,
                         R.string.general_cannot_inflate_view_toast,
                         Snack.Type.Error)
               .show();
        }
        catch(Exception e1) {}
        catch(Error e1) {}
      }
      catch(Exception e) {
        try {
          Snack.makeText(NewNotebookActivity.this,
                  R.string.general_cannot_inflate_view_toast,
                  Snack.Type.Error)
              .show();
        }
        catch(Exception e1) {}
        catch(Error e1) {}
      }
      catch(Error e) {
        try {
          Snack.makeText(NewNotebookActivity.this,
                  R.string.general_cannot_inflate_view_toast,
                  Snack.Type.Error)
              .show();
        }
        catch(Exception e1) {}
        catch(Error e1) {}
      }
    }
  }


  /**
   * Index into the LectureNotes size tables. It must stay within their bounds.
   */
  private int dialogSize = 0;
  private boolean useElaborateIcons = false;
  private float screenDensityScale = 1.0f;
  private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
  private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
  /**
   * Empty means no cover image. Otherwise it holds the file or content URI the bitmap was read
   * from.
   */
  private String coverImageBitmapUriString = "";
  private Bitmap coverImageBitmap = null;
  private NotebookCoverView coverView = null;
  /**
   * The dialog currently on screen, or null when none is open.
   */
  private Communication communicationShown = null;

}
