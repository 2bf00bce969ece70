/*
 * Runs the compile for the .jarc file picked in a view. The workbench passes the part's shell
 * through setActivePart and the selection through selectionChanged. run then registers and shows a
 * fresh console, gives it the file and runs it inside a progress dialog.
 */
package velbevo.popup.actions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;

/**
 * The "Jar Compile" popup action on .jarc files: compiles the selected project in a new Jar
 * Compiler console, with a progress dialog that can be cancelled.
 */
public class JarCompileAction implements IObjectActionDelegate {
	private Shell shell;
	private IFile file;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that a selection whose first element is not a file leaves no earlier
		// file behind.
		file = null;
		if (selection instanceof IStructuredSelection) {
			Object o = ((IStructuredSelection) selection).getFirstElement();
			if (o instanceof IFile) file = (IFile) o;
		}
	}

	public void run(IAction action) {
		VelbeVoConsole console = new VelbeVoConsole("Jar Compiler console", null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
		console.setFile(file);
		try {
			// With fork true the console's work runs off the UI thread, and with cancelable true
			// the dialog shows a Cancel button. Failures are only printed.
			new ProgressMonitorDialog(shell).run(true, true, console);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
