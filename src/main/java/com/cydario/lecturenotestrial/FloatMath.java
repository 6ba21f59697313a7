package com.cydario.lecturenotestrial;

/**
 * Float versions of the java.lang.Math functions that the views and activities call. The
 * platform's android.util.FloatMath left the SDK and never had atan2 or log.
 */
public class FloatMath {

    /**
     * Static helpers only; never instantiated.
     */
    private FloatMath() {
    }

    /**
     * Each function computes in double and rounds the result to float.
     */
    public static float sin(float angle) {
        return (float) Math.sin(angle);
    }

    public static float cos(float angle) {
        return (float) Math.cos(angle);
    }

    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    /**
     * sqrt(2f) gives 1.4142135f; a negative value gives NaN.
     */
    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float hypot(float x, float y) {
        return (float) Math.hypot(x, y);
    }

    public static float floor(float value) {
        return (float) Math.floor(value);
    }

    public static float pow(float x, float y) {
        return (float) Math.pow(x, y);
    }

    public static float log(float value) {
        return (float) Math.log(value);
    }
}
