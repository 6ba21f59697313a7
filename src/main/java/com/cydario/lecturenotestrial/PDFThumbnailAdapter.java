/*
 * Supplies list rows that show one rendered PDF page thumbnail each, backed by a shared page
 * renderer and an in-memory bitmap cache keyed by page number. getView inflates or reuses a row,
 * configures its PDFThumbnailView, and hands it a cached bitmap when one is available. The view
 * reports each newly rendered bitmap back through a listener, which adds it to the cache for later
 * rows. Every view handed out is remembered so that destroy() can detach and release them.
 * destroy() also nulls the renderer and the cache, so it is meant to be the last call on the
 * adapter.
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

import java.util.HashSet;
import java.util.List;

public class PDFThumbnailAdapter extends ArrayAdapter<PDFThumbnail> {
	private final static String TAG = "LectureNotes";
	private final static boolean log = false;

	/**
	 * Every thumbnail view returned by getView, including fallback views. A reused row adds the
	 * same view again, but the set keeps one entry per view, so destroy() releases each view once.
	 */
	private final HashSet<PDFThumbnailView> PDFThumbnailViewSet = new HashSet<>();

	private final int resource;
	private final int size;
	private final boolean smallProgressBar;
	private final int paperColor;
	/**
	 * Not final so setInvertColors can change it. The new value reaches only views configured by
	 * later getView calls; views already shown keep their setting.
	 */
	private boolean invertColors = false;
	
	private RenderPDF renderPDF = null;
	private BitmapCache bitmapCache = null;

	public PDFThumbnailAdapter(Context context, int resource, String pdfName, List<PDFThumbnail> objects, int size, boolean smallProgressBar, int paperColor, boolean invertColors, boolean deleteCachedPDF, int memoryCache) {
		super(context, resource, objects);

		this.resource = resource;
		this.size = size;
		this.smallProgressBar = smallProgressBar;
		this.paperColor = paperColor;
		this.invertColors = invertColors;
		
		// One renderer for the whole document, sized to the thumbnail size and shared by every
		// row's view.
		this.renderPDF = new RenderPDF(context, pdfName, size, deleteCachedPDF);
		
		this.bitmapCache = new BitmapCache(memoryCache, false);
	}
	
	public void setInvertColors(boolean invertColors) {
		this.invertColors = invertColors;
	}

	/**
	 * Listeners are cleared before each view is destroyed, so late callbacks no longer write into
	 * the cache or toggle a progress bar. After this call renderPDF and bitmapCache are null.
	 */
	public void destroy() {
		for(final PDFThumbnailView view : PDFThumbnailViewSet) {
			view.setOnPDFThumbnailChangedListener(null);
			view.setOnStatusChangedListener(null);
			view.destroy();
		}
		PDFThumbnailViewSet.clear();

		renderPDF.destroy();
		renderPDF = null;

		bitmapCache.destroy();
		bitmapCache = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = getContext();

		PDFThumbnail pdfThumbnail;
		try {
			// Any throwable from getItem (for example an out-of-range position) yields an empty,
			// unconfigured view that is not added to the tracked set.
			pdfThumbnail = getItem(position);
		} catch(Exception e) {
			return new PDFThumbnailView(context);
		} catch(Error e) {
			return new PDFThumbnailView(context);
		}

		LinearLayout row;
		// on any failure to obtain the row layout, fall back to a bare thumbnail view
		if(!(convertView instanceof LinearLayout)) {
			try {
				row = new LinearLayout(context);
				((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, row, true);
			} catch(InflateException e) {
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error e2) { }
				final PDFThumbnailView pdfThumbnailView = new PDFThumbnailView(context);
				PDFThumbnailViewSet.add(pdfThumbnailView);
				pdfThumbnailView.setSize(size);
				pdfThumbnailView.setPaperColor(paperColor);
				pdfThumbnailView.setInvertColors(invertColors);
				if(bitmapCache != null) {
					// The cache key is the page number as a decimal string, for example page 12
					// gives "12". This is the same key onPDFThumbnailChanged stores under.
					final String cacheKey = Integer.toString(pdfThumbnail.getPage());
					// lock and unlock are paired on both branches. A bitmap is passed to the view
					// only while it is locked and not recycled; otherwise the view gets null along
					// with the renderer.
					final Bitmap bitmap = bitmapCache.lock(cacheKey);
					if(bitmap != null && !bitmap.isRecycled()) {
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, bitmap);
						bitmapCache.unlock(cacheKey);
					} else {
						bitmapCache.unlock(cacheKey);
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
					}
				} else {
					pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
				}
				return pdfThumbnailView;
			} catch(Exception e) {
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error e2) { }
				final PDFThumbnailView pdfThumbnailView = new PDFThumbnailView(context);
				PDFThumbnailViewSet.add(pdfThumbnailView);
				pdfThumbnailView.setSize(size);
				pdfThumbnailView.setPaperColor(paperColor);
				pdfThumbnailView.setInvertColors(invertColors);
				if(bitmapCache != null) {
					final String cacheKey = Integer.toString(pdfThumbnail.getPage());
					final Bitmap bitmap = bitmapCache.lock(cacheKey);
					if(bitmap != null && !bitmap.isRecycled()) {
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, bitmap);
						bitmapCache.unlock(cacheKey);
					} else {
						bitmapCache.unlock(cacheKey);
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
					}
				} else {
					pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
				}
				return pdfThumbnailView;
			} catch(Error e) {
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error e2) { }
				final PDFThumbnailView pdfThumbnailView = new PDFThumbnailView(context);
				PDFThumbnailViewSet.add(pdfThumbnailView);
				pdfThumbnailView.setSize(size);
				pdfThumbnailView.setPaperColor(paperColor);
				pdfThumbnailView.setInvertColors(invertColors);
				if(bitmapCache != null) {
					final String cacheKey = Integer.toString(pdfThumbnail.getPage());
					final Bitmap bitmap = bitmapCache.lock(cacheKey);
					if(bitmap != null && !bitmap.isRecycled()) {
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, bitmap);
						bitmapCache.unlock(cacheKey);
					} else {
						bitmapCache.unlock(cacheKey);
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
					}
				} else {
					pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
				}
				return pdfThumbnailView;
			}
		} else {
			try {
				// This cast cannot fail after the instanceof check; the catches only repeat the
				// fallback path.
				row = (LinearLayout)convertView;
			} catch(Exception e) {
				final PDFThumbnailView pdfThumbnailView = new PDFThumbnailView(context);
				PDFThumbnailViewSet.add(pdfThumbnailView);
				pdfThumbnailView.setSize(size);
				pdfThumbnailView.setPaperColor(paperColor);
				pdfThumbnailView.setInvertColors(invertColors);
				if(bitmapCache != null) {
					final String cacheKey = Integer.toString(pdfThumbnail.getPage());
					final Bitmap bitmap = bitmapCache.lock(cacheKey);
					if(bitmap != null && !bitmap.isRecycled()) {
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, bitmap);
						bitmapCache.unlock(cacheKey);
					} else {
						bitmapCache.unlock(cacheKey);
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
					}
				} else {
					pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
				}
				return pdfThumbnailView;
			} catch(Error e) {
				final PDFThumbnailView pdfThumbnailView = new PDFThumbnailView(context);
				PDFThumbnailViewSet.add(pdfThumbnailView);
				pdfThumbnailView.setSize(size);
				pdfThumbnailView.setPaperColor(paperColor);
				pdfThumbnailView.setInvertColors(invertColors);
				if(bitmapCache != null) {
					final String cacheKey = Integer.toString(pdfThumbnail.getPage());
					final Bitmap bitmap = bitmapCache.lock(cacheKey);
					if(bitmap != null && !bitmap.isRecycled()) {
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, bitmap);
						bitmapCache.unlock(cacheKey);
					} else {
						bitmapCache.unlock(cacheKey);
						pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
					}
				} else {
					pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
				}
				return pdfThumbnailView;
			}
		}

		// Rows wrap their content so each one takes the thumbnail's own size in the list.
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

		// Both progress bars live in the layout, and smallProgressBar picks which one is shown.
		// For example, true shows the small bar and hides the large one. A reused row is reset to
		// visible because its previous page may have finished loading.
		final ProgressBar progressBar = (ProgressBar)row.findViewById(smallProgressBar?R.id.pdfthumbnailadapter_progress_small:R.id.pdfthumbnailadapter_progress);
		final ProgressBar progressBarOther = (ProgressBar)row.findViewById(smallProgressBar?R.id.pdfthumbnailadapter_progress:R.id.pdfthumbnailadapter_progress_small);
		progressBar.setVisibility(View.VISIBLE);
		progressBarOther.setVisibility(View.GONE);
		
		final PDFThumbnailView pdfThumbnailView = (PDFThumbnailView)row.findViewById(R.id.pdfthumbnailadapter_view);
		PDFThumbnailViewSet.add(pdfThumbnailView);
		// The view is fixed to a size-by-size square and laid out at once, so it has its final
		// bounds before setPDFThumbnail.
		pdfThumbnailView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		pdfThumbnailView.layout(0, 0, size, size);
		pdfThumbnailView.setSize(size);
		pdfThumbnailView.setPaperColor(paperColor);
		pdfThumbnailView.setInvertColors(invertColors);
		// Each bitmap the view produces for a page is stored in the cache under that page's key.
		// Cache failures are swallowed so that display is never interrupted. The null check covers
		// callbacks arriving after destroy().
		pdfThumbnailView.setOnPDFThumbnailChangedListener(new PDFThumbnailView.OnPDFThumbnailChangedListener() {
			@Override
			public void onPDFThumbnailChanged(int page, Bitmap bitmap) {
				if(bitmapCache != null) {
					try {
						bitmapCache.add(Integer.toString(page), bitmap);
					} catch(Exception | Error e) { }
				}
			}
		});
		// The progress bar stays visible until the view reports it is ready, and appears again if
		// the view reports not ready.
		pdfThumbnailView.setOnStatusChangedListener(new PDFThumbnailView.OnStatusChangedListener() {
			@Override
			public void onStatusChanged(boolean isReady) {
				progressBar.setVisibility(isReady?View.GONE:View.VISIBLE);
			}
		});

		// Looks up the cache only after the listeners are set, so a render triggered by a cache
		// miss can report its bitmap back.
		if(bitmapCache != null) {
			final String cacheKey = Integer.toString(pdfThumbnail.getPage());
			final Bitmap bitmap = bitmapCache.lock(cacheKey);
			if(bitmap != null && !bitmap.isRecycled()) {
				pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, bitmap);
				bitmapCache.unlock(cacheKey);
			} else {
				bitmapCache.unlock(cacheKey);
				pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
			}
		} else {
			pdfThumbnailView.setPDFThumbnail(pdfThumbnail, renderPDF, null);
		}
		
		return row;
	}
}
