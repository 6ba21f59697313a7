package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class Notebook {
    private File directory = null;
    private int numberOfLayers=1;
    private int layerInFocus=1;
    private int displayedLayers=0;
    private UUID notebookUUID = null;
    private long creationDate = 0L;
    private boolean modified=false;;
    private final Paint clearColor = new Paint();
    private final Context context;

    /**
     * Returns the smallest lastModified of dir and everything below it. Recursion stops at depth
     * 100, and a directory at that depth is counted by its own timestamp only. An empty or
     * unreadable directory gives just its own time.
     */
    private long oldestFileRecursively(final File dir, int depth) {
        long minTime=dir.lastModified();
        File newDir;
        String [] dirList=dir.list();
        if (dirList!=null && dirList.length>0) {
            for (int i = 0; i < dirList.length; i++) {
                newDir=new File(dir,dirList[i]);
                if (newDir.isDirectory() && depth<100) {
                    minTime=Math.min(minTime,oldestFileRecursively(newDir,depth+1));
                } else {
                    minTime=Math.min(minTime,newDir.lastModified());
                }
            }
        }
        return minTime;
    }

    public void readXMLFile() {
        XMLFromFile(new File(directory, "notebook.xml"));

        // The XML file is written back only when the UUID or the creation date was missing, so a
        // complete notebook.xml is left untouched.
        if (notebookUUID==null || creationDate==0) {
            if (notebookUUID==null) {
                notebookUUID=UUID.randomUUID();
            }
            if (creationDate==0) {
                // Without a stored creation date, the oldest modification time found under the
                // notebook directory is used instead.
                creationDate=oldestFileRecursively(directory,0);
            }
            writeXMLFile();
        }

        // displayedLayers is a bit mask where layer i uses bit i-1. A value of 0 means nothing was
        // stored, so every layer is shown. For 3 layers that gives 0b111 = 7.
        if (displayedLayers==0) {
            for (int i=1; i<=numberOfLayers; i++) {
                displayedLayers|=1<<(i-1);
            }
        } else {
            // The layer in focus is always added to the visible set, even if the stored mask had
            // hidden it.
            displayedLayers|=1<<(layerInFocus-1);
        }
    }

    /**
     * Stores the notebook image as PNG. A null bitmap deletes image.png and counts as success.
     * Write failures are shown to the user and return false.
     */
    public boolean writeImageBitmapToFile(Bitmap bitmap) {
        File imageFile = new File(directory, "image.png");
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(imageFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            return true;
        }
    }

    /**
     * Same as writeImageBitmapToFile, but failures return false without any message.
     */
    public boolean writeImageBitmapToFileNoSnack(Bitmap bitmap) {
        File imageFile = new File(directory, "image.png");
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(imageFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (Exception|Error e) {
                return false;
            }
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            return true;
        }
    }

    /**
     * Returns a mutable ARGB_8888 bitmap, or null when image.png is missing or cannot be decoded.
     */
    public Bitmap readImageBitmapFromFile() {
        File imageFile = new File(directory, "image.png");
        Bitmap bitmap=null;
        BitmapFactory.Options options;
        if (imageFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                // Showing the out-of-memory message may itself fail while memory is short, so any
                // error it throws is dropped.
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception outOfMemoryError) {
                } catch (Error outOfMemoryError) {
                }
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,imageFile.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    /**
     * icon.png is deleted before the cover is written, even when the bitmap is null or the write
     * fails.
     */
    public boolean writeCoverImageBitmapToFile(Bitmap bitmap) {
        File imageFile = new File(directory, "cover.png");
        // If icon.png file exists, we remove it
        File iconFile = new File(directory, "icon.png");
        if (iconFile.exists()) {
            iconFile.delete();
        }
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(imageFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            return true;
        }
    }

    /**
     * Same as writeCoverImageBitmapToFile, including removal of icon.png, but failures return
     * false without any message.
     */
    public boolean writeCoverImageBitmapToFileNoSnack(Bitmap bitmap) {
        File imageFile = new File(directory, "cover.png");
        // If icon.png file exists, we remove it
        File iconFile = new File(directory, "icon.png");
        if (iconFile.exists()) {
            iconFile.delete();
        }
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(imageFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (Exception|Error e) {
                return false;
            }
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            return true;
        }
    }

    public Bitmap readCoverImageBitmapFromFile() {
        File imageFile = new File(directory, "cover.png");
        Bitmap bitmap=null;
        BitmapFactory.Options options;
        if (imageFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception outOfMemoryError) {
                } catch (Error outOfMemoryError) {
                }
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,imageFile.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    /**
     * Returns null, without any message, when cover.png is missing or unreadable.
     */
    public Bitmap readCoverImageBitmapFromFileNoSnack() {
        File imageFile = new File(directory, "cover.png");
        Bitmap bitmap=null;
        BitmapFactory.Options options;
        if (imageFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (Exception|Error e) {
            }
        }
        return bitmap;
    }

    /**
     * Estimates the decoded size of cover.png at 4 bytes per ARGB_8888 pixel. Only the header is
     * read, so no pixels are loaded. A 1000x800 cover gives 3,200,000. The result is -1 when the
     * file is absent or reading it fails.
     */
    public long getCoverImageMaximalSize() {
        File imageFile = new File(directory, "cover.png");
        BitmapFactory.Options options;
        if (imageFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                // The 4L makes the product long, so large dimensions cannot overflow int
                // arithmetic.
                return options.outWidth*4L*options.outHeight;
            } catch (Exception|Error e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * A null bitmap deletes icon.png and returns true.
     */
    public boolean writeIconBitmapToFile(Bitmap bitmap) {
        File iconFile = new File(directory, "icon.png");
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(iconFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (iconFile.exists()) {
                iconFile.delete();
            }
            return true;
        }
    }

    /**
     * Returns false when ExternalStorage gives no file for the notebook. Otherwise it behaves like
     * the instance method.
     */
    public static boolean writeIconBitmapToFile(Context context, String notebookName, Bitmap bitmap) {
        File file = ExternalStorage.getFile(context, notebookName, "icon.png");
        if (file != null) {
            if (bitmap != null) {
                try {
                    FileOutputStream out;
                    out = new FileOutputStream(file);
                    boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    return result;
                } catch (IOException e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                }
                return false;
            } else {
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Same as the two-argument form, with the notebook located inside the given folder.
     */
    public static boolean writeIconBitmapToFile(Context context, String folder, String notebookName, Bitmap bitmap) {
        File file = ExternalStorage.getFile(context, folder, notebookName, "icon.png");
        if (file != null) {
            if (bitmap != null) {
                try {
                    FileOutputStream out;
                    out = new FileOutputStream(file);
                    boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    return result;
                } catch (IOException e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                }
                return false;
            } else {
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } else {
            return false;
        }
    }

    public Bitmap readIconBitmapFromFile() {
        File iconFile = new File(directory, "icon.png");
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        if (iconFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception outOfMemoryError) {
                } catch (Error outOfMemoryError) {
                }
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,iconFile.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    /**
     * Returns null when there is no file or it cannot be decoded. Failures are shown as messages.
     */
    public static Bitmap readIconBitmapFromFile(Context context, String notebookName) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        File file = ExternalStorage.getFile(context, notebookName, "icon.png");
        if (file != null && file.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception | Error outOfMemoryError) {
                }
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    public static Bitmap readIconBitmapFromFile(Context context, String folder, String notebookName) {
        File file = ExternalStorage.getFile(context, folder, notebookName, "icon.png");
        if (file != null && file.exists()) {
            Bitmap bitmap = null;
            BitmapFactory.Options options;
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception | Error outOfMemoryError) {
                }
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Stores the second icon in icon2.png, separate from icon.png. A null bitmap deletes the file.
     */
    public boolean writeElaborateIconBitmapToFile(Bitmap bitmap) {
        File iconFile = new File(directory, "icon2.png");
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(iconFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (iconFile.exists()) {
                iconFile.delete();
            }
            return true;
        }
    }

    public Bitmap readElaborateIconBitmapFromFile() {
        File iconFile = new File(directory, "icon2.png");
        Bitmap bitmap=null;
        BitmapFactory.Options options;
        if (iconFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception outOfMemoryError) {
                } catch (Error outOfMemoryError) {
                }
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,iconFile.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    /**
     * A null script deletes custompaper.js and returns true. Otherwise the whole text replaces the
     * file's contents.
     */
    public boolean writeCustomPaperJavaScriptToFile(String javaScript) {
        File javaScriptFile = new File(directory, "custompaper.js");
        if (javaScript!=null) {
            try {
                FileWriter javaScriptWriter;
                javaScriptWriter = new FileWriter(javaScriptFile);
                javaScriptWriter.write(javaScript);
                javaScriptWriter.close();
                return true;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (javaScriptFile.exists()) {
                javaScriptFile.delete();
            }
            return true;
        }
    }

    /**
     * Lines are joined with "\n" and no trailing newline is added. An empty file gives "". The
     * result is null when the file is missing or cannot be read.
     */
    public String readCustomPaperJavaScriptFromFile() {
        File javaScriptFile = new File(directory, "custompaper.js");
        if (javaScriptFile.exists()) {
            try {
                StringBuilder javaScript = new StringBuilder(1000);
                BufferedReader javaScriptReader = new BufferedReader(new FileReader(javaScriptFile));
                String nextLine = javaScriptReader.readLine();
                if (nextLine!=null) {
                    javaScript.append(nextLine);
                    nextLine = javaScriptReader.readLine();
                    while (nextLine != null) {
                        javaScript.append("\n");
                        javaScript.append(nextLine);
                        nextLine = javaScriptReader.readLine();
                    }
                }
                javaScriptReader.close();
                return javaScript.toString();
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    /**
     * Saves one layer of a page. Layer 1 goes to "pageN.png" and any other layer to "pageN_L.png",
     * so page 3 layer 2 becomes "page3_2.png". The notebook is marked modified before the write,
     * so the flag is set even when the write fails. A null bitmap writes nothing and returns
     * false.
     */
    public boolean writeBitmapToFile(Bitmap bitmap, int page, int layer, boolean raw){
        if (bitmap!=null) {
            modified = true;
            File bitmapFile;
            if (layer==1) {
                bitmapFile = new File(directory, "page" + page + ".png");
            } else {
                bitmapFile = new File(directory, "page" + page + "_" + layer + ".png");
            }
            try {
                Canvas blankCanvas=new Canvas(bitmap);
                // Draws clearColor over the 1x1 square at the top-left corner of the caller's
                // bitmap before saving. The bitmap passed in is changed by this call.
                blankCanvas.drawRect(0f,0f,1f,1f,clearColor);
                // If the raw write throws, the code falls through and saves the page as PNG
                // instead. If the raw write returns normally, its result is returned and no PNG is
                // written.
                if (raw) {
                    try {
                        return BitmapTools.writeRawBitmap(bitmap, bitmapFile);
                    } catch (Exception|Error e) { }
                }
                FileOutputStream out;
                out = new FileOutputStream(bitmapFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (Exception|Error e) {
            }
        }
        return false;
    }

    /**
     * Creates an empty placeholder page file, which readBitmapFromFile treats as an empty layer.
     * createNewFile returns false if the file already exists, so an existing page gives false.
     */
    private boolean writeFakeBitmapToFile(int page, int layer){
        File bitmapFile;
        if (layer==1) {
            bitmapFile = new File(directory, "page" + page + ".png");
        } else {
            bitmapFile = new File(directory, "page" + page + "_" + layer + ".png");
        }
        try {
            return bitmapFile.createNewFile() && bitmapFile.isFile();
        } catch (Exception|Error e) {
        }
        return false;
    }

    /**
     * Fills the caller's bitmap with a page layer. The bitmap must be non-null, or the method
     * returns false. It also returns false when layer 1 has no file, because only missing layers
     * above 1 count as empty. Every failure is swallowed and reported only as false.
     */
    public boolean readBitmapFromFile(Bitmap bitmap, int page, int layer, boolean always) {
        File bitmapFile;
        FileOutputStream out;
        BitmapFactory.Options options;
        boolean result=false;
        boolean rawBitmap=false;
        if (bitmap!=null) {
            if (layer==1) {
                bitmapFile = new File(directory, "page" + page + ".png");
            } else {
                bitmapFile = new File(directory, "page" + page + "_" + layer + ".png");
            }
            // A layer counts as empty when it is a missing layer above 1 or a zero-length file,
            // such as the one writeFakeBitmapToFile creates. In both cases the bitmap is filled
            // with clearColor rather than decoded.
            if ((!bitmapFile.exists() && layer>1) ||
                    (bitmapFile.exists() && bitmapFile.length()==0)) {
                // The layer is empty, so clear the bitmap
                try {
                    Canvas blankCanvas=new Canvas(bitmap);
                    blankCanvas.drawPaint(clearColor);
                    // With always set, even an existing zero-length file is replaced by a real PNG
                    // of the cleared bitmap. A missing file is always created, so later reads find
                    // an actual image.
                    if (!bitmapFile.exists() || always) {
                        out = new FileOutputStream(bitmapFile);
                        result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } else {
                        result=true;
                    }
                } catch (IOException e) {
                } catch (Exception|Error e) {
                }
            } else {
                if (bitmapFile.exists()) {
                    try {
                        // Checks whether the file is in the raw format for this bitmap's width and
                        // height. If that check throws, the file is decoded as a PNG.
                        rawBitmap = BitmapTools.isRawBitmap(bitmapFile, bitmap.getWidth(), bitmap.getHeight());
                    } catch (Exception | Error e) {
                    }
                    try {
                        if (rawBitmap) {
                            boolean resultReadRaw=BitmapTools.readRawBitmap(bitmapFile, bitmap);
                            result=resultReadRaw;
                            // With always set, a raw page that was read successfully is saved back
                            // as PNG. The PNG result then replaces the read result.
                            if (result && always) {
                                out = new FileOutputStream(bitmapFile);
                                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                            }
                        } else {
                            options = new BitmapFactory.Options();
                            // inBitmap makes the decoder write into the caller's bitmap instead of
                            // allocating a new one. Success means only that decodeFile returned
                            // non-null.
                            options.inBitmap = bitmap;
                            options.inMutable = true;
                            options.inSampleSize = 1;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            result = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options) != null;
                        }
                    } catch (IOException e) {
                    } catch (OutOfMemoryError e) {
                    } catch (Exception|Error e) {
                    }
                }
            }
        }
        return result;
    }

}
