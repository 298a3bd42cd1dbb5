/*
 * Pins down the math helpers' conventions: which modulo keeps the sign, and how the signed angle
 * and its no-angle value come out.
 */
package net.pelnelor.computergraphics.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathTest {

	@Test
	public void floatingModPutsNegativesInRangeWhereSurfaceKeepsTheSign() {
		assertEquals(115.02, MathConstants.floatingMod(475.02, 360), 1e-9);
		// Here -30 mod 360 gives 330, but Surface.floatingMod keeps it at -30.
		assertEquals(330.0, MathConstants.floatingMod(-30, 360), 1e-9);
		assertEquals(-30.0, Surface.floatingMod(-30, 360), 1e-9);
	}

	@Test
	public void angleIsSignedAboutTheReferenceAndAZeroVectorGivesNone() {
		MathVector3 x = new MathVector3(1f, 0f, 0f);
		MathVector3 y = new MathVector3(0f, 2f, 0f);
		MathVector3 z = new MathVector3(0f, 0f, 1f);
		// Turning x onto y about z gives +90 because x cross y points along z; the lengths do not
		// matter.
		assertEquals(90f, MathVector3.angleBetweenVWWithAnomalyDetection(x, y, z), 1e-4f);
		assertEquals(-90f, MathVector3.angleBetweenVWWithAnomalyDetection(y, x, z), 1e-4f);
		assertEquals(-1000f, MathVector3.angleBetweenVWWithAnomalyDetection(
				new MathVector3(0f, 0f, 0f), y, z), 0f);
	}
}
