package net.pelnelor.computergraphics.math;

/**
 * A vector of three floats. Being a MathPoint3, a sum can be kept as a point.
 */
public class MathVector3 extends MathPoint3 {

	public MathVector3(float x, float y, float z) {
		super(x, y, z);
	}

	public MathVector3(MathPoint3 p) {
		super(p.getX(), p.getY(), p.getZ());
	}

	public static MathVector3 minus(MathPoint3 a, MathPoint3 b) {
		return new MathVector3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static MathVector3 plus(MathPoint3 a, MathPoint3 b) {
		return new MathVector3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static MathVector3 scale(MathPoint3 v, float f) {
		return new MathVector3(v.x * f, v.y * f, v.z * f);
	}

	public static MathVector3 cross(MathPoint3 a, MathPoint3 b) {
		return new MathVector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z,
				a.x * b.y - a.y * b.x);
	}

	/**
	 * The length of the vector.
	 */
	public float norm2() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Scales the vector to unit length. A vector shorter than ZERO_VECTOR_NORMBOUD becomes the
	 * zero vector.
	 */
	public void normalizeZeroifZero() {
		float n = norm2();
		if (n < MathConstants.ZERO_VECTOR_NORMBOUD) {
			setXYZ(0f, 0f, 0f);
		} else {
			setXYZ(x / n, y / n, z / n);
		}
	}

	/**
	 * The signed angle in degrees that turns v1 onto v2 about vref: positive where v1 x v2 points
	 * along vref. Either vector shorter than ZERO_VECTOR_NORMBOUD gives no angle, which is
	 * reported as -1000.
	 */
	public static float angleBetweenVWWithAnomalyDetection(MathVector3 v1,
			MathVector3 v2, MathVector3 vref) {
		float n1 = v1.norm2();
		float n2 = v2.norm2();
		if (n1 < MathConstants.ZERO_VECTOR_NORMBOUD
				|| n2 < MathConstants.ZERO_VECTOR_NORMBOUD) {
			return -1000f;
		}
		double cos = (v1.x * v2.x + v1.y * v2.y + v1.z * v2.z) / (n1 * n2);
		double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cos))));
		MathVector3 c = cross(v1, v2);
		if (c.x * vref.x + c.y * vref.y + c.z * vref.z < 0) {
			angle = -angle;
		}
		return (float) angle;
	}
}
