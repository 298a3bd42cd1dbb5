/*
 * Starts the program: fills the shared torus elements, opens an 800 by 800 window holding an
 * OpenGL canvas, starts the HTTP server, attaches the two-pass render listener and repaints
 * through an animator at 20 frames per second. Closing the window stops the server, shuts down the
 * executor, cancels the tracked futures and exits.
 */
package net.pelnelor.friendstorus;

import com.jogamp.opengl.util.FPSAnimator;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

import net.pelnelor.computergraphics.derivedfromopengl.derivedfromjogl.TwopassFriendsTorusGLEventListener;
import net.pelnelor.socialnetwork.HybridHttpServer;

public class FriendsTorus {
	private static List<Future<?>> fl = new ArrayList<Future<?>>();
	private static ExecutorService exec = Executors.newCachedThreadPool();
	/**
	 * Called on window close before System.exit; cancel(true) interrupts tasks still running.
	 */
	public static void oncloseDoSomething(){
		HybridHttpServer.stop();
		exec.shutdown();
		for ( Future<?> f : fl) {
			f.cancel(true);
		}
	}
	
	public static void showThreadId(String arg) {
		System.out.println(arg+" Thread.currentThread().getId():"
				+Thread.currentThread().getId());
	}
	
	public static String status_message="Starting...";

	public static void main(String[] args) {
	/* sync drawable elements in the drawables pools */
		DrawableCollection.getInstance().init();
		GLProfile glp = GLProfile.getDefault();
		GLCapabilities caps = new GLCapabilities(glp);
		GLCanvas canvas = new GLCanvas(caps);
		
		showThreadId("Main() ");
		Frame frame = new Frame(
				"Friends Torus: social network in a new dimension");
		frame.setSize(800, 800);
		frame.add(canvas);
		frame.setVisible(true);
		
		
		HybridHttpServer.start();
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				oncloseDoSomething();
				System.exit(0);
			}
		});

		canvas.addGLEventListener(
				new TwopassFriendsTorusGLEventListener()
				);
		final FPSAnimator animator = new FPSAnimator(canvas, 20);
		animator.start();

	}
}
