package velbevo.editors;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the change events of an editor page on to its listeners.
 */
public class Changes {
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void fireChange(ChangeEvent evt) {
		for (ChangeListener listener : listeners) {
			listener.changeEventOccurred(evt);
		}
	}
}
