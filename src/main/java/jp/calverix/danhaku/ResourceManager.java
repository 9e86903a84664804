/*
 * Holds shared bitmaps in static fields. loadImages decodes the background and the font sheet and
 * cuts ten digit bitmaps from the sheet, so it must run before anything reads those fields. Bullet
 * images are made per width through ResourceMaker, in arrays indexed by type, color and direction.
 */
package jp.calverix.danhaku;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import jp.calverix.draw.ResourceMaker;

/**
 * 画像の読み込みを担当
 */
public class ResourceManager {
	public static Bitmap bmpBg;
	public static Bitmap bmpScores;
	public static Bitmap bmpNum[] = new Bitmap[10];
	public static Rect rScSrc,rNumSrc;

	/*
	 * 弾画像の読み込み
	 */
	public static final int IMAGE_TYPE_COUNT = 3;
	public static final int COLOR_MAX = 18;
	public static final int DIRS = 128;
	public static final int DIRS_MASK = DIRS - 1;
	/**
	 * Direction steps per degree: degrees times DIRS_360, masked with DIRS_MASK, gives a direction
	 * index from 0 to 127.
	 */
	public static final float DIRS_360 = (float)DIRS / 360;
	
	private static Map<Integer, Bitmap[][][]> blts = new HashMap<Integer, Bitmap[][][]>();
	
	public synchronized static Bitmap[][][] loadBulletImages(CanvasConnector dc, float bw){
		Bitmap bmpBullets[][][] = blts.get(bw);
		if (bmpBullets == null) {
			bmpBullets = new Bitmap[IMAGE_TYPE_COUNT][COLOR_MAX][DIRS];
			ResourceMaker.loadBulletImages(dc, bmpBullets, bw);
		}
		return bmpBullets;
	}
	
	/*
	 * リソースの読み込みを行う
	 */ 
	public static void loadImages(Context context) {
		Resources res = context.getResources();
		bmpBg = BitmapFactory.decodeResource(res, R.drawable.cloud3);
		bmpScores = BitmapFactory.decodeResource(res, R.drawable.font);
		
		// 数字画像を準備
		final int bw = bmpScores.getWidth();
		final int bh = bmpScores.getHeight();
		rScSrc = new Rect(bw*173/480,bh*80/480,bw*468/480,bh*427/480);

		final int w = bw*44/480;
		final int h = bh*60/480;
		final Paint paint = new Paint();
		RectF rDst = new RectF(0,0,w,h);
		rNumSrc = new Rect(0,0,w,h);
		for(int i=0;i<=9;i++) {
			bmpNum[i] = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_4444);
			Canvas cv = new Canvas(bmpNum[i]);
			// Coordinates are given on a 480-unit grid and scaled to the real sheet; with a
			// 960-pixel sheet each digit is 88 pixels wide, and digit 3 spans x 276 to 364.
			Rect rSrc = new Rect((i*44+6)*bw/480,bh*6/480,((i+1)*44+6)*bw/480,bh*66/480);
			cv.drawBitmap(bmpScores, rSrc, rDst, paint);
		}
	}
}
