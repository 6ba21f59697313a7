/*
 * Tests of the native pixel and memory routines, called through BitmapTools, YUV2Bitmap and AShMem
 * on small bitmaps built from known colours. The bitmap, pixels and bytes helpers set and read
 * ARGB_8888 pixels row by row and write unsigned byte values. Each test feeds in known colours or
 * bytes and compares exact pixel or byte results. The shared memory test works both sides of the
 * region in turn: it writes the control ints the other side would write, then copies a page
 * through in chunks. AShMem is static state, so create must come before use and close must run at
 * the end, which the finally block ensures.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SharedMemory;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.InflaterInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native library util (src/main/c) through BitmapTools, YUV2Bitmap and AShMem. */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {

    /**
     * Builds an ARGB_8888 bitmap from colours given row by row with a stride of width; colors must
     * hold at least width * height values.
     */
    private static Bitmap bitmap(int width, int height, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        // Pixels come back row-major, in the same order that bitmap() takes them.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        // Values are cast to signed bytes, so 255 becomes -1; the tests can then write expected
        // bytes as unsigned numbers.
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    @Test
    public void rawBitmapFileRoundTrip() throws Exception {
        int[] colors = new int[300 * 5];
        // Each pixel whose index gives 3 mod 7 gets alpha 0x40, and the rest are opaque; the RGB
        // comes from i * 0x010305, for example 0x4003090F at i = 3.
        for (int i = 0; i < colors.length; i++) colors[i] = (i % 7 == 3 ? 0x40000000 : 0xff000000) | (i * 0x010305 & 0xffffff);
        colors[0] = 0xff000000;
        // The first two pixels are set to known values so the raw bytes can be checked below:
        // opaque black and half-alpha red.
        colors[1] = 0x80ff0000;
        Bitmap page = bitmap(300, 5, colors);
        File file = File.createTempFile("page", ".raw", RuntimeEnvironment.getApplication().getCacheDir());
        assertTrue(BitmapTools.writeRawBitmap(page, file));
        assertTrue(BitmapTools.isRawBitmap(file, 300, 5));
        // The size check reads the file's head, so 300 x 5 matches and the swapped 5 x 300 does
        // not.
        assertFalse(BitmapTools.isRawBitmap(file, 5, 300));

        Bitmap read = BitmapTools.readRawBitmap(file);
        assertNotNull(read);
        assertArrayEquals(pixels(page), pixels(read));
        Bitmap into = Bitmap.createBitmap(300, 5, Bitmap.Config.ARGB_8888);
        // The second form reads into a bitmap the caller passes in, which must already be 300 x 5,
        // and gives the same pixels.
        assertTrue(BitmapTools.readRawBitmap(file, into));
        assertArrayEquals(pixels(page), pixels(into));

        // after the 20-byte head, pixel bytes R, G, B, A, premultiplied as a bitmap holds them
        FileInputStream in = new FileInputStream(file);
        assertEquals(20, in.skip(20));
        byte[] first = new byte[8];
        // The pixel bytes after the head are deflate-compressed, so they are read through an
        // InflaterInputStream.
        new InflaterInputStream(in).read(first);
        in.close();
        // Half-alpha red premultiplied is R 0x80, A 0x80, since 255 * 128 / 255 = 128.
        assertArrayEquals(bytes(0, 0, 0, 255, 0x80, 0, 0, 0x80), first);
    }

    @Test
    public void pdfExportConversionsOfPixelBytes() {
        // opaque orange and half-transparent blue, as copyPixelsToBuffer gives them
        Bitmap page = bitmap(2, 1, 0xffff8000, 0x800000ff);
        byte[] buffer = new byte[8];
        // The buffer holds premultiplied RGBA: ff 80 00 ff for the orange and 00 00 80 80 for the
        // blue.
        page.copyPixelsToBuffer(ByteBuffer.wrap(buffer));
        byte[] work = buffer.clone();
        BitmapTools.RGBA2RGB(work, 2, false, page.isPremultiplied());
        // The blue comes back as 255 because its 0x80 is divided by its alpha of 0x80; only the
        // first 6 bytes are compared, since 3 bytes are written per pixel.
        assertArrayEquals(bytes(255, 128, 0, 0, 0, 255), java.util.Arrays.copyOf(work, 6));

        work = buffer.clone();
        BitmapTools.RGBA2Gray(work, 2, true, true);
        // The expected values fit the weights 0.299, 0.587 and 0.114: 0.299 * 255 + 0.587 * 128
        // gives 151 for the orange and 0.114 * 255 gives 29 for the blue, each then taken from
        // 255.
        assertArrayEquals(bytes(255 - 151, 255 - 29), java.util.Arrays.copyOf(work, 2));

        work = buffer.clone();
        BitmapTools.RGBA2A(work, 2);
        // Only the alpha bytes are left at the front, 255 and 128.
        assertArrayEquals(bytes(255, 128), java.util.Arrays.copyOf(work, 2));

        // DCT: flat alpha, written back into the bitmap
        work = buffer.clone();
        BitmapTools.RGBA2RGBA(work, 2, false, true, true);
        page.copyPixelsFromBuffer(ByteBuffer.wrap(work));
        // Each colour comes back as 255 minus each channel, with alpha made 255: ff8000 turns into
        // 007fff, and the blue 0000ff turns into ffff00.
        assertArrayEquals(new int[] { 0xff007fff, 0xffffff00 }, pixels(page));
    }

    @Test
    public void invertRecolorAndExtent() {
        Bitmap widget = bitmap(2, 1, 0xff102030, 0x00000000);
        BitmapTools.invertBitmapFullAlpha(widget);
        // Each channel becomes 255 minus itself with alpha forced to ff, so 102030 turns into
        // efdfcf and the transparent pixel into opaque white.
        assertArrayEquals(new int[] { 0xffefdfcf, 0xffffffff }, pixels(widget));

        // artwork drawn in the reference colour takes the cover colour, shading and alpha kept
        int reference = 0xC81F1F;
        Bitmap layer = bitmap(3, 1, 0xff000000 | reference, 0x80000000 | reference, 0xff000000);
        Bitmap feed = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        // feed is a second 3 x 1 bitmap; the call changes layer itself, which is read back below.
        BitmapTools.recolorBitmap(layer, feed, layer.isPremultiplied(), reference, 0x2040c0);
        int[] recolored = pixels(layer);
        assertEquals(0xff2040c0, recolored[0]);
        assertEquals(0x80, Color.alpha(recolored[1]));
        // The black pixel is not in the reference colour, so it is left as it was.
        assertEquals(0xff000000, recolored[2]);

        Bitmap ink = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        ink.setPixel(6, 2, Color.BLACK);
        ink.setPixel(1, 4, Color.BLACK);
        assertEquals(7, BitmapTools.getBitmapRight(ink));
        // Ink at x 6 and y 4 gives 7 and 5, one past the last inked column and row.
        assertEquals(5, BitmapTools.getBitmapBottom(ink));
    }

    @Test
    public void gaussianBlurSpreadsInkSymmetrically() {
        Bitmap soft = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        soft.setPixel(4, 4, 0xffff0000);
        // Radius 2 around a single opaque red pixel in the middle of a 9 x 9 bitmap.
        assertTrue(BitmapTools.BitmapGauss(2, soft));
        int centre = Color.alpha(soft.getPixel(4, 4));
        assertTrue(centre > 0 && centre < 255);
        assertEquals(Color.alpha(soft.getPixel(3, 4)), Color.alpha(soft.getPixel(5, 4)));
        assertEquals(Color.alpha(soft.getPixel(4, 2)), Color.alpha(soft.getPixel(2, 4)));
        assertTrue(Color.alpha(soft.getPixel(3, 4)) < centre && Color.alpha(soft.getPixel(2, 4)) > 0);
        // The alpha is equal on either side and the same in both directions, and it falls off with
        // distance; three pixels away nothing is left.
        assertEquals(0, soft.getPixel(1, 4));
        // getPixel returns colour without premultiplying, so the spread pixels are still pure red.
        assertEquals(0xff0000, soft.getPixel(3, 3) & 0xffffff);
    }

    @Test
    public void yuvFramesBecomeRgb() {
        // 4 x 2 pixels in a frame of stride 4 and slice height 2: Y rows, then the U and V planes
        byte[] planar = bytes(16, 235, 81, 81, 16, 235, 81, 81, 128, 90, 128, 240);
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // The arguments after the data are width, height, stride and slice height.
        YUV2Bitmap.convertYUV420Planar2Bitmap(planar, 4, 2, 4, 2, frame);
        int[] rgb = pixels(frame);
        // Indices 4 to 6 are the second row, x 0 to 2.
        assertEquals(0xff000000, rgb[4]);
        assertEquals(0xffffffff, rgb[5]);
        assertEquals(0xffff0000, rgb[6]);

        // the same bytes with V before U: U 240, V 90 is blue
        YUV2Bitmap.convertYVU420Planar2Bitmap(planar, 4, 2, 4, 2, frame);
        assertEquals(0xff0f3fff, frame.getPixel(2, 0));

        // semi-planar (U, V pairs) into bytes for copyPixelsFromBuffer
        byte[] semiPlanar = bytes(81, 81, 0, 0, 81, 81, 0, 0, 90, 240, 0, 0);
        // The output is RGBA bytes, 2 * 2 pixels times 4 = 16, ready for copyPixelsFromBuffer.
        byte[] out = new byte[16];
        frame = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        YUV2Bitmap.convertYUV2Bitmap(semiPlanar, 2, 2, 4, 2, out);
        frame.copyPixelsFromBuffer(ByteBuffer.wrap(out));
        assertEquals(0xffff0000, frame.getPixel(1, 1));
    }

    @Test
    public void sharedMemoryCarriesAPageInChunks() throws Exception {
        // The first 16 bytes of the region hold control ints, and the data starts at byte 16.
        assertTrue(AShMem.create(40));
        SharedMemory region = AShMem.getSharedMemory();
        assertNotNull(region);
        try {
            // the renderer's side sees the same memory: control ints, then data from byte 16
            ByteBuffer service = region.mapReadWrite().order(ByteOrder.nativeOrder());
            // Data ints 5 and 3 go at bytes 16 and 20, the length 8 at byte 8, and the int at byte
            // 0 is set last, after data and length; getWriteOK then reports true.
            service.putInt(16, 5).putInt(20, 3).putInt(8, 8).putInt(0, 1);
            assertTrue(AShMem.getWriteOK());
            int[] wh = { -1, -1 };
            assertEquals(2, AShMem.read(wh, 2));
            assertArrayEquals(new int[] { 5, 3 }, wh);
            // The read copied the two ints and set the int at byte 4 to 1.
            assertEquals(1, service.getInt(4));
            // After reset, getReadOK reports false.
            assertTrue(AShMem.reset());
            assertFalse(AShMem.getReadOK());
            SharedMemory.unmap(service);

            // a page of more bytes than the buffer holds goes over in chunks
            int capacity = region.getSize() - 16;
            // Rows are 64 pixels * 4 = 256 bytes, so total is more than capacity by 257 to 512
            // bytes; for example a capacity of 4080 gives height 17 and total 4352, sent as 4080
            // then 272.
            int height = capacity / 256 + 2;
            int total = 256 * height;
            int[] colors = new int[64 * height];
            for (int i = 0; i < colors.length; i++) colors[i] = 0xff000000 | i * 0x112233;
            Bitmap page = bitmap(64, height, colors);
            Bitmap copy = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
            int done = 0;
            int chunks = 0;
            while (done < total) {
                // Each step copies at most one bufferful, starting at byte offset done; getLength
                // must match it, and the bytes must arrive at the same offset in copy.
                int written = AShMem.copyBitmap2AShMem(page, done, total);
                assertEquals(Math.min(total - done, capacity), written);
                assertEquals(written, AShMem.getLength());
                assertEquals(written, AShMem.copyAShMem2Bitmap(copy, done, total));
                assertTrue(AShMem.getReadOK());
                done += written;
                chunks++;
            }
            // Two chunks hold only while capacity is at least 512 bytes, by the bound above.
            assertEquals(2, chunks);
            assertArrayEquals(colors, pixels(copy));
        } finally {
            // Run in finally, so the region is closed even when an assertion above fails.
            assertTrue(AShMem.close());
        }
        assertEquals(null, AShMem.getSharedMemory());
        // After close there is no region left, and getWriteOK reports false.
        assertFalse(AShMem.getWriteOK());
    }
}
