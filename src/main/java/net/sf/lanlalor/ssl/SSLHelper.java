package net.sf.lanlalor.ssl;

public class SSLHelper {
	public static void checkAndCreateCertGenFiles() throws Exception {
	}

	public String getTrustStoreFilePath(String host) throws Exception {
		return null;
	}
}
