package com.game.wifiavalon;

import java.util.Vector;

/**
 * The round states a client screen steps through, one per pass; the server thread adds them.
 */
public class RoundHistory {
	private Vector<RoundState> states = new Vector<RoundState>();
	private int index;

	public synchronized void add(RoundState state) {
		states.add(state);
	}

	public synchronized void reset() {
		states.clear();
		index = 0;
	}

	/**
	 * Null while the history is empty.
	 */
	public synchronized RoundState current() {
		return states.isEmpty() ? null : states.get(index);
	}

	public synchronized boolean hasNext() {
		// When the history is empty, size - 1 is -1, so this is false.
		return index < states.size() - 1;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Counts the states added since the last reset.
	 */
	public int getMaxRound() {
		return states.size();
	}
}
