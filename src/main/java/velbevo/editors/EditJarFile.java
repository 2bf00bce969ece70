package velbevo.editors;

import org.eclipse.swt.widgets.Display;

/**
 * Dialog for selecting a jar file: the DLL dialog with its browse button filtering jar files.
 * setDLL(String) prefills the jar's path and open(Display) returns the new one.
 */
public class EditJarFile extends EditDLL
{
	public EditJarFile(Display display, int style)
	{
		super(display, style);
		setText("Jar File Editor");
		dllLabel.setText("Jar File:");
		filterNames = new String[] { "Jar Files", "All Files (*.*)" };
		filterExtensions = new String[] { "*.jar", "*.*" };
	}
}
