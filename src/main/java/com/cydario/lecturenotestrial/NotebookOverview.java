/*
 * Holds the display state of one page thumbnail in a notebook overview: the notebook it belongs
 * to, its page number, whether a custom paper picture still has to be written, an optional pattern
 * Picture, and flags for visibility, edge highlighting and tagging. Every accessor except
 * getNotebook is synchronized on the instance, so one thread can update flags while another reads
 * them. The four edge setters keep at most one edge highlighted at a time.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Picture;

public class NotebookOverview
{
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;
    
    /**
     * Fixed for the object's lifetime and read without locking, unlike every other field.
     */
    private final Notebook notebook;
    private int page;
    /**
     * The initial value comes from the constructor and can be changed later through the
     * synchronized setter.
     */
    private boolean customPaperPictureNeedsToBeWritten;
    
    //picture
    private Picture standardOrCustomPatternPicture = null;
    //flags
    private boolean isVisible = true, isHighlightedLeft = false, isHighlightedRight = false, isHighlightedTop = false, isHighlightedBottom = false, isTagged = false;
    
    
    public NotebookOverview(Notebook notebook, int page, boolean customPaperPictureNeedsToBeWritten)
    {
        this.notebook = notebook;
        this.page = page;
        this.customPaperPictureNeedsToBeWritten = customPaperPictureNeedsToBeWritten;
    }
    
    public Notebook getNotebook()
    {
        return notebook;
    }
    
    
    public synchronized void setPage(int page)
    {
        this.page = page;
    }
    
    
    public synchronized int getPage()
    {
        return page;
    }
    
    
    public synchronized void setCustomPaperPictureNeedsToBeWritten(boolean customPaperPictureNeedsToBeWritten)
    {
        this.customPaperPictureNeedsToBeWritten = customPaperPictureNeedsToBeWritten;
    }
    
    public synchronized boolean getCustomPaperPictureNeedsToBeWritten()
    {
        return customPaperPictureNeedsToBeWritten;
    }
    
    
    public synchronized void setStandardOrCustomPatternPicture(Picture scaledPicture)
    {
        // May be null; the field starts as null, so the getter returns null until this is called.
        standardOrCustomPatternPicture = scaledPicture;
    }
    
    public synchronized Picture getStandardOrCustomPatternPicture()
    {
        return standardOrCustomPatternPicture;
    }
    
    
    public synchronized void setVisible(boolean visible)
    {
        isVisible = visible;
    }
    
    public synchronized boolean isVisible()
    {
        return isVisible;
    }
    
    
    // setting one side clears the other sides
    public synchronized void setHighlightedLeft(boolean highlighted)
    {
        // Passing false here clears every edge, the same as clearHighlighted.
        isHighlightedLeft = highlighted;
        isHighlightedRight = false;
        isHighlightedTop = false;
        isHighlightedBottom = false;
    }
    public synchronized void setHighlightedRight(boolean highlighted)
    {
        isHighlightedLeft = false;
        isHighlightedRight = highlighted;
        isHighlightedTop = false;
        isHighlightedBottom = false;
    }
    public synchronized void setHighlightedTop(boolean highlighted)
    {
        isHighlightedLeft = false;
        isHighlightedRight = false;
        isHighlightedTop = highlighted;
        isHighlightedBottom = false;
    }
    public synchronized void setHighlightedBottom(boolean highlighted)
    {
        isHighlightedLeft = false;
        isHighlightedRight = false;
        isHighlightedTop = false;
        isHighlightedBottom = highlighted;
    }
    public synchronized void clearHighlighted()
    {
        isHighlightedLeft = false;
        isHighlightedRight = false;
        isHighlightedTop = false;
        isHighlightedBottom = false;
    }
    
    public synchronized boolean isHighlightedLeft()
    {
        return isHighlightedLeft;
    }
    public synchronized boolean isHighlightedRight()
    {
        return isHighlightedRight;
    }
    public synchronized boolean isHighlightedTop()
    {
        return isHighlightedTop;
    }
    public synchronized boolean isHighlightedBottom()
    {
        return isHighlightedBottom;
    }
    public synchronized boolean isHighlighted()
    {
        // True when any edge is set; because each setter clears the other three edges, at most one
        // of these is true.
        return isHighlightedLeft || isHighlightedRight || isHighlightedTop || isHighlightedBottom;
    }
    
    
    public synchronized void setTagged(boolean tagged)
    {
        isTagged = tagged;
    }
    
    public synchronized void toggleTagged()
    {
        // Reading and flipping the flag happen under the same lock, so two concurrent toggles both
        // take effect and restore the starting value.
        isTagged = !isTagged;
    }
    
    public synchronized boolean isTagged()
    {
        return isTagged;
    }
}
