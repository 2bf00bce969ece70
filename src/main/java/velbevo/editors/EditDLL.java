/*
 * Shows a shell for choosing a file path, with DLL files as the default browse filter, and returns
 * the choice from open(Display). Pressing Return in the field and clicking Save both copy
 * non-empty text into dll and close the shell; Cancel only closes it. The arrow button passes the
 * current text to the overridable browse method and writes the chosen absolute path back with
 * forward slashes. browse reads the filter arrays at click time rather than during construction,
 * so a subclass can replace them after the super constructor has run.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for selecting a DLL file.
 */
public class EditDLL extends Shell 
{
	private Text dllText;
	/**
	 * This stays null unless the text is non-empty on Save or Return, so Cancel, the close box and
	 * an empty field all make open return null.
	 */
	private String dll = null;
	/**
	 * The browse dialog's filters and the field's label; EditJarFile and EditLinkPath set their own.
	 */
	protected String[] filterNames = { "DLL Files", "All Files (*.*)" };
	protected String[] filterExtensions = { "*.dll", "*.*" };
	protected Label dllLabel;
	
	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 */
	public EditDLL(Display display, int style) 
	{
		super(display, style);
		createContents();
	}
	
	/**
	 * Blocks the caller until close disposes the shell.
	 */
	public String open(Display display)
	{
		 this.open();
		 while (!isDisposed()) 
		 {
		        if (!display.readAndDispatch()) 
		        	display.sleep();
		 }
		 return(dll);
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() 
	{
		setText("DLL Editor");
		setSize(319, 120);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(EditDLL.class, "/velbevo/preferences/jarc_16.png"));
		
		dllLabel = new Label(this, SWT.NONE);
		FormData fd_dllLabel = new FormData();
		fd_dllLabel.top = new FormAttachment(0, 5);
		fd_dllLabel.left = new FormAttachment(0, 5);
		dllLabel.setLayoutData(fd_dllLabel);
		dllLabel.setText("DLL File:");
		
		dllText = new Text(this, SWT.BORDER);
		dllText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) 
			{
				// Return acts as Save; SWT.CR is the main Return key.
				if ( e.keyCode == SWT.CR )
				{
					// An empty field leaves dll null, so saving with no text counts as no choice.
					if ( dllText.getText().length() > 0 )
						dll = dllText.getText();
					close();
				}
			}
		});
		FormData fd_dllText = new FormData();
		fd_dllText.top = new FormAttachment(dllLabel, 5, SWT.BOTTOM);
		fd_dllText.left = new FormAttachment(dllLabel, 0, SWT.LEFT);
		dllText.setLayoutData(fd_dllText);
		
		Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if ( dllText.getText().length() > 0 )
					dll = dllText.getText();
				close();
			}
		});
		FormData fd_saveButton = new FormData();
		fd_saveButton.right = new FormAttachment(0, 74);
		fd_saveButton.top = new FormAttachment(100, -28);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.left = new FormAttachment(0, 5);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("Save");
		
		Button cancelButton = new Button(this, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(saveButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -74);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");
		
		Button browseButton = new Button(this, SWT.ARROW);
		// The field's right edge can only be attached once the browse button exists.
		fd_dllText.right = new FormAttachment(browseButton, -5, SWT.LEFT);
		browseButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				String file = browse(dllText.getText());
				if (file != null) {
					File f = new File(file);
					// The path is made absolute and its separators normalized, for example
					// C:\libs\foo.dll becomes C:/libs/foo.dll.
					dllText.setText(f.getAbsolutePath().replaceAll("\\\\", "/"));
				}
			}
		});
		FormData fd_browseButton = new FormData();
		fd_browseButton.left = new FormAttachment(cancelButton, -17, SWT.RIGHT);
		fd_browseButton.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		fd_browseButton.top = new FormAttachment(dllText, 0, SWT.TOP);
		browseButton.setLayoutData(fd_browseButton);
		browseButton.setText("button");

	}

	/**
	 * Opens the file dialog for the browse button and returns the chosen path, or null.
	 */
	protected String browse(String current)
	{
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		// With no current text the dialog starts at c:\. Otherwise it starts in the parent folder
		// of the current path, for example C:/libs for C:/libs/foo.dll. A bare name such as
		// foo.dll has no parent, so it also falls back to c:\.
		if (current == null || current.length() <= 0)
			dialog.setFilterPath("c:\\");  //$NON-NLS-1$
		else {
			File f = new File(current);
			File parent = f.getParentFile();
			dialog.setFilterPath(parent != null ? parent.getAbsolutePath() : "c:\\");
		}
		// Returns null when the dialog is cancelled.
		return dialog.open();
	}

	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * This only prefills the field and leaves dll alone, so open still returns null unless the
	 * user saves.
	 */
	public void setDLL(String path)
	{
		dllText.setText(path);
	}
}
