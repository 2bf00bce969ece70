package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that lists the classes of the jar files in the JarFiles section. open(Display) returns
 * the chosen class name, or null after Cancel or a close.
 */
public class SelectMainClass extends Shell {
	private List classList;
	private String mainClass = null;

	public SelectMainClass(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Blocks in its own event loop until the shell is disposed.
	 */
	public String open(Display display) {
		this.open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return mainClass;
	}

	protected void createContents() {
		setText("Select Main Class");
		setSize(400, 400);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(SelectMainClass.class, "/velbevo/preferences/jarc_16.png"));

		Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// The selection is read before close() disposes the list.
				if (classList.getSelectionCount() > 0)
					mainClass = classList.getSelection()[0];
				close();
			}
		});
		saveButton.setText("Save");
		FormData fd_saveButton = new FormData();
		fd_saveButton.top = new FormAttachment(100, -28);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.left = new FormAttachment(0, 5);
		fd_saveButton.right = new FormAttachment(0, 74);
		saveButton.setLayoutData(fd_saveButton);

		Button cancelButton = new Button(this, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		cancelButton.setText("Cancel");
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(saveButton, 0, SWT.TOP);
		fd_cancelButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -74);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);

		classList = new List(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData fd_classList = new FormData();
		fd_classList.top = new FormAttachment(0, 5);
		fd_classList.left = new FormAttachment(0, 5);
		fd_classList.right = new FormAttachment(100, -5);
		fd_classList.bottom = new FormAttachment(saveButton, -5, SWT.TOP);
		classList.setLayoutData(fd_classList);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Lists every class of the listed jar files by its dotted name, a/b/C.class as a.b.C. A jar
	 * that cannot be read prints a stack trace and is skipped.
	 */
	public void initScreen(IniFile iniComp) {
		Object[] jarKeys = iniComp.getSectionKeys("JarFiles");
		if (jarKeys == null) return;
		for (int i = 0; i < jarKeys.length; i++) {
			try {
				ZipFile zf = new ZipFile(iniComp.getSectionValueAsString("JarFiles", jarKeys[i]));
				for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
					String name = entries.nextElement().getName();
					if (name.endsWith(".class"))
						classList.add(name.substring(0, name.length() - 6).replace('/', '.'));
				}
				zf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
