/*
 * Shows a help HTML page in an embedded browser inside its own shell and blocks until the shell is
 * closed. open builds the page address from the "jarcHelpDir" preference, the page name and an
 * optional anchor, loads it, then pumps events until the shell is disposed. It relies on the
 * constructor's createContents having already created the browser. The Back button steps back
 * through the browser history, and Close closes the shell.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import velbevo.Activator;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Defines a panel for the help browser. If a URL anchor is specified then the specified
 * location of the help page is displayed.
 */
public class HelpPanel extends Shell 
{
	private Browser browser;

	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 */
	public HelpPanel(Display display, int style) {
		super(display, style);
		createContents();
	}	
	
	public void open(Display display, String htmlPage, String anchor)
	{
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		// IPreferenceStore.getString returns an empty string when the key has no value, which
		// leaves only a separator in front of the page name.
		String tabbyHelp = prefs.getString("jarcHelpDir");
		
		System.out.println(tabbyHelp + File.separator + htmlPage + "#" + anchor);
		
		// A null anchor loads the page without a fragment. For example, directory /opt/help, page
		// index.html and anchor setup give /opt/help/index.html#setup.
		if ( anchor != null )
			browser.setUrl(tabbyHelp + File.separator + htmlPage + "#" + anchor);
		else
			browser.setUrl(tabbyHelp + File.separator + htmlPage);
		
		 // Blocks until the shell is closed.
		 this.open();
		 while (!isDisposed()) 
		 {
		        if (!display.readAndDispatch()) 
		        	display.sleep();
		 }
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("Help");
		setSize(700, 500);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(HelpPanel.class, "/velbevo/preferences/jarc_16.png"));
		
		Button closeButton = new Button(this, SWT.NONE);
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) 
			{
				// Closes on mouseDown, not on mouseUp as Back does.
				close();
			}
		});
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(100, -28);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.left = new FormAttachment(100, -70);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("Close");
		
		browser = new Browser(this, SWT.NONE);
		FormData fd_browser = new FormData();
		// The browser fills the shell above the Close button, with a 5-pixel gap and margins.
		fd_browser.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		fd_browser.right = new FormAttachment(100, -5);
		fd_browser.top = new FormAttachment(0, 5);
		fd_browser.left = new FormAttachment(0, 5);
		browser.setLayoutData(fd_browser);
		
		Button btnBack = new Button(this, SWT.NONE);
		btnBack.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				browser.back();
			}
		});
		FormData fd_btnBack = new FormData();
		// Back is 65 pixels wide, left-aligned with the browser and sharing Close's bottom edge.
		fd_btnBack.right = new FormAttachment(browser, 65, SWT.LEFT);
		fd_btnBack.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		fd_btnBack.left = new FormAttachment(browser, 0, SWT.LEFT);
		btnBack.setLayoutData(fd_btnBack);
		btnBack.setText("Back");

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
