package net.pelnelor.socialnetwork;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

public class HybridHttpServerTest {

	@Test
	public void startedAloneItServesTheLoginUntilStopIsTyped() throws Exception {
		Process standIn = FacebookLoginTest.startStandIn();
		InputStream stdin = System.in;
		PipedOutputStream typed = new PipedOutputStream();
		// Swapped before main starts, so the server reads "stop" from this pipe; the finally block
		// restores it.
		System.setIn(new PipedInputStream(typed));
		Thread server = new Thread(() -> HybridHttpServer.main(new String[0]));
		try {
			server.start();
			// A fixed wait for the server to bind before logging in.
			Thread.sleep(1000);
			assertTrue(FacebookLoginTest.logIn("1002").contains("Bruno Marsh<br/>"));

			typed.write("stop\n".getBytes());
			typed.flush();
			server.join(5000);
			Thread.sleep(500);
			try {
				FacebookLoginTest.get("http://127.0.0.1:8000/");
				fail("still serving after stop");
			} catch (IOException expected) {
			}
		} finally {
			System.setIn(stdin);
			standIn.destroy();
		}
	}
}
