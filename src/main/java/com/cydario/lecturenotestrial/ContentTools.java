package com.cydario.lecturenotestrial;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ContentTools {

    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
    public static final String CHARSET_UTF16 = "UTF-16";
    public static final String CHARSET_UTF8 = "UTF-8";

    public static final String LINK_FILE_STARTSWITH = "file://";
    public static final String LINK_HTTP_STARTSWITH = "http://";
    public static final String LINK_HTTPS_STARTSWITH = "https://";
    public static final String LINK_LECTURENOTES_STARTSWITH = "lecturenotes://";
    public static final int LINK_LECTURENOTES_STARTSWITH_LENGTH = LINK_LECTURENOTES_STARTSWITH.length();
    public static final String LINK_MAILTO_STARTSWITH = "mailto:";

    public static final String MIMETYPE_3GP = "audio/3gp";
    public static final String MIMETYPE_APPLICATION = "application/*";
    public static final String MIMETYPE_GENERAL = "*/*";
    public static final String MIMETYPE_GENERAL_STARTSWITH = "*/";
    public static final String MIMETYPE_GIF = "image/gif";
    public static final String MIMETYPE_HTML = "text/html";
    public static final String MIMETYPE_IMAGE = "image/*";
    public static final String MIMETYPE_IMAGE_STARTSWITH = "image/";
    public static final String MIMETYPE_JPEG = "image/jpeg";
    public static final String MIMETYPE_MP4 = "video/mp4";
    public static final String MIMETYPE_OCTET_STREAM = "application/octet-stream";
    public static final String MIMETYPE_PDF = "application/pdf";
    public static final String MIMETYPE_PNG = "image/png";
    public static final String MIMETYPE_PLAIN = "text/plain";
    public static final String MIMETYPE_TEXT = "text/*";
    public static final String MIMETYPE_TEXT_STARTSWITH = "text/";
    public static final String MIMETYPE_XML = "text/xml";
    public static final String MIMETYPE_ZIP = "application/zip";

    public static final String ACTION_STYLED_TEXT = "com.cydario.intent.action.STYLED_TEXT";
    public static final String EXTRA_STYLED_TEXT = "com.cydario.intent.extra.STYLED_TEXT";
    public static final String EXTRA_STYLED_TEXT_UUID = "com.cydario.intent.extra.STYLED_TEXT_UUID";


    /**
     * In equalMimeType, Image matches any of PNG, JPEG or GIF, and Invalid matches nothing.
     */
    public enum MimeType {
        Invalid,
        Image,
        PNG,
        JPEG,
        GIF,
        PDF,
        ZIP
    }


    public static boolean isMimeTypeImage(String mimeType) {
        return mimeType.equals(MIMETYPE_PNG) || mimeType.equals(MIMETYPE_JPEG) || mimeType.equals(MIMETYPE_GIF);
    }


    public static boolean equalMimeType(MimeType mimeTypeType, String mimeTypeString) {
        switch (mimeTypeType) {
            default:
            case Invalid: return false;
            case Image: return isMimeTypeImage(mimeTypeString);
            case PNG: return mimeTypeString.equals(MIMETYPE_PNG);
            case JPEG: return mimeTypeString.equals(MIMETYPE_JPEG);
            case GIF: return mimeTypeString.equals(MIMETYPE_GIF);
            case PDF: return mimeTypeString.equals(MIMETYPE_PDF);
            case ZIP: return mimeTypeString.equals(MIMETYPE_ZIP);
        }
    }


    public static boolean isContentUri(Uri uri) {
        if (uri == null) return false;
        final String scheme = uri.getScheme();
        return scheme != null && scheme.equals(ContentResolver.SCHEME_CONTENT);
    }


    public static boolean isFileUri(Uri uri) {
        if (uri == null) return false;
        final String scheme = uri.getScheme();
        return scheme != null && scheme.equals(ContentResolver.SCHEME_FILE);
    }


    /**
     * Returns null for null and non-content Uris unchanged; otherwise it returns the same Uri
     * unless the rewrite below finds an existing file.
     */
    public static Uri replaceProblematicUri(Uri uriToReplace) {

        if (uriToReplace == null) return null;

        if (!isContentUri(uriToReplace)) return uriToReplace;

        try {

            final String uriPath = uriToReplace.getPath();
            final String uriAuthority = uriToReplace.getAuthority();

            //-- Problem with Androzip's virtual Uris: go directly to files
            if (uriAuthority != null && uriPath != null) {

                final String[] AntiAndrozip = { // authority, path prefix to be replaced, replacement prefix
                        "com.agilesoftresource.androzip",
                        "/mimetype/",
                        "" }; // Prepend Androzip's download path here, if a different directory

                // The remainder after the stripped prefix, placed behind the replacement prefix,
                // becomes a file path; the Uri is swapped only if that file exists, otherwise the
                // content Uri is kept.
                if (uriAuthority.equals(AntiAndrozip[0]) && (uriPath.startsWith(AntiAndrozip[1]))) {
                    String new_path = AntiAndrozip[2] + uriPath.substring(AntiAndrozip[1].length());
                    File tryFile = new File(new_path);
                    if (tryFile.exists()) { // available!
                        uriToReplace = Uri.fromFile(tryFile);
                    }
                }

            } // end if uri.getAuthority()...

        } catch (Exception | Error ignored) {
        }

        return uriToReplace;

    } // end replaceProblematicUri


    /**
     * Reads the DISPLAY_NAME column of the first row; the result is null when the query returns no
     * cursor or no rows, lacks the column, or throws.
     */
    public static String getDisplayNameForUri(Context context, Uri uri) {
        String filename = null;
        try {
            final String[] fileDisplayNameForUri = { MediaStore.MediaColumns.DISPLAY_NAME };
            Cursor cursor = context.getContentResolver().query(uri, fileDisplayNameForUri, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int ColumnIndex = cursor.getColumnIndex(fileDisplayNameForUri[0]);
                    if (ColumnIndex != -1)
                        filename = cursor.getString(ColumnIndex);
                }
                cursor.close();
            }
        } catch (Exception | Error ignored) {}
        return filename;
    }

    /**
     * Same lookup as getDisplayNameForUri but on the DATA column, which holds a file-system path
     * when the provider supplies one.
     */
    public static String getFilenameForUri(Context context, Uri uri) {
        String filename = null;
        try {
            final String[] uriGetFilename = { MediaStore.MediaColumns.DATA };
            Cursor cursor = context.getContentResolver().query(uri, uriGetFilename, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int ColumnIndex = cursor.getColumnIndex(uriGetFilename[0]);
                    if (ColumnIndex != -1)
                        filename = cursor.getString(ColumnIndex);
                }
                cursor.close();
            }
        } catch (Exception | Error ignored) {}
        return filename;
    }


    public static String getContentUriForFileUri(Context context, String uriString) {

        if (uriString == null || !uriString.startsWith(ContentTools.LINK_FILE_STARTSWITH)) return uriString;

        final File file = new File(uriString.substring(ContentTools.LINK_FILE_STARTSWITH.length()));

        final Uri provided = FileProvider.getUriForFile(context, file);

        // A content Uri from the provider is used first; otherwise the code falls back to the
        // external-storage mapping below.
        if (isContentUri(provided))
            return provided.toString();

        final File absDir = Environment.getExternalStorageDirectory();
        if (absDir != null) {

            final String path = file.getAbsolutePath();
            String absDirAbsolutePath = absDir.getAbsolutePath();
            // The trailing separator stops a sibling such as /storage/emulated/01 from matching
            // /storage/emulated/0.
            if (!absDirAbsolutePath.endsWith(File.separator))
                absDirAbsolutePath = absDirAbsolutePath + File.separator;
            if (path.startsWith(absDirAbsolutePath))
                // *** Hard-coded external storage URI for files FileProvider cannot handle ***
                return "content://com.android.externalstorage.documents/document/primary:" + path.substring(absDirAbsolutePath.length());

        }

        return uriString; // return given parameter

    } // end getContentUriForFileUri


}
