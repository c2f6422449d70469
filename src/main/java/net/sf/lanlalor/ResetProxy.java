/*
 * Runnable whose run calls ProxySwitcher.revertSystemProxy with true.
 */
package net.sf.lanlalor;

import net.sf.lanlalor.util.ProxySwitcher;

class ResetProxy implements Runnable 
{
    public void run()
    {		
    	ProxySwitcher.revertSystemProxy(true);
    }
}
