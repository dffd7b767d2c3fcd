package edge;

/**
 * The four edges of the crop / blur rectangle. Each edge holds its position (x for LEFT and
 * RIGHT, y for TOP and BOTTOM); the positions are shared by every overlay.
 */
public enum CropEdge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float position;

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public static float getCropWidth() {
        return RIGHT.position - LEFT.position;
    }

    public static float getCropHeight() {
        return BOTTOM.position - TOP.position;
    }
}
