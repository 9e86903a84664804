/*
 * Builds one circle texture and draws it through the OES draw-texture path: setTexture renders the
 * circle into a bitmap, uploads it and records the crop rectangle and size. draw uses that
 * texture, so it must come after setTexture on the same GL context.
 */
package jp.calverix.danhaku.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class SpriteBullet {

	public int textureNo;
	int texX, texY, texWidth, texHeight;
	float posZ;
	float width;
	float height;
	
	
	private int[] rect = new int[4];

	public void setTexture(GL10 gl, float bw, float bh, int color) {
		Bitmap bitmap = Bitmap.createBitmap((int)Math.ceil(bw), (int)Math.ceil(bh), Bitmap.Config.ARGB_8888);
		
		Canvas cv = new Canvas(bitmap);

		Paint p = new Paint();
		p.setColor(color);

		// The circle has a fixed radius of BULLET_SIZE pixels centered in the bitmap, so at
		// gameRate 1.5 a 24x24 bitmap holds a 16-pixel circle, and a bitmap under 16 pixels clips
		// it.
		RectF rf = new RectF(bw/2f - CustomGLSurfaceView.BULLET_SIZE, bh/2f - CustomGLSurfaceView.BULLET_SIZE, 
				bw/2f + CustomGLSurfaceView.BULLET_SIZE, bh/2f + CustomGLSurfaceView.BULLET_SIZE);
		cv.drawOval(rf, p);

		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		int[] textureID = new int[1];
		gl.glGenTextures(1, textureID, 0);
		textureNo = textureID[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		// crop rectangle flipped vertically
		texX = 0;
		texY = bitmap.getHeight();
		texWidth = bitmap.getWidth();
		texHeight = -bitmap.getHeight();

		posZ = 0;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// texImage2D has already copied the pixels into GL, so the bitmap can be freed here.
		bitmap.recycle();
	}

	public void draw(GL10 gl, float x, float y) {
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);

		rect[0] = texX;
		rect[1] = texY;
		rect[2] = texWidth;
		rect[3] = texHeight;

		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES, rect, 0);

		((GL11Ext) gl).glDrawTexfOES(x, y, posZ, width, height);

		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
}
