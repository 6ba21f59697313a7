/*
 * Loads and caches the shared cover artwork: five notebook and five folder layer drawables, plus
 * one highlight bitmap per type rendered from a drawable resource. Each getter compares the passed
 * Context by reference with the stored one and reloads everything whenever it differs. Callers get
 * the same array objects each time, and a reload refills them in place. The single instance is
 * created on the first getInstance call.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapCoverDrawables
{
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private static volatile BitmapCoverDrawables instance = null;

    /**
     * The Context of the last load. It is null until the first getter call, so that first call
     * always loads.
     */
    private Context context = null;

    /**
     * These final arrays are handed out directly, so a reload overwrites entries that callers
     * already hold. Indices 0 to 4 match the layer slots that BitmapCoverWithNameView renders and
     * recolors.
     */
    private final Drawable[] notebookDrawables = { null, null, null, null, null };
    private final Drawable[] folderDrawables   = { null, null, null, null, null };

    private Bitmap notebookHighlightBitmap = null;
    private Bitmap   folderHighlightBitmap = null;

    public static BitmapCoverDrawables getInstance()
    {
        if (instance == null)
            instance = new BitmapCoverDrawables();

        return instance;
    }

    /**
     * Recycles the old highlight bitmaps, loads all twelve drawables, then renders the two
     * highlight drawables into ARGB_8888 bitmaps at their intrinsic size. Only OutOfMemoryError is
     * caught; it shows a snackbar and leaves whatever entries were loaded before it. Any other
     * exception propagates to the calling getter.
     */
    private void BitmapCoverDrawableSetup()
    {
        // Garbage collect.

        try {
            // The old bitmap is recycled before its reference is dropped, so its pixel memory is
            // released now. Failures are ignored because the field is set to null either way.
            if (notebookHighlightBitmap != null && !notebookHighlightBitmap.isRecycled())
                notebookHighlightBitmap.recycle();
        } catch (Exception | Error ignored) {
        } notebookHighlightBitmap = null;
        try {
            if (folderHighlightBitmap != null && !folderHighlightBitmap.isRecycled())
                folderHighlightBitmap.recycle();
        } catch (Exception | Error ignored) {
        } folderHighlightBitmap = null;

        // Fill.

        try {
            notebookDrawables[ 0 ] = LectureNotes.getDrawable(context, R.drawable.notebook1a);
            notebookDrawables[ 1 ] = LectureNotes.getDrawable(context, R.drawable.notebook1b);
            notebookDrawables[ 2 ] = LectureNotes.getDrawable(context, R.drawable.notebook2a);
            notebookDrawables[ 3 ] = LectureNotes.getDrawable(context, R.drawable.notebook2b);
            notebookDrawables[ 4 ] = LectureNotes.getDrawable(context, R.drawable.notebook3);

            // This drawable is not kept; it only serves as the source rendered into
            // notebookHighlightBitmap below.
            Drawable notebookHighlightDrawable = LectureNotes.getDrawable(context, R.drawable.notebook4);

              folderDrawables[ 0 ] = LectureNotes.getDrawable(context, R.drawable.folder1a);
              folderDrawables[ 1 ] = LectureNotes.getDrawable(context, R.drawable.folder1b);
              folderDrawables[ 2 ] = LectureNotes.getDrawable(context, R.drawable.folder2a);
              folderDrawables[ 3 ] = LectureNotes.getDrawable(context, R.drawable.folder2b);
              folderDrawables[ 4 ] = LectureNotes.getDrawable(context, R.drawable.folder3);

            Drawable folderHighlightDrawable = LectureNotes.getDrawable(context, R.drawable.folder4);

            // Transform highlights into bitmaps.

            notebookHighlightBitmap =
                Bitmap.createBitmap(notebookHighlightDrawable.getIntrinsicWidth(),
                                    notebookHighlightDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            folderHighlightBitmap =
                Bitmap.createBitmap(folderHighlightDrawable.getIntrinsicWidth(),
                                    folderHighlightDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            // Drawing happens only when both allocations succeeded.
            if (notebookHighlightBitmap != null && folderHighlightBitmap != null)
            {
                final Canvas canvas1 = new Canvas(notebookHighlightBitmap);
                // A Drawable paints into its bounds, so they are set to the full intrinsic size to
                // map it one to one onto the bitmap.
                notebookHighlightDrawable.setBounds(0, 0,
                    notebookHighlightDrawable.getIntrinsicWidth(), notebookHighlightDrawable.getIntrinsicHeight());
                notebookHighlightDrawable.draw(canvas1);

                final Canvas canvas2 = new Canvas(folderHighlightBitmap);
                folderHighlightDrawable.setBounds(0, 0,
                    folderHighlightDrawable.getIntrinsicWidth(), folderHighlightDrawable.getIntrinsicHeight());
                folderHighlightDrawable.draw(canvas2);
            }
        }
        catch (OutOfMemoryError e) {
            try { Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
            } catch (Exception | Error ignored) {}
        }
    }

    public Drawable[] getNotebookDrawables(final Context c)
    {
        // The test is a reference comparison: any other Context object triggers a full reload,
        // even one of the same kind. The other three getters follow the same pattern.
        if (context != c)
        {
            context = c;
            BitmapCoverDrawableSetup();
        }

        return notebookDrawables;
    }

    public Drawable[] getFolderDrawables(final Context c)
    {
        if (context != c)
        {
            context = c;
            BitmapCoverDrawableSetup();
        }

        return folderDrawables;
    }

    public Bitmap getNotebookHighlightBitmap(final Context c)
    {
        if (context != c)
        {
            context = c;
            BitmapCoverDrawableSetup();
        }

        return notebookHighlightBitmap;
    }

    public Bitmap getFolderHighlightBitmap(final Context c)
    {
        if (context != c)
        {
            context = c;
            BitmapCoverDrawableSetup();
        }

        return folderHighlightBitmap;
    }
}
