/*
 * Each test registers a handler with UI.whenOpen before triggering the page action that opens a
 * dialog. The dialog blocks in its own event loop, so the handler fills the fields and presses
 * Save or Cancel. The test then checks the page's tables and the text that saved() writes to
 * demo.jarc.
 */
package velbevo.editors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import velbevo.tests.UI;

/**
 * The dialogs as the Jar Compiler page opens them: each filled in, its result on the page and in
 * the saved file.
 */
public class DialogsTest extends EditorFixture {

	@Test
	public void editJarFileChangesTheRowAndTheFile() throws Exception {
		// The jar has a new path and a new file name, so both the row label and the key change.
		File moved = UI.jar(new File(dir, "moved/a2.jar"), "x/Y.class");
		UI.whenOpen(s -> s instanceof EditJarFile, s -> {
			Text path = UI.find(s, Text.class, t -> true);
			// The dialog comes prefilled with the path of the row being edited.
			assertEquals(dir + "/a.jar", path.getText());
			path.setText(moved.getPath());
			click(s, "Save");
		});
		menu(table("Jar Files To Compile"), 0, 0);
		assertArrayEquals(new String[] { "a2.jar", "b.jar", "c.jar" }, rows(table("Jar Files To Compile")));
		String saved = saved();
		// In the file the edited entry is removed and re-added under the key a2.jar. It therefore
		// lands last in JarFiles, while the table still shows it first.
		assertTrue(saved.contains("[JarFiles]\nb.jar=" + dir + "/b.jar\nc.jar=" + dir + "/c.jar\na2.jar=" + moved + "\n"));
	}

	@Test
	public void editLinkPathChangesTheRowAndTheFile() throws Exception {
		UI.whenOpen(s -> s instanceof EditLinkPath, s -> {
			Text path = UI.find(s, Text.class, t -> true);
			assertEquals(dir + "/lib", path.getText());
			path.setText("/opt/lib");
			click(s, "Save");
		});
		menu(table("Link Paths"), 0, 0);
		assertArrayEquals(new String[] { "/opt/lib" }, rows(table("Link Paths")));
		assertTrue(saved().contains("[LinkPaths]\nPATH1=/opt/lib\n"));
	}

	@Test
	public void resourcesAddAFileAndATwoLineTextAndEditOne() throws Exception {
		Table res = table("Resources");
		Button add = UI.find(UI.find(page, Group.class, g -> g.getText().equals("Resources")), Button.class,
				b -> b.getText().equals("Add"));
		UI.whenOpen(s -> s instanceof ResourceWin, s -> {
			ResourceWin rw = (ResourceWin) s;
			rw.setResourceId("7");
			rw.setResourceFile(dir + "/app.ico");
			click(s, "Save");
		});
		UI.click(add);
		UI.whenOpen(s -> s instanceof ResourceWin, s -> {
			ResourceWin rw = (ResourceWin) s;
			rw.setResourceId("8");
			rw.setResourceType("RCDATA");
			// Its CRLF line breaks are stored as '~', in the table and in the file alike.
			rw.setResourceText("BEGIN\r\n\"two\"\r\nEND");
			UI.find(s, Button.class, b -> b.getText().equals("Discardable")).setSelection(true);
			click(s, "Save");
		});
		UI.click(add);
		// The fixture's two resources plus the two just added make four.
		assertEquals(4, res.getItemCount());
		assertEquals(dir + "/app.ico", res.getItem(2).getText(2));
		assertEquals("BEGIN~\"two\"~END", res.getItem(3).getText(2));
		assertEquals(true, res.getItem(3).getData("dis"));

		UI.whenOpen(s -> s instanceof ResourceWin, s -> {
			// RES1's row opens with its file in the file field, and the test finds the field by
			// that value.
			Text file = UI.find(s, Text.class, t -> t.getText().equals(dir + "/icon.ico"));
			file.setText(dir + "/other.ico");
			click(s, "Save");
		});
		menu(res, 0, 0);
		assertEquals(dir + "/other.ico", res.getItem(0).getText(2));
		String saved = saved();
		assertTrue(saved.contains("[RES1]\nresid=1\nrestype=ICON\nresource=" + dir + "/other.ico\ndiscardable=false\n"));
		assertTrue(saved.contains("[RES3]\nresid=7\nrestype=ICON\nresource=" + dir + "/app.ico\n"));
		assertTrue(saved.contains("[RES4]\nresid=8\nrestype=RCDATA\nresource=BEGIN~\"two\"~END\ndiscardable=true\n"));
	}

	@Test
	public void classButtonListsTheJarsClassesAndSetsTheMainClass() throws Exception {
		UI.whenOpen(s -> s instanceof SelectMainClass, s -> {
			List list = UI.find(s, List.class, l -> true);
			// The classes of a.jar come first, then those of b.jar, all as dotted names. The demo/
			// folder entry, the properties file and c.jar's manifest are not classes, so they are
			// missing, while the inner class demo.A$1 is listed.
			assertArrayEquals(new String[] { "demo.A", "demo.A$1", "lib.B" }, list.getItems());
			list.setSelection(2);
			click(s, "Save");
		});
		UI.click(UI.find(page, Button.class, b -> b.getText().equals("Class")));
		assertTrue(UI.find(page, Text.class, t -> t.getText().equals("lib.B")) != null);
		assertTrue(saved().contains("className=lib.B\n"));
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		UI.whenOpen(s -> s instanceof EditDLL, s -> {
			UI.find(s, Text.class, t -> true).setText("/elsewhere/other.dll");
			click(s, "Cancel");
		});
		menu(table("DLLs to Link"), 0, 0);
		assertArrayEquals(new String[] { "demo.dll" }, rows(table("DLLs to Link")));
		// After Cancel the row is unchanged, and no change event marked the editor dirty.
		assertFalse(editor.isDirty());
	}

	/**
	 * Sends MouseUp, the event that the Save and Cancel listeners of ResourceWin and
	 * SelectMainClass handle.
	 */
	private static void click(Shell s, String button) {
		UI.find(s, Button.class, b -> b.getText().equals(button)).notifyListeners(SWT.MouseUp, new Event());
	}
}
