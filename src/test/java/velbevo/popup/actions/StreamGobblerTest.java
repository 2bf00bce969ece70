/*
 * Feeds a fixed make and gcj transcript through StreamGobbler and checks how its lines are split
 * among three print streams.
 */
package velbevo.popup.actions;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StreamGobblerTest {

	@Test
	public void sortsMakeAndGccLines() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream(),
				bug = new ByteArrayOutputStream();
		// Compiling and Linking lines pass to out unchanged, the gcj banner gains a Version:
		// prefix, and the unknown line is dropped.
		String lines = "Compiling: a.jar\n"
				+ "mingw32-gcj (GCC) 4.3.0\n"
				+ "some other line\n"
				+ "mingw32-gcj: error: b.jar: not a valid jar file\n"
				+ "mingw32-make: *** [jarc.mk:20: b.jar.t] Error 1\n"
				+ "mingw32-make: *** No rule to make target `c.jar', needed by `c.jar.t'.  Stop.\n"
				+ "Debug: step\n"
				+ "Linking: demo.exe\n";
		StreamGobbler g = new StreamGobbler(new ByteArrayInputStream(lines.getBytes()), new PrintStream(out),
				new PrintStream(err), new PrintStream(bug), true);
		g.run();
		assertEquals("Compiling: a.jar\nVersion: mingw32-gcj (GCC) 4.3.0\n"
				+ "mingw32-gcj: error: b.jar: not a valid jar file\n"
				+ "mingw32-make: *** [jarc.mk:20: b.jar.t] Error 1\nLinking: demo.exe\n", out.toString());
		// Only errors reach err. The gcj error goes as it is, make's missing-target line is
		// rewritten to name just c.jar, and make's Error 1 line goes to out only.
		assertEquals("mingw32-gcj: error: b.jar: not a valid jar file\nError: File missing 'c.jar'\n", err.toString());
		// Debug: lines go to the third stream and nowhere else.
		assertEquals("Debug: step\n", bug.toString());
	}
}
