/*
 * Runs an HTTPS server on port 4883 that completes a token handoff in two requests. The OAuth
 * redirect to the TOKEN_URI_KEYWORD path carries the token only in the URL fragment, which the
 * browser does not send, so the handler answers with a script. That script reads the fragment and
 * navigates to /authttkk?authttkk=<token> on the same server. The second request has the token in
 * its query, so the handler uses restfb to fetch the user's name, a fixed page's like count and
 * the friend list, and stores the friends in HybridHttpServer's shared fields. run builds the TLS
 * context from a JKS key store and keeps the server alive by polling, as the plain task does.
 */
package net.pelnelor.socialnetwork;

import com.restfb.Connection;
import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.types.Page;
import com.restfb.types.User;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

class SSLHttpServerTask extends Task {
	
	
	/**
	 * Every request gets status 200; a path that matches neither branch gets an empty body.
	 */
	static class SSLHttpTaskHandler implements HttpHandler {
		
		/**
		 * Escapes the five HTML-special characters so names from Facebook cannot inject markup.
		 * For example, "A&B" becomes "A&amp;B". null is returned unchanged.
		 */
		private static String escapeHtml(String s) {
			if (null == s) {
				return null;
			}
			StringBuilder out = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
				}
			}
			return out.toString();
		}
		
		/**
		 * Builds its own client from the token and appends the escaped user name, the page's like
		 * count and the friend count to sb. The count covers only the entries of the connection's
		 * first page of data, and any exception from the Graph API calls propagates out of handle.
		 */
		public static void verify_Facebook_Access_Token_with_RestfbExample(String access_token, StringBuilder sb) {
			FacebookClient facebookClient = new DefaultFacebookClient(access_token);
			User user = facebookClient.fetchObject("me", User.class);
			Page page = facebookClient.fetchObject("cocacola", Page.class);
			sb.append("User name(facebookClient.fetchObject(\"me\", User.class)): " + escapeHtml(user.getName())+"<br/>");
			sb.append("Page likes of Cocacola (facebookClient.fetchObject(\"cocacola\", Page.class)): " + page.getLikes()+"<br/>");
			          
			Connection<User> myFriends = facebookClient.fetchConnection("me/friends", User.class, Parameter.with("fields", "id,email,name,picture")); 
			sb.append("Count of my friends: " + myFriends.getData().size()+"<br/>");
        }
		
		
        @Override
        public void handle(HttpExchange t) throws IOException {
        	
        	//first phase
        	String requri = ""+t.getRequestURI();
        	// only the path is logged, the query carries the access token
        	System.out.println("==== URI  ====" + t.getRequestURI().getPath());
        	
        	String response = "";
			// This is an exact, case-insensitive match, so the path plus any query string would
			// fall through; the fragment holding the token is never sent, so the redirect arrives
			// as the bare path.
			if (requri.length() > 0  && requri.equalsIgnoreCase("/" + Constant.TOKEN_URI_KEYWORD)) {
				Headers requestHeaders = t.getRequestHeaders();
        		response = "This is secure handler:\n";
        		response += "request:\n";
        		for (Map.Entry<String, List<String>> entry : requestHeaders.entrySet()) {
        			response += entry.getKey();
        			response += "\n";
        			for (String s : entry.getValue()) {
        				response += "\t";
        				response += s+"\n";
        			}
        		}
        		
        		response = "";
        		response += "<html><head>";
        		response += "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=8;FF=3;OtherUA=4\" />";
        		response += "</head><body>";
        		response += "<h1>Redirecting to auth process</h1>";
        		response+="<script language=\"javascript\" type=\"text/javascript\">";
        		// The URL text, fragment included, is written escaped, so it shows as text, never as markup.
        		response+="function writeText(s){document.write(String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;'));}";

        		response+="writeText(document.URL);";
        		
        		response+="document.write('</br>');";
        		response+="writeText(self.location);";
        		response+="document.write('</br>');";
        		response+="var var0 = ''.concat(self.location);";
        		response+="var var1=\"https://127.0.0.1:4883/authttkk?authttkk=\";";
        		response+="var vararr1=var0.split(\"#\");";
        		response+="var vararr2=vararr1[1].split(\"&\");";
        		response+="var vararr3=vararr2[0].split(\"=\");";
        		response+="var yourtoken=vararr3[1];";
        		response+="var var2=var1.concat(yourtoken);";
        		response+="writeText(var2);";
        		// The string form of setTimeout is evaluated in global scope, where var2 is
        		// visible because it was declared with var at the top level of the script.
        		response+="window.setTimeout('window.location=var2; ',4000);";
        		response+= "</script>";
				
        		response += "</body></html>";
        		// The page is all ASCII literals, so its char count equals the byte count written
        		// below.
        		t.sendResponseHeaders(200, response.length());
                OutputStream os = t.getResponseBody();
                os.write(response.getBytes());
                os.close();
                // Returning here keeps the exchange from reaching the shared send at the end,
                // which would send the headers a second time.
                return;
        	}
        	
			// contains matches "/authttkk" anywhere in the URI, query included.
			if (requri.length() > 0  && requri.contains("/authttkk")) {
				response = "";
				response += "<html><head>";
        		response += "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=8;FF=3;OtherUA=4\" />";
        		response += "</head><body>";
        		response += "<h1>auth phase</h1>";
				String second_uri = t.getRequestURI().toString();
				// Example: "/authttkk?authttkk=ABC" splits into "/authttkk?authttkk" and "ABC". A
				// URI with no "=" leaves one element and index 1 throws, while a token that itself
				// contains "=" is cut at that character.
				String access_token = (null == second_uri.split("=")? "" : second_uri.split("=")[1]);
	    		
				
				StringBuilder sb = new StringBuilder("");
				verify_Facebook_Access_Token_with_RestfbExample(access_token, sb);
								
				FacebookClient facebookClient = new DefaultFacebookClient(access_token);
				User user = facebookClient.fetchObject("me", User.class);
				Page page = facebookClient.fetchObject("cocacola", Page.class);
				sb.append("User name(facebookClient.fetchObject(\"me\", User.class)): " + escapeHtml(user.getName())+"<br/>");
				sb.append("Page likes of Cocacola (facebookClient.fetchObject(\"cocacola\", Page.class)): " + page.getLikes()+"<br/>");

				// friends_inited is written after myFriends, and both are volatile, so a thread
				// that reads true also sees the connection.
				HybridHttpServer.myFriends = facebookClient.fetchConnection("me/friends", User.class, Parameter.with("fields", "id,email,name,picture")); 
				 
				HybridHttpServer.friends_inited = true; 
				
				response += "\n";
				response += sb.toString();
				
				
				String url_lo = "https://www.facebook.com/logout.php";
							
				String logout_ref = "<a href=\"" + url_lo +"\"><alt=\"Logout\"/>Logout from FB </a>";
				
				response += "\n";
				response += logout_ref;
				response += "</body></html>";
				
			}
			
			// The length is taken from the encoded bytes because user names may be non-ASCII. For
			// an empty body a length of zero makes HttpExchange use chunked encoding, and closing
			// the stream ends it.
			byte[] body = response.getBytes();
			t.sendResponseHeaders(200, body.length);
            OutputStream os = t.getResponseBody();
			os.write(body);
            os.close();
        	
        }
    }
    
	
    @Override
    public void run() {
     
        HttpsServer httpsServer = null;
        try {
            InetSocketAddress address = new InetSocketAddress(4883);
            httpsServer = HttpsServer.create(address, 0);

            SSLContext sslContext = SSLContext.getInstance("TLS");

            // initialise the keystore
            char[] password = "xhttps".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            // If the resource is absent, getSystemResource returns null, and the resulting
            // NullPointerException ends run through the outer catch.
            String keyfn = ClassLoader.getSystemResource("xhttps.jks").getFile();
            FileInputStream fis = null;
			// Opening the path can fail, for example when the resource lies inside a jar; fis then
			// stays null and the stream fallback below is used.
			try {
				fis = new FileInputStream(keyfn);
			} catch (Exception allignorable) {
				;
			}
			
			if (null == fis) {
				try (InputStream keystream = getClass().getResourceAsStream("/xhttps.jks")) {
					ks.load(keystream, password); // fall back to the classpath stream when the file path can't be opened
				}
			} else {
				try {
					ks.load(fis, password);
				} finally {
					fis.close();
				}
			}

            // setup the key manager factory
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            // The same password unlocks both the store and its private key.
            kmf.init(ks, password);

            // setup the trust manager factory
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
            // The key store also serves as the trust store.
            tmf.init(ks);

            // setup the HTTPS context and parameters
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // The custom sslContext supplies the server's keys, while each connection's cipher
            // suites and protocols are copied from an engine of the JVM's default context.
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
                @Override
                public void configure(HttpsParameters params) {
                    try {
                        // initialise the SSL context
                        SSLContext c = SSLContext.getDefault();
                        SSLEngine engine = c.createSSLEngine();
                        params.setNeedClientAuth(false);
                        params.setCipherSuites(engine.getEnabledCipherSuites());
                        params.setProtocols(engine.getEnabledProtocols());

                        // get the default parameters
                        SSLParameters defaultSSLParameters = c.getDefaultSSLParameters();
                        engine.setSSLParameters(defaultSSLParameters);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            httpsServer.createContext("/", new SSLHttpTaskHandler());
            httpsServer.setExecutor(null); // creates a default executor
            httpsServer.start(); 
			// The loop exits when the thread is interrupted or either inherited stop flag is set;
			// the finally block then stops the server immediately.
			while (!Thread.interrupted() && !requestedStop && !otherStop) {
				// just keeping service running here
				try {
					TimeUnit.MILLISECONDS.sleep(200);
				} catch (InterruptedException ie) {
					throw ie;
				} catch (Exception any) {
					otherStop = true;  // nosonar
				}
			} 
        } catch (Exception e) {
        	System.out.println("e in https handler" + e);
        	return;
        } finally {
        	if (null != httpsServer) {
        		httpsServer.stop(0);
        	}
			
		}
    }
}
