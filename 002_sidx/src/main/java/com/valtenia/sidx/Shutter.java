/*
 * Sets, reads and checks shutter modes for one camera handle through Native. setMode passes any
 * mode on without calling isModeAvailable first.
 */
package com.valtenia.sidx;

public class Shutter {
	
	private long camera;
	
	Shutter(long _camera) {
		camera = _camera;
	}
	
	public void setMode(int mode) throws Exception {
		Native.imageShutterSet(camera, mode);
	}
	
	public boolean isModeAvailable(int mode) throws Exception {
		return Native.imageShutterIsModeAvailable(camera, mode);
	}
	
	public int getMode() throws Exception {
		return Native.imageShutterGet(camera);
	}

}
