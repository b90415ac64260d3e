// Stand-in for Baidu's game SDK exit callback.
package com.baidu.gamesdk;

public interface OnGameExitListener {
	void onGameExit();
}
