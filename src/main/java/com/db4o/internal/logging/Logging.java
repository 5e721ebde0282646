/*
 * Declares a logger facade with per-level accessors, a forwarding target and a level setting.
 */
package com.db4o.internal.logging;

public interface Logging<T> {
	T fatal();
	T error();
	T warn();
	T info();
	T debug();
	T trace();
	
	void forward(T logger);
	T forward();
	
	Level loggingLevel();
	void loggingLevel(Level targetLevel);
}
