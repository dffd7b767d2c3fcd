/*
 * Exposes a file as a cache entry. getStream opens the file afresh on each call, and getResponse
 * reads the whole file, gzips it in memory and builds a response named with the token given to the
 * constructor. A missing file or a read failure becomes null at each step.
 */
package app.installation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import report.InstallationRestApi;

class FileCacheEntry implements CacheEntry {
    FileCacheEntry(final String activationToken, final String key, final File file) {
        this.authToken = activationToken;
        this.key = key;
        this.file = file;
    }

    private final String authToken;
    private final String key;
    private final File file;

    @Override
    public String getKey() {
        return this.key;
    }

    /**
     * Holds the whole compressed file in memory. finish must run before toByteArray so the gzip
     * trailer is included; null covers both a missing file and an IOException.
     */
    private byte[] readCompressedBytes() {
        final byte[] buffer = new byte[8192];
        try(final InputStream stream = this.getStream();
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final GZIPOutputStream gz = new GZIPOutputStream(output)) {
            if (stream == null) return null;
            int nRead;
            while ((nRead = stream.read(buffer)) > 0) {
                gz.write(buffer, 0, nRead);
            }
            gz.finish();
            return output.toByteArray();
        } catch (final IOException ignore) {
            return null;
        }
    }

    @Override
    public InstallationRestApi.Response.ResponseBuilder getResponse() {
        final byte[] compressed = this.readCompressedBytes();
        if (compressed != null) {
            // The name field carries the auth token, not the key.
            return InstallationRestApi.Response.ResponseBuilder.builder().setContents(compressed).setName(this.authToken).build();
        }
        return null;
    }

    @Override
    public InputStream getStream() {
        // Directories and missing paths give null rather than an exception, and the callers here
        // check for null.
        if(!this.file.exists() || !this.file.isFile()) return null;
        FileInputStream stream;
        try {
            stream = new FileInputStream(this.file);
        } catch (FileNotFoundException e) {
            stream = null;
        }
        return stream;
    }
}
