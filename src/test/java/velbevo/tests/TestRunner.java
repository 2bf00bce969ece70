package velbevo.tests;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import velbevo.editors.DialogsTest;
import velbevo.editors.IniFileTest;
import velbevo.editors.MultiPageEditorTest;
import velbevo.popup.actions.StreamGobblerTest;
import velbevo.popup.actions.VelbeVoConsoleTest;

/**
 * Runs every test on the UI thread of the started workbench, prints "N passed, N failed" and ends
 * the program, with exit status 1 on a failure.
 */
public class TestRunner implements IStartup {
	public void earlyStartup() {
		// Run from the UI thread's queue: a syncExec here would hold the start-up job while the
		// tests wait on jobs.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			JUnitCore junit = new JUnitCore();
			junit.addListener(new TextListener(System.out));
			Result result = junit.run(IniFileTest.class, StreamGobblerTest.class, MultiPageEditorTest.class,
					DialogsTest.class, VelbeVoConsoleTest.class);
			int failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
			System.out.flush();
			Runtime.getRuntime().halt(failed == 0 ? 0 : 1);
		});
	}
}
