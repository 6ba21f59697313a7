/*
 * Keeps a fixed pool of page-sized bitmaps that all instances share, where each instance stands
 * for one page and layer of the notebook, claims a slot with request() and reads it through
 * getBitmap() while it is Available. Slot state lives in parallel static arrays indexed by slot
 * number, and an instance points at its slot through whichBuffer. A slot goes from Free or
 * Expendable to RequestedAndLoading and then to Available, and expendable() turns it back to
 * Expendable with its page kept for reuse. Loading first writes back the slot's previous page if
 * that page was changed, then reads the new page from the Notebook; this runs on the caller's
 * thread when willBeUsed is set, else in an UpdateBuffer task that refreshes the view when done.
 * Public methods wait for the static classIsActive flag, set it and clear it before returning, and
 * the first constructor call after start or close() builds the pool.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ThreadPoolExecutor;

public class NotebookPageCache {
	// Set this to true to enable logs.
	private final static boolean log = false;
	private static final String TAG = "LectureNotes";

	/**
	 * True on API 21 and later; it allows the fast export flag to reach writeBitmapToFile and
	 * makes isFlushable use smallLimit instead of largeLimit.
	 */
	private static final boolean useRawBitmap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	// Notebook and bitmaps are same for every instance of this class.
	private static volatile Notebook notebook = null;
	private static volatile NotebookContentView notebookContentView = null;

	/**
	 * Divided by the page's pixel count to size the pool: a 1000 x 1400 page gives 10485760 /
	 * (1001 * 1401) = 7 slots, then clamped to at least 4 (or 9 with the larger cache) and at most
	 * 40.
	 */
	private static final long typicalMemoryConsumption = (long) 10 * 1024 * 1024; // in bytes
	private static final int minimalBufferSize = 4;
	private static final int minimalBufferSizeLargerPageCache = 9;
	private static final int maximalBufferSize = 40;
	private static volatile int bufferSize = 0;
	private static volatile boolean buffersSetUp = false;
	/**
	 * Used both for an instance's own status and for each slot's status; RequestedButNoSpace marks
	 * an instance whose request found no slot, so its next request() searches again.
	 */
	private enum Status { Free, RequestedAndLoading, Available, Expendable, RequestedButNoSpace };
	/**
	 * Parallel per-slot arrays, all of length bufferSize; bufferNotebookPage holds the instance
	 * that owns a slot, so request() can take the slot from it when evicting.
	 */
	private static volatile Status[] bufferStatus;
	private static volatile int[] bufferPage;
	private static volatile int[] bufferLayer;
	private static volatile boolean[] bufferChanged; // buffer content has been changed and must be written to file before the buffer is reused
	private static volatile int[] bufferPriority;
	private static volatile Bitmap[] bufferBitmap;
	private static volatile boolean[] bufferUpdateRunningInBackground;
	private static volatile NotebookPageCache[] bufferNotebookPage;

	private volatile Status status = Status.Expendable;
	/**
	 * The status a running load ends in; expendable() during a load sets it to Expendable so the
	 * slot is released as soon as the read finishes.
	 */
	private volatile Status futureStatus = Status.Expendable;
	/**
	 * Priority written to the slot when the load ends, so a request() that arrives during the load
	 * can raise it.
	 */
	private volatile int futurePriority = -1;
	private volatile int page = 0;
	private volatile int layer = 0;
	/**
	 * Index of this instance's slot, or -1 while it holds none.
	 */
	private volatile int whichBuffer = -1;
	private static volatile boolean isClosing = false;
	private static volatile boolean classIsActive = false; // simple busy-wait lock shared by all instances
	private volatile boolean readBitmapStatus = true;
	private volatile boolean writeBitmapStatus = true;

	private static volatile boolean abortUpdatesRunningInBackground = false;

	/**
	 * Background half of request(): writes the slot's previous page back if it was changed, then
	 * reads this instance's page into the same bitmap and returns the slot index.
	 */
	private class UpdateBuffer extends AsyncTask<Integer, Void, Integer> {
		@Override
		public Integer doInBackground(Integer... params) {
			// Parameters are the changed flag (1 means write back), the previous page, the
			// previous layer and the slot index.
			boolean changed = params[0] == 1;
			int page = params[1];
			int layer = params[2];

			int whichBuffer = params[3];
			if (buffersSetUp && whichBuffer != -1) {
				bufferUpdateRunningInBackground[whichBuffer] = true;
				if (bufferBitmap[whichBuffer] != null) {
					if (changed) {
						writeBitmapStatus = notebook.writeBitmapToFile(bufferBitmap[whichBuffer], page, layer, false);
						// Stops without touching the arrays once the pool has been shut down
						// during the write.
						if (!buffersSetUp) return -1;
					} else
						writeBitmapStatus = true;
					bufferChanged[whichBuffer] = false;

					// On abort, close, or when free() has already released this instance, the slot is
					// given up rather than loaded, so free() and close() do not wait for a read that
					// is no longer wanted.
					if (abortUpdatesRunningInBackground || isClosing || NotebookPageCache.this.whichBuffer != whichBuffer) {
						readBitmapStatus = true;
						bufferPage[whichBuffer] = 0;
						bufferLayer[whichBuffer] = 0;
						bufferPriority[whichBuffer] = -1;
						bufferNotebookPage[whichBuffer] = null;

						// Unlinks this instance only while it still points at this slot, because
						// after free() it already holds -1.
						if (NotebookPageCache.this.whichBuffer == whichBuffer) {
							status = NotebookPageCache.Status.Expendable;
							NotebookPageCache.this.whichBuffer = -1;
						}
						bufferStatus[whichBuffer] = NotebookPageCache.Status.Free;
					} else {
						// bufferPage and bufferLayer were set to this instance's page and layer by
						// request() before the task started.
						readBitmapStatus = notebook.readBitmapFromFile(bufferBitmap[whichBuffer], bufferPage[whichBuffer], bufferLayer[whichBuffer], true);
						if (!buffersSetUp) return -1;
						bufferPriority[whichBuffer] = futurePriority;
						bufferNotebookPage[whichBuffer] = NotebookPageCache.this;

						// expendable() was called while loading, so the slot ends Expendable but
						// keeps the page it just read for reuse.
						if (futureStatus == NotebookPageCache.Status.Expendable) {
							status = bufferStatus[whichBuffer] = NotebookPageCache.Status.Expendable;
							NotebookPageCache.this.whichBuffer = -1;
						} else
							status = bufferStatus[whichBuffer] = NotebookPageCache.Status.Available;
					}
				}

				// free() and close() poll this flag before they reset or recycle the slot.
				bufferUpdateRunningInBackground[whichBuffer] = false;
			}
			return whichBuffer;
		}

		@Override
		public void onPostExecute(Integer whichBuffer) {
			// Runs on the UI thread after the load, so the view redraws with the new page.
			notebookContentView.refresh();
		}
	}

	/**
	 * Compares tasks submitted to AsyncTask's shared pool with completed ones; any gap, from
	 * UpdateBuffer or any other task, counts as updating, and an exception or error leaves the
	 * result false.
	 */
	public static boolean isUpdating () {
		boolean result = false;
		// Check for pending asynchronous updates:
		if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
			try {
				ThreadPoolExecutor tpe = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
				long completed = tpe.getCompletedTaskCount();
				long total = tpe.getTaskCount();
				long diff = total - completed;
				result = diff > 0;
			} catch (Exception | Error e) {}
		}
		return result;
	}

	public boolean isAvailable() {
		// Takes the flag and drops it at once, so the status is read only after no other call
		// holds it.
		synchronized (NotebookPageCache.class) {
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		classIsActive = true;
		}
		classIsActive = false;
		return status == Status.Available;
	}

	// returns true, if something was evicted
	public boolean request(int priority, boolean willBeUsed, boolean fastBitmapExport) {
		synchronized (NotebookPageCache.class) {
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		classIsActive = true;
		}
		boolean evictionOccurred = false;
		if (!buffersSetUp || isClosing) {
			classIsActive = false;
			return evictionOccurred;
		}
		// Available just takes the new priority; while loading, a caller that will use the page
		// waits for the load and searches anew only if the load ended in some status other than
		// Available.
		switch (status) {
			case Available:
				bufferPriority[whichBuffer] = priority;
				classIsActive = false;
				return evictionOccurred;
			case RequestedAndLoading:
				futurePriority = priority;
				if (willBeUsed) {
					while (buffersSetUp && !isClosing && status == Status.RequestedAndLoading)
						try {Thread.sleep(10);} catch (InterruptedException e) {}
				}
				if (!buffersSetUp || isClosing || status == Status.Available || status == Status.RequestedAndLoading) { // maybe changed the status while we were waiting
					classIsActive = false;
					return evictionOccurred;
				} // else look for space as if there was a request for it
				break;
			case Expendable:
			case RequestedButNoSpace: // perhaps space available
				break;
			default:
				classIsActive = false;
				return evictionOccurred;
		}

		// Take that page/surface, if it is still cached:
		int whichBuffer = -1;
		// Only an Expendable instance looks for its page in the pool, after waiting until it
		// points at no slot.
		if (status == Status.Expendable) {
			while (buffersSetUp && !isClosing && this.whichBuffer != -1)
				try {Thread.sleep(10);} catch (InterruptedException e) {}
			for (int i = 0; whichBuffer == -1 && i < bufferSize; i++)
				if (bufferPage[i] == page && bufferLayer[i] == layer)
					whichBuffer = i;
		}

		// A slot that still holds this page and layer is taken back without reading the file.
		if (whichBuffer != -1) {
			// Already cached, so just reuse it:
			this.whichBuffer = whichBuffer;
			bufferPriority[whichBuffer] = priority;
			status = bufferStatus[whichBuffer] = Status.Available;
			classIsActive = false;
			return evictionOccurred;
		}

		// Else take first free buffer:
		// Do not overwrite changes:
		for (int i = 0; whichBuffer == -1 && i < bufferSize; i++)
			if (bufferBitmap[i] != null && (bufferStatus[i] == Status.Expendable && !bufferChanged[i] || bufferStatus[i] == Status.Free))
				whichBuffer = i;
		// Go in for last chance also for changed pages, if they have been expendable:
		for (int i = 0; whichBuffer == -1 && i < bufferSize; i++)
			if (bufferBitmap[i] != null && (bufferStatus[i] == Status.Expendable || bufferStatus[i] == Status.Free))
				whichBuffer = i;
		// Go in to make it urgent:
		if (whichBuffer == -1 && willBeUsed) {
			// With no Free or Expendable slot, a caller that will use the page takes one from
			// another instance: first an unchanged slot of strictly lower priority, then a changed
			// one, then the same two passes with equal priority allowed.
			for (int i = 0; whichBuffer == -1 && i < bufferSize; i++)
				if (bufferBitmap[i] != null && (bufferStatus[i] == Status.Available || bufferStatus[i] == Status.RequestedAndLoading) && !bufferChanged[i] && bufferPriority[i] < priority)
					whichBuffer = i;
			if (whichBuffer == -1)
				for (int i = 0; whichBuffer == -1 && i < bufferSize; i++)
					if (bufferBitmap[i] != null && (bufferStatus[i] == Status.Available || bufferStatus[i] == Status.RequestedAndLoading) && bufferPriority[i] < priority)
						whichBuffer = i;
			if (whichBuffer == -1)
				for (int i = 0; whichBuffer == -1 && i < bufferSize; i++)
					if (bufferBitmap[i] != null && (bufferStatus[i] == Status.Available || bufferStatus[i] == Status.RequestedAndLoading) && !bufferChanged[i] && bufferPriority[i] <= priority)
						whichBuffer = i;
			if (whichBuffer == -1)
				for (int i = 0; whichBuffer == -1 && i < bufferSize; i++)
					if (bufferBitmap[i] != null && (bufferStatus[i] == Status.Available || bufferStatus[i] == Status.RequestedAndLoading) && bufferPriority[i] <= priority)
						whichBuffer = i;

			if (whichBuffer != -1) {
				// Releases the owner as if it had called expendable(); an Available owner gives up
				// the slot at once, while a loading one only gives it up when its read ends.
				if (bufferNotebookPage[whichBuffer] != null)
					bufferNotebookPage[whichBuffer].expendableInternalVersion();
				// 100 rounds of 10 ms limit the wait for the owner to about one second; if the
				// slot is still not Expendable by then it is left alone and the request ends as
				// RequestedButNoSpace.
				int safeCounter = 100;
				while (buffersSetUp && !isClosing && bufferStatus[whichBuffer] != Status.Expendable && --safeCounter > 0)
					try {Thread.sleep(10);} catch (InterruptedException e) {}
				if (bufferStatus[whichBuffer] == Status.Expendable)
					evictionOccurred = true;
				else
					whichBuffer = -1;
			}
		}

		// If a buffer has been found, load it from file:
		if (whichBuffer != -1) {
			// Kept so the previous contents can be written back under their own page and layer
			// before the read overwrites the bitmap.
			Status oldBufferStatus = bufferStatus[whichBuffer];
			int oldBufferPage = bufferPage[whichBuffer];
			int oldBufferLayer = bufferLayer[whichBuffer];
			// Reset so the load ends Available unless expendable() is called while it runs.
			futureStatus = Status.Available;
			futurePriority = priority;
			// Claims the slot before any file work, so the free-slot searches of other requests
			// pass over it.
			NotebookPageCache.this.whichBuffer = whichBuffer;
			status = bufferStatus[whichBuffer] = Status.RequestedAndLoading;
			bufferPage[whichBuffer] = page;
			bufferLayer[whichBuffer] = layer;
			bufferPriority[whichBuffer] = priority;
			if (willBeUsed) {
				// Only an Expendable slot can hold another page's unsaved changes; a Free slot has
				// nothing to write.
				if (oldBufferStatus == Status.Expendable && bufferChanged[whichBuffer])
					writeBitmapStatus = notebook.writeBitmapToFile(bufferBitmap[whichBuffer], oldBufferPage, oldBufferLayer, useRawBitmap && fastBitmapExport);
				else
					writeBitmapStatus = true;
				bufferChanged[whichBuffer] = false;
				readBitmapStatus = notebook.readBitmapFromFile(bufferBitmap[whichBuffer], bufferPage[whichBuffer], bufferLayer[whichBuffer], !fastBitmapExport);
				// futurePriority may have been raised by another request() for this instance
				// during the read.
				bufferPriority[whichBuffer] = futurePriority;
				bufferNotebookPage[whichBuffer] = NotebookPageCache.this;
				if (futureStatus == Status.Expendable) {
					status = bufferStatus[whichBuffer] = Status.Expendable;
					NotebookPageCache.this.whichBuffer = -1;
				} else
					status = bufferStatus[whichBuffer] = Status.Available;
			} else {
				// save old buffer (status == Status.Expendable), if changed:
				// load new buffer in background:
				bufferUpdateRunningInBackground[whichBuffer] = true;
				// The previous page and layer are passed explicitly because bufferPage and
				// bufferLayer already hold the new ones.
				new UpdateBuffer().execute(oldBufferStatus == Status.Expendable && bufferChanged[whichBuffer] ?  1 : 0, oldBufferPage, oldBufferLayer, whichBuffer);
			}
		} else {
			// No slot was found, so both I/O statuses are reset to success and a later request()
			// retries the search.
			status = Status.RequestedButNoSpace;
			readBitmapStatus = true;
			writeBitmapStatus = true;
		}
		classIsActive = false;
		return evictionOccurred;
	}

	// used by request() while the lock is already held; not to be called from outside
	private void expendableInternalVersion() {
		// Same transitions as expendable(), without taking the flag, because request() calls it on
		// the evicted owner while request() already holds the flag.
		switch (status)	{
			case Free:
				break;
			case RequestedAndLoading:
				futureStatus = Status.Expendable;
				break;
			case Available:
				int whichBufferTemp = whichBuffer;
				status = Status.Expendable;
				if (whichBufferTemp != -1)
					bufferStatus[whichBufferTemp] = Status.Expendable;
				whichBuffer = -1;
				break;
			case Expendable:
				break;
			case RequestedButNoSpace:
				status = Status.Expendable;
				break;
		}
	}

	/**
	 * Gives up the slot while keeping its bitmap, page and changes, so a later request() for the
	 * same page can take it back unread; during a load it only marks the slot to be released when
	 * the load finishes.
	 */
	public void expendable()	{
		synchronized (NotebookPageCache.class) {
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		classIsActive = true;
		}
		if (!buffersSetUp || isClosing) {
			classIsActive = false;
			return;
		}
		switch (status)	{
			case Free:
				break;
			case RequestedAndLoading:
				futureStatus = Status.Expendable;
				break;
			case Available:
				int whichBufferTemp = whichBuffer;
				status = Status.Expendable;
				if (whichBufferTemp != -1)
					bufferStatus[whichBufferTemp] = Status.Expendable;
				whichBuffer = -1;
				break;
			case Expendable:
				break;
			case RequestedButNoSpace:
				status = Status.Expendable;
				break;
		}
		classIsActive = false;
	}

	/**
	 * Marks the slot dirty only while Available; flush() or a later reuse of the slot writes it to
	 * file.
	 */
	public void changed()	{
		synchronized (NotebookPageCache.class) {
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		classIsActive = true;
		}
		if (buffersSetUp && !isClosing && status == Status.Available)
			bufferChanged[whichBuffer] = true;
		classIsActive = false;
	}

	/**
	 * Counts changed slots that are Available or Expendable and returns true while the count is at
	 * most the limit; with smallLimit 3 on API 21, four changed slots give false.
	 */
	public boolean isFlushable(int smallLimit, int largeLimit) {
		boolean isFlushable = false;
		synchronized (NotebookPageCache.class) {
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		classIsActive = true;
		}
		int counter = 0;
		for (int i = 0; i < bufferSize; i++)
			if (bufferBitmap[i] != null && (bufferStatus[i] == Status.Available || bufferStatus[i] == Status.Expendable) && bufferChanged[i])
				counter++;
		if (counter > (useRawBitmap ? smallLimit : largeLimit))
			isFlushable = false;
		else
			isFlushable = true;
		classIsActive = false;
		return isFlushable;
	}

	/**
	 * Writes each changed Available or Expendable slot and ANDs the results into
	 * writeBitmapStatus, so any failed write leaves it false; returns true if at least one slot
	 * was written.
	 */
	public boolean flush(boolean fastBitmapExport) {
		synchronized (NotebookPageCache.class) {
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		classIsActive = true;
		}
		fastBitmapExport = useRawBitmap && fastBitmapExport;
		boolean flushed = false;
		writeBitmapStatus = true;
		for (int i = 0; i < bufferSize; i++)
			if (bufferBitmap[i] != null && (bufferStatus[i] == Status.Available || bufferStatus[i] == Status.Expendable) && bufferChanged[i])	{
				writeBitmapStatus &= notebook.writeBitmapToFile(bufferBitmap[i], bufferPage[i], bufferLayer[i], fastBitmapExport);
				bufferChanged[i] = false;
				flushed = true;
			}
		classIsActive = false;
		return flushed;
	}

	public boolean getWriteBitmapStatus() {
		return writeBitmapStatus;
	}

	public boolean getReadBitmapStatus() {
		return readBitmapStatus;
	}

	/**
	 * Waits for the flag without taking it and returns null unless this instance is Available.
	 */
	public Bitmap getBitmap()	{
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		return buffersSetUp && !isClosing && status == Status.Available ? bufferBitmap[whichBuffer] : null;
	}

	// resets all buffers without releasing their bitmaps, if requested
	public void free(boolean forceCloseSMMBuffer) {
		synchronized (NotebookPageCache.class) {
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		classIsActive = true;
		}
		if (forceCloseSMMBuffer) {
			abortUpdatesRunningInBackground = true;
			for (int i = 0; i < bufferSize; i++)	{
				while (bufferUpdateRunningInBackground[i]) // check if a background update is running and wait until it has finished before going out
					try {Thread.sleep(10);} catch (InterruptedException e) {}
				bufferStatus[i] = Status.Free;
				bufferPage[i] = 0;
				bufferLayer[i] = 0;
				bufferChanged[i] = false;
				bufferPriority[i] = -1;
				bufferUpdateRunningInBackground[i] = false;
				bufferNotebookPage[i] = null;
			}
			abortUpdatesRunningInBackground = false;
		}
		status = Status.Expendable;
		whichBuffer = -1;
		classIsActive = false;
	}

	/**
	 * isClosing makes request(), expendable() and changed() return at once and running loads give
	 * up; after those loads finish, the bitmaps are recycled and the arrays dropped. bufferSize 0
	 * makes the next constructor rebuild the pool.
	 */
	public void close() {
		synchronized (NotebookPageCache.class) {
		while (classIsActive)
			try {Thread.sleep(10);} catch (InterruptedException e) {}
		classIsActive = true;
		}
		isClosing = true;
		abortUpdatesRunningInBackground = true;
		for (int i = 0; i < bufferSize; i++)	{
			while (bufferUpdateRunningInBackground[i]) // check if a background update is running and wait until it has finished before going out
				try {Thread.sleep(10);} catch (InterruptedException e) {}
			if (bufferBitmap[i] != null && !bufferBitmap[i].isRecycled())
				bufferBitmap[i].recycle();
			bufferBitmap[i] = null;
		}
		abortUpdatesRunningInBackground = false;
		buffersSetUp = false;
		bufferSize = 0;
		bufferStatus = null;
		bufferPage = null;
		bufferLayer = null;
		bufferChanged = null;
		bufferPriority = null;
		bufferBitmap = null;
		bufferUpdateRunningInBackground = null;
		bufferNotebookPage = null;
		isClosing = false;
		classIsActive = false;
	}

	/**
	 * notebook and notebookContentView are static, so each new instance replaces them for all
	 * instances; the pool is built only when bufferSize is 0.
	 */
	public NotebookPageCache (Context context, Notebook thisNotebook, NotebookContentView thisNotebookContentView, int thisPage, int thisLayer) {
		notebook = thisNotebook;
		notebookContentView = thisNotebookContentView;
		// Set up buffers, if not yet done:
		if (bufferSize == 0) {
			int paperWidth = thisNotebook.getPaperWidth();
			int paperHeight = thisNotebook.getPaperHeight();
			boolean smallerPageCache = LectureNotesPrefs.getSmallerPageCache(context);
			if (smallerPageCache)
				bufferSize = minimalBufferSize;
			else {
				bufferSize = (int)(typicalMemoryConsumption / ((long) (paperWidth + 1) * (paperHeight + 1)));
				if (LectureNotesPrefs.getLargerPageCache(context))
					bufferSize = Math.max(bufferSize, minimalBufferSizeLargerPageCache);
				else
					bufferSize = Math.max(bufferSize, minimalBufferSize);
				bufferSize = Math.min(bufferSize, maximalBufferSize);
			}
			bufferStatus = new Status[bufferSize];
			bufferPage = new int[bufferSize];
			bufferLayer = new int[bufferSize];
			bufferChanged = new boolean[bufferSize];
			bufferPriority = new int[bufferSize];
			bufferBitmap = new Bitmap[bufferSize];
			bufferUpdateRunningInBackground = new boolean[bufferSize];
			bufferNotebookPage = new NotebookPageCache[bufferSize];
			for (int i = 0; i < bufferSize; i++) {
				bufferStatus[i] = Status.Free;
				bufferPage[i] = 0;
				bufferLayer[i] = 0;
				bufferChanged[i] = false;
				bufferPriority[i] = -1;
				bufferBitmap[i] = null;
				// When the paper size is not positive or allocation runs out of memory, the slot's
				// bitmap stays null and every slot search skips it.
				if (paperWidth > 0 && paperHeight > 0)
					try {
						bufferBitmap[i] = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
					} catch (OutOfMemoryError e) {
						try {
							Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
						} catch (Exception e2) {} catch (Error e2) {}
					}
				bufferUpdateRunningInBackground[i] = false;
				bufferNotebookPage[i] = null;
			}
			buffersSetUp = true;
			isClosing = false;
			classIsActive = false;
			abortUpdatesRunningInBackground = false;
		}
		// A new instance starts Expendable with no slot, so its first request() looks for its page
		// among the slots.
		status = Status.Expendable;
		page = thisPage;
		layer = thisLayer;
		whichBuffer = -1;
	}
}
