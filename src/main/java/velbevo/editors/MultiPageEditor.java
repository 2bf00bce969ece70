/*
 * Edits a .jarc project file in a three-page Eclipse editor. init loads the file into an IniFile.
 * Each page is rebuilt from that shared IniFile and the file's parent directory whenever the page
 * becomes active. Dirty state lives in isPageModified: a Changes listener set up in init sets or
 * clears it, and doSave clears it. The editor also closes itself when its project is about to
 * close, and it listens to selections in the Package Explorer tree.
 */
package velbevo.editors;

import java.io.File;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public class MultiPageEditor extends MultiPageEditorPart implements IResourceChangeListener {

	/**
	 * Not assigned anywhere in this class.
	 */
	private TextEditor editor;
	private VelbeVo jarComp = null;
	private JarcMakefile jcMake = null;
	private Reducer reducer = null;
	
	private IWorkbench workbench = null;
	/**
	 * Created in init and handed to whichever page is activated in pageChange, so all pages read
	 * the same parsed project data.
	 */
	private IniFile iniComp = null;
	/**
	 * Combined with the base class's dirty state in isDirty.
	 */
	private boolean isPageModified = false;
	/**
	 * Filesystem location of the edited file; its parent directory is passed to the pages as the
	 * project path.
	 */
	private File fn = null;
	
	/**
	 * Built in init, which the workbench calls before createPages, so createPage1 passes a
	 * non-null object to the first page.
	 */
	private Changes changes = null;

	/**
	 * Remembers every viewer given to initListener so dispose can detach the listener from each
	 * one.
	 */
	private HashSet<TreeViewer> treeViewers = new HashSet<TreeViewer>();
	private ISelectionListener selectionListener = null;


	public MultiPageEditor() {
		super();
		// Registered for the editor's whole lifetime and removed again in dispose.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}
	
	/**
	 * Creates the Jar Compiler page of the multi-page editor.
	 */
	void createPage1() {
		jarComp = new VelbeVo(getContainer(), SWT.NONE);
		jarComp.setChange(changes);
		// The order of addPage calls fixes the indexes that pageChange relies on: 0 is this page,
		// 1 the makefile, 2 the reducer.
		int index = addPage(jarComp);
		setPageText(index, "Jar Compiler");
	}
	/**
	 * Creates the makefile page of the multi-page editor.
	 */
	void createPage2() {
		jcMake = new JarcMakefile(getContainer(), SWT.NONE);
		int index = addPage(jcMake);
		setPageText(index, "Makefile");
	}
	/**
	 * Creates the program reducer page of the multi-page editor.
	 */
	void createPage3() {
		reducer = new Reducer(getContainer(), SWT.NONE);
		int index = addPage(reducer);
		setPageText(index, "Program Reducer");
	}
	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		createPage1();
		createPage2();
		createPage3();
	}
	/**
	 * Removes the resource change and selection listeners and disposes the editor.
	 */
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		if (selectionListener != null)
			getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
		// Undoes the addSelectionChangedListener calls made in initListener.
		for (TreeViewer treeViewer : treeViewers)
			treeViewer.removeSelectionChangedListener(listener);
		super.dispose();
	}
	/**
	 * Saves the multi-page editor's document.
	 */
	public void doSave(IProgressMonitor monitor) {

		isPageModified = false;
		
		// Only the first page writes data; the makefile page is regenerated for display and is not
		// saved here.
		if (jarComp.hasChanged()) {
			jarComp.saveInfo(monitor);
		}
		
		// Makes the workbench query isDirty again, which now reflects the cleared flag.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	/**
	 * Saves the project under another file name and switches
	 * the editor input to the new file.
	 */
	public void doSaveAs() {
		SaveAsDialog dialog = new SaveAsDialog(getSite().getShell());
		dialog.setOriginalFile(((IFileEditorInput)getEditorInput()).getFile());
		dialog.open();
		IPath path = dialog.getResult();

		// The result is null when the dialog is cancelled, so nothing is written.
		if (path == null) {
			System.out.println(path);
			return;
		}

		// try to save the editor's contents under a different file name
		IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		// Writes the first page's data to the chosen workspace file's filesystem location, then
		// switches the editor input to that file.
		jarComp.setFileName(newFile.getLocation().toFile().getAbsolutePath());
		jarComp.saveInfo(null);	
		
		setInput(new FileEditorInput(newFile));
		isPageModified = false;
		updateTitle();
		
		firePropertyChange(IEditorPart.PROP_DIRTY);

	}
	/* (non-Javadoc)
	 * Method declared on IEditorPart
	 */
	public void gotoMarker(IMarker marker) {
		setActivePage(0);
		IDE.gotoMarker(getEditor(0), marker);
	}
	/**
	 * Checks that the input is an instance of <code>IFileEditorInput</code>
	 * and loads the project file.
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
		throws PartInitException {
		// Any other input has no workspace IFile, and init needs one to find the file on disk.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);
	    workbench = PlatformUI.getWorkbench();
	    IWorkbenchWindow wbWindow = workbench.getActiveWorkbenchWindow();
	    if (wbWindow != null) {
	    	// The listener is kept in a field so dispose can remove it from the selection service.
	    	wbWindow.getSelectionService().addSelectionListener(selectionListener = new ISelectionListener() {
	    		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	    			boolean isEditor = (part instanceof MultiPageEditor);
	    		}
	    	});

	    	IWorkbenchPage wbPage = wbWindow.getActivePage();
	    	if (wbPage != null) {
	    		// Looks up the JDT Package Explorer by its view id; if that view is not open, no
	    		// tree listener is attached.
	    		IPackagesViewPart pvp = (IPackagesViewPart) wbPage.findView("org.eclipse.jdt.ui.PackageExplorer");
	    		if (pvp != null) {
	    			initListener(pvp.getTreeViewer());
	    		}
	    	}
	    }
		IFile file = ((IFileEditorInput) editorInput).getFile();
		fn = file.getLocation().toFile();
		iniComp = new IniFile(fn.getAbsolutePath());

		// The tab name drops the last ".jarc", e.g. "demo.jarc" gives x=4 and the name "demo"; a
		// name without it is used unchanged.
		int x = editorInput.getName().lastIndexOf(".jarc");
		if (x != -1) {
			setPartName(editorInput.getName().substring(0, x));
		} else {
			setPartName(editorInput.getName());
		}
		
		changes = new Changes();
		changes.addChangeListener(new ChangeListener() {
			@Override
			public void changeEventOccurred(ChangeEvent evt) {
				// CHANGE marks the editor dirty but fires PROP_DIRTY only on the clean-to-dirty
				// transition. Type 2 clears the flag and always fires so the title updates.
				if (evt.type == ChangeEvent.CHANGE) {
					boolean wasDirty = isDirty();
					isPageModified = true;
					if (!wasDirty) {
						firePropertyChange(IEditorPart.PROP_DIRTY);
					}
				} else if (evt.type == 2) {
					isPageModified = false;
					firePropertyChange(IEditorPart.PROP_DIRTY);
				}
			}
		});		
	}
	/* (non-Javadoc)
	 * Method declared on IEditorPart.
	 */ 
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public boolean isDirty() {
		// Dirty if a page reported a change or the base multi-page part reports a dirty nested
		// editor.
		if (isPageModified || super.isDirty()) 
			return true;
		else 
			return false;
	}	
	
	@Override
	protected void handlePropertyChange(int propId) {
		if (propId == IEditorPart.PROP_DIRTY) {
			// Copies the combined dirty state into the flag, so a dirty state reported by the base
			// part stays set until a save clears it.
			isPageModified = isDirty();
		}
		super.handlePropertyChange(propId);
	}		

	void updateTitle() {
		IEditorInput input = getEditorInput();
		int x = input.getName().lastIndexOf(".jarc");
		if (x != -1) {
			setPartName(input.getName().substring(0, x));
		} else {
			setPartName(input.getName());
		}
		setTitleToolTip(input.getToolTipText());
	}
	@Override
	protected void pageChange(int newPageIndex) {
		// Every activation refills the page from iniComp. JarcMakefile.initScreen, for example,
		// clears its text and regenerates the whole makefile.
		super.pageChange(newPageIndex);
		if (newPageIndex == 0) {
			jarComp.initScreen(iniComp, fn.getParent());
		} else if (newPageIndex == 1) {
			jcMake.initScreen(iniComp, fn.getParent());
		} else if (newPageIndex == 2) {
			reducer.initScreen(iniComp, fn.getParent());
		}
	}
	/**
	 * Closes all project files on project close.
	 */
	public void resourceChanged(final IResourceChangeEvent event){
		// The resource of a PRE_CLOSE event is the project being closed.
		if(event.getType() == IResourceChangeEvent.PRE_CLOSE){
			// Resource events can arrive off the UI thread, so the editor is closed later on the
			// display thread.
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
					for (int i = 0; i<pages.length; i++){
						// Closes this editor on each workbench page that shows it when its file
						// belongs to the closing project; true lets the workbench save pending
						// changes first.
						if(((IFileEditorInput)getEditorInput()).getFile().getProject().
					equals(event.getResource())){
							IEditorPart editorPart = pages[i].findEditor(getEditorInput());
							pages[i].closeEditor(editorPart,true);
						}
					}
				}            
			});
		}
	}	
	
	public void initListener(TreeViewer treeViewer) {
		// The viewer is recorded so dispose can detach the listener from it.
		treeViewer.addSelectionChangedListener(listener);
		treeViewers.add(treeViewer);
		
		final TreeViewer theViewer = treeViewer;
		// handle the viewer's current selection once
		treeViewer.getControl().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				ISelection selection = theViewer.getSelection();
				handleSelection(theViewer.getContentProvider(), selection);
			}
		});
	}

	private ISelectionChangedListener listener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent evt) {
			// The event source is the TreeViewer itself, so handleSelection takes its TreeViewer
			// branch.
			handleSelection(evt.getSource(), evt.getSelection());
		}
	};

	/*
	 * Resolves the tree content provider from a content provider or a TreeViewer.
	 */
	protected void handleSelection(Object provider, ISelection selection) {
	    ITreeContentProvider treeContent = null;
		
		// Accepts a content provider directly, as passed by initListener's first run, or a viewer
		// whose content provider is read.
		if (provider instanceof ITreeContentProvider) {
			treeContent = (ITreeContentProvider) provider;
		} else if (provider instanceof TreeViewer) {
			TreeViewer treeViewer = (TreeViewer)provider;
			treeContent = (ITreeContentProvider)treeViewer.getContentProvider();
		}
	}	
	
}
