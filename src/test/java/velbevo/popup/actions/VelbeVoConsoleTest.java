/*
 * Runs the Jar Compile popup action end to end on .jarc files written into a workspace project,
 * and drives its preference page through the real dialog. Each test gets a fresh temp directory
 * with two small jars, a DLL file, a lib directory and a generated icon, and the INI text from
 * jarc points at them. compile selects the file, runs the action and waits on the newest console
 * for a closing line. The tests check console lines, the build listing, the makefile and res.rc.
 * Changed preferences are reset and the project is deleted after each test.
 */
package velbevo.popup.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import velbevo.Activator;
import velbevo.tests.UI;

/**
 * The compile as the "Jar Compile" popup action runs it, with the tool chain stand-ins, and the
 * preference page that sets it up.
 */
public class VelbeVoConsoleTest {
	/**
	 * A fresh temp directory for each test; its paths go into every .jarc file.
	 */
	File dir;
	/**
	 * The build directory is only named here; the compile creates it, so its listing shows only
	 * what the compile wrote.
	 */
	File build;
	IProject project;
	IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();

	@Before
	public void makeProject() throws Exception {
		dir = UI.tempDir();
		build = new File(dir, "out/build");
		project = UI.project("compile");
		UI.jar(new File(dir, "a.jar"), "demo/Main.class");
		UI.jar(new File(dir, "b.jar"), "lib/B.class");
		new File(dir, "lib").mkdirs();
		UI.write(new File(dir, "demo.dll"), "MZ");
		// A 16 by 16, 4-bit icon with a one-colour palette is saved as a real ICO file for the
		// ICON resource.
		ImageLoader icon = new ImageLoader();
		RGB[] colours = new RGB[16];
		Arrays.fill(colours, new RGB(0, 0, 255));
		icon.data = new ImageData[] { new ImageData(16, 16, 4, new PaletteData(colours)) };
		icon.save(new File(dir, "app.ico").getPath(), SWT.IMAGE_ICO);
	}

	@After
	public void deleteProject() throws Exception {
		for (String key : new String[] { "debugModePref", "compressJarcPref", "jarcPathPref", "upxJarcPref" })
			prefs.setToDefault(key);
		project.delete(true, null);
	}

	/**
	 * Builds the INI text for a .jarc file. It holds the given jar lines, one DLL, one link path,
	 * any extra sections in more, an ICON and an RCDATA resource, and settings that point the
	 * build at build.
	 */
	private String jarc(String jars, String more) {
		return "[JarFiles]\n" + jars + "[DLLFiles]\ndemo.dll=" + dir + "/demo.dll\n"
				+ "[LinkPaths]\nPATH1=" + dir + "/lib\n" + more
				+ "[RES1]\nresid=1\nrestype=ICON\nresource=" + dir + "/app.ico\n"
				+ "[RES2]\nresid=2\nrestype=RCDATA\nresource=BEGIN~\"two\"~END\n"
				+ "[Settings]\nexeName=demo.exe\nclassName=demo.Main\nbuildDir=" + build + "\n";
	}

	private String twoJars() {
		return "a.jar=" + dir + "/a.jar\nb.jar=" + dir + "/b.jar\n";
	}

	/**
	 * Right-click, Jar Compile on the file: returns the console's text once it holds last.
	 */
	private String compile(IFile file, String last) throws Exception {
		JarCompileAction action = new JarCompileAction();
		// The action takes its active part and selection from these calls, with the Project
		// Explorer view shown to serve as the part.
		action.setActivePart(null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER));
		action.selectionChanged(null, new StructuredSelection(file));
		action.run(null);
		IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		// The newest console is taken as the one this run opened, and its name is checked.
		VelbeVoConsole console = (VelbeVoConsole) consoles[consoles.length - 1];
		assertEquals("Jar Compiler console", console.getName());
		// The console fills in while the compile runs, so the event loop runs until last appears.
		// It waits up to 20 seconds and shows the text on a time-out.
		UI.waitFor(() -> console.getDocument().get().contains(last), 20000, () -> console.getDocument().get());
		UI.pause(1000);   // the stream gobbler's last lines
		return console.getDocument().get();
	}

	@Test
	public void compilesTwoJarsADllALinkPathAndResources() throws Exception {
		// Debug mode and compression are on, so the Compressing step is expected in the output.
		prefs.setValue("debugModePref", true);
		prefs.setValue("compressJarcPref", true);
		String out = compile(UI.file(project, "demo.jarc", jarc(twoJars(), "")), "Jar Compile: Done");
		for (String line : new String[] { "Creating Makefile: jarc.mk", "Building a Windows based application.",
				"Compiling: a.jar", "Compiling: b.jar", "Version: mingw32-gcj (GCC)", "Linking: demo.exe",
				"Compressing: demo.exe", "Jar Compile: Done" })
			assertTrue(line + " in\n" + out, out.contains(line));
		// The sorted build listing holds copies of the inputs, one .t marker per jar plus res.t,
		// the makefile, res.rc and the exe.
		String[] made = build.list();
		Arrays.sort(made);
		assertArrayEquals(new String[] { "a.jar", "a.jar.t", "app.ico", "b.jar", "b.jar.t", "demo.dll", "demo.exe",
				"jarc.mk", "res.rc", "res.t" }, made);
		String mk = UI.read(new File(build, "jarc.mk"));
		assertTrue(mk.contains("MAIN = --main=demo.Main\nEXENAME = demo.exe\n\nMKWIN = -mwindows\n"));
		assertTrue(mk.contains("a.jar.t: a.jar\n"));
		// The build directory's -L flag comes before the configured link path.
		assertTrue(mk.contains(" -L\"" + build + "\" -L\"" + dir + "/lib\" -ldemo\n"));
		// In res.rc the icon path is quoted after 1 ICON, and the RCDATA text BEGIN~"two"~END is
		// split at each ~ into separate lines.
		assertEquals("1 ICON \"" + dir + "/app.ico\"\n2 RCDATA BEGIN\n\"two\"\nEND\n", UI.read(new File(build, "res.rc")));
	}

	@Test
	public void preferencePageStoresDebugModeAndUpxOptions() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "velbevo.preferences.JarcPreferencePage", null, null);
		// The dialog opens without blocking, so the test can go on driving its widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Composite page = (Composite) ((PreferencePage) dialog.getSelectedPage()).getControl();
		Button debug = UI.find(page, Button.class, b -> b.getText().equals("&Debug mode"));
		// setSelection fires no event, so a Selection event is sent by hand for the page to see
		// the change.
		debug.setSelection(true);
		debug.notifyListeners(SWT.Selection, new Event());
		Label upx = UI.find(page, Label.class, l -> l.getText().equals("&UPX options:"));
		// The UPX text field is taken as the control right after its label among their shared
		// parent's children.
		List<Control> fields = Arrays.asList(upx.getParent().getChildren());
		((Text) fields.get(fields.indexOf(upx) + 1)).setText("--best --lzma");
		dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
		assertTrue(prefs.getBoolean("debugModePref"));
		assertEquals("--best --lzma", prefs.getString("upxJarcPref"));
	}

	@Test
	public void errorsStopTheCompile() throws Exception {
		// A compiler path that does not exist stops the run with an error naming that path, and
		// the default is restored before the next case.
		prefs.setValue("jarcPathPref", dir + "/missing");
		String out = compile(UI.file(project, "a.jarc", jarc(twoJars(), "")), "Error: Jar Compiler not found at");
		assertTrue(out.contains(dir + "/missing"));
		prefs.setToDefault("jarcPathPref");

		// A bitmap path with backslashes must come out of res.rc with forward slashes, so
		// dir\logo.bmp becomes dir/logo.bmp.
		String bitmap = "[RES3]\nresid=3\nrestype=BITMAP\nresource=" + dir.getPath().replace('/', '\\') + "\\logo.bmp\n";
		// A jar path that does not exist makes the copy fail, yet res.rc is still written with the
		// bitmap line.
		out = compile(UI.file(project, "b.jarc", jarc("a.jar=" + dir + "/none.jar\n", bitmap)), "Copy failed for file");
		assertTrue(out.contains("Copy failed for file " + dir + "/none.jar"));
		assertTrue(UI.read(new File(build, "res.rc")).contains("3 BITMAP \"" + dir + "/logo.bmp\"\n"));

		// A file with only a class name and build dir fails to compile but still gets its
		// makefile.
		compile(UI.file(project, "d.jarc", "[Settings]\nclassName=demo.Main\nbuildDir=" + build + "\n"), "Jar Compile: Failed");
		assertTrue(UI.read(new File(build, "jarc.mk")).contains("$(EXENAME): gcjVersion"));

		// A .jar that is not a zip makes gcj report it, make end with error number 2, and Done
		// never appear.
		UI.write(new File(dir, "notes.jar"), "not a zip");
		out = compile(UI.file(project, "c.jarc", jarc("notes.jar=" + dir + "/notes.jar\n", "")), "Jar Compile: Failed");
		assertTrue(out, out.contains("mingw32-gcj: error: notes.jar: not a valid jar file"));
		assertTrue(out.contains("Error number: 2"));
		assertFalse(out.contains("Jar Compile: Done"));
	}

	@Test
	public void cachedJarsAreKeptAndUsedUntilTheOriginalChanges() throws Exception {
		File cache = new File(dir, "cache");
		IFile file = UI.file(project, "demo.jarc", jarc(twoJars(), "[CachedJars]\na.jar=" + cache + "\nb.jar=" + cache + "\n"));
		compile(file, "Jar Compile: Done");
		// The first run leaves each jar's copy and .t marker in the cache directory.
		assertTrue(new File(cache, "a.jar").exists() && new File(cache, "a.jar.t").exists());
		assertTrue(new File(cache, "b.jar.t").exists());

		// A second run with nothing changed compiles neither jar.
		String out = compile(file, "Jar Compile: Done");
		assertFalse(out.contains("Compiling: a.jar"));
		assertFalse(out.contains("Compiling: b.jar"));

		// A newer original is compiled again, from the original; b stays cached.
		UI.jar(new File(dir, "a.jar"), "demo/Main.class", "demo/New.class");
		// The timestamp is pushed 10 seconds ahead, so a.jar is surely newer than its cached copy.
		new File(dir, "a.jar").setLastModified(System.currentTimeMillis() + 10000);
		out = compile(file, "Jar Compile: Done");
		assertTrue(out.contains("Compiling: a.jar"));
		assertFalse(out.contains("Compiling: b.jar"));
		// Equal lengths show that build/a.jar came from the new original, which has one entry more
		// than the cached copy.
		assertEquals(new File(dir, "a.jar").length(), new File(build, "a.jar").length());
	}
}
