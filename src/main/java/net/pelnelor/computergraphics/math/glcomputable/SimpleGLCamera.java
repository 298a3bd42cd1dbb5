package net.pelnelor.computergraphics.math.glcomputable;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

import net.pelnelor.computergraphics.math.MathPoint3;

/**
 * The user's point of view: an orthographic box 10 units each way from the line of sight (divided
 * by zoom), from near 1 to far 300, and an eye looking at a point with y up. One camera serves
 * both passes, so a frame lands on the same pixels in each.
 */
public class SimpleGLCamera {
	public static final float ORTHOGONAL_CLIP_SIZE = 10f;
	public static final float NEAR_Z = 1f;
	public static final float FAR_Z = 300f;

	protected MathPoint3 eye;
	protected MathPoint3 lookAt;
	protected float zoom;

	public SimpleGLCamera(MathPoint3 eye, MathPoint3 lookAt, float zoom) {
		this.eye = eye;
		this.lookAt = lookAt;
		this.zoom = zoom;
	}

	/**
	 * Multiplies the orthographic box onto the current matrix; the caller picks the matrix mode.
	 * The box keeps its shape whatever the screen's, as the picking pass expects.
	 */
	public void applyProjection(GL2 gl, GLU glu) {
		float size = ORTHOGONAL_CLIP_SIZE / zoom;
		gl.glOrtho(-size, size, -size, size, NEAR_Z, FAR_Z);
	}

	public void applyLookat(GLU glu) {
		glu.gluLookAt(eye.getX(), eye.getY(), eye.getZ(), lookAt.getX(),
				lookAt.getY(), lookAt.getZ(), 0f, 1f, 0f);
	}

	/**
	 * Nothing to keep: the box has the same size on every screen, as the picking pass draws it.
	 */
	public void setScreenWidthHeight(int width, int height) {
	}
}
