/*
 * Checks under Robolectric how the app's FileProvider maps files of the app directory to content
 * URIs and back. A page written under the app directory gets a URI built from its path relative to
 * that directory, and it reads back through the content resolver. Paths that climb out with ".."
 * raise SecurityException, and a file outside the roots keeps a file URI. An app directory made
 * unavailable through the "LectureNotes" preferences turns an open into FileNotFoundException.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Other apps get a notebook's files by content URI, and nothing outside the app directory. */
@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void servesANotebookFileByItsContentUri() throws Exception {
        File page = new File(ExternalStorage.getAppDirectory(context), "Lecture/page1.png");
        // The Lecture folder does not exist in a fresh test environment, and FileOutputStream does
        // not create missing folders.
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) { out.write("page one".getBytes("UTF-8")); }

        Uri uri = FileProvider.getUriForFile(context, page);
        assertEquals("content://com.cydario.lecturenotestrial.fileprovider/Lecture/page1.png", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("page one", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void refusesPathsOutsideTheAppDirectory() throws Exception {
        File appDirectory = ExternalStorage.getAppDirectory(context);
        // The sibling's path begins with the app directory's path as plain text (for a directory
        // "X", the sibling is "X2/secret.txt"), so a bare text-prefix test would count it as
        // inside.
        File sibling = new File(appDirectory.getParentFile(), appDirectory.getName() + "2/secret.txt");
        sibling.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sibling)) { out.write(1); }
        String base = "content://com.cydario.lecturenotestrial.fileprovider/";
        // fail throws AssertionError, which the catch below does not take, so a served path fails
        // the test. The second path climbs two levels from Lecture, one above the app directory.
        for (String path : new String[] { "../" + appDirectory.getName() + "2/secret.txt", "Lecture/../../x" }) {
            try {
                context.getContentResolver().openInputStream(Uri.parse(base + path)).close();
                fail("served " + path);
            } catch (SecurityException expected) {
            }
        }
        // A file outside every root gets no content URI.
        assertEquals("file", FileProvider.getUriForFile(context, sibling).getScheme());
    }

    @Test
    public void anUnavailableAppDirectoryIsAFileNotFound() throws Exception {
        // A named folder under the storage root, but no name: the app directory is unavailable.
        context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
                .putBoolean(ExternalStorage.FALLBACK_METHOD, false).putString(ExternalStorage.APP_DIRNAME, "").commit();
        try {
            context.getContentResolver().openInputStream(Uri.parse("content://com.cydario.lecturenotestrial.fileprovider/Lecture/page1.png")).close();
            fail("opened");
        } catch (FileNotFoundException expected) {
        }
    }
}
