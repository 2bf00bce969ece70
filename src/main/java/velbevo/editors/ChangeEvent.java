package velbevo.editors;

/**
 * An edit on an editor page. Type CHANGE marks the editor dirty.
 */
public class ChangeEvent {
	public static final int CHANGE = 1;

	public int type;

	public ChangeEvent(int type) {
		this.type = type;
	}
}
