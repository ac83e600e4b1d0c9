/*
 * Forwards each acquisition call to Native with the one camera handle it was built with, so no
 * acquisition state lives in Java. The begin methods, start, getNextImages, and finish, abort or
 * end all act on that same handle.
 */
package com.valtenia.sidx;

public class Acquisition {

	private long camera;
	
	Acquisition(long _camera) {
		camera = _camera;
	}
	
	public void beginSequence(int frames_per_sequence) throws Exception {
		Native.acquisitionBeginSequence(camera, frames_per_sequence);
	}
	
	public void end() {
		Native.acquisitionEnd(camera);
	}
	
	public void beginScript(String script) throws Exception {
		Native.acquisitionBeginScript(camera, script);
	}
	
	public void beginContinuous() throws Exception {
		Native.acquisitionBeginContinuous(camera);
	}
	
	public void beginFocus() throws Exception {
		Native.acquisitionBeginFocus(camera);
	}
	
	public int framesAvailable() throws Exception {
		return Native.acquisitionFramesAvailable(camera);
	}
	
	/**
	 * Passes index 0, so getSize, getX and getY all query only the first entry.
	 */
	public int getSize() throws Exception {
		return Native.acquisitionGetSize(camera, 0);
	}
	
	public int getX() throws Exception {
		return Native.acquisitionGetDimensionX(camera, 0);
	}
	
	public int getY() throws Exception {
		return Native.acquisitionGetDimensionY(camera, 0);
	}
	
	/**
	 * The caller's Frame array goes to native code as is. frame_count and roi are passed on
	 * unchecked, and the int result is returned unchanged.
	 */
	public int getNextImages(int frame_count, int roi, Frame[] frames) throws Exception {
		return Native.acquisitionGetNextImages(camera, frame_count, roi, frames);
	}
	
	public void start() throws Exception {
		Native.acquisitionStart(camera);
	}
	
	public void finish() {
		Native.acquisitionFinish(camera);
	}
	
	public void abort() {
		Native.acquisitionAbort(camera);
	}
	
}
