package net.pelnelor.computergraphics.derivedfromopengl;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import net.pelnelor.computergraphics.math.MathPoint3;
import net.pelnelor.computergraphics.math.MathVector3;

/**
 * A box between its min and max bounds, placed on the ring at an angle theta, which the picking
 * pass draws flat in its colour index.
 */
public abstract class DetectableCuboid extends GLDetectable {
	protected float xmin, xmax, ymin, ymax, zmin, zmax;
	protected double theta;
	/**
	 * The ring's accumulated rotation when this box was last placed.
	 */
	protected float sigma_delta;
	/**
	 * The angle on the circle where the box stands, theta + sigma_delta after warpSpinning.
	 */
	protected double warpedAngle;
	protected GLMaterialf default_front_material = GLMaterialf.GREY;

	public DetectableCuboid(MathPoint3 global_position) {
		super(global_position);
	}

	public void setMinMax(float xmin, float xmax, float ymin, float ymax,
			float zmin, float zmax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
		this.zmin = zmin;
		this.zmax = zmax;
		initBoundingSphereRadius();
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public void setSigma_delta(float sigma_delta) {
		this.sigma_delta = sigma_delta;
	}

	public void setWarpedAngle(double warpedAngle) {
		this.warpedAngle = warpedAngle;
	}

	public void setGlobal_position(float x, float y, float z) {
		global_position.setXYZ(x, y, z);
	}

	public void setDefault_front_material(GLMaterialf default_front_material) {
		this.default_front_material = default_front_material;
	}

	/**
	 * Half the box's diagonal. It runs in the base constructor too, while the bounds are still 0.
	 */
	@Override
	public void initBoundingSphereRadius() {
		boundingSphereRadius = new MathVector3(xmax - xmin, ymax - ymin, zmax - zmin).norm2() / 2f;
	}

	/**
	 * Nothing to set up: the box is drawn in immediate mode.
	 */
	@Override
	public void glinit() {
	}

	/**
	 * A quad with the normal of its diagonals' cross product, as its textured twin in IconCuboid.
	 */
	public void drawRectangleWithNormal(GLDetectable gldetectable,
			GLAutoDrawable drawable, MathPoint3 pt0, MathPoint3 pt1,
			MathPoint3 pt2, MathPoint3 pt3) {
		GL2 gl = drawable.getGL().getGL2();
		MathVector3 normal = MathVector3.cross(MathVector3.minus(pt0, pt2),
				MathVector3.minus(pt1, pt3));
		normal.normalizeZeroifZero();
		gl.glBegin(GL2.GL_POLYGON);
		GLBasket.glNormal3fv(gl, normal);
		GLBasket.glVertex3fv(gl, pt0);
		GLBasket.glVertex3fv(gl, pt1);
		GLBasket.glVertex3fv(gl, pt2);
		GLBasket.glVertex3fv(gl, pt3);
		gl.glEnd();
	}

	/**
	 * The very box IconCuboid shows, at the same place and with the same corners, flat in the
	 * colour index with lighting and texturing off, so one read pixel names the box.
	 */
	@Override
	public void drawDetectable(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glPushMatrix();
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_TEXTURE_2D);
		GLBasket.glTranslatef(gl, global_position);
		gl.glColor4ub(colorindex[0], colorindex[1], colorindex[2], colorindex[3]);
		float h1 = Math.abs(ymax), h2 = Math.abs(ymin), l1 = Math.abs(xmin), l2 = Math.abs(xmax);
		float w1 = Math.abs(zmin), w2 = Math.abs(zmax);
		MathPoint3[] p = { new MathPoint3(l2, h1, -w1), new MathPoint3(l2, h1, w2),
				new MathPoint3(-l1, h1, w2), new MathPoint3(-l1, h1, -w1),
				new MathPoint3(l2, -h2, -w1), new MathPoint3(l2, -h2, w2),
				new MathPoint3(-l1, -h2, w2), new MathPoint3(-l1, -h2, -w1) };
		drawRectangleWithNormal(this, drawable, p[3], p[2], p[1], p[0]);
		drawRectangleWithNormal(this, drawable, p[2], p[3], p[7], p[6]);
		drawRectangleWithNormal(this, drawable, p[0], p[1], p[5], p[4]);
		drawRectangleWithNormal(this, drawable, p[0], p[4], p[7], p[3]);
		drawRectangleWithNormal(this, drawable, p[2], p[6], p[5], p[1]);
		drawRectangleWithNormal(this, drawable, p[4], p[5], p[6], p[7]);
		gl.glPopMatrix();
		gl.glPopAttrib();
	}
}
