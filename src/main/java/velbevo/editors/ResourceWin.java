/*
 * Builds the whole form in the constructor, so the setters can prefill it before open(Display)
 * runs its nested event loop. The type combo decides which input is live: updateFields enables the
 * file field and arrow button for a file type, or the text area for any other type, and Save reads
 * only the live input. Save and Cancel both close the shell, which ends the loop, and open hands
 * back the data field that only Save's listener writes.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for one Windows resource of the .rc file. The types in FILE_TYPES name a file, chosen
 * with the browse button; the others hold text, which may run over several lines.
 * open(Display) returns the resource, or null after Cancel or a close.
 */
public class ResourceWin extends Shell {
	static final List<String> FILE_TYPES = Arrays.asList("ICON", "BITMAP", "CURSOR", "FONT", "MESSAGETABLE");
	/**
	 * The order here is the combo's item order, and setResourceType turns a type name into an
	 * index by searching this array.
	 */
	static final String[] TYPES = { "ACCELERATORS", "BITMAP", "CURSOR", "DIALOG", "DIALOGEX", "FONT",
			"HTML", "ICON", "MANIFEST", "MENU", "MENUEX", "MESSAGETABLE", "RCDATA", "STRINGTABLE", "VERSIONINFO" };

	private Text idText;
	private Combo typeCombo;
	private Text fileText;
	private Button browseButton;
	private Text resText;
	private Button discardableButton;
	/**
	 * Set only by Save.
	 */
	private ResourceData data = null;

	public ResourceWin(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Blocks in its own event loop until the shell is disposed.
	 */
	public ResourceData open(Display display) {
		this.open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return data;
	}

	protected void createContents() {
		setText("Resource");
		setSize(420, 330);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(ResourceWin.class, "/velbevo/preferences/jarc_16.png"));

		idText = new Text(this, SWT.BORDER);
		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setItems(TYPES);
		typeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFields();
			}
		});
		fileText = new Text(this, SWT.BORDER);
		// The arrow button has no text and acts as the browse button; its form data below fits it
		// into the strip to the right of the file field.
		browseButton = new Button(this, SWT.ARROW);
		browseButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// The dialog starts in the folder of the current path, so "C:/res/app.ico" gives
				// "C:/res". An empty field has no parent, and the dialog then keeps its own
				// default folder.
				File parent = new File(fileText.getText()).getParentFile();
				if (parent != null) dialog.setFilterPath(parent.getAbsolutePath());
				String file = dialog.open();
				// A cancelled dialog returns null and leaves the field unchanged. A chosen path is
				// stored with forward slashes, so C:\res\a.ico becomes C:/res/a.ico.
				if (file != null) fileText.setText(file.replaceAll("\\\\", "/"));
			}
		});
		resText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		discardableButton = new Button(this, SWT.CHECK);
		discardableButton.setText("Discardable");

		// Each field hangs 5 pixels below the one before it, and the first sits 5 from the top.
		// Fields start at x 115 to leave room for the labels, and each label is aligned with its
		// field's top edge.
		Control above = null;
		String[] labels = { "Resource ID:", "Resource Type:", "Resource File:", "Resource Text:" };
		Control[] fields = { idText, typeCombo, fileText, resText };
		for (int i = 0; i < fields.length; i++) {
			Label label = new Label(this, SWT.NONE);
			label.setText(labels[i]);
			FormData fd_label = new FormData();
			fd_label.top = new FormAttachment(fields[i], 0, SWT.TOP);
			fd_label.left = new FormAttachment(0, 5);
			label.setLayoutData(fd_label);
			FormData fd_field = new FormData();
			fd_field.top = above == null ? new FormAttachment(0, 5) : new FormAttachment(above, 5, SWT.BOTTOM);
			fd_field.left = new FormAttachment(0, 115);
			// The file field stops 27 pixels short of the right edge. The arrow button fills that
			// gap from 5 past the field to 5 from the edge, about 17 pixels wide.
			fd_field.right = new FormAttachment(100, fields[i] == fileText ? -27 : -5);
			fields[i].setLayoutData(fd_field);
			above = fields[i];
		}
		FormData fd_browseButton = new FormData();
		fd_browseButton.top = new FormAttachment(fileText, 0, SWT.TOP);
		fd_browseButton.left = new FormAttachment(fileText, 5, SWT.RIGHT);
		fd_browseButton.right = new FormAttachment(100, -5);
		browseButton.setLayoutData(fd_browseButton);

		Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// The values are read before close() disposes the widgets. An empty id or
				// resource closes with no result.
				String res = isFileType() ? fileText.getText() : resText.getText();
				// The resource comes from whichever input the type enables. With ICON chosen, text
				// left in the disabled area is ignored, and an empty file field gives no result.
				if (idText.getText().length() > 0 && res.length() > 0) {
					data = new ResourceData();
					data.resId = idText.getText();
					data.resType = typeCombo.getText();
					data.resource = res;
					data.discardable = discardableButton.getSelection();
				}
				close();
			}
		});
		saveButton.setText("Save");
		FormData fd_saveButton = new FormData();
		// Save is pinned to the bottom-left corner, 23 pixels tall (from 28 to 5 above the bottom)
		// and 69 wide. Cancel copies its top and bottom and takes the mirror place on the right.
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

		// The check box sits 5 pixels above the buttons. The text area's bottom is then tied to
		// it, so the area takes all the height left below the fields as the shell resizes.
		FormData fd_discardableButton = new FormData();
		fd_discardableButton.bottom = new FormAttachment(saveButton, -5, SWT.TOP);
		fd_discardableButton.left = new FormAttachment(resText, 0, SWT.LEFT);
		discardableButton.setLayoutData(fd_discardableButton);
		((FormData) resText.getLayoutData()).bottom = new FormAttachment(discardableButton, -5, SWT.TOP);

		// A new dialog starts on ICON, a file type, so the file field is enabled first.
		setResourceType("ICON");
	}

	private boolean isFileType() {
		return FILE_TYPES.contains(typeCombo.getText());
	}

	/**
	 * Enables the file field for the file types and the text field for the others.
	 */
	private void updateFields() {
		fileText.setEnabled(isFileType());
		browseButton.setEnabled(isFileType());
		resText.setEnabled(!isFileType());
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setResourceId(String id) {
		idText.setText(id);
	}

	/**
	 * A name not in TYPES gives index -1, which Combo.select ignores, so the previous type stays
	 * selected. The enabled inputs are recomputed either way.
	 */
	public void setResourceType(String type) {
		typeCombo.select(Arrays.asList(TYPES).indexOf(type));
		updateFields();
	}

	public void setResourceFile(String file) {
		fileText.setText(file);
	}

	public void setResourceText(String text) {
		resText.setText(text);
	}

	public void setDiscardable(boolean discardable) {
		discardableButton.setSelection(discardable);
	}
}
