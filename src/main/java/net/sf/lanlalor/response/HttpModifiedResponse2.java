package net.sf.lanlalor.response;

/** A page handed on to the browser as the given type of file, never cached. */
public class HttpModifiedResponse2 extends HttpResponse {
	public HttpModifiedResponse2(HttpResponse response, boolean isSSL, String fileExtension) {
		status = response.status();
		headers.putAll(response.headers());
		data = response.data();
		if (status == 200) setHeader("Content-Type", contentType("file." + fileExtension));
		setHeader("Cache-Control", "no-cache, no-store");
	}
}
