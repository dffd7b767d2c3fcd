/*
 * Provides point arithmetic on PointF values; each helper returns a new PointF and leaves its
 * inputs unchanged.
 */
package app.util;

import android.graphics.PointF;

public abstract class PointMath {

	/**
	 * Computes point1 + t*(point2 - point1); e.g. (0,0) to (10,4) at t=0.5 gives (5,2), and t
	 * outside 0..1 extrapolates.
	 */
	public static PointF lerp(final PointF point1, final PointF point2, final float t) {
		return add(scale(subtract(point1, point2), t), point1);
	}

	/**
	 * Euclidean distance; the order of the two points does not matter.
	 */
	public static float distance(final PointF point1, final PointF point2) {

		return (float) Math.sqrt(
				((point2.y - point1.y) * (point2.y - point1.y)) +
				((point2.x - point1.x) * (point2.x - point1.x))
				       );
	}

	/**
	 * The argument order is reversed, so this returns to minus from.
	 */
	private static PointF subtract(final PointF from, final PointF to) {
		return new PointF(to.x - from.x, to.y - from.y);
	}

	private static PointF scale(final PointF point1, final float by) {
		return new PointF(point1.x * by, point1.y * by);
	}

	private static PointF add(final PointF point1, final PointF point2) {
		return new PointF(point1.x + point2.x, point1.y + point2.y);
	}

}
