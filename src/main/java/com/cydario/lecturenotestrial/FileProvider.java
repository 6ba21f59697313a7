/*
 * Content provider that maps content URIs onto files under four storage roots: the app directory,
 * the ZIP and PDF directories supplied by ExternalStorage, and the public DCIM directory.
 * getUriForFile turns a file into a content URI whose path is relative to the app directory or
 * carries a /_ZIP/, /_PDF/ or /_DCIM/ prefix. getFileForUri reverses that mapping, and
 * resolveInRoot rejects any path that canonicalizes outside its root. query, getType, delete and
 * openFile all resolve their URI through getFileForUri. Files on secondary storage volumes can be
 * served through a copy in the external cache: the "cache" query parameter selects this, openFile
 * fills the copy via cacheFile, obtainCachedFile copies it back over the original, and
 * clearCacheDirectory wipes the copies.
 */
package com.cydario.lecturenotestrial;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileProvider extends ContentProvider
{
    private static final String TAG = "LectureNotes";
    /**
     * While this stays false, every Log call guarded by it is skipped.
     */
    private static final boolean log = false;

    /**
     * Authority placed on every content URI built by getUriForFile.
     */
    private static final String AUTHORITY = "com.cydario.lecturenotestrial.fileprovider";

    /**
     * Each pattern matches only the bare segment name that getFileForUri treats as a root prefix,
     * so a file with one of these names directly in the app root would be addressed as that root
     * instead.
     */
    public static final String[] blockedFilenames = new String[] {
            "^_ZIP$", "^_PDF$", "^_DCIM$"
    };

    /**
     * Separators on both sides mean "/_ZIPX/a" does not match, and "/_ZIP" with no trailing
     * separator falls through to the app directory.
     */
    private static final String ZIPDirectoryContent = File.separator + "_ZIP" + File.separator;
    private static final String PDFDirectoryContent = File.separator + "_PDF" + File.separator;
    private static final String DCIMDirectoryContent = File.separator + "_DCIM" + File.separator;

    @Override
    public void attachInfo(Context context, ProviderInfo info)
    {
        if (log) Log.i(TAG, "attachInfo");
        super.attachInfo(context, info);
    }

    /**
     * Chooses the root from the decoded URI path prefix and resolves the rest inside it. For
     * example, "/_PDF/notes/a.pdf" becomes resolveInRoot(PDF root, "notes/a.pdf"). Returns null
     * when the chosen root is unavailable. Throws SecurityException or IllegalArgumentException
     * from resolveInRoot.
     */
    public static File getFileForUri(Context context, Uri uri)
    {
        String path = uri.getPath();
        // Check if URI is for DCIM
        if (path.startsWith(DCIMDirectoryContent))
        {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (root == null)
            {
                return null;
            }
            // The substring drops the whole prefix, trailing separator included, so the rest is
            // relative to the root.
            return resolveInRoot(root, path.substring(DCIMDirectoryContent.length()));
        }
        // Check if URI is for PDF
        else if (path.startsWith(PDFDirectoryContent))
        {
            File root = ExternalStorage.getPDFDirectory(context);
            if (root == null)
            {
                return null;
            }
            return resolveInRoot(root, path.substring(PDFDirectoryContent.length()));
        }
        // Check if URI is for ZIP
        else if (path.startsWith(ZIPDirectoryContent))
        {
            File root = ExternalStorage.getZIPDirectory(context);
            if (root == null)
            {
                return null;
            }
            return resolveInRoot(root, path.substring(ZIPDirectoryContent.length()));
        }
        // Otherwise file is in application directory
        else
        {
            File root = ExternalStorage.getAppDirectory(context);
            if (root == null)
            {
                return null;
            }
            // The path keeps its leading separator here. java.io.File joins it under root, so
            // "/n/a.txt" becomes root/n/a.txt.
            return resolveInRoot(root, path);
        }
    }

    /**
     * Canonicalizes both file and root so that ".." segments and symlinks are resolved before the
     * containment check. For example, root /s/app with path "../x" resolves to /s/x and is
     * rejected. The root itself is accepted.
     */
    private static File resolveInRoot(File root, String path)
    {
        File file = new File(root, path);
        String rootPath;
        try {
            file = file.getCanonicalFile();
            rootPath = root.getCanonicalPath();
        } catch (IOException e) {
            // The message shows the joined file, which may not be canonical yet at this point.
            throw new IllegalArgumentException("Failed to resolve canonical file for " + file);
        }
        String filePath = file.getPath();
        // Comparing against root plus separator stops a sibling such as /s/app2 from passing as
        // inside /s/app.
        String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        if (!filePath.equals(rootPath) && !filePath.startsWith(rootPrefix))
        {
            throw new SecurityException("Resolved path lies outside of its root directory");
        }
        return file;
    }

    /**
     * Tries the roots in a fixed order (app, ZIP, PDF, DCIM), and the first one containing the
     * canonical path wins. If any root checked along the way is null, the method returns a file
     * URI at once, even if a later root would have matched.
     */
    public static Uri getUriForFile(Context context, File file)
    {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }

        String rootPath;
        // Check if file is in application directory
        File root = ExternalStorage.getAppDirectory(context);
            if (root == null)
            {
                return Uri.fromFile(file);
            }
        try {
            rootPath = root.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + root);
        }
        if (!rootPath.endsWith(File.separator))
        {
            rootPath += File.separator;
        }
        // Both paths are canonical and rootPath ends with a separator, so this is a
        // directory-boundary containment test.
        if (path.startsWith(rootPath))
        {
            // App-directory paths get no prefix. Uri.encode keeps the separators literal, so
            // segments survive, and getPath in getFileForUri decodes the rest again.
            String encodedPath = Uri.encode(path.substring(rootPath.length()), File.separator);
            return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).encodedPath(encodedPath).build();
        }
        else
        {
            // Check if file is in ZIP directory
            root = ExternalStorage.getZIPDirectory(context);
            if (root == null)
            {
                return Uri.fromFile(file);
            }
            try {
                rootPath = root.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + root);
            }
            if (!rootPath.endsWith(File.separator))
            {
                rootPath += File.separator;
            }
            if (path.startsWith(rootPath))
            {
                // The ZIP prefix is added before encoding so that getFileForUri can route the URI
                // back to the ZIP root.
                String encodedPath = Uri.encode(ZIPDirectoryContent + path.substring(rootPath.length()), File.separator);
                return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).encodedPath(encodedPath).build();
            }
            else
            {
                // Check if file is in PDF directory
                root = ExternalStorage.getPDFDirectory(context);
                if (root == null)
                {
                    return Uri.fromFile(file);
                }
                try {
                    rootPath = root.getCanonicalPath();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + root);
                }
                if (!rootPath.endsWith(File.separator))
                {
                    rootPath += File.separator;
                }
                if (path.startsWith(rootPath))
                {
                    String encodedPath = Uri.encode(PDFDirectoryContent + path.substring(rootPath.length()), File.separator);
                    return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).encodedPath(encodedPath).build();
                }
                else
                {
                    // Check if file is in DCIM directory
                    root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    if (root == null)
                    {
                        return Uri.fromFile(file);
                    }
                    try {
                        rootPath = root.getCanonicalPath();
                    } catch (IOException e) {
                        throw new IllegalArgumentException("Failed to resolve canonical path for " + root);
                    }
                    if (!rootPath.endsWith(File.separator))
                    {
                        rootPath += File.separator;
                    }
                    if (path.startsWith(rootPath))
                    {
                        String encodedPath = Uri.encode(DCIMDirectoryContent + path.substring(rootPath.length()), File.separator);
                        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).encodedPath(encodedPath).build();
                    }
                    else
                    {
                        // A file outside all four roots is not served by this provider; it gets a
                        // plain file URI.
                        return Uri.fromFile(file);
                    }
                }
            }
        }
    }

    /**
     * Default projection when a caller passes null.
     */
    private static final String[] COLUMNS = {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
    };

    @Override
    public boolean onCreate()
    {
        if (log) Log.i(TAG, "onCreate");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if (log) Log.i(TAG, "query: " + uri.toString());
        File file = getFileForUri(getContext(), uri);

        if (projection == null)
        {
            projection = COLUMNS;
        }

        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        // With a null file (root unavailable), no column is filled, so the cursor has zero columns
        // and one empty row.
        if (file != null)
        {
            for (String col : projection)
            {
                if (col.equals(OpenableColumns.DISPLAY_NAME))
                {
                    cols[i] = OpenableColumns.DISPLAY_NAME;
                    values[i++] = file.getName();
                }
                else if (col.equals(OpenableColumns.SIZE))
                {
                    cols[i] = OpenableColumns.SIZE;
                    values[i++] = file.length();
                }
                else if (col.equals("_data"))
                {
                    cols[i] = "_data";
                    values[i++] = file.getAbsolutePath();
                }
            }
        }
        // Trims both arrays to the i columns that matched, keeping names and values aligned by
        // index.
        cols = copyOf(cols, i);
        values = copyOf(values, i);
        final MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    /**
     * newLength must not exceed original.length. In query it is i, which is at most
     * projection.length.
     */
    private static String[] copyOf(String[] original, int newLength)
    {
        final String[] result = new String[newLength];
        System.arraycopy(original, 0, result, 0, newLength);
        return result;
    }

    private static Object[] copyOf(Object[] original, int newLength)
    {
        final Object[] result = new Object[newLength];
        System.arraycopy(original, 0, result, 0, newLength);
        return result;
    }

    @Override
    public String getType(Uri uri)
    {
        if (log) Log.i(TAG, "getType: " + uri.toString());
        File file = getFileForUri(getContext(), uri);
        int lastDot = file == null ? -1 : file.getName().lastIndexOf('.');
        if (lastDot >= 0)
        {
            String extension = file.getName().substring(lastDot + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null)
            {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues)
    {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings)
    {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String s, String[] strings)
    {
        if (log) Log.i(TAG, "delete: " + uri.toString());
        File file = getFileForUri(getContext(), uri);
        return file != null && file.delete() ? 1 : 0;
    }

    /**
     * Depth-first removal. "&=" still evaluates every child after a failure, so as much as
     * possible is removed, but the directory itself is deleted only if all children went. list()
     * returns null for a non-directory, which is then just deleted.
     */
    private static boolean removeDirectoryRecursively(File directory) {
        boolean success = true;
        String[] children = directory.list();
        if (children != null && children.length > 0)
        {
            for (int i = 0; i < children.length; i++) {
                File file = new File(directory, children[i]);
                success &= file.isDirectory() ? removeDirectoryRecursively(file) : file.delete();
            }
        }

        if (success) {
            success = directory.delete();
        }

        return success;
    }

    /**
     * Name of the URI query parameter that openFile reads to choose between the cached copy and
     * the original.
     */
    private static final String CACHE_PARAMETER = "cache";
    /**
     * Subdirectory of the external cache that holds the mirrored copies.
     */
    private static final String CACHE_DIRECTORY = "fileprovider";

    /**
     * The result of the recursive removal is ignored, and every exception or error is swallowed,
     * so this never fails visibly.
     */
    public static void clearCacheDirectory(Context context) {
        if (log) Log.i(TAG, "clearCacheDirectory");
        try {
            File cacheDirectory = context.getExternalCacheDir();
            if (cacheDirectory != null)
            {
                File cacheFileProviderDirectory = new File(cacheDirectory, CACHE_DIRECTORY);
                if (cacheFileProviderDirectory.exists()) {
                    removeDirectoryRecursively(cacheFileProviderDirectory);
                }
            }
        } catch (Exception | Error e) {

        }
    }

    /**
     * Copies the file to a mirror of its absolute path under the cache directory. For example,
     * /storage/X/n/a.pdf goes to <cache>/fileprovider/storage/X/n/a.pdf. If the source is missing,
     * a stale copy is deleted, but the destination path is still returned. The method returns the
     * original file when there is no external cache or when anything throws.
     */
    private static File cacheFile(Context context, File file)
    {
        if (log) Log.i(TAG, "cacheFile: " + file.getAbsolutePath());
        try {
            File cacheDirectory = context.getExternalCacheDir();
            if (cacheDirectory != null)
            {
                File cacheFileProviderDirectory = new File(cacheDirectory, CACHE_DIRECTORY);
                String path = file.getAbsolutePath();
                // Leading separators are stripped so the path nests under the cache directory
                // instead of being taken as absolute.
                while (path.startsWith(File.separator))
                {
                    path = path.substring(1);
                }
                int pos = path.lastIndexOf(File.separator);
                String dir = pos == -1 ? "" : path.substring(0, pos);
                // Parent directories are created first, because FileOutputStream does not create
                // them.
                File dest = dir.isEmpty() ? cacheFileProviderDirectory : new File(cacheFileProviderDirectory, dir);
                if (!dest.exists()) {
                    dest.mkdirs();
                }
                File destFile = new File(cacheFileProviderDirectory, path);
                if (file.exists()) {
                    // From Android Q on, the platform FileUtils.copy is used; older versions copy
                    // by hand in 1 MiB chunks until read signals the end.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        InputStream in = new FileInputStream(file);
                        OutputStream out = new FileOutputStream(destFile);
                        FileUtils.copy(in, out);
                        out.flush();
                        out.close();
                        in.close();
                    }
                    else {
                        byte[] buffer = new byte[1048576];
                        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
                        int read = in.read(buffer, 0, buffer.length);
                        while (read > 0)
                        {
                            out.write(buffer, 0, read);
                            read = in.read(buffer, 0, buffer.length);
                        }
                        out.flush();
                        out.close();
                        in.close();
                    }
                } else if (destFile.exists()) {
                    destFile.delete();
                }
                return destFile;
            }
        } catch (Exception | Error e) {

        }
        return file;
    }

    /**
     * Reverse of cacheFile, using the same path mapping, so it must get the same File that was
     * cached. It copies the cached copy over the original, or deletes the original when no cached
     * copy exists. Returns true when an external cache directory was available and nothing threw,
     * and false otherwise.
     */
    public static boolean obtainCachedFile(Context context, File file)
    {
        if (log) Log.i(TAG, "obtainCachedFile: " + file.getAbsolutePath());
        try {
            File cacheDirectory = context.getExternalCacheDir();
            if (cacheDirectory != null)
            {
                File cacheFileProviderDirectory = new File(cacheDirectory, CACHE_DIRECTORY);
                String path = file.getAbsolutePath();
                while (path.startsWith(File.separator))
                {
                    path = path.substring(1);
                }
                File destFile = new File(cacheFileProviderDirectory, path);
                if (destFile.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        InputStream in = new FileInputStream(destFile);
                        OutputStream out = new FileOutputStream(file);
                        FileUtils.copy(in, out);
                        out.flush();
                        out.close();
                        in.close();
                    }
                    else {
                        byte[] buffer = new byte[1048576];
                        BufferedInputStream in = new BufferedInputStream(new FileInputStream(destFile));
                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                        int read = in.read(buffer, 0, buffer.length);
                        while (read > 0)
                        {
                            out.write(buffer, 0, read);
                            read = in.read(buffer, 0, buffer.length);
                        }
                        out.flush();
                        out.close();
                        in.close();
                    }
                } else if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } catch (Exception | Error e) {

        }
        return false;
    }

    /**
     * Index 0 of getExternalFilesDirs is primary storage, so only entries from 1 on are checked.
     * Entries can be null for an unavailable volume. Cutting "/Android/..." turns
     * /storage/V/Android/data/p/files into the volume root /storage/V/, which is used as a prefix
     * test.
     */
    private static boolean isInNonPrimaryStorage(Context context, File file)
    {
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null && dirs.length > 1)
        {
            for (int i = 1; i < dirs.length; ++i)
            {
                File dir = dirs[i];
                if (dir != null) {
                    String storageAccessPath = dir.getAbsolutePath().replaceFirst("/Android/.*", File.separator);
                    if (file.getAbsolutePath().startsWith(storageAccessPath)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean requiresCache(Context context, File file)
    {
        // getExternalFilesDirs is available only from KitKat. The short-circuit keeps older
        // versions from reaching it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isInNonPrimaryStorage(context, file);
    }

    /**
     * The cache flag is appended only for files on a secondary volume; other files get the plain
     * URI. Resolution is unaffected because getFileForUri reads only the path.
     */
    public static Uri getUriForFile(Context context, File file, boolean useCache)
    {
        if (requiresCache(context, file))
        {
            return getUriForFile(context, file).buildUpon().appendQueryParameter(CACHE_PARAMETER, Boolean.toString(useCache)).build();
        }
        else
        {
            return getUriForFile(context, file);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        if (log) Log.i(TAG, "openFile: " + uri.toString());
        Context context = getContext();
        File file = getFileForUri(context, uri);
        if (file == null)
        {
            throw new FileNotFoundException("Storage root unavailable for " + uri);
        }
        int m = modeToMode(mode);
        ParcelFileDescriptor result;
        if (requiresCache(context, file))
        {
            // When the URI has no cache parameter, read-only opens default to the cached copy and
            // write modes default to the original. Writes into a cached copy reach the original
            // only after obtainCachedFile copies them back.
            boolean cache = uri.getBooleanQueryParameter(CACHE_PARAMETER, m == ParcelFileDescriptor.MODE_READ_ONLY);
            if (cache)
            {
                // cacheFile falls back to the original file if copying fails, so this may still
                // open the original.
                result = ParcelFileDescriptor.open(cacheFile(context, file), m);
            }
            else
            {
                result = ParcelFileDescriptor.open(file, m);
            }
        }
        else
        {
            result = ParcelFileDescriptor.open(file, m);
        }
        return result;
    }

    /**
     * Maps content-resolver mode strings to ParcelFileDescriptor flags. "w" and "wt" both
     * truncate, "wa" appends, "rw" creates without truncating and "rwt" truncates. For example,
     * "wa" gives WRITE_ONLY|CREATE|APPEND. Any other string, including "rt", throws.
     */
    private static int modeToMode(String mode)
    {
        int modeBits;
        if (mode.equals("r"))
        {
            modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
        }
        else if (mode.equals("w") || mode.equals("wt"))
        {
            modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY|ParcelFileDescriptor.MODE_CREATE|ParcelFileDescriptor.MODE_TRUNCATE;
        }
        else if (mode.equals("wa"))
        {
            modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY|ParcelFileDescriptor.MODE_CREATE|ParcelFileDescriptor.MODE_APPEND;
        }
        else if (mode.equals("rw"))
        {
            modeBits = ParcelFileDescriptor.MODE_READ_WRITE|ParcelFileDescriptor.MODE_CREATE;
        }
        else if (mode.equals("rwt"))
        {
            modeBits = ParcelFileDescriptor.MODE_READ_WRITE|ParcelFileDescriptor.MODE_CREATE|ParcelFileDescriptor.MODE_TRUNCATE;
        }
        else
        {
            throw new IllegalArgumentException("Invalid mode " + mode);
        }
        return modeBits;
    }
}
