/*
 * In-place recursive quicksorts over the slice of an array that starts at offset and holds n
 * entries. Each sorts in ascending or descending order, keyed by a String compared ignoring case,
 * a String compared by StringTools.compareToIgnoreCaseAlphabeticalNumerical, or a long. Overloads
 * without offset just sort from index 0. Variants taking an Object[] swap it in lockstep with the
 * keys, so o[i] stays paired with its key. Every recursive variant uses the same middle-pivot
 * partition and then recurses on the two parts it leaves.
 */
package com.cydario.lecturenotestrial;

public class SortTools {
	public static final String TAG = "LectureNotes";
	public static final boolean log = false;
	
	public SortTools() {
	}
	
	/**
	 * Sorts s[offset] through s[offset + n - 1] ascending, ignoring case, and touches nothing
	 * outside that range. Trace {"b","A","c"} with n 3: the pivot is "A", l stops at 0 and h at 1,
	 * and the swap gives {"A","b","c"}. The loop then ends with l 1, so only the right part of
	 * length 2 is sorted again, and it is already in order.
	 */
	public static void quickSortAlphabetical(String[] s, final int offset, final int n) {
		// Zero or one element is already sorted, which also ends the recursion.
		if (n < 2) return;
    	// The pivot value is taken from the middle index before any swap can move it.
    	String n2 = s[offset + n / 2];
    	// l and h are relative to offset and start at the two ends of the slice.
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (s[offset + l].compareToIgnoreCase(n2) < 0) l++;
        	while (n2.compareToIgnoreCase(s[offset + h]) < 0) h--;
        	// Once the scans meet or cross, every entry before l is no greater than the pivot and
        	// every entry from l on is no smaller.
        	if (l >= h) break;
        	final String swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	// Stepping past the swapped pair is required: if both entries equal the pivot, the
        	// scans would stop on them again and the loop would never end.
        	l++;
        	h--;
    	}
    	// The left part [0, l) and the right part [l, n) are sorted separately, and parts of one
    	// element are skipped.
    	if (l > 1) quickSortAlphabetical(s, offset, l);
    	if (n - l > 1) quickSortAlphabetical(s, offset + l, n - l);
    }

	/**
	 * Sorts the first n entries of s.
	 */
	public static void quickSortAlphabetical(String[] s, final int n) {
		quickSortAlphabetical(s, 0, n);
	}
	
	/**
	 * Uses the same partition as the ascending sort with both comparisons reversed, so larger
	 * strings, ignoring case, come first.
	 */
	public static void quickSortInverseAlphabetical(String[] s, final int offset, final int n) {
		if (n < 2) return;
    	String n2 = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (s[offset + l].compareToIgnoreCase(n2) > 0) l++;
        	while (n2.compareToIgnoreCase(s[offset + h]) > 0) h--;
        	if (l >= h) break;
        	final String swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortInverseAlphabetical(s, offset, l);
    	if (n - l > 1) quickSortInverseAlphabetical(s, offset + l, n - l);
    }

	public static void quickSortInverseAlphabetical(String[] s, final int n) {
		quickSortInverseAlphabetical(s, 0, n);
	}
	
	/**
	 * Only the keys in s decide the order, and o merely mirrors each swap. o therefore needs at
	 * least offset + n entries, and its values never affect the result. Keys that compare equal
	 * may end up in either relative order.
	 */
	public static void quickSortAlphabetical(String[] s, Object[] o, final int offset, final int n) {
		if (n < 2) return;
    	String n2 = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (s[offset + l].compareToIgnoreCase(n2) < 0) l++;
        	while (n2.compareToIgnoreCase(s[offset + h]) < 0) h--;
        	if (l >= h) break;
        	final String swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	final Object swapObject = o[offset + l];
        	o[offset + l] = o[offset + h];
        	o[offset + h] = swapObject;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortAlphabetical(s, o, offset, l);
    	if (n - l > 1) quickSortAlphabetical(s, o, offset + l, n - l);
    }
	
	public static void quickSortAlphabetical(String[] s, Object[] o, final int n) {
		quickSortAlphabetical(s, o, 0, n);
	}
	
	public static void quickSortInverseAlphabetical(String[] s, Object[] o, final int offset, final int n) {
		if (n < 2) return;
    	String n2 = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (s[offset + l].compareToIgnoreCase(n2) > 0) l++;
        	while (n2.compareToIgnoreCase(s[offset + h]) > 0) h--;
        	if (l >= h) break;
        	final String swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	final Object swapObject = o[offset + l];
        	o[offset + l] = o[offset + h];
        	o[offset + h] = swapObject;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortInverseAlphabetical(s, o, offset, l);
    	if (n - l > 1) quickSortInverseAlphabetical(s, o, offset + l, n - l);
    }

	public static void quickSortInverseAlphabetical(String[] s, Object[] o, final int n) {
		quickSortInverseAlphabetical(s, o, 0, n);
	}
	
	
	/**
	 * Orders by StringTools.compareToIgnoreCaseAlphabeticalNumerical instead of
	 * compareToIgnoreCase, and only the sign of that comparator's result drives the partition.
	 */
	public static void quickSortAlphabeticalNumerical(String[] s, final int offset, final int n) {
		if (n < 2) return;
    	String n2 = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (StringTools.compareToIgnoreCaseAlphabeticalNumerical(s[offset + l], n2) < 0) l++;
        	while (StringTools.compareToIgnoreCaseAlphabeticalNumerical(n2, s[offset + h]) < 0) h--;
        	if (l >= h) break;
        	final String swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortAlphabeticalNumerical(s, offset, l);
    	if (n - l > 1) quickSortAlphabeticalNumerical(s, offset + l, n - l);
    }

	public static void quickSortAlphabeticalNumerical(String[] s, final int n) {
		quickSortAlphabeticalNumerical(s, 0, n);
	}
	
	/**
	 * Descending under the same comparator, obtained by flipping both scan tests to > 0.
	 */
	public static void quickSortInverseAlphabeticalNumerical(String[] s, final int offset, final int n) {
		if (n < 2) return;
    	String n2 = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (StringTools.compareToIgnoreCaseAlphabeticalNumerical(s[offset + l], n2) > 0) l++;
        	while (StringTools.compareToIgnoreCaseAlphabeticalNumerical(n2, s[offset + h]) > 0) h--;
        	if (l >= h) break;
        	final String swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortInverseAlphabeticalNumerical(s, offset, l);
    	if (n - l > 1) quickSortInverseAlphabeticalNumerical(s, offset + l, n - l);
    }

	public static void quickSortInverseAlphabeticalNumerical(String[] s, final int n) {
		quickSortInverseAlphabeticalNumerical(s, 0, n);
	}
	
	/**
	 * Keeps o aligned with s exactly as the case-insensitive pair sort does.
	 */
	public static void quickSortAlphabeticalNumerical(String[] s, Object[] o, final int offset, final int n) {
		if (n < 2) return;
    	String n2 = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (StringTools.compareToIgnoreCaseAlphabeticalNumerical(s[offset + l], n2) < 0) l++;
        	while (StringTools.compareToIgnoreCaseAlphabeticalNumerical(n2, s[offset + h]) < 0) h--;
        	if (l >= h) break;
        	final String swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	final Object swapObject = o[offset + l];
        	o[offset + l] = o[offset + h];
        	o[offset + h] = swapObject;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortAlphabeticalNumerical(s, o, offset, l);
    	if (n - l > 1) quickSortAlphabeticalNumerical(s, o, offset + l, n - l);
    }
	
	public static void quickSortAlphabeticalNumerical(String[] s, Object[] o, final int n) {
		quickSortAlphabeticalNumerical(s, o, 0, n);
	}
	
	/**
	 * Descending counterpart of the pair sort above, with the same lockstep swaps of o.
	 */
	public static void quickSortInverseAlphabeticalNumerical(String[] s, Object[] o, final int offset, final int n) {
		if (n < 2) return;
    	String n2 = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (StringTools.compareToIgnoreCaseAlphabeticalNumerical(s[offset + l], n2) > 0) l++;
        	while (StringTools.compareToIgnoreCaseAlphabeticalNumerical(n2, s[offset + h]) > 0) h--;
        	if (l >= h) break;
        	final String swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	final Object swapObject = o[offset + l];
        	o[offset + l] = o[offset + h];
        	o[offset + h] = swapObject;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortInverseAlphabeticalNumerical(s, o, offset, l);
    	if (n - l > 1) quickSortInverseAlphabeticalNumerical(s, o, offset + l, n - l);
    }
	
	public static void quickSortInverseAlphabeticalNumerical(String[] s, Object[] o, final int n) {
		quickSortInverseAlphabeticalNumerical(s, o, 0, n);
	}
	
	
	/**
	 * Sorts the long keys in s ascending and carries o along with them. For example, keys {30, 10,
	 * 20} with objects {A, B, C} end as {10, 20, 30} with {B, C, A}.
	 */
	public static void quickSortTime(long[] s, Object[] o, final int offset, final int n) {
		if (n < 2) return;
    	long d = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (s[offset + l] < d) l++;
        	while (d < s[offset + h]) h--;
        	if (l >= h) break;
        	final long swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	final Object swapObject = o[offset + l];
        	o[offset + l] = o[offset + h];
        	o[offset + h] = swapObject;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortTime(s, o, offset, l);
    	if (n - l > 1) quickSortTime(s, o, offset + l, n - l);
    }
	
	public static void quickSortTime(long[] s, Object[] o, final int n) {
		quickSortTime(s, o, 0, n);
	}
	
	/**
	 * Same as quickSortTime but with the largest key first, since both scans test with > instead
	 * of <.
	 */
	public static void quickSortInverseTime(long[] s, Object[] o, final int offset, final int n) {
		if (n < 2) return;
    	long d = s[offset + n / 2];
    	int l = 0;
    	int h = n - 1;
    	while (true) {
        	while (s[offset + l] > d) l++;
        	while (d > s[offset + h]) h--;
        	if (l >= h) break;
        	final long swap = s[offset + l];
        	s[offset + l] = s[offset + h];
        	s[offset + h] = swap;
        	final Object swapObject = o[offset + l];
        	o[offset + l] = o[offset + h];
        	o[offset + h] = swapObject;
        	l++;
        	h--;
    	}
    	if (l > 1) quickSortInverseTime(s, o, offset, l);
    	if (n - l > 1) quickSortInverseTime(s, o, offset + l, n - l);
    }
	
	public static void quickSortInverseTime(long[] s, Object[] o, final int n) {
		quickSortInverseTime(s, o, 0, n);
	}
}
