package net.pelnelor.computergraphics.derivedfromopengl;

import javax.media.opengl.GL2;

/**
 * The x, y and z axes as red, green and blue lines from the origin, drawn without lighting.
 */
public class UnlightedAxis {
	public static final float LENGTH = 10f;

	/**
	 * The GL state is pushed and popped, so the caller's lighting and colour stay as they were.
	 */
	public static void draw(GL2 gl) {
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_TEXTURE_2D);
		gl.glBegin(GL2.GL_LINES);
		gl.glColor3f(1f, 0f, 0f);
		gl.glVertex3f(0f, 0f, 0f);
		gl.glVertex3f(LENGTH, 0f, 0f);
		gl.glColor3f(0f, 1f, 0f);
		gl.glVertex3f(0f, 0f, 0f);
		gl.glVertex3f(0f, LENGTH, 0f);
		gl.glColor3f(0f, 0f, 1f);
		gl.glVertex3f(0f, 0f, 0f);
		gl.glVertex3f(0f, 0f, LENGTH);
		gl.glEnd();
		gl.glPopAttrib();
	}
}
