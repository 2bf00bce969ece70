package velbevo.editors;

/**
 * One Windows resource as ResourceWin returns it: its id, its type, and the file or the text
 * that it holds.
 */
public class ResourceData {
	public String resId;
	public String resType;
	public String resource;
	public boolean discardable;
}
