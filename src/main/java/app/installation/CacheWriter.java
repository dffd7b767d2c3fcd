/*
 * Writes each cache entry's stream to a gzip file, named by the entry's key, inside the given
 * directory.
 */
package app.installation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

abstract class CacheWriter {
    static void writeEntries(final File directory, final List<CacheEntry> entries) {
        // An IOException on one entry is swallowed so the remaining entries are still written;
        // entries with no stream are skipped.
        for(final CacheEntry entry : entries) {
            try (final InputStream stream = entry.getStream()){
                if (stream == null) continue;
                CacheWriter.gzipToFile(stream, new File(directory, entry.getKey()));
            } catch (IOException e) {
                // noop
            }
        }
    }

    private static void gzipToFile(final InputStream source, final File outFile)  throws IOException {
        if (source == null) return;
        final byte[] buf = new byte[8192];
        int len;
        GZIPOutputStream gz = null;
        try {
            gz = new GZIPOutputStream(new FileOutputStream(outFile));
            // read returns -1 at the end of the stream; finish writes the gzip trailer before the
            // finally block closes the output.
            while ((len = source.read(buf)) > 0) {
                gz.write(buf, 0, len);
            }
            gz.finish();
        } finally {
            IoUtils.closeQuietly(gz);
        }
    }
}
