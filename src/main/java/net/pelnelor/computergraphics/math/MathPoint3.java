package net.pelnelor.computergraphics.math;

/**
 * A point of three floats.
 */
public class MathPoint3 {
	protected float x;
	protected float y;
	protected float z;

	public MathPoint3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setXYZ(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * A new array, so changing it leaves the point as it is.
	 */
	public float[] getData() {
		return new float[] { x, y, z };
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
