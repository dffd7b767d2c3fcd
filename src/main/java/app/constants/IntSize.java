/*
 * Serializable mutable pair of int width and height, compared, hashed and printed by value;
 * toString joins them with a colon, e.g. 1920:1080.
 */
package app.constants;

import java.io.Serializable;

public class IntSize implements Serializable {
    public int width;
    public int height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public IntSize() {

    }

    /**
     * 对象的值相同,那么返回true
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntSize intSize = (IntSize) o;

        return width == intSize.width && height == intSize.height;
    }

    @Override
    public int hashCode() {
        // Computes 31*width+height, e.g. 1920x1080 hashes to 59520+1080 = 60600.
        int result = width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return this.width+":"+this.height;
    }
}
