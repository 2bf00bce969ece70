package velbevo.editors;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Dialog for editing a link path: the DLL dialog with a directory browser. open(Display) returns
 * the new directory, or null after Cancel or a close.
 */
public class EditLinkPath extends EditDLL
{
	public EditLinkPath(Display display, int style)
	{
		super(display, style);
		setText("Link Path Editor");
		dllLabel.setText("Link Path:");
	}

	/**
	 * Opens a directory dialog at the current path and returns the chosen directory, or null.
	 */
	protected String browse(String current)
	{
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setFilterPath(current);
		return dialog.open();
	}

	/**
	 * Call this before open(Display) to prefill the field.
	 */
	public void setLinkPath(String path)
	{
		setDLL(path);
	}
}
