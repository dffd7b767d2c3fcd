// Part of the android-gif-drawable stand-in: decodes a GIF file's frames (LZW, interlacing, transparency, disposal)
// into bitmaps, with each frame's delay and the NETSCAPE loop count.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GifDecoder {

    static final class Result {
        final Bitmap[] frames;
        /** Milliseconds each frame shows. */
        final int[] delays;
        /** From the NETSCAPE2.0 block; 1 (play once) without it, 0 loops forever. */
        final int loopCount;

        Result(Bitmap[] frames, int[] delays, int loopCount) {
            this.frames = frames;
            this.delays = delays;
            this.loopCount = loopCount;
        }
    }

    private final byte[] data;
    private int pos;

    private GifDecoder(byte[] data) {
        this.data = data;
    }

    /**
     * Decodes every frame up front, each into its own Bitmap, so memory grows with the frame
     * count; the library's GifDecoder instead renders one frame at a time into a Bitmap the caller
     * passes.
     */
    static Result decode(byte[] data, int sampleSize) throws IOException {
        return new GifDecoder(data).decode(sampleSize);
    }

    private Result decode(int sampleSize) throws IOException {
        if (data.length < 13 || !new String(data, 0, 3, "US-ASCII").equals("GIF")) {
            throw new IOException("Not a GIF file");
        }
        pos = 6;
        final int width = readShort();
        final int height = readShort();
        final int screenFlags = readByte();
        readByte(); // background colour index: disposal 2 clears to transparent, as browsers do
        readByte(); // pixel aspect ratio
        int[] globalColors = (screenFlags & 0x80) != 0 ? readColors(2 << (screenFlags & 7)) : null;

        final int outWidth = Math.max(1, width / sampleSize);
        final int outHeight = Math.max(1, height / sampleSize);
        final int[] canvas = new int[width * height];
        final List<Bitmap> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int loopCount = 1;
        int delay = 0;
        int disposal = 0;
        int transparentIndex = -1;

        while (pos < data.length) {
            final int block = readByte();
            if (block == 0x3B) {
                break;
            } else if (block == 0x21) {
                final int label = readByte();
                if (label == 0xF9) {
                    readByte(); // block size, 4
                    final int flags = readByte();
                    disposal = (flags >> 2) & 7;
                    delay = readShort() * 10;
                    final int index = readByte();
                    transparentIndex = (flags & 1) != 0 ? index : -1;
                    skipSubBlocks();
                } else if (label == 0xFF) {
                    final int size = readByte();
                    final String application = new String(data, pos, Math.min(size, data.length - pos), "US-ASCII");
                    pos += size;
                    if (application.startsWith("NETSCAPE2.0") && pos + 4 <= data.length && data[pos] == 3 && data[pos + 1] == 1) {
                        pos += 2;
                        loopCount = readShort();
                    }
                    skipSubBlocks();
                } else {
                    skipSubBlocks();
                }
            } else if (block == 0x2C) {
                final int left = readShort();
                final int top = readShort();
                final int frameWidth = readShort();
                final int frameHeight = readShort();
                final int flags = readByte();
                final int[] colors = (flags & 0x80) != 0 ? readColors(2 << (flags & 7)) : globalColors;
                final boolean interlaced = (flags & 0x40) != 0;
                final int minCodeSize = readByte();
                final byte[] pixels = decodeLzw(readSubBlocks(), minCodeSize, frameWidth * frameHeight);
                if (colors == null) {
                    throw new IOException("GIF frame without a colour table");
                }

                final int[] previous = disposal == 3 ? canvas.clone() : null;
                for (int row = 0; row < frameHeight; row++) {
                    final int y = top + (interlaced ? interlacedRow(row, frameHeight) : row);
                    if (y >= height) {
                        continue;
                    }
                    for (int column = 0; column < frameWidth; column++) {
                        final int x = left + column;
                        final int index = pixels[row * frameWidth + column] & 0xFF;
                        if (x < width && index != transparentIndex && index < colors.length) {
                            canvas[y * width + x] = colors[index];
                        }
                    }
                }

                final int[] sampled = new int[outWidth * outHeight];
                for (int y = 0; y < outHeight; y++) {
                    for (int x = 0; x < outWidth; x++) {
                        sampled[y * outWidth + x] = canvas[y * sampleSize * width + x * sampleSize];
                    }
                }
                frames.add(Bitmap.createBitmap(sampled, outWidth, outHeight, Bitmap.Config.ARGB_8888));
                // browsers show a frame with no delay for 100 ms
                delays.add(delay > 0 ? delay : 100);

                if (disposal == 2) {
                    for (int y = top; y < Math.min(height, top + frameHeight); y++) {
                        Arrays.fill(canvas, y * width + left, y * width + Math.min(width, left + frameWidth), 0);
                    }
                } else if (previous != null) {
                    System.arraycopy(previous, 0, canvas, 0, canvas.length);
                }
                delay = 0;
                disposal = 0;
                transparentIndex = -1;
            } else {
                break; // unknown block: keep the frames read so far
            }
        }
        if (frames.isEmpty()) {
            throw new IOException("GIF file without frames");
        }
        final int[] delayArray = new int[delays.size()];
        for (int i = 0; i < delayArray.length; i++) {
            delayArray[i] = delays.get(i);
        }
        return new Result(frames.toArray(new Bitmap[0]), delayArray, loopCount);
    }

    /** The image row stored at position row of an interlaced frame (passes of 8, 8, 4 and 2 rows). */
    private static int interlacedRow(int row, int height) {
        final int pass1 = (height + 7) / 8;
        final int pass2 = (height + 3) / 8;
        final int pass3 = (height + 1) / 4;
        if (row < pass1) {
            return row * 8;
        }
        row -= pass1;
        if (row < pass2) {
            return 4 + row * 8;
        }
        row -= pass2;
        if (row < pass3) {
            return 2 + row * 4;
        }
        return 1 + (row - pass3) * 2;
    }

    private static byte[] decodeLzw(byte[] input, int minCodeSize, int pixelCount) {
        final byte[] out = new byte[pixelCount];
        final int clear = 1 << minCodeSize;
        final int end = clear + 1;
        final short[] prefix = new short[4096];
        final byte[] suffix = new byte[4096];
        final byte[] stack = new byte[4097];
        for (int i = 0; i < clear && i < 4096; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        byte first = 0;
        int bits = 0;
        int datum = 0;
        int outPos = 0;
        int i = 0;
        while (outPos < pixelCount) {
            while (bits < codeSize) {
                if (i >= input.length) {
                    return out;
                }
                datum |= (input[i++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end || code > next) {
                break;
            }
            if (old == -1) {
                first = suffix[code];
                out[outPos++] = first;
                old = code;
                continue;
            }
            final int current = code;
            int top = 0;
            if (code == next) {
                stack[top++] = first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code];
            stack[top++] = first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = current;
            while (top > 0 && outPos < pixelCount) {
                out[outPos++] = stack[--top];
            }
        }
        return out;
    }

    private int[] readColors(int count) throws IOException {
        if (pos + count * 3 > data.length) {
            throw new IOException("Truncated GIF colour table");
        }
        final int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            colors[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return colors;
    }

    private byte[] readSubBlocks() {
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        int size;
        while (pos < data.length && (size = readByte()) > 0) {
            final int length = Math.min(size, data.length - pos);
            bytes.write(data, pos, length);
            pos += length;
        }
        return bytes.toByteArray();
    }

    private void skipSubBlocks() {
        int size;
        while (pos < data.length && (size = readByte()) > 0) {
            pos += size;
        }
    }

    private int readByte() {
        return pos < data.length ? data[pos++] & 0xFF : 0;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }
}
