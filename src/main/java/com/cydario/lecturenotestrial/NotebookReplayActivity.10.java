package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.OverScroller;

public class NotebookReplayActivity extends Activity
		implements NotebookContentView.OnPreDrawListener,
		NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener, RecordingAdapter.OnAcceptEventTalker,
		RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener,
		RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {

	private int activeIconColor = 0;

	private NotebookContentView notebookContentView = null;

	private int menuIconShift = 0;


	private enum InputToolType {
		Finger, Stylus, Mouse
	}


	private static class MenuIconDrawable {
		public final int id;
		public final int menuIconShift;
		public final Drawable drawable;

		public MenuIconDrawable(int id, int menuIconShift, Drawable drawable) {
			super();
			this.id = id;
			this.menuIconShift = menuIconShift;
			this.drawable = drawable;
		}
	}


	private class MenuIconDrawableCache {
		private final MenuIconDrawable[] menuIconDrawables;


		public MenuIconDrawableCache(int cacheSize) {
			menuIconDrawables = new MenuIconDrawable[cacheSize];
			for (int i = 0; i < cacheSize; i++) {
				menuIconDrawables[i] = null;
			}
		}


		public Drawable getDrawable(int id, boolean createCompound) {
			// look for a cached drawable with the same id and the current icon shift
			MenuIconDrawable compatMenuIconDrawable = null;
			int i = 0;
			while (compatMenuIconDrawable == null && i < menuIconDrawables.length
					&& menuIconDrawables[i] != null) {
				// Cache lookup stops at the first empty slot, because slots are only ever filled
				// in order; a hit needs both the resource id and the current menuIconShift, so a
				// shift change yields a new entry.
				if (menuIconDrawables[i].id == id
						&& menuIconDrawables[i].menuIconShift == menuIconShift) {
					compatMenuIconDrawable = menuIconDrawables[i];
				} else {
					i++;
				}
			}
			if (compatMenuIconDrawable == null) {
				Drawable drawable = null;
				if (menuIconShift > 0) {
					Resources resources = getResources();
					// A shifted drawable needs a decodable bitmap; if decoding returns null the
					// unshifted drawable is used instead.
					Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
					if (bitmap != null) {
						drawable = new ShiftBitmapDrawable(resources, bitmap, menuIconShift);
					} else {
						drawable = LectureNotes.getDrawable(NotebookReplayActivity.this, id);
					}
				} else {
					drawable = LectureNotes.getDrawable(NotebookReplayActivity.this, id);
				}
				// Tinting with activeIconColor needs API 21 or later and is applied only on first
				// creation, so a cached drawable keeps the tint and the createCompound value it
				// was built with.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && createCompound) {
					drawable.setTint(activeIconColor);
				}
				compatMenuIconDrawable = new MenuIconDrawable(id, menuIconShift, drawable);

				// store in the first free slot, if any
				if (i < menuIconDrawables.length) {
					menuIconDrawables[i] = compatMenuIconDrawable;
				}
			}
			return compatMenuIconDrawable.drawable;
		}
	}


	private class BackSpringer implements Runnable {
		private int lastOverScrollStrength = 0;
		private int lastOverScrollStrengthPrime = 0;
		private boolean forceFinished = false;
		private final OverScroller overScroller = new OverScroller(NotebookReplayActivity.this);


		public BackSpringer() {
		}


		public void start() {
			lastOverScrollStrength = (int)notebookContentView.getOverScrollStrength();
			lastOverScrollStrengthPrime = (int)notebookContentView.getOverScrollStrengthPrime();
			// Springs the current strengths back to zero, using the overscroll strength and its
			// prime as the x and y positions.
			overScroller.springBack(
					lastOverScrollStrength, lastOverScrollStrengthPrime,
					0, 0,0, 0);
			forceFinished = false;
			notebookContentView.post(this);
		}


		@Override
		public void run() {
			// Each run advances the spring one step and reposts itself while it still moves; the
			// view is refreshed only when a strength changed.
			if (!overScroller.isFinished()) {
				boolean moving = overScroller.computeScrollOffset();
				int strength = overScroller.getCurrX();
				int strengthPrime = overScroller.getCurrY();
				if (lastOverScrollStrength
						!= strength || lastOverScrollStrengthPrime
						!= strengthPrime) {
					notebookContentView.setOverScrollStrength(strength);
					notebookContentView.setOverScrollStrengthPrime(strengthPrime);
					notebookContentView.refresh();
					lastOverScrollStrength = strength;
					lastOverScrollStrengthPrime = strengthPrime;
				}
				if (moving) {
					notebookContentView.post(this);
				} else {
					notebookContentView.setOverScrollStrength(0);
					notebookContentView.setOverScrollStrengthPrime(0);
					notebookContentView.refresh();
				}
			} else if (!forceFinished) {
				notebookContentView.setOverScrollStrength(0);
				notebookContentView.setOverScrollStrengthPrime(0);
				notebookContentView.refresh();
			}
		}


		public boolean isFinished() {
			return overScroller.isFinished();
		}


		public void forceFinished() {
			forceFinished = true;
			if (!overScroller.isFinished()) {
				overScroller.forceFinished(true);
			}
		}


		/**
		 * Unlike forceFinished, this zeroes both strengths but does not refresh the view.
		 */
		public void forceFinishedAndReset() {
			forceFinished = true;
			if (!overScroller.isFinished()) {
				overScroller.forceFinished(true);
			}
			notebookContentView.setOverScrollStrength(0);
			notebookContentView.setOverScrollStrengthPrime(0);
		}
	}

}
