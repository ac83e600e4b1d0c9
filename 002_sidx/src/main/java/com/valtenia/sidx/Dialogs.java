/*
 * Shows the native image or camera dialog for one camera handle and returns the boolean the native
 * call gives back.
 */
package com.valtenia.sidx;

public class Dialogs {

	private long camera;
	
	Dialogs(long _camera) {
		camera = _camera;
	}
	
	public boolean image() throws Exception {
		return Native.imageDialog(camera);
	}
	
	public boolean camera() throws Exception {
		return Native.cameraDialog(camera);
	}
	
}
