// Stand-in for android-gif-drawable's GifDrawableInit (the served AAR's decoder is native, for Android ABIs only):
// collects the source and sample size, build() decodes the GIF.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class GifDrawableInit {

    private String path;
    private ContentResolver contentResolver;
    private Uri uri;
    private int sampleSize = 1;

    public GifDrawableInit from(String path) {
        this.path = path;
        this.uri = null;
        return this;
    }

    public GifDrawableInit from(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.path = null;
        return this;
    }

    /** sampleSize: keeps every n-th pixel of each row and column. */
    public GifDrawableInit sampleSize(int sampleSize) {
        this.sampleSize = Math.max(1, sampleSize);
        return this;
    }

    public GifDrawable build() throws IOException {
        if (path == null && uri == null) {
            throw new IllegalStateException("Source is not set");
        }
        try (InputStream input = path != null ? new FileInputStream(path) : contentResolver.openInputStream(uri)) {
            if (input == null) {
                throw new IOException("Cannot open " + uri);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new GifDrawable(GifDecoder.decode(bytes.toByteArray(), sampleSize));
        }
    }
}
