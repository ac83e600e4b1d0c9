/*
 * Lists gain entries by index through Native. getCount gives the number of entries, get gives each
 * entry's string, set selects one and getCurrent reads the selection.
 */
package com.valtenia.sidx;

public class Gains {
	
	private long camera;
	
	Gains(long _camera) {
		camera = _camera;
	}
	
	public int getCount() throws Exception {
		return Native.imageGetGainCount(camera);
	}
	
	public String get(int index) throws Exception {
		return Native.imageGetGain(camera, index);
	}
	
	public void set(int index) throws Exception {
		Native.imageSetGain(camera, index);
	}
	
	public int getCurrent() throws Exception {
		return Native.imageGetCurrentGain(camera);
	}
	
}
