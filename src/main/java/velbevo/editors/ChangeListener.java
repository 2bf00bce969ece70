package velbevo.editors;

/**
 * Told of each ChangeEvent that a page fires through Changes.
 */
public interface ChangeListener {
	void changeEventOccurred(ChangeEvent evt);
}
