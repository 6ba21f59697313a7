/*
 * Supplies list cells that each show one ImageThumbnail: getView inflates the item layout into a
 * new LinearLayout or reuses a passed one, finds the ImageThumbnailView and two progress bars, and
 * gives the view a bitmap from bitmapCache when a usable one is held there, else has the view load
 * from the URI string. Thumbnails the view reports back are added to the cache, and status reports
 * toggle the shown progress bar. Each ImageThumbnailView built in the normal and fallback paths is
 * recorded so destroy can detach listeners, destroy the views and release the cache. When
 * inflation or the item lookup fails, a bare ImageThumbnailView is returned as the cell.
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
import java.util.Iterator;
import java.util.List;

public class ImageThumbnailAdapter extends ArrayAdapter< ImageThumbnail >
{
	@SuppressWarnings( "unused" )
	private static final String TAG = "LectureNotes";
	
	private static final boolean log = false;
	
    /**
     * Tracks each ImageThumbnailView given out so destroy can reach it; a reused row adds the same
     * view again, which the set ignores, and entries are removed only in destroy.
     */
    private final HashSet<ImageThumbnailView> imageThumbnailViewSet = new HashSet< ImageThumbnailView >();

	/**
	 * Set to null by destroy; each use checks for null, so later getView calls load straight from
	 * the URI string and late callbacks skip caching.
	 */
	private BitmapCache bitmapCache = null;
    
	/**
	 * Layout resource inflated for each new row; it is the id passed as textViewResourceId.
	 */
	private final int     resource;
	/**
	 * Edge length in pixels of each thumbnail view, used for its layout params, its bounds and
	 * setSize.
	 */
	private final int     size;
	/**
	 * Chooses which of the layout's two progress bars is shown while loading; the other is hidden.
	 */
	private final boolean smallProgressBar;
	private final int     background;
    
    public ImageThumbnailAdapter( Context context, int textViewResourceId, List< ImageThumbnail > objects, int size,
                                  boolean smallProgressBar, int background, int bitmapCacheSize )
    {		
        super( context, textViewResourceId, objects );

        resource         = textViewResourceId;
        this.size        = size;
        this.smallProgressBar = smallProgressBar;
        this.background  = background;

        this.bitmapCache = new BitmapCache( bitmapCacheSize, false );
    }
    
    /**
     * Listeners are cleared before each view is destroyed so no callback reaches the cache or a
     * progress bar afterwards; the cache is then destroyed and nulled, so destroy must be called
     * at most once, since a second call would call destroy on null.
     */
    public void destroy()
    {
    	Iterator< ImageThumbnailView > iterator = imageThumbnailViewSet.iterator();
    	while ( iterator.hasNext() )
    	{
    		ImageThumbnailView imageThumbnailView = iterator.next();
    		imageThumbnailView.setOnImageThumbnailChangedListener( null );
    		imageThumbnailView.setOnStatusChangedListener( null );
    		imageThumbnailView.destroy();
    	}
    	imageThumbnailViewSet.clear();
    	
    	bitmapCache.destroy();
    	bitmapCache = null;
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        final Context context = getContext();
    	
        final ImageThumbnail imageThumbnail;
        
        try
		{
        	// If the item lookup throws, a bare view with no size, background, listeners or
        	// tracking is returned so the list keeps working.
        	imageThumbnail = getItem( position );
		}
		catch ( Exception e1 )
		{
			return new ImageThumbnailView( context );
		}
		catch ( Error e2 )
		{
			return new ImageThumbnailView( context );
		}
        
        final LinearLayout linearLayout;
        
        // Anything that is not a LinearLayout, including null on first use, gets a fresh container
        // with the layout inflated into it.
        if ( !( convertView instanceof LinearLayout ) )
        {
        	try
        	{
        		linearLayout = new LinearLayout( context );
        		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        		// With attachToRoot true the inflated views are placed inside linearLayout, which
        		// becomes the row.
        		inflater.inflate( resource, linearLayout, true );
        	}
            catch ( InflateException e )
            {
				// Failures while showing the message are swallowed so the fallback view is still
				// returned.
				try
				{
					Snack.makeText( context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show();
				}
				catch ( Exception e2 )
				{ }
				catch ( Error e2 )
				{ }
				
            	// Fallback: a lone ImageThumbnailView with size and background but no listeners,
            	// so its loads are neither cached nor reflected by a progress bar.
            	final ImageThumbnailView imageThumbnailView = new ImageThumbnailView( context );
            	imageThumbnailViewSet.add( imageThumbnailView );
            	
    			imageThumbnailView.setSize( size );
    			imageThumbnailView.setBackgroundColor( background );
    			
    			final String uriString = imageThumbnail.getUriString();
    			
    			if ( bitmapCache != null )
    			{
        			// lock and unlock are paired on both branches, including when the cached
        			// bitmap is null or recycled; a recycled bitmap cannot be drawn, so the view
        			// then loads from the URI string.
        			final Bitmap bitmapLock = bitmapCache.lock( uriString );
        			if ( bitmapLock != null && !bitmapLock.isRecycled() )
        			{
        				imageThumbnailView.setImageBitmap( bitmapLock );
        				bitmapCache.unlock( uriString );
        			}
        			else
        			{
        				bitmapCache.unlock( uriString );
        				imageThumbnailView.setImage( uriString );
        			}
    			}
    			else
    			{
    				imageThumbnailView.setImage( uriString );
    			}
    			
            	return imageThumbnailView;            	
            }
            catch ( Exception e2 )
            {
				// Any other exception during inflation takes the same fallback as an
				// InflateException.
				try
				{
					Snack.makeText( context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show();
				}
				catch ( Exception e3 )
				{ }
				catch ( Error e3 )
				{ }
				
            	final ImageThumbnailView imageThumbnailView = new ImageThumbnailView( context );
            	imageThumbnailViewSet.add( imageThumbnailView );
            	
    			imageThumbnailView.setSize( size );
    			imageThumbnailView.setBackgroundColor( background );
    			
    			final String uriString = imageThumbnail.getUriString();
    			
    			if ( bitmapCache != null )
    			{
        			final Bitmap bitmapLock = bitmapCache.lock( uriString );
        			if ( bitmapLock != null && !bitmapLock.isRecycled() )
        			{
        				imageThumbnailView.setImageBitmap( bitmapLock );
        				bitmapCache.unlock( uriString );
        			}
        			else
        			{
        				bitmapCache.unlock( uriString );
        				imageThumbnailView.setImage( uriString );
        			}
    			}
    			else
    			{
    				imageThumbnailView.setImage( uriString );
    			}
    			
            	return imageThumbnailView; 
            }
            catch ( Error e2 )
            {
				// An Error during inflation takes the same fallback as well.
				try
				{
					Snack.makeText( context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show();
				}
				catch ( Exception e3 )
				{ }
				catch ( Error e3 )
				{ }
				
            	final ImageThumbnailView imageThumbnailView = new ImageThumbnailView( context );
            	imageThumbnailViewSet.add( imageThumbnailView );
            	
    			imageThumbnailView.setSize( size );
    			imageThumbnailView.setBackgroundColor( background );
    			
    			final String uriString = imageThumbnail.getUriString();
    			if ( bitmapCache != null )
    			{
        			final Bitmap bitmapLock = bitmapCache.lock( uriString );
        			if ( bitmapLock != null && !bitmapLock.isRecycled() )
        			{
        				imageThumbnailView.setImageBitmap( bitmapLock );
        				bitmapCache.unlock( uriString );
        			}
        			else
        			{
        				bitmapCache.unlock( uriString );
        				imageThumbnailView.setImage( uriString );
        			}
    			}
    			else
    			{
    				imageThumbnailView.setImage( uriString );
    			}
    					
            	return imageThumbnailView;
            }
        }
        else
        {
            try
            {
            	// convertView is known to be a LinearLayout here, so it is reused as the row.
            	linearLayout = (LinearLayout)convertView;
            }
            catch ( Exception e1 )
            {
            	// Fallback view built the same way as in the inflation failure paths.
            	final ImageThumbnailView imageThumbnailView = new ImageThumbnailView( context );
            	imageThumbnailViewSet.add( imageThumbnailView );
            	
    			imageThumbnailView.setSize( size );
    			imageThumbnailView.setBackgroundColor( background );
    			
    			final String uriString = imageThumbnail.getUriString();
    			
    			if ( bitmapCache != null )
    			{
        			final Bitmap bitmapLock = bitmapCache.lock( uriString );
        			if ( bitmapLock != null && !bitmapLock.isRecycled() )
        			{
        				imageThumbnailView.setImageBitmap( bitmapLock );
        				bitmapCache.unlock( uriString );
        			}
        			else
        			{
        				bitmapCache.unlock( uriString );
        				imageThumbnailView.setImage( uriString );
        			}
    			}
    			else
    			{
    				imageThumbnailView.setImage( uriString );
    			}
    			
            	return imageThumbnailView;
            }
            catch ( Error e3 )
            {
            	final ImageThumbnailView imageThumbnailView = new ImageThumbnailView( context );
            	imageThumbnailViewSet.add( imageThumbnailView );
            	
    			imageThumbnailView.setSize( size );
    			imageThumbnailView.setBackgroundColor( background );
    			
    			final String uriString = imageThumbnail.getUriString();
    			
    			if ( bitmapCache != null )
    			{
        			final Bitmap bitmapLock = bitmapCache.lock( uriString );
        			if ( bitmapLock != null && !bitmapLock.isRecycled() )
        			{
        				imageThumbnailView.setImageBitmap( bitmapLock );
        				bitmapCache.unlock( uriString );
        			}
        			else
        			{
        				bitmapCache.unlock( uriString );
        				imageThumbnailView.setImage( uriString );
        			}
    			}
    			else
    			{
    				imageThumbnailView.setImage( uriString );
    			}
    			
    			return imageThumbnailView;
            }
        }
        
        // Row layout params let the container wrap its thumbnail.
        linearLayout.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
        
        // The two lookups swap ids by smallProgressBar: the chosen bar is shown while loading and
        // the other is hidden.
        final ProgressBar progressBar      = (ProgressBar)linearLayout.findViewById( smallProgressBar ? R.id.imagethumbnailadapter_progress_small : R.id.imagethumbnailadapter_progress );
        final ProgressBar progressBarSmall = (ProgressBar)linearLayout.findViewById( smallProgressBar ? R.id.imagethumbnailadapter_progress : R.id.imagethumbnailadapter_progress_small );
        progressBar.setVisibility( View.VISIBLE );
        progressBarSmall.setVisibility( View.GONE );
        
        final ImageThumbnailView imageThumbnailView = (ImageThumbnailView)linearLayout.findViewById( R.id.imagethumbnailadapter_view );
        // A reused row yields the same view object, which the set keeps only once.
        imageThumbnailViewSet.add( imageThumbnailView );
        
        imageThumbnailView.setLayoutParams( new RelativeLayout.LayoutParams( size, size ) );
        // layout gives the view its size by size bounds at once, before the parent's layout pass.
        imageThumbnailView.layout( 0, 0, size, size );
        imageThumbnailView.setSize( size );
        imageThumbnailView.setBackgroundColor( background );
        // Each call installs fresh listeners, replacing any set when this view was last bound to a
        // row.
        imageThumbnailView.setOnImageThumbnailChangedListener( new ImageThumbnailView.OnImageThumbnailChangedListener()
        {
			@Override
			public void onImageThumbnailChanged( String uriString, Bitmap bitmap, int size )
			{
				// bitmapCache is read at callback time and may have been nulled by destroy;
				// failures while caching are ignored so the callback never throws. Here size is
				// the callback's argument, not the adapter's field.
				if ( bitmapCache != null )
				{
					try
					{
    					bitmapCache.add( uriString, bitmap, size );
					}
					catch ( Exception e )
					{ }
					catch ( Error e )
					{ }
				}
			}
        } );
        imageThumbnailView.setOnStatusChangedListener( new ImageThumbnailView.OnStatusChangedListener()
        {			
			@Override
			public void onStatusChanged( boolean statusOK )
			{
                // The bar stays shown until the view reports a good status and reappears if a
                // later status is not OK.
                progressBar.setVisibility( statusOK ? View.GONE : View.VISIBLE );
			}
        } );
        
        // Same lookup as in the fallbacks: a cached, unrecycled bitmap is shown directly,
        // otherwise the view loads from the URI string.
        final String uriString = imageThumbnail.getUriString();
        
        if ( bitmapCache != null )
		{
        	final Bitmap bitmapLock = bitmapCache.lock( uriString );
    		if ( bitmapLock != null && !bitmapLock.isRecycled() )
    		{
    			imageThumbnailView.setImageBitmap( bitmapLock );
    			bitmapCache.unlock( uriString );
    		}
    		else
    		{
    			bitmapCache.unlock( uriString );
    			imageThumbnailView.setImage( uriString );
    		}
		}
		else
		{
			imageThumbnailView.setImage( uriString );
		}
		
        // The container, not the thumbnail view, is the row; a later call may get it back as
        // convertView.
        return linearLayout;
    }
}
