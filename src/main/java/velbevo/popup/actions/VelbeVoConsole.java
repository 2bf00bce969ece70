package velbevo.popup.actions;

import velbevo.Activator;
import velbevo.editors.IniFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;

public class VelbeVoConsole extends IOConsole implements IRunnableWithProgress {

	int errCode = 0;
	IFile iFile = null;
	String pathName = null;
	PrintStream cout = null;
	PrintStream cerr = null;
	PrintStream cbug = null;
	static final Color OUTPUT_COLOUR = new Color(null, 0, 0, 0);
	static final Color DEBUG_COLOUR = new Color(null, 0, 0, 255);
	static final Color ERROR_COLOUR = new Color(null, 255, 0, 0);
	static final Color INPUT_COLOUR = new Color(null, 0, 180, 180);
	public static String MINGW32GCJ = "mingw32-gcj";
	public static String MINGW32MAKE = "mingw32-make";
	public static String WINDRES = "windres";
	public static String UPXEXE = "upx";
	static final int MAX_BUFFSIZE = 4096;
	private String topCompSection = "; Comments start with a semicolon.\n" +
												"; Sections can be repeated but not a good idea.\n" +
												"; Section name and key name make a unique key, so Section [foo] key1=value1 is\n" +
												";   different from Section [bar] key1=value2\n" +
												"; Rules Section and start with capital letter and no spaces.\n" +
												"; Optionally each word in a section name is capitalized.  (ex: [WindowParts])\n" +
												"; Value names in a section start with a lower case letter and no spaces.\n" +
												"; Optionally each word in a value name is capitalized. (ex: langScreen=value)";
			
	public String getName() {
		return "Jar Compiler console";
	}
	
	public void setFile(IFile f) {
		iFile = f;
	}
	
	public int existValue() {
		return errCode;
	}
	
	public VelbeVoConsole(String name, ImageDescriptor imageDescriptor) {
		super(name, imageDescriptor);
	    
		IOConsoleInputStream in = getInputStream();
	    IOConsoleOutputStream ioOut = newOutputStream();
	    IOConsoleOutputStream bugOut = newOutputStream();
	    IOConsoleOutputStream ioErr = newOutputStream();

	    in.setColor(INPUT_COLOUR);
	    ioOut.setColor(OUTPUT_COLOUR);
	    bugOut.setColor(DEBUG_COLOUR);
	    ioErr.setColor(ERROR_COLOUR);
	    cout = new PrintStream(ioOut);
	    cerr = new PrintStream(ioErr);
	    cbug = new PrintStream(bugOut);
	}
	
	 public void run(IProgressMonitor monitor)	throws InvocationTargetException, InterruptedException {
		 monitor.beginTask("Jar Compile:", 0);
		 
		 print("----------");

		 File iniFile = null;
		 iniFile = iFile.getLocation().toFile();
		 
		 print("Jar Compile: " + iniFile.getAbsolutePath());		 
		 
         IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
	     boolean debugMode = prefs.getBoolean("debugModePref");
	     boolean compress = prefs.getBoolean("compressJarcPref");
	     String tabbyPath = prefs.getString("jarcPathPref");
	     tabbyPath = tabbyPath.replaceAll("\\\\", "/");
	     String gccPath = prefs.getString("gccPathPref");
	     String upxOptions = prefs.getString("upxJarcPref");
		 File jarcDir = new File(tabbyPath);
		 if (!jarcDir.exists()) {
			 err("Error: Jar Compiler not found at " + jarcDir.getAbsolutePath());
			 errCode = 1;
			 monitor.done();
			 return;			 
		 }
		 
		 IniFile iniComp = new IniFile(iniFile.getAbsolutePath());
		 String buildDir = iniComp.getSectionValueAsString("Settings", "buildDir");
		 if (buildDir == null) {
			 print("No build directory (buildDir) set in " + iniFile.getName() + " file.");
			 errCode = 2;
			 monitor.done();
			 return;
		 }	 
		 
		 buildDir = buildDir.replace("/", File.separator);
		 File buildPath = new File(buildDir);
		 if (!buildPath.exists()) {
			 print("Warning: " + buildPath.getAbsolutePath());
			 print("Warning: Build directory does not exist, creating it.");
			 if (!buildPath.mkdirs()) {
				 err("Error: Can not create build directory.");
				 errCode = 3;
				 monitor.done();
				 return;
			 }
		 }
		 
		 File f = null;
		 f = new File(buildDir + File.separator + "jarc.mk");
			 
		 String exeName = iniComp.getSectionValueAsString("Settings", "exeName");
		 if (exeName == null || exeName.length() <= 0) 
			 exeName = "jarc.exe";					 

		 String className = iniComp.getSectionValueAsString("Settings", "className");
		 if (className == null || className.length() <= 0) {
			 err("Error: Missing Main-Class or Bundle-Activator.");
			 errCode = 6;
			 monitor.done();
			 return;			 
		 }
		
		 if (debugMode)
			 print("Creating Makefile: " + "jarc.mk");		 
				
		 String gcj = gccPath + File.separator + MINGW32GCJ;
		 gcj = gcj.replaceAll("\\\\", "/");
		 
		 String mingwMake = gccPath + File.separator + MINGW32MAKE;
		 mingwMake = mingwMake.replaceAll("\\\\", "/");
		 
		 String upx = tabbyPath + "\\upx\\" + UPXEXE;
		 upx = upx.replaceAll("\\\\", "/");

		 File tempf = new File(gcj + ".exe");
		 if (!tempf.exists()) {
			 err("Error: Can not find '" + gcj + "'");
			 errCode = 4;
			 monitor.done();
				return;
		 }
		 
		 tempf = new File(mingwMake + ".exe");
		 if (!tempf.exists()) {
			 err("Error: Can not find '" + mingwMake + "'");
			 errCode = 5;
			 monitor.done();
			 return;
		 }
		 
		 boolean rcFound = false;
		 BufferedWriter out = null;
		 Object[] sections = iniComp.getSectionNames();
		 for (Object sec : sections) {
			 String tstr = (String) sec;
			 if (tstr.startsWith("RES")) {
				 rcFound = true;
				 break;
			 }
		 }
		 
		 try {
			 out = new BufferedWriter(new FileWriter(f));
			 
			 out.write("# Jar Compiler project makefile.\n");
			 out.write("# For " + iniFile.getAbsolutePath() + "\n" );
			 out.write("#   This makefile is executed like so\n");
			 out.write("#       " + gccPath + File.separator + "mingw32-make" + " -f jarc.mk\n");
			 out.write("#   Make sure your path environemnt variable only sees the above compiler.\n");
			 out.write("#   When Jar Compiler executes the make, the path only contains the following.\n");
			 out.write("#       PATH=.;" + gccPath + ";\n");
			 out.write("# DO NOT EDIT.\n\n");
			 out.write("MAIN = --main=" + className + "\n");
			 out.write("EXENAME = " + exeName + "\n");
			 out.write("\n");
			 
			 if (iniComp.keyExists("Settings", "consoleBuild")) {
				 if (iniComp.getSectionValueAsBoolean("Settings", "consoleBuild") == false) {
					 out.write("MKWIN = -mwindows\n");
					print("Building a Windows based application.");					 
				 }else
					 print("Building a Console based application.");

			 }else {
				out.write("MKWIN = -mwindows\n");
				print("Building a Windows based application.");				 
			 }
			 
			 out.write("GCJ = \"" + gcj + "\"\n");
			 
			if (rcFound) {
				out.write("# Using full path for windres causes a make error???\n");
				out.write("WINDRES = " + WINDRES + "\n");
			}
			
			out.write("COPT = -fjni -g0 -Os -s -findirect-dispatch\n\n");
			out.write("all: $(EXENAME)\n\n");
			out.write("gcjVersion:\n");
			out.write("\t@$(GCJ) --version\n\n");
			Object[] keys;
			keys = iniComp.getSectionKeys("JarFiles");
			if (keys == null) keys = new Object[0];	// A missing JarFiles section is no jars
			for (int i=0; i < keys.length; i++) {
				out.write(keys[i]+".t: " + keys[i] + "\n");
				if (((String)keys[i]).startsWith("org.eclipse.swt"))
					out.write("\t@echo Compiling: " + keys[i] + " (could take 15 to 30 mins)\n");
				else
					out.write("\t@echo Compiling: " + keys[i] + "\n");
				
				out.write("\t@$(GCJ) --classpath=\"" + ".;" + tabbyPath);
				// Add every other jar to the classpath
				Object[] tkeys;
				tkeys = iniComp.getSectionKeys("JarFiles");
				for(int x=0; x<tkeys.length; x++) {
					if (!tkeys[x].equals(keys[i])) {
						String k = iniComp.getSectionValueAsString("JarFiles", tkeys[x]);
						out.write(";" + k.replaceAll("\\\\", "/"));
					}
				}
				
				out.write("\" $(COPT) " + keys[i] + " -c -o " + keys[i] + ".t\n\n");
			}
			
			if (rcFound) {
				f = new File(buildDir + File.separator + "res.rc");
				BufferedWriter rcOut = new BufferedWriter( new FileWriter(f));
				
				for (Object sec : sections) {
					 String tstr = (String) sec;
					 if (tstr.startsWith("RES")) {
						String rcID = iniComp.getSectionValueAsString(sec, "resid");
						String rcType = iniComp.getSectionValueAsString(sec, "restype");
						String resource = iniComp.getSectionValueAsString(sec, "resource");
						
						if (rcType.equals("ICON") || rcType.equals("BITMAP") || rcType.equals("CURSOR") || 
							rcType.equals("FONT") || rcType.equals("MESSAGETABLE"))
							rcOut.write(rcID + " " + rcType + " \"" + resource.replace("\\", "/") + "\"\n");
						else	// Text resources keep "~" for each newline in the ini.
							rcOut.write(rcID + " " + rcType + " " + resource.replace("\\\\", "/").replace("~", "\n") + "\n");
					 }
				}
				 
				rcOut.close();
				
				String rcMake = null;
				rcMake = "res.t: res.rc\n";
				rcMake += "\techo Compiling Resource\n";
				rcMake += "\t@$(WINDRES) -i res.rc -o res.t\n\n";
				out.write(rcMake);
				
			}

			String exeDepends=null;
			for (int i=0; i < keys.length; i++) {
				if (exeDepends == null)
					exeDepends = keys[i] + ".t";		
				else
					exeDepends += " " + keys[i] + ".t";
				
			}
			
			out.write("$(EXENAME): gcjVersion " + exeDepends);
			if (rcFound)
				out.write(" res.t");
				
			out.write("\n");

			out.write("\t@echo Linking: " + exeName + "\n");
			out.write("\t@$(GCJ) $(MKWIN) -DEXENAME=\"" + exeName + "\"" + " --classpath=\"" + ".");
			for (int i=0; i < keys.length; i++) {
				String k = (String) keys[i];
				out.write(";" + k.replaceAll("\\\\", "/"));
			}

			// Static linking
			out.write("\" -static-libgcc -static-libgcj -fjni -findirect-dispatch -g0 -Os -s $(MAIN) -o \"" + exeName + "\" " + exeDepends);
			if (rcFound)
				out.write(" res.t ");
			out.write(" -L\"" + buildDir + "\"");
			
			String dlls=null;
			Object[] dllKeys = iniComp.getSectionKeys("DLLFiles");
			if (dllKeys != null) {
				for (int i=0; i < dllKeys.length; i++) {
					int x = ((String)dllKeys[i]).toLowerCase().lastIndexOf(".dll");
					String name = ((String)dllKeys[i]).substring(0, x);
					if (dlls == null)						
						dlls = "-l" + name;
					else
						dlls += " " + "-l" + name;
				}			
			}
			
			String lPaths = null;
			Object[] linkKeys = iniComp.getSectionKeys("LinkPaths");
			if (linkKeys != null) {
				for (int i=0; i < linkKeys.length; i++) {
					String name = iniComp.getSectionValueAsString("LinkPaths", linkKeys[i]);
					name = name.replaceAll("\\\\", "/");
					if (lPaths == null)						
						lPaths = "-L\"" + name + "\"";
					else
						lPaths += " -L\"" + name + "\"";
				}			
			}
			
			if (lPaths != null)
				out.write(" " + lPaths);
			
			if (dlls != null)
				out.write(" " + dlls +"\n");

			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
			err("Error: Can not write " + f.getAbsolutePath());
			monitor.done();
			return;
		}
		
		File to = null;
		File from = null;
		File cached = null;
		boolean copyTFile;
		Object[] keys;
		keys = iniComp.getSectionKeys("JarFiles");
		if (keys == null) keys = new Object[0];
		for (int i=0; (i < keys.length && !monitor.isCanceled()); i++) {
			copyTFile = true;
			String s1 = null; // The original path to the jar
			String s2 = null; // The path to the jar in the cache directory
			boolean cachedFlag=iniComp.keyExists("CachedJars", keys[i]);
			s1 = iniComp.getSectionValueAsString("JarFiles", keys[i]);
			if (!cachedFlag) {
				from = new File(s1);
				to = new File(buildDir + File.separator + keys[i]);
			}else {
				s2 = iniComp.getSectionValueAsString("CachedJars", keys[i]);
				s2 = s2 + File.separator + keys[i];
				cached = new File(s2);
				if (!cached.exists())
					from = new File(s1);
				else {
					/*  
					 * Check the cached jar file's last modified date.  
					 * If the original jar file is newer, the original
					 * is copied and the cached .t file is not, so it is compiled again.
					 */
					from = new File(s1);
					if (from.lastModified() > cached.lastModified()) {
						copyTFile = false;								
					}
				}
				to = new File(buildDir + File.separator + keys[i]);
			}
			if (to.exists())
				to.delete();
			
			// Copy the working jar file to the
			// build directory.
			if (copyFile(from,to)) {
				err("Copy failed for file " + from.getAbsolutePath());
				monitor.done();
				return;
			}

			// Copy the existing .t file into the
			// build directory.
			if (copyTFile) {
				File doto = null;
				if (!cachedFlag) {
					// When not using a cache directory
					doto = new File(s1 + ".t");					
					to = new File(buildDir + File.separator + keys[i] + ".t");
				}else {
					// Using a cache directory
					doto = new File(s2 + ".t");
					if (!doto.exists()) continue;					
					to = new File(buildDir + File.separator + keys[i] + ".t");
				}
				
				if (to.exists())
					to.delete();
				if (doto.exists() && copyFile(doto,to)) {
					err("Copy failed for file " + doto.getAbsolutePath());
					monitor.done();
					return;
				}
			}
		}
		
		if (monitor.isCanceled()) {
			print("User Aborted.");
			monitor.done();
			return;		
		}
		
		// Copy resource files
		for (Object sec : sections) {
			if (monitor.isCanceled()) break;
			
			String tstr = (String) sec;
			if (tstr.startsWith("RES")) {
				String rcType = iniComp.getSectionValueAsString(sec, "restype");
				String resource = iniComp.getSectionValueAsString(sec, "resource");
				if (rcType.equals("ICON") || rcType.equals("BITMAP") || rcType.equals("CURSOR") || 
					rcType.equals("FONT") || rcType.equals("MESSAGETABLE")) {
					from = new File(resource);
					to = new File(buildDir + File.separator + from.getName());
					if (copyFile(from,to)) {
						err("Copy failed for file " + from.getAbsolutePath());
						monitor.done();
						return;
					}
				}
			}
		}

		if (monitor.isCanceled()) {
			print("User Aborted.");
			monitor.done();
			return;
		}
		
		Object[] dllKeys = iniComp.getSectionKeys("DLLFiles");
		if (dllKeys != null) {
			for (int i=0; (i < dllKeys.length && !monitor.isCanceled()); i++) {
				String s = iniComp.getSectionValueAsString("DLLFiles", dllKeys[i]);
				from = new File(s);
				to = new File(buildDir + File.separator + dllKeys[i]);
				if (to.exists())
					to.delete();
				if (copyFile(from,to)) {
					err("Copy failed for file " + from.getAbsolutePath());
					monitor.done();
					return;
				}
			}			
		}
		
		if (monitor.isCanceled()) {
			print("User Aborted.");
			monitor.done();
			return;
		}

		String args[];
		print("Creating: " + exeName);

		// Auto close the cmd window
		args = new String[5];
		args[0] = "cmd";
		args[1] = "/C";
		args[2] = mingwMake;
		args[3] = "-f";
		args[4] = "jarc.mk";
		
		Process process; 
		int exitValue=0;
		StreamGobbler inGobbler; 
		try {
			ProcessBuilder pb = new ProcessBuilder();
	        pb.command(args);
	        pb.directory(new File(buildDir));
	        Map<String, String> environment = pb.environment();
	        environment.put("PATH",".;" + gccPath + ";");
            pb.redirectErrorStream(true);
		          
            process = pb.start();
            inGobbler =new StreamGobbler(process.getInputStream(), cout, cerr, cbug, debugMode);
            inGobbler.start(); 
            exitValue=process.waitFor(); 
            if (exitValue!=0)   
                 err("Error number: " + exitValue);     
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (monitor.isCanceled()) {
			print("User Aborted.");
			monitor.done();
			return;
		}
		
		if (exitValue != 0)
			print("Jar Compile: Failed");
		else {
			if (compress) {
				int argsNum = 4;
				String[] opts = null;
				if (upxOptions != null && upxOptions.length() > 0) {
					opts = upxOptions.split(" ");
					argsNum += opts.length;
				}
				
				int argIndex = 0; 
				args = new String[argsNum];
				args[argIndex++] = "cmd";
				args[argIndex++] = "/C";
				args[argIndex++] = upx;
				if (opts != null && opts.length > 0) {
					for(int x=0; x<opts.length; x++) {					
						args[argIndex++] = opts[x];
					}
				}

				args[argIndex++] = exeName;
				
				exitValue = 0;
				
				print("Compressing: " + exeName + ". (May take a while depending on options used.)");
				try {
					ProcessBuilder pb = new ProcessBuilder();
			        pb.command(args);
			        pb.directory(new File(buildDir));
			        Map<String, String> environment = pb.environment();
			        environment.put("PATH",".;" + tabbyPath + "\\upx\\" + ";");		          
			        pb.redirectErrorStream(true);
			          
		            process = pb.start();
		            inGobbler =new StreamGobbler(process.getInputStream(), cout, cerr, cbug, debugMode);
		            inGobbler.start(); 
		            exitValue=process.waitFor(); 
		            
		            if (exitValue!=0)   
		            	err("Error number: " + exitValue);		            
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		System.gc();
		Thread.sleep(100);
				
		if (monitor.isCanceled()) {
			print("User Aborted.");
			monitor.done();
			return;
		}
				

		if (exitValue != 0)
			print("Jar Compile: Failed");
		else {
			// Cache some files
			keys = iniComp.getSectionKeys("CachedJars");
			if (keys != null && keys.length > 0) {
				print("Caching jar files.");
				for (int i=0; (i < keys.length && !monitor.isCanceled()); i++) {
					String s = iniComp.getSectionValueAsString("CachedJars", keys[i]);
					from = new File(buildDir + File.separator + keys[i]);
					to = new File(s + File.separator + keys[i]);
					File d = new File(s);
					if (!d.exists())
						d.mkdirs();
					
					if (to.exists())
						to.delete();
					if (copyFile(from,to)) {
						err("Copy failed for file " + from.getAbsolutePath());
						monitor.done();
						return;
					}
					
					from = new File(buildDir + File.separator + keys[i] + ".t");
					to = new File(s + File.separator + keys[i] + ".t");					
					if (to.exists())
						to.delete();
					if (copyFile(from,to)) {
						err("Copy failed for file " + from.getAbsolutePath());
						monitor.done();
						return;
					}
				}
				// Write the ini file back out with topCompSection as its header.
				iniComp.writeFile(topCompSection);
			}
			
			if (monitor.isCanceled()) {
				print("User Aborted.");
				monitor.done();
				return;		
			}

			print("Jar Compile: Done");
		}
		
		monitor.done();
	 }
	 
	public void cleanup() {
		cout.close();
		cerr.close();
	}
	
	private void print(String msg) {
		cout.print(msg + "\n");
	}
	
	private void err(String msg) {
		cerr.print(msg + "\n");
	}

	private boolean copyFile(File in, File out) {
		try (FileInputStream fis = new FileInputStream(in);
			FileOutputStream fos = new FileOutputStream(out)) {
			byte[] buf = new byte[MAX_BUFFSIZE];
			int bytesRead = 0;
			while ((bytesRead = fis.read(buf)) != -1) {
				fos.write(buf, 0, bytesRead);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		}
		
		return false;
	}
}
