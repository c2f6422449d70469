package net.sf.lanlalor.plugin;

import net.sf.lanlalor.request.HttpRequest;
import net.sf.lanlalor.response.HttpFileResponse;
import net.sf.lanlalor.response.HttpResponse;

public class FileReader {
    public HttpResponse contents(HttpRequest request) {
        return new HttpFileResponse(request.getParameter("fileName"));
    }
}
