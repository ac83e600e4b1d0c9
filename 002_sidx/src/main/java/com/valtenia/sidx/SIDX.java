/*
 * Opens the native session that every camera lookup starts from. It then turns the camera handles
 * Native returns into Camera objects, with a handle of 0 giving null instead.
 */
package com.valtenia.sidx;

public class SIDX {
	
	static {
		// Loads the JNI library when this class initializes. Native declares no loader of its own,
		// so calls into it rely on this step having run.
		System.loadLibrary("JSIDX");
	}
	
	private long nativeSIDX;
	
	public SIDX() throws Exception {
		nativeSIDX = Native.openSession();
	}
	
	public void close() {
		Native.closeSession(nativeSIDX);
	}
	
	public Camera openCamera(String cameraIdentification) throws Exception {
		long nativeCamera;
		
		nativeCamera = Native.openCamera(nativeSIDX, cameraIdentification);
		if(nativeCamera == 0) {
			return null;
		}
		
		return new Camera(nativeCamera);
	}
	
	public Camera configureCamera(String settings) throws Exception {
		long nativeCamera;
		
		nativeCamera = Native.configureCamera(nativeSIDX, settings);
		if(nativeCamera == 0) {
			return null;
		}
		
		return new Camera(nativeCamera);
	}
	
	public Camera dialogCamera(Integer canceled) throws Exception  {
		long nativeCamera;
		
		nativeCamera = Native.dialogCameras(nativeSIDX, canceled);
		// canceled must be non-null, or intValue throws. A cancel returns null before the handle
		// is checked, even if the handle is nonzero.
		if(canceled.intValue() != 0) {
			return null;
		}
		if(nativeCamera == 0) {
			return null;
		} 
		
		return new Camera(nativeCamera);
	}
	
	public int getCameras() throws Exception {
		return Native.getCameras(nativeSIDX);
	}
	
	public String getCameraID(int i) throws Exception {
		return Native.getCameraID(nativeSIDX, i);
	}
	
	public Camera restoreDefaultSettings() throws Exception {
		long nativeCamera;
		
		nativeCamera = Native.restoreDefaultSettings(nativeSIDX);
		if(nativeCamera == 0) {
			return null;
		}
	
		return new Camera(nativeCamera);
	}
	
	public String getStatusText(int error) throws Exception {
		return Native.getStatusText(nativeSIDX, error);
	}
	
};
