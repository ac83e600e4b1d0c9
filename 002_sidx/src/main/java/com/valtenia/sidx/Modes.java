/*
 * Lists modes by index through Native for one camera handle. getCount gives the number of modes,
 * get gives each mode's string, set selects one and getCurrent reads the selection.
 */
package com.valtenia.sidx;

public class Modes {

	private long camera;
	
	Modes(long _camera) {
		camera = _camera;
	}
	
	public int getCount() throws Exception {
		return Native.imageGetModeCount(camera);
	}
	
	public String get(int index) throws Exception {
		return Native.imageGetMode(camera, index);
	}
	
	public void set(int index) throws Exception {
		Native.imageSetMode(camera, index);
	}
	
	public int getCurrent() throws Exception {
		return Native.imageGetCurrentMode(camera);
	}
	
}
