/*
 * Paints player and bullet sprites onto bitmaps through a DCanvas: loadBulletImages creates each
 * bitmap and then calls the matching drawBullet method, which layers translucent ovals on it. The
 * palette is fetched from the canvas once and cached with its channels.
 */
package jp.calverix.draw;

public class ResourceMaker {
	public static final int BULLET_SIZE = 7;
	public static final int PLAYER_SIZE = 4;
	public static final int IMAGE_TYPE_COUNT = 3;
	
	public static final int DIRS = 0x80;
	public static final int COLOR_MAX = 18;
	private static int[] BULLET_COLOR = null;
	
	/**
	 * Filled by initColor; the palette from DCanvas must have at most COLOR_MAX entries, or the
	 * fill runs out of bounds.
	 */
	public static final int[][] BULLET_COLOR_RGB = new int[COLOR_MAX][3];

	
	public static Object drawPlayer(DCanvas dc, float playerRadius) {
		int pw = (int) Math.ceil(playerRadius * 2f);
		int ph = (int) Math.ceil(playerRadius * 2f);

		Object bmp = dc.createBitmap(pw, ph);

		dc.setColor(32, 32, 32);
		dc.drawOval(pw * 0.5f - playerRadius,
				ph * 0.5f - playerRadius,
				pw * 0.5f + playerRadius,
				ph * 0.5f + playerRadius);

		// A white disk at 70% of the radius sits over a dark disk; radius 4 gives an 8x8 bitmap
		// with the white disk spanning 1.2 to 6.8.
		float r = 0.7f;
		dc.setColor(255, 255, 255);
		dc.drawOval(pw * 0.5f - playerRadius * r,
				ph * 0.5f - playerRadius * r,
				pw * 0.5f + playerRadius * r,
				ph * 0.5f + playerRadius * r);

		return bmp;
	}
	
	/**
	 * Synchronized with a null check, so the palette is fetched only once.
	 */
	private static synchronized void initColor(DCanvas dc) {
		if (BULLET_COLOR == null) {
			BULLET_COLOR = dc.initColor();
			for (int j = 0; j < BULLET_COLOR.length; j++) {
				BULLET_COLOR_RGB[j][0] = dc.red(BULLET_COLOR[j]);
				BULLET_COLOR_RGB[j][1] = dc.green(BULLET_COLOR[j]);
				BULLET_COLOR_RGB[j][2] = dc.blue(BULLET_COLOR[j]);

			}
		}
	}

	public static void drawBullet0(DCanvas dc, int cIdx, float bw) {
		float bh = bw;
		float bwh = bw / 2f;
		float bhh = bh / 2f;

		dc.setStyleFill();
		dc.setStrokeWidth(1f);

		initColor(dc);
		dc.setColor(BULLET_COLOR[cIdx]);

		int red = dc.red(BULLET_COLOR[cIdx]);
		int grn = dc.green(BULLET_COLOR[cIdx]);
		int blu = dc.blue(BULLET_COLOR[cIdx]);

		float r;
		int j = 0;
		// Five colored layers shrink inward with alpha 9 to 29, then five white ones follow with
		// alpha 39 to 83; at bw 14 the last white oval spans 4.34 to 9.66.
		for (; j < 5; j++) {
			dc.setColor(9 + j * 5, red, grn, blu);
			r = 0.07f * j;
			dc.drawOval(bwh * r, bhh * r, bw - bwh * r, bh - bhh * r);
		}
		for (j = 0; j < 5; j++) {
			dc.setColor(39 + j * 11, 0xff, 0xff, 0xff);
			r = 0.3f + 0.08f * j;
			dc.drawOval(bwh * r, bhh * r, bw - bwh * r, bh - bhh * r);
		}

	}

	public static void drawBullet1(DCanvas dc, int cIdx, float bw) {
		dc.setStyleFill();
		dc.setStrokeWidth(1f);

		float r;

		// Each side is inset by a fifth of the width, which gives a narrower oval; at bw 14 the
		// outer layer spans x 2.8 to 10.2 and y 0 to 13.
		float bw6 = bw / 5;
		float bh = bw;
		float bwh = bw / 2;
		float bhh = bh / 2;

		int cbw = (int) Math.ceil(bw);
		int cbh = (int) Math.ceil(bh);

		initColor(dc);
		int red = dc.red(BULLET_COLOR[cIdx]);
		int grn = dc.green(BULLET_COLOR[cIdx]);
		int blu = dc.blue(BULLET_COLOR[cIdx]);

		
		int j = 0;
		for (; j < 5; j++) {
			dc.setColor(9 + j * 5, red, grn, blu);
			r = 0.065f * j;
			dc.drawOval(bwh * r + bw6, bhh * r, (cbw - 1) - bwh * r - bw6,
					cbh - 1 - bhh * r);
		}

		bwh = bwh / 2.22f;
		for (j = 0; j < 5; j++) {
			r = 0.3f + 0.078f * j;
			dc.setColor(39 + j * 11, 0xff, 0xff, 0xff);
			dc.drawOval(bwh * r + bwh, bhh * r,
					(cbw - 1) - bwh - bwh * r, cbh - 1 - bhh * r);
		}

	}

	public static void drawBullet2(DCanvas dc, int cIdx, float bw) {
		float bh = bw;
		float bwh = bw / 2;
		float bhh = bh / 2;

		dc.setStyleStroke();
		dc.setStrokeWidth(bw / 2.5f);

		initColor(dc);
		dc.setColor(BULLET_COLOR[cIdx]);

		int red = dc.red(BULLET_COLOR[cIdx]);
		int grn = dc.green(BULLET_COLOR[cIdx]);
		int blu = dc.blue(BULLET_COLOR[cIdx]);

		float r;
		int j = 0;
		// Rings go on a bitmap three times bw in size: at bw 14 (42x42) the first white ring spans
		// 1.89 to 40.11, and the colored rings sit further in, with alpha falling from 27 to 11.
		for (; j < 5; j++) {
			r = 0.09f * (j + 3);
			dc.setColor(39 + j * 11, 0xff, 0xff, 0xff);
			dc.drawOval(bwh * r, bhh * r, 3 * bw - bwh * r, 3 * bh - bhh *r);
		}

		dc.setStrokeWidth(bw / 4f);
		for (j = 0; j < 5; j++) {
			r = 0.72f + 0.1f * j;
			dc.setColor((4 * (5 - j) + 7), red, grn, blu);
			dc.drawOval(bwh * r, bhh * r, 3f * bw - bwh * r, 3f * bh - bhh *r);
		}

	}

	public static void loadBulletImages(DCanvas dc, Object[][][] bmpBullets, float bw) {

		float bh = bw;

		int cbw;
		int cbh;
		
		// bmpBullets is indexed [type][color][direction]; the color count is bmpBullets[0].length
		// and must not exceed the palette.
		for (int i = 0; i < bmpBullets[0].length; i++) {

			cbw = (int) Math.ceil(bw);
			cbh = (int) Math.ceil(bh);

			bmpBullets[1][i][0] = dc.createBitmap(cbw, cbh);
			drawBullet1(dc, i, bw);
			// Type 1 shares one bitmap between direction 0 and DIRS/2, so its third dimension
			// needs at least 65 slots; types 0 and 2 fill only slot 0.
			bmpBullets[1][i][DIRS/2] = bmpBullets[1][i][0];

			for (int d = 1; d < DIRS/2; d++) {
				dc.round(bmpBullets[1][i], d, cbw, cbh);
			}

			bmpBullets[0][i][0] = dc.createBitmap((int) Math.ceil(bw),
					(int) Math.ceil(bh));
			drawBullet0(dc, i, bw);

			bmpBullets[2][i][0] = dc.createBitmap((int) Math.ceil(bw * 3),
					(int) Math.ceil(bh * 3));
			drawBullet2(dc, i, bw);
		}
	}

}
