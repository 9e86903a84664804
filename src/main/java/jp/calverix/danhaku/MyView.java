/*
 * Base for custom views: onDraw forwards each canvas to the subclass's doDraw, while a Handler, a
 * Paint with 24 px text and screen size fields are kept for subclasses.
 */
package jp.calverix.danhaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public abstract class MyView extends View {

	protected Handler handler = new Handler();
	
	protected Paint paint = new Paint();
	
	/** 画面の幅 */
	protected float screenWidth;
	/** 画面の高さ */
	protected float screenHeight;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(24f);
	}
	
	/**
	 *  描画コールする
	 */
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		this.doDraw(canvas);
	}
	
	/**
	 *  繰り返し可能な描写処理．
	 *  onDrawから呼び出される．
	 * @param canvas
	 */
	public abstract void doDraw(final Canvas canvas);
}
