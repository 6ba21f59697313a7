package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
    This class is a model for the folders that store the lecture note data files.
*/
public class Folder {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private static final String XMLFilename = "folder.xml";
    private static final String coverImageBitmapFilename = "cover.png";
    private static final String iconBitmapFilename = "icon.png";
    private static final String elaborateIconBitmapFilename = "icon2.png";
    private static final String noMediaFilename = ".nomedia";
    public static final String defaultName = "Folder";
    public static final String defaultPath = "";

    // Styles to draw the cover page
    public enum CoverStyle {Default, ImageWithSkeuomorphic, ImageWithSkeuomorphicWithoutLabel, Image, ImageWithoutLabel};

    // Member variables
    private String name;
    private File directory = null;
    private boolean isOpen = true;
    private UUID folderUUID = null;
    private long creationDate = 0;

    private final Context context;

    private boolean oldIsOpen = true;
    private UUID oldFolderUUID = null;
    private long oldCreationDate = 0;

    private CoverStyle coverStyle = CoverStyle.Default;
    private CoverStyle oldCoverStyle = CoverStyle.Default;

    private int coverColor = 0;
    private int oldCoverColorColor = 0;

    public Folder(Context context, String name){

        this.context = context;

        // Store the name of the folder
        this.name = name;

        // Create and store the directory
        FolderSetup();
    }

    public Folder(Context context, String parentPath, String name){

        this.context = context;

        // Store the name of the folder
        this.name = !parentPath.isEmpty() ? parentPath + File.separator + name : name;

        // Create and store the directory
        FolderSetup();
    }

    // Creates an empty file and closes the file
    private void createEmptyFile(File file){
        // FileWriter creates the file or truncates an existing one to zero length.
        try{
            FileWriter folderFile = new FileWriter(file);
            folderFile.close();
        }
        catch(IOException e){
            if(log) Log.w(TAG, "Folder.java: createEmptyFile(): IOException");
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
        }
        catch(Exception e){
            if(log) Log.w(TAG, "folder.java: createEmptyFile(): Exception");
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
        }
        catch(Error e){
            if(log) Log.w(TAG, "folder.java: createEmptyFile(): Error");
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
        }
    }

    // Stores the earlier values to be later checked if anything changed.
    private void keepOldValues(){
        oldCoverColorColor = coverColor;
        oldIsOpen = isOpen;
        oldCoverStyle = coverStyle;
        oldFolderUUID = folderUUID;
        oldCreationDate = creationDate;
    }

    // Writes the XML file; It is always written; even if coverColor, isOpen etc. is not changed.
    private void XMLToFile(File file){
        try{
            FileWriter folderFile = new FileWriter(file);

            // To write the preference, build up the XML String
            folderFile.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            folderFile.write("<!-- do not alter this file! -->\n");
            folderFile.write("<lecturenotes>\n");
            // The color is stored as RGB; the alpha component is restored on parsing
            folderFile.write("<covercolor>" + ColorTools.getRGB(coverColor) + "</covercolor>\n");
            folderFile.write("<isopen>" + (isOpen ? 1 : 0) + "</isopen>\n");
            // These numeric codes are the on-disk format and must match the switch in
            // FolderPropertiesHandler.characters(). Changing one would make older files load with
            // a different style.
            switch(coverStyle) {
                case Default:
                    folderFile.write("<coverstyle>0</coverstyle>\n");
                    break;
                case ImageWithSkeuomorphic:
                    folderFile.write("<coverstyle>96</coverstyle>\n");
                    break;
                case ImageWithSkeuomorphicWithoutLabel:
                    folderFile.write("<coverstyle>97</coverstyle>\n");
                    break;
                case Image:
                    folderFile.write("<coverstyle>98</coverstyle>\n");
                    break;
                case ImageWithoutLabel:
                    folderFile.write("<coverstyle>99</coverstyle>\n");
                    break;
            }
            // folderUUID must be set before any write. Every path that reaches here sets it first:
            // FolderSetup(), readXMLFile() or the parser.
            folderFile.write("<uuid>" + folderUUID.toString() + "</uuid>\n");
            folderFile.write("<creationdate>" + creationDate + "</creationdate>\n");
            folderFile.write("</lecturenotes>\n");
            folderFile.close();
        }
        catch(IOException e){
            if(log) Log.w(TAG, "folder.java: XMLToFile(): IOException");
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
        }
        catch(Exception e){
            if(log) Log.w(TAG, "folder.java: XMLToFile(): Exception");
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
        }
        catch(Error e){
            if(log) Log.w(TAG, "folder.java: XMLToFile(): Error");
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
        }

        // Keep a copy of all local variables so that not all files are written all the time unnecessarily
        keepOldValues();
    }
    /**
     * Always rewrites the XML regardless of changes.
     */
    public void writeXMLFile(){

        // Write the XML file
        XMLToFile(new File(directory,XMLFilename));

        // Create a .nomedia file in the folder if there is none
        File nomediaFile = new File(directory, noMediaFilename);
        if(!nomediaFile.exists()){
            createEmptyFile(nomediaFile);
        }
    }
    /**
     * Writes the XML only when it is missing or a value differs from the last read or write. The
     * .nomedia file is checked either way.
     */
    public void writeXMLFileIfNecessary(){

        // Write the XML file if it is missing or any value has changed
        File XMLFile = new File(directory,XMLFilename);
        // The UUID is compared by reference. After keepOldValues() both fields hold the same
        // object, so only assigning a new UUID counts as a change.
        if(!XMLFile.exists() || coverColor != oldCoverColorColor || isOpen != oldIsOpen || coverStyle != oldCoverStyle || folderUUID != oldFolderUUID || creationDate != oldCreationDate){
            // Write the XML file using the private XMLToFile(File file) command
            XMLToFile(XMLFile);
        }

        // Create a .nomedia file in the folder if there is none
        File nomediaFile = new File(directory, noMediaFilename);
        if(!nomediaFile.exists()){
            createEmptyFile(nomediaFile);
        }
    }

    // Reads data from XML to local variables
    private void XMLFromFile(File file){

        try {

            // The reader is closed only on success; on an exception it is left to be collected.
            FileReader folderFile = new FileReader(file);

            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(folderFile);

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            saxPF.setNamespaceAware(true); // the handler matches localName, as Android's parser gives it by default
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();

            // Do not resolve external entities
            try {
                xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch(SAXException e){
                // Parser does not support these features; keep its defaults
            }

            FolderPropertiesHandler folderPropertiesHandler = new FolderPropertiesHandler();
            xmlR.setContentHandler(folderPropertiesHandler);

            xmlR.parse(inputSource);

            folderFile.close();
        }
        catch(ParserConfigurationException e){
            if(log) Log.w(TAG, "folder.java: XMLFromFile(): ParserConfigurationException");
        }
        catch(SAXException e){
            if(log) Log.w(TAG, "folder.java: XMLFromFile(): SAXException");
        }
        catch(NumberFormatException e){
            if(log) Log.w(TAG, "folder.java: XMLFromFile(): NumberFormatException");
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
        }
        catch(IOException e){
            if(log) Log.w(TAG, "folder.java: XMLFromFile(): IOException");
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
        }
        catch(Exception e){
            if(log) Log.w(TAG, "folder.java: XMLFromFile(): Exception");
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
        }
        catch(Error e){
            if(log) Log.w(TAG, "folder.java: XMLFromFile(): Error");
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
        }

        // Keep a copy of all local variables so that not all files are written all the time unnecessarily
        keepOldValues();
    }

    // Finds the oldest file (by the last modified date) recursively and returns its last modified date in milliseconds
    private long oldestFileRecursively(File directory, int depth){

        // Use the directory's own last modified date as base
        long oldestTime = directory.lastModified();

        // Get all children
        String[] children = directory.list();

        if(children != null && children.length > 0){
            for(int i = 0; i < children.length; i++){
                File file = new File(directory, children[i]);

                // Recursion stops at depth 100. A directory found deeper than that contributes
                // only its own last-modified time, not its contents.
                if(file.isDirectory() && depth < 100){
                    oldestTime = Math.min(oldestTime, oldestFileRecursively(file, depth + 1));
                }
                else{
                    // File.lastModified() returns 0 for a file that cannot be read, and that 0
                    // wins the minimum.
                    oldestTime = Math.min(oldestTime, file.lastModified());
                }
            }
        }

        return oldestTime;
    }

    public void readXMLFile(){

        // Read the XMl file
        XMLFromFile(new File(directory,XMLFilename));

        // Fill up blanks, if any
        if(folderUUID == null || creationDate == 0){
            // If the folder was created earlier, but the created date is unknown, try to find the oldest file and set it's created date (last modefied data) as the created date for the folder
            if(folderUUID == null){
                folderUUID = UUID.randomUUID();
            }
            if(creationDate == 0){
                // If the folder already exists without a stored date, the oldest file inside it is
                // taken as the creation time.
                creationDate = oldestFileRecursively(directory, 0);
            }

            // Write all back
            writeXMLFile();
        }
    }

    /**
     * Returns true when a null bitmap removes the cover. Returns false when compression or writing
     * fails.
     */
    public boolean writeCoverImageBitmapToFile(Bitmap bitmap){
        // Get the completed path for the cover bitmap
        File file = new File(directory,coverImageBitmapFilename);

        // Remove the icon, since it needs to be re-made for sure
        File iconFile = new File(directory,iconBitmapFilename);
        // The icon is derived from the cover, so it is deleted before any write, even when the
        // write later fails.
        if(iconFile.exists()){
            iconFile.delete();
        }

        // Write the bitmap to file
        if(bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 is ignored for lossless PNG.
                boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                return result;
            } catch (IOException e) {
                if(log) Log.w(TAG, "folder.java: writeCoverImageBitmapToFile(Bitmap bitmap): IOException");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                if(log) Log.w(TAG, "folder.java: writeCoverImageBitmapToFile(Bitmap bitmap): Exception");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                if(log) Log.w(TAG, "folder.java: writeCoverImageBitmapToFile(Bitmap bitmap): Error");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            }
            return false;
        }
        else{
            // A null bitmap removes the cover; a missing file is not an error.
            if(file.exists()) file.delete();
            return true;
        }
    }
    // Same as above, but without showing a snack
    public boolean writeCoverImageBitmapToFileNoSnack(Bitmap bitmap){
        // Get the completed path for the cover bitmap
        File file = new File(directory,coverImageBitmapFilename);

        // Remove the icon, since it needs to be re-made for sure
        File iconFile = new File(directory,iconBitmapFilename);
        if(iconFile.exists()){
            iconFile.delete();
        }

        // Write the bitmap to file
        if(bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                return result;
            } catch (Exception | Error e) {
                return false;
            }
        }
        else{
            if(file.exists()) file.delete();
            return true;
        }
    }

    public Bitmap readCoverImageBitmapFromFile(){
        // Get the completed path for the cover bitmap
        File file = new File(directory,coverImageBitmapFilename);

        // Try reading the file
        if(file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Mutable full-resolution ARGB_8888 lets callers draw on the returned bitmap. The
                // whole image is loaded, which is why OutOfMemoryError is handled separately.
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }
            catch (OutOfMemoryError e) {
                if(log) Log.w(TAG, "Folder.java: readCoverImageBitmapFromFile(): OutOfMemoryError");
                // Showing the snack can itself fail when memory is exhausted, so that failure is
                // swallowed.
                try{
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                }
                catch(Exception | Error ee){
                    if(log) Log.w(TAG, "Folder.java: readCoverImageBitmapFromFile(): Error or Exception occurred while trying to show a snack about out of memory error.");
                }
            }
            catch (Exception e) {
                if(log) Log.w(TAG, "Folder.java: readCoverImageBitmapFromFile(): Exception");
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
            catch (Error e) {
                if(log) Log.w(TAG, "Folder.java: readCoverImageBitmapFromFile(): Error");
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }
        // Also returned when the file is missing, so null does not always mean an error occurred.
        return null;
    }
    // Same as above, but without showing a snack
    public Bitmap readCoverImageBitmapFromFileNoSnack(){
        // Get the completed path for the cover bitmap
        File file = new File(directory,coverImageBitmapFilename);

        // Try reading the file
        if(file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }
            catch (Exception | Error e) {
                return null;
            }
        }
        return null;
    }

    public long getCoverImageMaximalSize(){
        // Get the completed path for the cover bitmap
        File file = new File(directory,coverImageBitmapFilename);

        // Try reading the file
        if(file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // ARGB_8888 uses 4 bytes per pixel, and 4L forces long arithmetic so large images
                // cannot overflow int. For example, 2000 x 3000 pixels gives 24,000,000 bytes.
                // Only the bounds are decoded, so no pixel memory is used here.
                return options.outWidth * 4L * options.outHeight;
            }
            catch (Exception | Error e) {
                // -1 means the size is unknown, either because there is no cover file or because
                // decoding the bounds failed.
                return -1;
            }
        }
        return -1;
    }

    public boolean writeIconBitmapToFile(Bitmap bitmap){
        // Get the completed path for the icon bitmap
        File file = new File(directory,iconBitmapFilename);

        // Write the bitmap to file
        if(bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                return result;
            } catch (IOException e) {
                if(log) Log.w(TAG, "folder.java: writeIconBitmapToFile(Bitmap bitmap): IOException");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                if(log) Log.w(TAG, "folder.java: writeIconBitmapToFile(Bitmap bitmap): Exception");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                if(log) Log.w(TAG, "folder.java: writeIconBitmapToFile(Bitmap bitmap): Error");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            }
            return false;
        }
        else{
            if(file.exists()) file.delete();
            return true;
        }
    }
    /**
     * Writes to the given parent path without needing a Folder object. Returns false if the
     * storage path cannot be obtained.
     */
    public static boolean writeIconBitmapToFile(Context context, String parentPath, Bitmap bitmap){
        // Get the completed path for the icon bitmap
        File file = ExternalStorage.getFile(context, parentPath, iconBitmapFilename);

        if(file != null) {
            // Write the bitmap to file
            if (bitmap != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    return result;
                } catch (IOException e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                }
                return false;
            } else {
                if (file.exists()) file.delete();
                return true;
            }
        }
        else{
            return false;
        }
    }
    /**
     * Same as above, but for a folder given by its parent path and name.
     */
    public static boolean writeIconBitmapToFile(Context context, String parentPath, String name, Bitmap bitmap){
        // Get the completed path for the icon bitmap
        File file = ExternalStorage.getFile(context, parentPath, name, iconBitmapFilename);

        if(file != null) {
            // Write the bitmap to file
            if (bitmap != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    return result;
                } catch (IOException e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                }
                return false;
            } else {
                if (file.exists()) file.delete();
                return true;
            }
        }
        else{
            return false;
        }
    }

    public Bitmap readIconBitmapFromFile(){
        // Get the completed path for the icon bitmap
        File file = new File(directory,iconBitmapFilename);

        // Try reading the file
        if(file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return  BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): OutOfMemoryError");
                try{
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                }
                catch(Exception | Error ee){
                    if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): Error or Exception occurred while trying to show a snack about out of memory error.");
                }
            } catch (Exception e) {
                if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): Exception");
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): Error");
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }
    /**
     * Returns null when the path cannot be obtained, the file is missing, or decoding fails.
     */
    public static Bitmap readIconBitmapFromFile(Context context, String parentPath){
        // Get the completed path for the icon bitmap
        File file = ExternalStorage.getFile(context, parentPath, iconBitmapFilename);

        // Try reading the file
        if(file != null && file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return  BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): OutOfMemoryError");
                try{
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                }
                catch(Exception | Error ee){
                    if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): Error or Exception occurred while trying to show a snack about out of memory error.");
                }
            } catch (Exception | Error e) {
                if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): Exception or Error");
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }
    public static Bitmap readIconBitmapFromFile(Context context, String parentPath, String name){
        // Get the completed path for the icon bitmap
        File file = ExternalStorage.getFile(context, parentPath, name, iconBitmapFilename);

        // Try reading the file
        if(file != null && file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return  BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): OutOfMemoryError");
                try{
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                }
                catch(Exception | Error ee){
                    if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): Error or Exception occurred while trying to show a snack about out of memory error.");
                }
            } catch (Exception | Error e) {
                if(log) Log.w(TAG, "Folder.java: readIconBitmapFromFile(): Exception or Error");
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    public boolean writeElaborateIconBitmapToFile(Bitmap bitmap){
        // Get the completed path for the elaborate icon bitmap
        File file = new File(directory,elaborateIconBitmapFilename);

        // Write the bitmap to file
        if(bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                return result;
            } catch (IOException e) {
                if(log) Log.w(TAG, "folder.java: writeElaborateIconBitmapToFile(Bitmap bitmap): IOException");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                if(log) Log.w(TAG, "folder.java: writeElaborateIconBitmapToFile(Bitmap bitmap): Exception");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                if(log) Log.w(TAG, "folder.java: writeElaborateIconBitmapToFile(Bitmap bitmap): Error");
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            }
            return false;
        }
        else{
            if(file.exists()) file.delete();
            return true;
        }
    }

    public Bitmap readElaborateIconBitmapFromFile(){
        // Get the completed path for the elaborate icon bitmap
        File file = new File(directory,elaborateIconBitmapFilename);

        // Try reading the file
        if(file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return  BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                if(log) Log.w(TAG, "Folder.java: readElaborateIconBitmapFromFile(): OutOfMemoryError");
                try{
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                }
                catch(Exception | Error ee){
                    if(log) Log.w(TAG, "Folder.java: readElaborateIconBitmapFromFile(): Error or Exception occurred while trying to show a snack about out of memory error.");
                }
            } catch (Exception e) {
                if(log) Log.w(TAG, "Folder.java: readElaborateIconBitmapFromFile(): Exception");
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                if(log) Log.w(TAG, "Folder.java: readElaborateIconBitmapFromFile(): Error");
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    /**
     * Sets defaults and binds this object to its directory. It then either loads the existing XML
     * or creates a new identity for a fresh folder. A .nomedia file is always ensured.
     */
    private void FolderSetup(){

        // Default color
        coverColor = LectureNotes.getColor(context, R.color.folder_cover_cover_red);

        // Create or open the folder (directory) that, should store all the folder's files.
        // This is the base folder: The name contains the whole path relative to the main directory (or is empty if top level)
        directory = ExternalStorage.getDirectory(context, name);
        if(directory != null) {
            directory.mkdirs(); // does nothing if the folder already exists

            // If this folder was opened, and it has the setup XML file
            File XMLFile = new File(directory,XMLFilename);
            if(XMLFile.exists()){

                // Read the XMl file
                XMLFromFile(XMLFile);

                // Fill up blanks, if any
                if(folderUUID == null || creationDate == 0){
                    // If the folder was created earlier, but the created date is unknown, try to find the oldest file and set it's created date (last modefied data) as the created date for the folder
                    if(folderUUID == null){
                        folderUUID = UUID.randomUUID();
                    }
                    if(creationDate == 0){
                        creationDate = oldestFileRecursively(directory, 0);
                    }
                    writeXMLFile();
                }
            }
            else{
                // If there was no such folder, then a new folder was just created.

                // Generate a new folder ID
                folderUUID = UUID.randomUUID();
                // A brand-new folder gets the current time as its creation date rather than a scan
                // of its files.
                creationDate = System.currentTimeMillis();

                // Write the setup to the XML file
                XMLToFile(XMLFile);
            }

            // Create a .nomedia file in the folder if there is none
            File nomediaFile = new File(directory, noMediaFilename);
            if(!nomediaFile.exists()){
                createEmptyFile(nomediaFile);
            }
        }
        else{
            // The directory could not be obtained
            directory = new File("");
        }
    }

    // Returns true if the requested folder name is not existing and available
    public static boolean isNameAvailableForFolder(Context context, String name){
        // Names without a path are checked against the blocked filenames
        if(!name.contains(File.separator)){
            // Check all blocked filenames one-by-one
            for(int i = 0; i < LectureNotes.allBlockedFilenames.length; i++){
                for(int j = 0; j < LectureNotes.allBlockedFilenames[i].length; j++){
                    // If the filename matches, stop any further checking
                    if(name.matches(LectureNotes.allBlockedFilenames[i][j])){
                        return false;
                    }
                }
            }
        }

        File folder = ExternalStorage.getDirectory(context, name);
        // A null directory means storage is unavailable, which counts as not available.
        return (folder != null && !folder.exists());
    }
    public static boolean isNameAvailableForFolder(Context context, String parentPath, String name){
        return isNameAvailableForFolder(context, !parentPath.isEmpty() ? parentPath + File.separator + name : name);
    }
    /**
     * Joins the three parts, leaving out empty ones. For example, "a", "b", "c" gives "a/b/c"; "",
     * "b", "c" gives "b/c"; "a", "", "c" gives "a/c".
     */
    public static boolean isNameAvailableForFolder(Context context, String parentPath, String subPath, String name){
        // Create new temporary parent path
        String parentValue = parentPath + (parentPath.isEmpty() || subPath.isEmpty() ?  "" : File.separator) + subPath;

        return isNameAvailableForFolder(context, !parentValue.isEmpty() ? parentValue + File.separator + name : name);
    }

    // Returns true if the requested folder name exists as a folder
    public static boolean isFolder(Context context, String name){
        File directory = ExternalStorage.getDirectory(context, name);

        if(directory != null && directory.isDirectory() && directory.exists()){
            // If the folder exists, check if it has a valid setup on the XML file

            File XMLFile = new File(directory,XMLFilename);
            return XMLFile.exists();
        }
        return false;
    }
    public static boolean isFolder(Context context, String parentPath, String name){
        return isFolder(context, !parentPath.isEmpty() ? parentPath + File.separator + name : name);
    }

    // Worker method for the methods below
    private static List<String> getAllFoldersRecursively(String subPath, File parentDirectory){

        // Create the empty list to add folders to
        List<String> folders = new ArrayList<String>();

        // Find all files and folders under the parent directory
        String[] filenames = parentDirectory.list();
        if(filenames != null && filenames.length > 0){
            for(int i = 0; i < filenames.length; i++){

                File file = new File(parentDirectory, filenames[i]);
                if(file.isDirectory()){
                    // If it is actually a folder with an XML file, add to the folder list
                    if(new File(file, XMLFilename).exists()){
                        String path = subPath.isEmpty() ? filenames[i] : subPath + File.separator + filenames[i];
                        folders.add(path);

                        // Also get all folders of this found folder
                        List<String> subFolders = getAllFoldersRecursively(path, file);
                        folders.addAll(subFolders);
                    }
                }
            }
        }

        // Return the found folders
        return folders;
    }
    // This function returns all folders in the directory of the application
    public static List<String> getAllFolders(Context context){
        // Find the main directory for all the folders
        File mainDirectory = ExternalStorage.getAppDirectory(context);

        // Return all folders that was found
        if(mainDirectory != null){
            return getAllFoldersRecursively("", mainDirectory);
        }
        else{
            return new ArrayList<String>();
        }
    }
    // This function returns all folders under the parent folder, but not the parent itself
    public static List<String> getAllFolders(Context context, String parentFolder){
        // If the parent folder is empty, get the base directory of the app
        File mainDirectory = null;
        if(parentFolder.isEmpty()){
            // Find the main directory for all the folders
            mainDirectory = ExternalStorage.getAppDirectory(context);
        }
        // If any other folder is requested, get its directory
        else{
            mainDirectory = ExternalStorage.getDirectory(context, parentFolder);
        }

        // Return all folders that was found
        if(mainDirectory != null){
            return getAllFoldersRecursively("", mainDirectory);
        }
        else{
            return new ArrayList<String>();
        }
    }

    // Worker method for the methods below
    private static int getNumberOfFoldersRecursively(String subPath, File parentDirectory){

        // The number of folders found
        int number = 0;

        // Find all files and folders under the parent directory
        String[] filenames = parentDirectory.list();
        if(filenames != null && filenames.length > 0){
            for(int i = 0; i < filenames.length; i++){

                File file = new File(parentDirectory, filenames[i]);
                if(file.isDirectory()){
                    // If it is actually a folder with an XML file, count it
                    if(new File(file, XMLFilename).exists()){
                        number += 1;

                        // Also count all folders of this found folder
                        String path = subPath.isEmpty() ? filenames[i] : subPath + File.separator + filenames[i];
                        number += getNumberOfFoldersRecursively(path, file);
                    }
                }
            }
        }

        // Return the number of found folders
        return number;
    }
    // This function returns the number of folders in the directory of the application
    public static int getNumberOfFolders(Context context){
        // Find the main directory for all the folders
        File mainDirectory = ExternalStorage.getAppDirectory(context);

        // Return the number of folders that was found
        if(mainDirectory != null){
            return getNumberOfFoldersRecursively("", mainDirectory);
        }
        else{
            return 0;
        }
    }
    // This function returns the number of folders in the parent folder, but not the parent itself
    public static int getNumberOfFolders(Context context, String parentFolder){
        // If the parent folder is empty, get the base directory of the app
        File mainDirectory = null;
        if(parentFolder.isEmpty()){
            // Find the main directory for all the folders
            mainDirectory = ExternalStorage.getAppDirectory(context);
        }
        // If any other folder is requested, get its directory
        else{
            mainDirectory = ExternalStorage.getDirectory(context, parentFolder);
        }

        // Return the number of folders that was found
        if(mainDirectory != null){
            return getNumberOfFoldersRecursively("", mainDirectory);
        }
        else{
            return 0;
        }
    }

    // Worker method for the methods below
    private static boolean hasAtLeastOneFolder(String subPath, File parentDirectory){

        // Flag for if a folder is found
        boolean hasAtLeastOneFolder = false;

        // Find all files and folders under the parent directory
        String[] filenames = parentDirectory.list();
        if(filenames != null && filenames.length > 0){
            for(int i = 0; !hasAtLeastOneFolder && i < filenames.length; i++){

                File file = new File(parentDirectory, filenames[i]);
                if(file.isDirectory()){
                    // If it is actually a folder with an XML file, a folder is found
                    if(new File(file, XMLFilename).exists()){
                        hasAtLeastOneFolder = true;
                    }
                }
            }
        }

        // Return whether a folder was found
        return hasAtLeastOneFolder;
    }
    // This function returns whether the app has at least one folder relative to the root or not
    public static boolean hasAtLeastOneFolder(Context context){
        // Find the main directory for all the folders
        File mainDirectory = ExternalStorage.getAppDirectory(context);

        // Return whether a folder was found
        if(mainDirectory != null){
            return hasAtLeastOneFolder("", mainDirectory);
        }
        else{
            return false;
        }
    }
    // This function returns whether the parent folder has at least one folder
    public static boolean hasAtLeastOneFolder(Context context, String parentFolder){
        // If the parent folder is empty, get the base directory of the app
        File mainDirectory = null;
        if(parentFolder.isEmpty()){
            // Find the main directory for all the folders
            mainDirectory = ExternalStorage.getAppDirectory(context);
        }
        // If any other folder is requested, get its directory
        else{
            mainDirectory = ExternalStorage.getDirectory(context, parentFolder);
        }

        // Return whether a folder was found
        if(mainDirectory != null){
            return hasAtLeastOneFolder("", mainDirectory);
        }
        else{
            return false;
        }
    }

    public String getName(){
        return name;
    }

    /**
     * Refuses and changes nothing if the current directory is missing, the target path cannot be
     * obtained, the target already exists, or the rename fails. The name and directory change only
     * after a successful rename.
     */
    public boolean setName(String name){
        // Get directory for the new name
        File nameDirectory = ExternalStorage.getDirectory(context, name);

        // If there already is a folder with this name or renaming fails, refuse to do anything
        if(!directory.exists() || nameDirectory == null || nameDirectory.exists() || !directory.renameTo(nameDirectory)){
            return false;
        }

        // Change member variables
        this.name = name;
        this.directory = nameDirectory;

        return true;
    }

    // Always based on the name
    public String getBaseName(){
        // For example, "a/b/c" gives "c", and "c" gives "c".
        int index = name.lastIndexOf(File.separator);
        return index == -1 ? name : name.substring(index + 1);
    }

    // Always based on the name, but keeps the path intact
    public boolean setBaseName(String baseName){
        int index = name.lastIndexOf(File.separator);
        String newName = index != -1 ? name.substring(0, index) + File.separator + baseName : baseName;
        return setName(newName);
    }

    // Always based on the name
    public String getPath(){
        // For example, "a/b/c" gives "a/b", and a top-level "c" gives "".
        int index = name.lastIndexOf(File.separator);
        return index == -1 ? "" : name.substring(0, index);
    }

    /**
     * Keeps deleting after a failure so as much as possible is removed. A directory is deleted
     * only when everything inside it was deleted, so a partial failure leaves the directory in
     * place and returns false.
     */
    private boolean removeDirectoryRecursively(File file){

        boolean success = true;

        String[] children = file.list();
        if(children != null && children.length > 0){
            for(int i = 0; i < children.length; i++){
                File childFile = new File(file, children[i]);

                if(childFile.isDirectory()){
                    success &= removeDirectoryRecursively(childFile);
                }
                else{
                    success &= childFile.delete();
                }
            }
        }

        // If there were no files left to delete in the folder, delete the folder itself
        if(success){
            success &= file.delete();
        }

        return success;
    }

    public boolean delete(){
        // Removes the whole directory including the XML, icons and cover. The object's fields are
        // not reset.
        return removeDirectoryRecursively(directory);
    }

    public boolean isOpen(){
        return isOpen;
    }

    /**
     * Only the in-memory flag changes here. It reaches disk with the next writeXMLFile() or
     * writeXMLFileIfNecessary().
     */
    public void open(){
        isOpen = true;
    }

    public void close(){
        isOpen = false;
    }

    public long getCreationDate(){
        return creationDate;
    }

    public UUID getUUID(){
        return folderUUID;
    }

    public int getCoverColor() {
        return coverColor;
    }

    public void setCoverColor(int coverColor) {
        // The cover color and style are persisted immediately, unlike open() and close().
        this.coverColor = coverColor;
        writeXMLFile();
    }

    public CoverStyle getCoverStyle(){
        return coverStyle;
    }

    public void setCoverStyle(CoverStyle coverStyle){
        this.coverStyle = coverStyle;
        writeXMLFile();
    }

    public static String getCoverImageBitmapFilename(){
        return coverImageBitmapFilename;
    }

    public static String getXMLFilename(){
        return XMLFilename;
    }

    // XML PARSING

    private class FolderPropertiesHandler extends DefaultHandler{

        private boolean _inLectureNotes = false;
        private boolean _inCoverColor = false;
        private boolean _inIsOpen = false;
        private boolean _inCoverStyle = false;
        private boolean _inUUID = false;
        private boolean _inCreationDate = false;

        @Override
        public void startDocument() throws SAXException{

        }

        @Override
        public void endDocument() throws SAXException{

        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes){

            if(localName.equals("lecturenotes")){
                _inLectureNotes = true;
            }
            else if(localName.equals("covercolor")){
                _inCoverColor = true;
            }
            else if(localName.equals("isopen")){
                _inIsOpen = true;
            }
            else if(localName.equals("coverstyle")){
                _inCoverStyle = true;
            }
            else if(localName.equals("uuid")){
                _inUUID = true;
            }
            else if(localName.equals("creationdate")){
                _inCreationDate = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName){

            if(localName.equals("lecturenotes")){
                _inLectureNotes = false;
            }
            else if(localName.equals("covercolor")){
                _inCoverColor = false;
            }
            else if(localName.equals("isopen")){
                _inIsOpen = false;
            }
            else if(localName.equals("coverstyle")){
                _inCoverStyle = false;
            }
            else if(localName.equals("uuid")){
                _inUUID = false;
            }
            else if(localName.equals("creationdate")){
                _inCreationDate = false;
            }
        }

        /**
         * The text of an element is parsed only while inside the lecturenotes root and inside one
         * known child, so whitespace between tags and unknown elements are ignored.
         */
        @Override
        public void characters(char ch[], int start, int length){
            String chars = (new String(ch, start, length)).trim();

            if(_inLectureNotes){
                if(_inCoverColor){
                    // The file holds only RGB, so full alpha is forced here to match what
                    // XMLToFile() writes.
                    coverColor = ColorTools.setFullAlpha(Integer.parseInt(chars)); // The color is always fully opaque
                }
                else if(_inIsOpen){
                    // Any value other than 1, including 0 or a negative number, means closed.
                    isOpen = (Integer.parseInt(chars) == 1);
                }
                else if(_inCoverStyle){
                    // These codes must stay the same as in XMLToFile(); any unknown code falls
                    // back to Default instead of failing.
                    switch(Integer.parseInt(chars)){
                        case 0:
                            coverStyle = CoverStyle.Default;
                            break;
                        case 96:
                            coverStyle = CoverStyle.ImageWithSkeuomorphic;
                            break;
                        case 97:
                            coverStyle = CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                            break;
                        case 98:
                            coverStyle = CoverStyle.Image;
                            break;
                        case 99:
                            coverStyle = CoverStyle.ImageWithoutLabel;
                            break;
                        default:
                            coverStyle = CoverStyle.Default;
                            break;
                    }
                }
                else if(_inUUID){
                    // A malformed UUID throws IllegalArgumentException, which reaches the generic
                    // Exception handler in XMLFromFile() and shows the read-error snack.
                    folderUUID = UUID.fromString(chars);
                }
                else if(_inCreationDate){
                    // A non-numeric date throws NumberFormatException. Fields parsed before the
                    // failing element keep their new values, and later fields keep their old ones.
                    creationDate = Long.parseLong(chars);
                }
            }
        }

    }

}
