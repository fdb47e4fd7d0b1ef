/*
 * Checks that StreamUtils.writeToFile copies a stream into a file and tells its listeners how the
 * copy ended: complete after a full copy, interrupted after a failed read. The listener records
 * each callback as a string in calls, so the order of events can be asserted.
 */
package me.belrora.yoc.support.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class StreamUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();

    private final ProgressListener listener = new ProgressListener() {
        @Override public void onProgress(int progress) { calls.add("progress " + progress); }
        @Override public void onComplete() { calls.add("complete"); }
        @Override public void onInterrupted() { calls.add("interrupted"); }
    };

    @Test
    public void finishedCopyReportsCompleteAndFailedCopyReportsInterrupted() throws Exception {
        File file = folder.newFile("copy.bin");
        byte[] data = new byte[] {1, 2, 3, 4};
        StreamUtils.INSTANCE.writeToFile(new ByteArrayInputStream(data), file, 4, Collections.singletonList(listener));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // Only the last entry is checked, since progress calls may come first.
        assertEquals("complete", calls.get(calls.size() - 1));

        calls.clear();
        // Throws on the very first read, so no byte is copied, while the file left by the first
        // copy still exists at this point.
        InputStream broken = new InputStream() {
            @Override public int read() throws IOException { throw new IOException("broken"); }
        };
        try {
            StreamUtils.INSTANCE.writeToFile(broken, file, 4, Collections.singletonList(listener));
            fail();
        } catch (IOException expected) {
            // Exactly one entry is allowed, so no progress or complete may be reported, and the
            // file from the earlier copy must be gone.
            assertEquals(Collections.singletonList("interrupted"), calls);
            assertFalse(file.exists());
        }
    }
}
