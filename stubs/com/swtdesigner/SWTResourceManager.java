/*
 * Stand-in for the GUI designer's resource helper, which no package registry serves. Only the
 * members that the plug-in calls are here: fonts, class-resource images and cursors, each made once
 * on the current display and kept for the life of the program.
 */
package com.swtdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static Map<String, Font> fonts = new HashMap<String, Font>();
	private static Map<String, Image> images = new HashMap<String, Image>();
	private static Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();

	public static Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, size, style);
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * The image in the class resource at path (relative to the class's package unless it starts
	 * with '/'), or null when there is none.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null) {
			InputStream in = clazz.getResourceAsStream(path);
			if (in == null) return null;
			try {
				image = new Image(Display.getCurrent(), in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			images.put(key, image);
		}
		return image;
	}

	public static Cursor getCursor(int id) {
		Cursor cursor = cursors.get(id);
		if (cursor == null) {
			cursor = new Cursor(Display.getCurrent(), id);
			cursors.put(id, cursor);
		}
		return cursor;
	}
}
