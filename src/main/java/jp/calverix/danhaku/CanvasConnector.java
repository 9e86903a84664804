/*
 * Adapts the DCanvas drawing calls to Android graphics. Every call goes through one Paint passed
 * to the constructor and a Canvas that comes either from setCanvas or from createBitmap, which
 * sends later drawing into a new bitmap. The color, style, text size and stroke setters change
 * that shared Paint, so they affect every later draw until changed again. One Rect, one RectF and
 * one Path are kept as fields and refilled on each call instead of being allocated per draw.
 */
package jp.calverix.danhaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import jp.calverix.draw.DCanvas;
import jp.calverix.draw.ResourceMaker;

public final class CanvasConnector extends DCanvas {
	/**
	 * Canvasクラス
	 */
	// bullet_color
	private static int[][] COLOR = { new int[] {}};
	@Override
	public int[] initColor() {
		// Builds 18 hues spaced 20 degrees apart, starting at 120 and wrapping at 360, all with
		// saturation 0.8 and value 1.0. For example, i = 12 gives (240 + 120) % 360 = 0.
		int[] BULLET_COLOR = new int[18];
		float[] hsv = new float[3];
		hsv[1] = 0.8f;
		hsv[2] = 1.0f;

		for (int i = 0; i < BULLET_COLOR.length; i++) {
			hsv[0] = (float)((i * 360 / BULLET_COLOR.length + 120) % 360);
			BULLET_COLOR[i] = Color.HSVToColor(hsv); 
		}
		return BULLET_COLOR;
	}
	// ここから本文
	private Canvas cv;
	private Paint p;
	
	public CanvasConnector(Paint p) {
		this.p = p;
		p.setTextScaleX(1.0f);
	}
	/**
	 * Every draw method uses this canvas, so one must be set here or by createBitmap before
	 * drawing.
	 */
	public final void setCanvas(Canvas cv) {
		this.cv = cv;
	}
	@Override
	public final void setColor(int c) {
		p.setColor(c);
	}
	@Override
	public final void setColor(int r, int g, int b) {
		p.setColor(Color.rgb(r, g, b));
	}
	@Override
	public final void setColor(int a, int r, int g, int b) {
		p.setColor(Color.argb(a, r, g, b));
	}
	@Override
	public final void setTextSize(float ts) {
		p.setTextSize(ts);
	}
	@Override
	public final void drawText(String txt, float x, float y) {
		cv.drawText(txt, x, y, p);
	}
	@Override
	public final void setAntiAlias(boolean b) {
		p.setAntiAlias(b);
	}
	@Override
	public float measureText(String txt) {
		return p.measureText(txt);
	}
	@Override
	public final void drawRect(float[] f4) {
		cv.drawRect(f4[0], f4[1], f4[2], f4[3], p);
	}
	@Override
	public final void drawRect(float l, float t, float r, float b) {
		cv.drawRect(l, t, r, b, p);
	}
	@Override
	public final void drawOval(float l, float t, float r, float b) {
		// Fills the shared rf field; drawBitmap and drawArc overwrite the same object.
		rf.left = l;
		rf.top = t;
		rf.right = r;
		rf.bottom = b;
		cv.drawOval(rf, p);
	}
	@Override
	public final void drawBitmap(Object obj, float x, float y) {
		Bitmap bmp = (Bitmap) obj;
		cv.drawBitmap(bmp, x, y, p);
	}
	private Rect r = new Rect();
	private RectF rf = new RectF();

	@Override
	public void drawBitmap(Object obj, int[] src, float[] dst) {
		Bitmap bmp = (Bitmap) obj;
		
		// src and dst are read as left, top, right, bottom: src picks pixels from bmp and dst is
		// the area they are scaled into.
		r.left = src[0];
		r.top = src[1];
		r.right = src[2];
		r.bottom = src[3];
		rf.left = dst[0];
		rf.top = dst[1];
		rf.right = dst[2];
		rf.bottom = dst[3];
		cv.drawBitmap(bmp, r, rf, p);
	}
	@Override
	public final void drawArc(float[] oval, int startAngle, int sweepAngle, boolean useCenter) {
		rf.left = oval[0];
		rf.top = oval[1];
		rf.right = oval[2];
		rf.bottom = oval[3];
		cv.drawArc(rf, startAngle, sweepAngle, useCenter, p);
	}
	@Override
	public final void drawArc(float l, float t, float r, float b, int startAngle, int sweepAngle, boolean useCenter) {
		rf.left = l;
		rf.top = t;
		rf.right = r;
		rf.bottom = b;
		cv.drawArc(rf, startAngle, sweepAngle, useCenter, p);
	}
	@Override
	public final void setStyleFill() {
		p.setStyle(Paint.Style.FILL);
	}
	@Override
	public final void setStyleStroke() {
		p.setStyle(Paint.Style.STROKE);
	}
	@Override
	public final void setStrokeWidth(float f) {
		p.setStrokeWidth(f);
	}
	
	@Override
	public Bitmap createBitmap(int w, int h) {
		// Also points all later drawing at the new bitmap, replacing any canvas given to
		// setCanvas.
		final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cv = new Canvas(bmp);
		return bmp;
	}

	@Override
	public void round(Object[] bs, int d, int cbw, int cbh) {
		final Matrix mat = new Matrix();
		// ResourceMaker.DIRS steps make a full turn, and angles past 180 become negative, so the
		// rotation stays within -180 to 180.
		float round = d * 360;
		round = round / ResourceMaker.DIRS;
		if (round > 180) {
			round -= 360;
		}
		// Moving the center to the origin before rotating and moving it back afterwards turns the
		// sprite about its own center.
		mat.postTranslate(-(cbw - 1) * 0.5f, -(cbh - 1) * 0.5f);
		mat.postRotate(round);
		mat.postTranslate((cbw - 1) * 0.5f, (cbh - 1) * 0.5f);

		bs[d] = Bitmap.createBitmap((Bitmap) bs[0], 0, 0, cbw, cbh, mat, true);

		// The rotated bitmap grows to its bounding box, and offs is how much it grew on each side,
		// so cropping cbw by cbh from (offs, offs) re-centers the sprite. For example, cbw = 100
		// at 45 degrees gives rr ≈ 70.71 and yoffs ≈ 20.71, so offs = 20. Both offsets are
		// computed from cbw alone.
		double rr = cbw * 0.5 * Math.pow(2, 0.5);
		double xoffs = Math.abs(Math.cos((round + 45) * Math.PI / 180) * rr) - cbw * 0.5;
		double yoffs = Math.abs(Math.cos((round + 135) * Math.PI / 180) * rr) - cbw * 0.5;
		int offs = (int)Math.max(xoffs, yoffs);

		Bitmap src = (Bitmap) bs[d];
		bs[d] = Bitmap.createBitmap(src, offs, offs , cbw, cbh);
		// The direction half a turn away shares the same bitmap object.
		bs[d + ResourceMaker.DIRS / 2] = bs[d];
	}
	@Override
	public final int red(int i) {
		return Color.red(i);
	}

	@Override
	public final int green(int i) {
		return Color.green(i);
	}

	@Override
	public final int blue(int i) {
		return Color.blue(i);
	}

	private Path path = new Path();

	@Override
	public void drawCurve(float[] xs, float[] ys, int length, float bw, int color) {
		int i;
		path.reset();
		// Every point is shifted by bw. xs and ys need at least one entry, because index 0 is read
		// even when length is 0.
		path.moveTo(xs[0] + bw, ys[0] + bw);
		for (i = 1; i < length; i++) {
			path.quadTo(xs[i - 1] + bw, ys[i - 1] + bw, xs[i] + bw, ys[i] + bw);
		}
		int r = ResourceMaker.BULLET_COLOR_RGB[color][0];
		int g = ResourceMaker.BULLET_COLOR_RGB[color][1];
		int b = ResourceMaker.BULLET_COLOR_RGB[color][2];

		setStyleStroke();
		p.setStrokeCap(Paint.Cap.ROUND);
		final int[] da = {80, 100, 140, 240};
		final int[] offs = {0, 30, 100, 140};
		// four passes, each brighter, more opaque and thinner than the last
		for (i = 0; i < 4; i++) {
			setColor(Color.argb(da[i],
					Math.min(255, offs[i] + r),
					Math.min(255, offs[i] + g),
					Math.min(255, offs[i] + b)));
			// Stroke widths shrink from 4bw/3 down to bw/3; for example, bw = 3 gives 4, 3, 2, 1.
			// Each channel is the base color plus the offset, capped at 255.
			setStrokeWidth((4 - i) * bw / 3f);
			cv.drawPath(path, p);
		}
		// Leaves the Paint at white fill for later callers, but the round stroke cap stays set.
		setColor(Color.WHITE);
		setStyleFill();
	}
}
