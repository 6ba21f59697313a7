/*
 * Renders a notebook or folder cover into a bitmap the size of a launcher icon, saves it through
 * the notebook or folder, and returns it, or null if anything throws. Both methods follow the same
 * steps. They draw an off-screen cover view at 200×200 for a small icon or 200×280 otherwise, and
 * halve it twice with filtering and dithering. They then draw the quarter-size image into a bitmap
 * of the launcher icon's intrinsic size, stretched to full height and centred horizontally at the
 * cover's aspect ratio. The methods differ only in the launcher mipmap and the cover view class.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class NotebookFolderIcon {
    
    /**
     * Shared by every scaling draw: bitmap filtering smooths each reduction and dithering softens
     * banding. It is never modified, so one static instance serves both methods.
     */
    private static final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    
    
    @SuppressWarnings("deprecation")
    public static Bitmap getNotebookIcon(Context context, Notebook notebook, boolean smallIcon) {
        try {
            // launcher icon, its size defines the size of the result
            Drawable launcherIconDrawable = LectureNotes.getDrawable(context, R.mipmap.ic_launcher1);

            View view;
            int frontWidth;
            int frontHeight;
            // Small icons use a square name cover without background. Large ones use the full
            // cover without background or page count, in a 200×280 portrait frame.
            if (smallIcon) {
                view = new BitmapCoverWithNameView(context, 1.0f, 0.0f);
                ((BitmapCoverWithNameView) view).setNotebook(notebook);
                ((BitmapCoverWithNameView) view).doNotDrawBackground();
                frontWidth = 200;
                frontHeight = 200;
            } else {
                view = new NotebookCoverView(context);
                ((NotebookCoverView) view).setNotebook(notebook);
                ((NotebookCoverView) view).doNotDrawBackground();
                ((NotebookCoverView) view).doNotDrawNumberOfPages();
                ((NotebookCoverView) view).setTextSize(1.0f);
                frontWidth = 200;
                frontHeight = 280;
            }

            // The view is never attached to a window, so it gets layout params and is laid out by
            // hand; without the layout it would have zero size and draw nothing.
            view.setLayoutParams(new ViewGroup.LayoutParams(frontWidth, frontHeight));

            view.layout(0, 0, frontWidth, frontHeight);

            Bitmap baseBitmap = Bitmap.createBitmap(frontWidth, frontHeight, Bitmap.Config.ARGB_8888);
            Canvas cvTmp = new Canvas(baseBitmap);
            view.draw(cvTmp);
            
            // The cover view is only needed for the draw above, so it is destroyed before scaling
            // starts.
            if (smallIcon) {
                ((BitmapCoverWithNameView) view).destroy();
            } else {
                ((NotebookCoverView) view).destroy();
            }

            // Two filtered halvings instead of one quarter-size draw let each step blend
            // neighbouring pixels, so fine detail averages out rather than being skipped. Example:
            // 200×280 becomes 100×140, then 50×70. Each source bitmap is recycled as soon as it
            // has been drawn.
            Bitmap tempBitmap1 = Bitmap.createBitmap(baseBitmap.getWidth()/2, baseBitmap.getHeight()/2, Bitmap.Config.ARGB_8888);
            Canvas resizedCanvas1 = new Canvas(tempBitmap1);
            Rect rcSrc1 = new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            Rect rcDst1 = new Rect(0, 0, baseBitmap.getWidth()/2, baseBitmap.getHeight()/2);
            resizedCanvas1.drawBitmap(baseBitmap, rcSrc1, rcDst1, bitmapFilterDither);
            baseBitmap.recycle();
    
            Bitmap tempBitmap2 = Bitmap.createBitmap(tempBitmap1.getWidth()/2, tempBitmap1.getHeight()/2, Bitmap.Config.ARGB_8888);
            Canvas resizedCanvas2 = new Canvas(tempBitmap2);
            rcSrc1.set(0, 0, tempBitmap1.getWidth(), tempBitmap1.getHeight());
            rcDst1.set(0, 0, tempBitmap1.getWidth()/2, tempBitmap1.getHeight()/2);
            resizedCanvas2.drawBitmap(tempBitmap1, rcSrc1, rcDst1, bitmapFilterDither);
            tempBitmap1.recycle();
            
            int captionHeight = launcherIconDrawable.getIntrinsicHeight();
            int captionWidth = launcherIconDrawable.getIntrinsicWidth();
            // Width the cover takes when scaled to the icon's full height at its frame ratio.
            // Example with an icon of, say, 192×192: 192 / 280 × 200 = 137.1, truncated to 137.
            // The left edge is (192 − 137) / 2 = 27 and the right edge 192 − 27 = 165, so the
            // image spans 138 pixels. For the square frame the width equals the height and the
            // cover fills the icon.
            int leftEdgeWidth =  (int) (((float)captionHeight) / frontHeight * frontWidth);
            Rect rcSrc2 = new Rect();
            Rect rcDst2 = new Rect();
            rcSrc2.set(0, 0, tempBitmap2.getWidth(), tempBitmap2.getHeight());
            rcDst2.set((captionWidth - leftEdgeWidth)/2, 0,
                       captionWidth - (captionWidth - leftEdgeWidth)/2, captionHeight);
            Bitmap resultBitmap = Bitmap.createBitmap(captionWidth, captionHeight, Bitmap.Config.ARGB_8888);
            final Canvas resultCanvas = new Canvas(resultBitmap);
            resultCanvas.drawBitmap(tempBitmap2, rcSrc2, rcDst2, bitmapFilterDither);
            tempBitmap2.recycle();

            // Saving happens inside the try, so a failure while writing makes the method return
            // null instead of the drawn bitmap.
            notebook.writeIconBitmapToFile(resultBitmap);

            return resultBitmap;
        } catch (Exception ex) {
            return null;
        } catch (java.lang.Error er) {
            return null;
        }
	}
	
    
    /**
     * Same steps as getNotebookIcon, but sized by the second launcher mipmap; for large icons,
     * FolderCoverView is drawn and told only to skip its background.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getFolderIcon(Context context, Folder folder, boolean smallIcon) {
        try {
            // launcher icon, its size defines the size of the result
            Drawable launcherIconDrawable = LectureNotes.getDrawable(context, R.mipmap.ic_launcher2);

            View view;
            int frontWidth;
            int frontHeight;
            if (smallIcon) {
                view = new BitmapCoverWithNameView(context, 1.0f, 0.0f);
                ((BitmapCoverWithNameView) view).setFolder(folder);
                ((BitmapCoverWithNameView) view).doNotDrawBackground();
                frontWidth = 200;
                frontHeight = 200;
            } else {
                view = new FolderCoverView(context);
                ((FolderCoverView) view).setFolder(folder);
                ((FolderCoverView) view).doNotDrawBackground();
                ((FolderCoverView) view).setTextSize(1.0f);
                frontWidth = 200;
                frontHeight = 280;
            }

            view.setLayoutParams(new ViewGroup.LayoutParams(frontWidth, frontHeight));

            view.layout(0, 0, frontWidth, frontHeight);

            Bitmap baseBitmap = Bitmap.createBitmap(frontWidth, frontHeight, Bitmap.Config.ARGB_8888);
            Canvas cvTmp = new Canvas(baseBitmap);
            view.draw(cvTmp);
            
            if (smallIcon) {
                ((BitmapCoverWithNameView) view).destroy();
            } else {
                ((FolderCoverView) view).destroy();
            }

            Bitmap tempBitmap1 = Bitmap.createBitmap(baseBitmap.getWidth()/2, baseBitmap.getHeight()/2, Bitmap.Config.ARGB_8888);
            Canvas resizedCanvas1 = new Canvas(tempBitmap1);
            Rect rcSrc1 = new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            Rect rcDst1 = new Rect(0, 0, baseBitmap.getWidth()/2, baseBitmap.getHeight()/2);
            resizedCanvas1.drawBitmap(baseBitmap, rcSrc1, rcDst1, bitmapFilterDither);
            baseBitmap.recycle();
    
            Bitmap tempBitmap2 = Bitmap.createBitmap(tempBitmap1.getWidth()/2, tempBitmap1.getHeight()/2, Bitmap.Config.ARGB_8888);
            Canvas resizedCanvas2 = new Canvas(tempBitmap2);
            rcSrc1.set(0, 0, tempBitmap1.getWidth(), tempBitmap1.getHeight());
            rcDst1.set(0, 0, tempBitmap1.getWidth()/2, tempBitmap1.getHeight()/2);
            resizedCanvas2.drawBitmap(tempBitmap1, rcSrc1, rcDst1, bitmapFilterDither);
            tempBitmap1.recycle();
            
            // As in getNotebookIcon, the cover is scaled to the icon's height and centred. New
            // bitmaps start fully transparent, so the 200×280 frame leaves clear margins at the
            // sides.
            int captionHeight = launcherIconDrawable.getIntrinsicHeight();
            int captionWidth = launcherIconDrawable.getIntrinsicWidth();
            int leftEdgeWidth =  (int) (((float)captionHeight) / frontHeight * frontWidth);
            Rect rcSrc2 = new Rect();
            Rect rcDst2 = new Rect();
            rcSrc2.set(0, 0, tempBitmap2.getWidth(), tempBitmap2.getHeight());
            rcDst2.set((captionWidth - leftEdgeWidth)/2, 0,
                       captionWidth - (captionWidth - leftEdgeWidth)/2, captionHeight);
            Bitmap resultBitmap = Bitmap.createBitmap(captionWidth, captionHeight, Bitmap.Config.ARGB_8888);
            final Canvas resultCanvas = new Canvas(resultBitmap);
            resultCanvas.drawBitmap(tempBitmap2, rcSrc2, rcDst2, bitmapFilterDither);
            tempBitmap2.recycle();

            // Written inside the try, so a write failure also yields null.
            folder.writeIconBitmapToFile(resultBitmap);

            return resultBitmap;
        } catch (Exception ex) {
            return null;
        } catch (java.lang.Error er) {
            return null;
        }
	}
	
}
