/*
 * Evaluates a proxy auto-config script with Rhino to choose proxies, returning either
 * java.net.Proxy lists for the ProxySelector contract or a Properties object holding proxyhost and
 * proxyport. The script is read from currentPacFile.pac under Dashboard.basepath and its helpers
 * from pacFunctions.js in the config directory. Both texts are kept in fields, and evalPac runs
 * them afresh on every lookup.
 */
package net.sf.lanlalor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.ui.Dashboard;
import net.sf.lanlalor.util.Utils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class PacProxySelector extends ProxySelector {

	private static final Logger logger = Logger.getLogger(PacProxySelector.class.getName());

	/**
	 * Stays null until a currentPacFile.pac has been found.
	 */
	private String pacFile;

	private String pacFunctions;

	

	/**
	 * Rereads both files on every call, so a freshly downloaded script takes effect. Returns null
	 * when no PAC URL is configured, when reading or evaluation fails, or when the first entry is
	 * DIRECT.
	 */
	public  Properties   getProxySettings(String url){

		String pacUrl= Configuration.getPacUrl();
		if ((pacUrl == null)||(pacUrl.equals(""))) {
			return null;
		}
		Properties tempproxy =null;
		try {

			File pacfile = new File(Dashboard.basepath+File.separator+"currentPacFile.pac");
			if(pacfile.exists())pacFile= Utils.readFileAsString(pacfile);
			pacFunctions = Utils.readFileAsString(Configuration.getConfigPath() + "/pacFunctions.js");

			tempproxy=parsePACData(pacFile,url);

		} catch (Exception e) {
			logger.info("Could not read proxy.pac file");			
			e.printStackTrace();
		}
		return tempproxy;


	}

	private static Properties  createProxyPropertiesObj(String proxyStmt) {
		String proxyDef = proxyStmt.trim();
		Properties prop=null;

		if (proxyStmt == null || proxyDef.toUpperCase().startsWith("DIRECT"))
		{
			System.out.println("***********DIRECT SETTINGS FOUND "+ proxyDef);
			return prop;
		}
		

		// substring(6) drops the keyword and its space, so "PROXY gw:3128" gives host gw and port
		// 3128, while "PROXY gw" falls back to port 80.
		String host = proxyDef.substring(6);
		Integer port = 80;
		int indexOfPort = host.indexOf(':');
		if (indexOfPort != -1) {
			port = Integer.parseInt(host.substring(indexOfPort + 1).trim());
			host = host.substring(0, indexOfPort).trim();
		}
		System.out.println("*******Proxy Found " + host + " Port " + port);

		InetSocketAddress addr = new InetSocketAddress(host, port);
		prop= new Properties();

		prop.setProperty("proxyhost", host);
		prop.setProperty("proxyport", port.toString());

		return prop;

	}


	public Properties parsePACData(String data, String url) {

		Properties tempproxy =null;
		try {
			Properties prop=new Properties();
			InputStream is;
			// proxyinfo is the file ProxyFinder writes; when it is missing, the error is printed
			// and evaluation still goes ahead.
			try {
				is = new FileInputStream(new File(Dashboard.basepath+File.separator+"proxyinfo"));
				prop.load( is );
				is.close();
				Dashboard.autoconfigurl=prop.getProperty("autoconfigurl");
			} catch (IOException e) {
				e.printStackTrace();
			}
			URI uri = new URI(url);
			String evaled = evalPac(uri.toString(), uri.getHost(), pacFile, pacFunctions);
			if (evaled == null) {
				return null;
			}
			// Only the first non-blank entry counts: "PROXY a:80; DIRECT" yields a:80, and a
			// result made only of separators falls through to null.
			String[] proxyArray = evaled.split(";");
			for (String proxyStmt : proxyArray) {
				if (proxyStmt.trim().length() > 0) {
					return createProxyPropertiesObj(proxyStmt);
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return tempproxy;
	}






	public static PacProxySelector getProxySelector() {
		PacProxySelector pps = new PacProxySelector();

		if (pps.init()) {
			return pps;
		} else {
			return null;
		}
	}

	/**
	 * An absent currentPacFile.pac is not a failure; only a missing PAC URL or a read error
	 * returns false.
	 */
	private boolean init() {
		String pacUrl= Configuration.getPacUrl();
		if ((pacUrl == null)||(pacUrl.equals(""))) {
			return false;
		}
		try {
			File pacfile = new File(Dashboard.basepath+File.separator+"currentPacFile.pac");
			if(pacfile.exists())pacFile= Utils.readFileAsString(pacfile);
			pacFunctions = Utils.readFileAsString(Configuration.getConfigPath() + "/pacFunctions.js");
		} catch (Exception e) {
			logger.info("Could not read proxy.pac file");
			return false;
		}
		return true;
	}

	/**
	 * Only logs the failure; the list that select returns is not changed by it.
	 */
	public void connectFailed(URI uri, SocketAddress socketAddress, IOException exception) {
		System.out.println("------------------Proxy Pac: Proxy Failed-------------");
		System.out.println("uri = " + uri);
		System.out.println("socketAddress = " + socketAddress);
		System.out.println("exception = " + exception);
		System.out.println("--------------------------------------------------------");
	}

	/**
	 * Every entry is kept in order: "PROXY a:8080; SOCKS b:1080; DIRECT" becomes HTTP a:8080,
	 * SOCKS b:1080, NO_PROXY. The host localhost always goes direct even though the script is
	 * evaluated first, and a failed evaluation also goes direct.
	 */
	public List<java.net.Proxy> select(URI uri) {
		List<java.net.Proxy> proxyList = new ArrayList<java.net.Proxy>();


		String evaled = evalPac(uri.toString(), uri.getHost(), pacFile, pacFunctions);
		if (evaled == null) {
			proxyList.add(java.net.Proxy.NO_PROXY);
			return proxyList;
		}
		if(!uri.getHost().equals("localhost")){
			String[] proxyArray = evaled.split(";");
			for (String proxyStmt : proxyArray) {
				if (proxyStmt.trim().length() > 0) {
					proxyList.add(createProxyObj(proxyStmt));
				}
			}
		}else {
			proxyList.add(java.net.Proxy.NO_PROXY);
			
		}

		return proxyList;
	}

	public static String evalPac(String url, String host, String pacFile, String pacFunctions) {
		// Each call builds a fresh scope, so nothing defined in one evaluation survives to the
		// next; Context.exit in finally balances this enter.
		Context cx = Context.enter();
		// The script gets no Java: dnsResolve and myIpAddress are its only host access
		ScriptableObject scope = cx.initSafeStandardObjects();
		// Binds the public static methods of this class by name, so dnsResolve and myIpAddress
		// must keep these names and signatures; DONTENUM hides them from script enumeration.
		scope.defineFunctionProperties(new String[] { "dnsResolve", "myIpAddress" }, PacProxySelector.class, ScriptableObject.DONTENUM);

		try {
			// The PAC runs before pacFunctions.js, so a function defined in both ends up as the
			// pacFunctions version.
			cx.evaluateString(scope, pacFile, "pac", 1, null);
			cx.evaluateString(scope, pacFunctions, "pacFunctions", 1, null);

			// Any exception, including a ClassCastException when the script returns something
			// other than a String, makes evalPac return null.
			String proxyResult = (String) cx.evaluateString(scope, "FindProxyForURL(" + Utils.quote(url) + ", "
					+ Utils.quote(host) + ")", "debug information", 1, null);
			return proxyResult;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			Context.exit();
		}
	}

	/** The host's IP address (dotted), or null when it cannot be resolved. */
	public static String dnsResolve(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (IOException e) {
			return null;
		}
	}

	public static String myIpAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			// Falls back to loopback text when the local host name cannot be resolved.
			return "127.0.0.1";
		}
	}

	private java.net.Proxy createProxyObj(String proxyStmt) 
	{
		String proxyDef = proxyStmt.trim();
		if (proxyStmt == null || proxyDef.toUpperCase().startsWith("DIRECT"))
		{
			System.out.println("******DIRECT COMMUNICATION FOUND");
			return java.net.Proxy.NO_PROXY;
		}
		

		java.net.Proxy.Type type = java.net.Proxy.Type.HTTP;
		// Only entries starting with SOCKS get the SOCKS type, and every other keyword becomes
		// HTTP. The six-character cut fits because "PROXY " and "SOCKS " are both six long.
		if (proxyDef.toUpperCase().startsWith("SOCKS")) {
			type = java.net.Proxy.Type.SOCKS;
		}
		String host = proxyDef.substring(6);
		Integer port = 80;
		int indexOfPort = host.indexOf(':');
		if (indexOfPort != -1) {
			port = Integer.parseInt(host.substring(indexOfPort + 1).trim());
			host = host.substring(0, indexOfPort).trim();
		}
		System.out.println("*******Proxy Found " + host + " Port " + port);
		SocketAddress addr = new InetSocketAddress(host, port);
		return new java.net.Proxy(type, addr);
	}



}
