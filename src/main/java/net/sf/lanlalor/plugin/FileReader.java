/*
 * Serves a file named by the request's "fileName" parameter, but only when Driver.isInsideDir says
 * it lies under Configuration.getBaseDir().
 */
package net.sf.lanlalor.plugin;

import java.io.IOException;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.request.HttpRequest;
import net.sf.lanlalor.response.HttpFileResponse;
import net.sf.lanlalor.response.HttpResponse;

public class FileReader {
    public HttpResponse contents(HttpRequest request) throws IOException {
        String fileName = request.getParameter("fileName");
        if (!Driver.isInsideDir(Configuration.getBaseDir(), fileName)) {
            // Refusing here means no response object is built for a path outside the base
            // directory.
            throw new IOException("Path is outside the base directory: " + fileName);
        }
        return new HttpFileResponse(fileName);
    }
}
