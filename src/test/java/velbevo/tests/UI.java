package velbevo.tests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * What the tests share: workspace files, jars, and driving SWT widgets on the UI thread.
 */
public class UI {
	public static Display display() {
		return Display.getCurrent();
	}

	/**
	 * Runs the event loop until done is true; fails after timeoutMillis.
	 */
	public static void waitFor(BooleanSupplier done, long timeoutMillis) {
		waitFor(done, timeoutMillis, () -> "");
	}

	/**
	 * Like waitFor, telling state() on a time-out.
	 */
	public static void waitFor(BooleanSupplier done, long timeoutMillis, Supplier<String> state) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + state.get());
			if (!display().readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/**
	 * Runs the event loop for millis.
	 */
	public static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end, millis + 1000);
	}

	/**
	 * The first control under root, depth first, of the type that matches.
	 */
	public static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> match) {
		for (Control c : root.getChildren()) {
			if (type.isInstance(c) && match.test(type.cast(c))) return type.cast(c);
			if (c instanceof Composite) {
				T t = find((Composite) c, type, match);
				if (t != null) return t;
			}
		}
		return null;
	}

	/**
	 * A mouse click as the page's buttons listen for it: down, then up.
	 */
	public static void click(Widget w) {
		w.notifyListeners(SWT.MouseDown, new Event());
		w.notifyListeners(SWT.MouseUp, new Event());
		w.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs action on the next visible shell that matches, from within the event loop that the
	 * shell's opener runs.
	 */
	public static void whenOpen(Predicate<Shell> match, Consumer<Shell> action) {
		display().timerExec(50, new Runnable() {
			public void run() {
				for (Shell s : display().getShells()) {
					if (s.isVisible() && match.test(s)) {
						action.accept(s);
						return;
					}
				}
				display().timerExec(50, this);
			}
		});
	}

	public static IProject project(String name) throws CoreException {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!p.exists()) p.create(null);
		p.open(null);
		return p;
	}

	/**
	 * Writes text to the workspace file and refreshes it.
	 */
	public static IFile file(IProject p, String name, String text) throws Exception {
		IFile f = p.getFile(name);
		write(f.getLocation().toFile(), text);
		f.refreshLocal(0, null);
		return f;
	}

	public static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Writes a jar holding empty entries under the given names.
	 */
	public static File jar(File f, String... entries) throws IOException {
		f.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (String e : entries) {
			out.putNextEntry(new ZipEntry(e));
			out.closeEntry();
		}
		out.close();
		return f;
	}

	public static File tempDir() throws IOException {
		return Files.createTempDirectory("jarc").toFile();
	}
}
