/*
 * Adds search highlighting to a dialog preference, and is the base of SafeZoneDialogPreference.
 * Each bind re-shows a hidden row, strips old background spans from the title and summary, and
 * marks every case-insensitive occurrence of the stored search string. When neither text matches
 * and shrinking is enabled, it collapses the row to height 1 and hides it. The colours and the
 * shrink flag are fixed when the object is constructed.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SearchableDialogPreference
    extends DialogPreference
{
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;

    public SearchableDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        SearchableDialogPreferenceSetup();

    }

    public SearchableDialogPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;
        SearchableDialogPreferenceSetup();

    }

    /**
     * Theme highlight colour: the plain highlight attribute in the dark theme, the inverse one
     * otherwise.
     */
    private int highlightEnabled = Color.TRANSPARENT;
    private int highlightDisabled = Color.TRANSPARENT;
    private boolean shrinkNonMatches = false;

    private void SearchableDialogPreferenceSetup()
    {
        highlightEnabled = LectureNotes.getAttributeColor_HC(
            context,
            LectureNotesPrefs.getUseDarkTheme(context) ? android.R.attr.textColorHighlight : android.R.attr.textColorHighlightInverse,
            R.color.theme_highlight,
            R.color.theme_highlight_hc);

        // Dimmed variant keeps 70 % of the alpha with integer truncation, e.g. 200 becomes 140.
        highlightDisabled = ColorTools.setAlpha(highlightEnabled, (ColorTools.getAlpha(highlightEnabled) * 7 / 10));

        // Read once here, so changing the setting affects only preferences created afterwards.
        shrinkNonMatches = LectureNotesPrefs.getShrinkNonMatches();
    }

    @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "ConstantConditions"})
    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);

        // A rebound view may still be hidden from an earlier search; it is shown again first.
        if (view.getVisibility() == View.GONE)
        {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
        }

        View titleView = view.findViewById(android.R.id.title);
        View summaryView = view.findViewById(android.R.id.summary);
        if (titleView instanceof TextView && summaryView instanceof TextView)
        {
            TextView title = (TextView)titleView;
            TextView summary = (TextView)summaryView;

            CharSequence text1 = title.getText();
            CharSequence text2 = summary.getText();
            if (text1 != null && text2 != null)
            {
                // Any background spans from an earlier bind are dropped before the current search
                // is applied.
                SpannableString spann1 = new SpannableString(text1);
                for (BackgroundColorSpan span : spann1.getSpans(0, spann1.length(), BackgroundColorSpan.class))
                    spann1.removeSpan(span);
                SpannableString spann2 = new SpannableString(text2);
                for (BackgroundColorSpan span : spann2.getSpans(0, spann2.length(), BackgroundColorSpan.class))
                    spann2.removeSpan(span);

                // A null or empty search string skips both highlighting and shrinking, leaving the
                // plain text.
                String needle = StringTools.toLowerCase(LectureNotesPrefs.getSearchString(context, ""));
                if (needle != null && !needle.isEmpty())
                {
                    String haystack1 = StringTools.toLowerCase(text1.toString());
                    String haystack2 = StringTools.toLowerCase(text2.toString());

                    // A match in either text keeps the row, and both texts are then highlighted
                    // wherever the string occurs.
                    if ((!haystack1.isEmpty() && haystack1.contains(needle)) || (!haystack2.isEmpty() && haystack2.contains(needle)))
                    {
                        // Each search starts one past the previous hit, so overlapping occurrences
                        // each get a span, e.g. "aa" in "aaaa" at 0, 1 and 2.
                        int fromIndex = -1;
                        do
                        {
                            fromIndex = haystack1.indexOf(needle, fromIndex + 1);

                            if (fromIndex >= 0)
                                spann1.setSpan(
                                    new BackgroundColorSpan(title.isEnabled() && summary.isEnabled() ? highlightEnabled : highlightDisabled),
                                    fromIndex,
                                    fromIndex + needle.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        while (fromIndex >= 0);

                        fromIndex = -1;
                        do
                        {
                            fromIndex = haystack2.indexOf(needle, fromIndex + 1);

                            if (fromIndex >= 0)
                                spann2.setSpan(
                                    new BackgroundColorSpan(title.isEnabled() && summary.isEnabled() ? highlightEnabled : highlightDisabled),
                                    fromIndex,
                                    fromIndex + needle.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        while (fromIndex >= 0);

                    }
                    else if (shrinkNonMatches)
                    {
                        // Rows matching in neither text get height 1 and are hidden; rebinding
                        // with another search string runs the restore at the top of this method.
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = 1;
                        view.setLayoutParams(layoutParams);
                        view.setVisibility(View.GONE);
                    }

                }

                // The text is set back in every case, so stripped highlights also disappear from
                // rows that no longer match.
                title.setText(spann1);
                summary.setText(spann2);
            }
        }
    }

}
