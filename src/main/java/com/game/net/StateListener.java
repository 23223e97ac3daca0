/*
 * Callbacks the ping monitor invokes around request sends and state changes.
 */
package com.game.net;

public interface StateListener
{
	PendingRequest suspend(PendingRequest msg);		
	PendingRequest restore(PendingRequest request);
	void notifyChanged();
	void notifyChangedAt(int index);
}
