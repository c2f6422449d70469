/*
 * Copies the PAC script named by the registry's AutoConfigURL into currentPacFile.pac, inside the
 * directory given as the first argument.
 */
package net.sf.lanlalor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.sf.lanlalor.util.Utils;
import net.sf.lanlalor.util.WinRegistry;

public class PacDownloader {

	private static String pacFile="";

	public static void main(String[] args) {

		String basepath =args[0];
		String autoconfigurl = WinRegistry.getAutoConfigURL();


		if(autoconfigurl!=null){
			if(autoconfigurl.startsWith("http:") ||autoconfigurl.startsWith("https:"))
			{
				// A null download leaves pacFile empty, so nothing is written; the bytes are
				// decoded with the platform charset.
				byte[] bytes = Utils.readURL(autoconfigurl);
				if(bytes!=null)pacFile=new String(bytes);
			}else{//file
				pacFile=Utils.readFileAsString(autoconfigurl);
			}


			// An empty script skips the write and leaves any older file in place.
			if(!pacFile.isEmpty()){
				BufferedWriter bw;
				try {
					bw = new BufferedWriter(new FileWriter(new File(basepath+File.separator+"currentPacFile.pac")));
					bw.write(pacFile);
					bw.flush();bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}

}
