/*
 * Holds a page number, a thumbnail width and height, and a tagged flag; every accessor is
 * synchronized on the instance, so the values can be read and changed from different threads.
 */
package com.cydario.lecturenotestrial;

public class PDFThumbnail {
	private final static String TAG = "LectureNotes";
	private final static boolean log = false;
	
	private final int page;
	private int width;
	private int height;
	
	private boolean isTagged = false;
	
	public PDFThumbnail(int page, int width) {
		this.page = page;
		this.width = width;
		// Height starts equal to width, so a new thumbnail is square until setWidthAndHeight gives
		// it other dimensions.
		this.height = width;
	}
	
	public synchronized int getPage() {
		return page;
	}
	public synchronized int getWidth() {
		return width;
	}
	public synchronized int getHeight() {
		return height;
	}
	public synchronized void setWidthAndHeight(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public synchronized void setTagged(boolean isTagged) {
		this.isTagged = isTagged;
	}
	public synchronized void toggleTagged() {
		this.isTagged = !this.isTagged;
	}
	public synchronized boolean isTagged() {
		return this.isTagged;
	}
}
