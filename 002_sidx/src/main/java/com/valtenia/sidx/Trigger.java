/*
 * Reads and sets one camera's trigger by index through Native; of its methods, only set is
 * declared to throw the library's exception.
 */
package com.valtenia.sidx;

public class Trigger {
	
	private long camera;
	
	Trigger(long _camera) {
		camera = _camera;
	}
	
	public void set(int index) throws Exception {
		Native.imageSetTrigger(camera, index);
	}
	
	public int get() {
		return Native.imageGetTrigger(camera);
	}
	
	public boolean isAvailable(int index) {
		return Native.imageIsTriggerAvailable(camera, index);
	}

}
