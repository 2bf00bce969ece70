package velbevo.editors;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;

import velbevo.tests.UI;

/**
 * A workspace project holding demo.jarc, made by hand with every section, open in the Jar
 * Compiler editor.
 */
public abstract class EditorFixture {
	File dir;
	IProject project;
	IFile file;
	MultiPageEditor editor;
	VelbeVo page;

	@Before
	public void openEditor() throws Exception {
		dir = UI.tempDir();
		UI.jar(new File(dir, "a.jar"), "demo/", "demo/A.class", "demo/A$1.class");
		UI.jar(new File(dir, "b.jar"), "lib/B.class", "lib/b.properties");
		UI.jar(new File(dir, "c.jar"), "META-INF/MANIFEST.MF");
		project = UI.project("editor");
		file = UI.file(project, "demo.jarc", "; made by hand\n"
				+ "[JarFiles]\na.jar=" + dir + "/a.jar\nb.jar=" + dir + "/b.jar\nc.jar=" + dir + "/c.jar\n"
				+ "[DLLFiles]\ndemo.dll=" + dir + "/demo.dll\n"
				+ "[LinkPaths]\nPATH1=" + dir + "/lib\n"
				+ "[CachedJars]\na.jar=" + dir + "/cache\n"
				+ "[RES1]\nresid=1\nrestype=ICON\nresource=" + dir + "/icon.ico\n"
				+ "[RES2]\nresid=2\nrestype=RCDATA\nresource=BEGIN~\"hi\"~END\n"
				+ "[Settings]\nexeName=demo.exe\nclassName=demo.A\nbuildDir=" + dir + "/build\nconsoleBuild=true\n");
		editor = (MultiPageEditor) IDE.openEditor(workbenchPage(), file);
		page = (VelbeVo) editor.getSelectedPage();
	}

	@After
	public void closeEditor() throws Exception {
		// A dialog left open by a failed test goes too.
		for (Shell s : UI.display().getShells())
			if (s.isVisible() && s != workbenchPage().getWorkbenchWindow().getShell()) s.dispose();
		workbenchPage().closeAllEditors(false);
		project.delete(true, null);
	}

	static IWorkbenchPage workbenchPage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * The table in the page's group with the given title.
	 */
	Table table(String group) {
		Group g = UI.find(page, Group.class, x -> x.getText().equals(group));
		return UI.find(g, Table.class, x -> true);
	}

	String[] rows(Table table) {
		String[] rows = new String[table.getItemCount()];
		for (int i = 0; i < rows.length; i++) rows[i] = table.getItem(i).getText();
		return rows;
	}

	/**
	 * Picks a menu item of the table's right-click menu, as a user does.
	 */
	void menu(Table table, int row, int item) {
		table.setSelection(row);
		table.notifyListeners(SWT.MouseUp, new Event());
		table.getMenu().getItem(item).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Shows the editor page with the given index, as a click on its tab does.
	 */
	void showPage(int index) {
		CTabFolder tabs = (CTabFolder) page.getParent();
		tabs.setSelection(index);
		Event e = new Event();
		e.item = tabs.getItem(index);
		tabs.notifyListeners(SWT.Selection, e);
	}

	String saved() throws Exception {
		editor.doSave(null);
		return UI.read(file.getLocation().toFile());
	}
}
