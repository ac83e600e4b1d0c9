/*
 * Sets the exposure and reads its minimum, maximum and resolution through Native for one camera
 * handle. set passes its value on without checking it against those limits.
 */
package com.valtenia.sidx;

public class ExposureTime {

	private long camera;
	
	ExposureTime(long _camera) {
		camera = _camera;
	}
	
	public void set(double exposure) throws Exception {
		Native.imageSetExposure(camera, exposure);
	}
	
	public double getMinimum() throws Exception {
		return Native.imageGetExposureMinimum(camera);
	}
	
	public double getMaximum() throws Exception {
		return Native.imageGetExposureMaximum(camera);
	}
	
	public double getResolution() throws Exception {
		return Native.imageGetExposureResolution(camera);
	}
	
}
