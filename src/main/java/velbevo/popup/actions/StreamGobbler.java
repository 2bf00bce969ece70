/*
 * Reads the text output of a compiler or make process line by line on a daemon thread and forwards
 * selected lines to output, error and debug streams. Each line is matched against a chain of
 * prefixes and substrings, and only the first match decides where it goes. Lines that match
 * nothing are dropped unless debug or all-text mode applies. Make messages go to handleMakeError
 * together with the line that preceded them.
 */
package velbevo.popup.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class StreamGobbler extends Thread {

	InputStream is = null;
	PrintStream cout = null;
	PrintStream cerr = null;
	PrintStream cbug = null;

	boolean debugMode = false;

	boolean allTextMode = false;

	StreamGobbler(InputStream is, PrintStream cout, PrintStream cerr, PrintStream cbug, boolean debugMode) {
		this.is = is;
		this.cout = cout;
		this.cerr = cerr;
		this.cbug = cbug;
		this.debugMode = debugMode;
		// Daemon, so a blocked read on the stream does not keep the JVM alive.
		setDaemon(true);
	}

	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			String lastLine = null;
			// The loop ends when the stream reaches end of file, which normally means the process
			// closed its output.
			while ((line = br.readLine()) != null) {
				if (allTextMode) {
					(cbug != null ? cbug : cout).print("line: " + line + "\n");
				}

				if (line.startsWith("Error:")) {
					cout.print(line + "\n");
				} else if (line.startsWith("Compiling: ")) {
					cout.print(line + "\n");
				} else if (line.startsWith("Linking: ")) {
					cout.print(line + "\n");
				} else if (line.startsWith("mingw32-make: ")) {
					// The previous line is passed because make failures are printed together with
					// the line before them.
					handleMakeError(line, lastLine);
				} else if (line.indexOf(": error: ") >= 0) {	// GCC error
					cerr.print(line + "\n");
				} else if (line.indexOf(": multiple ") >= 0) {
					cerr.print(line + "\n");
				} else if (line.indexOf(": first defined ") >= 0) {
					cerr.print(line + "\n");
				} else if (line.indexOf(": undefined ") >= 0) {
					cerr.print(line + "\n");
				} else if (line.indexOf("mingw32-gcj (GCC)") >= 0) {
					cout.print("Version: " + line + "\n");
				}

				// Checked apart from the chain above, so a "Debug: " line is routed here as well
				// as being classified.
				if (debugMode && line.startsWith("Debug: ")) {
					if (cbug != null) {
						cbug.print(line + "\n");
					} else {
						cout.print(line + "\n");
					}
				}
				lastLine = line;
				// Pauses 100 ms per line, and an interrupt during the pause ends the loop.
				Thread.sleep(100);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void handleMakeError(String line, String lastLine) {
		if (line.contains("No rule to make target")) {
			// For example "mingw32-make: *** No rule to make target `foo.o', needed by ..."
			// becomes "Error: File missing 'foo.o'"; without both quote marks nothing is printed.
			int start = line.indexOf("`");
			if (start >= 0) {
				int end = line.indexOf("'", start);
				if (end >= 0) {
					cerr.print("Error: File missing '" + line.substring(start + 1, end) + "'\n");
				}
			}
		} else {
			if (lastLine != null) {
				cout.print(lastLine + "\n");
			}
			cout.print(line + "\n");
		}
	}

	public void setAllTextMode(boolean flag) {
		allTextMode = flag;
	}
}
