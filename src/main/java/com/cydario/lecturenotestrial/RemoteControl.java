package com.cydario.lecturenotestrial;

import java.util.UUID;

public class RemoteControl {
  private static final String TAG = "LectureNotes";
  private static final boolean log = false;
  private final int time;
  private final UUID uuid;
  private int page;
  private final int tileX;
  private final int tileY;

  public RemoteControl(int time, UUID uuid, int page, int tileX, int tileY) {
    this.time = time;
    this.uuid = uuid;
    this.page = page;
    this.tileX = tileX;
    this.tileY = tileY;
  }

  public int getTime() {
    return time;
  }

  public UUID getUUID() {
    return uuid;
  }

  public int getPage() {
    return page;
  }

  public int getTileX() {
    return tileX;
  }

  public int getTileY() {
    return tileY;
  }

  /*
  returns true, if the current page number is illegal for the current notebook and was changed
  returns false if the current page number is correct for the current notebook
   */
  public boolean validatePage(Notebook notebook) {
    boolean changed = false;
    UUID pageUUID = notebook.getUUID(page);
    // The stored page number is kept only if that page still carries the same UUID, e.g. after
    // pages were inserted or deleted the page is searched again.
    if(pageUUID==null || !pageUUID.equals(uuid)) {
      changed = true;
      int numberOfPages = notebook.getNumberOfPages();
      page = 1;
      pageUUID = notebook.getUUID(page);
      // Scans pages 1..numberOfPages for the first one whose UUID matches; pageUUID is set to null
      // past the end so the loop stops without asking the notebook for an out-of-range page.
      while(page<=numberOfPages && (pageUUID==null || !pageUUID.equals(uuid))) {
        page++;
        if(page<=numberOfPages) pageUUID = notebook.getUUID(page);
        else pageUUID = null;
      }
      // page = -1 indicates that no page with this UUID exists in the notebook
      if(page > numberOfPages) page = -1;
    }
    return changed;
  }

  /**
   * Parses the format written by toString(): "time uuid page tileX tileY", e.g. "1200 <uuid> 3 0
   * 1". Extra fields after tileY are ignored; too few fields end in a
   * StringIndexOutOfBoundsException from substring(0, -1).
   */
  public static RemoteControl fromString(String str) throws NumberFormatException {
    // remove all leading spaces
    str = str.replaceAll("^ +", "");
    // replace all multiple spaces with single space
    str = str.replaceAll(" +", " ");
    // A trailing space makes every field, including the last one, end in a space, so indexOf
    // always finds the end of the field.
    str += " ";
    int i = str.indexOf(" ");
    int time = Integer.parseInt(str.substring(0, i));
    str = str.substring(i + 1);
    i = str.indexOf(" ");
    // UUID.fromString throws IllegalArgumentException on a malformed UUID, not only the declared
    // NumberFormatException.
    UUID uuid = UUID.fromString(str.substring(0, i));
    str = str.substring(i + 1);
    i = str.indexOf(" ");
    int page = Integer.parseInt(str.substring(0, i));
    str = str.substring(i + 1);
    i = str.indexOf(" ");
    int tileX = Integer.parseInt(str.substring(0, i));
    str = str.substring(i + 1);
    i = str.indexOf(" ");
    int tileY = Integer.parseInt(str.substring(0, i));
    return new RemoteControl(time, uuid, page, tileX, tileY);
  }

  @Override
  public String toString() {
    return time + " " + uuid.toString() + " " + page + " " + tileX + " " + tileY;
  }
}
