package jp.calverix.draw;

/**
 * Abstract drawing surface that ResourceMaker paints sprites through; createBitmap returns an
 * opaque bitmap object, and ResourceMaker issues its draw calls right after it, so those calls
 * must land on the newest bitmap.
 */
public abstract class DCanvas {

	public abstract void drawOval(float x0, float y0, float x1, float y1);
	public abstract void setStrokeWidth(float sw);
	public abstract void drawArc(float x0, float y0, float x1, float y1, int startAngle, int sweepAngle, boolean useCenter);
	public abstract void drawArc(float[] oval, int startAngle, int sweepAngle, boolean useCenter);

	public abstract int[] initColor();

	public abstract void setTextSize(float s);

	public abstract Object createBitmap(int w, int h);

	public abstract void drawRect(float x0, float y0, float x1, float y1);
	public abstract int blue(int c);
	public abstract int green(int c);
	public abstract int red(int c);
	public abstract void setColor(int r, int g, int b);
	/**
	 * Alpha comes first, then red, green and blue.
	 */
	public abstract void setColor(int a, int r, int g, int b);
	public abstract void setStyleFill();
	public abstract void setColor(int c);
	public abstract void setStyleStroke();
	public abstract float measureText(String s);
	public abstract void drawText(String string, float x, float y);
	public abstract void setAntiAlias(boolean b);
	public abstract void drawCurve(float[] xPoints, float[] yPoints, int num, float bw, int color);
	
	/**
	 * Called by ResourceMaker with d from 1 to DIRS/2 - 1, after slots 0 and DIRS/2 of the array
	 * already hold the drawn bitmap.
	 */
	public abstract void round(Object[] bmpBullet, int d, int cbw, int cbh);

	public abstract void drawBitmap(Object bmp, float x, float y);

	public abstract void drawRect(float[] rect);

	public abstract void drawBitmap(Object bmp, int[] src, float[] dst);

}
