/*
 * Numeric helpers and constants: a double modulo that folds negative remainders into [0, moduler),
 * degree to radian conversion and float near-equality within 0.000001; main prints three modulo
 * samples.
 */
package net.pelnelor.computergraphics.math;

public class MathConstants {

	public static void main(String[] args) {
		System.out.println(floatingMod(20, 360));
		System.out.println(floatingMod(475.02, 360));
		System.out.println(floatingMod(180000.0, 360));
	}

	/**
	 * Casting the quotient to int truncates toward zero, so the remainder keeps the sign of
	 * original and negatives get moduler added: 475.02 gives about 115.02, -30 gives 330.
	 */
	public static double floatingMod(double original, double moduler) {
		double v = (original - ((int) (original / moduler) * moduler));
		return v < 0 ? v + moduler : v;
	}


	public static double degreesToRadian(double degrees) {
		return PI * 2 * (degrees / 360);
	}

	public static final double PI = Math.atan(1) * 4;

	public static final int OUTPUTWIDTH = 16;

	public static final int FLOATING_PRECISION = 6;
	public static final double ZERO_VECTOR_NORMBOUD = 0.01;
	public static final int FLOAT_SIZE_IN_BYTES = 4;
	public static final int FLOAT_NUMBERS_IN_4X4 = 16;
	public static final double FLOATING_TOLERANCE = 0.000001;

	public static boolean isAlmost(float l, float r) {
		if (Math.abs(l - r) <= FLOATING_TOLERANCE) {
			return true;
		}
		return false;
	}

	public static boolean isAlmost(float l) {
		return isAlmost(l, 0);
	}
}
