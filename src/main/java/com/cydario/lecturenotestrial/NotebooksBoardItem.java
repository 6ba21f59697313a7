/*
 * Wraps the view of one board tile together with the folder or the notebook it shows; type records
 * which of the two is present.
 */
package com.cydario.lecturenotestrial;

import android.view.View;

public class NotebooksBoardItem {
  private static final String TAG = "LectureNotes";
  private static final boolean log = false;

  // # Member variables
  private final Type type;
  /**
   * Exactly one of folder and notebook is set, matching type; the other is null.
   */
  private final Folder folder;
  private final Notebook notebook;
  private final View view;

  // # Constructors
  public NotebooksBoardItem(final Folder folder, final View view) {
    this.type = Type.Folder;
    this.folder = folder;
    this.notebook = null;
    this.view = view;
  }

  public NotebooksBoardItem(final Notebook notebook, final View view) {
    this.type = Type.Notebook;
    this.folder = null;
    this.notebook = notebook;
    this.view = view;
  }

  // # Public methods
  public boolean isFolder() {
    return this.type == Type.Folder;
  }

  public boolean isNotebook() {
    return this.type == Type.Notebook;
  }

  public Folder getFolder() {
    return this.folder;
  }

  public Notebook getNotebook() {
    return this.notebook;
  }

  public View getView() {
    return this.view;
  }

  // # Member types
  public static enum Type {Notebook, Folder}
}
