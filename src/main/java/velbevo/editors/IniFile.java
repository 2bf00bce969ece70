package velbevo.editors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The .jarc project file: an ini file of [Section] lines and key=value pairs, where a line that
 * starts with ';' is a comment. Sections and keys keep the order in which they were read or added,
 * because the order of the JarFiles section is the compile order. Section names and keys may be
 * passed as any Object; their toString() is used.
 */
public class IniFile {
	private String fileName;
	private Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * Reads fileName. A missing or empty file gives an empty ini.
	 */
	public IniFile(String fileName) {
		this.fileName = fileName;
		File f = new File(fileName);
		if (!f.exists()) return;
		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			Map<String, String> section = null;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";")) continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					addSection(name);
					section = sections.get(name);
				} else if (section != null && line.indexOf('=') > 0) {
					int x = line.indexOf('=');
					section.put(line.substring(0, x).trim(), line.substring(x + 1).trim());
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Object[] getSectionNames() {
		return sections.keySet().toArray();
	}

	/**
	 * The section's keys in order, or null when the section is missing.
	 */
	public Object[] getSectionKeys(Object section) {
		Map<String, String> s = sections.get(section.toString());
		return s == null ? null : s.keySet().toArray();
	}

	public String getSectionValueAsString(Object section, Object key) {
		Map<String, String> s = sections.get(section.toString());
		return s == null ? null : s.get(key.toString());
	}

	/**
	 * True only for the value "true".
	 */
	public boolean getSectionValueAsBoolean(Object section, Object key) {
		return "true".equals(getSectionValueAsString(section, key));
	}

	public boolean sectionExists(Object section) {
		return sections.containsKey(section.toString());
	}

	public boolean keyExists(Object section, Object key) {
		return getSectionValueAsString(section, key) != null;
	}

	public void addSection(Object name) {
		if (!sectionExists(name)) sections.put(name.toString(), new LinkedHashMap<String, String>());
	}

	/**
	 * Makes the section when it is missing and sets the key in it.
	 */
	public void addSection(Object name, Object key, String value) {
		addSection(name);
		addValuePair(name, key, value);
	}

	/**
	 * Sets the key, in its place when it is there already, else at the end of the section.
	 */
	public void addValuePair(Object section, Object key, String value) {
		Map<String, String> s = sections.get(section.toString());
		if (s != null) s.put(key.toString(), value);
	}

	public void removeValuePair(Object section, Object key) {
		Map<String, String> s = sections.get(section.toString());
		if (s != null) s.remove(key.toString());
	}

	public void removeSection(Object name) {
		sections.remove(name.toString());
	}

	public void moveToTopValuePair(Object section, Object key) {
		moveValuePair(section, key, Integer.MIN_VALUE);
	}

	public void moveToBottomValuePair(Object section, Object key) {
		moveValuePair(section, key, Integer.MAX_VALUE);
	}

	public void moveUpValuePair(Object section, Object key) {
		moveValuePair(section, key, -1);
	}

	public void moveDownValuePair(Object section, Object key) {
		moveValuePair(section, key, 1);
	}

	/**
	 * Moves the key by the given number of places, kept within the section.
	 */
	private void moveValuePair(Object section, Object key, int by) {
		Map<String, String> s = sections.get(section.toString());
		if (s == null || !s.containsKey(key.toString())) return;
		List<String> keys = new ArrayList<String>(s.keySet());
		int from = keys.indexOf(key.toString());
		long to = Math.max(0, Math.min(keys.size() - 1, (long) from + by));
		keys.add((int) to, keys.remove(from));
		Map<String, String> moved = new LinkedHashMap<String, String>();
		for (String k : keys) moved.put(k, s.get(k));
		s.clear();
		s.putAll(moved);
	}

	/**
	 * Writes the header comment block, then each section and its pairs, to the current file name.
	 */
	public void writeFile(String header) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
			out.write(header + "\n");
			for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
				out.write("\n[" + section.getKey() + "]\n");
				for (Map.Entry<String, String> pair : section.getValue().entrySet()) {
					out.write(pair.getKey() + "=" + pair.getValue() + "\n");
				}
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
