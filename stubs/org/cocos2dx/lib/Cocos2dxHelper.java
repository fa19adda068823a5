/* Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not served): the running activity. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	static Activity sActivity;

	public static Activity getActivity() {
		return sActivity;
	}
}
