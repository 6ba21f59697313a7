/*
 * Highlights each occurrence of the stored search string in a preference category's title with
 * background color spans. On every bind, a title TextView with no transformation method gets its
 * spans directly on a copy of its text. Otherwise the existing transformation is wrapped in a
 * SearchableTransformationMethod, which records up to 100 match ranges and turns them into spans
 * each time the TextView asks for the transformed text. Both highlight colors are computed once at
 * construction, and the dimmer one is used while the title is disabled.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Rect;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.TransformationMethod;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

//----------------------------------------------------------------- SearchablePreferenceCategory -----------------------------------------------------------------
public class SearchablePreferenceCategory extends PreferenceCategory {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Kept so that onBindView can read the current search string from the preferences on every
     * bind.
     */
    private final Context context;

    /**
     * Highlight colors for enabled and disabled titles; they stay 0 until the setup helper has run
     * in the constructor.
     */
    private int highlightEnabled = 0;
    private int highlightDisabled = 0;


    //--------------------------------------- Constructors ---------------------------------------
    public SearchablePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        SearchablePreferenceCategorySetup();
    }

    public SearchablePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        SearchablePreferenceCategorySetup();
    }

    //---------------------- Helper ----------------------
    private void SearchablePreferenceCategorySetup() {

        // The dark theme takes the platform highlight color attribute and the light theme its
        // inverse, with app theme colors passed in as the fallbacks.
        if (LectureNotesPrefs.getUseDarkTheme(context)) {
            highlightEnabled = LectureNotes.getAttributeColor_HC(context, android.R.attr.textColorHighlight, R.color.theme_highlight, R.color.theme_highlight_hc);
        } else {
            highlightEnabled = LectureNotes.getAttributeColor_HC(context, android.R.attr.textColorHighlightInverse, R.color.theme_highlight, R.color.theme_highlight_hc);
        }
        // The disabled color is the enabled color at 70% of its alpha, using integer math, so an
        // alpha of 255 becomes 255*7/10 = 178.
        highlightDisabled = ColorTools.setAlpha(highlightEnabled, ColorTools.getAlpha(highlightEnabled) * 7 / 10);
    }

    //------------------- onBindView -------------------
    @Override
    public void onBindView(View view) {
        // The base class binds first, so the title text read below is the one it has just set.
        super.onBindView(view);

        View titleView = view.findViewById(android.R.id.title);
        // A layout without a title TextView is left untouched.
        if (titleView instanceof TextView) {
            TextView titleTextView = (TextView) titleView;

            CharSequence textCharSequence = titleTextView.getText();

            if (textCharSequence != null) {
                // Copy of the current title; in the direct branch, old highlights are stripped
                // from this copy before new ones are added.
                SpannableString spannableString = new SpannableString(textCharSequence);

                TransformationMethod transformationMethod = titleTextView.getTransformationMethod();
                // With no transformation the displayed text equals the stored text, so spans can
                // go straight on it; otherwise match positions must be found in the transformed
                // text.
                if (transformationMethod == null) {

                    //------- Remove all BackgroundColorSpans -------
                    BackgroundColorSpan[] spans = spannableString.getSpans(0, spannableString.length(), BackgroundColorSpan.class);
                    for (BackgroundColorSpan span : spans) {
                        spannableString.removeSpan(span);
                    }

                    // The search string is read on every bind, so a changed search takes effect
                    // the next time the list rebinds; an empty or null result leaves the title
                    // unhighlighted.
                    String findString = StringTools.toLowerCase(LectureNotesPrefs.getSearchString(context, ""));

                    if (findString != null && !findString.isEmpty()) {

                        String lowerText = StringTools.toLowerCase(textCharSequence.toString());

                        if (!lowerText.isEmpty()) {
                            // Chosen by the title's enabled state at bind time.
                            int highlight = (titleView.isEnabled() ? highlightEnabled : highlightDisabled);
                            if (lowerText.contains(findString)) {   //else does not contain the String we are searching for

                                // The index starts at -1 and is advanced by one before each
                                // search, so matching resumes one character after the previous
                                // match start and overlapping matches are all marked: "aaa" with
                                // "aa" gives spans 0-2 and 1-3, then indexOf returns -1 and the
                                // loop ends.
                                int index = -1;
                                do {
                                    index++;
                                    index = lowerText.indexOf(findString, index);
                                    if (index >= 0) {
                                        spannableString.setSpan(new BackgroundColorSpan(highlight), index, index + findString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                } while (index >= 0);
                            }
                        }
                    }

                } else {
                    //------- Wrap the existing transformation so that it adds the highlights -------
                    boolean isSearchable = transformationMethod instanceof SearchableTransformationMethod;
                    // On a rebind the TextView already holds the wrapper, so it is reused instead
                    // of wrapping the wrapper again.
                    SearchableTransformationMethod searchableTransformationMethod;
                    if (isSearchable) {
                        searchableTransformationMethod = (SearchableTransformationMethod) transformationMethod;
                    } else {
                        searchableTransformationMethod = new SearchableTransformationMethod();
                    }
                    // The first bind wraps the original transformation and installs the wrapper in
                    // its place.
                    if (!isSearchable) {
                        searchableTransformationMethod.transformationMethod = transformationMethod;
                        titleTextView.setTransformationMethod(searchableTransformationMethod);
                    }

                    //---------- Unset all spans ----------
                    searchableTransformationMethod.numberOfSpans = 0;

                    // The search string goes through the same wrapped transformation as the title,
                    // so both are compared in their displayed form; no lower-casing is applied in
                    // this branch.
                    String findString = searchableTransformationMethod.getTransformationString(LectureNotesPrefs.getSearchString(context, ""), titleTextView);

                    if (findString != null && !findString.isEmpty()) {

                        // The title text in that same transformed form, in which the match
                        // positions are counted.
                        String lowerText = searchableTransformationMethod.getTransformationString(textCharSequence, titleTextView);

                        if (lowerText != null && !lowerText.isEmpty()) {
                            if (lowerText.contains(findString)) {   //else does not contain the String we are searching for

                                //---------- Set spans ----------
                                searchableTransformationMethod.highlight = (titleView.isEnabled() ? highlightEnabled : highlightDisabled);
                                // The same overlapping search as above, except that it stops once
                                // maxSpans ranges are recorded, because the range arrays have a
                                // fixed size.
                                int index = -1;
                                do {
                                    index++;
                                    index = lowerText.indexOf(findString, index);
                                    if (index >= 0) {
                                        // Only start and end offsets are stored here; the actual
                                        // spans are created later in getTransformation.
                                        searchableTransformationMethod.start[searchableTransformationMethod.numberOfSpans] = index;
                                        searchableTransformationMethod.end[searchableTransformationMethod.numberOfSpans] = index + findString.length();
                                        searchableTransformationMethod.numberOfSpans++;
                                    }
                                } while (index >= 0 && searchableTransformationMethod.numberOfSpans < SearchableTransformationMethod.maxSpans);
                            }
                        }
                    }
                }
                // Writing the text back shows the new spans in the direct branch; in the wrapped
                // branch, TextView runs the installed transformation on the new text, and that is
                // where the recorded ranges become visible.
                titleTextView.setText(spannableString);
            }
        }
    }

    //---------------------------------------SearchableTransformationMethod ---------------------------------------
    private static class SearchableTransformationMethod implements TransformationMethod {

        /**
         * Fixed capacity of the start and end arrays; onBindView never records more ranges than
         * this.
         */
        private static final int maxSpans = 100;

        /**
         * The title's own transformation that is being wrapped, or null for none.
         */
        private TransformationMethod transformationMethod = null;
        private int highlight = 0;
        private final int[] start = new int[maxSpans];
        private final int[] end = new int[maxSpans];
        /**
         * Number of valid entries in start and end, reset to 0 at the start of every bind.
         */
        private int numberOfSpans = 0;

        //--------------------------------------- Helper ---------------------------------------
        private String getTransformationString(CharSequence charSequence, View view) {
            // Shared by the search string and the title, so both get exactly the transformation
            // the title will be shown with.
            if (charSequence == null) {
                return null;
            }

            if (transformationMethod != null) {
                charSequence = transformationMethod.getTransformation(charSequence, view);
            }
            return (charSequence != null ? charSequence.toString() : null);
        }

        //--------------------------------------- TransformationMethod ---------------------------------------
        @Override
        public CharSequence getTransformation(CharSequence charSequence, View view) {
            // Runs the wrapped transformation first, then adds one background span for each
            // recorded range on top of its result.
            if (charSequence == null) return null;
            if (transformationMethod != null) {
                charSequence = transformationMethod.getTransformation(charSequence, view);
            }
            if (charSequence != null) {
                SpannableString spannableString = new SpannableString(charSequence);
                int sLength = spannableString.length();
                for (int nS = 0; nS < numberOfSpans; nS++) {
                    // Both ends are clamped to 0..length because the ranges came from the text at
                    // bind time and the text passed here may be shorter; for a 10-character text,
                    // the range 8-12 becomes 8-10.
                    spannableString.setSpan(new BackgroundColorSpan(highlight), Math.min(Math.max(start[nS], 0), sLength), Math.min(Math.max(end[nS], 0), sLength), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spannableString;
            } else {
                return null;
            }
        }

        @Override
        public void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect previouslyFocusedRect) {
            // Forwarded so the wrapped transformation keeps its own focus handling.
            if (transformationMethod != null) {
                transformationMethod.onFocusChanged(view, charSequence, focused, direction, previouslyFocusedRect);
            }
        }
    }
}
