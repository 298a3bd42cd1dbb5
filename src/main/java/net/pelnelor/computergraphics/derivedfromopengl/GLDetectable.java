/*
 * Declares the base for drawable objects that can be drawn in a detection pass and that carry a
 * bounding sphere radius. Subclasses supply drawDetectable, glinit and initBoundingSphereRadius,
 * and the radius stays zero until initBoundingSphereRadius assigns it. computePixelPosition reads
 * the current modelview and projection matrices, composes them with a matrix built from
 * global_position on the modelview stack, and prints each stage. At the end it restores the GL
 * matrix and attribute state.
 */
package net.pelnelor.computergraphics.derivedfromopengl;

import java.nio.FloatBuffer;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.fixedfunc.GLMatrixFunc;

import net.pelnelor.computergraphics.math.MathMatrix;
import net.pelnelor.computergraphics.math.MathPoint3;

public abstract class GLDetectable extends Drawable {

	protected float boundingSphereRadius = 0f;
	
	public abstract void drawDetectable(GLAutoDrawable drawable);

	public float getBoundingSphereRadius() {
		return boundingSphereRadius;
	}
	
	public abstract void initBoundingSphereRadius();
	
	public abstract void glinit();
	

	public GLDetectable( MathPoint3 global_position ) {
		super(global_position);
		// Called once per instance during construction, after the Drawable constructor has run.
		initBoundingSphereRadius();
	}
	

	
	protected  MathPoint3 pixel_position = new MathPoint3(0f,0f,0f);

	/**
	 * Prints the modelview, projection and the point's transformed matrices for debugging.
	 */
	public void computePixelPosition(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// Saves all attribute groups, the matrix mode among them, so the pop at the end restores
		// the mode that is changed below.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		FloatBuffer matrix_storage_view = FloatBuffer.allocate(64);
		MathMatrix tmp_mathmatrix_0 = new MathMatrix(0);
		// Captures the current modelview matrix; this buffer is later reloaded as the view part of
		// the product.
		gl.glGetFloatv(GLMatrixFunc.GL_MODELVIEW_MATRIX, matrix_storage_view);
		tmp_mathmatrix_0.setData( matrix_storage_view);
		String tmps = tmp_mathmatrix_0.toString();
		System.out.println("GL_MODELVIEW_MATRIX:\n" + tmps);
		FloatBuffer tmp_matrix_storage_proj = FloatBuffer.allocate(64);
		gl.glGetFloatv(GLMatrixFunc.GL_PROJECTION_MATRIX, tmp_matrix_storage_proj);
		tmp_mathmatrix_0.setData( tmp_matrix_storage_proj);
		tmps = tmp_mathmatrix_0.toString();
		System.out.println("projection matrix :\n" + tmps);

		// The matrix mode is still modelview here, so this saves the caller's modelview matrix.
		// The identity load makes the next multiply yield the point's matrix alone.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);

		FloatBuffer tmp_matrix_storage_0 = FloatBuffer.allocate(64);
		
		tmp_mathmatrix_0.setVector3( global_position.getData());
		tmp_matrix_storage_0.put(tmp_mathmatrix_0.getData());
		// put advanced the buffer position past the data; rewinding lets glMultMatrixf read it
		// from the first element.
		tmp_matrix_storage_0.rewind();
		gl.glMultMatrixf(tmp_matrix_storage_0);
		
		FloatBuffer tmp_matrix_storage_result_0 = FloatBuffer.allocate(64);
		gl.glGetFloatv(GLMatrixFunc.GL_MODELVIEW_MATRIX, tmp_matrix_storage_result_0);
		tmp_mathmatrix_0.setData( tmp_matrix_storage_result_0);
		tmps = tmp_mathmatrix_0.toString();
		System.out.println("pointmatrix :\n" + tmps);
		
		matrix_storage_view.rewind();
		// GL post-multiplies, so the view is loaded and the point multiplied onto it: view × point,
		// and after the next step projection × view × point.
		gl.glLoadMatrixf(matrix_storage_view);
		gl.glMultMatrixf(tmp_matrix_storage_0);
		FloatBuffer tmp_matrix_storage_result_1 = FloatBuffer.allocate(64);
		gl.glGetFloatv(GLMatrixFunc.GL_MODELVIEW_MATRIX, tmp_matrix_storage_result_1);
		tmp_mathmatrix_0.setData( tmp_matrix_storage_result_1);
		tmps = tmp_mathmatrix_0.toString();
		System.out.println("Modelview matrix applied :\n" + tmps);
		
		
		tmp_matrix_storage_proj.rewind();
		gl.glLoadMatrixf(tmp_matrix_storage_proj);
		// The projection is loaded onto the modelview stack, so the composed result can be read
		// back through GL_MODELVIEW_MATRIX.
		gl.glMultMatrixf(tmp_matrix_storage_result_1);
		FloatBuffer tmp_matrix_storage_result_2 = FloatBuffer.allocate(64);
		gl.glGetFloatv(GLMatrixFunc.GL_MODELVIEW_MATRIX, tmp_matrix_storage_result_2);
		tmp_mathmatrix_0.setData( tmp_matrix_storage_result_2);
		tmps = tmp_mathmatrix_0.toString();
		System.out.println("Projection matrix applied :\n" + tmps);
		

		// Restores the modelview matrix saved before the products were built, so the caller's
		// later drawing is not affected.
		gl.glPopMatrix();
		gl.glPopAttrib();

	}
}
