/*
 * Tests the ring collection through its package-visible drawables map, which element() also
 * exposes to other packages: the spin warp, the colour keys used for picking, and the numbering
 * from 1 on each init.
 */
package net.pelnelor.friendstorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.pelnelor.computergraphics.derivedfromopengl.GLDetectable;

import org.junit.Test;

public class DrawableCollectionTest {

	/**
	 * The element the collection keeps under id, for tests in other packages.
	 */
	public static GLDetectable element(long id) {
		return DrawableCollection.getInstance().drawables.get(id);
	}

	@Test
	public void warpSpinningKeepsSmallRingsAndWarpsLargeOnes() {
		// These three cases fix the warp's outputs for a smaller and a larger last argument; the
		// first must be exact, and the others allow rounding.
		assertEquals(400.0, DrawableCollection.warpSpinning(0, 400, 20), 0);
		assertEquals(10.0, DrawableCollection.warpSpinning(0, 54, 40), 1e-9);
		assertEquals(170.0, DrawableCollection.warpSpinning(1, 134, 40), 1e-9);
	}

	@Test
	public void eachColourKeyNamesOneFrameAndAKeyWithoutAlphaNone() {
		DrawableCollection dc = DrawableCollection.getInstance();
		dc.init(4);
		Set<Long> ids = new HashSet<Long>();
		// Four frames take the keys 4080 to 4083 with the 0xFF alpha byte set; each key must name
		// exactly one frame, and together the keys must cover all four.
		for (int color = 4080; color < 4084; color++) {
			assertEquals(1, dc.getDetectableCandidates(0xff000000 | color).size());
			ids.addAll(dc.getDetectableCandidates(0xff000000 | color));
		}
		assertEquals(dc.drawables.keySet(), ids);
		// The same colour without the alpha byte matches nothing.
		assertTrue(dc.getDetectableCandidates(4080).isEmpty());
	}

	@Test
	public void everyFillNumbersItsFramesFromOne() {
		DrawableCollection dc = DrawableCollection.getInstance();
		dc.init(3);
		dc.init(5);
		assertEquals(new TreeSet<Long>(Arrays.asList(1L, 2L, 3L, 4L, 5L)),
				new TreeSet<Long>(dc.drawables.keySet()));
		for (long id = 1; id <= 5; id++) {
			assertEquals(id, element(id).getiD());
		}
	}
}
