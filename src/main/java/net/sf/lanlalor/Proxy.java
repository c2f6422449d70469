/*
 * Starts the program and runs its command server. main sets the install folder, loads the
 * settings, installs the PAC proxy selector when there is one, and registers a shutdown hook. It
 * then starts the command server on the configured port and the Jetty server, and last launches
 * the JavaFX UI, which blocks until the UI exits. The command server turns each
 * /_s_/dyn/Class_method request into an HttpRequest, runs that public method by reflection on a
 * new instance, and copies the returned HttpResponse onto the servlet response.
 */
package net.sf.lanlalor;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.util.Map;

import javafx.application.Application;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.request.HttpRequest;
import net.sf.lanlalor.response.HttpResponse;
import net.sf.lanlalor.ui.CompaninoUI;
import net.sf.lanlalor.ui.Dashboard;
import net.sf.lanlalor.util.Utils;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * The program's start and its command server: /_s_/dyn/Class_method calls that public method of
 * net.sf.lanlalor.command.Class (a class name with dots is taken as given) with the request.
 */
public class Proxy {
	private static final String COMMAND_PATH = "/_s_/dyn/";

	public static void main(String[] args) throws Exception {
		// Set the install folder first: Configuration.init resolves config/settings.properties
		// against it.
		Dashboard.basepath = args.length > 0 ? args[0] : System.getProperty("user.dir");
		Configuration.init();
		PacProxySelector pacProxySelector = PacProxySelector.getProxySelector();
		if (pacProxySelector != null) ProxySelector.setDefault(pacProxySelector);
		Runtime.getRuntime().addShutdownHook(new Thread(new ResetProxy()));
		// globalport holds the value init just read from the "port" setting, so this call must
		// follow init.
		startCommandServer(Configuration.globalport);
		// A failing Jetty start is only printed, and the UI still launches.
		try {
			new Jetty().startServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Application.launch(CompaninoUI.class);
	}

	public static boolean isMac() {
		return Utils.isMac();
	}

	static Server startCommandServer(int port) throws Exception {
		Server server = new Server(port);
		server.setHandler(new AbstractHandler() {
			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException {
				// Every request is marked handled here, so even a 404 is answered by this handler
				// alone.
				baseRequest.setHandled(true);
				if (!target.startsWith(COMMAND_PATH)) {
					response.sendError(404);
					return;
				}
				// When several cookies carry the session name, the last one wins.
				String sessionCookie = null;
				if (request.getCookies() != null) {
					for (Cookie cookie : request.getCookies()) {
						if (cookie.getName().equals(HttpRequest.SESSION_NAME)) sessionCookie = cookie.getValue();
					}
				}
				// The body is read in full before the command runs, because HttpRequest parses
				// form-encoded bodies in its constructor.
				HttpRequest httpRequest = new HttpRequest(request.getQueryString(), request.getInputStream().readAllBytes(),
						request.getContentType(), sessionCookie);
				HttpResponse httpResponse;
				try {
					httpResponse = runCommand(target.substring(COMMAND_PATH.length()), httpRequest);
				} catch (Throwable e) {
					// Method.invoke wraps a command's own exception in InvocationTargetException;
					// unwrapping it lets the 500 body carry the command's message.
					if (e instanceof InvocationTargetException) e = e.getCause();
					e.printStackTrace();
					response.setStatus(500);
					response.setContentType("text/plain; charset=UTF-8");
					response.getWriter().print(e.getMessage() != null ? e.getMessage() : e.toString());
					return;
				}
				// The cookie is set only when the command called session(); usedSession stays null
				// otherwise. A failed command has already returned, so it never sets the cookie.
				if (httpRequest.usedSession() != null) {
					response.addHeader("Set-Cookie", HttpRequest.SESSION_NAME + "=" + httpRequest.usedSession().id() + "; Path=/");
				}
				// A null answer leaves only the session cookie, if any, on the response.
				if (httpResponse == null) return;
				response.setStatus(httpResponse.status());
				for (Map.Entry<String, String> header : httpResponse.headers().entrySet()) {
					response.setHeader(header.getKey(), header.getValue());
				}
				response.getOutputStream().write(httpResponse.data());
			}
		});
		server.start();
		return server;
	}

	private static HttpResponse runCommand(String command, HttpRequest request) throws Exception {
		// The '_' is searched only after the last dot, so package names may hold underscores.
		// Example: "Player_nextStep" has no dot, so the search starts at 0 and finds '_' at 6,
		// giving class Player and method nextStep. For "a.b.C_m" the search starts at 4 and finds
		// '_' at 5, giving class "a.b.C".
		int separator = command.indexOf('_', command.lastIndexOf('.') + 1);
		if (separator < 0) throw new IllegalArgumentException("Not a command: " + command);
		String className = command.substring(0, separator);
		if (className.indexOf('.') < 0) className = "net.sf.lanlalor.command." + className;
		Class<?> commandClass = Class.forName(className);
		// Only a public method whose single parameter is HttpRequest matches, and each call gets a
		// fresh instance from the no-argument constructor.
		Method method = commandClass.getMethod(command.substring(separator + 1), HttpRequest.class);
		return (HttpResponse) method.invoke(commandClass.getDeclaredConstructor().newInstance(), request);
	}
}
