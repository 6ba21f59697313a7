package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class NewNotebookActivity extends Activity
{
 private boolean useDarkTheme = false;
 private int     dialogSize   = 0;
 private boolean useElaborateIcons = false;

 private final View.OnClickListener onClickListener = new View.OnClickListener()
 {
  @Override
  public void onClick(View view)
  {
   switch (view.getId())
   {
    case R.id.newnotebook_notebook_cover_view:
    case R.id.newnotebook_bitmap_cover_view:
     {
      int[] coverColors = new int[]{
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_red),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_green),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_blue),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_orange),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_violet),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_cyan),
      };
      int coverColorIndex = -1;
      // The loop stops at the first match, so the index is that of the first preset equal to the
      // current color.
      for (int i=0;coverColorIndex==-1 && i<6;i++)
      {
       if (NewNotebookActivity.this.coverColor == coverColors[i]) coverColorIndex = i;
      }
      // A cover color that is not one of the six presets restarts the cycle at red, and cyan wraps
      // back to red through the modulo.
      coverColorIndex = (coverColorIndex != -1) ? ((coverColorIndex + 1) % 6) : 0; 
      NewNotebookActivity.this.coverColor = coverColors[coverColorIndex];
      // Only one of the two cover views is in use, chosen by useElaborateIcons, so only that view
      // is updated.
      if (NewNotebookActivity.this.useElaborateIcons == true)
      {
       NewNotebookActivity.this.bitmapView.setDefaultCoverColor(NewNotebookActivity.this.coverColor);
      }
      else
      {
       NewNotebookActivity.this.coverView.setDefaultCoverColor(NewNotebookActivity.this.coverColor);
      }
      NewNotebookActivity.this.coverColorPicker.setColor(NewNotebookActivity.this.coverColor);
     }
     break;
    case R.id.newnotebook_paper_size_exchange:
     {
      // Width and height text are swapped through temporary strings. The cursor is moved to the
      // end and stale errors are cleared, because the swapped values have not been validated by
      // this code.
      String newHeight = NewNotebookActivity.this.widthView.getText().toString();
      String newWidth = NewNotebookActivity.this.heightView.getText().toString();
      NewNotebookActivity.this.widthView.setText(newWidth);
      NewNotebookActivity.this.widthView.setSelection(newWidth.length());
      NewNotebookActivity.this.widthView.setError(null);
      NewNotebookActivity.this.heightView.setText(newHeight);
      NewNotebookActivity.this.heightView.setSelection(newHeight.length());
      NewNotebookActivity.this.heightView.setError(null);
     }
     break;
    case R.id.newnotebook_path_change:
     {
      final List<String> folders = Folder.getAllFolders(NewNotebookActivity.this);
      if (folders.size() >= 0)
      {
       // Slot 0 is the notebooks board itself, so the list has one entry more than there are
       // folders.
       int folderCount = folders.size() + 1;
       final String[] foldersList = new String[folderCount];
       foldersList[0] = getString(R.string.general_notebooksboard);
       int index = 1;
       for (int i=0;i<folders.size();i++)
       {
        foldersList[index++] = folders.get(i);
       }
       // Sorting starts at index 1, so the notebooks board entry always stays first. Sorting by
       // date still orders folders alphabetically here.
       if (LectureNotesPrefs.getNotebooksBoardSortByDate(NewNotebookActivity.this) == true)
       {
        SortTools.quickSortAlphabetical(foldersList,1,folderCount - 1);
       }
       else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewNotebookActivity.this) == true)
       {
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this) == true)
        {
         SortTools.quickSortInverseAlphabeticalNumerical(foldersList,1,folderCount - 1);
        }
        else
        {
         SortTools.quickSortAlphabeticalNumerical(foldersList,1,folderCount - 1);
        }
       }
       else
       {
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this) == true)
        {
         SortTools.quickSortInverseAlphabetical(foldersList,1,folderCount - 1);
        }
        else
        {
         SortTools.quickSortAlphabetical(foldersList,1,folderCount - 1);
        }
       }
       // Padding and icon sizes scale with screen density and the chosen dialog size. The drawable
       // gap is 5/18 of the text size.
       int padding = (int)(NewNotebookActivity.this.screenDensityScale * 2.0F * LectureNotes.dialogSizeFraction[NewNotebookActivity.this.dialogSize]);
       TextView[] textViews = new TextView[folderCount];
       int iconSize = (int)(NewNotebookActivity.this.screenDensityScale * LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       int drawablePadding = (int)(NewNotebookActivity.this.screenDensityScale * 5.0F / 18.0F * LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       Rect bitmapRect = new Rect(0,0,iconSize,iconSize);
       int bitmapCounter = 0;
       for (int i=0;i<folderCount;i++)
       {
        textViews[i] = new TextView(NewNotebookActivity.this);
        // The board entry is shown in italics to set it apart from folder names.
        if (i == 0)
        {
         Spannable spannable = new SpannableStringBuilder(foldersList[0]);
         spannable.setSpan(new StyleSpanSet(Typeface.ITALIC),0,foldersList[0].length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         textViews[0].setText(spannable);
        }
        else
        {
         textViews[i].setText(foldersList[i]);
        }
        textViews[i].setTextSize(LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
        textViews[i].setCompoundDrawablePadding(drawablePadding);
        // A fully transparent drawable of icon size keeps the board entry's text aligned with the
        // entries that do have icons.
        if (i == 0)
        {
         ShapeDrawable drawable = new ShapeDrawable();
         drawable.setIntrinsicWidth(iconSize);
         drawable.setIntrinsicHeight(iconSize);
         drawable.setAlpha(0);
         textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }
        else
        {
         Bitmap folderIconBitmap = Folder.readIconBitmapFromFile(NewNotebookActivity.this,foldersList[i]);
         if (folderIconBitmap == null)
         {
          // At most ten missing folder icons are generated per dialog opening, which limits the
          // work done on the UI thread. The rest get the transparent placeholder.
          if (bitmapCounter++ < 10)
          {
           folderIconBitmap = NotebookFolderIcon.getFolderIcon(NewNotebookActivity.this,new Folder(NewNotebookActivity.this,foldersList[i]),NewNotebookActivity.this.useElaborateIcons);
          }
         }
         if (folderIconBitmap != null)
         {
          Bitmap bmp = BitmapTools.rescaleBitmap(folderIconBitmap,iconSize);
          Bitmap bitmap = null;
          try
          {
           // If the target bitmap cannot be allocated, the entry falls back to the placeholder
           // instead of failing.
           bitmap = Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
          }
          catch (OutOfMemoryError e)
          {
          }
          if (bitmap != null)
          {
           Canvas bitmapCanvas = new Canvas(bitmap);
           bitmapCanvas.drawBitmap(bmp,null,bitmapRect,NewNotebookActivity.this.bitmapFilterDither);
           BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
           textViews[i].setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable,null,null,null);
          }
          else
          {
           ShapeDrawable drawable = new ShapeDrawable();
           drawable.setIntrinsicWidth(iconSize);
           drawable.setIntrinsicHeight(iconSize);
           drawable.setAlpha(0);
           textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
          }
          // The rescaled copy is only needed for drawing, so it is released straight away. Any
          // failure doing so is ignored.
          try
          {
           bmp.recycle();
          }
          catch (Exception e)
          {
          }
          catch (Error e)
          {
          }
         }
         else
         {
          ShapeDrawable drawable = new ShapeDrawable();
          drawable.setIntrinsicWidth(iconSize);
          drawable.setIntrinsicHeight(iconSize);
          drawable.setAlpha(0);
          textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
         }
        }
        textViews[i].setPadding(padding * 2,padding,padding * 2,padding); 
       }
       TextView titleView = new TextView(NewNotebookActivity.this);
       titleView.setText(R.string.notebooksboard_new_notebook_title);
       titleView.setTextSize(LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       titleView.setTag("TAG_TEXTVIEW_LONG_TEXT");
       ListView list = new ListView(NewNotebookActivity.this);
       list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0.1F));
       list.setPadding(0,padding,0,0);
       list.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
       list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
       final ViewAdapter listAdapter = new ViewAdapter(NewNotebookActivity.this,textViews);
       list.setAdapter(listAdapter);
       ViewGroup.LayoutParams fillLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
       LinearLayout layout = new LinearLayout(NewNotebookActivity.this);
       layout.setLayoutParams(fillLayoutParams);
       layout.setOrientation(LinearLayout.VERTICAL);
       layout.addView(titleView);
       layout.addView(list);
       Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
       builder.setCancelable(true).setNegativeButton(R.string.general_cancel,
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                      public void onClick(DialogInterface dialog,int which)
                                                      {
                                                       NewNotebookActivity.this.communicationShown = null;
                                                      }
                                                     }
                                                    )
                                         .setOnCancelListener
                                         (
                                          new DialogInterface.OnCancelListener()
                                          {
                                           public void onCancel(DialogInterface dialog)
                                           {
                                            NewNotebookActivity.this.communicationShown = null;
                                           }
                                          }
                                         );
       final Communication communicationCode = builder.create();
       communicationCode.setTitle(R.string.general_choose_folder);
       communicationCode.setView(layout);
       list.setOnItemClickListener
       (
        new AdapterView.OnItemClickListener()
        {
         public void onItemClick(AdapterView<?> parent,View v,int position,long id)
         {
          communicationCode.dismiss();
          NewNotebookActivity.this.communicationShown = null;
          // Position 0, or any position out of range, selects the notebooks board, which is stored
          // as the empty path.
          NewNotebookActivity.this.path = (position > 0 && position < foldersList.length) ? foldersList[position] : "";
          if (NewNotebookActivity.this.path.isEmpty() == true)
          {
           String pathString = getString(R.string.general_notebooksboard);
           Spannable spannable = new SpannableStringBuilder(pathString);
           spannable.setSpan(new StyleSpanSet(Typeface.ITALIC),0,pathString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           NewNotebookActivity.this.pathView.setText(spannable);
          }
          else
          {
           NewNotebookActivity.this.pathView.setText(NewNotebookActivity.this.path);
          }
          // The folder changes where the name must be free, so validity and the create items are
          // recomputed for the new path.
          boolean disable = false;
          NewNotebookActivity.this.nameView.setError(null);
          if 
          (
           NewNotebookActivity.this.name.isEmpty()
           ||
           NewNotebookActivity.this.name.equals(".")
           ||
           NewNotebookActivity.this.name.equals("..")
           ||
           NewNotebookActivity.this.name.contains(File.separator)
           ||
           Notebook.isNameAvailableForNotebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name) == false
           ||
           NewNotebookActivity.this.width < 100
           ||
           NewNotebookActivity.this.width > Notebook.widthMax
           ||
           NewNotebookActivity.this.height < 100
           ||
           NewNotebookActivity.this.height > Notebook.heightMax
          )
          {
           disable = true;
          }
          // The create items only exist once the custom menu items are set. Before that, only the
          // time stamp below is updated.
          if (NewNotebookActivity.this.customMenuItemsSet == true)
          {
           NewNotebookActivity.this.createItem.setEnabled(!disable);
           NewNotebookActivity.this.createAndOpenItem.setEnabled(!disable);
           if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
           {
            NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
            NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
           }
           else
           {
            NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
            NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
           }
          }
          // A failed check stores a time one second ahead in uptime milliseconds, and a passed
          // check stores 0.
          NewNotebookActivity.this.changeTimeStamp = (disable == true) ? (SystemClock.uptimeMillis() + 1000L) : 0L;
         }
        }
       );
       NewNotebookActivity.this.communicationShown = communicationCode;
       communicationCode.show();
      }
     }
     break;
    case R.id.newnotebook_template:
     {
      List<String> notebooksTemp = Notebook.getAllNotebooks(NewNotebookActivity.this);
      // Without any existing notebooks there is nothing to copy from, and the user only gets a
      // notice.
      if (notebooksTemp.size() > 0)
      {
       int notebooksSize = notebooksTemp.size();
       String[] notebooks = new String[notebooksSize];
       for (int i=0;i<notebooksSize;i++)
       {
        notebooks[i] = notebooksTemp.get(i);
       }
       if (LectureNotesPrefs.getNotebooksBoardSortByDate(NewNotebookActivity.this) == true)
       {
        SortTools.quickSortAlphabetical(notebooks,notebooksSize);
       }
       else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewNotebookActivity.this) == true)
       {
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this) == true)
        {
         SortTools.quickSortInverseAlphabeticalNumerical(notebooks,notebooksSize);
        }
        else
        {
         SortTools.quickSortAlphabeticalNumerical(notebooks,notebooksSize);
        }
       }
       else
       {
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this) == true)
        {
         SortTools.quickSortInverseAlphabetical(notebooks,notebooksSize);
        }
        else
        {
         SortTools.quickSortAlphabetical(notebooks,notebooksSize);
        }
       }
       int padding = (int)(NewNotebookActivity.this.screenDensityScale * 2.0F * LectureNotes.dialogSizeFraction[NewNotebookActivity.this.dialogSize]);
       TextView[] textViews = new TextView[notebooksSize];
       int iconSize = (int)(NewNotebookActivity.this.screenDensityScale * LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       int drawablePadding = (int)(NewNotebookActivity.this.screenDensityScale * 5.0F / 18.0F * LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       Rect bitmapRect = new Rect(0,0,iconSize,iconSize);
       // As for folders, at most ten missing notebook icons are generated per opening.
       int bitmapCounter = 0;
       for (int i = 0; i < notebooksSize; i++)
       {
        textViews[i] = new TextView(NewNotebookActivity.this);
        textViews[i].setText(notebooks[i]);
        textViews[i].setTextSize(LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
        textViews[i].setCompoundDrawablePadding(drawablePadding);
        Bitmap notebookIconBitmap = Notebook.readIconBitmapFromFile(NewNotebookActivity.this,notebooks[i]);
        if (notebookIconBitmap == null)
        {
         if (bitmapCounter++ < 10)
         {
          notebookIconBitmap = NotebookFolderIcon.getNotebookIcon(NewNotebookActivity.this,new Notebook(NewNotebookActivity.this,true,notebooks[i]),NewNotebookActivity.this.useElaborateIcons);
         }
        }
        if (notebookIconBitmap != null)
        {
         Bitmap bmp = BitmapTools.rescaleBitmap(notebookIconBitmap,iconSize);
         Bitmap bitmap = null;
         try
         {
          bitmap = Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
         }
         catch (OutOfMemoryError e)
         {
         }
         if (bitmap != null)
         {
          Canvas bitmapCanvas = new Canvas(bitmap);
          bitmapCanvas.drawBitmap(bmp,null,bitmapRect,NewNotebookActivity.this.bitmapFilterDither);
          BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
          textViews[i].setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable,null,null,null);
         }
         else
         {
          ShapeDrawable drawable = new ShapeDrawable();
          drawable.setIntrinsicWidth(iconSize);
          drawable.setIntrinsicHeight(iconSize);
          drawable.setAlpha(0);
          textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
         }
         try
         {
          bmp.recycle();
         }
         catch (Exception e)
         {
         }
         catch (Error e)
         {
         }
        }
        else
        {
         ShapeDrawable drawable = new ShapeDrawable();
         drawable.setIntrinsicWidth(iconSize);
         drawable.setIntrinsicHeight(iconSize);
         drawable.setAlpha(0);
         textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }
        textViews[i].setPadding(padding * 2,padding,padding * 2,padding); 
       }
       TextView titleView = new TextView(NewNotebookActivity.this);
       titleView.setText(R.string.general_notebook_template_title);
       titleView.setTextSize(LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       titleView.setTag("TAG_TEXTVIEW_LONG_TEXT");
       ListView list = new ListView(NewNotebookActivity.this);
       list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0.1F));
       list.setPadding(0,padding,0,0);
       list.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
       list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
       final ViewAdapter listAdapter = new ViewAdapter(NewNotebookActivity.this,textViews);
       list.setAdapter(listAdapter);
       ViewGroup.LayoutParams fillLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
       LinearLayout layout = new LinearLayout(NewNotebookActivity.this);
       layout.setLayoutParams(fillLayoutParams);
       layout.setOrientation(LinearLayout.VERTICAL);
       layout.addView(titleView);
       layout.addView(list);
       Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
       builder.setCancelable(true).setNegativeButton(R.string.general_cancel,
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                      public void onClick(DialogInterface dialog,int which)
                                                      {
                                                       NewNotebookActivity.this.communicationShown = null;
                                                      }
                                                     }
                                                    )
                                         .setOnCancelListener
                                         (
                                          new DialogInterface.OnCancelListener()
                                          {
                                           public void onCancel(DialogInterface dialog)
                                           {
                                            NewNotebookActivity.this.communicationShown = null;
                                           }
                                          }
                                         );
       final Communication communicationCode = builder.create();
       communicationCode.setTitle(R.string.general_use_template);
       communicationCode.setView(layout);
       list.setOnItemClickListener
       (
        new AdapterView.OnItemClickListener()
        {
         public void onItemClick(AdapterView<?> parent,View v,int position,long id)
         {
          communicationCode.dismiss();
          NewNotebookActivity.this.communicationShown = null;
          // The position is clamped into the array, so an out-of-range click picks the nearest
          // notebook instead of throwing.
          String name = notebooks[Math.min(Math.max(position,0),notebooks.length - 1)];
          Notebook notebook = new Notebook(NewNotebookActivity.this,name);
          SharedPreferences settings = getSharedPreferences("LectureNotes",MODE_PRIVATE);
          int notebookNameVariant = settings.getInt("NewNotebook:templateVariant",0);
          // Only variant 0 takes over the template's name. Other variants keep the name already
          // typed.
          if (notebookNameVariant == 0)
          {
           NewNotebookActivity.this.name = notebook.getBaseName();
          }
          NewNotebookActivity.this.width = notebook.getPaperWidth();
          NewNotebookActivity.this.height = notebook.getPaperHeight();
          // Only whether the template zooms is kept here. The fit direction is set again when the
          // notebook is created.
          switch (notebook.getPaperFit())
          {
           case WidthZoom:
           case HeightZoom:
            {
             NewNotebookActivity.this.zoomOn = true;
            }
            break;
           case Width:
           case Height:
           default:
            {
             NewNotebookActivity.this.zoomOn = false;
            }
            break;
          }
          // The template's zoom is clamped into the user's minimum and maximum zoom settings.
          NewNotebookActivity.this.zoom = Math.min(Math.max(notebook.getPaperZoom(),LectureNotesPrefs.getMinZoom(NewNotebookActivity.this)),LectureNotesPrefs.getMaxZoom(NewNotebookActivity.this));
          NewNotebookActivity.this.pattern = notebook.getPaperPattern();
          NewNotebookActivity.this.scale = notebook.getPaperScale();
          NewNotebookActivity.this.textLayerSettings = notebook.getTextLayerSettings();
          NewNotebookActivity.this.textLayerFontFamily = notebook.getTextLayerFontFamily();
          NewNotebookActivity.this.textLayerFontStyle = notebook.getTextLayerFontStyle();
          NewNotebookActivity.this.textLayerFontSize = notebook.getTextLayerFontSize();
          NewNotebookActivity.this.textLayerFontColor = notebook.getTextLayerFontColor();
          NewNotebookActivity.this.textLayerLeftMargin = notebook.getTextLayerLeftMargin();
          NewNotebookActivity.this.textLayerTopMargin = notebook.getTextLayerTopMargin();
          NewNotebookActivity.this.textLayerRightMargin = notebook.getTextLayerRightMargin();
          NewNotebookActivity.this.textLayerBottomMargin = notebook.getTextLayerBottomMargin();
          NewNotebookActivity.this.coverStyle = notebook.getCoverStyle();
          // Images from an earlier template are dropped before the new one is read, so a failed
          // load cannot leave an old image in place.
          NewNotebookActivity.this.imageBitmap = null;
          NewNotebookActivity.this.imageBitmapUriString = "";
          // The template's pattern image is loaded fully, with no subsampling, as a mutable
          // ARGB_8888 bitmap.
          if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image)
          {
           File file = ExternalStorage.getFile(NewNotebookActivity.this,name,Notebook.getImageBitmapFilename());
           NewNotebookActivity.this.imageBitmapUriString = (file != null && file.exists() == true) ? Uri.fromFile(file).toString() : "";
           if (NewNotebookActivity.this.imageBitmapUriString.isEmpty() == false)
           {
            Uri imageUri = Uri.parse(NewNotebookActivity.this.imageBitmapUriString);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inMutable = true;
            bitmapOptions.inSampleSize = 1;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try
            {
             InputStream input = NewNotebookActivity.this.getContentResolver().openInputStream(imageUri);
             NewNotebookActivity.this.imageBitmap = BitmapFactory.decodeStream(input,null,bitmapOptions);
             input.close();
            }
            catch (FileNotFoundException e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_security_problem_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.imageBitmap = null;
             NotebooksBoardActivity.checkReadExternalStoragePermission(NewNotebookActivity.this);
            }
            catch (java.lang.SecurityException e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_security_problem_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.imageBitmap = null;
            }
            catch (OutOfMemoryError e)
            {
             try
             {
              Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_too_large_problem_toast,Snack.Type.Error).show();
             }
             catch (Exception ex)
             {
             }
             catch (Error ex)
             {
             }
             NewNotebookActivity.this.imageBitmap = null;
            }
            catch (Exception e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_general_error_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.imageBitmap = null;
            }
            catch (Error e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_general_error_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.imageBitmap = null;
            }
           }
           // If the image could not be loaded, the pattern falls back to Plain. That way the
           // notebook is never created with the Image pattern and no image.
           if (NewNotebookActivity.this.imageBitmap == null)
           {
            NewNotebookActivity.this.pattern = Notebook.PaperPattern.Plain;
            NewNotebookActivity.this.imageBitmapUriString = "";
           }
          }
          // The stored URI is written after the fallback, so it is empty whenever no image was
          // loaded.
          NewNotebookActivity.this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putString("NewNotebook:paperPatternImage",NewNotebookActivity.this.imageBitmapUriString).commit();
          NewNotebookActivity.this.coverImageBitmap = null;
          NewNotebookActivity.this.coverImageBitmapUriString = "";
          // The same load and fallback apply to the cover image. A failed load resets the cover
          // style to Default.
          if
          (
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
           || 
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.Image
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel
          )
          {
           File file = ExternalStorage.getFile(NewNotebookActivity.this,name,Notebook.getCoverImageBitmapFilename());
           NewNotebookActivity.this.coverImageBitmapUriString = (file != null && file.exists() == true) ? Uri.fromFile(file).toString() : "";
           if (NewNotebookActivity.this.coverImageBitmapUriString.isEmpty() == false)
           {
            Uri imageUri = Uri.parse(NewNotebookActivity.this.coverImageBitmapUriString);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inMutable = true;
            bitmapOptions.inSampleSize = 1;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try
            {
             InputStream input = NewNotebookActivity.this.getContentResolver().openInputStream(imageUri);
             NewNotebookActivity.this.coverImageBitmap = BitmapFactory.decodeStream(input,null,bitmapOptions);
             input.close();
            }
            catch (FileNotFoundException e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_security_problem_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.coverImageBitmap = null;
             NotebooksBoardActivity.checkReadExternalStoragePermission(NewNotebookActivity.this);
            }
            catch (java.lang.SecurityException e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_security_problem_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.coverImageBitmap = null;
            }
            catch (OutOfMemoryError e)
            {
             try
             {
              Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_too_large_problem_toast,Snack.Type.Error).show();
             }
             catch (Exception ex)
             {
             }
             catch (Error ex)
             {
             }
             NewNotebookActivity.this.coverImageBitmap = null;
            }
            catch (Exception e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_general_error_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.coverImageBitmap = null;
            }
            catch (Error e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_general_error_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.coverImageBitmap = null;
            }
           }
           if (NewNotebookActivity.this.coverImageBitmap == null)
           {
            NewNotebookActivity.this.coverStyle = Notebook.CoverStyle.Default;
            NewNotebookActivity.this.coverImageBitmapUriString = "";
           }
          }
          NewNotebookActivity.this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putString("NewNotebook:coverImage",NewNotebookActivity.this.coverImageBitmapUriString).commit();
          NewNotebookActivity.this.customPaperJavaScript = notebook.readCustomPaperJavaScriptFromFile();
          // A template without custom JavaScript is kept as the empty string, and null is passed
          // on only to the paper view and the file writer.
          if (NewNotebookActivity.this.customPaperJavaScript == null) NewNotebookActivity.this.customPaperJavaScript = "";
          NewNotebookActivity.this.paperColor = notebook.getPaperColor();
          NewNotebookActivity.this.patternColor = notebook.getPatternColor();
          NewNotebookActivity.this.coverColor = notebook.getCoverColor();
          if (NewNotebookActivity.this.useElaborateIcons == true)
          {
           NewNotebookActivity.this.bitmapView.setDefaultCoverColor(NewNotebookActivity.this.coverColor);
          }
          else
          {
           NewNotebookActivity.this.coverView.setDefaultName(NewNotebookActivity.this.name);
           NewNotebookActivity.this.coverView.setDefaultCoverColor(NewNotebookActivity.this.coverColor);
           NewNotebookActivity.this.coverView.setDefaultCoverImageBitmap(NewNotebookActivity.this.coverImageBitmap);
           NewNotebookActivity.this.coverView.displayImageAndDoNotDisplayLabel
           (
            (NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel) ? true : false
           );
           NewNotebookActivity.this.coverView.displayImageAndDisplaySkeuomorphic
           (
            (NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic || NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ? true : false
           );
          }
          NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
          NewNotebookActivity.this.paperView.setImageBitmap(NewNotebookActivity.this.imageBitmap);
          NewNotebookActivity.this.paperView.setCustomPaperJavaScript((NewNotebookActivity.this.customPaperJavaScript.isEmpty() == false) ? NewNotebookActivity.this.customPaperJavaScript : null);
          NewNotebookActivity.this.nameView.setText(NewNotebookActivity.this.name);
          NewNotebookActivity.this.nameView.setSelection(NewNotebookActivity.this.name.length());
          NewNotebookActivity.this.nameView.setError(null);
          NewNotebookActivity.this.widthView.setText(Integer.toString(NewNotebookActivity.this.width));
          NewNotebookActivity.this.widthView.setError(null);
          NewNotebookActivity.this.heightView.setText(Integer.toString(NewNotebookActivity.this.height));
          NewNotebookActivity.this.heightView.setError(null);
          NewNotebookActivity.this.paperZoomOn.setChecked(NewNotebookActivity.this.zoomOn);
          // The seek bar runs from 0 to 195 for zoom 0.25 to 10.0, rounded. For example, zoom 1.0
          // gives 0.75 / 9.75 * 195 + 0.5 = 15.5, which is stored as 15.
          NewNotebookActivity.this.paperZoom.setProgress((int)((NewNotebookActivity.this.zoom - 0.25F) / 9.75F * 195.0F + 0.5F));
          if (NewNotebookActivity.this.textLayerSettings == true)
          {
           NewNotebookActivity.this.textLayerCustomSettingsButton.setChecked(true);
          }
          else
          {
           NewNotebookActivity.this.textLayerStandardSettingsButton.setChecked(true);
          }
          // Plain and Image have no pattern, so the size and pattern color controls are disabled.
          // The buttons sit in three radio groups, so the two groups not holding the chosen button
          // are cleared by hand.
          if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Plain || NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image)
          {
           NewNotebookActivity.this.paperPatternSize.setEnabled(false);
           NewNotebookActivity.this.paperPatternSizeText.setEnabled(false);
           NewNotebookActivity.this.patternColorPicker.setEnabled(false);
           NewNotebookActivity.this.patternColorPickerText.setEnabled(false);
           NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(false);
           NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(false);
           NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(false);
           if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Plain)
           {
            NewNotebookActivity.this.paperPlainButton.setChecked(true);
            NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
            NewNotebookActivity.this.paperGroupCustom.clearCheck();
           }
           else
           {
            NewNotebookActivity.this.paperImageButton.setChecked(true);
            NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
            NewNotebookActivity.this.paperGroupCustom.clearCheck();
           }
          }
          else
          {
           NewNotebookActivity.this.paperPatternSize.setEnabled(true);
           NewNotebookActivity.this.paperPatternSizeText.setEnabled(true);
           NewNotebookActivity.this.patternColorPicker.setEnabled(true);
           NewNotebookActivity.this.patternColorPickerText.setEnabled(true);
           NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(true);
           NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(true);
           NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(true);
           if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Ruled)
           {
            NewNotebookActivity.this.paperRuledButton.setChecked(true);
            NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
            NewNotebookActivity.this.paperGroupCustom.clearCheck();
           }
           else if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Checkered)
           {
            NewNotebookActivity.this.paperCheckeredButton.setChecked(true);
            NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
            NewNotebookActivity.this.paperGroupCustom.clearCheck();
           }
           else
           {
            NewNotebookActivity.this.paperCustomButton.setChecked(true);
            NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
            NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
           }
          }
          // The pattern size bar is scale / 1.5 as a percentage, rounded. For example, the default
          // scale 0.5 gives 33.83, which is stored as 33.
          NewNotebookActivity.this.paperPatternSize.setProgress((int)(NewNotebookActivity.this.scale / 1.5F * 100.0F + 0.5F));
          NewNotebookActivity.this.paperColorPicker.setColor(NewNotebookActivity.this.paperColor);
          NewNotebookActivity.this.patternColorPicker.setColor(NewNotebookActivity.this.patternColor);
          NewNotebookActivity.this.coverColorPicker.setColor(NewNotebookActivity.this.coverColor);
          boolean disable = false;
          if 
          (
           NewNotebookActivity.this.name.isEmpty()
           ||
           NewNotebookActivity.this.name.equals(".")
           ||
           NewNotebookActivity.this.name.equals("..")
           ||
           NewNotebookActivity.this.name.contains(File.separator)
           ||
           Notebook.isNameAvailableForNotebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name) == false
           ||
           NewNotebookActivity.this.width < 100
           ||
           NewNotebookActivity.this.width > Notebook.widthMax
           ||
           NewNotebookActivity.this.height < 100
           ||
           NewNotebookActivity.this.height > Notebook.heightMax
          )
          {
           disable = true;
          }
          if (NewNotebookActivity.this.customMenuItemsSet == true)
          {
           NewNotebookActivity.this.createItem.setEnabled(!disable);
           NewNotebookActivity.this.createAndOpenItem.setEnabled(!disable);
           if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
           {
            NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
            NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
           }
           else
           {
            NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
            NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
           }
          }
          NewNotebookActivity.this.changeTimeStamp = (disable == true) ? (SystemClock.uptimeMillis() + 1000L) : 0L;
         }
        }
       );
       NewNotebookActivity.this.communicationShown = communicationCode;
       communicationCode.show();
      }
      else
      {
       Snack.makeText(NewNotebookActivity.this,R.string.general_notebook_no_template_toast).show();
      }
     }
     break;
    case R.id.newnotebook_name_time_stamp:
     {
      SharedPreferences settings = getSharedPreferences("LectureNotes",MODE_PRIVATE);
      // A time stamp variant of -1, meaning none is stored, uses the first format.
      int timeStampVariant = settings.getInt("NotebooksBoard:timeStampVariant",-1);
      boolean timeStampOverride = settings.getBoolean("NotebooksBoard:timeStampOverride",true);
      String fileTimeStamp = StringTools.getFileTimeStamps()[(timeStampVariant != -1) ? timeStampVariant : 0];
      int selectionStart = 0;
      // Override replaces the whole name with the time stamp. Otherwise the stamp replaces the
      // current selection, with both ends clamped into the text, and the cursor goes after the
      // inserted stamp.
      if (timeStampOverride == true)
      {
       name = fileTimeStamp;
       selectionStart = fileTimeStamp.length();
      }
      else
      {
       String nameString = nameView.getText().toString();
       // The selection ends may come in either order or be -1, so they are sorted and clamped
       // first.
       selectionStart = Math.min(Math.max(Math.min(nameView.getSelectionStart(),nameView.getSelectionEnd()),0),nameString.length());
       int selectionEnd = Math.min(Math.max(Math.max(nameView.getSelectionStart(),nameView.getSelectionEnd()),0),nameString.length());
       name = nameString.substring(0,selectionStart) + fileTimeStamp + nameString.substring(selectionEnd);
       selectionStart = selectionStart + fileTimeStamp.length();
      }
      if (useElaborateIcons == false)
      {
       coverView.setDefaultName(name);
      }
      nameView.setText(name);
      nameView.setSelection(selectionStart);
      nameView.setError(null);
      boolean disable = false;
      if 
      (
       NewNotebookActivity.this.name.isEmpty()
       ||
       NewNotebookActivity.this.name.equals(".")
       ||
       NewNotebookActivity.this.name.equals("..")
       ||
       NewNotebookActivity.this.name.contains(File.separator)
       ||
       Notebook.isNameAvailableForNotebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name) == false
       ||
       NewNotebookActivity.this.width < 100
       ||
       NewNotebookActivity.this.width > Notebook.widthMax
       ||
       NewNotebookActivity.this.height < 100
       ||
       NewNotebookActivity.this.height > Notebook.heightMax
      )
      {
       disable = true;
      }
      if (NewNotebookActivity.this.customMenuItemsSet == true)
      {
       NewNotebookActivity.this.createItem.setEnabled(!disable);
       NewNotebookActivity.this.createAndOpenItem.setEnabled(!disable);
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
       {
        NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
        NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
       }
       else
       {
        NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
        NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
       }
      }
      NewNotebookActivity.this.changeTimeStamp = (disable == true) ? (SystemClock.uptimeMillis() + 1000L) : 0L;
     }
     break;
    case R.id.newnotebook_name_help:
     {
      Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
      builder.setMessage(EditableTools.formatParagraphs(getString(R.string.notebooknamehelp_message))).setCancelable(true).setPositiveButton(R.string.general_OK,
                                                                                                                                                 new DialogInterface.OnClickListener()
                                                                                                                                                 {
                                                                                                                                                  @Override
                                                                                                                                                  public void onClick(DialogInterface dialog,int which)
                                                                                                                                                  {
                                                                                                                                                   NewNotebookActivity.this.communicationShown = null;
                                                                                                                                                  }
                                                                                                                                                 }
                                                                                                                                                )
      .setOnCancelListener
      (
       new DialogInterface.OnCancelListener()
       {
        @Override
        public void onCancel(DialogInterface dialog)
        {
         NewNotebookActivity.this.communicationShown = null;
        }
       }
      );
      Communication communication = builder.create();
      communication.setTitle(R.string.notebooknamehelp_title);
      NewNotebookActivity.this.communicationShown = communication;
      communication.show();
     }
     break;
    case R.id.newnotebook_notebook_paper_view:
     {
      // Tapping the paper resets the paper color. When the pattern has lines, it also steps the
      // pattern color through five presets; black or any other color goes back to red.
      NewNotebookActivity.this.paperColor = LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_paper);
      NewNotebookActivity.this.paperView.setPaperColor(NewNotebookActivity.this.paperColor);
      NewNotebookActivity.this.paperColorPicker.setColor(NewNotebookActivity.this.paperColor);
      if
      (
       NewNotebookActivity.this.pattern == Notebook.PaperPattern.Ruled
       || 
       NewNotebookActivity.this.pattern == Notebook.PaperPattern.Checkered
       || 
       NewNotebookActivity.this.pattern == Notebook.PaperPattern.Custom
      )
      {
       int[] patternColors = new int[]{
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_red),
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_green),
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_blue),
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_gray),
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_black),
       };
       if (NewNotebookActivity.this.patternColor == patternColors[0]) 
       {
        NewNotebookActivity.this.patternColor = patternColors[1];
       }
       else if (NewNotebookActivity.this.patternColor == patternColors[1]) 
       {
        NewNotebookActivity.this.patternColor = patternColors[2];
       }
       else if (NewNotebookActivity.this.patternColor == patternColors[2]) 
       {
        NewNotebookActivity.this.patternColor = patternColors[3];
       }
       else if (NewNotebookActivity.this.patternColor == patternColors[3]) 
       {
        NewNotebookActivity.this.patternColor = patternColors[4];
       }
       else
       {
        NewNotebookActivity.this.patternColor = patternColors[0];
       }
       NewNotebookActivity.this.paperView.setPatternColor(NewNotebookActivity.this.patternColor);
       NewNotebookActivity.this.patternColorPicker.setColor(NewNotebookActivity.this.patternColor);
      }
     }
     break;
    case R.id.newnotebook_paper_plain:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Plain;
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(false);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(false);
      NewNotebookActivity.this.patternColorPicker.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(false);
      NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
      NewNotebookActivity.this.paperGroupCustom.clearCheck();
      break;
     }
    case R.id.newnotebook_paper_ruled:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Ruled;
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(true);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(true);
      NewNotebookActivity.this.patternColorPicker.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(true);
      NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
      NewNotebookActivity.this.paperGroupCustom.clearCheck();
      break;
     }
    case R.id.newnotebook_paper_checkered:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Checkered;
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(true);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(true);
      NewNotebookActivity.this.patternColorPicker.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(true);
      NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
      NewNotebookActivity.this.paperGroupCustom.clearCheck();
      break;
     }
    case R.id.newnotebook_paper_image:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Image;
      // The old image is cleared before the chooser opens, and the new image arrives in the
      // activity result for request code 0.
      NewNotebookActivity.this.paperView.setImageBitmap(null);
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(false);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(false);
      NewNotebookActivity.this.patternColorPicker.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(false);
      NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
      NewNotebookActivity.this.paperGroupCustom.clearCheck();
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("image/*");
      // The chooser is only started when some app can answer the request. Otherwise a dialog
      // explains why no image can be picked.
      if (getPackageManager().resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY) != null)
      {
       try
       {
        NewNotebookActivity.this.startActivityForResult(Intent.createChooser(intent,getString(R.string.general_import_image_select)),0);
       }
       catch (ActivityNotFoundException e)
       {
        Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_abort_toast,Snack.Type.Error).show();
       }
       catch (Exception e)
       {
        Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_abort_toast,Snack.Type.Error).show();
       }
       catch (Error e)
       {
        Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_abort_toast,Snack.Type.Error).show();
       }
      }
      else
      {
       Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
       builder.setMessage(R.string.general_image_selection_noapp_message).setCancelable(false).setPositiveButton(R.string.general_OK,
                                                                                                                  new DialogInterface.OnClickListener()
                                                                                                                  {
                                                                                                                   @Override
                                                                                                                   public void onClick(DialogInterface dialog,int which)
                                                                                                                   {
                                                                                                                    NewNotebookActivity.this.communicationShown = null;
                                                                                                                   }
                                                                                                                  }
                                                                                                                 );
       Communication communication = builder.create();
       communication.setTitle(R.string.general_image_selection_noapp_title);
       communication.setIcon(R.drawable.ic_dialog_error_active);
       NewNotebookActivity.this.communicationShown = communication;
       communication.show();
      }
     }
     break;
    case R.id.newnotebook_paper_custom:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Custom;
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(true);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(true);
      NewNotebookActivity.this.patternColorPicker.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(true);
      NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
      NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
      // The editor gets the current JavaScript, with the cursor at its end, and the paper settings
      // through preferences. Caller 0 identifies this screen, and the commit happens before the
      // editor starts so it reads the new values.
      NewNotebookActivity.this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("JavaScriptPaperPatternEditor:caller",0).putString("JavaScriptPaperPatternEditor:customPaperJavaScript",customPaperJavaScript).putInt("JavaScriptPaperPatternEditor:editTextSelectionStart",customPaperJavaScript.length()).putInt("JavaScriptPaperPatternEditor:editTextSelectionEnd",customPaperJavaScript.length()).putInt("JavaScriptPaperPatternEditor:paperWidth",NewNotebookActivity.this.width).putInt("JavaScriptPaperPatternEditor:paperHeight",NewNotebookActivity.this.height).putFloat("JavaScriptPaperPatternEditor:paperScale",NewNotebookActivity.this.scale).putInt("JavaScriptPaperPatternEditor:paperColor",paperColor).putInt("JavaScriptPaperPatternEditor:patternColor",patternColor).commit();
      try
      {
       Intent intent = new Intent(NewNotebookActivity.this,JavaScriptPaperPatternEditorActivity.class);
       NewNotebookActivity.this.startActivity(intent);
      }
      catch (Exception e)
      {
       Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
      }
      catch (Error e)
      {
       Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
      }
     }
     break;
    case R.id.newnotebook_paper_pattern_help:
     new PaperPatternHelpDialog();
     break;
    case R.id.newnotebook_paper_size_help:
     new PaperSizeHelpDialog();
     break;
    case R.id.newnotebook_paper_zoom_on:
     NewNotebookActivity.this.zoomOn = NewNotebookActivity.this.paperZoomOn.isChecked();
     break;
    case R.id.newnotebook_text_layer_standard_settings:
     NewNotebookActivity.this.textLayerSettings = false;
     break;
    // Choosing custom settings opens the text layer dialog at once. Standard settings just clear
    // the flag.
    case R.id.newnotebook_text_layer_custom_settings:
     NewNotebookActivity.this.textLayerSettings = true;
     new TextLayerDialog();
     break;
    case R.id.newnotebook_cancel:
     NewNotebookActivity.this.setResult(RESULT_CANCELED);
     NewNotebookActivity.this.finish();
     break;
    case R.id.newnotebook_create:
    case R.id.newnotebook_create_and_open:
     // The same validity rules as the menu item state: the name is not empty, ".", ".." and has no
     // path separator; it is free in the chosen folder; width and height each lie between 100 and
     // the Notebook maximum. If the rules fail, the click does nothing.
     if 
     (
      NewNotebookActivity.this.name.isEmpty()
      ||
      NewNotebookActivity.this.name.equals(".")
      ||
      NewNotebookActivity.this.name.equals("..")
      ||
      NewNotebookActivity.this.name.contains(File.separator)
      ||
      Notebook.isNameAvailableForNotebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name) == false
      ||
      NewNotebookActivity.this.width < 100
      ||
      NewNotebookActivity.this.width > Notebook.widthMax
      ||
      NewNotebookActivity.this.height < 100
      ||
      NewNotebookActivity.this.height > Notebook.heightMax
     )
     {
      break;
     }
     else
     {
      // probe whether the page cache for a page of this size would fit into memory
      boolean goingToThrowOutOfMemoryError = false;
      try
      {
       // Each branch allocates as many page-sized ARGB_8888 bitmaps as the chosen page cache and
       // buffer settings would hold, plus one at 30 % of each side. If all of them fit, the page
       // size is accepted. For the default 1280 x 1811 page, each full bitmap takes 1280 * 1811 *
       // 4 = 9,272,320 bytes, and the small one is 384 x 543.
       if (LectureNotesPrefs.getLargerPageCache(NewNotebookActivity.this) == true)
       {
        if (LectureNotesPrefs.getPageBuffer(NewNotebookActivity.this) == true)
        {
         // The larger cache with a page buffer uses ten full bitmaps plus one small one.
         Bitmap bitmap1v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap2v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap3v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap4v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap5v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap6v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap7v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap8v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap9v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap10v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap11v1 = Bitmap.createBitmap((int)(NewNotebookActivity.this.width * 0.3F),(int)(NewNotebookActivity.this.height * 0.3F),Bitmap.Config.ARGB_8888);
         if 
         (
          bitmap1v1 == null
          ||
          bitmap2v1 == null
          ||
          bitmap3v1 == null
          ||
          bitmap4v1 == null
          ||
          bitmap5v1 == null
          ||
          bitmap6v1 == null
          ||
          bitmap7v1 == null
          ||
          bitmap8v1 == null
          ||
          bitmap9v1 == null
          ||
          bitmap10v1 == null
          ||
          bitmap11v1 == null
         )
         {
          goingToThrowOutOfMemoryError = true;
         }
         else
         {
          // The probe bitmaps are released at once so that the memory they took is free again
          // before the notebook is built.
          try
          {
           bitmap1v1.recycle();
           bitmap2v1.recycle();
           bitmap3v1.recycle();
           bitmap4v1.recycle();
           bitmap5v1.recycle();
           bitmap6v1.recycle();
           bitmap7v1.recycle();
           bitmap8v1.recycle();
           bitmap9v1.recycle();
           bitmap10v1.recycle();
           bitmap11v1.recycle();
          }
          catch (OutOfMemoryError e)
          {
          }
         }
        }
        else
        {
         // The larger cache without a page buffer uses nine full bitmaps plus one small one.
         Bitmap bitmap1v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap2v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap3v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap4v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap5v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap6v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap7v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap8v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap9v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap10v1 = Bitmap.createBitmap((int)(NewNotebookActivity.this.width * 0.3F),(int)(NewNotebookActivity.this.height * 0.3F),Bitmap.Config.ARGB_8888);
         if 
         (
          bitmap1v1 == null
          ||
          bitmap2v1 == null
          ||
          bitmap3v1 == null
          ||
          bitmap4v1 == null
          ||
          bitmap5v1 == null
          ||
          bitmap6v1 == null
          ||
          bitmap7v1 == null
          ||
          bitmap8v1 == null
          ||
          bitmap9v1 == null
          ||
          bitmap10v1 == null
         )
         {
          goingToThrowOutOfMemoryError = true;
         }
         else
         {
          try
          {
           bitmap1v1.recycle();
           bitmap2v1.recycle();
           bitmap3v1.recycle();
           bitmap4v1.recycle();
           bitmap5v1.recycle();
           bitmap6v1.recycle();
           bitmap7v1.recycle();
           bitmap8v1.recycle();
           bitmap9v1.recycle();
           bitmap10v1.recycle();
          }
          catch (OutOfMemoryError e)
          {
          }
         }
        }
       }
       else if (LectureNotesPrefs.getSmallerPageCache(NewNotebookActivity.this) == false && LectureNotesPrefs.getPageBuffer(NewNotebookActivity.this) == true)
       {
        // The normal cache with a page buffer uses five full bitmaps plus one small one.
        Bitmap bitmap1v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap2v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap3v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap4v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap5v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap6v1 = Bitmap.createBitmap((int)(NewNotebookActivity.this.width * 0.3F),(int)(NewNotebookActivity.this.height * 0.3F),Bitmap.Config.ARGB_8888);
        if 
        (
         bitmap1v1 == null
         ||
         bitmap2v1 == null
         ||
         bitmap3v1 == null
         ||
         bitmap4v1 == null
         ||
         bitmap5v1 == null
         ||
         bitmap6v1 == null
        )
        {
         goingToThrowOutOfMemoryError = true;
        }
        else
        {
         try
         {
          bitmap1v1.recycle();
          bitmap2v1.recycle();
          bitmap3v1.recycle();
          bitmap4v1.recycle();
          bitmap5v1.recycle();
          bitmap6v1.recycle();
         }
         catch (OutOfMemoryError e)
         {
         }
        }
       }
       else
       {
        // All other settings use four full bitmaps plus one small one.
        Bitmap bitmap1v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap2v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap3v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap4v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap5v1 = Bitmap.createBitmap((int)(NewNotebookActivity.this.width * 0.3F),(int)(NewNotebookActivity.this.height * 0.3F),Bitmap.Config.ARGB_8888);
        if 
        (
         bitmap1v1 == null
         ||
         bitmap2v1 == null
         ||
         bitmap3v1 == null
         ||
         bitmap4v1 == null
         ||
         bitmap5v1 == null
        )
        {
         goingToThrowOutOfMemoryError = true;
        }
        else
        {
         try
         {
          bitmap1v1.recycle();
          bitmap2v1.recycle();
          bitmap3v1.recycle();
          bitmap4v1.recycle();
          bitmap5v1.recycle();
         }
         catch (OutOfMemoryError e)
         {
         }
        }
       }
      }
      catch (OutOfMemoryError e)
      {
       goingToThrowOutOfMemoryError = true;
      }
      if (goingToThrowOutOfMemoryError == false)
      {
       Notebook notebook = new Notebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name);
       notebook.setPaperProperties(NewNotebookActivity.this.width,NewNotebookActivity.this.height,NewNotebookActivity.this.pattern,NewNotebookActivity.this.scale,NewNotebookActivity.this.paperColor,NewNotebookActivity.this.patternColor);
       notebook.setTextLayerSettings
       (
        NewNotebookActivity.this.textLayerSettings,
        NewNotebookActivity.this.textLayerFontFamily,
        NewNotebookActivity.this.textLayerFontStyle,
        NewNotebookActivity.this.textLayerFontSize,
        NewNotebookActivity.this.textLayerFontColor,
        NewNotebookActivity.this.textLayerLeftMargin,
        NewNotebookActivity.this.textLayerTopMargin,
        NewNotebookActivity.this.textLayerRightMargin,
        NewNotebookActivity.this.textLayerBottomMargin
       );
       notebook.setCoverColor(NewNotebookActivity.this.coverColor);
       notebook.setCoverStyle(NewNotebookActivity.this.coverStyle);
       // The zoom checkbox only switches between the zooming and plain variant of the notebook's
       // current fit direction. Height maps to HeightZoom and back, and any other fit falls to the
       // width variants.
       if (NewNotebookActivity.this.zoomOn == true)
       {
        switch (notebook.getPaperFit())
        {
         case Height:
          notebook.setPaperFit(Notebook.PaperFit.HeightZoom);
          break;
         case WidthZoom:
         case HeightZoom:
          break;
         default:
          notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
          break;
        }
       }
       else
       {
        switch (notebook.getPaperFit())
        {
         case WidthZoom:
          notebook.setPaperFit(Notebook.PaperFit.Width);
          break;
         case HeightZoom:
          notebook.setPaperFit(Notebook.PaperFit.Height);
          break;
         default:
          break;
        }
       }
       notebook.setPaperZoom(NewNotebookActivity.this.zoom);
       notebook.writeXMLFile();
       // When no usable pattern image exists, null is written so that no stale pattern image is
       // left for this notebook. The cover check below does the same.
       if 
       (
        NewNotebookActivity.this.pattern != Notebook.PaperPattern.Image
        ||
        NewNotebookActivity.this.imageBitmap == null
        ||
        NewNotebookActivity.this.imageBitmap.isRecycled() == true
       )
       {
        notebook.writeImageBitmapToFile(null);
       }
       if 
       (
        (
         (
          NewNotebookActivity.this.coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphic 
          && 
          NewNotebookActivity.this.coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
          &&
          NewNotebookActivity.this.coverStyle != Notebook.CoverStyle.Image
          &&
          NewNotebookActivity.this.coverStyle != Notebook.CoverStyle.ImageWithoutLabel
         )
         ||
         NewNotebookActivity.this.coverImageBitmap == null 
         ||
         NewNotebookActivity.this.coverImageBitmap.isRecycled() == true
        )
       )
       {
        notebook.writeCoverImageBitmapToFile(null);
       }
       boolean finish = true;
       if 
       (
        (
         NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image
         &&
         NewNotebookActivity.this.imageBitmap != null
         &&
         NewNotebookActivity.this.imageBitmap.isRecycled() == false
        )
        ||
        (
         (
          NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
          ||
          NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
          ||
          NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.Image
          ||
          NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel
         )
         &&
         NewNotebookActivity.this.coverImageBitmap != null
         &&
         NewNotebookActivity.this.coverImageBitmap.isRecycled() == false
        )
       )
       {
        // The activity must not finish yet, because the images are written in the background. The
        // task's onPostExecute sets RESULT_OK and finishes the activity instead of the block at
        // the end of this branch.
        finish = false;
        class WriteImageBitmaps extends AsyncTask<Integer,Void,Boolean>
        {
         @Override
         public Boolean doInBackground(Integer... number)
         {
          if 
          (
           NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image
           &&
           NewNotebookActivity.this.imageBitmap != null
           &&
           NewNotebookActivity.this.imageBitmap.isRecycled() == false
          )
          {
           notebook.writeImageBitmapToFileNoSnack(NewNotebookActivity.this.imageBitmap);
          }
          if 
          (
           (
            NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
            ||
            NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
            ||
            NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.Image
            ||
            NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel
           )
           &&
           NewNotebookActivity.this.coverImageBitmap != null
           &&
           NewNotebookActivity.this.coverImageBitmap.isRecycled() == false
          )
          {
           notebook.writeCoverImageBitmapToFileNoSnack(NewNotebookActivity.this.coverImageBitmap);
          }
          // Shortcut info is only refreshed on N_MR1 and later, both here and on the direct finish
          // path below. This way the new notebook's icon exists before the shortcuts are rebuilt.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
          {
           NotebookFolderIcon.getNotebookIcon(NewNotebookActivity.this,notebook,NewNotebookActivity.this.useElaborateIcons);
           NotebooksBoardActivity.updateShortcutInfo(NewNotebookActivity.this);
          }
          // Lets the progress dialog stay visible for a moment before it is dismissed in
          // onPostExecute, even when the write is quick.
          if (advancement != null) advancement.sleep();
          return Boolean.valueOf(true);
         }

         @Override
         public void onPostExecute(Boolean result)
         {
          if (advancement != null) advancement.dismiss();
          advancement = null;
          NewNotebookActivity.this.setResult(RESULT_OK);
          NewNotebookActivity.this.finish();
         }
        }
        try
        {
         // Index 0 is the pattern image alone, 1 the cover image alone and 2 both; the index is
         // worked out below from which images are pending.
         int[] windowTitle = new int[]{R.string.general_save_pattern_image,
                                       R.string.general_save_cover_image,
                                       R.string.general_save_pattern_cover_images,
         };
         // Worked example: a pattern image alone gives 1, then 1 - 1 = 0; a cover image alone
         // gives 0 + 2 - 1 = 1; both give 1 + 2 - 1 = 2. The decrement further down turns this sum
         // into an array index, so it is only valid because this block runs only when at least one
         // image is pending.
         int windowTitleIndex = (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image && NewNotebookActivity.this.imageBitmap != null && NewNotebookActivity.this.imageBitmap.isRecycled() == false) ? 1 : 0;
         if 
         (
          (
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.Image
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel
          )
          &&
          NewNotebookActivity.this.coverImageBitmap != null
          &&
          NewNotebookActivity.this.coverImageBitmap.isRecycled() == false
         )
         {
          windowTitleIndex += 2;
         }
         // Turns the sum of 1 (pattern) and 2 (cover) into an index from 0 to 2. If neither image
         // were pending, this would give -1.
         windowTitleIndex--;
         advancement = new Advancement(NewNotebookActivity.this);
         advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         advancement.setCancelable(false);
         advancement.setTitle(windowTitle[windowTitleIndex]);
         advancement.setMessage(R.string.general_writing_image_progress_message);
         advancement.show();
         new WriteImageBitmaps().execute(new Integer[0]);
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
       }
       // This runs on the UI thread while the image task may still be working. It writes the
       // custom JavaScript, or null to mark that there is none, before the activity finishes on
       // either path.
       notebook.writeCustomPaperJavaScriptToFile((NewNotebookActivity.this.customPaperJavaScript.isEmpty() == false) ? NewNotebookActivity.this.customPaperJavaScript : null);
       // Create and open hands the new notebook's path and name to the notebook content screen
       // through preferences. Plain create records it as just closed so the board can point to it.
       if (view.getId() == R.id.newnotebook_create_and_open)
       {
        getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putString("NotebookContent:path",notebook.getPath()).putString("NotebookContent:name",notebook.getBaseName()).commit();
        // A notebook based on a PDF gets the delayed variant of the tunnel flag, and the others
        // get the immediate one.
        if (getSharedPreferences("LectureNotes",MODE_PRIVATE).getBoolean("NewNotebook:basedOnPDF",false) == true)
        {
         getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putBoolean("NotebookContent:delayedTunnel",true).commit();
        }
        else
        {
         getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putBoolean("NotebookContent:tunnel",true).putBoolean("NotebookContent:tunnelPresentation",false).commit();
        }
       }
       else
       {
        getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed",notebook.getName()).commit();
       }
       if (finish == true)
       {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
        {
         NotebookFolderIcon.getNotebookIcon(NewNotebookActivity.this,notebook,NewNotebookActivity.this.useElaborateIcons);
         NotebooksBoardActivity.updateShortcutInfo(NewNotebookActivity.this);
        }
        NewNotebookActivity.this.setResult(RESULT_OK);
        NewNotebookActivity.this.finish();
       }
      }
      else
      {
       Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
       // The message depends on whether the larger page cache is on, because that setting raises
       // the memory needed per page.
       builder.setMessage(LectureNotesPrefs.getLargerPageCache(NewNotebookActivity.this) ? R.string.general_notebook_page_too_large_larger_page_cache_message : R.string.general_notebook_page_too_large_message).setCancelable(false).setPositiveButton(R.string.general_OK,
                                                                                                                                                                                                                                                              new DialogInterface.OnClickListener()
                                                                                                                                                                                                                                                              {
                                                                                                                                                                                                                                                               @Override
                                                                                                                                                                                                                                                               public void onClick(DialogInterface dialog,int which)
                                                                                                                                                                                                                                                               {
                                                                                                                                                                                                                                                                NewNotebookActivity.this.communicationShown = null;
                                                                                                                                                                                                                                                               }
                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                             );
       Communication communication = builder.create();
       communication.setTitle(R.string.general_notebook_page_too_large_title);
       communication.setIcon(R.drawable.ic_dialog_error_active);
       NewNotebookActivity.this.communicationShown = communication;
       communication.show();
      }
     }
     break;
    default:
   }
  }
 };

 private String path = "";
 /**
  * Default name and page size in pixels shown when the screen opens; the page is 1280 x 1811.
  */
 private String name = "Notebook";
 private float screenDensityScale = 1.0F;
 private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
 private Advancement advancement = null;
 private int width = 1280;
 private int height = 1811;
 private boolean zoomOn = false;
 private float zoom = 1.0F;
 private Notebook.PaperPattern pattern = Notebook.defaultPattern;
 /**
  * Pattern scale. Its progress bar maps scale / 1.5 to 0..100.
  */
 private float scale = 0.5F;
 private boolean textLayerSettings = false;
 private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;
 private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;
 private float textLayerFontSize = 100.0F;
 private int textLayerFontColor = 0;
 /**
  * Text layer margins are fractions of the page, so 0.005 is half a percent on each side.
  */
 private float textLayerLeftMargin = 0.005F;
 private float textLayerTopMargin = 0.005F;
 private float textLayerRightMargin = 0.005F;
 private float textLayerBottomMargin = 0.005F;
 private String imageBitmapUriString = "";
 private Bitmap imageBitmap = null;
 private String customPaperJavaScript = "";
 /**
  * 0 when the entered values are valid; otherwise one second past the uptime of the failed check.
  */
 private long changeTimeStamp = 0L;
 private int paperColor = 0;
 private int patternColor = 0;
 private int coverColor = 0;
 private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
 private String coverImageBitmapUriString = "";
 private Bitmap coverImageBitmap = null;
 private NotebookCoverView coverView = null;
 private BitmapCoverWithNameView bitmapView = null;
 private PaperView paperView = null;
 private TextView pathView = null;
 private EditText nameView = null;
 private EditText widthView = null;
 private EditText heightView = null;
 private CheckBox paperZoomOn = null;
 private SeekBar paperZoom = null;
 private SeekBar paperPatternSize = null;
 private TextView paperPatternSizeText = null;
 private RadioButton textLayerStandardSettingsButton = null;
 private RadioButton textLayerCustomSettingsButton = null;
 private ColorPickerView paperColorPicker = null;
 private ColorPickerView patternColorPicker = null;
 private TextView patternColorPickerText = null;
 private TextView patternColorPickerTextRed = null;
 private TextView patternColorPickerTextGreen = null;
 private TextView patternColorPickerTextBlue = null;
 private ColorPickerView coverColorPicker = null;
 private RadioGroup paperGroupPlainRuled = null;
 private RadioGroup paperGroupCheckeredImage = null;
 private RadioGroup paperGroupCustom = null;
 private RadioButton paperPlainButton = null;
 private RadioButton paperRuledButton = null;
 private RadioButton paperCheckeredButton = null;
 private RadioButton paperImageButton = null;
 private RadioButton paperCustomButton = null;
 private TextView createItem = null;
 private TextView createAndOpenItem = null;
 private boolean customMenuItemsSet = false;
 /**
  * The dialog currently shown, or null. Every dialog's buttons and cancel handlers reset it to
  * null.
  */
 private Communication communicationShown = null;
}
