package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

public class NewNotebookActivity extends Activity {

    private boolean useDarkTheme = false;

    /**
     * Holds the controls of the cover dialog. Each field stays null until the dialog is built.
     */
    private class NotebookCoverDialog {
        private RadioButton unicolorOrDisplayFirstPage = null;
        private RadioButton unicolor = null;
        private RadioButton displayFirstPage = null, image = null;
        private CheckBox displayFirstPageHideLabel = null, imageHideLabel = null,
                         imageShowSkeuomorphic = null, replaceImage = null;
        private TextView selectImage = null;
        private RadioButton pasteImage = null, importImage = null, useTemplateImage = null;
    } // end class NotebookCoverDialog

    private int height = 1811;

    private EditText nameView = null;
    private PopupMenu popupMenuShown = null;

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
        // nameView is null until the views are set up. Until then no menu item is handled, and
        // false lets the event pass on.
        if (nameView == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.general_about:
                try { startActivity(new Intent(this,AboutActivity.class)); } catch (Exception|Error ex) {
                    Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                }
                break;
            case R.id.general_help:
                // commit writes the location synchronously, so the help screen can read it when it
                // starts.
                getSharedPreferences("LectureNotes", MODE_PRIVATE)
                    .edit().putString("HelpActivity:location", "notebooks_board")
                    .commit();
                try { startActivity(new Intent(this,HelpActivity.class)); } catch (Exception|Error ex) {
                    Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                }
                break;
            case R.id.general_general_settings:
                // The saved search state is reset so the settings screen opens without an old
                // search. Note the key ending "searchSelectionEd"; readers must use the same
                // spelling.
                getSharedPreferences("LectureNotes", MODE_PRIVATE)
                        .edit().putString("LectureNotesPrefs:searchString", "")
                        .putInt("LectureNotesPrefs:searchSelectionStart", 0)
                        .putInt("LectureNotesPrefs:searchSelectionEd", 0)
                        .commit();
                try {
                    // The settings activity is picked to match this screen's theme.
                    startActivity(useDarkTheme ? new Intent(this,LectureNotesPrefsDark.class) :
                            new Intent(this,LectureNotesPrefs.class)
                    );
                } catch (Exception|Error ex) {
                    Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                }
                break;
            case android.R.id.home:
                 // With the app popup menu turned off, the home button only shows a notice.
                 if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
                     // When the home view can be found, the popup is anchored to it. Otherwise a
                     // view is sized from the stored screen offset.
                     final View anchor = findViewById(android.R.id.home);
                     MenuItem item1, item2, item3;
                     if (anchor == null) {
                         int originX, originY;
                         // The action bar height is read here because it is the bottom edge used
                         // when no vertical offset is stored.
                         final int annoyinglyPreciseThingToKeyIn = getActionBar().getHeight();
                         originX = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                .getInt("NotebookContent:screenOffsetX", -1);
                         originY = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                 .getInt("NotebookContent:screenOffsetY", -1);
                         // no home view found: anchor the popup to a stand-in view
                         // laid out over the stored screen offset
                         final View unreadableCacheUnderpopup = new View( this );
                         // A stored offset of -1 means no offset is saved: the width then falls
                         // back to 1 pixel and the height to the action bar height. Otherwise the
                         // view ends one pixel right of originX and at originY, e.g. originX 200
                         // and originY 90 give the box (0,0)-(201,90).
                         unreadableCacheUnderpopup.layout(0,0,originX==-1 ? 1 : originX+1,
                                        originY==-1 ? annoyinglyPreciseThingToKeyIn :
                                                      originY);
                         try {
                             PopupMenu popup = new PopupMenu(NewNotebookActivity.this, unreadableCacheUnderpopup);
                             Menu menu = popup.getMenu();
                             MenuInflater inflater = popup.getMenuInflater();
                             inflater.inflate(R.menu.general_apppopupmenu, menu);
                             popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                   @Override
                                   public boolean onMenuItemClick(MenuItem item) {
                                       // The popup is closed once an item is chosen, so it is no
                                       // longer tracked.
                                       popupMenuShown = null;
                                       // Clicks that arrive before the views are set up are
                                       // ignored, the same as in the enclosing method.
                                       if (nameView==null) {
                                           return false;
                                       }
                                       switch (item.getItemId()) {
                                           case R.id.general_apppopup_folder: {
                                               final Intent intent = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                               // CLEAR_TOP returns to an existing board instance
                                               // instead of stacking a new one over this screen.
                                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                               try {
                                                   startActivity(intent);
                                               } catch (Exception | Error ex) {
                                                   Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                               }
                                           }
                                           break;
                                           case R.id.general_apppopup_folder1:
                                           case R.id.general_apppopup_folder2: {
                                               String path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                       .getString("NotebooksBoard:folder", "");
                                               // Going up one level: "a/b/c" becomes "a/b", and a
                                               // path with no separator becomes "", which is the
                                               // top board.
                                               int index = path.lastIndexOf(File.separator);
                                               if (index == -1) {
                                                   path = "";
                                               } else {
                                                   path = path.substring(0, index);
                                               }
                                               // The new folder is committed before the board
                                               // starts, so the board reads the updated value.
                                               if (item.getItemId() == R.id.general_apppopup_folder1) {
                                                   getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                           .edit().putString("NotebooksBoard:folder", path).commit();
                                               } else {
                                                   // folder2 goes up a second level, so "a/b/c" becomes
                                                   // "a" and "a" or "a/b" becomes "".
                                                   index = path.lastIndexOf(File.separator);
                                                   if (index != -1) {
                                                       path = path.substring(0, index);
                                                   } else {
                                                       path = "";
                                                   }
                                                   getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                           .edit().putString("NotebooksBoard:folder", path).commit();
                                               }
                                               final Intent intent = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                               try {
                                                   startActivity(intent);
                                               } catch (Exception | Error ex) {
                                                   Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                               }
                                           }
                                           break;
                                           case R.id.general_apppopup_notebooksboard:
                                               // Clearing the folder makes the board open at its
                                               // top level.
                                               getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                       .edit().putString("NotebooksBoard:folder", "").commit();
                                               final Intent intent2 = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                               intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                               try { startActivity(intent2); } catch (Exception|Error ex) {
                                                   Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                               }
                                               break;
                                           case R.id.general_apppopup_back:
                                               // Going back through the popup means no notebook was
                                               // created, so the caller gets RESULT_CANCELED.
                                               NewNotebookActivity.this.setResult(Activity.RESULT_CANCELED);
                                               NewNotebookActivity.this.finish();
                                               break;
                                       }
                                       return true;
                                   }
                               } );
                               String path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                       .getString("NotebooksBoard:folder", "");
                               // An empty stored folder means the top board is shown, so all three
                               // folder entries are hidden and only the board and back entries
                               // remain.
                               if (!path.isEmpty()) {
                                   int index = path.lastIndexOf(File.separator);

                                   // Each entry shows only the last name of its path, e.g. "a/b/c"
                                   // shows "c", then "b" for folder1 and "a" for folder2.
                                   String fname = (index==-1) ? path : path.substring(index+1);
                                   // Names longer than 34 characters are cut to 32 and an ellipsis
                                   // is added, giving 33 characters; names of 33 or 34 characters
                                   // stay as they are.
                                   if (fname.length() > 34) {
                                       fname = fname.substring(0,32) + '\u2026';
                                   }
                                   item1 = menu.findItem(R.id.general_apppopup_folder);
                                   item1.setTitle(getString(R.string.general_apppopup_folder_label, fname));

                                   // Without a separator there is no parent level, so folder1 and
                                   // folder2 are both hidden; with only one separator, folder2 is
                                   // hidden in the branch below.
                                   if (index != -1) {
                                       path = path.substring(0, index);

                                       fname = path;
                                       index = fname.lastIndexOf(File.separator);
                                       if (index != -1) {
                                           fname = fname.substring(index + 1);
                                       }
                                       if (fname.length() > 34) {
                                           fname = fname.substring(0, 32) + '\u2026';
                                       }
                                       item2 = menu.findItem(R.id.general_apppopup_folder1);
                                       item2.setTitle(getString(R.string.general_apppopup_folder_label, fname));

                                       // index still holds the result of searching the parent
                                       // path, so this tests whether a grandparent level exists.
                                       if (index != -1) {
                                           path = path.substring(0, index);

                                           fname = path;
                                           index = fname.lastIndexOf(File.separator);
                                           if (index != -1) {
                                               fname = fname.substring(index + 1);
                                           }
                                           if (fname.length() > 34) {
                                               fname = fname.substring(0, 32) + '\u2026';
                                           }
                                           item3 = menu.findItem(R.id.general_apppopup_folder2);
                                           item3.setTitle(getString(R.string.general_apppopup_folder_label, fname));
                                       } else {
                                           item3 = menu.findItem(R.id.general_apppopup_folder2);
                                           item3.setVisible(false);
                                           item3.setEnabled(false);
                                       }

                                   } else {
                                       item2 = menu.findItem(R.id.general_apppopup_folder1);
                                       item2.setVisible(false);
                                       item2.setEnabled(false);
                                       item3 = menu.findItem(R.id.general_apppopup_folder2);
                                       item3.setVisible(false);
                                       item3.setEnabled(false);
                                   }
                               } else {
                                   item1 = menu.findItem(R.id.general_apppopup_folder);
                                   item1.setVisible(false);
                                   item1.setEnabled(false);
                                   item2 = menu.findItem(R.id.general_apppopup_folder1);
                                   item2.setVisible(false);
                                   item2.setEnabled(false);
                                   item3 = menu.findItem(R.id.general_apppopup_folder2);
                                   item3.setVisible(false);
                                   item3.setEnabled(false);
                               }
                               // The dismiss listener needs API 14. Below that the popup is not
                               // tracked, and an earlier popup is not closed first.
                               if (Build.VERSION.SDK_INT >= 14) {
                                   // Only one popup is kept open: a popup still showing is
                                   // dismissed before the new one becomes popupMenuShown.
                                   if (popupMenuShown!=null) {
                                       try {
                                           popupMenuShown.dismiss();
                                       } catch (Exception|Error ex) { }
                                       popupMenuShown = null;
                                   }
                                   popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                       @Override
                                       public void onDismiss(PopupMenu popupMenu) {
                                           // Clearing the field on dismiss keeps a closed popup
                                           // from being dismissed again later.
                                           popupMenuShown = null;
                                       } });
                                   popupMenuShown = popup;
                               }
                               popup.show();
                         } catch (Exception|Error ex) { }
                     } else {
                         try {
                             // This branch repeats the popup logic above, but anchored to the real
                             // home view; changes to either branch should be mirrored in the
                             // other.
                             PopupMenu popup = new PopupMenu(NewNotebookActivity.this,anchor);
                             Menu menu = popup.getMenu();
                             MenuInflater inflater = popup.getMenuInflater();
                             inflater.inflate(R.menu.general_apppopupmenu, menu);
                             popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                 @Override
                                 public boolean onMenuItemClick(MenuItem item) {
                                     popupMenuShown = null;
                                     if (nameView==null) {
                                         return false;
                                     }
                                     switch (item.getItemId()) {
                                         case R.id.general_apppopup_folder: {
                                                 final Intent intent = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                 try {
                                                     startActivity(intent);
                                                 } catch (Exception|Error ex) {
                                                     Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                                                 }
                                             }
                                             break;
                                         case R.id.general_apppopup_folder1:
                                         case R.id.general_apppopup_folder2: {
                                                 String path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                         .getString("NotebooksBoard:folder", "");
                                                 // Same parent-path rules as above: folder1 goes up
                                                 // one level, folder2 goes up two levels, and a
                                                 // missing level gives "".
                                                 int index = path.lastIndexOf(File.separator);
                                                 if (index==-1) { path = ""; } else {
                                                     path = path.substring(0,index);
                                                 }
                                                 if (item.getItemId() == R.id.general_apppopup_folder1) {
                                                     getSharedPreferences("LectureNotes",MODE_PRIVATE)
                                                             .edit().putString("NotebooksBoard:folder", path).commit();
                                                 } else {
                                                     index = path.lastIndexOf(File.separator);
                                                     if (index!=-1) { path = path.substring(0,index); } else {
                                                         path = "";
                                                     }
                                                     getSharedPreferences("LectureNotes",MODE_PRIVATE)
                                                             .edit().putString("NotebooksBoard:folder", path).commit();
                                                 }
                                                 final Intent intent = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                 try {
                                                     startActivity(intent);
                                                 } catch (Exception|Error ex) {
                                                     Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                                                 }
                                             }
                                             break;
                                         case R.id.general_apppopup_notebooksboard:
                                             getSharedPreferences("LectureNotes",MODE_PRIVATE).edit()
                                                     .putString("NotebooksBoard:folder", "").commit();
                                             final Intent intent2 = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                             intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                             try {
                                                 startActivity(intent2);
                                             } catch (Exception|Error ex) {
                                                 Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                                             }
                                             break;
                                         case R.id.general_apppopup_back:
                                             NewNotebookActivity.this.setResult(Activity.RESULT_CANCELED);
                                             NewNotebookActivity.this.finish();
                                             break;
                                     }
                                     return true;
                                 }
                             } );
                             String path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                     .getString("NotebooksBoard:folder","");
                             // Same title and visibility rules as above: last name only, cut to 33
                             // characters, and hidden entries where no level exists.
                             if (!path.isEmpty()) {
                                 int index = path.lastIndexOf(File.separator);

                                 String fname = (index==-1) ? path : path.substring(index+1);
                                 if (fname.length() > 34) {
                                     fname = fname.substring(0,32) + '\u2026';
                                 }
                                 item1 = menu.findItem(R.id.general_apppopup_folder);
                                 item1.setTitle(getString(R.string.general_apppopup_folder_label,fname));

                                 if (index != -1) {
                                     path = path.substring(0, index);

                                     fname = path;
                                     index = fname.lastIndexOf(File.separator);
                                     if (index != -1) {
                                         fname = fname.substring(index + 1);
                                     }
                                     if (fname.length() > 34) {
                                         fname = fname.substring(0, 32) + '\u2026';
                                     }
                                     item2 = menu.findItem(R.id.general_apppopup_folder1);
                                     item2.setTitle(getString(R.string.general_apppopup_folder_label, fname));

                                     if (index != -1) {
                                         path = path.substring(0, index);

                                         fname = path;
                                         index = fname.lastIndexOf(File.separator);
                                         if (index != -1) {
                                             fname = fname.substring(index + 1);
                                         }
                                         if (fname.length() > 34) {
                                             fname = fname.substring(0, 32) + '\u2026';
                                         }
                                         item3 = menu.findItem(R.id.general_apppopup_folder2);
                                         item3.setTitle(getString(R.string.general_apppopup_folder_label, fname));
                                     } else {
                                         item3 = menu.findItem(R.id.general_apppopup_folder2);
                                         item3.setVisible(false);
                                         item3.setEnabled(false);
                                     }

                                 } else {
                                     item2 = menu.findItem(R.id.general_apppopup_folder1);
                                     item2.setVisible(false);
                                     item2.setEnabled(false);
                                     item3 = menu.findItem(R.id.general_apppopup_folder2);
                                     item3.setVisible(false);
                                     item3.setEnabled(false);
                                 }
                             } else {
                                 item1 = menu.findItem(R.id.general_apppopup_folder);
                                 item1.setVisible(false);
                                 item1.setEnabled(false);
                                 item2 = menu.findItem(R.id.general_apppopup_folder1);
                                 item2.setVisible(false);
                                 item2.setEnabled(false);
                                 item3 = menu.findItem(R.id.general_apppopup_folder2);
                                 item3.setVisible(false);
                                 item3.setEnabled(false);
                             }
                             // As above, only one popup is tracked and kept open, and only on API
                             // 14 and up.
                             if (Build.VERSION.SDK_INT >= 14) {
                                 if (popupMenuShown != null) {
                                     try { popupMenuShown.dismiss(); } catch (Exception|Error ex) {  }
                                     popupMenuShown = null;
                                 }
                                 popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                     @Override
                                     public void onDismiss(PopupMenu popupMenu) {
                                         popupMenuShown = null;
                                     }} );
                                 popupMenuShown = popup;
                             }
                             popup.show();
                         } catch (Exception|Error ex) { }
                     }
                 } else {
                    Snack.makeText(this,R.string.general_no_function_assigned_toast).show();
                 }
                 break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is inflated first. Any failure closes the activity, because the screen
        // cannot work without its menu.
        super.onCreateOptionsMenu(menu);
        try {
            final MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate( R.menu.general_menu, menu );
        } catch (InflateException ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            // The activity closes with RESULT_CANCELED so the caller does not treat it as a
            // created notebook.
            setResult(RESULT_CANCELED);
            finish();
            return false;
        } catch (Exception ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            setResult(RESULT_CANCELED);
            finish();
            return false;
        } catch (Error ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }

        try {
            ActionBar ab = getActionBar();
            // The custom action bar layout is chosen by platform level: 19 and up, 14 to 18, and
            // below 14.
            if (Build.VERSION.SDK_INT>=19) {
                ab.setCustomView(R.layout.newnotebookmenu_layout);
            } else if (Build.VERSION.SDK_INT>=14) {
                ab.setCustomView(R.layout.newnotebookmenu_icsjblayout);
            } else {
                ab.setCustomView(R.layout.newnotebookmenu_hclayout);
            }
            ab.setDisplayShowCustomEnabled(true);
        } catch (InflateException ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            // A failed custom view also ends the activity, but no result is set here.
            finish();
            return false;
        } catch (Exception ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            finish();
            return false;
        } catch (Error ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            finish();
            return false;
        }

        // setUpMenu runs only after the custom view is installed, because it works on that view.
        setUpMenu();

        return true;
    }

}
