/*
 * Checks IniFile against a file written by hand. Reading skips comments and blank lines, keeps
 * section and key order, and splits each pair at its first '='. The move methods clamp at the
 * ends, and writing puts the header first and drops the input's comments. A missing file reads as
 * an empty ini.
 */
package velbevo.editors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import velbevo.tests.UI;

public class IniFileTest {

	@Test
	public void readsEditsMovesAndWritesBackInOrder() throws Exception {
		File f = new File(UI.tempDir(), "demo.jarc");
		UI.write(f, "; a comment\n[JarFiles]\nc.jar=/j/c.jar\na.jar=/j/a.jar\nb.jar=/j/b.jar\nd.jar=/j/d=x.jar\n"
				+ "\n[Settings]\n; another\nconsoleBuild=true\nexeName=demo.exe\n");
		IniFile ini = new IniFile(f.getAbsolutePath());
		assertArrayEquals(new Object[] { "JarFiles", "Settings" }, ini.getSectionNames());
		assertArrayEquals(new Object[] { "c.jar", "a.jar", "b.jar", "d.jar" }, ini.getSectionKeys("JarFiles"));
		// The value keeps everything after the first '=', so d.jar=/j/d=x.jar gives /j/d=x.jar.
		assertEquals("/j/d=x.jar", ini.getSectionValueAsString("JarFiles", "d.jar"));
		assertTrue(ini.getSectionValueAsBoolean("Settings", "consoleBuild"));
		assertFalse(ini.getSectionValueAsBoolean("Settings", "exeName"));

		// moveValuePair adds Integer.MIN_VALUE in long arithmetic, so from + by cannot overflow
		// before it is clamped to 0.
		ini.moveToTopValuePair("JarFiles", "b.jar");     // b c a d
		ini.moveDownValuePair("JarFiles", "c.jar");      // b a c d
		ini.moveToBottomValuePair("JarFiles", "a.jar");  // b c d a
		ini.moveUpValuePair("JarFiles", "d.jar");        // b d c a
		// From index 0, the target 0 - 1 = -1 is clamped to 0.
		ini.moveUpValuePair("JarFiles", "b.jar");        // first stays first
		// From index 3 of four keys, the target 3 + 1 = 4 is clamped to size - 1 = 3.
		ini.moveDownValuePair("JarFiles", "a.jar");      // last stays last
		assertArrayEquals(new Object[] { "b.jar", "d.jar", "c.jar", "a.jar" }, ini.getSectionKeys("JarFiles"));

		ini.addValuePair("Settings", "consoleBuild", "false");   // replaced in its place
		ini.addSection("RES1", "resid", "1");
		ini.removeValuePair("JarFiles", "c.jar");
		// Removing a missing key or from a missing section does nothing and throws nothing.
		ini.removeValuePair("JarFiles", "none.jar");
		ini.removeValuePair("None", "x");
		ini.writeFile("; header 1\n; header 2");

		assertEquals("; header 1\n; header 2\n\n[JarFiles]\nb.jar=/j/b.jar\nd.jar=/j/d=x.jar\na.jar=/j/a.jar\n"
				+ "\n[Settings]\nconsoleBuild=false\nexeName=demo.exe\n\n[RES1]\nresid=1\n", UI.read(f));
		IniFile again = new IniFile(f.getAbsolutePath());
		again.removeSection("RES1");
		assertArrayEquals(new Object[] { "JarFiles", "Settings" }, again.getSectionNames());
	}

	@Test
	public void missingFileIsEmptyAndMissingSectionsGiveNull() throws Exception {
		IniFile ini = new IniFile(new File(UI.tempDir(), "new.jarc").getAbsolutePath());
		assertEquals(0, ini.getSectionNames().length);
		assertNull(ini.getSectionKeys("JarFiles"));
		assertNull(ini.getSectionValueAsString("Settings", "exeName"));
		assertFalse(ini.sectionExists("Settings"));
		assertFalse(ini.keyExists("Settings", "exeName"));
	}
}
