/*
 * Logs native-heap and Java-runtime memory figures in megabytes at debug level, labelled with the
 * given class, then requests garbage collection twice.
 */
package com.cydario.lecturenotestrial;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

public class MemoryDebug
	{
	private static final String TAG = "LectureNotes";

	/**
	 * A double divisor avoids integer division; 3,145,728 bytes becomes 3.00.
	 */
	private static final double oneMB = 1024 * 1024;

	public static void logHeap(Class classId)
	{
	final double nativeHeapAllocatedMB = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / oneMB;
	final double nativeHeapMB = Double.valueOf(Debug.getNativeHeapSize()) / oneMB;
	final double nativeHeapFreeMB = Double.valueOf(Debug.getNativeHeapFreeSize()) / oneMB;
	final double memoryAllocatedMB = Double.valueOf(Runtime.getRuntime().totalMemory()) / oneMB;
	final double memoryMaxMB = Double.valueOf(Runtime.getRuntime().maxMemory()) / oneMB;
	final double memoryFreeMB = Double.valueOf(Runtime.getRuntime().freeMemory()) / oneMB;
	// Formats with exactly two decimals, using the default locale's separators.
	final DecimalFormat df = new DecimalFormat();
	df.setMinimumFractionDigits(2);
	df.setMaximumFractionDigits(2);
	// The class name is shown without its package prefix.
	Log.d(TAG, "MemoryDebug: logHeap: heap: allocated "+df.format(nativeHeapAllocatedMB)+"MB of "+df.format(nativeHeapMB)+"MB ("+df.format(nativeHeapFreeMB)+"MB free) in ["+classId.getName().replaceAll("com.cydario.lecturenotestrial.","")+"]");
	Log.d(TAG, "MemoryDebug: logHeap: memory: allocated: "+df.format(memoryAllocatedMB)+"MB of "+df.format(memoryMaxMB)+"MB ("+df.format(memoryFreeMB)+"MB free)");
	// Collection is requested only after logging, so the figures show memory use before it.
	System.gc();
	System.gc();
	}
    }
