/*
 * Stream filter that passes body bytes through unchanged and leaves headers as they are.
 */
package net.sf.lanlalor.response;

import java.io.IOException;

import net.sf.lanlalor.stream.filter.StreamFilter;
import net.sf.lanlalor.util.TrafficLogger;

public class TrafficLoggerFilter extends StreamFilter{
	private final TrafficLogger loggerForThread;

	/**
	 * Keeps the TrafficLogger it is given for later use.
	 */
	public TrafficLoggerFilter(TrafficLogger loggerForThread) {
		this.loggerForThread = loggerForThread;
	}

	public byte[] modify(byte[] data) throws IOException {
		return data;
	}

	public void modifyHeaders(HttpResponse response) throws IOException {
	}
	
}
