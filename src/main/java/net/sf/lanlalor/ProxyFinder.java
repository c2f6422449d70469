/*
 * Reads the Windows proxy settings through WinRegistry and asks the JVM's system-proxy selector
 * which proxy serves http, then https, requests to a fixed probe site. Lines of
 * tools/proxy.properties are rewritten to match. After both passes it starts
 * tools/proxy_config.exe with Current_Proxy_Override and stores the findings in
 * basepath/proxyinfo, which PacProxySelector.parsePACData reads back for autoconfigurl. The https
 * pass rereads the file as the http pass left it and appends to that pass's ProxyServer line.
 */
package net.sf.lanlalor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.util.Utils;
import net.sf.lanlalor.util.WinRegistry;

public class ProxyFinder {
	private String basepath = null;

	public ProxyFinder(String basepath) {
		this.basepath=basepath;
	}

	/**
	 * Set to true whenever a ProxyServer line is rewritten.
	 */
	boolean canswitchproxy=false;
	/**
	 * Becomes "1" only when the registry reports 0x1, and stays "0" otherwise.
	 */
	String proxyisenabled="0";
	String autoconfigurldata="";
	String proxyoverridedata="";
	private String pacFile="";

	public static void main(String[] args) throws IOException {
		new ProxyFinder(args[0]).findproxies();
	}

	public void findproxies() throws IOException {
		boolean useglobaloverride=false;



		String proxyoverride = WinRegistry.getProxyOverride();
		if(proxyoverride!=null){
			if(proxyoverride.contains("localhost;127.0.0.1")){proxyoverridedata=proxyoverride;
			}else proxyoverridedata="localhost;127.0.0.1;"+proxyoverride;
		}
		if(proxyoverride==null){
			proxyoverridedata="localhost;127.0.0.1";
		}

		String alreadyproxyset = WinRegistry.getCurrentProxy();
		String autoconfigurl = WinRegistry.getAutoConfigURL();

		if(autoconfigurl!=null)autoconfigurldata=autoconfigurl;

		// A single proxy for all protocols, such as "gw:8080", turns on global mode;
		// "http=gw:8080;https=gw:8443" keeps per-protocol mode.
		if(alreadyproxyset!=null && (!alreadyproxyset.contains("http=") && !alreadyproxyset.contains("https=") && !alreadyproxyset.contains("ftp=") )){
			useglobaloverride=true;
		}


		String proxyenabled = WinRegistry.proxyIsEnabled();
		if(proxyenabled.equals("0x1"))proxyisenabled="1";

		Properties properties = new Properties();

		try {
			// Set before the select calls below so the default selector consults the operating
			// system's proxy configuration.
			System.setProperty("java.net.useSystemProxies", "true");
			{
				List<java.net.Proxy> l = ProxySelector.getDefault().select(new URI("http://www.yahoo.com/"));
				for (Iterator<java.net.Proxy> iter = l.iterator(); iter.hasNext(); ) {
					java.net.Proxy proxy = iter.next();

					InetSocketAddress addr = (InetSocketAddress) proxy.address();

					// A null address means a direct connection.
					if (addr == null) {
						properties.setProperty("httpproxyhost", "");
						properties.setProperty("httpproxyPort", "");
						properties.setProperty("proxyisenabled",proxyisenabled); 
						properties.setProperty("autoconfigurl",autoconfigurldata);



						System.out.println("No Proxy");

						StringBuffer sb = new StringBuffer();
						File proxyprop=new File(Utils.concatPaths(basepath,"tools/")+"/proxy.properties");
						BufferedReader br = new BufferedReader(new FileReader(proxyprop ));
						String data=null;
						boolean foundheader=false;
						boolean foundautoconfigheader=false;
						while((data = br.readLine()) != null) {
							// contains is case-sensitive, so lines like "[original]" and
							// "[Current_Proxy_Override]" arm a ProxyServer rewrite but
							// "[Revert_To_Original]" does not. The flag clears after the rewrite,
							// so at most one ProxyServer line per armed section is touched.
							if(data.contains("Current_Proxy_Override") || data.contains("original")){foundheader=true;}

							if(data.contains("[Revert_To_Original]") || data.contains("[Revert_To_Original_WithProxyEnabled]") || data.contains("[direct]") || data.contains("[original]") || data.contains("[Current_Proxy_Override]"))
							{foundautoconfigheader=true;}

							if(data.contains("ProxyOverride=")){
								data="ProxyOverride="+proxyoverridedata;
							}
							// With no proxy, the ProxyServer value is emptied.
							if(data.contains("ProxyServer=") && foundheader){data="ProxyServer=";foundheader=false;canswitchproxy=true;}
							// The first AutoConfigURL after any listed section header gets the
							// registry value, or an empty value when the registry has none.
							if(data.contains("AutoConfigURL=") && foundautoconfigheader){data="AutoConfigURL="+autoconfigurldata;foundautoconfigheader=false;}
							sb.append("\n"+data);

						}br.close();
						// The whole file is rewritten. Every line was prefixed with a newline, so
						// the file starts with an empty line and ends without one.
						BufferedWriter bw = new BufferedWriter(new FileWriter(proxyprop));
						bw.write(sb.toString());
						bw.flush();bw.close();						

					}else{

						properties.setProperty("httpproxyhost", addr.getHostName());
						properties.setProperty("httpproxyPort", String.valueOf(addr.getPort()));
						properties.setProperty("proxyisenabled",proxyisenabled); 
						properties.setProperty("autoconfigurl",autoconfigurldata);

						// When the system proxy already points at localhost on
						// Configuration.globalport, proxy_config.exe is started with original and
						// the method returns at once. This skips proxy.properties, the
						// Current_Proxy_Override launch and proxyinfo, and the process is not
						// waited for.
						if(addr.getHostName().equals("localhost") && addr.getPort()==Configuration.globalport){
							ProcessBuilder pb = new ProcessBuilder(Utils.concatPaths(basepath,"tools/") +"/proxy_config.exe","original");
							pb.start();return;
						}


						StringBuffer sb = new StringBuffer();
						File proxyprop=new File(Utils.concatPaths(basepath,"tools/")+"/proxy.properties");
						BufferedReader br = new BufferedReader(new FileReader(proxyprop ));
						String data=null;
						boolean foundheader=false;
						boolean foundautoconfigheader=false;
						while((data = br.readLine()) != null) {
							if(data.contains("Current_Proxy_Override") || data.contains("original")){foundheader=true;}

							if(data.contains("ProxyOverride=")){
								data="ProxyOverride="+proxyoverridedata;
							}
							if(data.contains("[Revert_To_Original]") || data.contains("[Revert_To_Original_WithProxyEnabled]") || data.contains("[direct]") || data.contains("[original]")|| data.contains("[Current_Proxy_Override]"))
							{foundautoconfigheader=true;}
							
							if(data.contains("ProxyServer=") && foundheader){
								// In global mode with proxy gw:8080, a line that does not name
								// gw:8080 becomes "ProxyServer=gw:8080", and so does one that
								// names it but also holds http=. In per-protocol mode, a line
								// without http= becomes "ProxyServer=http=gw:8080;". A line left
								// unchanged keeps foundheader set for the next ProxyServer line.
								if(useglobaloverride){
									if(!data.contains(addr.getHostName()+":"+addr.getPort())){data="ProxyServer="+addr.getHostName()+":"+addr.getPort();foundheader=false;canswitchproxy=true;}
									else if(data.contains("http="))
									{data="ProxyServer="+addr.getHostName()+":"+addr.getPort();foundheader=false;canswitchproxy=true;}
								}else if(!data.contains("http=")){data="ProxyServer=http="+addr.getHostName()+":"+addr.getPort()+";";foundheader=false;canswitchproxy=true;}
							}
							if(data.contains("AutoConfigURL=") && foundautoconfigheader){data="AutoConfigURL="+autoconfigurldata;foundautoconfigheader=false;}
							sb.append("\n"+data);

						}br.close();
						BufferedWriter bw = new BufferedWriter(new FileWriter(proxyprop));
						bw.write(sb.toString());
						bw.flush();bw.close();	


						System.out.println("HTTP HOST : " + addr.getHostName());
						System.out.println("HTTP PORT : " + addr.getPort());
					}

				}

			}


			{
				// Rereads proxy.properties as the http pass left it.
				List<java.net.Proxy> l = ProxySelector.getDefault().select(new URI("https://www.yahoo.com/"));
				for (Iterator<java.net.Proxy> iter = l.iterator(); iter.hasNext(); ) {
					java.net.Proxy proxy = iter.next();

					InetSocketAddress addr = (InetSocketAddress) proxy.address();

					// The direct https branch updates ProxyOverride and AutoConfigURL but leaves
					// ProxyServer lines alone.
					if (addr == null) {
						System.out.println("No Proxy");
						properties.setProperty("httpsproxyhost", "");
						properties.setProperty("httpsproxyPort", "");
						StringBuffer sb = new StringBuffer();
						File proxyprop=new File(Utils.concatPaths(basepath,"tools/")+"/proxy.properties");
						BufferedReader br = new BufferedReader(new FileReader(proxyprop ));
						String data=null;
						boolean foundheader=false;
						boolean foundautoconfigheader=false;
						while((data = br.readLine()) != null) {
							if(data.contains("Current_Proxy_Override") || data.contains("original")){foundheader=true;}
							if(data.contains("ProxyOverride=")){
								data="ProxyOverride="+proxyoverridedata;
							}
							if(data.contains("[Revert_To_Original]") || data.contains("[Revert_To_Original_WithProxyEnabled]")|| data.contains("[direct]") || data.contains("[original]")|| data.contains("[Current_Proxy_Override]"))
							{foundautoconfigheader=true;}
							if(data.contains("AutoConfigURL=") && foundautoconfigheader){data="AutoConfigURL="+autoconfigurldata;foundautoconfigheader=false;}
							sb.append("\n"+data);

						}br.close();
						BufferedWriter bw = new BufferedWriter(new FileWriter(proxyprop));
						bw.write(sb.toString());
						bw.flush();bw.close();	

					}else{

						properties.setProperty("httpsproxyhost", addr.getHostName());
						properties.setProperty("httpsproxyPort", String.valueOf(addr.getPort()));


						if(addr.getHostName().equals("localhost") && addr.getPort()==Configuration.globalport){
							ProcessBuilder pb = new ProcessBuilder(Utils.concatPaths(basepath,"tools/") +"/proxy_config.exe","original");
							pb.start();return;
						}


						StringBuffer sb = new StringBuffer();
						File proxyprop=new File(Utils.concatPaths(basepath,"tools/")+"/proxy.properties");
						BufferedReader br = new BufferedReader(new FileReader(proxyprop ));
						String data=null;
						boolean foundheader=false;
						boolean foundautoconfigheader=false;
						while((data = br.readLine()) != null) {
							if(data.contains("Current_Proxy_Override") || data.contains("original")){foundheader=true;}
							if(data.contains("[Revert_To_Original]") || data.contains("[Revert_To_Original_WithProxyEnabled]")|| data.contains("[direct]") || data.contains("[original]")|| data.contains("[Current_Proxy_Override]"))
							{foundautoconfigheader=true;}

							// Per-protocol mode appends to the http pass's line:
							// "ProxyServer=http=gw:8080;" becomes
							// "ProxyServer=http=gw:8080;https=gw:8443". Global mode replaces the
							// line only when it lacks host:port.
							if(data.contains("ProxyServer=") && foundheader){
								if(useglobaloverride){
									if(!data.contains(addr.getHostName()+":"+addr.getPort())){data="ProxyServer="+addr.getHostName()+":"+addr.getPort();foundheader=false;canswitchproxy=true;}
								}else if(!data.contains("https=")){data=data+"https="+addr.getHostName()+":"+addr.getPort();foundheader=false;canswitchproxy=true;}
								
							}
							if(data.contains("AutoConfigURL=") && foundautoconfigheader){data="AutoConfigURL="+autoconfigurldata;foundautoconfigheader=false;}
							sb.append("\n"+data);

						}br.close();
						BufferedWriter bw = new BufferedWriter(new FileWriter(proxyprop));
						bw.write(sb.toString());
						bw.flush();bw.close();	


						System.out.println("HTTPS HOST : " +addr.getHostName());
						System.out.println("HTTPS PORT : " + addr.getPort());
					}
				}
			}

			
			// Reached only when neither pass returned early; the tool is started without waiting
			// for it.
			ProcessBuilder pb = new ProcessBuilder(Utils.concatPaths(basepath,"tools/") +"/proxy_config.exe","Current_Proxy_Override");
			pb.start();
			

		} catch (Exception e) {
			// Errors such as a missing proxy.properties are printed, and proxyinfo is still
			// written with whatever was collected.
			e.printStackTrace();
		}

		// The keys can be httpproxyhost, httpproxyPort, proxyisenabled, autoconfigurl,
		// httpsproxyhost and httpsproxyPort.
		OutputStream os = new FileOutputStream(new File(basepath+File.separator+"proxyinfo"));
		properties.store(os, "");		
		os.close();
	}
}
