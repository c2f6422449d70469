/*
 * Callback that receives a Process once it has finished.
 */
package net.sf.lanlalor.test;

import java.util.EventListener;

public interface ProcessListener extends EventListener {
	public void processFinished(Process p);
}
