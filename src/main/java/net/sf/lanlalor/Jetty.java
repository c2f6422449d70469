/*
 * Runs an embedded HTTPS-only Jetty server whose single handler relays the launchURL request
 * parameter to the local command server and returns that server's body, either raw or inside a
 * callback call. Configuration.init must run before startServer, because the port, key store
 * password and common domain are all read from Configuration. The Server is held in a static
 * field, so stop acts on the instance started last.
 */
package net.sf.lanlalor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.command.StepWiseRecorder;
import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.ssl.SSLHelper;
import net.sf.lanlalor.util.Utils;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.json.JSONException;

public class Jetty {

	private static Server server;

	public static void main(String[] args) throws Exception {
		Configuration.init();
		new Jetty().startServer();
	}

	


/**
 * The key store path comes from SSLHelper for "localhost", and the same SSL password unlocks both
 * the store and its keys. The connector listens one below Configuration.globalport (8888 gives
 * 8887), so it never takes the port that isCommandServer requires of relayed URLs.
 */
public void startServer() throws Exception
	{
	    server = new Server();
	    HttpConfiguration https_config = new HttpConfiguration();
	    https_config.addCustomizer(new SecureRequestCustomizer());
	    String fileWithPath=new SSLHelper().getTrustStoreFilePath("localhost");
	    
	    SslContextFactory sslContextFactory = new SslContextFactory();
	    sslContextFactory.setKeyStorePath(fileWithPath);
	    sslContextFactory.setKeyStorePassword(Configuration.getSSLPassword());
	    sslContextFactory.setKeyManagerPassword(Configuration.getSSLPassword());
	   	    
	    

	    // TLS is negotiated first and the decrypted stream is handed to HTTP/1.1, with
	    // SecureRequestCustomizer marking the requests as secure.
	    ServerConnector sslConnector = new ServerConnector(server,
	        new ConnectionFactory[] { new SslConnectionFactory(sslContextFactory, "http/1.1"),
	        new HttpConnectionFactory(https_config) });
	    sslConnector.setPort(Configuration.globalport -1);
	    server.setConnectors(new Connector[] { sslConnector });

	    Handler handler = new AbstractHandler()
	    {
	        @Override
	        public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
	                throws IOException, ServletException
	        {
	        	Jetty.this.service(request, response);
	            // Marks the request handled so Jetty adds no default 404 after service has written
	            // its reply.
	            baseRequest.setHandled(true);
	        }
	    };

	    server.setHandler(handler);
	    server.start();
	    
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{


		String launchURL=request.getParameter("launchURL");	
		String commandstring = request.getParameter("message");	
		// message goes to Driver before any URL check, so it is delivered even when the request is
		// later rejected; a JSONException there is only printed.
		if(commandstring !=null){
		try {
			Driver.setMessageForCompanion(commandstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}

		if(launchURL==null || "".equals(launchURL)){
			response.getWriter().println("<h1>Launch URL NOT FOUND</h1>");
			response.getWriter().close();
			return;
		}if(launchURL.contains("startNativeRecording")){
			// "+" and "-" are replaced with placeholders
			launchURL=launchURL.replaceAll("\\+", "OPKEYPLUS").replaceAll("\\-","OPKEYMINUS");	
		}

		String callback = StepWiseRecorder.callbackName(request.getParameter("callback"));

		try{		
			URL url=new URL(launchURL);
			// Only the command server's own commands are relayed
			if(!isCommandServer(url)){
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Launch URL is not a command of this recorder");
				return;
			}
			HttpURLConnection connection=(HttpURLConnection)url.openConnection();
			connection.setDefaultUseCaches(true);
			connection.setUseCaches(true);
			// Static switch for the whole JVM; it affects HttpURLConnection objects created after
			// this call, not only this relay.
			HttpURLConnection.setFollowRedirects(false);

			String method =  request.getMethod();
			// The relayed request reuses the caller's HTTP method; no request body or headers are
			// copied to it.
			connection.setRequestMethod(method);
			InputStream inputStreamFromHost=connection.getInputStream();


			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreamFromHost, "UTF8"));     
			StringBuilder out = new StringBuilder();
			String line;
			// readLine drops line terminators, so the lines are joined with nothing between them:
			// "a\nb" arrives as "ab".
			while ((line = reader.readLine()) != null) {
				out.append( line);

			}
			reader.close();
			String result = out.toString();


			response.setContentType("text/html");
			response.setCharacterEncoding("UTF-8");
			response.setStatus(HttpServletResponse.SC_OK);


			// With callback cb the body is escaped by Utils and sent as cb("..."); when
			// callbackName gave null it is sent raw. Either way the content type is text/html.
			response.getWriter().println(callback!= null ? callback + "(\"" + Utils.escapeDoubleQuotesAndBackSlashes(result) + "\")" : result); 
			response.getWriter().close();	

		}catch(Exception e){
			e.printStackTrace();
			// Any failure, such as a malformed URL, a refused connection or an error status raised
			// by getInputStream, becomes a 502 carrying the exception text.
			response.sendError(HttpServletResponse.SC_BAD_GATEWAY, e.toString());
		}
	}

	private static boolean isCommandServer(URL url) throws IOException {
		// Strips a trailing port, so "recorder.local:8888" becomes "recorder.local"; the port is
		// compared separately below.
		String commonhost = Configuration.getCommonDomain().replaceFirst(":[0-9]+$", "");
		return url.getProtocol().equals("http") && url.getPort() == Configuration.globalport
				&& (url.getHost().equalsIgnoreCase(commonhost) || InetAddress.getByName(url.getHost()).isLoopbackAddress());
	}



	/**
	 * If startServer never ran, server is null and the resulting NullPointerException is caught
	 * and printed like any other stop failure.
	 */
	public void stop()
	{
		try {
			server.stop();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
