/*
 * Drives the running program by dispatching synthetic mouse and key events straight to its GL
 * canvas on the event thread, then reads the shared DrawableCollection to see the effect. The
 * frame on top and its place on screen are computed here from the ring's angles and the camera,
 * not read back from GL, so the tests depend on the camera and frame sizes given in pixelOf's
 * comments. Picking happens later in a GL pass, so checks poll with waitFor or sleep.
 */
package net.pelnelor.friendstorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.media.opengl.GLAutoDrawable;

import net.pelnelor.computergraphics.derivedfromopengl.DetectableCuboid;
import net.pelnelor.computergraphics.derivedfromopengl.GLDetectable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window as FriendsTorus.main opens it, driven by AWT events on its canvas. Needs a display.
 */
public class FriendsTorusWindowTest {
	private static Component canvas;
	private final DrawableCollection dc = DrawableCollection.getInstance();

	@BeforeClass
	public static void startProgram() throws Exception {
		FriendsTorus.main(new String[0]);
		// The first child of the first frame is taken to be the GL canvas, which both the events
		// and invoke use.
		canvas = Frame.getFrames()[0].getComponent(0);
		Thread.sleep(2000);
	}

	@Before
	public void selectNothing() {
		dc.setCurrent_selected_photoid(-1);
	}

	@Test
	public void pressOnAFrameSelectsItAndOnTheBackgroundNothing() throws Exception {
		long front = frontmost();
		press(pixelOf(front));
		waitFor(() -> dc.getCurrent_selected_photoid() == front);
		assertEquals(front, dc.getCurrent_selected_photoid());

		dc.setCurrent_selected_photoid(-1);
		// Pixel (5, 5) near the corner is expected to be background, so the pick must leave the
		// selection at -1.
		press(new Point(5, 5));
		Thread.sleep(1000);
		assertEquals(-1, dc.getCurrent_selected_photoid());
	}

	@Test
	public void dragAroundTheCentreTurnsTheRing() throws Exception {
		long front = frontmost();
		Point before = pixelOf(front);
		float sigma = dc.sigma_delta;
		int cx = canvas.getWidth() / 2, cy = canvas.getHeight() / 2;
		// A quarter turn, clockwise on the screen.
		press(new Point(cx + 200, cy));
		mouse(MouseEvent.MOUSE_DRAGGED, new Point(cx + 141, cy + 141));
		mouse(MouseEvent.MOUSE_DRAGGED, new Point(cx, cy + 200));
		// The drag must add 90 degrees to the ring's accumulated rotation, within half a degree.
		assertEquals(90f, dc.sigma_delta - sigma, 0.5f);

		dc.setCurrent_selected_photoid(-1);
		press(before);
		Thread.sleep(1000);
		assertNotEquals(front, dc.getCurrent_selected_photoid());
		long now = frontmost();
		press(pixelOf(now));
		waitFor(() -> dc.getCurrent_selected_photoid() == now);
		assertEquals(now, dc.getCurrent_selected_photoid());
	}

	@Test
	public void aFrameSpansItsXBoundsAndShowsItsPhotoTheRightWayRound() throws Exception {
		long front = frontmost();
		// x runs from -1 to 1, y from -0.83 to 0.83: 0.9 right of the centre is still the frame.
		press(pixelOf(front, 0.9, 0));
		waitFor(() -> dc.getCurrent_selected_photoid() == front);
		assertEquals(front, dc.getCurrent_selected_photoid());

		BufferedImage photo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = photo.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 32, 64);
		g.setColor(Color.BLUE);
		g.fillRect(32, 0, 32, 64);
		Texture[] texture = new Texture[1];
		((GLAutoDrawable) canvas).invoke(true, d -> {
			texture[0] = AWTTextureIO.newTexture(d.getGLProfile(), photo, false);
			return true;
		});
		// Replaces the front frame's photo with a red left half and a blue right half, then gives
		// the window time to redraw.
		dc.setElement((int) front, texture[0], "Left red, right blue");
		Thread.sleep(1000);
		// The photo covers x from -0.4 to 0.4 on the front face at z 0.15.
		Point left = pixelOf(front, -0.2, 0.17), screen = canvas.getLocationOnScreen();
		Color shown = new Robot().getPixelColor(screen.x + left.x, screen.y + left.y);
		// A red pixel left of the centre means the photo is not mirrored.
		assertTrue(shown.toString(), shown.getRed() > 200 && shown.getBlue() < 50);
	}

	@Test
	public void f5WritesAPngOfTheWindow() throws Exception {
		int shots = shots().length;
		dispatch(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
		waitFor(() -> shots().length > shots);
		Thread.sleep(1000); // until the PNG is written out
		File[] after = shots();
		// Exactly one new file must appear; every matching PNG, older ones included, must have the
		// canvas's width, and each is deleted.
		assertEquals(shots + 1, after.length);
		for (File shot : after) {
			assertEquals(canvas.getWidth(), ImageIO.read(shot).getWidth());
			assertTrue(shot.delete());
		}
	}

	private static File[] shots() {
		return new File(".").listFiles((dir, name) -> name.matches("FriendsTorus\\d+\\.png"));
	}

	/**
	 * The id of the frame nearest the eye at (5, 10, 20), whose centre no other frame hides.
	 */
	long frontmost() {
		// Each frame's depth toward the eye is its ring position dotted with (5, 20) in x and z,
		// since the radius is common to all; for example, phi 76 degrees scores about 20.6, the
		// largest possible value.
		long best = -1;
		double bestDepth = -Double.MAX_VALUE;
		for (Map.Entry<Long, GLDetectable> e : dc.drawables.entrySet()) {
			double phi = Math.toRadians(((DetectableCuboid) e.getValue()).getTheta() + dc.sigma_delta);
			double depth = 5 * Math.cos(phi) + 20 * Math.sin(phi);
			if (depth > bestDepth) {
				bestDepth = depth;
				best = e.getKey();
			}
		}
		return best;
	}

	/**
	 * Where the centre of frame id shows: the camera looks from (5, 10, 20) at the origin, y up,
	 * orthographic 10 units each way.
	 */
	Point pixelOf(long id) {
		return pixelOf(id, 0, 0);
	}

	/**
	 * Where the point (dx, 0, dz) from the centre of frame id shows.
	 */
	Point pixelOf(long id, double dx, double dz) {
		double phi = Math.toRadians(((DetectableCuboid) dc.drawables.get(id)).getTheta() + dc.sigma_delta);
		// The frame's centre on the ring of radius R in the xz plane, shifted by dx and dz.
		double[] p = { dc.R * Math.cos(phi) + dx, 0, dc.R * Math.sin(phi) + dz };
		double[] f = { -5, -10, -20 };
		// Builds the camera's right and up axes from the view direction toward the origin and y
		// up, as gluLookAt does.
		double[] right = normalize(cross(f, new double[] { 0, 1, 0 }));
		double[] up = normalize(cross(right, f));
		// The projection is orthographic with a half-size of 10, so dividing by 10 maps the view
		// to -1..1; depth is ignored.
		double x = dot(p, right) / 10, y = dot(p, up) / 10;
		// Maps -1..1 to pixels and flips y because window rows count from the top; for example, x
		// 0.5 on an 800-pixel-wide canvas gives pixel 600.
		return new Point((int) ((x + 1) / 2 * canvas.getWidth()), (int) ((1 - y) / 2 * canvas.getHeight()));
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	private static double[] normalize(double[] a) {
		double n = Math.sqrt(dot(a, a));
		return new double[] { a[0] / n, a[1] / n, a[2] / n };
	}

	/**
	 * A press and a release at the same point, each dispatched synchronously on the event thread.
	 */
	static void press(Point p) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_RELEASED, p);
	}

	private static void mouse(int id, Point p) throws Exception {
		dispatch(new MouseEvent(canvas, id, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	private static void dispatch(AWTEvent e) throws Exception {
		EventQueue.invokeAndWait(() -> canvas.dispatchEvent(e));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 100 times, 100 ms apart, and returns quietly when time runs out, so
		// callers assert afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}
}
