/*
 * Checks CacheWriter.writeEntries on two FileCacheEntry objects. The entry whose source file
 * exists is written gzip-compressed to a file named by its key, the second constructor argument,
 * and gets a response. The entry whose source is missing gets neither a file nor a response.
 */
package app.installation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileEntriesAreWrittenGzippedUnderTheirKeys() throws Exception {
        // 100 copies of the line give a known payload. It is read back through GZIPInputStream
        // byte for byte, so the written file must be gzip and not plain text.
        byte[] text = "heartbeat payload\n".repeat(100).getBytes(StandardCharsets.UTF_8);
        File source = folder.newFile("source.txt");
        Files.write(source.toPath(), text);
        File out = folder.newFolder("out");
        FileCacheEntry present = new FileCacheEntry("payload_name", "key1", source);
        FileCacheEntry missing = new FileCacheEntry("other", "key2", new File(folder.getRoot(), "absent"));

        CacheWriter.writeEntries(out, List.of(present, missing));

        try (InputStream in = new GZIPInputStream(new FileInputStream(new File(out, "key1")))) {
            assertArrayEquals(text, in.readAllBytes());
        }
        // The file would have been named key2, after the key, not after the name "other".
        assertFalse(new File(out, "key2").exists());
        // Only the written entry gets a response.
        assertNotNull(present.getResponse());
        assertNull(missing.getResponse());
    }
}
