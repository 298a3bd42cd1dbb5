/*
 * Checks through package access that DrawableCollection hands a photo and a title to the cuboid it
 * draws, and that a ring filled after a turn keeps its angles; title() exposes the drawn title to
 * tests in other packages.
 */
package net.pelnelor.computergraphics.derivedfromopengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jogamp.opengl.util.texture.Texture;

import javax.media.opengl.GL;

import net.pelnelor.friendstorus.DrawableCollection;
import net.pelnelor.friendstorus.DrawableCollectionTest;

import org.junit.Test;

public class IconCuboidTest {

	/**
	 * The title the cuboid draws, for tests in other packages.
	 */
	public static String title(GLDetectable cuboid) {
		return ((IconCuboid) cuboid).title;
	}

	@Test
	public void setElementReachesTheTextureAndTitleTheCuboidDraws() {
		DrawableCollection.getInstance().init(3);
		Texture photo = new Texture(GL.GL_TEXTURE_2D);
		DrawableCollection.getInstance().setElement(2, photo, "Ann Lee");
		IconCuboid cuboid = (IconCuboid) DrawableCollectionTest.element(2);
		assertSame(photo, cuboid.texture);
		assertEquals("Ann Lee", cuboid.title);
	}

	@Test
	public void aRingFilledAfterATurnStaysInPlaceOnTheNextTurn() {
		DrawableCollection dc = DrawableCollection.getInstance();
		// Turns the ring before filling it, so init places the boxes after a turn.
		dc.torus_delta_rotate(90f);
		dc.init(4);
		double placed = ((DetectableCuboid) DrawableCollectionTest.element(1)).warpedAngle;
		// After a zero turn, the box's angle must equal its first placement reduced modulo 360.
		dc.torus_delta_rotate(0f);
		assertEquals(placed % 360, ((DetectableCuboid) DrawableCollectionTest.element(1)).warpedAngle, 1e-3);
	}
}
