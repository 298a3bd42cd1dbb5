package net.pelnelor.socialnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

class PlainHttpServerTask  extends Task {

	static class PlainHttpTaskHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {	
        	
        	StringBuilder sb = new StringBuilder("");
        	sb.append("<h1>Please log in through Facebook</h1>");
        	// response_type=token makes Facebook return the token in the URL fragment of the
        	// redirect, which SSLHttpServerTask has to read with a script.
        	String fboauth = "https://www.facebook.com/dialog/oauth?client_id=" + Constant.FACEBOOK_APP_ID + "&scope=read_friendlists"
        			+ "&response_type=token" + "&redirect_uri=https://127.0.0.1:4883/" + Constant.TOKEN_URI_KEYWORD;
        	 	
        	sb.append("<meta http-equiv=\"refresh\" content=\"1; url="+fboauth+"\"> ");
            String echo = sb.toString();
        	t.sendResponseHeaders(200, echo.length());
            OutputStream os = t.getResponseBody();
            os.write(echo.getBytes());
            os.close();
        }
    }
	
    @Override
    public void run() {
       HttpServer server = null;
       try {
            server = HttpServer.create(new InetSocketAddress(8000), 0);
            server.createContext("/", new PlainHttpTaskHandler());
            server.setExecutor(null); // creates a default executor
            server.start();
			while (!Thread.interrupted() && !requestedStop && !otherStop) {
				try {
					TimeUnit.MILLISECONDS.sleep(200);
				} catch (InterruptedException ie) {
					// Rethrowing sends the interrupt to the outer catch, which returns after the
					// finally block has stopped the server.
					throw ie;
				} catch (Exception any) {
					otherStop = true;  // nosonar
				}
			} 
        } catch (Exception e) {
        	System.out.println("e in http handler" + e);
        	return;
        } finally {
        	if (null != server) {
        		// A delay of zero stops the server at once without waiting for open exchanges.
        		server.stop(0);
        	}
			
		}
    }
}
