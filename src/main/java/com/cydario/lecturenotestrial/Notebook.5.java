package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class Notebook {

    private File appDirectory = null;
    private File directory = null;
    private int paperWidth = 0;
    private int paperHeight = 0;
    private int pageInFocus = 1;
    private int numberOfLayers = 1;
    private int layerInFocus = 1;
    private int textLayer = 1;
    private int numberOfPages = 0;
    private boolean hasAtLeastOnePage = false;
    private long creationDate = 0L;
    private boolean modified = false;
    private boolean launcherIconsAndWidgets = true;
    private final Paint clearColor = new Paint();
    private final Context context;

    public static class UUIDAndCreationDate
    {
        public UUID UUID;
        public long creationDate;
    }

    /**
     * With zero pages the loop never runs and the result is false. An empty notebook never reports
     * that its thumbnails need an update.
     */
    public boolean thumbnailsNeedUpdate()
    {
        // Returns true if any page has been modified since its thumbnail was written,
        // or if a page has no thumbnail at all.

        // Assume that all pages are up to date
        // unless some file is at least as recent as the thumbnail of its page.
        boolean thumbnailsNeedUpdate_bool = false;

        // Check if any page has a thumbnail that needs to be updated.
        for ( int pageNumber = 1 ; thumbnailsNeedUpdate_bool == false && pageNumber <= numberOfPages ; pageNumber++ )
        {
            // Check the thumbnail
            File thumbnailFile = new File( directory , "thumbnail" + pageNumber + ".png");
            // A page without a thumbnail counts as out of date right away. Once the flag is true,
            // every loop condition stops, so no further files are touched.
            if ( thumbnailFile.exists() )
            {
                // Check the layers
                for ( int layerNumber = 1 ; thumbnailsNeedUpdate_bool == false && layerNumber <= numberOfLayers ; ++layerNumber )
                {
                    // Layer 1 is stored as "page<p>.png" and layers 2 and up as "page<p>_<l>.png".
                    // Every method that builds layer file names has to keep this same naming rule.
                    File layerFile;
                    if ( layerNumber == 1 )
                        layerFile = new File( directory , "page" + pageNumber + ".png" );
                    else
                        layerFile = new File( directory , "page" + pageNumber + "_" + layerNumber + ".png" );
                    // The comparison uses >= rather than >, so a layer written in the same
                    // timestamp tick as its thumbnail still counts as newer. A tie therefore
                    // forces a regeneration instead of leaving a stale thumbnail.
                    thumbnailsNeedUpdate_bool |=  layerFile.exists() && ( layerFile.lastModified() >= thumbnailFile.lastModified() );
                }

                // Check the main text file
                File pageTextFile = new File( directory , "text" + pageNumber + ".txt" );
                thumbnailsNeedUpdate_bool |= pageTextFile.exists() && ( pageTextFile.lastModified() >= thumbnailFile.lastModified() );

                // Check the main styles file
                File pageStyleFile = new File( directory , "text" + pageNumber + ".style" );
                thumbnailsNeedUpdate_bool |= pageStyleFile.exists() && ( pageStyleFile.lastModified() >= thumbnailFile.lastModified() );

                // Check the text boxes
                for ( int boxNumber = 1 ; thumbnailsNeedUpdate_bool == false && boxNumber > 0 ; ++boxNumber )
                {
                    File pageTextBoxFile = new File( directory , "text" + pageNumber + "_" + boxNumber + ".txt" );
                    // Only the .txt file decides whether box n exists. Its .style and .box files
                    // are checked only when that text file is present.
                    if ( pageTextBoxFile.exists() )
                    {
                        // Check the text box
                        thumbnailsNeedUpdate_bool |= pageTextBoxFile.exists() && ( pageTextBoxFile.lastModified() >= thumbnailFile.lastModified() );

                        // Check the styles of the box
                        File pageTextBoxStyleFile = new File( directory , "text" + pageNumber + "_" + boxNumber + ".style" );
                        thumbnailsNeedUpdate_bool |= pageTextBoxStyleFile.exists() && ( pageTextBoxStyleFile.lastModified() >= thumbnailFile.lastModified() );

                        // Check the position and size file of the box
                        File pageTextBoxBoxFile = new File (directory , "text" + pageNumber + "_" + boxNumber + ".box" );
                        thumbnailsNeedUpdate_bool |= pageTextBoxBoxFile.exists() && ( pageTextBoxBoxFile.lastModified() >= thumbnailFile.lastModified() );
                    }
                    else
                        boxNumber = -1; // No more text boxes
                }
            }
            else
            {
                // A thumbnail does not exist, it needs an update
                thumbnailsNeedUpdate_bool = true;
            }
        }

        return thumbnailsNeedUpdate_bool;
    }


    /**
     * A null text deletes "key<page>.txt", while an empty string writes a zero-length file. Both
     * cases return true.
     */
    public boolean writeKeywordsToFile( String text , int pageNumber )
    {
        /*
         * Write the not formatted text (String) to a specified file.
         *
         * pageNumber = the page to which write the text.
         * text = text contained in the file
         */

        // Compose the file to be written
        File textFile = new File( directory , "key" + pageNumber + ".txt" );

        if ( text != null )
        { // Write text to file

            try {
                // If write throws, close is never reached, and the catch only reports the error.
                FileWriter fw = new FileWriter(textFile);
                fw.write(text);
                fw.close();

                // text file has changed, customized paper is obsolete and is deleted
                // (it will be generated again next time it is used).
                if (
                                                                    launcherIconsAndWidgets == true
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                )
                {
                    File backgroundFile = new File ( directory , "custompaper" + pageNumber + ".png" );
                    if ( backgroundFile.exists() )
                        backgroundFile.delete() ;
                }
            }
            catch (IOException e)
            {
                Snack.makeText(
                        context,
                        context.getString( R.string.general_cannot_write_file_toast , textFile.getName() ) ,
                        Snack.Type.Error )
                        .show();
                return false;
            }
            catch (Exception e) {
                Snack.makeText(
                        context,
                        context.getString( R.string.general_cannot_write_file_toast , textFile.getName() ) ,
                        Snack.Type.Error )
                        .show();
                return false;
            }catch (Error e) {
                Snack.makeText(
                        context,
                        context.getString( R.string.general_cannot_write_file_toast , textFile.getName() ) ,
                        Snack.Type.Error )
                        .show();
                return false;
            }
        }
        else
        { // Delete the file (no text)

            if ( textFile.exists() )
                textFile.delete();
        }
        return true;
    }


    /**
     * Same rules as writeKeywordsToFile, but failures are only signalled by the false return.
     */
    public boolean writeKeywordsToFileNoSnack( String text , int pageNumber )
    {
        /*
         * Same as writeKeywordsToFile, but no snack is shown on failure.
         *
         * Write the not formatted text (String) to a specified file.
         *
         * pageNumber = the page to which write the text.
         * text = text contained in the file
         */

        // Compose the file to be written
        File textFile = new File( directory , "key" + pageNumber + ".txt" );

        if ( text != null )
        { // Write text to file

            try {
                FileWriter fw = new FileWriter(textFile);
                fw.write(text);
                fw.close();

                // text file has changed, customized paper is obsolete and is deleted
                // (it will be generated again next time it is used).
                if (
                                                                    launcherIconsAndWidgets == true
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                )
                {
                    File backgroundFile = new File ( directory , "custompaper" + pageNumber + ".png" );
                    if ( backgroundFile.exists() ) backgroundFile.delete() ;
                }
            }
            catch (Exception e)
            {
                // failed to write
                return false;
            }catch (Error e) {
                // failed to write
                return false;
            }
        }
        else
        { // Delete the file (no text)

            if ( textFile.exists() )
                textFile.delete();
        }
        return true;
    }

    /**
     * Lines are joined with "\n" and no trailing newline, so a file written by writeKeywordsToFile
     * reads back the same except for "\r" line ends. Returns null when the file is missing or
     * unreadable, and "" when the file is empty.
     */
    public String readKeywordsFromFile( int pageNumber )
    {
        /*
         * Read the keywords contained in a page.
         *
         * pageNumber = the page from which read the keywords.
         */

        File textFile = new File( directory , "key" + pageNumber + ".txt" );
        String text = null;
        if ( textFile.exists() )
        {
            try
            {
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader bufferedReader = new BufferedReader( new FileReader(textFile) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    stringBuilder.append( line );
                    line = bufferedReader.readLine();
                    while ( line != null )
                    {
                        stringBuilder.append( "\n" );
                        stringBuilder.append( line );
                        line = bufferedReader.readLine();
                    }
                }
                bufferedReader.close();
                text = stringBuilder.toString() ;
            }
            catch (IOException e)
            {
                Snack.makeText(
                        context,
                        context.getString(R.string.general_cannot_read_file_toast, textFile.getName()),
                        Snack.Type.Error)
                        .show();
            }
            catch (Exception e)
            {
                Snack.makeText(
                        context,
                        context.getString(R.string.general_cannot_read_file_toast, textFile.getName()),
                        Snack.Type.Error)
                        .show();
            }catch (Error e) {
                Snack.makeText(
                        context,
                        context.getString(R.string.general_cannot_read_file_toast, textFile.getName()),
                        Snack.Type.Error)
                        .show();
            }
        }
        return text;
    }


    /**
     * Same result as readKeywordsFromFile, with failures giving null silently.
     */
    public String readKeywordsFromFileNoSnack( int pageNumber )
    {
        /*
         * Same as readKeywordsFromFile, but no snack is shown on failure.
         *
         * Read the keywords contained in a page.
         *
         * pageNumber = the page from which read the keywords.
         */

        File textFile = new File( directory , "key" + pageNumber + ".txt" );
        String text = null;
        if ( textFile.exists() )
        {
            try
            {
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader bufferedReader = new BufferedReader( new FileReader(textFile) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    stringBuilder.append( line );
                    line = bufferedReader.readLine();
                    while ( line != null )
                    {
                        stringBuilder.append( "\n" );
                        stringBuilder.append( line );
                        line = bufferedReader.readLine();
                    }
                }
                bufferedReader.close();
                text = stringBuilder.toString() ;
            }
            catch (Exception e)
            {
                // failed to read file
            }catch (Error e) {
                // failed to read file
            }
        }
        return text;
    }

    /**
     * The file "uuid<page>.txt" holds the UUID on line 1 and the creation time in milliseconds on
     * line 2. A missing file is created with a fresh UUID and the current time. An unparsable
     * first line gives null and the file is left as it is.
     */
    public UUID getUUID( int pageNumber )
    {
        /*
         * Read the UUID of a page.
         * If there is no UUID file yet, a new UUID is generated and written together with the creation date.
         *
         * pageNumber = the page from which read the UUID.
         */

        UUID uuid = null;
        File metaFile = new File( directory , "uuid" + pageNumber + ".txt" );
        if ( metaFile.exists() )
        {
            try
            {
                BufferedReader bufferedReader = new BufferedReader( new FileReader( metaFile ) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    uuid = UUID.fromString( line );
                }
                bufferedReader.close();
            }
            catch (Exception e)
            {
            }catch (Error e) {
            }
        }
        else
        {
            uuid = UUID.randomUUID();
            long creationDate = System.currentTimeMillis() ;
            try {
                FileWriter fw = new FileWriter( metaFile );
                String uuidString = uuid.toString() ;
                fw.write( uuidString + "\n" );
                fw.write( creationDate + "\n" );
                fw.close();
            }
            catch (Exception e) {
            }catch (Error e) {
            }
        }
        return uuid;
    }

    /**
     * The fallback value is the notebook-wide creationDate. A missing or non-numeric second line
     * resets it to 0 before the check below, while a parse failure on line 1 leaves the field
     * default.
     */
    public long getCreationDate( int pageNumber )
    {
        /*
         * Read the creation date of a document.
         *
         * pageNumber = the page from which read the creation date.
         */

        long creationDate = this.creationDate ;
        File metaFile = new File( directory , "uuid" + pageNumber + ".txt" );
        if ( metaFile.exists() )
        {
            UUID uuid = null;
            try
            {
                BufferedReader bufferedReader = new BufferedReader( new FileReader( metaFile ) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    uuid = UUID.fromString( line );
                }
                line = bufferedReader.readLine();
                if ( line != null )
                {
                    creationDate = Long.parseLong( line );
                }
                else
                    creationDate = 0 ;
                bufferedReader.close();
            }
            catch (Exception e)
            {
            }catch (Error e) {
            }

            // If no creation date has been found,
            // the modification date of the file is used and written back together with the UUID.
            if ( creationDate == 0 )
            {
                if ( uuid == null ) // If not already
                {
                    uuid = UUID.randomUUID();
                }
                creationDate = metaFile.lastModified() ;
                try {
                    FileWriter fw = new FileWriter( metaFile );
                    String uuidString = uuid.toString() ;
                    fw.write( uuidString + "\n" );
                    fw.write( creationDate + "\n" );
                    fw.close();
                }
                catch (Exception e) {
                }catch (Error e) {
                }
            }
        }
        else
        {
            UUID uuid = UUID.randomUUID();
            creationDate = System.currentTimeMillis() ;
            try {
                FileWriter fw = new FileWriter( metaFile );
                String uuidString = uuid.toString() ;
                fw.write( uuidString + "\n" );
                fw.write( creationDate + "\n" );
                fw.close();
            }
            catch (Exception e) {
            }catch (Error e) {
            }
        }
        return creationDate;
    }

    /**
     * Combines getUUID and getCreationDate into a single read of "uuid<page>.txt", with the same
     * repair rules. Use it when both values are needed, to avoid a second write of the file.
     */
    public UUIDAndCreationDate getUUIDAndCreationDate(int pageNumber )
    {
        /*
         * Read the UUID and the creation date of a document.
         *
         * pageNumber = the page from which read the UUID and the creation date.
         */

        UUIDAndCreationDate uuidAndCreationDate = new UUIDAndCreationDate();
        uuidAndCreationDate.UUID = null ;
        uuidAndCreationDate.creationDate = creationDate ;
        File metaFile = new File( directory , "uuid" + pageNumber + ".txt" );
        if ( metaFile.exists() )
        {
            try
            {
                BufferedReader bufferedReader = new BufferedReader( new FileReader( metaFile ) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    uuidAndCreationDate.UUID = UUID.fromString( line );
                }
                line = bufferedReader.readLine();
                if ( line != null )
                {
                    uuidAndCreationDate.creationDate = Long.parseLong( line );
                }
                else
                    uuidAndCreationDate.creationDate = 0 ;
                bufferedReader.close();
            }
            catch (Exception e)
            {
            }catch (Error e) {
            }

            // If no creation date has been found,
            // the modification date of the file is used and written back together with the UUID.
            if ( uuidAndCreationDate.creationDate == 0 )
            {
                if ( uuidAndCreationDate.UUID == null ) // If not already
                {
                    uuidAndCreationDate.UUID = UUID.randomUUID();
                }
                uuidAndCreationDate.creationDate = metaFile.lastModified() ;
                try {
                    FileWriter fw = new FileWriter( metaFile );
                    String uuidString = uuidAndCreationDate.UUID.toString() ;
                    fw.write( uuidString + "\n" );
                    fw.write( uuidAndCreationDate.creationDate + "\n" );
                    fw.close();
                }
                catch (Exception e) {
                }catch (Error e) {
                }
            }
        }
        else
        {
            uuidAndCreationDate.UUID = UUID.randomUUID();
            uuidAndCreationDate.creationDate = System.currentTimeMillis() ;
            try {
                FileWriter fw = new FileWriter( metaFile );
                String uuidString = uuidAndCreationDate.UUID.toString() ;
                fw.write( uuidString + "\n" );
                fw.write( uuidAndCreationDate.creationDate + "\n" );
                fw.close();
            }
            catch (Exception e) {
            }catch (Error e) {
            }
        }
        return uuidAndCreationDate;
    }


    /**
     * Returns false when the source file is missing or any Throwable occurs during the copy. A
     * partial destination file may stay behind in that case.
     */
    private boolean copyGlobalEmptyBitmapFileToEmptyBitmapFile()
    {
        // Returns true if everything is OK

        File globalEmptyFile = new File ( appDirectory , "empty" + paperWidth + "_" + paperHeight + ".png" );
        File localEmptyFile = new File ( directory , "empty.png" );
        if ( !globalEmptyFile.exists() )
            return false ;
        // The file exists
        try
        {
            // From Android Q, android.os.FileUtils.copy is available. Older versions copy in 1 MB
            // chunks instead.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
            {
                InputStream fIS = new FileInputStream(globalEmptyFile);
                OutputStream fOS = new FileOutputStream(localEmptyFile);
                FileUtils.copy(fIS, fOS);
                fOS.flush();
                fOS.close();
                fIS.close();
            }
            else
            {
                byte b[] = new byte[ 1024 * 1024 ];
                BufferedInputStream bIS = new BufferedInputStream(new FileInputStream(globalEmptyFile));
                BufferedOutputStream bOS = new BufferedOutputStream(new FileOutputStream(localEmptyFile));
                // read returns -1 at end of stream. The loop also stops on 0, which a blocking
                // file stream does not return before the end.
                int l = bIS.read(b, 0, 1024 * 1024);
                while (l > 0) {
                    bOS.write(b, 0, l);
                    l = bIS.read(b, 0, 1024 * 1024);
                }
                bOS.flush();
                bOS.close();
                bIS.close();
            }
            return true ;
        }
        catch ( Exception e )
        {
            return false ;
        }
        catch ( Error e )
        {
            return false ;
        }
    }

    private boolean copyEmptyBitmapFileToGlobalEmptyBitmapFile()
    {
        // Returns true if everything is OK

        File localEmptyFile = new File ( directory , "empty.png" );
        File globalEmptyFile = new File ( appDirectory , "empty" + paperWidth + "_" + paperHeight + ".png" );
        if ( !localEmptyFile.exists() )
            return false ;
        // The file exists
        try
        {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
            {
                InputStream fIS = new FileInputStream(localEmptyFile);
                OutputStream fOS = new FileOutputStream(globalEmptyFile);
                FileUtils.copy(fIS, fOS);
                fOS.flush();
                fOS.close();
                fIS.close();
            }
            else
            {
                byte b[] = new byte[ 1024 * 1024 ];
                BufferedInputStream bIS = new BufferedInputStream(new FileInputStream(localEmptyFile));
                BufferedOutputStream bOS = new BufferedOutputStream(new FileOutputStream(globalEmptyFile));
                int l = bIS.read(b, 0, 1024 * 1024);
                while (l > 0) {
                    bOS.write(b, 0, l);
                    l = bIS.read(b, 0, 1024 * 1024);
                }
                bOS.flush();
                bOS.close();
                bIS.close();
            }
            return true ;
        }
        catch ( Exception e )
        {
            return false ;
        }
        catch ( Error e )
        {
            return false ;
        }
    }


    /**
     * Returns true right away when "empty.png" already has exactly paperWidth x paperHeight.
     * Otherwise it tries a cheaper copy from the app-wide "empty<W>_<H>.png" before drawing a new
     * transparent bitmap. On success, the new bitmap is also copied to the app-wide file.
     */
    public boolean createEmptyBitmapFile()
    {
        /*
         * Create or update (if the file has a wrong size) a transparent bitmap in the document directory.
         *
         * return false if the file cannot be written.
         */

        if ( paperWidth <= 0 || paperHeight <= 0 )
        {
            // Unknown sheet size
            return false ;
        }

        boolean regenerateEmptyBitmapFile = false ;

        // Check if the empty file already exists and has the right size,
        // otherwise it is re-created or copied from a global empty file.

        File emptyFile = new File ( directory , "empty.png" );
        if ( emptyFile.exists() )
        {
            // The file exists
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the PNG header into outWidth and outHeight without
                // allocating pixels. This keeps the size check cheap even for large pages. An
                // unreadable file leaves outWidth at -1, so it fails the comparison.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile( emptyFile.getAbsolutePath() , options );
                if ( options.outWidth == paperWidth && options.outHeight == paperHeight )
                    regenerateEmptyBitmapFile = false;
                else
                    regenerateEmptyBitmapFile = true ;
            } catch (Exception e) {
                regenerateEmptyBitmapFile = true ;
            }
            catch (Error e)
            {
                regenerateEmptyBitmapFile = true ;
            }
        }
        else
        {
            // The file does not exist
            regenerateEmptyBitmapFile = true ;
        }

        if ( regenerateEmptyBitmapFile )
        {
            // The transparent bitmap may also exist in the global app directory
            // with the same size (in this case a simple copy of the file is enough and saves time).
            File globalEmptyFile = new File ( appDirectory , "empty" + paperWidth + "_" + paperHeight + ".png" );
            boolean globalEmptyFileExistsAndHasRightSize = false ;
            if ( globalEmptyFile.exists() )
            {
                // The file exists
                try
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(globalEmptyFile.getAbsolutePath(), options);
                    if ( options.outWidth == paperWidth && options.outHeight == paperHeight )
                        globalEmptyFileExistsAndHasRightSize = true;
                    else
                        globalEmptyFileExistsAndHasRightSize = false ;
                } catch (Exception e) {
                    globalEmptyFileExistsAndHasRightSize = false ;
                }
                catch (Error e)
                {
                    globalEmptyFileExistsAndHasRightSize = false ;
                }
            }
            else
            {
                // The file does not exist
                globalEmptyFileExistsAndHasRightSize = false ;
            }

            // When the app-wide file matches the size, the method returns whatever the copy
            // returns and never falls back to drawing. A failed copy therefore yields false, even
            // though the bitmap could have been drawn.
            if ( globalEmptyFileExistsAndHasRightSize )
            {
                // Simpler and faster copy

                regenerateEmptyBitmapFile = copyGlobalEmptyBitmapFileToEmptyBitmapFile() ;
                return regenerateEmptyBitmapFile;
            }
        }
        else
            return true ;

        Bitmap emptyBitmap ;
        try
        {
            // ARGB_8888 uses 4 bytes per pixel; for example, a 2000 x 3000 page needs about 24 MB.
            // An OutOfMemoryError here is turned into a false result rather than a crash.
            emptyBitmap = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        boolean ok = false ;
        if ( emptyBitmap != null )
        {
            try
            {
                Canvas canvas = new Canvas( emptyBitmap );
                // clearColor is a default Paint, and drawPaint fills the whole bitmap with it.
                // createBitmap already returns a bitmap of transparent pixels.
                canvas.drawPaint( clearColor );
                FileOutputStream emptyFileOS = new FileOutputStream( emptyFile );
                ok = emptyBitmap.compress( Bitmap.CompressFormat.PNG, 100, emptyFileOS );
                emptyFileOS.flush();
                emptyFileOS.close() ;
                // Also check if the copy to the global empty bitmap file is successful.
                ok &= copyEmptyBitmapFileToGlobalEmptyBitmapFile() ;
            } catch (Exception e) {
            }catch (Error e) {
            }
            // The bitmap is recycled in every path that reaches this point, including after a
            // caught exception, because it is never kept beyond this method.
            if ( emptyBitmap.isRecycled() == false )
                emptyBitmap.recycle();
        }

        return ok;
    }

    /**
     * The new layer is numberOfLayers + 1 on every page. The count is raised only after every page
     * has received its file. On failure, all files with that number are removed, so the count and
     * the files stay in step.
     */
    public boolean addLayer()
    {
        /*
         * Add the new layer to all pages.
         */

        if ( createEmptyBitmapFile() == false ) return false;

        boolean ok = true ;

        // Copy the transparent file to each page
        for ( int pageNumber = 1 ; ok && pageNumber <= numberOfPages ; pageNumber++ )
            ok &= copyEmptyBitmapFile( pageNumber , numberOfLayers + 1 ) ;

        if ( ok ) numberOfLayers++ ;
        else
        {
            // Remove the new layer files that were created
            for ( int pageNumber = 1 ; pageNumber <= numberOfPages ; pageNumber++ )
            {
                File layerFile = new File ( directory , "page" + pageNumber + "_" + ( numberOfLayers + 1 ) + ".png" );
                if ( layerFile.exists() == true )
                    layerFile.delete();
            }
        }

        return ok;
    }

    /**
     * Both layer numbers must lie in 1..numberOfLayers, or nothing is changed. Swapping a layer
     * with itself renames the file to the temp name and back again.
     */
    public boolean exchangeLayers( int layerATBE , int newLayer )
    {
        /*
         * Exchanges two layers on all pages.
         */

        if ( layerATBE < 1 || layerATBE > numberOfLayers || newLayer < 1 || newLayer > numberOfLayers )
            return false ;
        for ( int pageNumber = 1 ; pageNumber <= numberOfPages ; pageNumber++ )
        {
            File layerATBEFile ;
            if ( layerATBE == 1 )
                layerATBEFile = new File( directory , "page" + pageNumber + ".png" );
            else
                layerATBEFile = new File( directory , "page" + pageNumber + "_" + layerATBE + ".png" );

            File newLayerFile ;
            if ( newLayer == 1 )
                newLayerFile = new File( directory , "page" + pageNumber + ".png" );
            else
                newLayerFile = new File( directory , "page" + pageNumber + "_" + newLayer + ".png" );

            // "_0" is used as the swap slot because layer numbers start at 1, so it never clashes
            // with a real layer file. The three renames go A to temp, B to A, then temp to B. If a
            // layer file is missing, its partner just takes its name and the swap turns into a
            // move.
            File tempFile = new File( directory , "page" + pageNumber + "_0.png" );

            // The results of renameTo are ignored. If a rename fails partway, the page may be left
            // with a "_0" file and the method still returns true.
            if ( layerATBEFile.exists() ) layerATBEFile.renameTo( tempFile );
            if ( newLayerFile.exists() ) newLayerFile.renameTo( layerATBEFile );
            if ( tempFile.exists() ) tempFile.renameTo( newLayerFile );

            // delete the thumbnail
            File pageThumbnailFile = new File ( directory , "thumbnail" + pageNumber + ".png" );
            if ( pageThumbnailFile.exists() ) pageThumbnailFile.delete();
        }
        // delete the document thumbnail
        File thumbnailFile = new File ( directory , "thumbnail.png" );
        if ( thumbnailFile.exists() ) thumbnailFile.delete();
        // The method always returns true after the range check, whatever the renames did. The page
        // thumbnails and the document thumbnail are deleted so that they get rebuilt in the new
        // layer order.
        return true;
    }


    public boolean exchangeLayers( int pageNumber , int layerATBE , int newLayer )
    {
        /*
         * Exchanges two layers on one page.
         */

        if ( pageNumber < 1 || pageNumber > numberOfPages )
            return false ;
        if ( layerATBE < 1 || layerATBE > numberOfLayers || newLayer < 1 || newLayer > numberOfLayers )
            return false ;

        File layerATBEFile ;
        if ( layerATBE == 1 )
            layerATBEFile = new File( directory , "page" + pageNumber + ".png" );
        else
            layerATBEFile = new File( directory , "page" + pageNumber + "_" + layerATBE + ".png" );

        File newLayerFile ;
        if ( newLayer == 1 )
            newLayerFile = new File( directory , "page" + pageNumber + ".png" );
        else
            newLayerFile = new File( directory , "page" + pageNumber + "_" + newLayer + ".png" );

        File tempFile = new File( directory , "page" + pageNumber + "_0.png" );

        if ( layerATBEFile.exists() ) layerATBEFile.renameTo( tempFile );
        if ( newLayerFile.exists() ) newLayerFile.renameTo( layerATBEFile );
        if ( tempFile.exists() ) tempFile.renameTo( newLayerFile );

        // delete the thumbnail
        File pageThumbnailFile = new File ( directory , "thumbnail" + pageNumber + ".png" );
        if ( pageThumbnailFile.exists() ) pageThumbnailFile.delete();
        // Only page 1 affects the document thumbnail, so that file is deleted only when page 1
        // changes.
        if ( pageNumber == 1 )
        {
            // delete the document thumbnail
            File thumbnailFile = new File ( directory , "thumbnail.png" );
            if ( thumbnailFile.exists() ) thumbnailFile.delete();
        }
        return true;
    }


    /**
     * The same bitmapA and bitmapB are reused for every page, which caps memory at two page-sized
     * ARGB_8888 bitmaps whatever the page count. mergedLayer and emptyLayer are passed straight
     * through and can name any layers.
     */
    public boolean mergeLayers( int layerA , int layerB , int mergedLayer , int emptyLayer )
    {
        /*
         * Merges two layers in the first, and empties the second.
         */

        if ( paperWidth <= 0 || paperHeight <= 0 ) return false ;

        if ( createEmptyBitmapFile() == false ) return false;

        Bitmap bitmapA = null ;
        Bitmap bitmapB = null;
        try
        {
            bitmapA = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
            if (null == bitmapA) return false;

            bitmapB = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
            if (null == bitmapB)
            {
                if ( bitmapA.isRecycled() == false ) bitmapA.recycle();
                return false;
            }
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        boolean ok = true ;
        try
        {
            for ( int pageNumber = 1 ; ok && pageNumber <= numberOfPages ; pageNumber++ )
            {
                // Read the layers to be merged
                ok &= readBitmapFromFile( bitmapA , pageNumber , layerA , true )
                        && readBitmapFromFile( bitmapB , pageNumber , layerB , true );

                if ( ok )
                {
                    // Merge the second to the first
                    Canvas canvas = new Canvas( bitmapA );
                    // A null source rect means the whole of bitmapB. Drawing with a null Paint
                    // composites B over A with normal alpha blending, so A shows through wherever
                    // B is transparent.
                    canvas.drawBitmap( bitmapB, null, new Rect(0, 0, paperWidth, paperHeight), null);

                    // Write the merged layer
                    boolean okMerge = writeBitmapToFile( bitmapA , pageNumber , mergedLayer , false );

                    // Empty the second layer
                    okMerge &= copyEmptyBitmapFile( pageNumber , emptyLayer ) ;

                    ok &= okMerge ;
                }
            }
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        if ( bitmapA.isRecycled() == false ) bitmapA.recycle();
        if ( bitmapB.isRecycled() == false ) bitmapB.recycle();

        return ok;
    }

    /**
     * Works like the all-pages version but on one page; pageNumber is not range-checked here.
     */
    public boolean mergeLayers( int pageNumber , int layerA , int layerB , int mergedLayer , int emptyLayer )
    {
        /*
         * Merges two layers of one page in the first, and empties the second.
         */

        if ( paperWidth <= 0 || paperHeight <= 0 ) return false ;

        if ( createEmptyBitmapFile() == false ) return false;

        Bitmap bitmapA = null ;
        Bitmap bitmapB = null;
        try
        {
            bitmapA = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
            if (null == bitmapA) return false;

            bitmapB = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
            if (null == bitmapB)
            {
                if ( bitmapA.isRecycled() == false ) bitmapA.recycle();
                return false;
            }
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        boolean ok = true ;
        try
        {
            // Read the layers to be merged
            ok &= readBitmapFromFile( bitmapA , pageNumber , layerA , true )
                    && readBitmapFromFile( bitmapB , pageNumber , layerB , true );

            if ( ok )
            {
                // Merge the second to the first
                Canvas canvas = new Canvas( bitmapA );
                canvas.drawBitmap( bitmapB, null, new Rect(0, 0, paperWidth, paperHeight), null);

                // Write the merged layer
                boolean okMerge = writeBitmapToFile( bitmapA , pageNumber , mergedLayer , false );

                // Empty the second layer
                okMerge &= copyEmptyBitmapFile( pageNumber , emptyLayer ) ;

                ok &= okMerge ;
            }
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        if ( bitmapA.isRecycled() == false ) bitmapA.recycle();
        if ( bitmapB.isRecycled() == false ) bitmapB.recycle();

        return ok;
    }

    /**
     * Only the highest-numbered layer is removed, and never layer 1, since its file is
     * "page<p>.png" and the guard keeps at least one layer.
     */
    public boolean removeLayer()
    {
        /*
         * Remove the last layer.
         * At least one layer is always kept.
         */

        if ( numberOfLayers > 1 )
        {
            modified = true ;

            // Remove the layer from all pages
            for ( int pageNumber = 1 ; pageNumber <= numberOfPages ; pageNumber++ )
            {
                // This uses the "_<l>" name, which is valid because numberOfLayers is at least 2
                // inside this branch.
                File layerFile = new File( directory , "page" + pageNumber + "_" + numberOfLayers + ".png" );
                if ( layerFile.exists() ) layerFile.delete();
                // delete the thumbnail
                File thumbnailFile = new File ( directory , "thumbnail" + pageNumber + ".png" );
                if ( thumbnailFile.exists() ) thumbnailFile.delete();
            }
            // delete the document thumbnail
            File thumbnailFile = new File ( directory , "thumbnail.png" );
            if ( thumbnailFile.exists() ) thumbnailFile.delete();

            numberOfLayers--;

            // Focus is clamped to the last remaining layer.
            if ( layerInFocus > numberOfLayers ) layerInFocus = numberOfLayers ;
            // textLayer may be one above the layer count, a slot that lies above all bitmap
            // layers. It is clamped to that slot, not to the last layer.
            if ( textLayer > ( numberOfLayers + 1 ) ) textLayer = ( numberOfLayers + 1 ) ;

            return true;
        }
        else
            return false ;
    }

    /**
     * At most 8 pages are allowed. The new page is numberOfPages + 1 and receives one empty bitmap
     * per layer. The page count is raised only when every layer file was written.
     */
    public boolean addPage()
    {
        /*
         * Add the new page.
         */

        // At most 8 pages
        if ( numberOfPages >= 8 )
            return false ;

        if (createEmptyBitmapFile() == false) return false;

        modified = true ;

        boolean ok = true;

        // Copy the transparent file to each layer of the new page
        for (int pageNumber = numberOfPages + 1, layerNumber = 1; ok && layerNumber <= numberOfLayers; layerNumber++)
            ok &= copyEmptyBitmapFile(pageNumber, layerNumber);

        if (ok)
        {
            // This affects only the existing pages; the new page's number is not counted yet.
            if (
                                                                launcherIconsAndWidgets == true
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            )
                // Delete any customized paper that is present
                for ( int pageNumber = 1 ; pageNumber <= numberOfPages ; pageNumber++ )
                {
                    File backgroundFile = new File ( directory , "custompaper" + pageNumber + ".png" );
                    if ( backgroundFile.exists() ) backgroundFile.delete() ;
                }
            numberOfPages++;
            hasAtLeastOnePage = true;
            // The first page added to an empty notebook takes focus. Later pages leave pageInFocus
            // as it is.
            if ( numberOfPages == 1 )
                pageInFocus = 1 ;
        }
        else
        {
            // Remove the layer files of the new page that were created
            for (int layerNumber = 1; layerNumber <= numberOfLayers; layerNumber++)
            {
                File layerFile;
                if (layerNumber == 1)
                    layerFile = new File(directory, "page" + (numberOfPages + 1) + ".png");
                else
                    layerFile = new File(directory, "page" + (numberOfPages + 1) + "_" + layerNumber + ".png");
                if (layerFile.exists() == true)
                    layerFile.delete();
            }
            // delete the thumbnail
            File thumbnailFile = new File ( directory , "thumbnail" + ( numberOfPages + 1 ) + ".png" );
            if ( thumbnailFile.exists() ) thumbnailFile.delete();
        }

        return ok;
    }

}
