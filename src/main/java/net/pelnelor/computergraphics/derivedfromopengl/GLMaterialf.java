/*
 * Holds the four material parameters of a lit surface, plus a few shared presets. applyFront loads
 * them into GL's front-face material state, which shades later lit geometry until another material
 * is applied. Colours are RGBA, and every preset uses alpha 1; shininess is the specular exponent,
 * which GL accepts from 0 to 128.
 */
package net.pelnelor.computergraphics.derivedfromopengl;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.fixedfunc.GLLightingFunc;

/**
 * A lit surface's colours: ambient, diffuse and specular RGBA, and the specular exponent.
 */
public class GLMaterialf {
	public static final GLMaterialf BRASS = new GLMaterialf(
			new float[] { 0.33f, 0.22f, 0.03f, 1f },
			new float[] { 0.78f, 0.57f, 0.11f, 1f },
			new float[] { 0.99f, 0.94f, 0.81f, 1f }, 27.9f);
	public static final GLMaterialf BLUE_SHINY = new GLMaterialf(
			new float[] { 0f, 0f, 0.2f, 1f },
			new float[] { 0.1f, 0.2f, 0.8f, 1f },
			new float[] { 0.8f, 0.8f, 0.9f, 1f }, 80f);
	public static final GLMaterialf RED_PLASTIC = new GLMaterialf(
			new float[] { 0.1f, 0f, 0f, 1f },
			new float[] { 0.6f, 0f, 0f, 1f },
			new float[] { 0.7f, 0.6f, 0.6f, 1f }, 32f);
	public static final GLMaterialf WHITE_SHINY = new GLMaterialf(
			new float[] { 0.3f, 0.3f, 0.3f, 1f },
			new float[] { 0.9f, 0.9f, 0.9f, 1f },
			new float[] { 1f, 1f, 1f, 1f }, 100f);
	public static final GLMaterialf GREY = new GLMaterialf(
			new float[] { 0.2f, 0.2f, 0.2f, 1f },
			new float[] { 0.5f, 0.5f, 0.5f, 1f },
			new float[] { 0.2f, 0.2f, 0.2f, 1f }, 10f);

	protected float[] ambient;
	protected float[] diffuse;
	protected float[] specular;
	protected float shininess;

	/**
	 * Keeps the given arrays themselves rather than copies, so changing an array afterwards
	 * changes the material and every user of a preset shares its arrays; each array needs at least
	 * four floats because glMaterialfv reads four.
	 */
	public GLMaterialf(float[] ambient, float[] diffuse, float[] specular,
			float shininess) {
		this.ambient = ambient;
		this.diffuse = diffuse;
		this.specular = specular;
		this.shininess = shininess;
	}

	/**
	 * Sets this material on front faces.
	 */
	public void applyFront(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// Only GL_FRONT is set, so back faces keep whatever material GL already had.
		gl.glMaterialfv(GL2.GL_FRONT, GLLightingFunc.GL_AMBIENT, ambient, 0);
		gl.glMaterialfv(GL2.GL_FRONT, GLLightingFunc.GL_DIFFUSE, diffuse, 0);
		gl.glMaterialfv(GL2.GL_FRONT, GLLightingFunc.GL_SPECULAR, specular, 0);
		gl.glMaterialf(GL2.GL_FRONT, GLLightingFunc.GL_SHININESS, shininess);
	}
}
