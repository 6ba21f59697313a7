/*
 * Handles a view intent whose URI starts with the lecturenotes scheme prefix, turns the rest into
 * a notebook or folder path, and opens the main activity with that path. The path is URI-decoded
 * and stripped of leading separators. A link ending in a separator may also name a page by number
 * or UUID; that page is then set as the notebook's page in focus and saved before the launch. An
 * invalid link shows an error snack but still launches the main activity, without a path.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.UUID;

public class NotebookFolderLinkActivity extends Activity {
    
    @SuppressWarnings("unused")
    private static final String TAG = "LectureNotes";
    
    @SuppressWarnings("unused")
    private static final boolean log = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        Intent intent = getIntent();
        // Intents without the view action or without data are ignored, and the activity just
        // finishes.
        if (intent == null) { finish(); return; }
        String action = intent.getAction();
        if (action == null || !action.equals(Intent.ACTION_VIEW)) { finish(); return; }
        Uri data = intent.getData();
        if (data == null) { finish(); return; }

        String linkNotebookOrFolder = null;
        
        String link = data.toString();
        
        // A link with any other prefix skips everything below and only finishes.
        if (link.startsWith("lecturenotes://")) {
            linkNotebookOrFolder = Uri.decode(link.substring("lecturenotes://".length()));
            while (linkNotebookOrFolder.startsWith(File.separator)) linkNotebookOrFolder = linkNotebookOrFolder.substring(1); // strip leading separators
            // Only a link ending in a separator can carry a page. Example: Lectures/Math/5/ loses
            // its trailing separator; if Lectures/Math/5 is neither a notebook nor a folder, page
            // 5 of notebook Lectures/Math is tried. Without the trailing separator, the path must
            // itself be a notebook or folder, or the link is invalid. An empty path is left
            // unchanged.
            if (!linkNotebookOrFolder.isEmpty()) if (linkNotebookOrFolder.endsWith(File.separator)) {
                linkNotebookOrFolder = linkNotebookOrFolder.substring(0, linkNotebookOrFolder.length()-File.separator.length()); // but should not end with a /.
                if (Notebook.isNotebook(this, linkNotebookOrFolder) || Folder.isFolder(this, linkNotebookOrFolder)) {
                } else if (linkNotebookOrFolder.contains(File.separator)) {
                    // last part names a page, either by number or by UUID
                    int sep = linkNotebookOrFolder.lastIndexOf(File.separator);
                    String page = linkNotebookOrFolder.substring(sep+1);
                    linkNotebookOrFolder = linkNotebookOrFolder.substring(0, sep);
                    if (Notebook.isNotebook(this, linkNotebookOrFolder) && !page.isEmpty()) {
                        Notebook n = new Notebook(this, linkNotebookOrFolder);
                        int numPages = n.getNumberOfPages();
                        int p = -1;
                        try {
                            // Digits are read as a page number; anything else must parse as a
                            // UUID. A parse failure leaves p at -1.
                            if (page.matches("[0-9]+")) {
                                p = Integer.parseInt(page);
                            } else {
                                java.util.UUID uuid = java.util.UUID.fromString(page);
                                // Linear search from page 1. If no page has the UUID, p ends at
                                // numPages + 1 and fails the range check below.
                                p = 1;
                                java.util.UUID currentUUID = n.getUUID(1);
                                while (p <= numPages && (currentUUID == null || !currentUUID.equals(uuid))) {
                                    p++;
                                    if (p <= numPages)
                                        currentUUID = n.getUUID(p);
                                    else
                                        currentUUID = null;
                                }
                            }
                        } catch (NumberFormatException ex) {
                        } catch (Exception ex) {
                        } catch (Error ex) {
                        }
                        // An out-of-range page still opens the notebook, only without moving
                        // focus. A valid page is focused at offset 0,0 and written to the
                        // notebook's XML file before the launch.
                        if (p >= 1 && p <= numPages) {
                            n.setPageInFocus(p);
                            n.setOffset(0.0f, 0.0f);
                            n.writeXMLFile();
                        }
                    } else {
                        linkNotebookOrFolder = null;
                    }
                } else {
                    linkNotebookOrFolder = null;
                }
            } else if (!Notebook.isNotebook(this, linkNotebookOrFolder) && !Folder.isFolder(this, linkNotebookOrFolder)) {
                linkNotebookOrFolder = null;
            }
        
            // The main activity is addressed by the package name plus .LectureNotes, and the same
            // string is the extra key for the path. With CLEAR_TOP, an instance already in the
            // task is brought back instead of stacking a new one above it.
            String extraName = getPackageName() + ".LectureNotes";
            
            Intent launch_intent = new Intent(Intent.ACTION_MAIN);
            launch_intent.setClassName(this, extraName);
            launch_intent.addCategory(Intent.CATEGORY_LAUNCHER);
            launch_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (linkNotebookOrFolder != null && !linkNotebookOrFolder.isEmpty()) {
                launch_intent.putExtra(extraName, linkNotebookOrFolder);
            } else if (linkNotebookOrFolder == null) {
                Snack.makeText(this, R.string.general_notebook_or_folder_link_invalid_toast, Snack.Type.Error).show();
            }
            try {
                startActivity(launch_intent);
            } catch (Exception ex) {
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            } catch (Error er) {
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
        }

        // Reached by every intent that passes the checks above, so this activity never stays on
        // screen.
        finish();
    }
    
}
