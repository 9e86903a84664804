/*
 * Runs the game in a GL view that is its own renderer: it fits a 320-wide field to the screen,
 * builds one circle texture per color, starts the game runner's thread when the surface is
 * created, and each frame draws the first sprite at the runner's mx, my. Touch drags move mx, my
 * relative to where the finger went down, in field units.
 */
package jp.calverix.danhaku.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.calverix.danhaku.game.GameDrawer;
import jp.calverix.danhaku.game.GameRunner;

public class CustomGLSurfaceView extends GLSurfaceView implements
		GLSurfaceView.Renderer, GameDrawer {

	protected final static int BULLET_SIZE = 8;
	private final static int[] BULLET_COLOR = new int[] {
			0xffffffff, 0xffffaaaa, 0xffaaffaa, 0xffaaaaff
	};

	
	private GameRunner gr;
	private SpriteBullet[] spBlts = new SpriteBullet[BULLET_COLOR.length];



	private float screenWidth;
	private float screenHeight;
	private float gameRate = 1f;
	private float xOffset = 0f;
	private float yOffset = 0f;
	
	private Thread thread;

	private float tdx, tdy, tdmx, tdmy;

	private RectF rf = new RectF();


	public CustomGLSurfaceView(Context context, GameRunner gr) {
		super(context);
		this.gr = gr;
		gr.addGameDrawer(this);
		setRenderer(this);
		setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				// Moves are offsets from the finger and runner positions saved at ACTION_DOWN: a
				// press at x=100 with mx=50, then a move to x=130 at gameRate 1.5, gives mx = 50 +
				// 30/1.5 = 70.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					CustomGLSurfaceView.this.gr.mx = tdmx + ((event.getX() - tdx) / gameRate);
					CustomGLSurfaceView.this.gr.my = tdmy + ((event.getY() - tdy) / gameRate);
				}else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tdx = event.getX();
					tdy = event.getY();
					tdmx = CustomGLSurfaceView.this.gr.mx;
					tdmy = CustomGLSurfaceView.this.gr.my;
					// Returning true on the down event keeps the move events of this gesture
					// coming to this listener.
					b = true;
				}
				return b;
			}
		});
		getHolder().addCallback(this);
	}

	private Bitmap[] bmpBullets = new Bitmap[4];
	
	
	
	private float bw;
	private float bh;
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		GLU.gluOrtho2D(gl, 0, width, height, 0);

		screenWidth = width;
		screenHeight = height;
		float usableHeight = screenHeight * 8.0f / 10.0f;

		// Fits 320 by 374 field units into the width and the top 80% of the height; e.g. 720x800
		// gives min(2.25, 640/374 ≈ 1.71) = 1.71, and xOffset ≈ 86 centers the field.
		gameRate = Math.min(screenWidth/320, usableHeight/374);
		xOffset = (screenWidth - 320 * gameRate) / 2f;
		yOffset = screenHeight;
		bw = 16f * gameRate;
		bh = 16f * gameRate;
		// Texture size follows gameRate, so each size change deletes the old texture and builds a
		// new one; the loop runs to bmpBullets.length, which must equal the lengths of spBlts and
		// BULLET_COLOR.
		for (int i = 0; i < bmpBullets.length; i++) {
			if (spBlts[i] != null) {
				gl.glDeleteTextures(1, new int[] {spBlts[i].textureNo}, 0);
			}
			spBlts[i] = new SpriteBullet();
			spBlts[i].setTexture(gl, bw, bh, BULLET_COLOR[i]);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// 塗りつぶす色を選択。色は 0.0f - 1.0f で選択する
		gl.glClearColor(1f, 1f, 1f, 1f);

		// その他の設定
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gr.isAttached = true;
		thread = new Thread(gr);
		thread.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		gr.isAttached = false;
		// Blocks the calling thread, polling every 50 ms, until the game thread has ended, and
		// only then lets the surface go.
		while (thread != null && thread.isAlive()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.surfaceDestroyed(holder);
	}

	@Override
	public void doDraw() {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		float mmx = gr.mx * gameRate;
		float mmy = gr.my * gameRate;
		// glDrawTexfOES takes window coordinates with y pointing up, so y is measured down from
		// yOffset, the screen height.
		spBlts[0].draw(gl, xOffset + mmx, -mmy + yOffset);
	}

	@Override
	public boolean loaded() {
		return true;
	}
}
