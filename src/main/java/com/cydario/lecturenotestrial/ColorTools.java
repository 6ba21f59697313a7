/*
 * Static helpers that treat a color as one packed ARGB int, with alpha in the top byte and then
 * red, green and blue, 8 bits each. Getters mask a channel and shift it down to 0–255. Setters
 * clear the channel and mask the new value into place. The blend, complement and gray routines are
 * built from the same masks. No state is kept, and every method depends only on its arguments.
 */
package com.cydario.lecturenotestrial;

import java.util.Locale;

public class ColorTools {

    /**
     * Channel masks used by the methods below; each Complement mask selects every bit outside its
     * channel, and the half mask sets alpha to 128.
     */
    private static final int ComponentAlpha = 0xff000000;
    private static final int ComponentAlphaComplement = 0xffffff;
    private static final int ComponentAlphaHalf = 0x80000000;
    private static final int ComponentBlue = 0x000000ff;
    private static final int ComponentBlueComplement = 0xffffff00;
    private static final int ComponentGreen = 0x0000ff00;
    private static final int ComponentGreenComplement = 0xffff00ff;
    private static final int ComponentRGB = 0x00ffffff;
    private static final int ComponentRGBComplement = 0xff000000;
    private static final int ComponentRed = 0x00ff0000;
    private static final int ComponentRedComplement = 0xff00ffff;

    public static final int BlackFullAlpha = 0xff000000;
    public static final int BlackNoAlpha = 0x00000000;
    public static final int WhiteFullAlpha = 0xffffffff;
    public static final int WhiteNoAlpha = 0x00ffffff;

    /**
     * Full-alpha hues in order around the color wheel; the first color repeats at the end, so
     * interpolating across the array returns to where it started.
     */
    public static final int[] SweepHueFullAlpha = new int[] {
        0xffff0000, // red
        0xffff00ff, // magenta
        0xff0000ff, // blue
        0xff00ffff, // cyan
        0xff00ff00, // green
        0xffffff00, // yellow
        0xffff0000 }; // closed red 0xffff0000


    /**
     * Inverts each RGB channel and drops alpha: for 0xff123456, ~color is 0x00edcba9, and keeping
     * each masked channel in place gives 0x00edcba9.
     */
    public static int getComplementaryRGB(int color) {
        return
                ( (~color) & ComponentBlue )
                | (( ( (~color) & ComponentRed ) >> 16 ) << 16)
                | (( ( (~color) & ComponentGreen ) >> 8) << 8);
    }


    /**
     * Keeps the alpha byte of color and takes the inverted RGB of the second argument, whose own
     * alpha is discarded.
     */
    public static int setComplementaryRGB(int color, int color_no_alpha) {
        return ( color & ComponentRGBComplement ) | getComplementaryRGB(color_no_alpha);
    }


    public static int setComplementaryRGB(int color) {
        return ( color & ComponentRGBComplement ) | getComplementaryRGB(color);
    }


    /**
     * Weighted luma with weights 0.299, 0.587 and 0.114 in integer per-mille form, so the result
     * is 0–255 rounded down: pure red gives 299*255/1000 = 76, and white gives 255.
     */
    public static int getGray(int color) {
        return ( 299 * getRed(color) + 587 * getGreen(color) + 114 * getBlue(color) ) / 1000;
    }

    public static boolean isColorDark(int color) {
        return getGray(color) < 128;
    }

    public static boolean isColorVeryDark(int color) {
        return getGray(color) < 51;
    } // 20 % lighter than #000000


    /**
     * Averages each channel without unpacking it: the masked sums stay positive (red at most
     * 0x1fe0000), and masking again after halving drops the bit that slides into the lower
     * channel. Odd sums therefore round down, so red 0x01 with 0x00 gives 0.
     */
    public static int blendRGBFullAlpha(int color1, int color2) {
        return ComponentAlpha
                | (  ( ((color1 & ComponentRed) + (color2 & ComponentRed)) / 2 ) & ComponentRed )
                | (  ( ((color1 & ComponentGreen) + (color2 & ComponentGreen)) / 2 ) & ComponentGreen )
                | (  ( ((color1 & ComponentBlue) + (color2 & ComponentBlue)) / 2 ) & ComponentBlue );
    }


    public static int blendRGBHalfAlpha(int color1, int color2) {
        return ComponentAlphaHalf
                | (  ( ((color1 & ComponentRed) + (color2 & ComponentRed)) / 2 ) & ComponentRed )
                | (  ( ((color1 & ComponentGreen) + (color2 & ComponentGreen)) / 2 ) & ComponentGreen )
                | (  ( ((color1 & ComponentBlue) + (color2 & ComponentBlue)) / 2 ) & ComponentBlue );
    }


    public static int blendRGBNoAlpha(int color1, int color2) {
        return
                (  ( ((color1 & ComponentRed) + (color2 & ComponentRed)) / 2 ) & ComponentRed )
                | (  ( ((color1 & ComponentGreen) + (color2 & ComponentGreen)) / 2 ) & ComponentGreen )
                | (  ( ((color1 & ComponentBlue) + (color2 & ComponentBlue)) / 2 ) & ComponentBlue );
    }


    public static String getRGBString(int color) {
        // Zero-padded to six hex digits without alpha, so 0xff0000ff gives #0000ff.
        return String.format(Locale.ENGLISH, "#%06x", getRGB(color));
    }

    public static String getRGBString(int color_red, int color_green, int color_blue) {
        return String.format(Locale.ENGLISH, "#%02x%02x%02x",
                getRed(color_red), getGreen(color_green), getBlue(color_blue));
    }


    public static int getAlpha(int color) {
        // Unsigned shift, so a full alpha yields 255 rather than the sign-extended -1 that >>
        // would give.
        return (color & ComponentAlpha) >>> 24;
    }

    public static int getBlue(int color) {
        return (color & ComponentBlue);
    }

    public static int getGreen(int color) {
        return (color & ComponentGreen) >> 8;
    }

    public static int getRGB(int color) {
        return (color & ComponentRGB);
    }

    public static int getRed(int color) {
        return (color & ComponentRed) >> 16;
    }


    public static int setAlpha(int color, int alpha) {
        // Only the low 8 bits of alpha survive the shift and mask, so 0x80 gives alpha 128 and 256
        // gives 0.
        return (color & ComponentRGB) | ((alpha << 24) & ComponentAlpha);
    }

    public static int setBlue(int color, int blue) {
        return ((color & ~ComponentBlue) | (blue & ComponentBlue) );
    }

    public static int setFullAlpha(int color) {
        return (color & ComponentRGB) | (ComponentAlpha);
    }

    public static int setGreen(int color, int green) {
        return ((color & ~ComponentGreen) | ((green << 8) & ComponentGreen) );
    }

    public static int setHalfAlpha(int color) {
        return (color & ComponentRGB) | (ComponentAlphaHalf);
    }

    public static int setNoAlpha(int color) {
        return (color & ComponentRGB);
    }

    public static int setRGB(int color, int rgb) {
        return ((color & ~ComponentRGB) | (rgb & ComponentRGB) );
    }

    public static int setRed(int color, int red) {
        return ((color & ~ComponentRed) | ((red << 16) & ComponentRed) );
    }

}
