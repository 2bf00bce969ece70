/*
 * Builds an SWT page for editing compile settings held in an IniFile: jar files to compile, DLLs
 * to link, link paths and resources, plus exe name, main class, build directory and a
 * console-build flag. The constructor creates every widget with FormLayout attachments and wires
 * the listeners. Each edit handler writes straight into the shared iniComp, sets isModified and
 * fires a ChangeEvent through the Changes object. initScreen must supply iniComp and setChange
 * must supply change before the user touches any widget, because both fields start null and the
 * handlers use them without checks. saveInfo or saveAsInfo then write the ini file with a comment
 * header and clear isModified.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class VelbeVo extends Composite {
	/**
	 * Each of the four Remove buttons starts disabled and is enabled only by a mouse-up on its own
	 * table with a row selected, so at most one Remove button is active at a time.
	 */
	private Button rcRemoveButton;
	private Group resourcesGroup;
	private TableColumn idColumn;
	private TableColumn typeColumn;
	private TableColumn resourceColumn;
	/**
	 * Three columns: ID, Type and Resource. Each row also carries "res", the name of its RESn ini
	 * section, and "dis", its discardable flag as a Boolean.
	 */
	private Table resourceTable;
	private Button downButton;
	private Button upButton;
	/**
	 * Text for the main class; its key filter matches the one on exeName.
	 */
	private Text mainClassName;
	private Button linkRemoveButton;
	private Button dllRemoveButton;
	private Button jarRemoveButton;
	/**
	 * Text for the build directory; unlike exeName and mainClassName, it has no key filter.
	 */
	private Text buildDir;
	private Group linkPathsGroup;
	private Group dllToLinkGroup;
	private Group jarFilesToGroup;
	/**
	 * Row text is the directory path and the "path" data is the ini key (PATH1, PATH2, ...). This
	 * is the reverse of the jar and DLL tables.
	 */
	private Table linkPathTable;
	private Button consoleButton;
	private Text exeName;
	/**
	 * Row text is the DLL file name, which is also its key in the DLLFiles section; the "path"
	 * data holds the full path.
	 */
	private Table dllFilesTable;
	/**
	 * Row order is the compile order. Up, Down, Move to Top and Move to Bottom reorder rows and
	 * the JarFiles keys together.
	 */
	private Table jarFilesTable;
	
	/**
	 * Widgets are created top to bottom, but some FormData edges are filled in later because a
	 * FormAttachment needs its target control to exist first. Examples are the jar table's bottom,
	 * the group bottoms and the exe name row.
	 */
	public VelbeVo(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		Label compileSettingsLabel = new Label(this, SWT.CENTER);
		compileSettingsLabel.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		FormData fd_compileSettingsLabel = new FormData();
		fd_compileSettingsLabel.right = new FormAttachment(100, -5);
		fd_compileSettingsLabel.top = new FormAttachment(0, 5);
		fd_compileSettingsLabel.left = new FormAttachment(0, 5);
		compileSettingsLabel.setLayoutData(fd_compileSettingsLabel);
		compileSettingsLabel.setText("Compile Settings");
		
		jarFilesToGroup = new Group(this, SWT.NONE);
		jarFilesToGroup.setText("Jar Files To Compile");
		FormData fd_jarFilesToGroup = new FormData();
		// The three groups split the width at 33%, 66% and the right edge. For example, on a 900
		// px wide page the jar group ends at 297 px and the DLL group at 594 px.
		fd_jarFilesToGroup.right = new FormAttachment(33, 0);
		fd_jarFilesToGroup.top = new FormAttachment(compileSettingsLabel, 5, SWT.BOTTOM);
		fd_jarFilesToGroup.left = new FormAttachment(compileSettingsLabel, 0, SWT.LEFT);
		jarFilesToGroup.setLayoutData(fd_jarFilesToGroup);
		jarFilesToGroup.setLayout(new FormLayout());
		
		jarFilesTable = new Table(jarFilesToGroup, SWT.BORDER | SWT.FULL_SELECTION);
		// Runs before the context menu shows. With a row selected, all items are enabled and then
		// item 2 (Stop Cache) is disabled again unless CachedJars holds a key for the selected jar
		// name. With no row selected, every item is disabled.
		jarFilesTable.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					// Item indexes follow creation order: 0 Edit Selection, 1 Cache Jar, 2 Stop
					// Cache, 3 separator, 4 Move to Top, 5 Move to Bottom. Adding or reordering
					// items shifts the hard-coded index 2.
					for(int i=0; i < jarFilesMenu.getItemCount(); i++) jarFilesMenu.getItem(i).setEnabled(true);
					if(iniComp.sectionExists("CachedJars")) {
						TableItem ti = jarFilesTable.getSelection()[0];
						String n = ti.getText();
						if(! iniComp.keyExists("CachedJars", n)) {
							jarFilesMenu.getItem(2).setEnabled(false);
						}
					} else {
						jarFilesMenu.getItem(2).setEnabled(false);
					}
				} else {
					for(int i=0; i < jarFilesMenu.getItemCount(); i++) jarFilesMenu.getItem(i).setEnabled(false);
				}
			}
		});
		jarFilesTable.setToolTipText("Right click for menu.");
		// Clicking a jar row enables only the jar-related buttons and disables the Remove buttons
		// of the other tables, so Remove always acts on the table last clicked.
		jarFilesTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					jarRemoveButton.setEnabled(true);
					upButton.setEnabled(true);
					downButton.setEnabled(true);
					dllRemoveButton.setEnabled(false);
					linkRemoveButton.setEnabled(false);
					rcRemoveButton.setEnabled(false);
				}
			}
		});
		FormData fd_jarFilesTable = new FormData();
		fd_jarFilesTable.right = new FormAttachment(100, -5);
		fd_jarFilesTable.top = new FormAttachment(0, 5);
		fd_jarFilesTable.left = new FormAttachment(0, 5);
		jarFilesTable.setLayoutData(fd_jarFilesTable);
		jarFilesTable.setLinesVisible(true);

		// Declared final so the group's resize listener can set this sole column's width.
		final TableColumn jarFilesColumn = new TableColumn(jarFilesTable, SWT.NONE);
		jarFilesColumn.setWidth(208);
		jarFilesColumn.setText("New column");
		
		dllToLinkGroup = new Group(this, SWT.NONE);
		dllToLinkGroup.setText("DLLs to Link");
		FormData fd_dllToLinkGroup = new FormData();
		fd_dllToLinkGroup.right = new FormAttachment(66, 0);
		fd_dllToLinkGroup.top = new FormAttachment(jarFilesToGroup, 0, SWT.TOP);
		fd_dllToLinkGroup.left = new FormAttachment(jarFilesToGroup, 5, SWT.RIGHT);
		dllToLinkGroup.setLayoutData(fd_dllToLinkGroup);
		dllToLinkGroup.setLayout(new FormLayout());
		
		dllFilesTable = new Table(dllToLinkGroup, SWT.BORDER | SWT.FULL_SELECTION);
		// Enables every DLL menu item only when a row is selected, so Edit Selection never runs
		// without a selection.
		dllFilesTable.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				if(dllFilesTable.getSelectionCount() > 0) {
					for(int i=0; i < dllMenu.getItemCount(); i++) dllMenu.getItem(i).setEnabled(true);
				} else {
					for(int i=0; i < dllMenu.getItemCount(); i++) dllMenu.getItem(i).setEnabled(false);
				}
			}
		});
		dllFilesTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(dllFilesTable.getSelectionCount() > 0) {
					jarRemoveButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					dllRemoveButton.setEnabled(true);
					linkRemoveButton.setEnabled(false);
					rcRemoveButton.setEnabled(false);
				}
			}
		});
		FormData fd_dllFilesTable = new FormData();
		fd_dllFilesTable.bottom = new FormAttachment(100, -36);
		fd_dllFilesTable.right = new FormAttachment(100, -5);
		fd_dllFilesTable.top = new FormAttachment(0, 5);
		fd_dllFilesTable.left = new FormAttachment(0, 5);
		dllFilesTable.setLayoutData(fd_dllFilesTable);
		dllFilesTable.setLinesVisible(true);
		TableColumn dllFilesColumn = new TableColumn(dllFilesTable, SWT.NONE);
		dllFilesColumn.setWidth(209);
		dllFilesColumn.setText("New column");
		
		dllMenu = new Menu(dllFilesTable);
		dllFilesTable.setMenu(dllMenu);
		
		MenuItem editDllMenuItem = new MenuItem(dllMenu, SWT.NONE);
		// Opens the EditDLL dialog on the selected row's stored path. A null result or an
		// unchanged path leaves everything alone. Otherwise the row shows the new file name, and
		// the DLLFiles entry is re-keyed: the old file name key is removed and the new file name
		// is added with the new path as its value.
		editDllMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(dllFilesTable.getSelectionCount() > 0) {
					TableItem ti = dllFilesTable.getSelection()[0];
					// Every row gets "path" data from the Add handler or from initScreen, so
					// toString has a value to work on here.
					String oldValue = ti.getData("path").toString();
					EditDLL pe = new EditDLL(getDisplay(), SWT.SHELL_TRIM);
					pe.setDLL(oldValue);
					String newValue = pe.open(getDisplay());
					if(newValue != null) {
						if(! oldValue.equals(newValue)) {
							File of = new File(oldValue);
							File f = new File(newValue);
							ti.setText(f.getName());
							ti.setData("path", f.getAbsoluteFile());
							// Update ini file values.
							iniComp.removeValuePair("DLLFiles", of.getName());
							iniComp.addValuePair("DLLFiles", f.getName(), newValue);
							// Set modified flag.
							isModified = true;
							change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
						}
					}
				}
			}
		});
		editDllMenuItem.setText("Edit Selection");
		
		Button dllAddButton = new Button(dllToLinkGroup, SWT.NONE);
		// The multi-select dialog returns only bare file names, so each full path is rebuilt from
		// getFilterPath. For example, filter path C:\libs with a.dll and b.dll gives C:\libs\a.dll
		// and C:\libs\b.dll. These become rows a.dll and b.dll, stored in DLLFiles as
		// C:/libs/a.dll and C:/libs/b.dll.
		dllAddButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
			    dialog.setFilterNames(new String[] {"DLL Files", "All Files (*.*)"});
			    dialog.setFilterExtensions(new String [] {"*.dll", "*.*"});
			    // Only sets the folder the dialog opens in; the user can browse anywhere.
			    dialog.setFilterPath("c:\\");
				String file = dialog.open();
				if (file != null) {
					String[] files = dialog.getFileNames();
					for (int i = 0, n = files.length; i < n; i++) {
						String fNames = dialog.getFilterPath();
						// Adds a separator only when one is missing, so a drive root such as C:\
						// that already ends in one does not get a doubled separator.
						if(fNames.charAt(fNames.length() - 1) != File.separatorChar) fNames += File.separatorChar;
						fNames += files[i];
						File f = new File(fNames);
						TableItem ti = new TableItem(dllFilesTable, SWT.NONE);
						ti.setText(f.getName());
						// The regex "\\\\" matches one backslash, so every backslash becomes a
						// forward slash before the path is stored.
						ti.setData("path", fNames.replaceAll("\\\\", "/"));
						// The section is created lazily on the first addition, so an ini with no
						// DLLs never gets an empty DLLFiles section.
						if(! iniComp.sectionExists("DLLFiles")) {
							iniComp.addSection("DLLFiles");
						}
						// The key is the bare file name. A second DLL with the same name from
						// another folder uses the same key in DLLFiles but still gets its own
						// table row.
						iniComp.addValuePair("DLLFiles", f.getName(), fNames.replaceAll("\\\\", "/"));
					}
					// Clears the selection, so a Remove click does nothing until a row is clicked
					// again, because that handler checks getSelectionCount.
					dllFilesTable.deselectAll();
					// Set modified flag.
					isModified = true;
					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
				}
			}
		});
		FormData fd_dllAddButton = new FormData();
		// Buttons sit in a 23 px band from 28 to 5 px above the group's bottom. The table's bottom
		// at -36 leaves room for that band.
		fd_dllAddButton.top = new FormAttachment(100, -28);
		fd_dllAddButton.bottom = new FormAttachment(100, -5);
		fd_dllAddButton.right = new FormAttachment(dllFilesTable, 65, SWT.LEFT);
		fd_dllAddButton.left = new FormAttachment(dllFilesTable, 0, SWT.LEFT);
		dllAddButton.setLayoutData(fd_dllAddButton);
		dllAddButton.setText("Add");
		
		dllRemoveButton = new Button(dllToLinkGroup, SWT.NONE);
		// After a Yes in the confirm box, this removes the ini key named by the row text, then the
		// row. It then disables the Remove buttons because nothing is selected any more.
		dllRemoveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(dllFilesTable.getSelectionCount() > 0) {
					TableItem ti = dllFilesTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
          mb.setMessage("Delete selected DLL file.\n" + ti.getText() + " ?");
          if(mb.open() == SWT.YES)  {
            // Update ini file values.
            iniComp.removeValuePair("DLLFiles", ti.getText());
          	// Remove the selected item
          	dllFilesTable.remove(dllFilesTable.getSelectionIndex());
            jarRemoveButton.setEnabled(false);
            dllRemoveButton.setEnabled(false);
            linkRemoveButton.setEnabled(false);
            rcRemoveButton.setEnabled(false);
  					// Set modified flag.
  					isModified = true;
  					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
          }
				}
			}
		});
		FormData fd_dllRemoveButton = new FormData();
		fd_dllRemoveButton.top = new FormAttachment(100, -28);
		fd_dllRemoveButton.bottom = new FormAttachment(100, -5);
		fd_dllRemoveButton.left = new FormAttachment(100, -70);
		fd_dllRemoveButton.right = new FormAttachment(100, -5);
		dllRemoveButton.setLayoutData(fd_dllRemoveButton);
		dllRemoveButton.setText("Remove");
		dllRemoveButton.setEnabled(false);
		
		Label exeNameLabel = new Label(this, SWT.NONE);
		
		// Works like the DLL Add handler, but for the JarFiles section. New jars are appended, so
		// they go to the end of the compile order.
		Button jarAddButton = new Button(jarFilesToGroup, SWT.NONE);
		jarAddButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
				dialog.setFilterNames(new String[] {"Jar Files", "All Files (*.*)"});
				dialog.setFilterExtensions(new String [] {"*.jar", "*.*"});
				dialog.setFilterPath("c:\\");
				String file = dialog.open();
				if (file != null) {
					String[] files = dialog.getFileNames();
					for (int i = 0, n = files.length; i < n; i++) {
						String fNames = dialog.getFilterPath();
						// Same separator check as for DLLs: a filter path that already ends in a
						// separator is used as it is.
						if(fNames.charAt(fNames.length() - 1) != File.separatorChar) fNames += File.separatorChar;
						fNames += files[i];
						File f = new File(fNames);
						TableItem ti = new TableItem(jarFilesTable, SWT.NONE);
						ti.setText(f.getName());
						ti.setData("path", fNames.replaceAll("\\\\", "/"));
						if(! iniComp.sectionExists("JarFiles")) {
							iniComp.addSection("JarFiles");
						}
						iniComp.addValuePair("JarFiles", f.getName(), fNames.replaceAll("\\\\", "/"));
					}
					jarFilesTable.deselectAll();
					// Set modified flag.
					isModified = true;
					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
				}
			}
		});
		FormData fd_jarAddButton = new FormData();
		fd_jarAddButton.right = new FormAttachment(0, 70);
		fd_jarAddButton.top = new FormAttachment(100, -28);
		fd_jarAddButton.bottom = new FormAttachment(100, -5);
		fd_jarAddButton.left = new FormAttachment(jarFilesTable, 0, SWT.LEFT);
		jarAddButton.setLayoutData(fd_jarAddButton);
		jarAddButton.setText("Add");
		
		jarRemoveButton = new Button(jarFilesToGroup, SWT.NONE);
		jarRemoveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// The jar is removed from both JarFiles and CachedJars, so a later re-add of the
				// same name does not pick up an old cache setting.
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
          mb.setMessage("Delete selected jar file.\n" + ti.getText() + " ?");
          if(mb.open() == SWT.YES)  {
            // Update ini file values.
          	iniComp.removeValuePair("JarFiles", ti.getText());
          	iniComp.removeValuePair("CachedJars", ti.getText());
          	// Remove the selected item
          	jarFilesTable.remove(jarFilesTable.getSelectionIndex());
            jarRemoveButton.setEnabled(false);
            dllRemoveButton.setEnabled(false);
            linkRemoveButton.setEnabled(false);
  					rcRemoveButton.setEnabled(false);
  					// Set modified flag.
  					isModified = true;
  					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
          }
				}
			}
		});
		// Set only now because it attaches to jarRemoveButton, which did not exist when the
		// table's other edges were set.
		fd_jarFilesTable.bottom = new FormAttachment(jarRemoveButton, -5, SWT.TOP);
		
		jarFilesMenu = new Menu(jarFilesTable);
		jarFilesTable.setMenu(jarFilesMenu);
		
		final MenuItem editJarMenuItem = new MenuItem(jarFilesMenu, SWT.NONE);
		// Works like the DLL edit but uses the EditJarFile dialog, whose path setter is named
		// setDLL. A changed path re-keys the JarFiles entry from the old file name to the new one.
		editJarMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					String oldValue = ti.getData("path").toString();
					EditJarFile pe = new EditJarFile(getDisplay(), SWT.SHELL_TRIM);
					pe.setDLL(oldValue);
					String newValue = pe.open(getDisplay());
					if(newValue != null) {
						if(! oldValue.equals(newValue)) {
							File of = new File(oldValue);
							File f = new File(newValue);
							ti.setText(f.getName());
							ti.setData("path", f.getAbsoluteFile());
							// Update ini file values.
							iniComp.removeValuePair("JarFiles", of.getName());
							iniComp.addValuePair("JarFiles", f.getName(), newValue);
							// Set modified flag.
							isModified = true;
							change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
						}
					}
				}
			}
		});
		editJarMenuItem.setText("Edit Selection");
		
		final MenuItem cacheJarMenuItem = new MenuItem(jarFilesMenu, SWT.NONE);
		// Suggests <user.home>/Jarc as the cache root. For example, a home of /home/u gives
		// /home/u/Jarc, and on Windows any backslashes become forward slashes. A non-null choice
		// is stored in CachedJars under the selected jar's name, and a message box then shows the
		// chosen directory.
		cacheJarMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					/*
					 * Get the home environment for this user.
					 * Add a Jarc folder to it for cached jar files.
					 * Present a dialog to allow for browsing and typing
					 * in the new root directory for the cache files.
					 * If the selection is not null then record it
					 * in the CachedJars section for the selected jar file.
					 */
					String home = System.getProperty("user.home");
					home += File.separator + "Jarc";
					CacheJarFile cjf = new CacheJarFile(getDisplay(), SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
					cjf.setDir(home.replaceAll("\\\\", "/"));
					String dp = cjf.open(getDisplay());
					if(dp != null) {
						if(! iniComp.sectionExists("CachedJars")) {
							iniComp.addSection("CachedJars");
						}
						// The key is the row text, which is the same key used in JarFiles, so the
						// remove handler and menuDetected can find it.
						iniComp.addValuePair("CachedJars", jarFilesTable.getSelection()[0].getText(), dp);
						
						// Set modified flag.
						isModified = true;
						change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));

						MessageBox mb = new MessageBox(getShell(), SWT.OK);
            mb.setText("User Info");
            mb.setMessage("Once you have a successfull compile of this jar file\n" +
            		"you can edit it's source location to point the to location\n" +
            		"you gave when you enabled caching for this jar file.\n\n" + dp);
            mb.open();
					}
				}
			}
		});
		cacheJarMenuItem.setText("Cache Jar");
		
		final MenuItem stopCacheMenuItem = new MenuItem(jarFilesMenu, SWT.NONE);
		// After a Yes, this returns early when CachedJars does not exist, leaving isModified
		// unchanged. Otherwise it removes the jar's cache key, marks the page modified and tells
		// the user the cached .t file stays in use until deleted.
		stopCacheMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
          mb.setMessage("Remove this jar file from the list of cached jar files?");
          if(mb.open() == SWT.YES)  {
          	if(! iniComp.sectionExists("CachedJars")) return;
          	iniComp.removeValuePair("CachedJars", jarFilesTable.getSelection()[0].getText());
  					// Set modified flag.
  					isModified = true;
  					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
						mb = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
						mb.setMessage("The cached jar file will continue to be used\nuntil you delete the .t version of the jar file.");
						mb.open();
          }
				}
			}
		});
		stopCacheMenuItem.setText("Stop Cache");
		// The separator takes index 3, so the loops in menuDetected enable and disable it along
		// with the real items.
		new MenuItem(jarFilesMenu, SWT.SEPARATOR);
		
		final MenuItem moveToTopMenuItem = new MenuItem(jarFilesMenu, SWT.NONE);
		// SWT tables cannot move an item, so a copy with the same text and path is inserted at
		// index 0, selected, and the original disposed. For rows a,b,c with c selected, the insert
		// gives c,a,b,c and the dispose leaves c,a,b. The ini order is then moved to match by key.
		moveToTopMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					// A row already at index 0 is left alone, with no ini change or change event.
					if(jarFilesTable.getSelectionIndex() > 0) {
						TableItem nti = new TableItem(jarFilesTable, SWT.NONE, 0);
						nti.setText(ti.getText());
						nti.setData("path", ti.getData("path"));
						jarFilesTable.setSelection(nti);
						ti.dispose();
						iniComp.moveToTopValuePair("JarFiles", nti.getText());
						// Set modified flag.
						isModified = true;
						change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
					}
				}
			}
		});
		moveToTopMenuItem.setText("Move to Top");
		
		final MenuItem moveToBottomMenuItem = new MenuItem(jarFilesMenu, SWT.NONE);
		// Appends a copy of the selected row at the end, selects it and disposes the original. For
		// rows a,b,c with a selected, the append gives a,b,c,a and the dispose leaves b,c,a.
		// moveToBottomValuePair keeps JarFiles in the same order.
		moveToBottomMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					if(jarFilesTable.getSelectionIndex() < jarFilesTable.getItemCount()) {
						TableItem nti = new TableItem(jarFilesTable, SWT.NONE);
						nti.setText(ti.getText());
						nti.setData("path", ti.getData("path"));
						jarFilesTable.setSelection(nti);
						ti.dispose();
						iniComp.moveToBottomValuePair("JarFiles", nti.getText());
						// Set modified flag.
						isModified = true;
						change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
					}
				}
			}
		});
		moveToBottomMenuItem.setText("Move to Bottom");
		
		FormData fd_jarRemoveButton = new FormData();
		fd_jarRemoveButton.top = new FormAttachment(100, -28);
		fd_jarRemoveButton.bottom = new FormAttachment(100, -5);
		// Gives the Remove button a 65 px width, ending flush with the table's right edge.
		fd_jarRemoveButton.left = new FormAttachment(jarFilesTable, -65, SWT.RIGHT);
		fd_jarRemoveButton.right = new FormAttachment(jarFilesTable, 0, SWT.RIGHT);
		jarRemoveButton.setLayoutData(fd_jarRemoveButton);
		jarRemoveButton.setText("Remove");
		jarRemoveButton.setEnabled(false);
		
		FormData fd_exeNameLabel = new FormData();
		// Only the left edge is set here; the top is tied to the exeName field further down, once
		// that field exists.
		fd_exeNameLabel.left = new FormAttachment(jarFilesToGroup, 0, SWT.LEFT);
		exeNameLabel.setLayoutData(fd_exeNameLabel);
		exeNameLabel.setText("Exe Name:");
		
		exeName = new Text(this, SWT.BORDER);
		// Any focus outside the tables turns off the table buttons, so a stale Remove or Up/Down
		// cannot act on a table the user has left.
		exeName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
				dllRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);
			}
		});
		exeName.addModifyListener(new ModifyListener() {
			// Writes to the ini only when a filtered key press has set exeNameChanged. A
			// programmatic setText, such as the one in initScreen, also raises this event but
			// leaves the ini untouched. The flag is cleared after the write, so the next write
			// needs another key press.
			public void modifyText(ModifyEvent arg0) {
				if(exeNameChanged) {
					if(! iniComp.sectionExists("Settings")) {
						iniComp.addSection("Settings");
					}
					iniComp.addValuePair("Settings", "exeName", exeName.getText());
					exeNameChanged = false;
				}
			}
		});
		exeName.addKeyListener(new KeyAdapter() {
			// Setting doit to false cancels the keystroke. Whitespace, digits with any modifier
			// (Shift+2 yields '@') and any keyCode that is not a letter or digit are rejected
			// first. Then '.', '_', Backspace and the left and right arrows are let back in. For
			// example, '_' typed as Shift+'-' fails the first checks but passes on e.character.
			public void keyPressed(KeyEvent e) {
				e.doit = true;
				if(Character.isWhitespace(e.keyCode)) e.doit = false;
				else if(Character.isDigit(e.keyCode) && e.stateMask > 0) e.doit = false;
				else if(! Character.isLetterOrDigit(e.keyCode)) e.doit = false;
				
				if(e.character == '.' || e.character == '_') e.doit = true;
				else if(e.keyCode == SWT.BS) e.doit = true;
				else if(e.keyCode == SWT.ARROW_LEFT) e.doit = true;
				else if(e.keyCode == SWT.ARROW_RIGHT) e.doit = true;
				// Only accepted keys raise the flag and the change event, so a blocked key does
				// not mark the page modified.
				if(e.doit) {
					exeNameChanged = true;
					isModified = true;
					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
				}
			}
		});
		// The jar group reaches down to 5 px above the Exe Name row, while the DLL and link groups
		// stop above the Resources group.
		fd_jarFilesToGroup.bottom = new FormAttachment(exeName, -5, SWT.TOP);
		fd_exeNameLabel.top = new FormAttachment(exeName, 0, SWT.TOP);
		FormData fd_exeName = new FormData();
		// Fixes the field's width at 173 px: from 5 px to 178 px past the label's right edge.
		fd_exeName.right = new FormAttachment(exeNameLabel, 178, SWT.RIGHT);
		fd_exeName.left = new FormAttachment(exeNameLabel, 5, SWT.RIGHT);
		exeName.setLayoutData(fd_exeName);
		
		consoleButton = new Button(this, SWT.CHECK);
		consoleButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
				dllRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);
			}
		});
		// Stores the checkbox state as the strings "true" or "false" under Settings/consoleBuild,
		// creating Settings first if needed.
		consoleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(! iniComp.sectionExists("Settings")) {
					iniComp.addSection("Settings");
				}
				if(consoleButton.getSelection()) {
					iniComp.addValuePair("Settings", "consoleBuild", "true");
				} else {
					iniComp.addValuePair("Settings", "consoleBuild", "false");
				}
				// Set modified flag.
				isModified = true;
				change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
			}
		});
		consoleButton.setToolTipText("If a console then debug messages to standard output can be seen.");
		FormData fd_consoleButton = new FormData();
		consoleButton.setLayoutData(fd_consoleButton);
		consoleButton.setText("Console type compile.");
		
		linkPathsGroup = new Group(this, SWT.NONE);
		linkPathsGroup.setText("Link Paths");
		FormData fd_linkPathsGroup = new FormData();
		fd_linkPathsGroup.right = new FormAttachment(100, -4);
		fd_linkPathsGroup.top = new FormAttachment(dllToLinkGroup, 0, SWT.TOP);
		fd_linkPathsGroup.left = new FormAttachment(dllToLinkGroup, 5, SWT.RIGHT);
		linkPathsGroup.setLayoutData(fd_linkPathsGroup);
		linkPathsGroup.setLayout(new FormLayout());
		
		linkPathTable = new Table(linkPathsGroup, SWT.BORDER | SWT.FULL_SELECTION);
		// Enables the link menu's single Edit item only when a path row is selected.
		linkPathTable.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				if(linkPathTable.getSelectionCount() > 0) {
					for(int i=0; i < linkMenu.getItemCount(); i++) linkMenu.getItem(i).setEnabled(true);
				} else {
					for(int i=0; i < linkMenu.getItemCount(); i++) linkMenu.getItem(i).setEnabled(false);
				}
			}
		});
		linkPathTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(linkPathTable.getSelectionCount() > 0) {
					jarRemoveButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					dllRemoveButton.setEnabled(false);
					linkRemoveButton.setEnabled(true);
					rcRemoveButton.setEnabled(false);
				}
			}
		});
		FormData fd_linkPathTable = new FormData();
		fd_linkPathTable.bottom = new FormAttachment(100, -36);
		fd_linkPathTable.right = new FormAttachment(100, -5);
		fd_linkPathTable.top = new FormAttachment(0, 5);
		fd_linkPathTable.left = new FormAttachment(0, 5);
		linkPathTable.setLayoutData(fd_linkPathTable);
		linkPathTable.setLinesVisible(true);
		final TableColumn linkPathColumn = new TableColumn(linkPathTable, SWT.NONE);
		linkPathColumn.setWidth(208);
		linkPathColumn.setText("New column");
		
		linkMenu = new Menu(linkPathTable);
		linkPathTable.setMenu(linkMenu);
		
		final MenuItem editLinkMenuItem = new MenuItem(linkMenu, SWT.NONE);
		// Opens EditLinkPath on the row's displayed path. A changed value replaces the row text
		// and is written under the row's existing PATHn key, through the three-argument addSection
		// with section, key and value, so the numbering is kept.
		editLinkMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(linkPathTable.getSelectionCount() > 0) {
					String oldValue = linkPathTable.getSelection()[0].getText();
					EditLinkPath pe = new EditLinkPath(getDisplay(), SWT.SHELL_TRIM);
					pe.setLinkPath(oldValue);
					String newValue = pe.open(getDisplay());
					if(newValue != null) {
						if(! oldValue.equals(newValue)) {
							TableItem ti = linkPathTable.getItem(linkPathTable.getSelectionIndex());
							ti.setText(newValue);
							String p = ti.getData("path").toString();
							iniComp.addSection("LinkPaths", p, newValue);

							// Set modified flag.
							isModified = true;
							change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
						}
					}
				}
			}
		});
		editLinkMenuItem.setText("Edit Selection");
		
		Button linkAddButton = new Button(linkPathsGroup, SWT.NONE);
		// Adds the chosen directory as a new row with forward slashes. It gives the row a new key,
		// PATH followed by one more than the largest number already used. For example, keys PATH1
		// and PATH4 give PATH5. The key is stored both in LinkPaths and in the row's "path" data.
		linkAddButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Open selection dialog.
				// Add the new path to links and the table.
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setFilterPath("c:\\");
				String dir = dialog.open();
				if(dir != null) {
					TableItem ti = new TableItem(linkPathTable, SWT.NONE);
					String s = dir.replaceAll("\\\\", "/");
					ti.setText(s);
					linkPathTable.deselectAll();
					// Taking the largest number rather than the key count avoids reusing a key.
					// With PATH1 removed and PATH2 left, the next key is PATH3, not a second
					// PATH2.
					String p = "PATH";
					int count = 0;
					if(iniComp.sectionExists("LinkPaths")) {
						Object[] keys = iniComp.getSectionKeys("LinkPaths");
						for(int i=0; i < keys.length; i++) {
							// substring(4) skips the "PATH" prefix. A LinkPaths key whose
							// remainder is not a whole number makes parseInt throw
							// NumberFormatException.
							int x = Integer.parseInt(((String) keys[i]).substring(4));
							if(x > count) count = x;
						}
					}
					p += (count + 1);
					if(! iniComp.sectionExists("LinkPaths")) {
						iniComp.addSection("LinkPaths");
					}
					iniComp.addValuePair("LinkPaths", p, s.replaceAll("\\\\", "/"));
					// Edit and Remove look up the ini entry through this key, not through the
					// displayed path.
					ti.setData("path", p);
					// Set modified flag.
					isModified = true;
					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
				}
			}
		});
		FormData fd_linkAddButton = new FormData();
		fd_linkAddButton.top = new FormAttachment(100, -28);
		fd_linkAddButton.bottom = new FormAttachment(100, -5);
		fd_linkAddButton.right = new FormAttachment(0, 70);
		fd_linkAddButton.left = new FormAttachment(0, 5);
		linkAddButton.setLayoutData(fd_linkAddButton);
		linkAddButton.setText("Add");
		
		linkRemoveButton = new Button(linkPathsGroup, SWT.NONE);
		linkRemoveButton.addMouseListener(new MouseAdapter() {
			// Removes the LinkPaths entry by the row's PATHn key, then removes the row itself.
			public void mouseUp(MouseEvent e) {
				if(linkPathTable.getSelectionCount() > 0) {
					TableItem ti = linkPathTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
          mb.setMessage("Delete selected path.\n" + ti.getText() + " ?");
          if(mb.open() == SWT.YES)  {
            // Update ini file values.
            iniComp.removeValuePair("LinkPaths", ti.getData("path").toString());
          	// Remove the selected item
            linkPathTable.remove(linkPathTable.getSelectionIndex());
            jarRemoveButton.setEnabled(false);
            dllRemoveButton.setEnabled(false);
            linkRemoveButton.setEnabled(false);
            rcRemoveButton.setEnabled(false);
  					// Set modified flag.
  					isModified = true;
  					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
          }
				}
			}
		});
		FormData fd_linkRemoveButton = new FormData();
		fd_linkRemoveButton.top = new FormAttachment(100, -28);
		fd_linkRemoveButton.bottom = new FormAttachment(100, -5);
		fd_linkRemoveButton.left = new FormAttachment(linkPathTable, -65, SWT.RIGHT);
		fd_linkRemoveButton.right = new FormAttachment(linkPathTable, 0, SWT.RIGHT);
		linkRemoveButton.setLayoutData(fd_linkRemoveButton);
		linkRemoveButton.setText("Remove");
		linkRemoveButton.setEnabled(false);
		
		// Install scrollable Controllistener for jarFilesColumn.
		jarFilesToGroup.addControlListener(new ControlAdapter() {
			public void controlResized(final ControlEvent e) {
				final Rectangle area = jarFilesToGroup.getClientArea();
				final Point size = jarFilesTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				final ScrollBar vBar = jarFilesTable.getVerticalBar();
				int width = area.width - jarFilesTable.computeTrim(0,0,0,0).width - 5;
				if(size.y > area.height + jarFilesTable.getHeaderHeight()) {
					final Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				final Point oldSize = jarFilesTable.getSize();
				if(oldSize.x > area.width) {
					jarFilesColumn.setWidth(width);
					jarFilesTable.setSize(area.width, area.height);
				} else {
					jarFilesTable.setSize(area.width, area.height);
					jarFilesColumn.setWidth(width);
				}
			}
		});
		CLabel jarFilesHelpLabel = new CLabel(jarFilesToGroup, SWT.NONE);
		jarFilesHelpLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		jarFilesHelpLabel.setToolTipText("Help for Jars To Compile.");
		jarFilesHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Opens CompilerHelp.html, passing "JarFiles" as the section to show.
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "CompilerHelp.html", "JarFiles");
			}
		});
		jarFilesHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_jarFilesHelpLabel = new FormData();
		fd_jarFilesHelpLabel.top = new FormAttachment(jarAddButton, 0, SWT.TOP);
		fd_jarFilesHelpLabel.left = new FormAttachment(jarAddButton, 5, SWT.RIGHT);
		jarFilesHelpLabel.setLayoutData(fd_jarFilesHelpLabel);
		
		upButton = new Button(jarFilesToGroup, SWT.ARROW);
		upButton.setToolTipText("Move jar file up in compile list.");
		// Moves the selected jar up one place by inserting a copy at index-1 and disposing the
		// original. For rows a,b,c with c at 2, the insert at 1 gives a,c,b,c and the dispose
		// leaves a,c,b. moveUpValuePair moves the same key in JarFiles.
		upButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					// The first row cannot move up, so nothing happens for index 0.
					if(jarFilesTable.getSelectionIndex() > 0) {
						int x = jarFilesTable.getSelectionIndex();
						TableItem nti = new TableItem(jarFilesTable, SWT.NONE, --x);
						nti.setText(ti.getText());
						nti.setData("path", ti.getData("path"));
						jarFilesTable.setSelection(nti);
						ti.dispose();
						iniComp.moveUpValuePair("JarFiles", nti.getText());
						// Set modified flag.
						isModified = true;
						change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
					}
				}
			}
		});
		FormData fd_upButton = new FormData();
		fd_upButton.bottom = new FormAttachment(jarFilesHelpLabel, 23, SWT.TOP);
		fd_upButton.top = new FormAttachment(jarFilesHelpLabel, 0, SWT.TOP);
		fd_upButton.left = new FormAttachment(jarFilesHelpLabel, 0, SWT.RIGHT);
		upButton.setLayoutData(fd_upButton);
		upButton.setText("Up");
		upButton.setEnabled(false);
		
		downButton = new Button(jarFilesToGroup, SWT.ARROW | SWT.DOWN);
		downButton.setToolTipText("Move jar file down in compile list.");
		downButton.addMouseListener(new MouseAdapter() {
			// Inserts a copy at index+2, because the new item goes before whatever is at that
			// index, which places it after the row below. For rows a,b,c with a at 0, the insert
			// at 2 gives a,b,a,c and the dispose leaves b,a,c. The guard keeps index+2 at or below
			// the item count, the largest index TableItem accepts.
			public void mouseDown(MouseEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					// The last item cannot move further down.
					if(jarFilesTable.getSelectionIndex() < jarFilesTable.getItemCount() - 1) {
						int x = jarFilesTable.getSelectionIndex();
						x += 2;
						TableItem nti = new TableItem(jarFilesTable, SWT.NONE, x);
						nti.setText(ti.getText());
						nti.setData("path", ti.getData("path"));
						jarFilesTable.setSelection(nti);
						ti.dispose();
						iniComp.moveDownValuePair("JarFiles", nti.getText());
						// Set modified flag.
						isModified = true;
						change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
					}
				}
			}
		});
		FormData fd_downButton = new FormData();
		fd_downButton.bottom = new FormAttachment(upButton, 23, SWT.TOP);
		fd_downButton.top = new FormAttachment(upButton, 0, SWT.TOP);
		fd_downButton.left = new FormAttachment(upButton, 5, SWT.RIGHT);
		downButton.setLayoutData(fd_downButton);
		downButton.setText("Down");
		downButton.setEnabled(false);
		
		// Resize the dll column to fit the group.
		dllToLinkGroup.addControlListener(new ControlAdapter() {
			public void controlResized(final ControlEvent e) {
				final Rectangle area = dllToLinkGroup.getClientArea();
				final Point size = dllFilesTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				final ScrollBar vBar = dllFilesTable.getVerticalBar();
				int width = area.width - dllFilesTable.computeTrim(0,0,0,0).width - 5;
				if(size.y > area.height + dllFilesTable.getHeaderHeight()) {
					final Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				final Point oldSize = dllFilesTable.getSize();
				if(oldSize.x > area.width) {
					dllFilesColumn.setWidth(width);
					dllFilesTable.setSize(area.width, area.height);
				} else {
					dllFilesTable.setSize(area.width, area.height);
					dllFilesColumn.setWidth(width);
				}
			}
		});
		final CLabel dllFilesHelpLabel = new CLabel(dllToLinkGroup, SWT.NONE);
		dllFilesHelpLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		dllFilesHelpLabel.setToolTipText("Help for DLLs to Link.");
		dllFilesHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "CompilerHelp.html", "dllFiles");
			}
		});
		dllFilesHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_dllFilesHelpLabel = new FormData();
		// Places the help icon in a 22 by 22 px box, 5 px right of the Add button.
		fd_dllFilesHelpLabel.bottom = new FormAttachment(dllAddButton, 22, SWT.TOP);
		fd_dllFilesHelpLabel.top = new FormAttachment(dllAddButton, 0, SWT.TOP);
		fd_dllFilesHelpLabel.right = new FormAttachment(dllAddButton, 27, SWT.RIGHT);
		fd_dllFilesHelpLabel.left = new FormAttachment(dllAddButton, 5, SWT.RIGHT);
		dllFilesHelpLabel.setLayoutData(fd_dllFilesHelpLabel);
		
		// Applies the same column-fitting rule to the link path column.
		linkPathsGroup.addControlListener(new ControlAdapter() {
			public void controlResized(final ControlEvent e) {
				final Rectangle area = linkPathsGroup.getClientArea();
				final Point size = linkPathTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				final ScrollBar vBar = linkPathTable.getVerticalBar();
				int width = area.width - linkPathTable.computeTrim(0,0,0,0).width - 5;
				if(size.y > area.height + linkPathTable.getHeaderHeight()) {
					final Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				final Point oldSize = linkPathTable.getSize();
				if(oldSize.x > area.width) {
					linkPathColumn.setWidth(width);
					linkPathTable.setSize(area.width, area.height);
				} else {
					linkPathTable.setSize(area.width, area.height);
					linkPathColumn.setWidth(width);
				}
			}
		});
		final CLabel linkPathsHelpLabel = new CLabel(linkPathsGroup, SWT.NONE);
		linkPathsHelpLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		linkPathsHelpLabel.setToolTipText("Help for Link Paths.");
		linkPathsHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "CompilerHelp.html", "linkPaths");
			}
		});
		linkPathsHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_linkPathsHelpLabel = new FormData();
		fd_linkPathsHelpLabel.bottom = new FormAttachment(linkAddButton, 22, SWT.TOP);
		fd_linkPathsHelpLabel.top = new FormAttachment(linkAddButton, 0, SWT.TOP);
		fd_linkPathsHelpLabel.right = new FormAttachment(linkAddButton, 27, SWT.RIGHT);
		fd_linkPathsHelpLabel.left = new FormAttachment(linkAddButton, 5, SWT.RIGHT);
		linkPathsHelpLabel.setLayoutData(fd_linkPathsHelpLabel);
		
		Label buildDirectoryLabel = new Label(this, SWT.NONE);
		FormData fd_buildDirectoryLabel = new FormData();
		fd_buildDirectoryLabel.left = new FormAttachment(exeNameLabel, 0, SWT.LEFT);
		buildDirectoryLabel.setLayoutData(fd_buildDirectoryLabel);
		buildDirectoryLabel.setText("Build Directory:");
		
		buildDir = new Text(this, SWT.BORDER);
		buildDir.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
				dllRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);
			}
		});
		buildDir.addModifyListener(new ModifyListener() {
			// Uses the same flag scheme as exeName: only key presses set buildDirChanged, so the
			// setText calls in initScreen and in Browse do not write Settings/buildDir here.
			public void modifyText(ModifyEvent e) {
				if(buildDirChanged) {
					if(! iniComp.sectionExists("Settings")) {
						iniComp.addSection("Settings");
					}
					iniComp.addValuePair("Settings", "buildDir", buildDir.getText());
					buildDirChanged = false;
				}
			}
		});
		buildDir.addKeyListener(new KeyAdapter() {
			// No key filter is applied. Every key press, including arrows that leave the text
			// unchanged, sets the flag, marks the page modified and fires a change.
			public void keyPressed(KeyEvent e) {
				buildDirChanged = true;
				isModified = true;
				change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
			}
		});
		// The exe name row sits 24 to 5 px above the build directory field, which is pinned 24 to
		// 5 px above the page bottom. This is how the bottom two rows are stacked.
		fd_exeName.top = new FormAttachment(buildDir, -24, SWT.TOP);
		fd_exeName.bottom = new FormAttachment(buildDir, -5, SWT.TOP);
		fd_buildDirectoryLabel.top = new FormAttachment(buildDir, 0, SWT.TOP);
		FormData fd_buildDir = new FormData();
		fd_buildDir.top = new FormAttachment(100, -24);
		fd_buildDir.bottom = new FormAttachment(100, -5);
		// Fixes the build directory field's width at 394 px: from 5 px to 399 px past its label.
		fd_buildDir.right = new FormAttachment(buildDirectoryLabel, 399, SWT.RIGHT);
		fd_buildDir.left = new FormAttachment(buildDirectoryLabel, 5, SWT.RIGHT);
		buildDir.setLayoutData(fd_buildDir);
		
		final Button browseButton = new Button(this, SWT.NONE);
		browseButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
				dllRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);
			}
		});
		browseButton.addMouseListener(new MouseAdapter() {
			// Puts the chosen directory, with forward slashes, into the field and writes it as
			// Settings/buildDir with the three-argument addSection. This write is needed because
			// setText alone leaves buildDirChanged false.
			public void mouseDown(MouseEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setFilterPath("c:\\");
				String dir = dialog.open();
				if(dir != null) {
					String s = dir.replaceAll("\\\\", "/");
					buildDir.setText(s);
					iniComp.addSection("Settings", "buildDir", s);

					// Set modified flag.
					isModified = true;
					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
				}
			}
		});
		FormData fd_browseButton = new FormData();
		fd_browseButton.bottom = new FormAttachment(buildDir, 19, SWT.TOP);
		fd_browseButton.top = new FormAttachment(buildDir, 0, SWT.TOP);
		fd_browseButton.left = new FormAttachment(buildDir, 5, SWT.RIGHT);
		browseButton.setLayoutData(fd_browseButton);
		browseButton.setText("Browse");
		
		final CLabel pageHelpLabel = new CLabel(this, SWT.NONE);
		pageHelpLabel.setToolTipText("Help for Compile page.");
		pageHelpLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		pageHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "CompilerHelp.html", null);
			}
		});
		pageHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_pageHelpLabel = new FormData();
		// Pins the page help icon in the bottom-right corner, 22 px wide, aligned to the right
		// edge of the link paths group.
		fd_pageHelpLabel.top = new FormAttachment(100, -27);
		fd_pageHelpLabel.bottom = new FormAttachment(100, -5);
		fd_pageHelpLabel.left = new FormAttachment(linkPathsGroup, -22, SWT.RIGHT);
		fd_pageHelpLabel.right = new FormAttachment(linkPathsGroup, 0, SWT.RIGHT);
		pageHelpLabel.setLayoutData(fd_pageHelpLabel);
		
		Label mainClassLabel = new Label(this, SWT.NONE);
		FormData fd_mainClassLabel = new FormData();
		fd_mainClassLabel.top = new FormAttachment(exeName, 0, SWT.TOP);
		fd_mainClassLabel.left = new FormAttachment(exeName, 5, SWT.RIGHT);
		mainClassLabel.setLayoutData(fd_mainClassLabel);
		mainClassLabel.setText("Main Class:");
		
		mainClassName = new Text(this, SWT.BORDER);
		mainClassName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
				dllRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);
			}
		});
		mainClassName.addModifyListener(new ModifyListener() {
			// Uses the same flag scheme as exeName, writing Settings/className only after a
			// filtered key press.
			public void modifyText(ModifyEvent arg0) {
				if(mainClassNameChanged) {
					if(! iniComp.sectionExists("Settings")) {
						iniComp.addSection("Settings");
					}
					iniComp.addValuePair("Settings", "className", mainClassName.getText());
					mainClassNameChanged = false;
				}
			}
		});
		mainClassName.addKeyListener(new KeyAdapter() {
			// Uses the same keystroke filter as exeName: letters and digits without modifiers,
			// plus '.', '_', Backspace and the left and right arrows.
			public void keyPressed(KeyEvent e) {
				e.doit = true;
				if(Character.isWhitespace(e.keyCode)) e.doit = false;
				else if(Character.isDigit(e.keyCode) && e.stateMask > 0) e.doit = false;
				else if(! Character.isLetterOrDigit(e.keyCode)) e.doit = false;
				if(e.character == '.' || e.character == '_') e.doit = true;
				else if(e.keyCode == SWT.BS) e.doit = true;
				else if(e.keyCode == SWT.ARROW_LEFT) e.doit = true;
				else if(e.keyCode == SWT.ARROW_RIGHT) e.doit = true;
				if(e.doit) {
					mainClassNameChanged = true;
					isModified = true;
					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
				}
			}
		});
		mainClassName.setToolTipText("Main Class to execute on startup.");
		FormData fd_mainClassName = new FormData();
		// The main class field stretches from its label to the right edge of the build directory
		// field, so both rows end at the same place.
		fd_mainClassName.right = new FormAttachment(buildDir, 0, SWT.RIGHT);
		fd_mainClassName.top = new FormAttachment(mainClassLabel, 0, SWT.TOP);
		fd_mainClassName.left = new FormAttachment(mainClassLabel, 5, SWT.RIGHT);
		mainClassName.setLayoutData(fd_mainClassName);
		
		resourcesGroup = new Group(this, SWT.NONE);
		// The DLL and link groups end 5 px above the Resources group; these edges are set now that
		// the group exists.
		fd_linkPathsGroup.bottom = new FormAttachment(resourcesGroup, -5, SWT.TOP);
		fd_dllToLinkGroup.bottom = new FormAttachment(resourcesGroup, -5, SWT.TOP);
		resourcesGroup.addControlListener(new ControlAdapter() {
			// Gives the Resource column whatever width remains after the fixed ID and Type
			// columns. For example, a 500 px client area with 4 px trim gives 500 - 4 - 5 - 75 -
			// 100 = 316, less the scrollbar width when rows overflow. The shrink-versus-grow order
			// matches the other tables.
			public void controlResized(final ControlEvent e) {
				final Rectangle area = resourcesGroup.getClientArea();
				final Point size = resourceTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				final ScrollBar vBar = resourceTable.getVerticalBar();
				int width = area.width - resourceTable.computeTrim(0,0,0,0).width - 5;
				width -= typeColumn.getWidth();
				width -= idColumn.getWidth();
				if(size.y > area.height + resourceTable.getHeaderHeight()) {
					final Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				final Point oldSize = resourceTable.getSize();
				if(oldSize.x > area.width) {
					resourceColumn.setWidth(width);
					resourceTable.setSize(area.width, area.height);
				} else {
					resourceTable.setSize(area.width, area.height);
					resourceColumn.setWidth(width);
				}
			}
		});
		resourcesGroup.setText("Resources");
		FormData fd_resourcesGroup = new FormData();
		fd_resourcesGroup.right = new FormAttachment(100, -5);
		// The Resources group is 151 px tall and ends 5 px above the console checkbox row,
		// spanning from the DLL group's left edge to the page's right edge.
		fd_resourcesGroup.top = new FormAttachment(consoleButton, -156, SWT.TOP);
		fd_resourcesGroup.bottom = new FormAttachment(consoleButton, -5, SWT.TOP);
		fd_resourcesGroup.left = new FormAttachment(dllToLinkGroup, 0, SWT.LEFT);
		resourcesGroup.setLayoutData(fd_resourcesGroup);
		resourcesGroup.setLayout(new FormLayout());
		
		resourceTable = new Table(resourcesGroup, SWT.BORDER | SWT.FULL_SELECTION);
		resourceTable.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				if(resourceTable.getSelectionCount() > 0) {
					for(int i=0; i < resourceMenu.getItemCount(); i++) resourceMenu.getItem(i).setEnabled(true);
				} else {
					for(int i=0; i < resourceMenu.getItemCount(); i++) resourceMenu.getItem(i).setEnabled(false);
				}
			}
		});
		resourceTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(resourceTable.getSelectionCount() > 0) {
					jarRemoveButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					dllRemoveButton.setEnabled(false);
					linkRemoveButton.setEnabled(false);
					rcRemoveButton.setEnabled(true);
				}
			}
		});
		FormData fd_resourceTable = new FormData();
		fd_resourceTable.right = new FormAttachment(100, -5);
		fd_resourceTable.top = new FormAttachment(0, 5);
		fd_resourceTable.left = new FormAttachment(0, 5);
		resourceTable.setLayoutData(fd_resourceTable);
		resourceTable.setLinesVisible(true);
		resourceTable.setHeaderVisible(true);

		idColumn = new TableColumn(resourceTable, SWT.NONE);
		idColumn.setWidth(100);
		idColumn.setText("ID");

		typeColumn = new TableColumn(resourceTable, SWT.NONE);
		typeColumn.setWidth(75);
		typeColumn.setText("Type");

		resourceColumn = new TableColumn(resourceTable, SWT.NONE);
		resourceColumn.setWidth(100);
		resourceColumn.setText("Resource");
		
		Button rcAddButton = new Button(resourcesGroup, SWT.NONE);
		rcAddButton.addMouseListener(new MouseAdapter() {
			// Opens ResourceWin; a null result means the dialog was cancelled. Otherwise it adds a
			// row and a new section RESn, whose n is one more than the largest number on any
			// section name starting with "RES". For example, sections Settings, RES2 and RES5 lead
			// to RES6.
			public void mouseUp(MouseEvent e) {
				// Open selection dialog.
				ResourceWin rw = new ResourceWin(getDisplay(), SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
				ResourceData rd = rw.open(getDisplay());
				
				if(rd != null) {
					TableItem ti = new TableItem(resourceTable, SWT.NONE);
					ti.setText(0, rd.resId);
					ti.setText(1, rd.resType);
					// Removes carriage returns, then shows each newline as '~', so multi-line text
					// fits one table cell and one ini value. For example, "a\r\nb" becomes "a~b".
					rd.resource = rd.resource.replaceAll("\\r", "");
					ti.setText(2, rd.resource.replaceAll("\\n", "~"));
 					Object[] secs = iniComp.getSectionNames();
 					int count = 0;
 					for(int i=0; i < secs.length; i++) {
 						if(((String) secs[i]).startsWith("RES")) {
 							// Any section whose name starts with "RES" must continue with a whole
 							// number, or parseInt throws NumberFormatException.
 							int z = Integer.parseInt(((String) secs[i]).substring(3));
 							if(z > count) count = z;
 						}
 					}
 					count++;
 					ti.setData("res", "RES" + count);
 					// The primitive discardable flag is boxed to a Boolean here, which is the type
 					// the edit handler casts back from.
 					ti.setData("dis", rd.discardable);
					// The three-argument addSection writes each of the four keys into the new RESn
					// section.
					iniComp.addSection("RES"+ count, "resid", rd.resId);
					iniComp.addSection("RES"+ count, "restype", rd.resType);
					iniComp.addSection("RES"+ count, "resource", rd.resource.replaceAll("\\n", "~"));
					iniComp.addSection("RES"+ count, "discardable", String.valueOf(rd.discardable));

					// Set modified flag.
					isModified = true;
					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
				}
			}
		});
		rcAddButton.setToolTipText("Add new Resource.");
		FormData fd_rcAddButton = new FormData();
		fd_rcAddButton.right = new FormAttachment(0, 70);
		fd_rcAddButton.top = new FormAttachment(100, -28);
		fd_rcAddButton.bottom = new FormAttachment(100, -5);
		fd_rcAddButton.left = new FormAttachment(resourceTable, 0, SWT.LEFT);
		rcAddButton.setLayoutData(fd_rcAddButton);
		rcAddButton.setText("Add");
		
		final CLabel resourcesHelpLabel = new CLabel(resourcesGroup, SWT.NONE);
		resourcesHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "CompilerHelp.html", "rcFiles");				
			}
		});
		fd_resourceTable.bottom = new FormAttachment(resourcesHelpLabel, -5, SWT.TOP);
		
		resourceMenu = new Menu(resourceTable);
		resourceTable.setMenu(resourceMenu);
		
		final MenuItem editResourceMenuItem = new MenuItem(resourceMenu, SWT.NONE);
		// Preloads ResourceWin from the selected row. For types listed in ResourceWin.FILE_TYPES,
		// column 2 is passed as a file. Otherwise its '~' marks are turned back into newlines and
		// passed as text. A non-null result overwrites the row and the same RESn section named by
		// the row's "res" data.
		editResourceMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(resourceTable.getSelectionCount() > 0) {
					TableItem ti = resourceTable.getSelection()[0];
					ResourceWin rw = new ResourceWin(getDisplay(), SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
					rw.setResourceId(ti.getText(0));
					rw.setResourceType(ti.getText(1));
					if(ResourceWin.FILE_TYPES.contains(ti.getText(1))) {
						rw.setResourceFile(ti.getText(2));
					} else {
						String s = ti.getText(2).replaceAll("~", "\n");
						rw.setResourceText(s);
					}
					// "dis" is always a Boolean, set either from rd.discardable or from
					// getSectionValueAsBoolean in initScreen, so the cast holds.
					rw.setDiscardable((Boolean) ti.getData("dis"));
					ResourceData rd = rw.open(getDisplay());
					
					if(rd != null) {
						ti.setText(0, rd.resId);
						ti.setText(1, rd.resType);
						rd.resource = rd.resource.replaceAll("\\r", "");
						ti.setText(2, rd.resource.replaceAll("\\n", "~"));
	 					ti.setData("dis", rd.discardable);
	 					String sec = (String) ti.getData("res");
						iniComp.addValuePair(sec, "resid", rd.resId);
						iniComp.addValuePair(sec, "restype", rd.resType);
						iniComp.addValuePair(sec, "resource", rd.resource.replaceAll("\\n", "~"));
						iniComp.addValuePair(sec, "discardable", String.valueOf(rd.discardable));

						// Set modified flag.
						isModified = true;
						change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
					}
				}
			}
		});
		editResourceMenuItem.setText("Edit Selection");
		resourcesHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_resourcesHelpLabel = new FormData();
		fd_resourcesHelpLabel.bottom = new FormAttachment(rcAddButton, 22, SWT.TOP);
		fd_resourcesHelpLabel.top = new FormAttachment(rcAddButton, 0, SWT.TOP);
		fd_resourcesHelpLabel.right = new FormAttachment(rcAddButton, 27, SWT.RIGHT);
		fd_resourcesHelpLabel.left = new FormAttachment(rcAddButton, 5, SWT.RIGHT);
		resourcesHelpLabel.setLayoutData(fd_resourcesHelpLabel);
		resourcesHelpLabel.setToolTipText("Help for Resources.");
		
		rcRemoveButton = new Button(resourcesGroup, SWT.NONE);
		// After a Yes, deletes the row's whole RESn section and the row; the message names the
		// row's ID.
		rcRemoveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(resourceTable.getSelectionCount() > 0) {
					TableItem ti = resourceTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
          mb.setMessage("Delete selected path.\n" + ti.getText(0) + " ?");
          if(mb.open() == SWT.YES)  {
            // Update ini file values.
            iniComp.removeSection(ti.getData("res").toString());
          	// Remove the selected item
            resourceTable.remove(resourceTable.getSelectionIndex());
            jarRemoveButton.setEnabled(false);
            dllRemoveButton.setEnabled(false);
            linkRemoveButton.setEnabled(false);
            rcRemoveButton.setEnabled(false);
  					// Set modified flag.
  					isModified = true;
  					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
          }
				}
			}
		});
		rcRemoveButton.setEnabled(false);
		FormData fd_rcRemoveButton = new FormData();
		fd_rcRemoveButton.top = new FormAttachment(100, -28);
		fd_rcRemoveButton.bottom = new FormAttachment(100, -5);
		fd_rcRemoveButton.left = new FormAttachment(resourceTable, -65, SWT.RIGHT);
		fd_rcRemoveButton.right = new FormAttachment(resourceTable, 0, SWT.RIGHT);
		rcRemoveButton.setLayoutData(fd_rcRemoveButton);
		rcRemoveButton.setText("Remove");
		
		Button selectButton = new Button(this, SWT.NONE);
		// The console checkbox sits 5 px right of the Class button on the main class row.
		fd_consoleButton.bottom = new FormAttachment(selectButton, 16, SWT.TOP);
		fd_consoleButton.top = new FormAttachment(selectButton, 0, SWT.TOP);
		fd_consoleButton.left = new FormAttachment(selectButton, 5, SWT.RIGHT);
		selectButton.setToolTipText("Select main class from Jar Files list.");
		selectButton.addMouseListener(new MouseAdapter() {
			// Hands iniComp to SelectMainClass and opens it. A non-null class name fills the field
			// and is written as Settings/className with the three-argument addSection, because
			// setText alone does not trigger a write.
			public void mouseUp(MouseEvent e) {
				SelectMainClass smc = new SelectMainClass(getDisplay(), SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
				smc.initScreen(iniComp);
				String mainClass = smc.open(getDisplay());
				if(mainClass != null) {
					mainClassName.setText(mainClass);
					iniComp.addSection("Settings", "className", mainClass);
					// Set modified flag.
					isModified = true;
					change.fireChange(new ChangeEvent(ChangeEvent.CHANGE));
				}
			}
		});
		FormData fd_selectButton = new FormData();
		fd_selectButton.bottom = new FormAttachment(mainClassName, 19, SWT.TOP);
		fd_selectButton.top = new FormAttachment(mainClassName, 0, SWT.TOP);
		fd_selectButton.right = new FormAttachment(mainClassName, 52, SWT.RIGHT);
		fd_selectButton.left = new FormAttachment(mainClassName, 5, SWT.RIGHT);
		selectButton.setLayoutData(fd_selectButton);
		selectButton.setText("Class");
	}
	
	/**
	 * Empty override that turns off SWT's subclass check for this class.
	 */
	protected void checkSubclass () {}
	
	/**
	 * Stays null until initScreen runs; every handler above dereferences it.
	 */
	private IniFile iniComp = null;
	/**
	 * A null iComp keeps the current IniFile, so the first call must pass one. All four tables are
	 * cleared and rebuilt from the ini. Missing Settings values get defaults that are also written
	 * back into the ini, while isModified stays unchanged.
	 */
	public void initScreen(IniFile iComp, String prjPath) {
		if(iComp != null) iniComp = iComp;
		
		jarFilesTable.removeAll();
		// A null key array is taken as a missing section and leaves the table empty.
		Object[] jarKeys = iniComp.getSectionKeys("JarFiles");
		if(jarKeys != null) {
			for(int i=0; i < jarKeys.length; i++) {
				// Jar and DLL rows show the key, which is the file name, and keep the value, the
				// full path, as "path" data.
				String s = iniComp.getSectionValueAsString("JarFiles", jarKeys[i]);
				TableItem ti = new TableItem(jarFilesTable, SWT.NONE);
				ti.setText((String) jarKeys[i]);
				ti.setData("path", s);
			}
		}
		
		dllFilesTable.removeAll();
		Object[] dllKeys = iniComp.getSectionKeys("DLLFiles");
		if(dllKeys != null) {
			for(int i=0; i < dllKeys.length; i++) {
				String s = iniComp.getSectionValueAsString("DLLFiles", dllKeys[i]);
				TableItem ti = new TableItem(dllFilesTable, SWT.NONE);
				ti.setText((String) dllKeys[i]);
				ti.setData("path", s);
			}
		}
		
		linkPathTable.removeAll();
		Object[] linkKeys = iniComp.getSectionKeys("LinkPaths");
		if(linkKeys != null) {
			for(int i=0; i < linkKeys.length; i++) {
				String s = iniComp.getSectionValueAsString("LinkPaths", linkKeys[i]);
				TableItem ti = new TableItem(linkPathTable, SWT.NONE);
				// Link rows are the reverse: the value, a path, is shown and the key, PATHn, is
				// kept as data.
				ti.setText(s);
				ti.setData("path", linkKeys[i]);
			}
		}
		
		resourceTable.removeAll();
		Object[] secs = iniComp.getSectionNames();
		// Every section whose name starts with "RES" becomes one resource row, in section order.
		// Each column is filled only when its key exists.
		for(int i=0; i < secs.length; i++) {
			if(((String) secs[i]).startsWith("RES")) {
				TableItem ti = new TableItem(resourceTable, SWT.NONE);
				String s = iniComp.getSectionValueAsString(secs[i], "resid");
				if(s != null) ti.setText(0, s);
				String resType = iniComp.getSectionValueAsString(secs[i], "restype");
				if(resType != null) ti.setText(1, resType);
				s = iniComp.getSectionValueAsString(secs[i], "resource");
				if(s != null) ti.setText(2, s);
				// The boolean result is autoboxed, which matches the Boolean cast in the edit
				// handler.
				ti.setData("dis", iniComp.getSectionValueAsBoolean(secs[i], "discardable"));
				ti.setData("res", secs[i]);
			}
		}
		
		// A missing exe name defaults to jarc.exe, shown and stored under Settings.
		if(iniComp.getSectionValueAsString("Settings", "exeName") != null) {
			exeName.setText(iniComp.getSectionValueAsString("Settings", "exeName"));
		} else {
			exeName.setText("jarc.exe");
			if(! iniComp.sectionExists("Settings")) {
				iniComp.addSection("Settings");
			}
			iniComp.addValuePair("Settings", "exeName", "jarc.exe");
		}
		
		// A missing className leaves the field as it was.
		if(iniComp.getSectionValueAsString("Settings", "className") != null) {
			mainClassName.setText(iniComp.getSectionValueAsString("Settings", "className"));
		}
		
		if(iniComp.getSectionValueAsString("Settings", "buildDir") != null) {
			buildDir.setText(iniComp.getSectionValueAsString("Settings", "buildDir"));
		} else {
			// A missing build directory defaults to <user.home>/Jarc/build with forward slashes.
			// For example, a home of /home/u gives /home/u/Jarc/build.
			String home = System.getProperty("user.home");
			home += File.separator + "Jarc" + File.separator + "build";
			buildDir.setText(home.replaceAll("\\\\", "/"));
			if(! iniComp.sectionExists("Settings")) {
				iniComp.addSection("Settings");
			}
			iniComp.addValuePair("Settings", "buildDir", home.replaceAll("\\\\", "/"));
		}
		
		// Without a stored consoleBuild value, the checkbox keeps its current state.
		if(iniComp.getSectionValueAsString("Settings", "consoleBuild") != null) {
			consoleButton.setSelection(iniComp.getSectionValueAsBoolean("Settings", "consoleBuild"));
		}
	}

	/**
	 * Comment header passed to writeFile on every save.
	 */
	private String topCompSection =
			"; Comments start with a semicolon.\n" +
			"; Sections can be repeated but not a good idea.\n" +
			"; Section name and key name make a unique key, so Section [foo] key1=value1 is\n" +
			";   different from Section [bar] key1=value2\n" +
			"; Rules Section and start with capital letter and no spaces.\n" +
			"; Optionally each word in a section name is capitalized.  (ex: [WindowParts])\n" +
			"; Value names in a section start with a lower case letter and no spaces.\n" +
			"; Optionally each word in a value name is capitalized. (ex: langScreen=value)";
	/**
	 * Writes the ini to its current file name, reports done to a non-null monitor and clears
	 * isModified. The per-field changed flags are not reset.
	 */
	public void saveInfo(IProgressMonitor monitor) {
		iniComp.writeFile(topCompSection);
		if(monitor != null) monitor.done();
		isModified = false;
	}
	
	/**
	 * Sets the new file name before writing, so this save and later ones go to fileName.
	 */
	public void saveAsInfo(IProgressMonitor monitor, String fileName) {
		iniComp.setFileName(fileName);
		iniComp.writeFile(topCompSection);
		
		if(monitor != null) monitor.done();
		isModified = false;
	}

	public void setFileName (String fileName) {
	  // Redirects later writes to fileName without writing anything now.
	  iniComp.setFileName(fileName);		
	}
	
	/**
	 * Set by every edit handler and cleared only by saveInfo and saveAsInfo; hasChanged reports
	 * it.
	 */
	private boolean isModified = false;
	public boolean hasChanged() {
		return isModified;
	}
	
	/**
	 * Each flag is raised by a key press and consumed by the matching modify listener, which then
	 * writes the field's text to Settings.
	 */
	private boolean exeNameChanged = false;
	private boolean mainClassNameChanged = false;
	private boolean buildDirChanged = false;
	
	/**
	 * Null until setChange is called; each edit handler calls fireChange on it without a null
	 * check.
	 */
	private Changes change = null;
	public void setChange(Changes c) {
		change = c;
	}
	/**
	 * Context menus created in the constructor; their menuDetected listeners enable or disable
	 * items by index.
	 */
	private Menu jarFilesMenu;
	private Menu resourceMenu;
	private Menu dllMenu;
	private Menu linkMenu;
}
