package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

public class ChangeNotebookActivity extends Activity
{
  /**
   * Set when the user has edited the notebook's settings; it decides whether leaving asks to
   * discard changes.
   */
  private boolean changes=false;
  private int height=1811;
  private EditText nameView=null;

  private class NotebookCoverDialog
  {
    private RadioButton unicolorOrDisplayFirstPage=null;
    private RadioButton unicolor=null;
    private RadioButton displayFirstPage=null;
    private CheckBox displayFirstPageHideLabel=null;
    private RadioButton image=null;
    private CheckBox imageHideLabel=null;
    private CheckBox imageShowSkeuomorphic=null;
    private CheckBox replaceImage=null;
    private TextView selectImage=null;
    private RadioButton useTemplateImage=null;
    private RadioButton pasteImage=null;
    private RadioButton importImage=null;
  }

  private PopupMenu popupMenuShown=null;

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Until nameView exists, no option item is handled; returning false leaves the item to the
    // default handling.
    if(nameView==null)
      return false;
    switch(item.getItemId())
    {
      case android.R.id.home:
        if(LectureNotesPrefs.getUseAppPopupMenu(this))
        {
          View v=findViewById(android.R.id.home);
          try
          {
            if(v==null)
            {
              // no home view, so anchor the popup menu at the stored screen offset
              int height=getActionBar().getHeight();
              int screenOffsetX=getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetX",-1);
              int screenOffsetY=getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetY",-1);
              v=new View(this);
              v.layout(0,0,screenOffsetX==-1?1:(screenOffsetX+1),screenOffsetY!=-1?screenOffsetY:height);
            }
            final PopupMenu menu=new PopupMenu(this,v);
            Menu m=menu.getMenu();
            menu.getMenuInflater().inflate(R.menu.general_apppopupmenu,m);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
              @Override
              public boolean onMenuItemClick(MenuItem item)
              {
                // Choosing an item closes the popup, so the reference is cleared before any branch
                // runs.
                popupMenuShown=null;

                // A null nameView means the activity's views were never set up, so no menu action
                // is carried out.
                if(nameView==null)
                  return false;

                Intent intent;

                switch(item.getItemId())
                {
                  case R.id.general_apppopup_back:
                    // Unsaved edits go through the discard dialog. Only a clean state records
                    // justClosed and finishes directly, with RESULT_CANCELED.
                    if(changes)
                      discardChangesDialog();
                    else
                    {
                      // Records the notebook being left so the board can find it again. It is
                      // stored as "folder/name", or just the name when the notebook sits at the
                      // top level.
                      getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed",oldPath.isEmpty()?oldName:(oldPath+File.separator+oldName)).commit();
                      setResult(RESULT_CANCELED);
                      finish();
                    }
                    break;

                  case R.id.general_apppopup_notebooksboard:
                    // An empty folder makes the notebooks board open at its top level.
                    getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder","").commit();
                    intent=new Intent(ChangeNotebookActivity.this,NotebooksBoardActivity.class);
                    // CLEAR_TOP returns to an existing board instance instead of stacking a new
                    // one above this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try
                    {
                      startActivity(intent);
                    }
                    catch(Exception e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    catch(Error e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    break;

                  case R.id.general_apppopup_folder1:
                  case R.id.general_apppopup_folder2:
                    // The folder1 entry moves the board one level up and folder2 moves it two
                    // levels up. With "a/b/c", folder1 stores "a/b" and folder2 stores "a". A path
                    // with no separator yields "" at either level, which is the top level.
                    String path=getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getString("NotebooksBoard:folder","");
                    int i=path.lastIndexOf(File.separator);
                    String parentFolder=i==-1?"":path.substring(0,i);
                    if(item.getItemId()==R.id.general_apppopup_folder1)
                      getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder",parentFolder).commit();
                    else
                    {
                      // This strips a second path component from the parent, giving the
                      // grandparent folder.
                      i=parentFolder.lastIndexOf(File.separator);
                      parentFolder=i==-1?"":parentFolder.substring(0,i);
                      getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder",parentFolder).commit();
                    }
                    intent=new Intent(ChangeNotebookActivity.this,NotebooksBoardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try
                    {
                      startActivity(intent);
                    }
                    catch(Exception e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    catch(Error e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    break;

                  // This entry keeps the stored folder unchanged and simply reopens the board
                  // there.
                  case R.id.general_apppopup_folder:
                    intent=new Intent(ChangeNotebookActivity.this,NotebooksBoardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try
                    {
                      startActivity(intent);
                    }
                    catch(Exception e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    catch(Error e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    break;
                }
                return true;
              }

            });

            // The three folder entries are labelled from the last three components of the current
            // board folder. An entry is hidden and disabled whenever the path has too few levels
            // to name it. An empty path hides all three.
            String path=getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getString("NotebooksBoard:folder","");
            if(!path.isEmpty())
            {
              int i=path.lastIndexOf(File.separator);
              String folder0=i==-1?path:path.substring(i+1);
              // Folder names longer than 34 characters are cut to their first 32 plus an ellipsis.
              // A 40-character name therefore shows as 33 characters, and names of 33 or 34
              // characters are left whole.
              String toUseLabel=folder0.length()>34?(folder0.substring(0,32)+"\u2026"):folder0;
              m.findItem(R.id.general_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label,toUseLabel));
              // No separator means the current folder is at the top level, so it has no parent
              // entries to offer.
              if(i!=-1)
              {
                String folder1=path.substring(0,i);
                i=folder1.lastIndexOf(File.separator);
                String folder1Name=i==-1?folder1:folder1.substring(i+1);
                toUseLabel=folder1Name.length()>34?(folder1Name.substring(0,32)+"\u2026"):folder1Name;
                m.findItem(R.id.general_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label,toUseLabel));
                if(i!=-1)
                {
                  String folder2=folder1.substring(0,i);
                  i=folder2.lastIndexOf(File.separator);
                  folder2=i==-1?folder2:folder2.substring(i+1);
                  toUseLabel=folder2.length()>34?(folder2.substring(0,32)+"\u2026"):folder2;
                  m.findItem(R.id.general_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label,toUseLabel));
                }
                else
                  m.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
              }
              else
              {
                m.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
                m.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
              }
            }
            else
            {
              m.findItem(R.id.general_apppopup_folder).setVisible(false).setEnabled(false);
              m.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
              m.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
            }

            // The dismiss listener exists only from API 14. Below that, popupMenuShown is never
            // set, so an earlier popup is not closed here.
            if(Build.VERSION.SDK_INT>=14)
            {
              // Only one app popup is kept open at a time. A popup still showing from an earlier
              // tap is dismissed before the new one is registered.
              if(popupMenuShown!=null)
              {
                try { popupMenuShown.dismiss(); } catch(Exception e) {} catch(Error e) {}
                popupMenuShown=null;
              }
              menu.setOnDismissListener(new PopupMenu.OnDismissListener()
              {
                @Override
                public void onDismiss(PopupMenu popupMenu)
                {
                  popupMenuShown=null;
                }
              });
              popupMenuShown=menu;
            }
            
            // Any failure while building or showing the popup is swallowed, so the tap then does
            // nothing.
            menu.show();
          }
          catch(Exception e) {}
          catch(Error e) {}
        }
        else
          Snack.makeText(this,R.string.general_no_function_assigned_toast).show();
        break;

      case R.id.general_help:
        // HelpActivity reads this key to choose which help page to open.
        getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("HelpActivity:location","notebooks_board").commit();
        try
        {
          startActivity(new Intent(this,HelpActivity.class));
        }
        catch(Exception e)
        {
          Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        catch(Error e)
        {
          Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        break;

      case R.id.general_about:
        try
        {
          startActivity(new Intent(this,AboutActivity.class));
        }
        catch(Exception e)
        {
          Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        catch(Error e)
        {
          Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        break;

      case R.id.general_general_settings:
        // Clears any leftover settings search, so the preferences screen opens without a search
        // string or selection.
        getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString","").putInt("LectureNotesPrefs:searchSelectionStart",0).putInt("LectureNotesPrefs:searchSelectionEd",0).commit();
        try
        {
          // The preferences screen is chosen to match the theme this activity was started with.
          startActivity(new Intent(this,useDarkTheme?LectureNotesPrefsDark.class:LectureNotesPrefs.class));
        }
        catch(Exception e)
        {
          Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        catch(Error e)
        {
          Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        break;

      default:
        return false;
    }
    return true;
  }

  /**
   * Menu creation.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);

    try
    {
      // If the menu cannot be inflated, the activity ends with RESULT_CANCELED, because its
      // controls live in this menu and the action bar.
      getMenuInflater().inflate(R.menu.general_menu,menu);
    }
    catch(InflateException e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      setResult(RESULT_CANCELED);
      finish();
      return false;
    }
    catch(Exception e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      setResult(RESULT_CANCELED);
      finish();
      return false;
    }
    catch(Error e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      setResult(RESULT_CANCELED);
      finish();
      return false;
    }

    try
    {
      ActionBar actionBar=getActionBar();

      // Each API range uses its own custom action bar layout. API 19 and up, API 14 to 18, and
      // older versions each get a different layout.
      if(Build.VERSION.SDK_INT>=19)
        actionBar.setCustomView(R.layout.changenotebookmenu_layout);
      else
        if(Build.VERSION.SDK_INT>=14)
          actionBar.setCustomView(R.layout.changenotebookmenu_icsjblayout);
        else
          actionBar.setCustomView(R.layout.changenotebookmenu_hclayout);
      
      actionBar.setDisplayShowCustomEnabled(true);
    }
    catch(InflateException e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      // Unlike a menu inflation failure, this path finishes without setting a result explicitly.
      finish();
      return false;
    }
    catch(java.lang.Exception e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      finish();
      return false;
    }
    catch(Error e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      finish();
      return false;
    }

    // Runs only after the custom view is in place, because setUpMenu presumably looks up views
    // from that layout.
    setUpMenu();
    return true;
  }

  @Override
  public boolean onKeyDown(int keycode,KeyEvent event)
  {
    if(nameView==null)
      return false;
    // Back is consumed on key down so that the whole back action happens once, in onKeyUp.
    if(keycode==KeyEvent.KEYCODE_BACK)
      return true;
    return false;
  }

  /**
   * Folder and name of the notebook as it was before editing. An empty path means the top level.
   */
  private String oldPath="";
  private String oldName="Notebook";

  @Override
  public boolean onKeyUp(int keycode,KeyEvent event)
  {
    if(nameView==null)
      return false;
    if(keycode==KeyEvent.KEYCODE_BACK)
    {
      // Back follows the same rules as the popup's back entry. Unsaved changes prompt the discard
      // dialog; otherwise justClosed is recorded and the activity is cancelled.
      if(changes)
        discardChangesDialog();
      else
      {
        getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed",oldPath.isEmpty()?oldName:(oldPath+File.separator+oldName)).commit();
        setResult(RESULT_CANCELED);
        finish();
      }
      return true;
    }

    return false;
  }

  private boolean useDarkTheme=false;
}
