/*
 * Runs end to end through the open window: a login hands its friends on, the ring is rebuilt with
 * one frame per friend showing that friend's photo and name in order, and a press on the frontmost
 * frame selects it.
 */
package net.pelnelor.friendstorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import net.pelnelor.computergraphics.derivedfromopengl.IconCuboidTest;
import net.pelnelor.socialnetwork.FacebookLoginTest;

import org.junit.Test;

/**
 * The open window rebuilds its ring from the friends that a login hands on. Needs a display.
 */
public class FriendsRingTest {

	@Test
	public void loginRebuildsTheRingWithTheFriendsPhotosAndNames() throws Exception {
		Process standIn = FacebookLoginTest.startStandIn();
		try {
			FriendsTorusWindowTest.startProgram();
			FacebookLoginTest.logIn("1002");
			DrawableCollection dc = DrawableCollection.getInstance();
			// waitFor returns after ten seconds even when the condition is unmet, so the asserts
			// below report the failure.
			FriendsTorusWindowTest.waitFor(() -> TextureCollection.getInstance().getSize() == 3);
			assertEquals(3, dc.getSize());
			String[] names = { "Alice Wong", "Dana <D&D> Fox", "Carlos Reyes" };
			for (int id = 1; id <= 3; id++) {
				assertNotNull(TextureCollection.getInstance().getATexture(id));
				// Frame id holds friend id-1, following TextureCollection's numbering.
				assertEquals(names[id - 1], IconCuboidTest.title(dc.drawables.get((long) id)));
			}

			FriendsTorusWindowTest test = new FriendsTorusWindowTest();
			long front = test.frontmost();
			FriendsTorusWindowTest.press(test.pixelOf(front));
			FriendsTorusWindowTest.waitFor(() -> dc.getCurrent_selected_photoid() == front);
			assertEquals(front, dc.getCurrent_selected_photoid());
		} finally {
			standIn.destroy();
		}
	}
}
