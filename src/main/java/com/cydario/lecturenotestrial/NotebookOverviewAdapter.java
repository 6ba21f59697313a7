/*
 * Supplies list rows for a notebook overview, one per NotebookOverview, and keeps a shared bitmap
 * cache of page images keyed by page number. getView reuses or inflates a LinearLayout holding a
 * page label, two progress bars and a NotebookOverviewView. It then hands that view the entry, the
 * custom paper, any cached bitmap, and listeners that store new bitmaps in the cache and hide the
 * progress bar when the view reports it is done. pause drops the cache and the paper references,
 * resume builds a new empty cache of the same size, and destroy also tears down every view handed
 * out. If fetching the item or inflating the layout fails, a bare NotebookOverviewView is returned
 * instead.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

public class NotebookOverviewAdapter extends ArrayAdapter<NotebookOverview>
{
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;
    
    /**
     * Bounds, counted in bitmaps, for the cache size the constructors compute; the larger minimum
     * applies when the larger-page-cache preference is on.
     */
    private static final int maximalBufferSize = 250;
    private static final int minimalBufferSizeLargerPageCache = 50;
    private static final int minimalBufferSize = 25;
    /**
     * A memory budget of 10 MiB; dividing it by the pixel count of one thumbnail gives the number
     * of bitmaps the cache may hold.
     */
    private static final long typicalMemoryConsumption = 10 * 1024 * 1024;
    /**
     * width and height go to each NotebookOverviewView through setWidthAndHeight, while viewWidth
     * and viewHeight set its layout size; the first constructor makes the two pairs equal.
     */
    private final int resource, width, height, viewWidth, viewHeight;
    private final boolean smallProgressBar, highlightWhenPressed;
    private Bitmap imageBitmap = null;
    private JavaScriptCanvas customPaper = null;
    private Object customPaperLock = null;
    /**
     * Every NotebookOverviewView bound in getView, kept so destroy can reach each one; a reused
     * row adds the same view again, and the set ignores the duplicate.
     */
    private final HashSet<NotebookOverviewView> notebookOverviewViewSet = new HashSet<>();
    /**
     * Kept after construction so resume can build a new cache of the same capacity.
     */
    private int cacheSize = 0;
    /**
     * Null between pause and resume and after destroy; every use checks for null first.
     */
    private BitmapCache bitmapCache = null;
    
    /**
     * Uses width and height both for setWidthAndHeight and for the view's layout size.
     */
    public NotebookOverviewAdapter(final Context context, final int ressource, final List<NotebookOverview> objects, final int width, final int height, final boolean smallProgressBar, final boolean highlightWhenPressed, final Bitmap imageBitmap, final JavaScriptCanvas customPaper, final Object customPaperLock)
    {
        super(context, ressource, objects);
        resource = ressource;
        this.width = width;
        this.height = height;
        viewWidth = width;
        viewHeight = height;
        this.smallProgressBar = smallProgressBar;
        this.highlightWhenPressed = highlightWhenPressed;
        this.imageBitmap = imageBitmap;
        this.customPaper = customPaper;
        this.customPaperLock = customPaperLock;
        // With the smaller-page-cache preference on, the cache holds 25 bitmaps whatever the
        // thumbnail size.
        int cacheSize = minimalBufferSize;
        if (!LectureNotesPrefs.getSmallerPageCache(context))
        {
            // The +1 keeps the divisor above zero, and the long casts keep the product from
            // overflowing int. For 200 by 300 this gives 10485760 / 60501 = 173, inside 25..250;
            // for 400 by 600 it gives 10485760 / 241001 = 43, which is raised to 50 when the
            // larger-page-cache preference is on.
            cacheSize = (int) (typicalMemoryConsumption / ((long) (width + 1) * (long) (height + 1)));
            if (LectureNotesPrefs.getLargerPageCache(context)) cacheSize = Math.max(cacheSize, minimalBufferSizeLargerPageCache);
            else cacheSize = Math.max(cacheSize, minimalBufferSize);
            cacheSize = Math.min(cacheSize, maximalBufferSize);
        }
        this.cacheSize = cacheSize;
        bitmapCache = new BitmapCache(cacheSize, true);
    }
    
    /**
     * Same as the other constructor, but the view's layout size may differ from the size passed to
     * setWidthAndHeight; the cache size is still computed from width and height.
     */
    public NotebookOverviewAdapter(final Context context, final int ressource, final List<NotebookOverview> objects, final int width, final int height, final int viewWidth, final int viewHeight, final boolean smallProgressBar, final boolean highlightWhenPressed, final Bitmap imageBitmap, final JavaScriptCanvas customPaper, final Object customPaperLock)
    {
        super(context, ressource, objects);
        resource = ressource;
        this.width = width;
        this.height = height;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.smallProgressBar = smallProgressBar;
        this.highlightWhenPressed = highlightWhenPressed;
        this.imageBitmap = imageBitmap;
        this.customPaper = customPaper;
        this.customPaperLock = customPaperLock;
        int cacheSize = minimalBufferSize;
        if (!LectureNotesPrefs.getSmallerPageCache(context))
        {
            cacheSize = (int) (typicalMemoryConsumption / ((long) (width + 1) * (long) (height + 1)));
            if (LectureNotesPrefs.getLargerPageCache(context)) cacheSize = Math.max(cacheSize, minimalBufferSizeLargerPageCache);
            else cacheSize = Math.max(cacheSize, minimalBufferSize);
            cacheSize = Math.min(cacheSize, maximalBufferSize);
        }
        this.cacheSize = cacheSize;
        bitmapCache = new BitmapCache(cacheSize, true);
    }
    
    
    
    // pause/resume
    public void pause()
    {
        // Until resume, cache reads return null, removals and add blocks do nothing, and bitmaps
        // reported by views are dropped.
        imageBitmap = null;
        customPaper = null;
        if (bitmapCache != null)
        {
            bitmapCache.destroy();
            bitmapCache = null;
        }
    }
    
    public void resume(Bitmap imageBitmap, JavaScriptCanvas customPaper)
    {
        this.imageBitmap = imageBitmap;
        this.customPaper = customPaper;
        // The new cache starts empty, so rows bound after this get no cached bitmap until pages
        // are added again; customPaperLock is kept unchanged.
        bitmapCache = new BitmapCache(cacheSize, true);
    }
    
    
    
    // cache
    public Bitmap getFromBitmapCache(int page)
    {
        // The key is the page number as a decimal string, the same key that getView and the bitmap
        // listener use.
        if (bitmapCache != null) return bitmapCache.get(Integer.toString(page));
        return null;
    }
    
    public void removeFromBitmapCache(int page)
    {
        if (bitmapCache != null) bitmapCache.remove(Integer.toString(page));
    }
    
    /**
     * Forwards to the cache and pairs with releaseBitmapCacheAdd; both do nothing while the cache
     * is null.
     */
    public void blockBitmapCacheAdd()
    {
        if (bitmapCache != null) bitmapCache.blockAdd();
    }
    
    public void releaseBitmapCacheAdd()
    {
        if (bitmapCache != null) bitmapCache.releaseAdd();
    }
    
    public void destroy()
    {
        // Views are destroyed before the set is cleared, because the set is the adapter's only
        // record of them.
        for (NotebookOverviewView notebookOverviewView : notebookOverviewViewSet)
        {
            notebookOverviewView.destroy();
        }
        imageBitmap = null;
        customPaper = null;
        notebookOverviewViewSet.clear();
        if (bitmapCache != null)
        {
            bitmapCache.destroy();
            bitmapCache = null;
        }
    }
    
    
    /**
     * Builds the row for one position. A LinearLayout passed back as convertView is rebound in
     * place; otherwise the layout resource is inflated. In both cases the label, progress bars,
     * listeners and overview view are set again, because a reused row still shows the previous
     * entry's state.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final Context context = getContext();
        
        final NotebookOverview nbookOverview;
        // If getItem throws, for instance for a position beyond the list, an empty
        // NotebookOverviewView with no entry bound is returned so the list still receives a view.
        try
        {
            nbookOverview = getItem(position);
        }
        catch (final Exception e)
        {
            final NotebookOverviewView notebookOverviewView = new NotebookOverviewView(context);
            if (highlightWhenPressed) notebookOverviewView.highlightWhenPressed();
            return notebookOverviewView;
        }
        catch (Error e)
        {
            final NotebookOverviewView notebookOverviewView = new NotebookOverviewView(context);
            if (highlightWhenPressed) notebookOverviewView.highlightWhenPressed();
            return notebookOverviewView;
        }
        
        LinearLayout linearlayout = null;
        
        // Only a LinearLayout from an earlier call is reused; any other convertView, including
        // null, leads to inflation below.
        if (convertView instanceof LinearLayout)
        {
            try
            {
                linearlayout = (LinearLayout) convertView;
            }
            catch (final Exception e)
            {
                final NotebookOverviewView notebookOverviewView = new NotebookOverviewView(context);
                notebookOverviewView.setWidthAndHeight(width, height);
                notebookOverviewView.setCustomPaperLock(customPaperLock);
                notebookOverviewView.setImageBitmap(imageBitmap);
                if (highlightWhenPressed) notebookOverviewView.highlightWhenPressed();
                if (bitmapCache != null)
                {
                    final Bitmap bitmap = bitmapCache.get(Integer.toString(nbookOverview.getPage()));
                    if (bitmap != null && !bitmap.isRecycled()) notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, bitmap, bitmapCache.getCounter());
                    else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, bitmapCache.getCounter());
                }
                else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, 0L);
                return notebookOverviewView;
            }
            catch (final Error e)
            {
                final NotebookOverviewView notebookOverviewView = new NotebookOverviewView(context);
                notebookOverviewView.setWidthAndHeight(width, height);
                notebookOverviewView.setCustomPaperLock(customPaperLock);
                notebookOverviewView.setImageBitmap(imageBitmap);
                if (highlightWhenPressed) notebookOverviewView.highlightWhenPressed();
                if (bitmapCache != null)
                {
                    final Bitmap bitmap = bitmapCache.get(Integer.toString(nbookOverview.getPage()));
                    if (bitmap != null && !bitmap.isRecycled()) notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, bitmap, bitmapCache.getCounter());
                    else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, bitmapCache.getCounter());
                }
                else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, 0L);
                return notebookOverviewView;
            }
        }
        else
        {
            try
            {
                // Inflating with attachToRoot true puts the layout's children inside linearlayout,
                // so they can be found by ID below.
                linearlayout = new LinearLayout(context);
                final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(resource, linearlayout, true);
            }
            catch (final InflateException e)
            {
                // Failures while showing the error message are ignored so the fallback row is
                // still returned.
                try
                {
                    Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (final Exception silent) {}
                catch (final Error silent) {}
                // The fallback row is a bare NotebookOverviewView set up like the inflated one,
                // but it has no page label, no progress bar and no listeners, so nothing it
                // reports reaches the cache.
                final NotebookOverviewView notebookOverviewView = new NotebookOverviewView(context);
                notebookOverviewView.setWidthAndHeight(width, height);
                notebookOverviewView.setCustomPaperLock(customPaperLock);
                notebookOverviewView.setImageBitmap(imageBitmap);
                if (highlightWhenPressed) notebookOverviewView.highlightWhenPressed();
                if (bitmapCache != null)
                {
                    final Bitmap bitmap = bitmapCache.get(Integer.toString(nbookOverview.getPage()));
                    if (bitmap != null && !bitmap.isRecycled()) notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, bitmap, bitmapCache.getCounter());
                    else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, bitmapCache.getCounter());
                }
                else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, 0L);
                return notebookOverviewView;
            }
            catch (final Exception e)
            {
                // Any other exception during inflation gets the same message and fallback as
                // InflateException.
                try
                {
                    Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (final Exception silent) {}
                catch (final Error silent) {}
                final NotebookOverviewView notebookOverviewView = new NotebookOverviewView(context);
                notebookOverviewView.setWidthAndHeight(width, height);
                notebookOverviewView.setCustomPaperLock(customPaperLock);
                notebookOverviewView.setImageBitmap(imageBitmap);
                if (highlightWhenPressed) notebookOverviewView.highlightWhenPressed();
                if (bitmapCache != null)
                {
                    final Bitmap bitmap = bitmapCache.get(Integer.toString(nbookOverview.getPage()));
                    if (bitmap != null && !bitmap.isRecycled()) notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, bitmap, bitmapCache.getCounter());
                    else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, bitmapCache.getCounter());
                }
                else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, 0L);
                return notebookOverviewView;
            }
            catch (final Error e)
            {
                try
                {
                    Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (final Exception silent) {}
                catch (final Error silent) {}
                final NotebookOverviewView notebookOverviewView = new NotebookOverviewView(context);
                notebookOverviewView.setWidthAndHeight(width, height);
                notebookOverviewView.setCustomPaperLock(customPaperLock);
                notebookOverviewView.setImageBitmap(imageBitmap);
                if (highlightWhenPressed) notebookOverviewView.highlightWhenPressed();
                if (bitmapCache != null)
                {
                    final Bitmap bitmap = bitmapCache.get(Integer.toString(nbookOverview.getPage()));
                    if (bitmap != null && !bitmap.isRecycled()) notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, bitmap, bitmapCache.getCounter());
                    else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, bitmapCache.getCounter());
                }
                else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, 0L);
                return notebookOverviewView;
            }
        }
        
        // List layout params are set on every bind, for new and reused rows alike.
        linearlayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        final TextView pageId = (TextView) linearlayout.findViewById(R.id.notebookoverviewadapter_id);
        pageId.setText(Integer.toString(nbookOverview.getPage()));
        
        // The layout holds two progress bars; smallProgressBar picks the one used, and the other
        // is hidden with GONE. The chosen bar is made visible again because a reused row may still
        // have it hidden from the previous entry's done status.
        final ProgressBar progressbar = (ProgressBar) linearlayout.findViewById(smallProgressBar ? R.id.notebookoverviewadapter_progress_small : R.id.notebookoverviewadapter_progress);
        final ProgressBar invisibleProgressbar = (ProgressBar) linearlayout.findViewById(smallProgressBar ? R.id.notebookoverviewadapter_progress : R.id.notebookoverviewadapter_progress_small);
        progressbar.setVisibility(View.VISIBLE);
        invisibleProgressbar.setVisibility(View.GONE);
        
        final NotebookOverviewView notebookOverviewView = (NotebookOverviewView) linearlayout.findViewById(R.id.notebookoverviewadapter_view);
        notebookOverviewViewSet.add(notebookOverviewView);
        notebookOverviewView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
        // Assigning bounds right away, together with the matching layout params, gives the view
        // its size before the next layout pass.
        notebookOverviewView.layout(0, 0, viewWidth, viewHeight);
        notebookOverviewView.setWidthAndHeight(width, height);
        notebookOverviewView.setCustomPaperLock(customPaperLock);
        notebookOverviewView.setImageBitmap(imageBitmap);
        if (highlightWhenPressed) notebookOverviewView.highlightWhenPressed();
        // Listeners are replaced on every bind, so a reused view reports to this row's progress
        // bar. bitmapCache is read when the callback runs, so after pause a reported bitmap is
        // dropped, and a failing add is ignored.
        notebookOverviewView.setOnBitmapChangedListener(new NotebookOverviewView.OnBitmapChangedListener(){
            @Override public void onBitmapChanged(long counter, int page, Bitmap bitmap)
            {
                if (bitmapCache != null)
                {
                    try
                    {
                        bitmapCache.add(counter, Integer.toString(page), bitmap);
                    }
                    catch(final Exception e) { }
                    catch(final Error e) { }
                }
            }});
        notebookOverviewView.setOnStatusChangedListener(new NotebookOverviewView.OnStatusChangedListener(){
            @Override public void onStatusChanged(boolean done)
            {
                progressbar.setVisibility(done ? View.GONE : View.VISIBLE);
            }});
        // A cached bitmap is used only if it is not recycled, since a recycled Bitmap can no
        // longer be drawn; otherwise null is passed along with the cache counter. Without a cache
        // the counter passed is 0.
        if (bitmapCache != null)
        {
            final Bitmap bitmap = bitmapCache.get(Integer.toString(nbookOverview.getPage()));
            if (bitmap != null && !bitmap.isRecycled()) notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, bitmap, bitmapCache.getCounter());
            else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, bitmapCache.getCounter());
        }
        else notebookOverviewView.setNotebookOverview(nbookOverview, customPaper, null, 0L);
        // The list may later pass this row back as convertView, where the instanceof check above
        // reuses it.
        return linearlayout;
    }
}
