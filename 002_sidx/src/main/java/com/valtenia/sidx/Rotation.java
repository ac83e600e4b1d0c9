/*
 * Forwards rotation and mirroring for one camera handle to Native. set passes rotate_count on
 * unchanged, while reset, mirrorX and mirrorY take no arguments.
 */
package com.valtenia.sidx;

public class Rotation {

	private long camera;
	
	Rotation(long _camera) {
		camera = _camera;
	}
	
	public void reset() throws Exception {
		Native.imageRotateReset(camera);
	}
	
	public void set(int rotate_count) throws Exception {
		Native.imageRotateSet(camera, rotate_count);
	}
	
	public void mirrorX() throws Exception {
		Native.imageRotateMirrorX(camera);
	}
	
	public void mirrorY() throws Exception {
		Native.imageRotateMirrorY(camera);
	}
	
}
