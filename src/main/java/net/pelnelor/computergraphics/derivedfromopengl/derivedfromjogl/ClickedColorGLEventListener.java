package net.pelnelor.computergraphics.derivedfromopengl.derivedfromjogl;

import java.nio.ByteBuffer;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

import net.pelnelor.friendstorus.DrawableCollection;

/**
 * Runs on the offscreen drawable after the second pass has drawn every frame in its colour index:
 * reads the pixel under the last press and selects the frame of that colour.
 */
class ClickedColorGLEventListener implements GLEventListener {

	/**
	 * The pending press in window pixels, origin top left; an x below 0 means none.
	 */
	private float clickx = -1f;
	private float clicky = -1f;

	public void setClickpoint(float x, float y, float z) {
		this.clickx = x;
		this.clicky = y;
	}

	public void init(GLAutoDrawable drawable) {
	}

	public void dispose(GLAutoDrawable drawable) {
	}

	public void display(GLAutoDrawable drawable) {
		if (clickx < 0f) {
			return;
		}
		int x = (int) clickx;
		// GL's rows count from the bottom.
		int y = drawable.getHeight() - 1 - (int) clicky;
		clickx = -1f;
		GL gl = drawable.getGL();
		ByteBuffer pixel = ByteBuffer.allocateDirect(4);
		gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
		gl.glReadPixels(x, y, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixel);
		// The key as DrawableCollection makes it: the 0xFF alpha byte over the 24-bit colour.
		int color = 0xff000000 | ((pixel.get(0) & 0xFF) << 16)
				| ((pixel.get(1) & 0xFF) << 8) | (pixel.get(2) & 0xFF);
		List<Long> candidates = DrawableCollection.getInstance().getDetectableCandidates(color);
		System.out.println("Clicked color " + Integer.toHexString(color) + ": " + candidates);
		if (!candidates.isEmpty()) {
			DrawableCollection.getInstance().setCurrent_selected_photoid(candidates.get(0));
		}
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
	}
}
