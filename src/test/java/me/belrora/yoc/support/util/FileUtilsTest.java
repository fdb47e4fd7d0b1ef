/*
 * Tests under Robolectric how FileUtils turns a file or content Uri into a filesystem path, and
 * how save2Local copies a picked file into a folder and reports where it went. init runs before
 * each test, content Uris are answered by DataProvider, which the test registers, and files live
 * in a per-test temporary folder.
 */
package me.belrora.yoc.support.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A provider that knows the file behind each of its rows (the _data column). */
    public static class DataProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri and all query arguments, so every query gets the same single row with
         * only the _data column. The item id 7 in the test's Uri therefore does not matter.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {"/storage/shared/report.pdf"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        FileUtils.INSTANCE.init(context);
    }

    @Test
    public void getPathTakesFileUrisAsTheyAreAndAsksProvidersForContentUris() throws Exception {
        File file = folder.newFile("note.txt");
        assertEquals(file.getPath(), FileUtils.INSTANCE.getPath(context, Uri.fromFile(file)));

        // Registers DataProvider under the authority test.files, so the content Uri below resolves
        // to it and getPath must read the path from its _data column.
        Robolectric.setupContentProvider(DataProvider.class, "test.files");
        assertEquals("/storage/shared/report.pdf",
                FileUtils.INSTANCE.getPath(context, Uri.parse("content://test.files/items/7")));
    }

    @Test
    public void save2LocalSavesWhereItReports() throws Exception {
        File source = folder.newFile("picked.txt");
        Files.write(source.toPath(), "content".getBytes(StandardCharsets.UTF_8));
        File target = folder.newFolder("target");

        // toBlocking().value() waits for the asynchronous result, so the assertions see the
        // finished copy.
        FileInformation info = FileUtils.INSTANCE.save2Local(context, Uri.fromFile(source), target.getPath())
                .toBlocking().value();

        // The copy keeps the source name picked.txt inside target, and the next line reads the
        // bytes at the reported path, so the report and the real location must agree.
        assertEquals(new File(target, "picked.txt").getPath(), info.getPath());
        assertEquals("content", new String(Files.readAllBytes(new File(info.getPath()).toPath()), StandardCharsets.UTF_8));
    }
}
