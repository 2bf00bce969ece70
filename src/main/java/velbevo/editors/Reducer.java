/*
 * Builds the "Program Reducer" panel: a title, a one-column table of jar files, a two-column
 * "Classes to Compile" table and a "Process Jars" button, all placed with form attachments.
 * initScreen must run before the button is used, because it stores the IniFile that both it and
 * processJarFiles read the "JarFiles" section from. Each group has a resize listener that resizes
 * its table and stretches the last column to fill the group's client area. Pressing the button
 * opens every listed jar as a zip archive and prints each entry name to standard output.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import velbevo.Activator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Reducer extends Composite {
	private Group grpClassesToCompile;
	private TableColumn jarColumn;
	private TableColumn partColumn;
	private TableColumn pathColumn;
	/**
	 * Created with a "part" column of fixed width 100 and a "path" column that the resize listener
	 * stretches.
	 */
	private Table rdPartsTable;
	
	private Group grpJarFiles;
	private Table rdJarTable;
	
	/**
	 * Kept from the last non-null argument to initScreen, so a later call with null reuses the
	 * earlier file.
	 */
	private IniFile iniComp = null;

	public Reducer(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {
		setLayout(new FormLayout());
		
		Label lblProgramReducer = new Label(this, SWT.NONE);
		lblProgramReducer.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		lblProgramReducer.setAlignment(SWT.CENTER);
		FormData fd_lblProgramReducer = new FormData();
		// Fixed pixel offsets from the left edge, so the title spans x = 5 to 665 whatever the
		// panel width.
		fd_lblProgramReducer.right = new FormAttachment(0, 665);
		fd_lblProgramReducer.top = new FormAttachment(0, 5);
		fd_lblProgramReducer.left = new FormAttachment(0, 5);
		lblProgramReducer.setLayoutData(fd_lblProgramReducer);
		lblProgramReducer.setText("Program Reducer");
		
		grpJarFiles = new Group(this, SWT.NONE);
		grpJarFiles.addControlListener(new ControlAdapter() {
			// Width left for the column is the client width minus the table trim and a 5 px
			// margin, e.g. 200 - 4 - 5 = 191, and minus the scrollbar width when the group's
			// preferred height exceeds the area.
			public void controlResized(ControlEvent e) {
			    Rectangle area = grpJarFiles.getClientArea();
			    Point size = grpJarFiles.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			    ScrollBar vBar = rdJarTable.getVerticalBar();
			    int width = area.width - rdJarTable.computeTrim(0,0,0,0).width - 5;
			    if (size.y > area.height + rdJarTable.getHeaderHeight()) {
			        Point vBarSize = vBar.getSize();
			        width -= vBarSize.x;
			    }
			    Point oldSize = rdJarTable.getSize();
			    // When shrinking, the column is narrowed before the table, and when growing the
			    // table is widened first, so the column never exceeds the table during the change.
			    if (oldSize.x > area.width) {
			        jarColumn.setWidth(width);
			        rdJarTable.setSize(area.width, area.height);
			    } else {
			    	rdJarTable.setSize(area.width, area.height);
			        jarColumn.setWidth(width);
			    }
			}
		});
		grpJarFiles.setText("Jar Files");
		FormData fd_grpJarFiles = new FormData();
		// Bottom sits 335 px below the title's bottom, and the classes group copies this bottom so
		// the two groups share one height.
		fd_grpJarFiles.bottom = new FormAttachment(lblProgramReducer, 335, SWT.BOTTOM);
		// Fixed width from x = 5 to 205, while the classes group to its right takes the rest up to
		// 5 px from the right edge.
		fd_grpJarFiles.right = new FormAttachment(0, 205);
		fd_grpJarFiles.top = new FormAttachment(lblProgramReducer, 3);
		fd_grpJarFiles.left = new FormAttachment(0, 5);
		grpJarFiles.setLayout(new FormLayout());
		grpJarFiles.setLayoutData(fd_grpJarFiles);
		
		rdJarTable = new Table(grpJarFiles, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_rdJarTable = new FormData();
		fd_rdJarTable.bottom = new FormAttachment(100, -5);
		fd_rdJarTable.right = new FormAttachment(100, -5);
		fd_rdJarTable.top = new FormAttachment(0, 5);
		fd_rdJarTable.left = new FormAttachment(0, 5);
		rdJarTable.setLayoutData(fd_rdJarTable);
		rdJarTable.setLinesVisible(true);
		
		jarColumn = new TableColumn(rdJarTable, SWT.NONE);
		jarColumn.setWidth(100);
		jarColumn.setText("New column");
		
		grpClassesToCompile = new Group(this, SWT.NONE);
		grpClassesToCompile.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
			    Rectangle area = grpClassesToCompile.getClientArea();
			    Point size = grpClassesToCompile.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			    ScrollBar vBar = rdPartsTable.getVerticalBar();
			    int width = area.width - rdPartsTable.computeTrim(0,0,0,0).width - 5;
			    // Unlike the jar table, the fixed part column is also subtracted, so the path
			    // column fills what remains, e.g. 470 - 4 - 5 - 100 = 361.
			    width -= partColumn.getWidth();
			    if (size.y > area.height + rdPartsTable.getHeaderHeight()) {
			        Point vBarSize = vBar.getSize();
			        width -= vBarSize.x;
			    }
			    Point oldSize = rdPartsTable.getSize();
			    if (oldSize.x > area.width) {
			        pathColumn.setWidth(width);
			        rdPartsTable.setSize(area.width, area.height);
			    } else {
			    	rdPartsTable.setSize(area.width, area.height);
			    	pathColumn.setWidth(width);
			    }
			}
		});
		grpClassesToCompile.setText("Classes to Compile");
		FormData fd_grpClassesToCompile = new FormData();
		fd_grpClassesToCompile.right = new FormAttachment(100, -5);
		fd_grpClassesToCompile.bottom = new FormAttachment(grpJarFiles, 0, SWT.BOTTOM);
		fd_grpClassesToCompile.top = new FormAttachment(lblProgramReducer, 3);
		fd_grpClassesToCompile.left = new FormAttachment(grpJarFiles, 3);
		grpClassesToCompile.setLayout(new FormLayout());
		grpClassesToCompile.setLayoutData(fd_grpClassesToCompile);
		
		rdPartsTable = new Table(grpClassesToCompile, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_rdPartsTable = new FormData();
		fd_rdPartsTable.bottom = new FormAttachment(100, -5);
		fd_rdPartsTable.right = new FormAttachment(100, -5);
		fd_rdPartsTable.top = new FormAttachment(0, 5);
		fd_rdPartsTable.left = new FormAttachment(0, 5);
		rdPartsTable.setLayoutData(fd_rdPartsTable);
		rdPartsTable.setLinesVisible(true);
		
		partColumn = new TableColumn(rdPartsTable, SWT.NONE);
		partColumn.setWidth(100);
		partColumn.setText("New column");
		
		pathColumn = new TableColumn(rdPartsTable, SWT.NONE);
		pathColumn.setWidth(100);
		pathColumn.setText("New column");
		
		Button processJarsButton = new Button(this, SWT.NONE);
		// Runs on mouse release over the button rather than on a selection event.
		processJarsButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				processJarFiles();
			}
		});
		FormData fd_processJarsButton = new FormData();
		// Placed 5 px below the jar group and aligned with its left edge.
		fd_processJarsButton.top = new FormAttachment(grpJarFiles, 5, SWT.BOTTOM);
		fd_processJarsButton.left = new FormAttachment(grpJarFiles, 0, SWT.LEFT);
		processJarsButton.setLayoutData(fd_processJarsButton);
		processJarsButton.setText("Process Jars");

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Rebuilds the jar table from the "JarFiles" section: each key becomes a row's text and its
	 * value is attached as the row's "path" data. If no IniFile has ever been given, iniComp is
	 * still null when the section is read.
	 */
	public void initScreen(IniFile iComp, String prjPath) {
		// Initialize the screen
		
		if (iComp != null) {
			iniComp = iComp;
		}

		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		
		String jarcPath = prefs.getString("jarcPathPref");
		jarcPath = jarcPath.replaceAll("\\\\", "\\/");
		
		// Clear the jar table
		rdJarTable.removeAll();
		
		Object[] jarKeys = iniComp.getSectionKeys("JarFiles");
		// A missing section leaves the table empty, since it was cleared just above.
		if (jarKeys != null) {
			for (int i = 0; i < jarKeys.length; i++) {
				String s = iniComp.getSectionValueAsString("JarFiles", jarKeys[i]);
				TableItem ti = new TableItem(rdJarTable, SWT.NONE);
				ti.setText((String)jarKeys[i]);
				ti.setData("path", s);
			}
		}
	}
	
	private void processJarFiles() {
		// Print the entries of every listed jar file
		TableItem[] tis = rdJarTable.getItems();
		for (int i = 0; i < tis.length; i++) {
			// Open up the zip file once for each jar file
			try {
				// The path is looked up again from the ini section by the row text, not from the
				// row's "path" data, so the row text must still match a key.
				ZipFile zf = new ZipFile(iniComp.getSectionValueAsString("JarFiles", tis[i].getText()));
				// Print every entry in the zip file
				
				for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
					String zipEntryName = entries.nextElement().getName();
					System.out.println(zipEntryName);
					
				}
				zf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
	
	
}
