/*
 * Runs the login pages of HybridHttpServer.start() against a stub process launched from stubs/,
 * and drives them as a browser would: plain HTTP for the first page and HTTPS for the rest. The
 * helpers are public and static so that the window tests can log in the same way. The checks cover
 * the redirect to the login dialog, the script that lifts the token out of the URL fragment, the
 * logged-in page with the user's name escaped, and the friends handed on to the ring.
 */
package net.pelnelor.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login pages of HybridHttpServer.start() against the Facebook stand-in in stubs/, which the
 * build's argLine points the JVM at.
 */
public class FacebookLoginTest {
	private static Process standIn;

	@BeforeClass
	public static void startServers() throws Exception {
		standIn = startStandIn();
		HybridHttpServer.start();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	@Test
	public void firstPageSendsTheBrowserToTheDialog() throws Exception {
		String page = get("http://127.0.0.1:8000/");
		assertTrue(page.contains("<h1>Please log in through Facebook</h1>"));
		assertTrue(page.contains("url=https://www.facebook.com/dialog/oauth?")
				&& page.contains("&redirect_uri=https://127.0.0.1:4883/friendstorus\""));
	}

	@Test
	public void redirectPageTakesTheTokenOutOfTheFragment() throws Exception {
		String page = get("https://127.0.0.1:4883/friendstorus");
		assertTrue(page.contains("var1=\"https://127.0.0.1:4883/authttkk?authttkk=\""));
		assertTrue(page.contains("var0.split(\"#\")"));
	}

	@Test
	public void authPageShowsTheUserEscapedAndHandsTheFriendsOn() throws Exception {
		String page = logIn("1003");
		// The angle brackets and ampersand in the name must come back as HTML entities.
		assertTrue(page, page.contains("Dana &lt;D&amp;D&gt; Fox<br/>"));
		assertTrue(page.contains("Page likes of Cocacola (facebookClient.fetchObject(\"cocacola\", Page.class)): 107329814"));
		assertTrue(page.contains("Count of my friends: 2<br/>"));
		assertTrue(page.contains("<a href=\"https://www.facebook.com/logout.php\">"));
		// Logging in also leaves the friends in HybridHttpServer's static fields, where the ring
		// picks them up.
		assertTrue(HybridHttpServer.friends_inited);
		assertEquals("Alice Wong", HybridHttpServer.myFriends.getData().get(0).getName());
	}

	@Test
	public void unknownTokenGetsNoPageAndOtherPathsAnEmptyOne() throws Exception {
		try {
			get("https://127.0.0.1:4883/authttkk?authttkk=unknown");
			fail("a page was sent");
		} catch (IOException expected) {
		}
		// Any other path answers with an empty body.
		assertEquals("", get("https://127.0.0.1:4883/elsewhere"));
	}

	/**
	 * Starts stubs/FacebookStandIn.java and waits for its port.
	 */
	public static Process startStandIn() throws Exception {
		File basedir = new File(System.getProperty("basedir"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FacebookStandIn.java")
				.directory(basedir).redirectErrorStream(true)
				.redirectOutput(new File(basedir, "target/standin.log")).start();
		for (int i = 0; i < 300; i++) {
			// Tries the stub's HTTPS port every 100 ms for up to 30 seconds, and the first
			// connection that opens ends the wait.
			try (Socket s = new Socket("127.0.0.1", 443)) {
				return p;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the stand-in did not start");
	}

	/**
	 * What a browser does: page 1, the dialog for that user, then page 3 with the token from the
	 * redirect's fragment.
	 */
	public static String logIn(String user) throws Exception {
		// Takes the dialog address from the first page: everything after url= up to the next
		// quote.
		String dialog = get("http://127.0.0.1:8000/").replaceAll("(?s).*url=([^\"]*)\".*", "$1");
		HttpURLConnection c = (HttpURLConnection) new URL(dialog + "&user=" + user).openConnection();
		// Redirects are not followed, so the Location header can be read; the token sits in its
		// fragment, between access_token= and the next ampersand.
		c.setInstanceFollowRedirects(false);
		String token = c.getHeaderField("Location").replaceAll(".*#access_token=([^&]*)&.*", "$1");
		return get("https://127.0.0.1:4883/authttkk?authttkk=" + token);
	}

	/**
	 * The body of a GET; 127.0.0.1 is trusted by the program's own xhttps.jks.
	 */
	public static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Only local HTTPS connections use the program's own keystore as their trust store; all
		// others use the JVM defaults.
		if (url.startsWith("https://127.0.0.1")) {
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(FacebookLoginTest.class.getResourceAsStream("/xhttps.jks"), "xhttps".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(ks);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSocketFactory());
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
