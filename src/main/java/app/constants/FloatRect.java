/*
 * Mutable, serializable rectangle of four public float edges whose width, height, equality, hash
 * and text form all derive from those edges, with a copy-in from android.graphics.RectF.
 */
package app.constants;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * Location Rectangle
 */
public class FloatRect implements Serializable {
    public float left, top, right, bottom;

    public FloatRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public FloatRect() {
    }

    /**
     * Edges are not reordered, so left 10 and right 4 give a width of -6; height works the same
     * way.
     */
    public final float width() {
        return right - left;
    }

    public final float height() {
        return bottom - top;
    }

    /**
     * RectF 拷贝到 FloatRect
     */
    public void setFromRectF(RectF r) {
        left = r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloatRect floatRect = (FloatRect) o;

        // Plain float comparison: a NaN edge makes two rectangles unequal, while -0.0 and 0.0
        // count as equal.
        return left == floatRect.left && top == floatRect.top && right == floatRect.right && bottom == floatRect.bottom;
    }

    @Override
    public int hashCode() {
        // Both zeros hash to 0 here, since -0.0f != +0.0f is false, which keeps hashCode
        // consistent with equals.
        int result = (left != +0.0f ? Float.floatToIntBits(left) : 0);
        result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
        result = 31 * result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
        result = 31 * result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
        return result;
    }

    @Override
    public String toString() {
        try {
            return left + ":" + top + ":" + right + ":" + bottom;
        } catch (Exception e) {
            return super.toString();
        }

    }
}
