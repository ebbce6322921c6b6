package dali.tools;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JTextArea;

/**
 * Rips an output stream of the helper apps, Cannery or ObjLoader
 * The output is fed into a JTextArea.
 */

class StreamGobbler extends Thread {
	InputStream is;
	String type;
	JTextArea output;

	StreamGobbler(JTextArea output, InputStream is, String type) {
		this.output = output;
		this.is = is;
		this.type = type;
	}
		
	/**
	 * Reads until the stream ends, usually when the child exits. Every line gets the type prefix,
	 * for example "ERR>".
	 */
	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(this.is);
			BufferedReader br = new BufferedReader(isr);   
			String line = null;
						
			while ( (line = br.readLine()) != null) {
				// Sets the colour of the whole text area, not just this line; it stays red until
				// clearTextArea runs.
				if (this.type.equals("ERR")) output.setForeground(Color.red);

				this.output.append(this.type + ">" + line + "\n");
			}				  
			
		} catch (IOException ioe) {
			ioe.printStackTrace();  
		}
	}
}
