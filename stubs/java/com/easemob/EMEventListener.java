// Stand-in for Easemob's com.easemob.EMEventListener: receives chat events (delivered on the main thread here).
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
