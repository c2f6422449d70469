package net.sf.lanlalor.ssl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.util.Utils;

/**
 * The certificates under the user data folder, made with the JDK's keytool: a root CA
 * (certgen/X509CA/ca: its key store ca.p12 and new_ca.crt / new_ca.der, which CertificateImporter
 * imports) and, per host, a key store (certgen/X509CA/&lt;host&gt;.p12) holding the host's key and its
 * certificate signed by that CA.
 * Every key store has the password Configuration.getSSLPassword().
 */
public class SSLHelper {
	private static final String VALIDITY_DAYS = "3650";

	public static synchronized void checkAndCreateCertGenFiles() throws Exception {
		File caDir = new File(Configuration.getAbsoluteUserPath("certgen/X509CA/ca"));
		if (new File(caDir, "new_ca.der").exists()) return;
		caDir.mkdirs();
		String caStore = new File(caDir, "ca.p12").getPath();
		new File(caStore).delete();
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=lanlalor Root CA",
				"-ext", "bc:c", "-validity", VALIDITY_DAYS, "-keystore", caStore);
		keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", caStore, "-file", new File(caDir, "new_ca.crt").getPath());
		keytool("-exportcert", "-alias", "ca", "-keystore", caStore, "-file", new File(caDir, "new_ca.der").getPath());
	}

	/** The host's key store, made when it is missing. */
	public String getTrustStoreFilePath(String host) throws Exception {
		checkAndCreateCertGenFiles();
		File store = new File(Configuration.getAbsoluteUserPath("certgen/X509CA/" + host + ".p12"));
		if (store.exists()) return store.getPath();
		String caDir = Configuration.getAbsoluteUserPath("certgen/X509CA/ca");
		String request = store.getPath() + ".csr";
		String cert = store.getPath() + ".crt";
		keytool("-genkeypair", "-alias", host, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + host,
				"-validity", VALIDITY_DAYS, "-keystore", store.getPath());
		keytool("-certreq", "-alias", host, "-keystore", store.getPath(), "-file", request);
		keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", caDir + File.separator + "ca.p12", "-infile", request,
				"-outfile", cert, "-ext", "san=dns:" + host, "-validity", VALIDITY_DAYS);
		Files.write(Paths.get(cert), Files.readAllBytes(Paths.get(caDir, "new_ca.crt")), StandardOpenOption.APPEND);
		keytool("-importcert", "-noprompt", "-alias", host, "-keystore", store.getPath(), "-file", cert);
		new File(request).delete();
		new File(cert).delete();
		return store.getPath();
	}

	private static void keytool(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		command.addAll(Arrays.asList(args));
		command.add("-storepass");
		command.add(Configuration.getSSLPassword());
		String output = Utils.executeCommand(command.toArray(new String[command.size()]));
		if (output.contains("keytool error")) throw new Exception(output);
	}
}
