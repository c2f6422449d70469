package net.sf.lanlalor.stream.filter;

import java.io.IOException;

import net.sf.lanlalor.response.HttpResponse;

/**
 * This class is used for modifying the content of an http response.
 * 
 */
public abstract class StreamFilter {
	/**
	 * @param response
	 *            the input response headers
	 * @throws IOException
	 */
	public abstract void modifyHeaders(HttpResponse response) throws IOException;

	/**
	 * @param data data from server
	 * @return modified data to be sent to client.
	 * @throws IOException
	 */
	public abstract byte[] modify(byte[] data) throws IOException;

	/**
	 * @return The remaining unflushed part of stream
	 */
	public byte[] getRemaining(){
		return null;
	}
}
