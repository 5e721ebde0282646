// Stand-in for db4o's com.db4o.internal.logging.Level (the type Logging.java names; no members used).
package com.db4o.internal.logging;

public enum Level {
	FATAL, ERROR, WARN, INFO, DEBUG, TRACE
}
