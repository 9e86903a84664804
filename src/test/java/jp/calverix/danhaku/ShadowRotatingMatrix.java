/*
 * Robolectric shadow for Matrix whose mapRect bounds all four mapped corners; the picker makes
 * Robolectric choose it over the stock legacy shadow.
 */
package jp.calverix.danhaku;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.shadows.ShadowMatrix;

/**
 * The host's Matrix.mapRect maps two corners of the rectangle, so a rotated bitmap comes out too
 * small; Android bounds all four, as CanvasConnector.round expects.
 */
@Implements(value = Matrix.class, shadowPicker = ShadowRotatingMatrix.Picker.class)
public class ShadowRotatingMatrix extends ShadowLegacyMatrix {
	public static class Picker implements ShadowPicker<ShadowMatrix> {
		@Override
		public Class<? extends ShadowMatrix> pickShadowClass() {
			return ShadowRotatingMatrix.class;
		}
	}

	@Implementation
	@Override
	protected boolean mapRect(RectF dst, RectF src) {
		// The corners are copied before super runs, since dst may be the same object as src and
		// super writes dst.
		float[] xs = {src.left, src.right, src.left, src.right};
		float[] ys = {src.top, src.top, src.bottom, src.bottom};
		boolean kept = super.mapRect(dst, src);
		RectF r = null;
		for (int i = 0; i < 4; i++) {
			PointF p = mapPoint(xs[i], ys[i]);
			if (r == null) {
				r = new RectF(p.x, p.y, p.x, p.y);
			} else {
				r.union(p.x, p.y);
			}
		}
		// For example, a 90° rotation about the origin sends the rectangle 0,0,2,1 to the corners
		// 0,0, 0,2, -1,0 and -1,2, whose bounds are -1,0,0,2.
		dst.set(r);
		return kept;
	}
}
