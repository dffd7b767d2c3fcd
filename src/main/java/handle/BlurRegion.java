/*
 * Each handle names the CropEdge it drives on each axis, or null. The resize methods write the
 * shared CropEdge positions directly. moveEdge is the common step: it snaps, keeps the edge inside
 * the bitmap and holds MIN_SIZE against the opposite edge. The aspect path then derives the other
 * axis from the moved one. When the bitmap cuts that axis short, the first axis is shrunk back to
 * match. CENTER only translates the rectangle.
 */
package handle;

import android.graphics.Rect;

import edge.CropEdge;

/**
 * A handle of the crop / blur rectangle: a corner, an edge, or the centre. Dragging it moves the
 * CropEdge positions, inside the bitmap and never smaller than MIN_SIZE.
 */
public enum BlurRegion {
    TOP_LEFT(CropEdge.LEFT, CropEdge.TOP),
    TOP_RIGHT(CropEdge.RIGHT, CropEdge.TOP),
    BOTTOM_LEFT(CropEdge.LEFT, CropEdge.BOTTOM),
    BOTTOM_RIGHT(CropEdge.RIGHT, CropEdge.BOTTOM),
    LEFT(CropEdge.LEFT, null),
    TOP(null, CropEdge.TOP),
    RIGHT(CropEdge.RIGHT, null),
    BOTTOM(null, CropEdge.BOTTOM),
    CENTER(null, null);

    /**
     * This is the smallest gap moveEdge leaves between opposite edges, in the same units as
     * bitmapRect.
     */
    private static final float MIN_SIZE = 40f;

    private final CropEdge horizontal;
    private final CropEdge vertical;

    BlurRegion(CropEdge horizontal, CropEdge vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /**
     * Moves the handle's edges to (x, y). An edge within snap of the bitmap's side snaps to it.
     */
    public void resizeFree(float x, float y, Rect bitmapRect, float snap) {
        if (this == CENTER) {
            move(x, y, bitmapRect);
            return;
        }
        if (horizontal != null) {
            moveEdge(horizontal, x, bitmapRect, snap);
        }
        if (vertical != null) {
            moveEdge(vertical, y, bitmapRect, snap);
        }
    }

    /**
     * Moves the handle keeping width / height at aspect: a corner follows x and takes the height
     * from the width; an edge takes the other side around the rectangle's centre.
     */
    public void resizeWithAspect(float x, float y, float aspect, Rect bitmapRect, float snap) {
        if (this == CENTER) {
            move(x, y, bitmapRect);
            return;
        }
        if (horizontal != null) {
            moveEdge(horizontal, x, bitmapRect, snap);
            // Aspect is width over height: a width of 200 at aspect 2 gives a height of 100.
            float height = CropEdge.getCropWidth() / aspect;
            if (vertical != null) {
                CropEdge opposite = vertical == CropEdge.TOP ? CropEdge.BOTTOM : CropEdge.TOP;
                // The moved vertical edge is placed height away from the fixed opposite edge; e.g.
                // BOTTOM at 500 and a height of 100 put TOP at 400.
                float target = opposite == CropEdge.BOTTOM ? opposite.getPosition() - height : opposite.getPosition() + height;
                float limited = Math.max(bitmapRect.top, Math.min(target, bitmapRect.bottom));
                vertical.setPosition(limited);
                // Clamping shortened the height, so the width is recomputed from it; e.g. with
                // bitmap top 450, TOP is held at 450, the height becomes 50 and fitWidth makes the
                // width 100.
                if (limited != target) {
                    fitWidth(aspect);
                }
            } else {
                // A side handle sets the height symmetrically about the current vertical centre.
                centreHeight(height, bitmapRect, aspect);
            }
        } else {
            moveEdge(vertical, y, bitmapRect, snap);
            float width = CropEdge.getCropHeight() * aspect;
            // A top or bottom handle sets the width symmetrically about the horizontal centre. The
            // half-width is cut to the nearer bitmap side, so the rectangle stays centred.
            float centre = (CropEdge.LEFT.getPosition() + CropEdge.RIGHT.getPosition()) / 2f;
            float left = Math.max(bitmapRect.left, centre - width / 2f);
            float right = Math.min(bitmapRect.right, centre + width / 2f);
            float fitted = Math.min(centre - left, right - centre);
            CropEdge.LEFT.setPosition(centre - fitted);
            CropEdge.RIGHT.setPosition(centre + fitted);
            // When the bitmap cut the width, the height is recomputed from the fitted width,
            // keeping the edge opposite the handle fixed.
            if (fitted * 2f < width) {
                float height = fitted * 2f / aspect;
                float middle = (CropEdge.TOP.getPosition() + CropEdge.BOTTOM.getPosition()) / 2f;
                if (vertical == CropEdge.TOP) {
                    CropEdge.TOP.setPosition(CropEdge.BOTTOM.getPosition() - height);
                } else if (vertical == CropEdge.BOTTOM) {
                    CropEdge.BOTTOM.setPosition(CropEdge.TOP.getPosition() + height);
                } else {
                    CropEdge.TOP.setPosition(middle - height / 2f);
                    CropEdge.BOTTOM.setPosition(middle + height / 2f);
                }
            }
        }
    }

    private void centreHeight(float height, Rect bitmapRect, float aspect) {
        float centre = (CropEdge.TOP.getPosition() + CropEdge.BOTTOM.getPosition()) / 2f;
        float top = Math.max(bitmapRect.top, centre - height / 2f);
        float bottom = Math.min(bitmapRect.bottom, centre + height / 2f);
        // Taking the smaller half keeps the centre fixed; e.g. centre 100, height 300 and bitmap
        // top 0 give top 0 and bottom 200, and then fitWidth narrows the width.
        float fitted = Math.min(centre - top, bottom - centre);
        CropEdge.TOP.setPosition(centre - fitted);
        CropEdge.BOTTOM.setPosition(centre + fitted);
        if (fitted * 2f < height) {
            fitWidth(aspect);
        }
    }

    /**
     * Gives the moved horizontal edge the width that the height has at aspect.
     */
    private void fitWidth(float aspect) {
        // Keeps the opposite edge fixed and moves only the handle's own horizontal edge.
        float width = CropEdge.getCropHeight() * aspect;
        if (horizontal == CropEdge.LEFT) {
            CropEdge.LEFT.setPosition(CropEdge.RIGHT.getPosition() - width);
        } else {
            CropEdge.RIGHT.setPosition(CropEdge.LEFT.getPosition() + width);
        }
    }

    private static void moveEdge(CropEdge edge, float value, Rect bitmapRect, float snap) {
        float position;
        switch (edge) {
            case LEFT:
                // Snap: with bitmap left 0 and snap 20, x 15 lands on 0, and an x left of the
                // bitmap snaps there too.
                position = value - bitmapRect.left < snap ? bitmapRect.left : value;
                // The position is then bounded by the bitmap and by MIN_SIZE: x 300 with RIGHT at
                // 320 becomes 280.
                position = Math.min(Math.max(position, bitmapRect.left), CropEdge.RIGHT.getPosition() - MIN_SIZE);
                break;
            case RIGHT:
                position = bitmapRect.right - value < snap ? bitmapRect.right : value;
                position = Math.max(Math.min(position, bitmapRect.right), CropEdge.LEFT.getPosition() + MIN_SIZE);
                break;
            case TOP:
                position = value - bitmapRect.top < snap ? bitmapRect.top : value;
                position = Math.min(Math.max(position, bitmapRect.top), CropEdge.BOTTOM.getPosition() - MIN_SIZE);
                break;
            default:
                position = bitmapRect.bottom - value < snap ? bitmapRect.bottom : value;
                position = Math.max(Math.min(position, bitmapRect.bottom), CropEdge.TOP.getPosition() + MIN_SIZE);
                break;
        }
        edge.setPosition(position);
    }

    /**
     * Moves the whole rectangle so its centre is at (x, y), inside the bitmap.
     */
    private static void move(float x, float y, Rect bitmapRect) {
        float width = CropEdge.getCropWidth();
        float height = CropEdge.getCropHeight();
        // The size is kept and the rectangle is pushed back inside the bitmap: x 10, width 100 and
        // bitmap left 0 give left 0, not -40.
        float left = Math.max(bitmapRect.left, Math.min(x - width / 2f, bitmapRect.right - width));
        float top = Math.max(bitmapRect.top, Math.min(y - height / 2f, bitmapRect.bottom - height));
        CropEdge.LEFT.setPosition(left);
        CropEdge.RIGHT.setPosition(left + width);
        CropEdge.TOP.setPosition(top);
        CropEdge.BOTTOM.setPosition(top + height);
    }
}
