/*
 * Base SurfaceView for the game's drawing: it registers itself for its own surface callbacks,
 * records the size the surface reports, and turns each doDraw() request from the runner into one
 * locked canvas that it hands to the subclass's doDraw(Canvas) and then posts.
 */
package jp.calverix.danhaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.calverix.danhaku.game.GameDrawer;

/**
 * Base surface; the game runner asks for each frame through doDraw(), and subclasses draw it in
 * doDraw(Canvas).
 */
public abstract class MySurface extends SurfaceView implements SurfaceHolder.Callback, GameDrawer {

	protected CanvasConnector dc = new CanvasConnector(new Paint());

	/** 画面の幅 */
	protected int screenWidth;
	/** 画面の高さ */
	protected int screenHeight;

	public MySurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering here is what makes surfaceChanged run, so screenWidth and screenHeight stay
		// 0 until the surface first reports a size.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 *  1フレームを描いて表示する．サーフェスの準備ができていないフレームは飛ばす．
	 */
	@Override
	public void doDraw() {
		final SurfaceHolder holder = getHolder();
		final Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		// The finally posts the canvas even when the subclass throws; a canvas left locked would
		// keep the surface from being locked for the next frame.
		try {
			doDraw(canvas);
		} finally {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 *  繰り返し可能な描写処理．
	 * @param canvas
	 */
	public abstract void doDraw(final Canvas canvas);
}
