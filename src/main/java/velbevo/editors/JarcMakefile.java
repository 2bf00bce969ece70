package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import velbevo.Activator;
import velbevo.popup.actions.VelbeVoConsole;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;

public class JarcMakefile extends Composite {
	
	private StyledText jarcMakefile;
	private IniFile iniComp=null;
	
	private boolean isModified = false;
	
	private Color orange = null;
	private Color blue = null;
	private Color green = null;
	private Color magenta = null;
	
	private int startQuote = -1;
	private int startDollar = -1;
	private int startComment = -1;
	

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public JarcMakefile(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		jarcMakefile = new StyledText(this, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		jarcMakefile.setFont(SWTResourceManager.getFont("Courier New", 10, SWT.NORMAL));
		FormData fd_jarcMakefile = new FormData();
		fd_jarcMakefile.bottom = new FormAttachment(100, -5);
		fd_jarcMakefile.right = new FormAttachment(100, -5);
		fd_jarcMakefile.top = new FormAttachment(0, 5);
		fd_jarcMakefile.left = new FormAttachment(0, 5);
		jarcMakefile.setLayoutData(fd_jarcMakefile);
		
		Menu menu = new Menu(jarcMakefile);
		jarcMakefile.setMenu(menu);
		
		MenuItem saveAsMenuItem = new MenuItem(menu, SWT.NONE);
		saveAsMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterNames(new String[] { "Jarc Makefile", "All Files (*.*)" });
				dialog.setFilterExtensions(new String[] { "*.mk", "*.*" });
				dialog.setFilterPath("c:\\");
				dialog.setFileName("jarc.mk");
				String fn = dialog.open();
				if (fn != null) {
					try (BufferedWriter out = new BufferedWriter(new FileWriter(fn))) {
						out.write(jarcMakefile.getText());
					} catch (IOException e1) {
						e1.printStackTrace();
						MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						mb.setMessage("Can not save " + fn + "\n" + e1.getMessage());
						mb.open();
					}
				}
				
			}
		});
		saveAsMenuItem.setText("Save As");
		
		MenuItem wrapTextMenuItem = new MenuItem(menu, SWT.CHECK);
		wrapTextMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MenuItem mi = (MenuItem)e.widget;
				if (mi.getSelection()) {
					jarcMakefile.setWordWrap(true);
				} else {
					jarcMakefile.setWordWrap(false);
				}
			}
		});
		wrapTextMenuItem.setText("Wrap Text");
		
		jarcMakefile.addLineStyleListener(new MakeSyntax());
		
		
	}		// end JarcMakefile()
	
	class MakeSyntax implements LineStyleListener {
		@Override
		public void lineGetStyle(LineStyleEvent event) {
			List<StyleRange> styles = new ArrayList<StyleRange>();
			int end = 0;
			
			int lineLen = event.lineText.length();
			for (int i=0; i<lineLen; i++) {
				char c = event.lineText.charAt(i);
				if (c == '#') {
					startComment = i;
					end = event.lineText.length()-startComment;
					styles.add(new StyleRange(event.lineOffset+startComment, end, magenta, null));
					break;
				}
			}
			if (startComment != -1) {
				startComment = -1;
				if (styles.size() > 0) {
					event.styles = styles.toArray(new StyleRange[0]);
				}
				return;
			}
			
			lineLen = event.lineText.length();
			for (int i=0; i<lineLen; i++) {
				char c = event.lineText.charAt(i);
				if (c == '$') {
					startDollar = i;
				} else if (c == '"') {
					if (startQuote == -1) {
						startQuote = i;
					} else {
						end = i-startQuote;
						styles.add(new StyleRange(event.lineOffset+startQuote, end+1, blue, null));
						startQuote = -1;
					}
				} else if (c == ')' && startDollar != -1) {
					if (startQuote != -1) {
						end = i-startQuote;
						styles.add(new StyleRange(event.lineOffset+startQuote, end, blue, null));
						
						end = i-startDollar;
						styles.add(new StyleRange(event.lineOffset+startDollar, end+1, green, null));
						startQuote =  startDollar+end+1;
						startDollar = -1;
					} else {
						end = i-startDollar;
						styles.add(new StyleRange(event.lineOffset+startDollar, end+1, green, null));
						startDollar = -1;
					}
				}
			}
			startQuote = -1;
			if (styles.size() > 0) {
				event.styles = styles.toArray(new StyleRange[0]);
			}
		}

	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	// Expected input is the contents of the .jarc file.
	public void initScreen(IniFile iComp, String prjPath) {
		String mingwMake;
		if (iComp != null) {
			iniComp = iComp;
		}
		orange = new Color(getDisplay(), 255, 75, 0);
		blue = new Color(getDisplay(), 0, 0, 255);
		green = new Color(getDisplay(), 0, 255, 0);
		magenta = new Color(getDisplay(), 255, 50, 128);

		jarcMakefile.setText("");
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		String tabbyPath = prefs.getString("jarcPathPref");
		tabbyPath = tabbyPath.replaceAll("\\\\", "/");
		String gccPath = prefs.getString("gccPathPref");
		
		String exeName = iniComp.getSectionValueAsString("Settings", "exeName");
		if (exeName == null || exeName.length() <= 0) {
			exeName = "compiledjar.exe";
		}
		String className = iniComp.getSectionValueAsString("Settings", "className");
		if (className == null || className.length() <= 0) {
			className = "undefined";
		}
		String buildDir = iniComp.getSectionValueAsString("Settings", "buildDir");
		if (buildDir == null || buildDir.length() <= 0) {
			buildDir = "unknown";
		}
		
		String gcj = gccPath + File.separator + VelbeVoConsole.MINGW32GCJ;
		gcj = gcj.replaceAll("\\\\", "/");
		String windRes = gccPath + File.separator + VelbeVoConsole.WINDRES;
		windRes = windRes.replaceAll("\\\\", "/");
		mingwMake = gccPath + File.separator + VelbeVoConsole.MINGW32MAKE;
		mingwMake = mingwMake.replaceAll("\\\\", "/");
		
		boolean rcFound = false;
		Object[] secs = iniComp.getSectionNames();
		for (Object sec : secs) {
			if (((String)sec).startsWith("RES")) {
				rcFound = true;
				break;
			}
		}
		
		
		int pos = 0;
		jarcMakefile.append("# Jar Compiler project makefile." + "\n");
		jarcMakefile.append("# For " + iniComp.getFileName()  + "\n");
		jarcMakefile.append("#   This makefile is executed like so" + "\n");
		jarcMakefile.append("#       " + gccPath + File.separator + "mingw32-make" + " -f jarc.mk" + "\n");
		jarcMakefile.append("#   Make sure your path environemnt variable only sees the above compiler." + "\n");
		jarcMakefile.append("#   When Jar Compiler executes the make, the path only contains the following." + "\n");
		jarcMakefile.append("#       PATH=.;" + gccPath + ";" + "\n");
		jarcMakefile.append("# DO NOT EDIT."  + "\n");
		jarcMakefile.append("\n");
		pos = jarcMakefile.getText().length();
		StyleRange styleRange = new StyleRange();
		styleRange.start = 0;
		styleRange.length = pos;
		styleRange.foreground = orange;
		jarcMakefile.setStyleRange(styleRange);

		jarcMakefile.append("MAIN = --main=" + className + "\n");
		jarcMakefile.append("EXENAME = " + exeName + "\n");
		if (iniComp.keyExists("Settings", "consoleBuild")) {
			if (!iniComp.getSectionValueAsBoolean("Settings", "consoleBuild")) {
				jarcMakefile.append("MKWIN = -mwindows" + "\n");
			}
		} else {
			jarcMakefile.append("MKWIN = -mwindows" + "\n");	// Defaults to -mwindows -- no console
		}
		jarcMakefile.append("GCJ = \"" + gcj + "\"" + "\n");
		if (rcFound) {
			jarcMakefile.append("# Using full path for windres causes a make error???" + "\n");
			jarcMakefile.append("WINDRES = " + VelbeVoConsole.WINDRES + "\n");
		}
		jarcMakefile.append("COPT = -fjni -g0 -Os -s -findirect-dispatch" + "\n" + "\n");


		pos = jarcMakefile.getText().length()+5;
		jarcMakefile.append("all: $(EXENAME)" + "\n" + "\n");
		styleRange = new StyleRange();
		styleRange.start = pos;
		styleRange.length = 10;
		styleRange.foreground = green;
		jarcMakefile.setStyleRange(styleRange);

		jarcMakefile.append("gcjVersion:" + "\n");
		jarcMakefile.append("\t@$(GCJ) --version" + "\n" + "\n");

		String k;
		Object[] keys = iniComp.getSectionKeys("JarFiles");
		if (keys == null) keys = new Object[0];	// A missing JarFiles section is no jars
		for (int i=0; i<keys.length; i++) {
			jarcMakefile.append(keys[i] + ".t: " + keys[i] + "\n");
			if (((String)keys[i]).startsWith("org.eclipse.swt")) {
				jarcMakefile.append("\t@echo Compiling: " + keys[i] + " (could take 15 to 30 mins)" + "\n");
			} else {
				jarcMakefile.append("\t@echo Compiling: " + keys[i] + "\n");
			}
			jarcMakefile.append("\t@$(GCJ) --classpath=\".;" + tabbyPath);
			Object[] tkeys = iniComp.getSectionKeys("JarFiles");
			for (int x=0; x<tkeys.length; x++) {
				if (tkeys[x].equals(keys[i])) {
					continue;
				}
				k = iniComp.getSectionValueAsString("JarFiles", tkeys[x]);
				jarcMakefile.append(";" + k.replaceAll("\\\\", "/"));
			}
			jarcMakefile.append("\" $(COPT) " + keys[i] + " -c -o " + keys[i] + ".t" + "\n" + "\n");
		}

		if (rcFound) {
			jarcMakefile.append("res.t: res.rc" + "\n");
			jarcMakefile.append("\t@echo Compiling Resource" + "\n");
			jarcMakefile.append("\t@$(WINDRES) -i res.rc -o res.t" + "\n" + "\n");
		}
		String exeDepends = null;
		for (int i=0; i<keys.length; i++) {
			if (exeDepends == null) {
				exeDepends = keys[i] + ".t";
			} else {
				exeDepends = exeDepends + " " + keys[i] + ".t";
			}
		}
		jarcMakefile.append("$(EXENAME): gcjVersion " + exeDepends);
		if (rcFound) {
			jarcMakefile.append(" res.t");
		}
		jarcMakefile.append("\n");
		jarcMakefile.append("\t@echo Linking: " + exeName + "\n");
		jarcMakefile.append("\t@$(GCJ) $(MKWIN) -DEXENAME=\"" + exeName + "\"" + " --classpath=\"" + ".");
		
		for (int i=0; i<keys.length; i++) {
			k = (String) keys[i];
			jarcMakefile.append(";" + k.replaceAll("\\\\", "/"));
		}
		jarcMakefile.append("\" -static-libgcc -static-libgcj -findirect-dispatch -g0 -Os -s $(MAIN) -o \"" + exeName + "\" " + exeDepends);
		if (rcFound) {
			jarcMakefile.append(" res.t ");
		}
		jarcMakefile.append(" -L\"" + buildDir + "\" ");
		String dlls = null;
		String name;
		Object[] dllKeys = iniComp.getSectionKeys("DLLFiles");
		if (dllKeys != null) {
			for (int i=0; i<dllKeys.length; i++) {
				int dotIndex = ((String)dllKeys[i]).toLowerCase().lastIndexOf(".dll");
				name = ((String)dllKeys[i]).substring(0, dotIndex);
				if (dlls == null) {
					dlls = "-l" + name;
				} else {
					dlls = dlls + " -l" + name;
				}
			}
		}

		String lPaths = null;
		Object[] linkKeys = iniComp.getSectionKeys("LinkPaths");
		if (linkKeys != null) {
			for (int i=0; i<linkKeys.length; i++) {
				name = iniComp.getSectionValueAsString("LinkPaths", linkKeys[i]);
				name = name.replaceAll("\\\\", "/");
				if (lPaths == null) {
					lPaths = "-L\"" + name + "\"";
				} else {
					lPaths = lPaths + " -L\"" + name + "\"";
				}
			}
		}
		if (lPaths != null) {
			jarcMakefile.append(" "+lPaths);
		}
		if (dlls != null) {
			jarcMakefile.append(" " + dlls + "\n");
		}
	}

	public void saveInfo(IProgressMonitor monitor) {
		monitor.done();
		isModified = false;
	}

	public boolean hasChanged() {
		return isModified;
	}
	

	
}
