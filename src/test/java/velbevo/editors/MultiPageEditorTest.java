/*
 * Drives the multi-page jar compiler editor through its widgets on the UI thread and checks what
 * each page shows and writes. Each test works on the editor and first page opened for a demo file,
 * finds tables, text fields and buttons by label or tooltip, and sends SWT events the way clicks
 * and keys would. It then checks the dirty flag, the saved file text, the generated makefile or
 * the help panel's browser. The makefile and reducer pages are reached by switching the selected
 * page. Preference and System.out changes are undone in finally blocks, so later tests start
 * clean.
 */
package velbevo.editors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

import velbevo.Activator;
import velbevo.tests.UI;

public class MultiPageEditorTest extends EditorFixture {

	@Test
	public void opensTheJarCompilerPageFilledFromTheFile() throws Exception {
		// The part name is the file name without its extension: demo.jarc gives demo here, and
		// new.jarc gives new below.
		assertEquals("demo", editor.getPartName());
		assertArrayEquals(new String[] { "a.jar", "b.jar", "c.jar" }, rows(table("Jar Files To Compile")));
		assertArrayEquals(new String[] { "demo.dll" }, rows(table("DLLs to Link")));
		assertArrayEquals(new String[] { dir + "/lib" }, rows(table("Link Paths")));
		Table res = table("Resources");
		assertEquals(2, res.getItemCount());
		assertEquals("RCDATA", res.getItem(1).getText(1));
		// The RCDATA text stays on one line, with ~ where the compiled res.rc puts its line
		// breaks.
		assertEquals("BEGIN~\"hi\"~END", res.getItem(1).getText(2));
		assertEquals("demo.exe", text(0));
		assertEquals(dir + "/build", text(1));
		assertEquals("demo.A", text(2));
		// The first check box found on the page must be ticked after loading, and opening alone
		// leaves the editor clean.
		assertTrue(UI.find(page, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0).getSelection());
		assertFalse(editor.isDirty());
	}

	@Test
	public void newFileGetsTheDefaultExeNameAndBuildDirectory() throws Exception {
		IFile empty = UI.file(project, "new.jarc", "");
		editor = (MultiPageEditor) IDE.openEditor(workbenchPage(), empty);
		page = (VelbeVo) editor.getSelectedPage();
		assertEquals("new", editor.getPartName());
		// An empty file falls back to jarc.exe and a build directory under the user's home. With
		// an empty jar table, the makefile still has an exe rule on gcjVersion.
		assertEquals("jarc.exe", text(0));
		assertEquals(System.getProperty("user.home") + "/Jarc/build", text(1));
		assertEquals(0, table("Jar Files To Compile").getItemCount());
		showPage(1);
		assertTrue(makefileText().contains("$(EXENAME): gcjVersion"));
	}

	@Test
	public void movesAndTypingMarkDirtyAndSaveWritesTheFile() throws Exception {
		Table jars = table("Jar Files To Compile");
		menu(jars, 2, 4);                    // c Move to Top: c a b
		assertArrayEquals(new String[] { "c.jar", "a.jar", "b.jar" }, rows(jars));
		// The first move alone is enough to set the dirty flag.
		assertTrue(editor.isDirty());
		jars.setSelection(2);
		UI.click(button("Move jar file up in compile list."));      // c b a
		jars.setSelection(0);
		UI.click(button("Move jar file down in compile list."));    // b c a
		assertArrayEquals(new String[] { "b.jar", "c.jar", "a.jar" }, rows(jars));
		menu(jars, 0, 5);                    // b Move to Bottom: c a b
		assertArrayEquals(new String[] { "c.jar", "a.jar", "b.jar" }, rows(jars));

		Text exe = UI.find(page, Text.class, t -> t.getText().equals("demo.exe"));
		// setText on its own raises no key event, so a KeyDown for the typed x is sent first, as a
		// keystroke would arrive.
		Event key = new Event();
		key.keyCode = 'x';
		key.character = 'x';
		exe.notifyListeners(SWT.KeyDown, key);
		exe.setText("demox.exe");

		// Saving clears the dirty flag and rewrites the file from the page. It starts with a fixed
		// comment header, lacks the phrase checked below, and lists the jars in the moved order c,
		// a, b as name=path lines.
		String saved = saved();
		assertFalse(editor.isDirty());
		assertTrue(saved.startsWith("; Comments start with a semicolon.\n"));
		assertFalse(saved.contains("made by hand"));
		assertTrue(saved.contains("[JarFiles]\nc.jar=" + dir + "/c.jar\na.jar=" + dir + "/a.jar\nb.jar="));
		assertTrue(saved.contains("exeName=demox.exe\n"));
	}

	@Test
	public void saveAsWritesTheNewFileAndTheEditorTakesItsName() throws Exception {
		// doSaveAs blocks in the dialog's own event loop. So the handler that renames the file and
		// presses the default button is queued first and runs from inside that loop.
		UI.whenOpen(s -> "Save As".equals(s.getText()), s -> {
			UI.find(s, Text.class, t -> t.getText().equals("demo.jarc")).setText("other.jarc");
			s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		editor.doSaveAs();
		File other = project.getFile("other.jarc").getLocation().toFile();
		assertTrue(UI.read(other).contains("b.jar=" + dir + "/b.jar"));
		assertEquals("other", editor.getPartName());
		assertEquals("other.jarc", ((IFileEditorInput) editor.getEditorInput()).getFile().getName());
	}

	@Test
	public void makefilePageFollowsTheSettingsAndPreferences() throws Exception {
		// The GCC path is set only while page 1 is first shown, then reset in finally. The checks
		// below still pass after the reset, so the makefile keeps the path it was built with: GCJ
		// = "/opt/mingw/bin/mingw32-gcj".
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		prefs.setValue("gccPathPref", "/opt/mingw/bin");
		try {
			showPage(1);
		} finally {
			prefs.setToDefault("gccPathPref");
		}
		String make = makefileText();
		assertTrue(make.contains("MAIN = --main=demo.A\nEXENAME = demo.exe\nGCJ = \"/opt/mingw/bin/mingw32-gcj\"\n"));
		assertFalse(make.contains("MKWIN ="));
		assertTrue(make.contains("a.jar.t: a.jar\n\t@echo Compiling: a.jar\n"));
		assertTrue(make.contains("res.t: res.rc\n"));
		// The exe rule depends on gcjVersion, then one .t target per jar in table order, then
		// res.t for the resources.
		assertTrue(make.contains("$(EXENAME): gcjVersion a.jar.t b.jar.t c.jar.t res.t\n"));
		// Each link path becomes a quoted -L flag, and each DLL becomes a -l flag without its
		// extension, so demo.dll gives -ldemo.
		assertTrue(make.contains(" -L\"" + dir + "/lib\" -ldemo\n"));
	}

	@Test
	public void programReducerListsTheJarsAndPrintsTheirEntries() throws Exception {
		showPage(2);
		Composite reducer = (Composite) editor.getSelectedPage();
		assertArrayEquals(new String[] { "a.jar", "b.jar", "c.jar" }, rows(UI.find(reducer, Table.class, t -> true)));
		// The reducer prints jar entries to System.out, so a buffer replaces it, and finally
		// restores it even if the click throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			UI.click(UI.find(reducer, Button.class, b -> b.getText().equals("Process Jars")));
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("demo/A.class\n"));
		assertTrue(out.toString().contains("lib/b.properties\n"));
		for (File fd : new File("/proc/self/fd").listFiles())	// each jar is closed again
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
	}

	@Test
	public void helpIconOpensTheHelpFileAtItsAnchor() throws Exception {
		// One-element arrays let the shell handler lambda hand its results back to the test.
		String[] url = new String[1];
		boolean[] closed = new boolean[1];
		UI.whenOpen(s -> s instanceof HelpPanel, s -> {
			Browser browser = UI.find(s, Browser.class, b -> true);
			// The browser loads asynchronously, so this waits up to 10 seconds and reports the URL
			// reached on a time-out.
			UI.waitFor(() -> browser.getUrl().contains("CompilerHelp.html"), 10000, browser::getUrl);
			url[0] = browser.getUrl();
			// Close listens for MouseDown. closed records whether that alone disposed the panel,
			// and the dispose after it makes sure the shell is gone.
			UI.find(s, Button.class, b -> b.getText().equals("Close")).notifyListeners(SWT.MouseDown, new Event());
			closed[0] = s.isDisposed();
			s.dispose();
		});
		UI.click(UI.find(page, CLabel.class, l -> "Help for Jars To Compile.".equals(l.getToolTipText())));
		assertTrue(url[0], url[0].endsWith("CompilerHelp.html#JarFiles"));
		// The URL's path is read as a local file, which must hold the JarFiles anchor that the
		// fragment names.
		assertTrue(UI.read(new File(new URI(url[0]).getPath())).contains("id=\"JarFiles\""));
		assertTrue(closed[0]);
	}

	@Test
	public void closingTheProjectClosesTheEditor() throws Exception {
		// Closing the project must close its editor within 5 seconds, and the project is reopened
		// afterwards.
		project.close(null);
		UI.waitFor(() -> workbenchPage().getEditorReferences().length == 0, 5000);
		project.open(null);
	}

	/**
	 * The page's text fields in order: exe name, build directory, main class.
	 */
	private String text(int index) {
		// Only direct Text children of the page count, in child order; a fourth one would overflow
		// the array.
		Text[] fields = new Text[3];
		int n = 0;
		for (org.eclipse.swt.widgets.Control c : page.getChildren())
			if (c instanceof Text) fields[n++] = (Text) c;
		return fields[index].getText();
	}

	private String makefileText() {
		return UI.find((Composite) editor.getSelectedPage(), StyledText.class, t -> true).getText();
	}

	private Button button(String toolTip) {
		// toolTip.equals is called, not the reverse, so buttons without a tooltip simply fail to
		// match.
		return UI.find(page, Button.class, b -> toolTip.equals(b.getToolTipText()));
	}
}
