package net.sf.lanlalor.response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * A file's bytes, typed by its extension. With properties, each $name in the file is replaced
 * by that property's value; without the cache flag the answer tells browsers not to cache it.
 */
public class HttpFileResponse extends HttpResponse {

	public HttpFileResponse(String fileName) {
		this(fileName, null, true, false);
	}

	public HttpFileResponse(String fileName, Properties properties, boolean addCacheHeader, boolean substitute) {
		try {
			data = Files.readAllBytes(Paths.get(fileName));
			setHeader("Content-Type", contentType(fileName));
		} catch (IOException e) {
			status = 404;
			data = ("File not found: " + fileName).getBytes(StandardCharsets.UTF_8);
			return;
		}
		if (!addCacheHeader) setHeader("Cache-Control", "no-cache, no-store");
		if (substitute && properties != null) {
			String text = new String(data, StandardCharsets.UTF_8);
			for (String name : properties.stringPropertyNames()) {
				text = text.replace("$" + name, properties.getProperty(name));
			}
			data = text.getBytes(StandardCharsets.UTF_8);
		}
	}
}
