/*
 * Draws each game frame: a scrolling or flat background, the start and end fade with the track
 * credits, the player with its hit effects, and every bullet list held by the GameRunner. The view
 * keeps a 320 by 374 aspect, and gameRate scales game coordinates in that space to pixels.
 * setGameRunner must have been called, and surfaceChanged must have built the player and bullet
 * bitmaps (reported by loaded()), before doDraw runs, since doDraw reads them unchecked.
 */
package jp.calverix.danhaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import jp.calverix.danhaku.game.GameRunner;
import jp.calverix.danhaku.game.MyBullet;
import jp.calverix.draw.ResourceMaker;

/*
 * ゲーム時の弾・自機の描画、ＢＧＭ情報の表示を担当するSurfaceView
 */
public class SVGameMain extends MySurface {
	private static final int PLAYER_SIZE = 4;
	private static final int BULLET_SIZE = 7;
	private static final int SCROLL_SPEED = 5;
	
	private GameRunner gr;
	
	protected float gameRate = 1;
	private float prh;
	private float rBgDst[];
	private int rBgSrc[];
	private boolean hasBg = true;

	private float pathx[] = new float[32];
	private float pathy[] = new float[32];

	private Bitmap bmpPlayer;
	private Bitmap bmpBullets[][][] = null;
	
	private int bgCounter = 0;
	private static final String text = "S T A R T";
	
	public SVGameMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skipped in the layout editor. Otherwise ResourceManager.loadImages must already have
		// run, since bmpBg is read here; the source rectangle covers the top half of the image.
		if (!this.isInEditMode()) {
			dc.setStyleFill();
			dc.setTextSize(24);
			rBgSrc = new int[]{0,0,ResourceManager.bmpBg.getWidth(),ResourceManager.bmpBg.getHeight()/2};
		}
	}
	
	public void setDrawBg(boolean t) {
	}
	
	private boolean loaded = false;

	public final void setGameRunner(GameRunner gr_, boolean hasBg) {
		gr = gr_;
		gr.addGameDrawer(this);
		this.hasBg = hasBg;
	}
	
	@Override
	public void onMeasure(int wms, int hms) {
		// Shrinks one side to keep the 320:374 ratio: 480 by 800 gives dw 0.667 over dh 0.468, so
		// the width stays 480 and the height becomes 561.
		if (hms != 0) {
			int sw = MeasureSpec.getSize(wms);
			int sh = MeasureSpec.getSize(hms);
			if (sh != 0 && sw != 0) {
				double dw = (320.0/sw);
				double dh = (374.0/sh);
				if (dw > dh) {
					wms = MeasureSpec.makeMeasureSpec(sw, MeasureSpec.getMode(wms));
					hms = MeasureSpec.makeMeasureSpec(sw*374/320, MeasureSpec.getMode(hms));
				} else {
					wms = MeasureSpec.makeMeasureSpec(sh*320/374, MeasureSpec.getMode(wms));
					hms = MeasureSpec.makeMeasureSpec(sh, MeasureSpec.getMode(hms));
				}
			}
		}
		super.onMeasure(wms, hms);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		// For a 480 by 561 surface both ratios are 1.5, so one game unit maps to 1.5 pixels.
		gameRate = Math.min(screenWidth/320f, screenHeight/374f);
		rBgDst = new float[]{0,0,screenWidth,screenHeight};

		dc.setAntiAlias(true);
		// プレイヤーを描く
		prh = PLAYER_SIZE * gameRate;
		bmpPlayer = (Bitmap) ResourceMaker.drawPlayer(dc, prh);
		// 弾画像を読み込む
		float bw = (BULLET_SIZE*2) * gameRate;
		bmpBullets = ResourceManager.loadBulletImages(dc, bw);

		loaded = true;
		dc.setStyleFill();
		dc.setAntiAlias(false);
		dc.setTextSize(screenWidth/28f);
	}
	@Override
	public boolean loaded() {
		return loaded;
	}
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {}
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {}

	@Override
	public final void doDraw(Canvas canvas) {
		dc.setCanvas(canvas);
		if (hasBg) {
			// 背景画像の描画
			bgCounter -= SCROLL_SPEED;
			// Each frame moves the source window up 5 pixels, and once it passes the top it wraps
			// down by a fixed share of the image height, giving a looping scroll.
			if(bgCounter < 0) bgCounter += ResourceManager.bmpBg.getHeight() * 379/896;
			rBgSrc[1] = bgCounter;
			rBgSrc[3] = ResourceManager.bmpBg.getHeight()/2 + bgCounter;
			dc.drawBitmap(ResourceManager.bmpBg, rBgSrc, rBgDst);
			dc.setColor(255,255,255);
			dc.setAntiAlias(true);
		} else {
			dc.setColor(40,40,40);
			dc.drawRect(rBgDst);
		}

		// ゲーム終了時 & スタート時の描画をする
		if (gr.score < 0) {
			dc.setTextSize(screenWidth/28f);
			if (gr.score <= -120) {
				dc.setColor(-(gr.score+60)*2, 0, 0, 0);
				dc.drawRect(rBgDst);
				dc.setColor(128 + (gr.score+120)*2, 255, 255, 255);
				float tw = dc.measureText(text);
				dc.drawText(text, screenWidth/2f - tw/2, screenHeight/2f);
			} else if (gr.score < -60) {
				dc.setColor(120, 0, 0, 0);
				dc.drawRect(rBgDst);
				dc.setColor(128, 255, 255, 255);
				float tw = dc.measureText(text);
				dc.drawText(text, screenWidth/2f - tw/2, screenHeight/2f);
			} else {
				dc.setColor(-gr.score*2, 0, 0, 0);
				dc.drawRect(rBgDst);
				dc.setColor(-gr.score*2, 255, 255, 255);
				float tw = dc.measureText(text);
				dc.drawText(text, screenWidth/2f - tw/2, screenHeight/2f);
			}
			if (bgmText != null) {
				float fs = screenWidth/36f;
				dc.setTextSize(fs);
				String[] bgms = bgmText.split("\n");
				final int lines = bgms.length;
				for (int i=0; i < lines; i++) {
					float tw = dc.measureText(bgms[i]);
					dc.drawText(bgms[i], screenWidth - tw - fs, screenHeight - (lines - i) * fs);
				}
			}
		}
		
		dc.setAntiAlias(false);
		final float mmx = gr.mx * gameRate;
		final float mmy = gr.my * gameRate;
		// 自機の描画
		if (gr.hitCount > 0) {
			dc.setColor(gr.hitCount*3/2, 255,0,0);
			final float hhx = gr.hx * gameRate;
			final float hhy = gr.hy * gameRate;
			if (gr.hitCount > 30) {
				// While hitCount is above 30, the radius grows as the square root of a sine of the
				// steps since HIT_COUNT_MAX, reaching the full 80*gameRate after 50 steps; after
				// that it stays full.
				float bombr = (float)(Math.pow(Math.sin((GameRunner.HIT_COUNT_MAX-gr.hitCount) * Math.PI/2/50), 0.5) * 80 * gameRate);
				dc.drawOval(hhx-bombr, hhy-bombr,  hhx+bombr, hhy+bombr);
			} else {
				float bombr = (80f * gameRate);
				dc.drawOval(hhx-bombr, hhy-bombr,  hhx+bombr, hhy+bombr);
			}
			if (gr.life > 0) {
				dc.setColor(64, 255, 0, 0);
				dc.setStrokeWidth(3);
				// The sweep is the share of HIT_COUNT_MAX left in hitCount; with half left, a half
				// circle is drawn from the top.
				dc.drawArc(mmx - prh*2, mmy - prh*2, mmx + prh*2, mmy + prh*2, -90, -gr.hitCount*360/GameRunner.HIT_COUNT_MAX, true);
				dc.setStrokeWidth(1);
			}
			// Alpha switches between 64 and 192 every 4 counts of hitCount, which makes the player
			// blink.
			dc.setColor(64 + ((gr.hitCount/4)%2)*128, 255,255,255);
		} else {
			dc.setColor(255,255,255);
		}
		// 自機画像表示
		if (gr.hasPlayer()) {
			dc.drawBitmap(bmpPlayer, mmx - prh, mmy - prh);
		}

		MyBullet blt;
		// 人狩り弾の表示
		dc.setColor(255,255,255);
		blt = gr.topDummy[0].next;
		while(blt != null) {
			final float x = (blt.x - BULLET_SIZE) * gameRate;
			final float y = (blt.y - BULLET_SIZE) * gameRate;
			dc.drawBitmap(bmpBullets[0][blt.clrIdx][0], x, y);
			blt = blt.next;
		}
		// 複数弾の表示
		blt = gr.topDummy[1].next;
		while(blt != null) {
			final float x = (blt.x - BULLET_SIZE) * gameRate;
			final float y = (blt.y - BULLET_SIZE) * gameRate;
			// Maps degrees to one of 128 image directions: 90 gives 32, and -45 gives -16, which
			// the mask turns into 112.
			final int d = ((int)(blt.direction * ResourceManager.DIRS_360)) & ResourceManager.DIRS_MASK;
			dc.drawBitmap(bmpBullets[1][blt.clrIdx][d], x, y);
			blt = blt.next;
		}
		// 爆発弾の表示
		blt = gr.topDummy[2].next;
		while(blt != null) {
			// Exploding-bullet images are larger, so they are offset by 2.5 bullet sizes instead
			// of one.
			final float x = (blt.x - BULLET_SIZE * 2.5f) * gameRate;
			final float y = (blt.y - BULLET_SIZE * 2.5f) * gameRate;
			dc.drawBitmap(bmpBullets[2][blt.clrIdx][0], x, y);
			blt = blt.next;
		}
		// レーザー弾の表示
		for (int i=0; i < GameRunner.LASER_MAX; i++) {
			blt = gr.topLaser[i].next;
			int len = 0;
			// Each laser is a chain of nodes gathered into pathx and pathy, which hold 32 points;
			// a curve needs at least two points and takes its color from the first node.
			while(blt != null) {
				final float ll = (blt.x - BULLET_SIZE) * gameRate;
				final float tt = (blt.y - BULLET_SIZE) * gameRate;
				pathx[len] = ll;
				pathy[len] = tt;
				blt = blt.next;
				len++;
			}
			if (len > 1) {
				int c = gr.topLaser[i].next.clrIdx;
				dc.drawCurve(pathx, pathy, len, BULLET_SIZE*gameRate, c);
			}
		}
	}

	private String bgmText = null;
	public void setBgmText(String bgmText) {
		this.bgmText = bgmText;
	}
}
