/*
 * Stand-in for the PDF-rendering companion app's service (com.cydario.pdfview/.PDFViewService,
 * action com.cydario.pdfview.action.RENDER_PAGES_ASHMEM), which the app binds to render PDF pages
 * into shared memory (NotebookImportPDFActivity, RenderPDF). It is not the companion: it speaks the
 * messages the app sends and hands the rendering on to Apache PDFBox. Test code only; register()
 * makes the package manager resolve it and bindService reach it, as the system would.
 *
 * Shared buffer (see src/main/c/AShMem.c): 32-bit ints in the machine's byte order, byte 0 writeOK,
 * 4 readOK, 8 length, data from byte 16. A page goes as a header (width, height) and then its
 * pixel bytes in chunks; each part raises writeOK, waits for readOK, lowers writeOK and (unless it
 * was the last) waits for the reader to lower readOK again.
 */
package com.cydario.pdfview;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SharedMemory;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class PDFViewService extends Service {

    public static final String ACTION = "com.cydario.pdfview.action.RENDER_PAGES_ASHMEM";
    public static final ComponentName COMPONENT = new ComponentName("com.cydario.pdfview", PDFViewService.class.getName());

    private static final int SETUP = 1, BIND_ASHMEM = 2, UNBIND_ASHMEM = 3, OPEN_PDF = 4, CLOSE_PDF = 5, RENDER_PAGE = 6;
    private static final int WRITE_OK = 0, READ_OK = 4, LENGTH = 8, DATA = 16;
    private static final long PATIENCE = 20000;

    private HandlerThread thread;
    private Uri uri;
    private float resolution = 72;
    private int pageWidth = -1, pageHeight = -1;
    private boolean translucent;
    private ByteBuffer buffer;
    private PDDocument document;

    /** Lets the package manager resolve the service and bindService reach a created instance. */
    public static void register(Application application) {
        Shadows.shadowOf(application.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        Shadows.shadowOf(application.getPackageManager()).addIntentFilterForService(COMPONENT, new IntentFilter(ACTION));
        Intent intent = new Intent(ACTION).setComponent(COMPONENT);
        PDFViewService service = Robolectric.setupService(PDFViewService.class);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, service.onBind(intent));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("PDFViewService");
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                handle(message.what, message.getData());
            }
        }).getBinder();
    }

    private void handle(int what, Bundle data) {
        switch (what) {
            case SETUP:
                uri = Uri.parse(data.getString("URI", ""));
                resolution = data.getFloat("RESOLUTION", 72);
                pageWidth = data.getInt("PAGE_WIDTH", -1);
                pageHeight = data.getInt("PAGE_HEIGHT", -1);
                translucent = data.getBoolean("TRANSLUCENT", false);
                break;
            case BIND_ASHMEM:
                try {
                    SharedMemory memory = data.getParcelable("SHARED_MEMORY");
                    buffer = memory.mapReadWrite().order(ByteOrder.nativeOrder());
                }
                catch (Exception e) {
                    buffer = null;
                }
                break;
            case UNBIND_ASHMEM:
                if (buffer != null) SharedMemory.unmap(buffer);
                buffer = null;
                break;
            case OPEN_PDF:
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    document = Loader.loadPDF(in.readAllBytes());
                }
                catch (Exception e) {
                    document = null;
                }
                break;
            case CLOSE_PDF:
                try {
                    if (document != null) document.close();
                }
                catch (Exception e) {
                }
                document = null;
                break;
            case RENDER_PAGE:
                if (buffer != null) render(data.getInt("PAGE", 1));
                break;
        }
    }

    /** A page that cannot be rendered goes out as an empty header (0 x 0). */
    private void render(int page) {
        Bitmap bitmap = null;
        if (document != null && page >= 1 && page <= document.getNumberOfPages()) {
            PDRectangle box = document.getPage(page - 1).getCropBox();
            float scale = resolution / 72;
            if (pageWidth > 0 && pageHeight > 0)
                scale = Math.min(pageWidth / box.getWidth(), pageHeight / box.getHeight());
            bitmap = renderPage(document, page, scale, translucent);
        }
        if (bitmap == null) {
            send(new byte[8], true);
            return;
        }
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
        header.putInt(bitmap.getWidth()).putInt(bitmap.getHeight());
        if (!send(header.array(), false)) return;
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        byte[] bytes = pixels.array();
        int chunk = buffer.capacity() - DATA;
        for (int done = 0; done < bytes.length; done += chunk) {
            byte[] part = java.util.Arrays.copyOfRange(bytes, done, Math.min(done + chunk, bytes.length));
            if (!send(part, done + chunk >= bytes.length)) return;
        }
    }

    /** Page (from 1) at scale times its size in points; null when PDFBox cannot render it. */
    static Bitmap renderPage(PDDocument document, int page, float scale, boolean translucent) {
        try {
            BufferedImage image = new PDFRenderer(document).renderImage(page - 1, scale, translucent ? ImageType.ARGB : ImageType.RGB);
            int w = image.getWidth(), h = image.getHeight();
            return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
        }
        catch (Exception | Error e) {
            return null;
        }
    }

    /** Puts one part into the buffer and waits until the reader has taken it. */
    private boolean send(byte[] part, boolean last) {
        buffer.position(DATA);
        buffer.put(part);
        buffer.putInt(LENGTH, part.length);
        buffer.putInt(WRITE_OK, 1);
        if (!await(READ_OK, 1)) return false;
        buffer.putInt(WRITE_OK, 0);
        return last || await(READ_OK, 0);
    }

    private boolean await(int field, int value) {
        long end = System.currentTimeMillis() + PATIENCE;
        while (buffer != null && buffer.getInt(field) != value) {
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(2);
            }
            catch (InterruptedException e) {
                return false;
            }
        }
        return buffer != null;
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }
}
