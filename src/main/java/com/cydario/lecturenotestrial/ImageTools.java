/*
 * Works out how far an image must be turned for display, as quarter turns for Canvas.rotate: 0, 1,
 * 2 or -1. File URIs are read from their EXIF orientation tag. Content URIs first look for a real
 * file path, then use the MediaStore orientation column and fall back to that file's EXIF tag.
 * When nothing can be read, or for a URI of another scheme, the result is 0.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageTools {

    /* options */
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    // orientation is returned in quarter turns, as used with Canvas.rotate()
    public static int getOrientation(Context context, Uri imageUri) {

        // Reads the EXIF tag directly from the URI's path; an image without the tag counts as
        // normal.
        if (ContentTools.isFileUri(imageUri)) {

            /* get orientation from exif data */
            int exifOrientation;
            try {
                exifOrientation = new ExifInterface(imageUri.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

            } catch (Exception | Error e) {
                // A missing or unreadable file gives no rotation.
                return 0;
            }
            // Only the three pure rotations map to turns; every other EXIF value, mirrored ones
            // included, gives 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    return 2;
                }
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    return 1;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    return -1;
                }
                default: {
                    return 0;
                }
            }

        } else if (ContentTools.isContentUri(imageUri)) {

            /* get real path of actual file for exif orientation */
            String realPath = null;
            try {
                // The DATA column may hold a file path for the item; it is accepted only if that
                // file exists.
                String[] projection = { MediaStore.Images.Media.DATA };

                Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        if (columnIndex != -1) {
                            String path = cursor.getString(columnIndex);
                            if (path != null && (new File(path)).exists()) {
                                realPath = path;
                            }
                        }
                    }
                    cursor.close();
                }

            } catch (Exception | Error e) {
            }

            /* construct realPath manually on some devices */
            if (realPath == null) {
                // Fallback path: each table row holds an authority, a path prefix to strip and a
                // directory prefix to put in its place. Example: with the first row, a path
                // "/document/primary:DCIM/a.jpg" becomes the external storage directory, a
                // separator and "DCIM/a.jpg".
                try {
                    String imageUriString = imageUri.getPath();
                    String imageUriAuthority = imageUri.getAuthority();

                    File externalDir = Environment.getExternalStorageDirectory();

                    if (imageUriAuthority != null && imageUriString != null && externalDir != null) {

                        String[][] authorityTranslations = {{
                                "com.android.externalstorage.documents",
                                "/document/primary:",
                                externalDir.getAbsolutePath() + File.separator},{
                                "com.agilesoftresource.androzip",
                                "/mimetype/",
                                ""
}};

                        // The first row whose authority and prefix both match ends the search,
                        // even when the translated file does not exist.
                        for (String[] authorithTranslation: authorityTranslations) {
                            if (imageUriAuthority.equals(authorithTranslation[0]) && imageUriString.startsWith(authorithTranslation[1])) {
                                String translatedRealPath = authorithTranslation[2] + imageUriString.substring(authorithTranslation[1].length());
                                if ((new File(translatedRealPath)).exists()) {
                                    realPath = translatedRealPath;
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception | Error e) {
                }
            }

            /* get orientation from MediaStore database */
            int orientation = 0;
            try {
                // The orientation column holds degrees; a missing column or a failed query leaves
                // 0.
                String[] projection = { MediaStore.Images.Media.ORIENTATION };

                Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        if (columnIndex != -1) {
                            orientation = cursor.getInt(columnIndex);
                        }
                    }
                    cursor.close();
                }

            } catch (Exception | Error e) {
            }
            // Degrees map to quarter turns, with negative angles treated as their positive
            // equivalents, so -270 counts as 90; any other value, 0 included, falls through to the
            // EXIF fallback.
            switch (orientation) {
                case -270:
                case 90: {
                    return 1;
                }
                case -180:
                case 180: {
                    return 2;
                }
                case -90:
                case 270: {
                    return -1;
                }
                default: {

                    /* Get orientation from exif data of real path file */
                    if (realPath != null) {
                        // Only reached when MediaStore gave no turn; without a real path the
                        // result is 0.
                        int exifOrientation;
                        try {
                            exifOrientation = new ExifInterface(realPath).getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);

                        } catch (Exception | Error e) {
                            return 0;
                        }
                        // Same EXIF mapping as for file URIs.
                        switch (exifOrientation) {
                            case ExifInterface.ORIENTATION_ROTATE_180: {
                                return 2;
                            }
                            case ExifInterface.ORIENTATION_ROTATE_90: {
                                return 1;
                            }
                            case ExifInterface.ORIENTATION_ROTATE_270: {
                                return -1;
                            }
                            default: {
                                return 0;
                            }
                        }
                    }

                    return 0;
                }
            }
        }
        // URIs that are neither file nor content URIs get no rotation.
        return 0;
    }
}
