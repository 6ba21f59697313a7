/*
 * Builds the list rows that preview JavaScript paper patterns. Each row is either reused or
 * inflated fresh, and its layout is switched between portrait and landscape by comparing the
 * preview size with half the screen width. The row is then filled with the pattern name, an italic
 * description and a square preview view that receives the pattern to render. Below API 21, the
 * constructor creates one shared JavaScriptCanvas that every preview receives and that destroy()
 * releases. On newer versions the canvas handed over is null. All previews share one lock object,
 * and each row's progress bar stays visible until its preview reports an ok status.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/** Adapter showing previews of <code>JavaScriptPaperPattern</code> objects. */
public class JavaScriptPaperPatternAdapter extends ArrayAdapter<JavaScriptPaperPattern>
{
	private static final boolean log = false;
	private static final String TAG = "LectureNotes";
	
	/**
	 * Layout resource that is inflated into every newly built row.
	 */
	private final int resource;
	/**
	 * Side length in pixels of the square preview; it also decides the portrait or landscape
	 * arrangement in getView.
	 */
	private final int size;
	private final boolean smallProgressBar;
	/**
	 * aspectRatio is used only as the fallback for patterns whose own ratio is exactly 1.
	 */
	private final float aspectRatio, paperScale;
	private int paperColor = 0, patternColor = 0;
	
	/**
	 * This same key is passed when the canvas is created, marked and destroyed.
	 */
	private static final long javaScriptCanvasKey = 7751960215856872367L;
	/**
	 * Set only below API 21; it stays null otherwise and becomes null again after destroy().
	 */
	private JavaScriptCanvas customPaper = null;
	/**
	 * A single lock instance is handed to every preview view created by this adapter.
	 */
	private final Object customPaperLock = new Object();
	
	public JavaScriptPaperPatternAdapter(Context context, int resource, List<JavaScriptPaperPattern> objects, int size, boolean smallProgressBar, float aspectRatio, float paperScale, int paperColor, int patternColor)
	{
		super(context, resource, objects);
		this.resource = resource;
		this.size = size;
		this.smallProgressBar = smallProgressBar;
		this.aspectRatio = aspectRatio;
		this.paperScale = paperScale;
		this.paperColor = paperColor;
		this.patternColor = patternColor;
		if (Build.VERSION.SDK_INT < 21)
			this.customPaper = new JavaScriptCanvas(context, javaScriptCanvasKey);
	}
	
	/**
	 * Releases the shared canvas by marking it destroyed and then destroying it. Any exception or
	 * error is swallowed, and resetting the field to null makes a second call do nothing.
	 */
	public void destroy()
	{
		if (Build.VERSION.SDK_INT < 21)
		{
			try
			{
				if (customPaper != null)
				{
					customPaper.markUnsynchronizedAsDestroyed(javaScriptCanvasKey);
					customPaper.destroy(javaScriptCanvasKey);
					customPaper = null;
				}
			}
			catch (Exception | Error ex){}
		}
	}
	
	/** Returns the view showing name, description and preview of the pattern at the given position. */
	@Override public View getView(int position, View view, ViewGroup parent)
	{
		Context context = getContext();
		
		// Get the data item:
		JavaScriptPaperPattern javaScriptPaperPatternExample;
		try
		{
			// A position that getItem cannot serve yields an empty TextView instead of a row.
			javaScriptPaperPatternExample = getItem(position);
		}
		catch (Exception ex)
		{
			 return new TextView(context);
		}
		catch (Error err)
		{
			 return new TextView(context);
		}
		
		// Get the LinearLayout item:
		LinearLayout row;
		// A recycled view is reused only if it is a LinearLayout; otherwise the resource is
		// inflated into a new LinearLayout, with attachToRoot set to true.
		if (!(view instanceof LinearLayout))
		{
			// Inflate LinearLayout item from resource:
			try
			{
				row = new LinearLayout(context);
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(resource, row, true);
			}
			catch (InflateException ex)
			{
				// Inflation exception. Provide an alternative view showing just text:
				try
				{
					// Each failure path shows an error snack, ignores any failure of the snack
					// itself, and returns a plain TextView with the name. Because that view is not
					// a LinearLayout, the next call for it inflates again.
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
				catch (Exception snex){} catch (Error snerr){}
				TextView alternativeView = new TextView(context);
				alternativeView.setText(javaScriptPaperPatternExample.getName());
				return alternativeView;
			}
			catch (Exception ex)
			{
				// Inflation exception. Provide an alternative view showing just text:
				try
				{
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
				catch (Exception snex){} catch (Error snerr){}
				TextView alternativeView = new TextView(context);
				alternativeView.setText(javaScriptPaperPatternExample.getName());
				return alternativeView;
			}
			catch (Error err)
			{
				// Inflation error. Provide an alternative view showing just text:
				try
				{
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
				catch (Exception snex){} catch (Error snerr){}
				TextView alternativeView = new TextView(context);
				alternativeView.setText(javaScriptPaperPatternExample.getName());
				return alternativeView;
			}
		}
		else row = (LinearLayout) view;
		
		// Get the containers:
		LinearLayout linearLayoutMajor = (LinearLayout) row.findViewById(R.id.javascriptpaperpatternadapter_major);
		LinearLayout linearLayoutMinor = (LinearLayout) row.findViewById(R.id.javascriptpaperpatternadapter_minor);
		// Example: size 600 on a 1080-pixel-wide screen gives 600 > 540, so the layout is
		// portrait, with the major container stacked vertically and the minor one horizontal.
		boolean portrait = size > context.getResources().getDisplayMetrics().widthPixels / 2;
		if (portrait)
		{
			linearLayoutMajor.setOrientation(LinearLayout.VERTICAL);
			linearLayoutMajor.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			linearLayoutMinor.setOrientation(LinearLayout.HORIZONTAL);
		}
		else
		{
			linearLayoutMajor.setOrientation(LinearLayout.HORIZONTAL);
			linearLayoutMajor.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			linearLayoutMinor.setOrientation(LinearLayout.VERTICAL);
		}
		
		// Show progress bars:
		final ProgressBar progressBar = (ProgressBar) row.findViewById(smallProgressBar ? R.id.javascriptpaperpatternadapter_progress_small : R.id.javascriptpaperpatternadapter_progress);
		ProgressBar progressBarHidden = (ProgressBar) row.findViewById(smallProgressBar ? R.id.javascriptpaperpatternadapter_progress : R.id.javascriptpaperpatternadapter_progress_small);
		progressBar.setVisibility(View.VISIBLE);
		progressBarHidden.setVisibility(View.GONE);
		
		// Configure the picture:
		JavaScriptPaperPatternView javaScriptPaperPatternView = (JavaScriptPaperPatternView) row.findViewById(R.id.javascriptpaperpatternadapter_view);
		// Besides the fixed square layout params, layout() sets the bounds at once instead of
		// waiting for a layout pass.
		javaScriptPaperPatternView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		javaScriptPaperPatternView.layout(0, 0, size, size);
		javaScriptPaperPatternView.setPaperColor(paperColor);
		javaScriptPaperPatternView.setPatternColor(patternColor);
		javaScriptPaperPatternView.setScale(paperScale);
		// A pattern ratio of exactly 1 counts as unset; for example, 1.0 is replaced by the
		// adapter's aspectRatio, while 1.414 is kept.
		javaScriptPaperPatternView.setAspectRatio(javaScriptPaperPatternExample.getAspectRatio() == 1f ? aspectRatio : javaScriptPaperPatternExample.getAspectRatio());
		javaScriptPaperPatternView.setDisplayWarning(false);
		// Colors, scale, ratio, lock and the status listener are all set before the pattern is
		// handed over at the end of getView.
		javaScriptPaperPatternView.setCustomPaperLock(customPaperLock);
		
		// Hide the progress bar once the pattern has been generated:
		javaScriptPaperPatternView.setOnStatusChangedListener(new JavaScriptPaperPatternView.OnStatusChangedListener()
		{
			@Override public void onStatusChanged(boolean okStatus)
			{
				// An ok status hides the bar, and a later non-ok status shows it again.
				progressBar.setVisibility(okStatus ? View.GONE : View.VISIBLE);
			}
		});
		
		// Show pattern name and description:
		TextView name = (TextView) row.findViewById(R.id.javascriptpaperpatternadapter_name);
		TextView description = (TextView) row.findViewById(R.id.javascriptpaperpatternadapter_description);
		name.setText(javaScriptPaperPatternExample.getName());
		String labelString = javaScriptPaperPatternExample.getDescription();
		Spannable label = new SpannableStringBuilder(labelString);
		// The italic span covers the whole description; an empty description gives a zero-length
		// span.
		label.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, labelString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		description.setText(label);

		// Generate pattern image:
    	javaScriptPaperPatternView.setJavaScriptPaperPattern(javaScriptPaperPatternExample, customPaper, size);
		
		// The row may be returned while generation is still running; its progress bar stays
		// visible until the listener reports ok.
		return row;
	}
}
