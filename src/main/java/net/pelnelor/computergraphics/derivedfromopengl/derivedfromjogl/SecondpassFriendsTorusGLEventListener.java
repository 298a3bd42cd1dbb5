/*
 * Renders the second, detection pass as a JOGL listener. display clears the buffers, sets
 * projection and lookat from the camera shared with the visible pass, enables lighting and has
 * DrawableCollection draw the detectable objects. init sets the clear colour, depth test,
 * two-sided lighting and one light, and display reapplies most of that state every frame. init
 * must run before display or reshape, since both use the GLU it creates, and setGlcamera must be
 * called before the first display.
 */
package net.pelnelor.computergraphics.derivedfromopengl.derivedfromjogl;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.fixedfunc.GLLightingFunc;
import javax.media.opengl.fixedfunc.GLMatrixFunc;
import javax.media.opengl.glu.GLU;

import net.pelnelor.computergraphics.math.glcomputable.SimpleGLCamera;
import net.pelnelor.friendstorus.DrawableCollection;

/**
 * Event listener drawing the detectable objects with an orthographic projection.
 */
class SecondpassFriendsTorusGLEventListener implements GLEventListener {

	private GLU glu;

	/**
	 * The visible pass's camera, so both passes put each frame on the same pixels.
	 */
	private SimpleGLCamera glcamera;

	public void setGlcamera(SimpleGLCamera glcamera) {
		this.glcamera = glcamera;
	}

	// most initializations are re-done at each redraw
	// except light position

	// Values for open gl coord settings
	float orthoganal_clip_size2 = 10.0f;
	/**
	 * With these values, reshape's box spans -10 to 10 in x and y and 1 to 300 in depth.
	 */
	float orthoganal_clip_size = 10f;

	float eyex = 5f;
	float eyey = 10f;
	float eyez = 20f;
	float lookatx = 0f; // Center
	float lookaty = 0f; // Center
	float lookatz = 0f; // Center
	float NEAR_Z = 1f;
	float FAR_Z = 300f;
	float scale = 1f;

	public void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		glu = new GLU();

		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glShadeModel(GLLightingFunc.GL_SMOOTH);
		gl.glEnable(GL.GL_DEPTH_TEST);
		
		gl.glDisable(GL.GL_CULL_FACE);
		
		// Two-sided lighting also lights back faces, which can be seen because face culling is
		// disabled.
		gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1);
		
		float[] ambient = {0.2f, 0.2f, 0.2f, 1.0f};
		// w = 1 makes light 0 a positional light; its position is transformed by whatever
		// modelview matrix is current when init runs.
		float[] position = {1.0f, 10, 5.7f, 1.0f};
		float[] intensity = {1f,1f,1f,1.0f};
		float[] specColor = {1f,1f,1f,1.0f};
		
 		gl.glEnable(GL2.GL_LIGHTING);
		gl.glLightModelfv(GL2.GL_LIGHT_MODEL_AMBIENT, ambient, 0);
		gl.glEnable(GLLightingFunc.GL_LIGHT0);
		gl.glLightfv(GLLightingFunc.GL_LIGHT0,
				GLLightingFunc.GL_POSITION,
						position, 0);
		gl.glLightfv(GLLightingFunc.GL_LIGHT0,
				GLLightingFunc.GL_DIFFUSE,
				intensity, 0);
		gl.glLightfv(GLLightingFunc.GL_LIGHT0,
				GLLightingFunc.GL_SPECULAR,
				specColor, 0);
		// Colour material makes glColor calls set the material; objects with their own material,
		// such as IconCuboid, disable it inside pushed attributes.
		gl.glEnable(GLLightingFunc.GL_COLOR_MATERIAL);  
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		
	}

	public void dispose(GLAutoDrawable drawable) {

	}

	public void display(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();

		if (GLProfile.isAWTAvailable() && drawable instanceof GLJPanel
				&& !((GLJPanel) drawable).isOpaque()
				&& ((GLJPanel) drawable).shouldPreserveColorBufferIfTranslucent()) {
			// A translucent GLJPanel that preserves its colour buffer keeps its existing colours,
			// so only depth is cleared.
			gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
		} else {
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		}
		
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_CULL_FACE);

		gl.glShadeModel(GLLightingFunc.GL_SMOOTH);
		
		gl.glCullFace(GL.GL_FRONT);
		gl.glFrontFace(GL.GL_CCW);

		// for view
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		// Loading identity first means each frame's projection comes only from the camera,
		// replacing whatever reshape left.
		gl.glLoadIdentity();

		glcamera.applyProjection(gl, glu);
		gl.glScalef(scale, scale, scale);

		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		
		// for position (lookAt)
		gl.glLoadIdentity();
		
		glcamera.applyLookat(glu);
		gl.glEnable(GL2.GL_LIGHTING);
		
		DrawableCollection.getInstance().drawDetectable(drawable);
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
		GL2 gl = drawable.getGL().getGL2();
		gl.glViewport(x, y, width, height);
		
		// glOrtho multiplies onto the current matrix, and display reloads the projection from the
		// camera on every frame.
		gl.glOrtho(-orthoganal_clip_size,
						 orthoganal_clip_size,
						-orthoganal_clip_size2, orthoganal_clip_size2,
						NEAR_Z, FAR_Z);
		gl.glScalef(scale, scale, scale);
		 
		 
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glLoadIdentity();
		glu.gluLookAt(
				eyex, eyey, eyez,
				lookatx, lookaty, lookatz,
				0f, 1f, 0f);
		
		gl.glEnable(GL2.GL_LIGHTING);
	}
}
