/*
 * Adds the generated CA certificate to the Windows trusted root store, trying three ways in turn.
 * First it runs certutil on new_ca.crt. If that fails, it adds new_ca.der through the Java
 * "Windows-ROOT" keystore. As a last resort it asks Windows to open new_ca.crt. Each path comes
 * from Configuration.getAbsoluteUserPath.
 */
package net.sf.lanlalor.ssl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.util.Utils;

/**
 * 
 * Class for importing certificates
 * 
 */
public class CertificateImporter {
	/**
	 * Configuration.init runs first so the user paths below resolve.
	 */
	public static void main(String[] args) {
		Configuration.init();
		CertificateImporter importer = new CertificateImporter();
		importer.importCert();
	}

	/**
	 * 
	 * Imports certificate in either keystore
	 * 
	 */
	public void importCert() {
		try {
			// Called before any certificate path is built.
			SSLHelper.checkAndCreateCertGenFiles();
			System.out.println("Trying though certutil");
			String cmd = "cmd.exe /C certutil -addstore ROOT "
					+ Configuration
							.getAbsoluteUserPath("certgen/X509CA/ca/new_ca.crt");
			String result = Utils.executeCommand(Utils.getCommandTokens(cmd));
			System.out.println(result);
			// Success is judged only by this phrase in certutil's output. The return skips the
			// other two attempts.
			if (result.contains("completed successfully")) {
				System.out.println("Succeeded");
				return;
			} else {
				System.out.println("Failed through certutil");
			}
		} catch (Exception e) {
		}
		// Reached when the phrase was missing or the first block threw; the exception there is
		// discarded.
		try {
			System.out.println("Trying though Java");
			importThroughJava();
			System.out.println("Succeeded");
		} catch (Exception e) {
			System.out.println("Failed through Java");
			System.out.println("Trying Direct");
			try {
				// "start" opens the file with its Windows handler, which leaves the import to the
				// user.
				String cmd = "cmd.exe /C start "
						+ Configuration
								.getAbsoluteUserPath("certgen/X509CA/ca/new_ca.crt");
				Utils.executeCommand(Utils.getCommandTokens(cmd));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	private void importThroughJava() throws KeyStoreException, IOException,
			NoSuchAlgorithmException, CertificateException,
			FileNotFoundException {
		KeyStore root = KeyStore.getInstance("Windows-ROOT");
		// A null stream is enough for this store because its contents come from Windows rather
		// than from a file.
		root.load(null);
		FileInputStream in = new FileInputStream(
				Configuration.getAbsoluteUserPath("certgen/X509CA/ca/new_ca.der"));
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cacert = (X509Certificate) cf.generateCertificate(in);
		in.close();
		// A null alias means the certificate is not in the store yet, so it is added under a fixed
		// alias and existing entries are left alone.
		if (root.getCertificateAlias(cacert) == null) {
			String alias = "Sahi Root CA";
			root.setCertificateEntry(alias, cacert);
		} else {
			System.out.println("Certificate already exists.");
		}
	}
}
