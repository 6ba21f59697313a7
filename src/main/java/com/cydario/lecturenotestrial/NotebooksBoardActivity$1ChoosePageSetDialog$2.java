/*
 * Parses the page-subset text on every edit into pageSubset, then updates the all and subset
 * choices and the thumbnail tags to match. afterTextChanged clears pageSubset and rejects any
 * character other than digits, commas and hyphens. It then splits the text at commas and passes
 * each part to handleString, which adds one page or an inclusive range. An invalid part, an empty
 * result or a subset whose size equals numberOfPages falls back to the all choice. Otherwise
 * subset is checked and only the listed pages are tagged.
 */
package com.cydario.lecturenotestrial;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class NotebooksBoardActivity$1ChoosePageSetDialog$2 implements TextWatcher {
    final NotebooksBoardActivity._1ChoosePageSetDialog this$1;
    NotebooksBoardActivity$1ChoosePageSetDialog$2(final NotebooksBoardActivity._1ChoosePageSetDialog this$1) {
        this.this$1 = this$1;
    }

    // Adds a single page or a page range "a-b" to the subset; returns false if invalid
    private boolean handleString(final String subsetPartString) {
        // Only the first hyphen splits the part, so "1-2-3" leaves "2-3" as endString, which
        // parseInt rejects; "-5" leaves an empty startString and fails the same way.
        final int indexOfHyphen = subsetPartString.indexOf("-");
        if (indexOfHyphen != -1) {
            final String startString = subsetPartString.substring(0, indexOfHyphen);
            final String endString = subsetPartString.substring(indexOfHyphen + 1);
            try {
                final int startPage = Integer.parseInt(startString);
                final int endPage = Integer.parseInt(endString);
                // Both ends must lie in 1..numberOfPages; an out-of-range value goes to the same
                // catch as unparsable text.
                if (startPage < 1 || startPage > this.this$1.numberOfPages || endPage < 1 || endPage > this.this$1.numberOfPages) {
                    throw new NumberFormatException();
                }
                // Reversed ranges are accepted: "5-3" adds pages 3, 4 and 5.
                if (startPage <= endPage) {
                    for (int i = startPage; i <= endPage; ++i) {
                        this.this$1.pageSubset.add(i);
                    }
                }
                else {
                    for (int i = endPage; i <= startPage; ++i) {
                        this.this$1.pageSubset.add(i);
                    }
                }
            }
            catch (Exception ex) {
                return false;
            }
            catch (Error err) {
                return false;
            }
            return true;
        }
        try {
            // parseInt also throws on an empty part, so an empty field, a trailing comma or "1,,2"
            // counts as an error.
            final int pageNumber = Integer.parseInt(subsetPartString);
            if (pageNumber < 1 || pageNumber > this.this$1.numberOfPages) {
                throw new NumberFormatException();
            }
            this.this$1.pageSubset.add(pageNumber);
        }
        catch (Exception ex2) {
            return false;
        }
        catch (Error err2) {
            return false;
        }
        return true;
    }

    public void afterTextChanged(final Editable s) {
        EditableTools.removeSpans(s);
        boolean error = false;
        String subset = s.toString();
        // pageSubset is rebuilt from scratch on every edit.
        this.this$1.pageSubset.clear();
        // Stripping digits, commas and hyphens leaves only other characters; e.g. "1, 3" leaves a
        // space and is an error.
        if (subset.replaceAll("[0-9,-]", "").length() != 0) {
            error = true;
        }
        if (!error) {
            int commaIndex = subset.indexOf(",");
            String subsetPartString = null;
            // The text is consumed one comma-delimited part at a time, stopping at the first
            // invalid part; e.g. "1,3-4" handles "1" here and "3-4" after the loop, giving pages
            // 1, 3 and 4.
            while (!error && commaIndex != -1) {
                subsetPartString = subset.substring(0, commaIndex);
                subset = subset.substring(commaIndex + 1);
                error |= !this.handleString(subsetPartString);
                commaIndex = subset.indexOf(",");
            }
            if (!error) {
                error |= !this.handleString(subset);
            }
        }
        if (error) {
            // Pages added by earlier valid parts are discarded; the all choice is forced, and
            // every thumbnail is tagged while the grid is visible.
            this.this$1.pageSubset.clear();
            this.this$1.all.setChecked(true);
            this.this$1.subset.setChecked(false);
            if (this.this$1.PDFThumbnailGridView.getVisibility() == 0) {
                for (int i = 1; i <= this.this$1.numberOfPages; ++i) {
                    this.this$1.PDFThumbnails.get(i - 1).setTagged(true);
                }
                for (int i = 0; i < this.this$1.PDFThumbnailGridView.getChildCount(); ++i) {
                    final View child = this.this$1.PDFThumbnailGridView.getChildAt(i);
                    if (child != null) {
                        child.invalidate();
                    }
                }
                this.this$1.PDFThumbnailGridView.invalidate();
            }
        }
        else if (this.this$1.pageSubset.size() == 0 || this.this$1.pageSubset.size() == this.this$1.numberOfPages) {
            this.this$1.all.setChecked(true);
            this.this$1.subset.setChecked(false);
            if (this.this$1.PDFThumbnailGridView.getVisibility() == 0) {
                for (int i = 1; i <= this.this$1.numberOfPages; ++i) {
                    this.this$1.PDFThumbnails.get(i - 1).setTagged(true);
                }
                for (int i = 0; i < this.this$1.PDFThumbnailGridView.getChildCount(); ++i) {
                    final View child = this.this$1.PDFThumbnailGridView.getChildAt(i);
                    if (child != null) {
                        child.invalidate();
                    }
                }
                this.this$1.PDFThumbnailGridView.invalidate();
            }
        }
        else {
            this.this$1.all.setChecked(false);
            this.this$1.subset.setChecked(true);
            if (this.this$1.PDFThumbnailGridView.getVisibility() == 0) {
                for (int i = 1; i <= this.this$1.numberOfPages; ++i) {
                    // Page i is tagged only if pageSubset contains it, with PDFThumbnails indexed
                    // from 0.
                    this.this$1.PDFThumbnails.get(i - 1).setTagged(this.this$1.pageSubset.contains(i));
                }
                for (int i = 0; i < this.this$1.PDFThumbnailGridView.getChildCount(); ++i) {
                    final View child = this.this$1.PDFThumbnailGridView.getChildAt(i);
                    if (child != null) {
                        child.invalidate();
                    }
                }
                this.this$1.PDFThumbnailGridView.invalidate();
            }
        }
    }

    /**
     * Only afterTextChanged acts; this callback and onTextChanged do nothing.
     */
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
