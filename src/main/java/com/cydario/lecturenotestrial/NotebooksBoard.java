/*
 * Holds the ordered folders and notebooks shown on the board, each paired with its View, and
 * answers lookups by position. Every position getter returns false or null for an index outside
 * the list, so callers may pass any int. getViews() copies the views in list order and records the
 * time, which lastUsedForAdapter() then reports.
 */
package com.cydario.lecturenotestrial;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NotebooksBoard {
	// Set this to true to enable logs.
	private final static boolean log = false;
	private static final String TAG = "LectureNotes";

	private final ArrayList<NotebooksBoardItem> notebooksBoardItems = new ArrayList<NotebooksBoardItem>();
	/**
	 * Time of the last getViews() call in milliseconds, -1 until the first one.
	 */
	private long lastUsedForAdapter = -1;

	//+++ give +++//

	public boolean isFolder(int position) {
		if (position >= 0 && position < notebooksBoardItems.size())
			return notebooksBoardItems.get(position).isFolder();
		else
			return false;
	}

	public boolean isNotebook(int position) {
		if (position >= 0 && position < notebooksBoardItems.size())
			return notebooksBoardItems.get(position).isNotebook();
		else
			return false;
	}

	public Folder getFolder(int position) {
		if (position >= 0 && position < notebooksBoardItems.size())
			return notebooksBoardItems.get(position).getFolder();
		else
			return null;
	}

	public Notebook getNotebook(int position) {
		if (position >= 0 && position < notebooksBoardItems.size())
			return notebooksBoardItems.get(position).getNotebook();
		else
			return null;
	}

	public View getView(int position) {
		if (position >= 0 && position < notebooksBoardItems.size())
			return notebooksBoardItems.get(position).getView();
		else
			return null;
	}

	//+++ basics: size add +++//

	public int size() {
		return notebooksBoardItems.size();
	}

	public boolean add(Folder folder, View view) {
		return	notebooksBoardItems.add(new NotebooksBoardItem(folder, view));
	}

	public boolean add(Notebook notebook, View view) {
		return	notebooksBoardItems.add(new NotebooksBoardItem(notebook, view));
	}

	//+++ clear: general changes of list +++//

	public void clear() {
		notebooksBoardItems.clear();
	}

	/**
	 * Returns the live list itself, so changes made through it change the board.
	 */
	public List<NotebooksBoardItem> getItems() {
		return notebooksBoardItems;
	}

	/**
	 * Copies the given items into the board's own list, so later changes to the argument do not
	 * show here.
	 */
	public void setItems(List<NotebooksBoardItem> items) {
		notebooksBoardItems.clear();
		notebooksBoardItems.addAll(items);
	}

	//+++ currentAdapter: preparation before updating adapter +++//

	public View[] getViews() {
		// Built in list order, so index i matches position i of the other getters.
		View[] views = new View[notebooksBoardItems.size()];
		for (int i = 0; i < notebooksBoardItems.size(); i++)
			views[i] = notebooksBoardItems.get(i).getView();
		lastUsedForAdapter = System.currentTimeMillis();
		return views;
	}

	public long lastUsedForAdapter() {
		return lastUsedForAdapter;
	}
}
