/*
 * Defines a page of six field editors, each bound to one key of the plug-in's preference store.
 * The page loads each field from the store when it opens and writes it back on OK or Apply.
 */
package velbevo.preferences;

import velbevo.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Window > Preferences > Jar Compiler: the settings that the editor pages, the help panel and the
 * compile read from the plug-in's preference store, under the same keys.
 */
public class JarcPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public JarcPreferencePage() {
		// GRID lays out each editor's label and controls in the columns of one shared grid.
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Jar Compiler settings.");
	}

	public void createFieldEditors() {
		// These key strings are what the readers of the store look up, so renaming one here
		// separates the field from the value they read.
		addField(new DirectoryFieldEditor("jarcPathPref", "&Jar Compiler folder:", getFieldEditorParent()));
		addField(new DirectoryFieldEditor("gccPathPref", "&MinGW bin folder (mingw32-gcj, mingw32-make):", getFieldEditorParent()));
		addField(new BooleanFieldEditor("debugModePref", "&Debug mode", getFieldEditorParent()));
		addField(new BooleanFieldEditor("compressJarcPref", "&Compress the exe with UPX", getFieldEditorParent()));
		addField(new StringFieldEditor("upxJarcPref", "&UPX options:", getFieldEditorParent()));
		addField(new DirectoryFieldEditor("jarcHelpDir", "&Help folder (CompilerHelp.html):", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}
}
