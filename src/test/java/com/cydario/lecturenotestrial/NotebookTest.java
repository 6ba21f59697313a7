/*
 * Robolectric tests of the notebook store in the app directory. A Notebook built from a name
 * creates or rereads its folder and notebook.xml. Paper settings, the UUID and page images written
 * by one instance must read back through a new one. Pages are added one at a time or in batches,
 * never beyond eight, and the page count comes from the page files found on disk. Folders hold
 * notebooks, and the notebook list includes only directories that are notebooks.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notebook store: a notebook's folder, its notebook.xml and its pages, capped at 8 by the trial. */
@RunWith(RobolectricTestRunner.class)
public class NotebookTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notebookIsCreatedRereadAndCappedAtEightPages() {
        // As the new-notebook screen does it: open by name, set the paper (which adds page 1)
        Notebook notebook = new Notebook(context, "Lecture");
        File directory = new File(ExternalStorage.getAppDirectory(context), "Lecture");
        assertTrue(new File(directory, "notebook.xml").exists());
        // Setting the paper gives the notebook its first page, so one page is counted here before
        // any addPage call.
        notebook.setPaperProperties(40, 30, Notebook.PaperPattern.Ruled, 1.5f, Color.WHITE, Color.BLUE);
        notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
        notebook.writeXMLFile();
        UUID uuid = notebook.getUUID();
        assertEquals(1, notebook.getNumberOfPages());

        // Pages 2 to 8 are each accepted; the ninth is refused and no page9.png file is written.
        for (int page = 2; page <= 8; page++) assertTrue(notebook.addPage());
        assertFalse(notebook.addPage());
        assertEquals(8, notebook.getNumberOfPages());
        assertFalse(new File(directory, "page9.png").exists());

        Bitmap written = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        written.eraseColor(Color.RED);
        // A red bitmap of the paper's size is written; it is read back below through the reread
        // notebook with the same arguments.
        assertTrue(notebook.writeBitmapToFile(written, 5, 1, false));

        // A second instance with the same name rereads notebook.xml, so the UUID and paper
        // settings must match those written above.
        Notebook reread = new Notebook(context, "Lecture");
        assertEquals(uuid, reread.getUUID());
        assertEquals(40, reread.getPaperWidth());
        assertEquals(30, reread.getPaperHeight());
        assertEquals(Notebook.PaperPattern.Ruled, reread.getPaperPattern());
        assertEquals(Notebook.PaperFit.WidthZoom, reread.getPaperFit());
        assertEquals(1.5f, reread.getPaperScale(), 0f);
        assertEquals(8, reread.getNumberOfPages());
        Bitmap read = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        assertTrue(reread.readBitmapFromFile(read, 5, 1, false));
        assertEquals(Color.RED, read.getPixel(20, 15));
        // With 6 in place of 5 the read still succeeds but gives transparent pixels, so nothing
        // written above appears there.
        assertTrue(reread.readBitmapFromFile(read, 6, 1, false));
        assertEquals(Color.TRANSPARENT, read.getPixel(20, 15));
    }

    @Test
    public void pagesCountAsAnUnbrokenRunUpToTheCap() {
        Notebook notebook = new Notebook(context, "Counted");
        notebook.setPaperProperties(20, 20, Notebook.PaperPattern.Plain, 1f, Color.WHITE, Color.BLUE);
        // One page plus eight would make nine and is refused; that nothing was added shows when
        // seven are then accepted and the reread count is eight.
        assertFalse(notebook.addPages(8));
        assertTrue(notebook.addPages(7));
        assertEquals(8, new Notebook(context, "Counted").getNumberOfPages());
        // A page file beyond the cap is not counted, and a gap ends the run
        File directory = new File(ExternalStorage.getAppDirectory(context), "Counted");
        // Renamed past the cap, the file is no longer counted: 7. Once page4.png is deleted the
        // count stops before the gap: 3.
        assertTrue(new File(directory, "page8.png").renameTo(new File(directory, "page9.png")));
        assertEquals(7, new Notebook(context, "Counted").getNumberOfPages());
        assertTrue(new File(directory, "page4.png").delete());
        assertEquals(3, new Notebook(context, "Counted").getNumberOfPages());
    }

    @Test
    public void notebooksAreFoundInsideFolders() {
        Folder folder = new Folder(context, "Term");
        assertTrue(Folder.isFolder(context, "Term"));
        assertFalse(Folder.isNameAvailableForFolder(context, "Term"));
        new Notebook(context, "Term", "Physics");
        // A bare directory without notebook.xml is not listed, and neither is the folder itself;
        // only the notebook inside it appears, by its path.
        new File(ExternalStorage.getAppDirectory(context), "Loose").mkdirs();
        assertEquals(Arrays.asList("Term" + File.separator + "Physics"), Notebook.getAllNotebooks(context));
        assertEquals(folder.getUUID(), new Folder(context, "Term").getUUID());
        assertEquals(Arrays.asList("Term"), Folder.getAllFolders(context));
    }
}
