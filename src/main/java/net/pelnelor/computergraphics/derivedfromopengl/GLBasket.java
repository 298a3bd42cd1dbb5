/*
 * Wraps three fixed-function GL calls so that callers pass a MathPoint3 or MathVector3 instead of
 * separate floats.
 */
package net.pelnelor.computergraphics.derivedfromopengl;

import javax.media.opengl.GL2;

import net.pelnelor.computergraphics.math.MathPoint3;
import net.pelnelor.computergraphics.math.MathVector3;

/**
 * GL calls that take the math package's points and vectors.
 */
public class GLBasket {

	public static void glTranslatef(GL2 gl, MathPoint3 p) {
		gl.glTranslatef(p.getX(), p.getY(), p.getZ());
	}

	public static void glNormal3fv(GL2 gl, MathVector3 v) {
		gl.glNormal3fv(v.getData(), 0);
	}

	public static void glVertex3fv(GL2 gl, MathPoint3 p) {
		// getData builds a new three-float array on each call, and GL reads it from offset 0.
		gl.glVertex3fv(p.getData(), 0);
	}
}
