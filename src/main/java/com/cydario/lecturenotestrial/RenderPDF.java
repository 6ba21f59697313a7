/*
 * Gets rendered PDF pages as Bitmaps from a separate rendering service, talking to it through
 * Messenger messages and a shared memory buffer managed by AShMem. The constructor starts an
 * asynchronous bind. The first getPageBitmap call waits for that bind, creates the buffer and
 * sends the setup, buffer and open messages. Every call then requests one page and polls the
 * buffer, handing chunks back and forth through AShMem's write and read flags until the whole
 * bitmap is copied, a step fails or a timeout passes. getPageBitmap sleeps on the calling thread.
 * destroy sets a volatile flag that ends any wait, then closes the PDF and releases the buffer and
 * the binding.
 */
package com.cydario.lecturenotestrial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.animation.AnimationUtils;

public class RenderPDF {
  private static final String TAG = "LectureNotes";
  private static final boolean log = false;

  /**
   * Flattened "package/class" form, turned into a ComponentName by unflattenFromString in the
   * constructor.
   */
  private static final String COMPONENT_PDFVIEW_RENDER_PAGES_ASHMEM = "com.cydario.pdfview/com.cydario.pdfview.PDFViewService";

  private static final String ACTION_PDFVIEW_RENDER_PAGES_ASHMEM = "com.cydario.pdfview.action.RENDER_PAGES_ASHMEM";

  // Message "what" values
  private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_SETUP = 1;
  private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_BIND_ASHMEM = 2;
  private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_UNBIND_ASHMEM = 3;
  private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_OPEN_PDF = 4;
  private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_CLOSE_PDF = 5;
  private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_RENDER_PAGE = 6;

  // Message "data" values:
  // on Android 10/API 29 or higher SharedMemory is sent in addition to the file descriptor
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_SHARED_MEMORY = "SHARED_MEMORY";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_FILE_DESCRIPTOR = "FILE_DESCRIPTOR";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_URI = "URI";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_CONTENT_PROVIDER_CHANGE = "CONTENT_PROVIDER_CHANGE";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_RESOLUTION = "RESOLUTION";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_WIDTH = "PAGE_WIDTH";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_HEIGHT = "PAGE_HEIGHT";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_AUTO_ROTATE = "AUTO_ROTATE";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_TRANSLUCENT = "TRANSLUCENT";
  private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE = "PAGE";

  /**
   * 40 MiB buffer, or 10 MiB when the smaller page cache preference is set.
   */
  private static final int PDFAShMemBufferSize = 40*1024*1024;
  private static final int PDFAShMemBufferSizeSmallerPageCache = 10*1024*1024;
  // timeouts in ms: longer until the first data has come in, shorter afterwards
  private static final int dataReceivedFirstWaitingTime = 15000;
  /**
   * Measured from the last successful read: the longer limit applies while bitmapSize is still 0,
   * that is, before the page dimensions have arrived.
   */
  private static final int dataReceivedWaitingTime = 5000;

  private final String PDFUriString;
  private final int size;
  private final boolean translucent;
  /**
   * Setup is attempted only once per instance. If binding or buffer creation failed then, every
   * later call skips setup and returns null.
   */
  private boolean firstTime = true;
  // status of reading a page from the shared memory:
  // -2: failure or timeout
  // -1: all bytes read successfully
  // 0: waiting for data to be written
  // 1: data available, read bitmap size or bitmap bytes
  // 2: data read, waiting for the writer to finish the chunk
  // 3: chunk finished, release the buffer for the next one
  private int status = 0;
  /**
   * Per-page read state, reset before each render request.
   */
  private int bitmapWidth = -1;
  private int bitmapHeight = -1;
  private Bitmap bitmap = null;
  private int bitmapOffset = 0;
  private int bitmapSize = 0;
  private long dataReceivedTimeStamp = 0;

  private final Context context;
  // service communication variables
  private boolean PDFAShMemCreated = false;
  private Messenger messenger = null;
  private boolean messengerBound = false;
  // set by destroy(): a page still being waited for is given up without an error message
  private volatile boolean destroyed = false;
  /**
   * The callbacks set or clear the messenger and the bound flag that getPageBitmap and destroy
   * test before sending.
   */
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      messenger = new Messenger(iBinder);
      messengerBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      messenger = null;
      messengerBound = false;
    }
  };

  /**
   * bindService returns before the connection exists. The messenger only appears later in
   * onServiceConnected, which is why the first getPageBitmap waits for it. If the service is not
   * installed, nothing is bound and that first call waits the full five seconds before reporting
   * the error.
   */
  public RenderPDF(final Context context, String PDFUriString, int size, boolean translucent) {
    this.context = context;
    this.PDFUriString = PDFUriString;
    this.size = size;
    this.translucent = translucent;
    Intent intent = new Intent(ACTION_PDFVIEW_RENDER_PAGES_ASHMEM);
    intent.setComponent(ComponentName.unflattenFromString(COMPONENT_PDFVIEW_RENDER_PAGES_ASHMEM));
    // bind only if API >= 13 and the service is installed
    if(Build.VERSION.SDK_INT>=13 && context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY)!=null) {
      try {
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      } catch (Exception | Error ignored) {
        Snack.makeText(context, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
      }
    }
  }

  // synchronized so that only one page is read from the shared memory at a time
  public synchronized Bitmap getPageBitmap(int page) {
    if(firstTime) {
      firstTime = false;
      if(!messengerBound) {
        // try for 5 seconds to bind to service
        int ms = 500;
        // 500 polls of 10 ms give about 5 seconds. A destroy during the wait ends it early.
        while(!messengerBound && !destroyed && --ms>=0) {
          try {
            Thread.sleep(10);
          } catch (InterruptedException ignored) {
          }
        }
      }
      if(messengerBound) {
        PDFAShMemCreated = false;
        try {
          // Buffer creation failures are swallowed; PDFAShMemCreated then stays false and the
          // service is never used.
          PDFAShMemCreated = AShMem.create(LectureNotesPrefs.getSmallerPageCache(context) ? PDFAShMemBufferSizeSmallerPageCache : PDFAShMemBufferSize);
        } catch (Exception | Error ignored) {
        }
        if(PDFAShMemCreated) {
          try {
            Bundle data = new Bundle();
            data.putString(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_URI, PDFUriString);
            data.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_CONTENT_PROVIDER_CHANGE, false);
            data.putFloat(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_RESOLUTION, 70f);
            // The same size value is sent as both page width and page height.
            data.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_WIDTH, size);
            data.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_HEIGHT, size);
            data.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_AUTO_ROTATE, false);
            data.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_TRANSLUCENT, translucent);
            Message msg = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_SETUP);
            msg.setData(data);
            // Each of the three setup sends is wrapped separately, so a failed send does not stop
            // the ones after it.
            messenger.send(msg);
          } catch (Exception | Error ignored) {
          }
          // send shared memory to the service
          try {
            Bundle data = new Bundle();
            if (Build.VERSION.SDK_INT >= 29)
              data.putParcelable(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_SHARED_MEMORY, AShMem.getSharedMemory());
            data.putParcelable(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_FILE_DESCRIPTOR, AShMem.getFileDescriptor());
            Message msg = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_BIND_ASHMEM);
            msg.setData(data);
            messenger.send(msg);
          } catch (Exception | Error ignored) {
          }
          try {
            // request server (e.g. PdfViewService) open PDF
            Message msg = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_OPEN_PDF);
            messenger.send(msg);
          } catch (Exception | Error ignored) {
          }
        }
        else {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              // show toast using a handler so that toast is shown in main thread
              Snack.makeText(context, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
            }
          });
        }
      }
      else if(!destroyed) {
        // The error is skipped when destroy ended the wait, since the service is no longer wanted
        // then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            Snack.makeText(context, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
          }
        });
      }
    }
    // Without a bound messenger and a created buffer, no request is sent and the method returns
    // null at once.
    if(messengerBound && PDFAShMemCreated) {
      AShMem.reset();
      try {
        // request server (e.g. PdfViewService) render page
        Bundle data = new Bundle();
        data.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE, page);
        Message msg = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_RENDER_PAGE);
        msg.setData(data);
        messenger.send(msg);
      } catch (Exception | Error ignored) {
      }
      // Clears the previous page's state and starts the timeout clock from the moment of the
      // request.
      status = 0;
      bitmapWidth = -1;
      bitmapHeight = -1;
      bitmap = null;
      bitmapOffset = 0;
      bitmapSize = 0;
      dataReceivedTimeStamp = AnimationUtils.currentAnimationTimeMillis();
      // Ends on status -1 (done), -2 (failure or timeout) or a destroy call; only the -1 path
      // returns a bitmap.
      while (status >= 0 && !destroyed)  {
        try {
          Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
        // Handshake: once the writer sets the write flag, data can be read (0 to 1). After a read,
        // clearing the flag means the writer has finished with that chunk (2 to 3).
        if(status==0 && AShMem.getWriteOK()) {
          status = 1;
        } else if(status==2 && !AShMem.getWriteOK()) {
          status = 3;
        }
        if(status==1) {
          if(bitmap==null) {
            int[] xy = new int[]{-1, -1};
            // read bitmap width and height
            int x = AShMem.read(xy, 2);
            dataReceivedTimeStamp = AnimationUtils.currentAnimationTimeMillis();
            if (x > 0) {
              bitmapWidth = xy[0];
              bitmapHeight = xy[1];
              if (bitmapWidth>0 && bitmapHeight>0) {
                try {
                  bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }  catch (OutOfMemoryError e) {
                  bitmap = null;
                }
                if (bitmap != null) {
                  // ARGB_8888 uses 4 bytes per pixel, so a 1000 x 1400 page needs 5,600,000 bytes.
                  bitmapSize = bitmapWidth * bitmapHeight * 4;
                  status = 2;
                } else {
                  status = -2;
                }
              } else {
                status = -2;
              }
            } else {
              status = -2;
            }
          } else { // bitmap is already created, continue with reading bitmap bytes
            // Copies the next chunk into the bitmap starting at bitmapOffset and returns how many
            // bytes it copied.
            int x = AShMem.copyAShMem2Bitmap(bitmap, bitmapOffset, bitmapSize);
            dataReceivedTimeStamp = AnimationUtils.currentAnimationTimeMillis();
            if (x > 0) {
              bitmapOffset += x;
              // For example, if each copy returns 2,000,000 bytes of a 5,600,000-byte page, the
              // offset runs 2,000,000, 4,000,000, 5,600,000, and the page is finished after the
              // third chunk.
              if (bitmapOffset >= bitmapSize) {
                // all bytes read successfully
                status = -1;
                return bitmap;
              } else {
                // read more bytes
                status = 2;
              }
            } else {
              status = -2;
            }
          }
        }
        else if(status==3) {
          // release the buffer for the next chunk
          AShMem.setReadOK(false);
          // Clearing the read flag hands the buffer back to the writer, and the loop waits for the
          // next chunk.
          status = 0;
        }
        if(status>=0) {
          // For example, once the dimensions have been read, a chunk that fails to arrive within
          // 5000 ms after the last read sets -2, and the call returns null.
          if((int)(AnimationUtils.currentAnimationTimeMillis() - dataReceivedTimeStamp)>=(bitmapSize==0 ? dataReceivedFirstWaitingTime : dataReceivedWaitingTime)) {
            status = -2;
          }
        }
      }
    } else {
      return null;
    }
    // Reached after a failure, a timeout or a destroy call.
    return null;
  }

  /**
   * Not synchronized as a whole, so it can set destroyed while a getPageBitmap call holds the
   * lock. That poll loop stops within one 10 ms sleep, and only then can the synchronized block
   * below close the buffer, so no read is in progress when it closes.
   */
  public void destroy() {
    destroyed = true;
    if(messengerBound && PDFAShMemCreated) {
      try {
        // request server (e.g. PdfViewService) close PDF
        Message msg = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_CLOSE_PDF);
        messenger.send(msg);
      } catch (Exception | Error ignored) {
      }
      try {
        Message msg = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_UNBIND_ASHMEM);
        messenger.send(msg);
      } catch (Exception | Error ignored) {
      }
      synchronized (this) {
        try {
          AShMem.close();
        } catch (Exception | Error ignored) {
        }
        PDFAShMemCreated = false;
      }
    }
    try {
      // unbindService throws if the connection was never bound, for example when the service is
      // missing; the catch absorbs that.
      context.unbindService(serviceConnection);
    } catch (Exception | Error ignored) {
    }
    messengerBound = false;
  }
}
