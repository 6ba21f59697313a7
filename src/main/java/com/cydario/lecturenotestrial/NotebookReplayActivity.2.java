package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

public class NotebookReplayActivity extends Activity
    implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener, RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener, RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {

  private static final boolean log = false;

  private Notebook notebook = null;

  private boolean keepZoomActive = false;
  private float minZoom;
  private float maxZoom;
  private float keepZoomActiveOldZoom = 1f;
  private boolean showZoomAnimation = true;

  private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

  private boolean permanentlyDisplayScrollBars = false;
  private boolean overScrollTypeStretch = true;
  private long scrollEffectCounter = 0;
  private long overScrollEffectCounter = 0;
  private Notebook.PaperFit zoomInOrOutOldPaperFit = Notebook.PaperFit.Width;
  private float zoomInOrOutX = 0f;
  private float zoomInOrOutY = 0f;
  private float zoomInOrOutOldZoom = 1f;
  private float zoomInOrOutNewZoom = 1f;
  private long zoomEffectCounter = 0;

  private boolean acceptMotionSelectedAndKeyEvents = false;
  private boolean autoScroll = true;

  private Menu mainMenu = null;
  private MenuItem fitWidthItem = null;
  private MenuItem fitHeightItem = null;
  private MenuItem zoomedItem = null;
  private MenuItem searchItem = null;
  private MenuItem searchForPageItem = null;
  private boolean menuItemsSet = false;

  private NotebookContentView notebookContentView = null;
  private BackSpringer backSpringer = null;

  private int menuIconShift = 0;
  private final MenuIconDrawableCache menuIconDrawableCache = new MenuIconDrawableCache(50);

  private void fadeOutPageInFocusAndScrollBarsDelayed() {
    notebookContentView.postDelayed(
      new Runnable() {
        // Each delayed action captures the counter value at scheduling time. If the counter has
        // changed when it runs, newer activity happened and the action does nothing.
        private final long actionScrollEffectCounter = scrollEffectCounter;
        @Override
        public void run() {
          // The notebook is null once the activity is shut down, and pending runnables must not
          // touch the view then.
          if (notebook == null) return;
          if (actionScrollEffectCounter == scrollEffectCounter) {
            notebookContentView.hidePageInFocus();
            notebookContentView.refreshPageInFocus();
          }
        }
      },
      1000
    );

    // Scroll bars that are displayed permanently are never faded. The fade starts 2 s after the
    // last scroll, later than the 1 s page-marker hide.
    if (!permanentlyDisplayScrollBars) {
      notebookContentView.postDelayed(
          new Runnable() {
            private final long actionScrollEffectCounter = scrollEffectCounter;
            private final float fadeOutFactor = 0.7f;
            private int effectStep = 10;
            private long currentTime = 0;
            @Override
            public void run() {
              if (notebook == null) return;
              if (actionScrollEffectCounter == scrollEffectCounter) {
                effectStep--;
                if (effectStep > 0) {
                  // Fade runs about every 20 ms for 9 reductions and then clears to zero. If a
                  // frame is late, the factor is raised to the elapsed multiple of 20 ms, so a 40
                  // ms gap applies 0.7² = 0.49. The exponent is at least 1.
                  float factor = (currentTime == 0) ? fadeOutFactor : FloatMath.pow(fadeOutFactor, Math.max((AnimationUtils.currentAnimationTimeMillis() - currentTime) / 20f, 1));
                  notebookContentView.reduceScrollBars(factor);
                  currentTime = AnimationUtils.currentAnimationTimeMillis();
                  notebookContentView.postDelayed(this, 20);
                }
                else
                  notebookContentView.setScrollBars(0f);
                notebookContentView.refreshScrollBars();
              }
            }
          },
          2000
      );
    }
  }

  private void fadeOutZoomLevel() {
    notebookContentView.postDelayed(
        new Runnable() {
          private final long actionZoomEffectCounter = zoomEffectCounter;
          @Override
          public void run() {
            if (notebook == null) return;
            if (actionZoomEffectCounter == zoomEffectCounter) {
              notebookContentView.hideZoomLevel();
              notebookContentView.refreshZoomLevel();
            }
          }
        },
        1000
    );
  }

  private void retractOrFadeOutOverScroll() {
    // Stretch-type overscroll springs back through backSpringer. Every other type, or a missing
    // springer, fades the glow out geometrically.
    if (overScrollTypeStretch && backSpringer != null)
      backSpringer.start();
    else {
      notebookContentView.postDelayed(
          new Runnable() {
            private final long actionOverScrollEffectCounter = overScrollEffectCounter;
            private final float fadeOutFactor = 0.7f;
            private int effectStep = 10;
            private long currentTime = 0;
            @Override
            public void run() {
              if (notebook == null) return;
              if (actionOverScrollEffectCounter == overScrollEffectCounter) {
                effectStep--;
                if (effectStep > 0) {
                  // This is the same frame-time-compensated 0.7 decay as the scroll-bar fade,
                  // applied to both overscroll strengths.
                  float factor = (currentTime == 0) ? fadeOutFactor : FloatMath.pow(fadeOutFactor, Math.max((AnimationUtils.currentAnimationTimeMillis() - currentTime) / 20f, 1));
                  notebookContentView.reduceOverScrollStrength(factor);
                  notebookContentView.reduceOverScrollStrengthPrime(factor);
                  currentTime = AnimationUtils.currentAnimationTimeMillis();
                  notebookContentView.postDelayed(this, 20);
                }
                else {
                  notebookContentView.setOverScrollStrength(0f);
                  notebookContentView.setOverScrollStrengthPrime(0f);
                }
                notebookContentView.refresh();
              }
            }
          },
          20
      );
    }
  }

  /**
   * Finishes a zoom: it stores the target zoom, corrects the offset, and turns input and remote
   * control back on. It also restarts the fade-out timers for the page marker, scroll bars and
   * zoom level.
   */
  private void zoomInOrOutFinal() {
    if (notebook == null) return;
    float oldZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
    // The Width and Height fits simply adopt the new zoom. The zoomed fits keep the new zoom only
    // when keepZoomActive is set, and then remember the previous zoom. Otherwise they fall back to
    // the plain fit and restore the old zoom.
    switch (zoomInOrOutOldPaperFit) {
      case WidthZoom:
        if (keepZoomActive) {
          notebook.setPaperZoom(zoomInOrOutNewZoom);
          keepZoomActiveOldZoom = zoomInOrOutOldZoom;
        }
        else {
          notebook.setPaperFit(Notebook.PaperFit.Width);
          notebook.setPaperZoom(zoomInOrOutOldZoom);
        }
        break;
      case HeightZoom:
        if (keepZoomActive) {
          notebook.setPaperZoom(zoomInOrOutNewZoom);
          keepZoomActiveOldZoom = zoomInOrOutOldZoom;
        }
        else {
          notebook.setPaperFit(Notebook.PaperFit.Height);
          notebook.setPaperZoom(zoomInOrOutOldZoom);
        }
        break;
      case Height:
        notebook.setPaperZoom(zoomInOrOutNewZoom);
        break;
      default:
        notebook.setPaperZoom(zoomInOrOutNewZoom);
        break;
    }
    // This uses the same fixed-point offset correction as the animation steps, now from the
    // clamped current zoom to the final target.
    float factor = zoomInOrOutNewZoom / oldZoom - 1f;
    notebookContentView.setScaledOffset(
        notebookContentView.getScaledOffsetX() + factor * zoomInOrOutX,
        notebookContentView.getScaledOffsetY() + factor * zoomInOrOutY
    );
    if (autoScroll)
      notebookContentView.enableRemoteControl();
    notebookContentView.refresh();
    acceptMotionSelectedAndKeyEvents = true;
    // Bumping the counters invalidates any fade-out runnables still pending, so only the ones
    // scheduled below take effect.
    scrollEffectCounter++;
    fadeOutPageInFocusAndScrollBars();
    zoomEffectCounter++;
    fadeOutZoomLevel();
  }

  /**
   * Input and remote control stay off until zoomInOrOutFinal runs. This stops the offset from
   * being changed while the zoom is animating.
   */
  private void zoomInOrOut() {
    acceptMotionSelectedAndKeyEvents = false;
    notebookContentView.disableRemoteControl();
    scrollEffectCounter++;
    zoomEffectCounter++;
    if (showZoomAnimation) {
      notebookContentView.post(
        new Runnable() {
          private final long actionZoomEffectCounter = zoomEffectCounter;
          private final float zoomInOrOutZoomRatio = zoomInOrOutNewZoom / zoomInOrOutOldZoom;
          // number of animation steps grows with the zoom ratio, at most 10
          private final int zoomInOrOutSteps = (zoomInOrOutZoomRatio != 1f) ? Math.min(10, (int) (Math.abs(FloatMath.log(zoomInOrOutZoomRatio)) / 0.0434294f)) : 0;
          // Per-step factor is the steps-th root of the ratio, so the zoom reaches the target
          // geometrically; with 9 steps from 1.5 each step multiplies by about 1.046. Zero steps
          // would divide by zero, so the factor is 1 then.
          private final float zoomInOrOutZoomFactor = (zoomInOrOutSteps != 0f) ? FloatMath.pow(zoomInOrOutZoomRatio, 1f / zoomInOrOutSteps) : 1f;
          private int zoomInOrOutStep = zoomInOrOutSteps;
          private float newZoom = zoomInOrOutOldZoom;
          @Override
          public void run() {
            if (notebook == null) return;
            if (actionZoomEffectCounter == zoomEffectCounter) {
              notebookContentView.showPageInFocus();
              notebookContentView.showZoomLevel();
              // The step is decremented before it is tested, so a run of n steps applies the
              // factor only n-1 times. zoomInOrOutFinal then sets the exact target zoom.
              zoomInOrOutStep--;
              if (zoomInOrOutStep > 0) {
                // The current zoom is clamped to minZoom..maxZoom so the offset correction is
                // computed against the zoom actually in effect, not an out-of-range stored value.
                float oldZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                newZoom *= zoomInOrOutZoomFactor;
                notebook.setPaperZoom(newZoom);
                // Offsets are shifted by (new/old - 1) times the zoom center. This keeps the point
                // at zoomInOrOutX/Y fixed on screen; e.g. going from 1 to 2 at x=100 adds 100 to
                // the scaled offset.
                float factor = newZoom / oldZoom - 1f;
                notebookContentView.setScaledOffset(
                    notebookContentView.getScaledOffsetX() + factor * zoomInOrOutX,
                    notebookContentView.getScaledOffsetY() + factor * zoomInOrOutY
                );
                notebookContentView.refresh();
                notebookContentView.post(this);
              }
              else
                zoomInOrOutFinal();
            }
            else
              zoomInOrOutFinal();
          }
        }
      );
    }
    else {
      notebookContentView.showPageInFocus();
      notebookContentView.showZoomLevel();
      zoomInOrOutFinal();
    }
  }

  @Override
  public void onPreDraw() {
    float x = getSharedPreferences("LectureNotes", 0)
        .getFloat("NotebookReplay:offsetX", 0f);
    float y = getSharedPreferences("LectureNotes", 0)
        .getFloat("NotebookReplay:offsetY", 0f);
    notebookContentView.setOffset(x, y);
    notebookContentView.setOnPreDrawListener(null);
  }

  @Override
  public boolean onPageOrLayerInFocusOrTextLayerChanged(int pageNumberInFocus, int layerNumberInFocus, int textLayerNumberInFocus) {
    // Menu callbacks arrive before the menu items are assigned, and they are ignored until then.
    if (!menuItemsSet) return false;
    if (notebook != null) {
      // A notebook without pages hides and disables the fit group and search. Search is also
      // hidden when there are no recordings.
      if (notebook.hasAtLeastOnePage()) {
        mainMenu.setGroupVisible(R.id.notebookreplay_fit, true);
        mainMenu.setGroupEnabled(R.id.notebookreplay_fit, true);
        fitWidthItem.setVisible(true).setEnabled(true);
        fitHeightItem.setVisible(true).setEnabled(true);
        zoomedItem.setVisible(true).setEnabled(true);
        switch (notebook.getPaperFit()) {
          case WidthZoom:
            fitWidthItem.setChecked(true);
            zoomedItem.setChecked(true);
            break;
          case Height:
            fitHeightItem.setChecked(true);
            zoomedItem.setChecked(false);
            break;
          case HeightZoom:
            fitHeightItem.setChecked(true);
            zoomedItem.setChecked(true);
            break;
          default:
            fitWidthItem.setChecked(true);
            zoomedItem.setChecked(false);
            break;
        }
        searchForPageItem.setTitle(getString(R.string.notebookreplay_search_recordings_for_page_label, pageNumberInFocus));
        boolean hasRecordings = notebook.getNumberOfRecordings() > 0;
        searchItem.setVisible(hasRecordings).setEnabled(hasRecordings);
        searchForPageItem.setVisible(hasRecordings).setEnabled(hasRecordings);
      }
      else {
        mainMenu.setGroupVisible(R.id.notebookreplay_fit, false);
        mainMenu.setGroupEnabled(R.id.notebookreplay_fit, false);
        fitWidthItem.setVisible(false).setEnabled(false);
        fitHeightItem.setVisible(false).setEnabled(false);
        zoomedItem.setVisible(false).setEnabled(false);
        searchItem.setVisible(false).setEnabled(false);
        searchForPageItem.setVisible(false).setEnabled(false);
      }
      return true;
    }
    else
      return false;
  }

  private void setAppIcon() {
    // Action bar icons are only replaced on API level 14 and above.
    if (Build.VERSION.SDK_INT < 14) return;
    Drawable d0 = LectureNotes.getDrawable(this, R.mipmap.ic_launcher3);
    try {
      boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
      Bitmap bitmap = null;
      // Image covers reuse a cached icon file when one exists. Otherwise the cover is rendered
      // below and then written back to that file.
      if (!useElaborateIcons && (
          notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphic ||
          notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
          notebook.getCoverStyle() == Notebook.CoverStyle.Image ||
          notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithoutLabel
          ))
        bitmap = notebook.readIconBitmapFromFile();
      if (bitmap == null) {
        View v = null;
        // Cover is rendered at 200 wide. Its height is 280, or 200 for elaborate icons.
        int h = 280;
        if (useElaborateIcons) {
          BitmapCoverWithNameView b = new BitmapCoverWithNameView(this, 1f, 0f);
          v = b;
          b.setNotebook(notebook);
          b.doNotDrawBackground();
          h = 200;
        }
        else {
          NotebookCoverView c = new NotebookCoverView(this);
          v = c;
          c.setNotebook(notebook);
          c.doNotDrawBackground();
          c.doNotDrawNumberOfPages();
          c.setTextSize(1f);
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(200, h));
        v.layout(0, 0, 200, h);
        Bitmap b0 = Bitmap.createBitmap(200, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b0));
        if (useElaborateIcons) {
          ((BitmapCoverWithNameView) v).destroy();
        }
        else {
          ((NotebookCoverView) v).destroy();
        }
        // The render is halved twice, 200 → 100 → 50 wide, with filtering. This gives smoother
        // results than one large downscale.
        Bitmap b1 = Bitmap.createBitmap(100, h / 2, Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(b1);
        Rect r0 = new Rect(0, 0, 200, h);
        Rect r1 = new Rect(0, 0, 100, h / 2);
        c1.drawBitmap(b0, r0, r1, bitmapFilterDither);
        b0.recycle();
        Bitmap b2 = Bitmap.createBitmap(50, h / 4, Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(b2);
        r0.set(0, 0, 100, h / 2);
        r1.set(0, 0, 50, h / 4);
        c2.drawBitmap(b1, r0, r1, bitmapFilterDither);
        b1.recycle();
        int w = d0.getIntrinsicWidth();
        int ih = d0.getIntrinsicHeight();
        r0.set(0, 0, 50, h / 4);
        // The scaled cover is centered horizontally in an icon-sized bitmap at the launcher icon's
        // full height. w2 is the horizontal slack and w3 the margin on each side; e.g. w=96,
        // ih=96, h=280 gives a width of about 68 and margins of 14.
        int w2 = w - (int) ((float) ih / h * 200);
        int w3 = w2 / 2;
        r1.set(w3, 0, w - w3, ih);
        bitmap = Bitmap.createBitmap(w, ih, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(b2, r0, r1, bitmapFilterDither);
        b2.recycle();
        if (!useElaborateIcons && (
          notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphic ||
            notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
            notebook.getCoverStyle() == Notebook.CoverStyle.Image ||
            notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithoutLabel
          ))
          notebook.writeIconBitmapToFile(bitmap);
        else {
          // The overlay variant depends on whether the cover color is very dark. It is drawn
          // smaller and offset differently for elaborate icons.
          Drawable d1 = LectureNotes.getDrawable(this, ColorTools.isColorVeryDark(notebook.getCoverColor()) ? R.mipmap.ic_launcher5 : R.mipmap.ic_launcher4);
          if (useElaborateIcons) {
            d1.setBounds(0, 0, (int) (d1.getIntrinsicWidth() * 0.8f), (int) (d1.getIntrinsicHeight() * 0.8f));
            c.translate(d1.getIntrinsicWidth() * 0.01f, d1.getIntrinsicHeight() * 0.13f);
          }
          else {
            d1.setBounds(0, 0, (int) (d1.getIntrinsicWidth() * 0.9f), (int) (d1.getIntrinsicHeight() * 0.9f));
            c.translate(d1.getIntrinsicWidth() * 0.05f, d1.getIntrinsicHeight() * 0.08f);
          }
          d1.draw(c);
        }
      }
      BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), bitmap);
      getActionBar().setIcon(iconDrawable);
    }
    catch(Exception e) {
      getActionBar().setIcon(d0);
    }
    catch(Error e) {
      getActionBar().setIcon(d0);
    }
  }

  private MenuItem setMenuIcon(MenuItem item, int resId) {
    // The active trash and share icons are requested with the cache's flag set to true. All other
    // icons use false.
    item.setIcon(menuIconDrawableCache.getDrawable(resId, (resId == R.drawable.ic_menu_trash_active || resId == R.drawable.ic_menu_share_active)));
    return item;
  }

  /**
   * Only bitmap icons are rewrapped. When menuIconShift is positive they are drawn shifted by that
   * amount, and otherwise they are rewrapped unshifted.
   */
  private void updateMenuIcons(MenuItem[] items) {
    Resources res = getResources();
    for (MenuItem item: items) {
      Drawable itemIcon = item.getIcon();
      if (itemIcon instanceof BitmapDrawable) {
        Bitmap itemIconBitmap = ((BitmapDrawable) itemIcon).getBitmap();
        if (menuIconShift > 0)
          item.setIcon(new ShiftBitmapDrawable(res, itemIconBitmap, menuIconShift));
        else
          item.setIcon(new BitmapDrawable(res, itemIconBitmap));
      }
    }
  }

}
