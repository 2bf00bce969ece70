/*
 * Shows a small shell where the user picks a directory for cached jar files and hands the choice
 * back to the caller. The constructor builds every widget through createContents, so setDir can
 * prefill the text field right after construction. open(Display) then shows the shell and pumps
 * events until it is disposed. Save stores the field text and raises okFlag before closing, so
 * open returns that text; Cancel or the window's close box leave okFlag false and open returns
 * null.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CacheJarFile extends Shell {
	private Text cacheDir;
	/**
	 * Holds the field text captured on Save; it is never read unless okFlag is true.
	 */
	private String dirPath = null;
	/**
	 * Set only by the Save handler, so it tells a Save apart from Cancel or closing the window,
	 * both of which make open return null.
	 */
	private boolean okFlag = false;
	String desc = "This dialog is used to cache the compiled jar file so that is does not need " +
			"to compile the jar file unless it has changed."; 

	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 */
	public CacheJarFile(Display display, int style) {
		super(display, style);
		createContents();
	}
	
	/**
	 * Blocks the caller until the shell is gone. Saving an empty field returns an empty string,
	 * not null.
	 */
	public String open(Display display)
	{
		this.open();
		 // Shell.close disposes the shell, which ends this loop; readAndDispatch returns false
		 // when no events are queued, and sleep then waits for the next one.
		 while (!isDisposed()) 
		 {
		        if (!display.readAndDispatch()) 
		        	display.sleep();
			}
		 if ( okFlag )
			 return dirPath;
		 else 
			 return null;
	}
		

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("Cache Jar File");
		setSize(477, 144);
		setLayout(new FormLayout());
		
		Label descLabel = new Label(this, SWT.WRAP);
		descLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		FormData fd_descLabel = new FormData();
		// The description label is a fixed 40 pixels tall (from y=5 to y=45) and stretches across
		// the shell with 5-pixel margins, so the wrapped text has room for its lines.
		fd_descLabel.bottom = new FormAttachment(0, 45);
		fd_descLabel.right = new FormAttachment(100, -5);
		fd_descLabel.top = new FormAttachment(0, 5);
		fd_descLabel.left = new FormAttachment(0, 5);
		descLabel.setLayoutData(fd_descLabel);
		descLabel.setText(desc);
		
		Label cacheDirectoryLabel = new Label(this, SWT.NONE);
		cacheDirectoryLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_cacheDirectoryLabel = new FormData();
		fd_cacheDirectoryLabel.top = new FormAttachment(descLabel, 5, SWT.BOTTOM);
		fd_cacheDirectoryLabel.left = new FormAttachment(descLabel, 0, SWT.LEFT);
		cacheDirectoryLabel.setLayoutData(fd_cacheDirectoryLabel);
		cacheDirectoryLabel.setText("Cache Directory:");
		
		cacheDir = new Text(this, SWT.BORDER);
		cacheDir.setToolTipText("Select a driectory to place cached files into.");
		FormData fd_cacheDir = new FormData();
		fd_cacheDir.top = new FormAttachment(cacheDirectoryLabel, 0, SWT.TOP);
		// The field's right edge is attached further down, once the browse button exists to anchor
		// it.
		fd_cacheDir.left = new FormAttachment(cacheDirectoryLabel, 5, SWT.RIGHT);
		cacheDir.setLayoutData(fd_cacheDir);
		
		Button browseButton = new Button(this, SWT.ARROW);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts in a "Jarc" folder under the user's home directory, with
				// backslashes turned into forward slashes.
				String home = System.getProperty("user.home");  //$NON-NLS-1$
				home += File.separator + "Jarc";  //$NON-NLS-1$
				DirectoryDialog dialog = new DirectoryDialog(CacheJarFile.this.getShell());
				dialog.setFilterPath(home.replaceAll("\\\\", "/"));
				// DirectoryDialog.open returns null on cancel, which leaves the field unchanged.
				String dir = dialog.open();
				if ( dir != null )
					cacheDir.setText(dir);
			}
		});
		fd_cacheDir.right = new FormAttachment(browseButton, -5, SWT.LEFT);
		FormData fd_browseButton = new FormData();
		// The arrow button is 19 pixels tall and top-aligned with the text field.
		fd_browseButton.bottom = new FormAttachment(cacheDir, 19, SWT.TOP);
		fd_browseButton.top = new FormAttachment(cacheDir, 0, SWT.TOP);
		browseButton.setLayoutData(fd_browseButton);
		browseButton.setText("button");
		
		Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The text is read before close because close disposes the widget, and reading a
				// disposed Text throws.
				dirPath = cacheDir.getText();
				okFlag = true;
				close();
			}
		});
		FormData fd_saveButton = new FormData();
		fd_saveButton.right = new FormAttachment(0, 70);
		fd_saveButton.top = new FormAttachment(100, -28);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.left = new FormAttachment(cacheDirectoryLabel, 0, SWT.LEFT);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("Save");
		
		Button cancelButton = new Button(this, SWT.NONE);
		// These attachments refer to cancelButton, so they can only be set once it exists: the
		// arrow is 17 pixels wide and right-aligned with Cancel.
		fd_browseButton.left = new FormAttachment(cancelButton, -17, SWT.RIGHT);
		fd_browseButton.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_cancelButton = new FormData();
		// Cancel takes the same 23-pixel height and bottom edge as Save, so the two sit on one
		// row.
		fd_cancelButton.top = new FormAttachment(saveButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -70);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void setDir(String dir)
	{
		cacheDir.setText(dir);
	}
}
