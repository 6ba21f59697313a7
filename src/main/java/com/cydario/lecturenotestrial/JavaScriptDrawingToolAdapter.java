/*
 * Binds a list of JavaScript drawing tools to rows inflated from a layout resource. Each row shows
 * a shown/hidden checkbox, an icon, the name and the ID. Containers get a bold name and examples
 * an italic one. The icon is either the tool's bitmap or a framed position number built by
 * getIconDrawable. Clicks and long clicks flash the row in the highlight colour for 500 ms and
 * pass the tool and row to the callbacks; toggling the checkbox writes the new state into the tool
 * and then notifies onIsShownChangedListener. If reading the item or inflating the row fails, a
 * plain TextView with the tool's name is returned in place of the row.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class JavaScriptDrawingToolAdapter extends ArrayAdapter<JavaScriptDrawingTool> {
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	public interface OnClickListener {
		public void onClick(JavaScriptDrawingTool jsdt, LinearLayout linearLayout);
	}
	public interface OnLongClickListener {
		public void onLongClick(JavaScriptDrawingTool jsdt, LinearLayout linearLayout);
	}
	public interface OnIsShownChangedListener {
		public void onIsShownChanged();
	}

	private final int resource;

	private final int highlightColor;

	private final static int noHighlightColor = Color.TRANSPARENT;

	private OnClickListener onClickListener = null;
	private OnLongClickListener onLongClickListener = null;
	private OnIsShownChangedListener onIsShownChangedListener = null;

	/**
	 * Returns a LayerDrawable of side dimension: layer 0 is a stroked frame outline in frameColor,
	 * and layer 1 is the position text converted to a filled path in positionColor. frameKind -1,
	 * or any value other than 1 and 2, gives square corners; getView passes 0, so it always gets a
	 * square. Kind 1 rounds the corners by 5 % and kind 2 by 10 % of the side, for example a 4.8
	 * px radius on a 48 px icon.
	 */
	private Drawable getIconDrawable(int frameKind, String position, int dimension,
			float scale_pixels, float delta, int frameColor, int positionColor) {
		Drawable drawable;

		RectF frame;
		ShapeDrawable frameDrawable;
		ShapeDrawable glyphDrawable;
		Path path;
		Paint paint;
		// The stroke width is the density but never less than 1 px: a density of 2 gives a 2 px
		// stroke and a density of 0.75 gives 1 px.
		float frameHalfStroke = 0.5f * Math.max(scale_pixels, 1.0f);

		int cyphers = position.length();
		// A single character such as "7" is drawn larger than two or more characters such as "12".
		boolean oneDigit = cyphers<2;

		// Enlarge the text scale and cap it at 1: delta 0.5 gives 0.8 when oneDigit is true and
		// 0.7 otherwise; delta 0.7 gives 1.0 in both cases.
		delta = Math.min((oneDigit ? 1.6f : 1.4f) * delta, 1.0f);
		// Rounded or square frame.
		path = new Path();
		path.rewind();
		switch (frameKind) {
			default:
			case -1:
				frame = new RectF(0.0f, 0.0f, dimension, dimension);
				path.addRect(frame, Path.Direction.CW);
				break;
			case 1:
				frame = new RectF(0.0f, 0.0f, dimension, dimension);
				float r = 0.05f*dimension;
				path.addRoundRect(frame, r, r, Path.Direction.CW);
				break;
			case 2:
				frame = new RectF(0.0f, 0.0f, dimension, dimension);
				float radius = 0.1f*dimension;
				path.addRoundRect(frame, radius, radius, Path.Direction.CW);
				break;
		} // switch (frameKind)
		path.close();
		frameDrawable = new ShapeDrawable(new PathShape(path, dimension, dimension));
		frameDrawable.setIntrinsicWidth(dimension);
		frameDrawable.setIntrinsicHeight(dimension);
		paint = frameDrawable.getPaint();
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(frameHalfStroke * 2);

		// Position number.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text height relative to the icon side: for a 48 px icon with delta 0.8 and oneDigit
		// true this is 0.75 × 0.8 × 48 = 28.8 px.
		paint.setTextSize((oneDigit ? 0.75f : 0.65f) * delta * dimension);
		float positionWidth = paint.measureText(position);
		path = new Path();
		path.rewind();
		// The x position is the centre minus half the measured text width, which centres the
		// number horizontally. The baseline sits below the middle: with 48 px, delta 0.8 and one
		// digit it is (0.8 × 0.25 + 0.5) × 48 = 33.6 px, so the glyphs sit around the vertical
		// centre.
		paint.getTextPath(position, 0, position.length(),
				0.5f*dimension - 0.5f*positionWidth,
				(delta * (oneDigit ? 0.25f : 0.23f) + 0.5f) * dimension,
				path);
		path.close();
		glyphDrawable = new ShapeDrawable(new PathShape(path, dimension, dimension));
		glyphDrawable.setIntrinsicWidth(dimension);
		glyphDrawable.setIntrinsicHeight(dimension);
		paint = glyphDrawable.getPaint();
		paint.setColor(positionColor);
		paint.setStyle(Paint.Style.FILL);

		// The frame comes first so the number is painted over it; the zero insets make both layers
		// cover the same bounds.
		drawable = new LayerDrawable(new Drawable[]{frameDrawable, glyphDrawable});

		((LayerDrawable) drawable).setLayerInset(0, 0, 0, 0, 0);
		((LayerDrawable) drawable).setLayerInset(1, 0, 0, 0, 0);

		return drawable;
	}

	/**
	 * The resource is kept for inflating rows in getView. The three callbacks are stored and
	 * called directly from the row, click and checkbox handlers.
	 */
	public JavaScriptDrawingToolAdapter(Context context, int resource, List<JavaScriptDrawingTool> objects,
	                                    OnClickListener onClickListener,
	                                    OnLongClickListener onLongClickListener,
	                                    OnIsShownChangedListener onIsShownChangedListener) {
		super(context, resource, objects);

		this.resource = resource;

		this.onClickListener = onClickListener;
		this.onLongClickListener = onLongClickListener;
		this.onIsShownChangedListener = onIsShownChangedListener;

		highlightColor = LectureNotes.getColor_ICSJB_HC(context, R.color.drawingtool_highlight,
				R.color.drawingtool_highlight_icsjb, R.color.drawingtool_highlight_hc);
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent) {

		final Context context = getContext();

		final JavaScriptDrawingTool jsdt;
		// A failing lookup produces an empty TextView instead of an exception inside the list.
		try {
			jsdt = getItem(position);
		} catch (Exception e) {
			return new TextView(context);
		} catch (Error e) {
			return new TextView(context);
		}

		LinearLayout linearLayout;

		// A recycled view is reused only if it is a LinearLayout; a fallback TextView handed back
		// from an earlier call is never reused, and a fresh row is inflated instead.
		if (!(convertView instanceof LinearLayout)) {
			try {
				linearLayout = new LinearLayout(context);
				((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(resource, linearLayout, true);
			} catch (InflateException ie) {
				// Failures while showing the error snack are swallowed so the fallback row is
				// still returned; the name is set in italics for example tools, matching the
				// normal row.
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast,
					               Snack.Type.Error).show();
				} catch (Exception ign) {
				} catch (Error ign) {
				}
				TextView textView = new TextView(context);
				if (jsdt.isExample()) {
					String text = jsdt.getName();
					Spannable spannable = new SpannableStringBuilder(text);
					spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(spannable);
				} else
					textView.setText(jsdt.getName());
				return textView;
			} catch (Exception e) {
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast,
					               Snack.Type.Error).show();
				} catch (Exception ign) {
				} catch (Error ign) {
				}
				TextView textView = new TextView(context);
				if (jsdt.isExample()) {
					String text = jsdt.getName();
					Spannable spannable = new SpannableStringBuilder(text);
					spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(spannable);
				} else
					textView.setText(jsdt.getName());
				return textView;
			} catch (Error e) {
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast,
					               Snack.Type.Error).show();
				} catch (Exception ign) {
				} catch (Error ign) {
				}
				TextView textView = new TextView(context);
				if (jsdt.isExample()) {
					String text = jsdt.getName();
					Spannable spannable = new SpannableStringBuilder(text);
					spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(spannable);
				} else
					textView.setText(jsdt.getName());
				return textView;
			}
		} else {
			try {
				linearLayout = (LinearLayout) convertView;
			} catch (Exception e) {
				TextView textView = (TextView) convertView;
				if (jsdt.isExample()) {
					String text = jsdt.getName();
					Spannable spannable = new SpannableStringBuilder(text);
					spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(spannable);
				} else
					textView.setText(jsdt.getName());
				return textView;
			} catch (Error e) {
				TextView textView = (TextView) convertView;
				if (jsdt.isExample()) {
					String text = jsdt.getName();
					Spannable spannable = new SpannableStringBuilder(text);
					spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(spannable);
				} else
					textView.setText(jsdt.getName());
				return textView;
			}
		}

		// Handlers are set again on every bind because rows are recycled and each closure captures
		// this position's jsdt.
		linearLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(final View view) {
					view.setBackgroundColor(highlightColor);
					view.invalidate();
					view.postDelayed(new Runnable(){
							public void run() {
								view.setBackgroundColor(noHighlightColor);
								view.invalidate();
							}}, 500);
					// The callback runs right away; only the removal of the highlight is delayed
					// by 500 ms.
					onClickListener.onClick(jsdt, (LinearLayout) view);
				}});

		linearLayout.setOnLongClickListener(new View.OnLongClickListener(){
				public boolean onLongClick(final View view) {
					view.setBackgroundColor(highlightColor);
					view.invalidate();
					view.postDelayed(new Runnable() {
							public void run() {
								view.setBackgroundColor(noHighlightColor);
								view.invalidate();
							}
						}, 500);
					onLongClickListener.onLongClick(jsdt, (LinearLayout) view);
					return true;
				}
			});

		CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.javascriptdrawingtooladapter_isshown);
		// The old listener, which captured the tool previously bound to this recycled row, is
		// removed before setChecked. Otherwise binding would write this row's state into that
		// other tool and fire onIsShownChanged.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(jsdt.isShown());

		View containerIndent = linearLayout.findViewById(R.id.javascriptdrawingtooladapter_containerindent);
		TextView positionTV = (TextView) linearLayout.findViewById(R.id.javascriptdrawingtooladapter_position);
		TextView toolTV = (TextView) linearLayout.findViewById(R.id.javascriptdrawingtooladapter_icon);
		TextView nameTV = (TextView) linearLayout.findViewById(R.id.javascriptdrawingtooladapter_name);
		TextView idTV = (TextView) linearLayout.findViewById(R.id.javascriptdrawingtooladapter_id);

		// The number is blank for a tool that is not shown, and for a nested tool whose container
		// is hidden. Containers and top-level tools show getPosition() + 1, while tools with a
		// containerPosition of -1 or more are indented and show containerPosition + 1. The text
		// view itself is visible only when there is no bitmap icon.
		if (jsdt.isContainer()) {
			containerIndent.setVisibility(View.GONE);
			positionTV.setText(jsdt.isShown()
			                   ? String.format(Locale.ENGLISH, "%d", jsdt.getPosition() + 1)
			                   : "");
			positionTV.setVisibility((jsdt.getIcon() == null) ? View.VISIBLE : View.GONE);
			checkBox.setEnabled(true);
		} else {
			int conPos = jsdt.getContainerPosition();
			if (conPos >= -1) { // Tool inside a container.
				containerIndent.setVisibility(View.VISIBLE);
				positionTV.setText((jsdt.isContainerShown() && jsdt.isShown())
						? String.format(Locale.ENGLISH, "%d", conPos + 1)
						: "");
				positionTV.setVisibility((jsdt.getIcon() == null) ? View.VISIBLE : View.GONE);
				// A nested tool's checkbox can be toggled only while its container is shown.
				checkBox.setEnabled(jsdt.isContainerShown());
			} else {
				containerIndent.setVisibility(View.GONE);
				positionTV.setText(jsdt.isShown()
								   ? String.format(Locale.ENGLISH, "%d", jsdt.getPosition() + 1)
								   : "");
				positionTV.setVisibility((jsdt.getIcon() == null) ? View.VISIBLE : View.GONE);
				checkBox.setEnabled(true);
			}
		}

		if (jsdt.isContainer()) {
			String text = jsdt.getName();
			Spannable spannable = new SpannableStringBuilder(text);
			spannable.setSpan(new StyleSpanSet(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameTV.setText(spannable);
		} else if (jsdt.isExample()) {
			// The U+2006 space is added inside the italic span when isDefaultTypefaceFakeItalic
			// reports true.
			String text = jsdt.getName() + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
			Spannable spannable = new SpannableStringBuilder(text);
			spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameTV.setText(spannable);
		} else
			nameTV.setText(jsdt.getName());

		boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
		float scale_pixels = context.getResources().getDisplayMetrics().density;
		// The icon side is the textSize entry for the current dialog size times the density; for
		// example, an entry of 24 at density 2 gives 48 px.
		final int dimension = (int) (LectureNotes.textSize[LectureNotesPrefs.getDialogSize(context)] * scale_pixels);
		Rect destRect = new Rect(0, 0, dimension, dimension);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		if (useDarkTheme) {
			// In the dark theme each colour channel becomes 255 minus itself and alpha is doubled,
			// clamped at 255. A half-transparent black pixel (0, 0, 0, 128) therefore becomes
			// opaque white (255, 255, 255, 255).
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(new float[]{
					-1.000f, 0.000f, 0.000f, 0.000f, 255.000f,
					0.000f, -1.000f, 0.000f, 0.000f, 255.000f,
					0.000f, 0.000f, -1.000f, 0.000f, 255.000f,
					0.000f, 0.000f, 0.000f, 2.0000f, 0.000f
			});
			paint.setColorFilter(colorFilter);
		}

		Bitmap bitmap = jsdt.getIcon();
		if (bitmap != null) {
			// The rescaled icon is drawn into a new bitmap through the paint, so the dark-theme
			// filter and bitmap filtering apply. If that allocation throws OutOfMemoryError, a
			// fully transparent ShapeDrawable of the same size is used, so the icon column keeps
			// its width.
			Bitmap drawableBitmap = BitmapTools.rescaleBitmap(bitmap, dimension);
			Bitmap bitmapToDraw = null;
			try {
				bitmapToDraw = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError err) { }
			if (bitmapToDraw != null) {
				Canvas canvas = new Canvas(bitmapToDraw);
				canvas.drawBitmap(drawableBitmap, null, destRect, paint);
				Drawable drawable = new BitmapDrawable(context.getResources(), bitmapToDraw);
				toolTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				toolTV.setVisibility(View.VISIBLE);
			} else {
				ShapeDrawable drawable = new ShapeDrawable();
				drawable.setIntrinsicWidth(dimension);
				drawable.setIntrinsicHeight(dimension);
				drawable.setAlpha(0);
				toolTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				toolTV.setVisibility(View.VISIBLE);
			}
		} else {
			// Without a bitmap the position number becomes the icon and positionTV is hidden; an
			// empty number hides the icon column entirely. Only containers get a visible frame,
			// because other tools pass a transparent frame colour. The delta argument is
			// (textSize[0] − 8) / textSize[0]; an entry of 16, for example, gives 0.5, which
			// getIconDrawable enlarges to 0.8 for one digit.
			String posStr = positionTV.getText().toString();
			if (!posStr.isEmpty()) {
				positionTV.setVisibility(View.GONE);
				Drawable drawable = getIconDrawable(0,
				                           posStr,
				                           dimension,
				                           scale_pixels,
				                           (LectureNotes.textSize[0] - 8.0f) / LectureNotes.textSize[0],
				                           LectureNotes.getColor(context,
				                                                 jsdt.isContainer()
						                                         ? (useDarkTheme ? R.color.white : R.color.black)
						                                         : android.R.color.transparent),
				                           LectureNotes.getColor(context,
				                                                 useDarkTheme ? R.color.white : R.color.black));
				toolTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				toolTV.setVisibility(View.VISIBLE);
			} else {
				toolTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				toolTV.setVisibility(View.GONE);
			}
		}

		idTV.setText(jsdt.getID());

		// Both bars are reset to zero height on each bind, so a recycled row starts with neither
		// of them showing, and both carry the highlight colour.
		View top = linearLayout.findViewById(R.id.javascriptdrawingtooladapter_top);
		View bottom = linearLayout.findViewById(R.id.javascriptdrawingtooladapter_bottom);
		ViewGroup.LayoutParams topLP = top.getLayoutParams();
		ViewGroup.LayoutParams bottomLP = bottom.getLayoutParams();
		topLP.height = 0;
		top.setLayoutParams(topLP);
		bottomLP.height = 0;
		bottom.setLayoutParams(bottomLP);
		top.setBackgroundColor(highlightColor);
		bottom.setBackgroundColor(highlightColor);

		// The listener is attached after setChecked, so binding never triggers it; only a user
		// toggle updates the tool and notifies the callback.
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					switch (buttonView.getId()) {
						case R.id.javascriptdrawingtooladapter_isshown:
							jsdt.isShown(buttonView.isChecked());
							onIsShownChangedListener.onIsShownChanged();
							break;
					}
				}
			});

		return linearLayout;
	}
}
