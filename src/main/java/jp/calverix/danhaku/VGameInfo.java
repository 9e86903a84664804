/*
 * Draws the in-game status panel: a background bitmap scaled to the view height, with lives,
 * score, draw rate and game rate shown beside it as digit bitmaps. A GameRunner is attached
 * through setGameRunner, which registers this view as one of its drawers. The no-argument doDraw
 * throttles redraw requests to one per 100 ms, and the Canvas overload reads the runner's fields.
 */
package jp.calverix.danhaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.text.DecimalFormat;

import jp.calverix.danhaku.game.GameDrawer;
import jp.calverix.danhaku.game.GameRunner;

public class VGameInfo extends MyView implements GameDrawer {

    private static final int FONT_SIZE = 48;
	/**
	 * Time in ms at which the next redraw may be requested; starts at construction time.
	 */
	private long nextDraw = 0L;
    private DecimalFormat df;
    private GameRunner gr;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public VGameInfo(Context context, AttributeSet attrs) {
        super(context, attrs);

        df = new DecimalFormat("0000.0");

        // 背景設定
        setBackgroundColor(Color.rgb(32, 28, 28));

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(FONT_SIZE);

        paint.setAntiAlias(true);
        nextDraw = System.currentTimeMillis();

    }
    
    public void setGameRunner(GameRunner gr) {
    	this.gr = gr;
    	gr.addGameDrawer(this);
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Height is capped at 400 px, and every position scales from a 347-unit layout, so with h
        // = 347 the panel is 295 wide and the digits start at x = 295.
        float h = Math.min(400, getHeight());

        RectF rf = new RectF(0, 0, 295 * h / 347, h);
        // 本体を描画
        canvas.drawBitmap(ResourceManager.bmpScores, ResourceManager.rScSrc, rf, paint);

        float left = (295 * h / 347);
        // Without a runner, only the background is drawn.
        if(gr == null) {
            return;
        }

        // ライフ数を描画
        int[] lifes = toArray(gr.life, 5);
        drawText(canvas, lifes, left,  17 * h / 347, h);

        // スコアを描画
        int[] scores = toArray(gr.score / 6, 5);
        drawText(canvas, scores, left,  102 * h / 347, h);

        // 描画FPSを描画
        int[] dfps = toArray(gr.printDrawFps, 5);
        drawText(canvas, dfps, left,  187 * h / 347, h);

        // ゲームFPSを描画
        int[] gfps = toArray(gr.printGameFps, 5);
        drawText(canvas, gfps, left,  272 * h / 347, h);

    }

    /**
     * Splits val into keta decimal digits, least significant first; negatives become 0 and higher
     * digits are dropped, so 1234 gives [4,3,2,1,0] and 123456 gives [6,5,4,3,2].
     */
    private static int[] toArray(int val, int keta) {
        int[] result = new int[keta];

        if(val < 0) {
            val = 0;
        }
        for(int i = 0; i < keta; i ++) {
            result[i] = val % 10;
            val = val / 10;
        }
        return result;

    }
    private void drawText(Canvas canvas, int[] val, float x, float y, float h) {
        boolean print = false;
        // Walks from the most significant digit, skipping leading zeros but always drawing the
        // units digit. Each digit keeps a fixed column h/8 wide, so [4,3,2,1,0] leaves column 0
        // blank and draws 1234 right-aligned, while 0 draws one digit in column 4.
        for(int i = val.length; i != 0; i--) {
            if(val[i-1] == 0 && !print && i-1 != 0) {
                continue;
            }
            // 画像の描画位置を設定
            RectF rDst = new RectF(x + h * (val.length - i)/ 8,  y, x + h * (val.length - i + 1) / 8, y + 60 * h / 347);
            // 画像描画
            canvas.drawBitmap(ResourceManager.bmpNum[val[i-1]], ResourceManager.rNumSrc, rDst, paint);

            print = true;
        }

    }
    @Override
	public void doDraw() {
		long current = System.currentTimeMillis();
		// nextDraw advances by 100 instead of being reset from the current time, so after a delay
		// each call fires until it has caught up.
		if(nextDraw <= current) {
	    	nextDraw += 100;
	        // invalidate is posted through handler, so it runs on that handler's thread rather
	        // than on the caller's.
	        handler.post(new Runnable() {
	        	public void run() {
	        		invalidate();
	        	}
	        });
		}
	}

	@Override
	public boolean loaded() {
		return true;
	}
}
