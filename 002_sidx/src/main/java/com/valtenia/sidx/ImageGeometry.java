/*
 * Reads the sensor width, length and pixel size, and sets binning and one region of interest for a
 * camera handle through Native.
 */
package com.valtenia.sidx;

public class ImageGeometry {

	private long camera;
	
	ImageGeometry(long _camera) {
		camera = _camera;
	}
	
	public int getX() throws Exception {
		return Native.cameraGetCCDWidth(camera);
	}
	
	public int getY() throws Exception {
		return Native.cameraGetCCDLength(camera);
	}
	
	public int getPixelDepth() throws Exception {
		return Native.cameraGetPixelSize(camera);
	}
	
	public void clearROI() throws Exception {
		Native.imageROIFullFrame(camera);
	}
	
	public boolean isBinningXAvailable(int binning_x) throws Exception {
		return Native.imageIsBinningXAvailable(camera, binning_x);
	}
	
	public boolean isBinningYAvailable(int binning_y) throws Exception {
		return Native.imageIsBinningYAvailable(camera, binning_y);
	}

	public void setBinning(int binning_x, int binning_y) throws Exception {
		Native.imageSetBinning(camera, binning_x, binning_y);
	}
	
	/**
	 * Calls the same full-frame reset as clearROI before adding the region. Each call therefore
	 * starts from the state clearROI leaves, and then adds its one region.
	 */
	public void setROI(int x1, int y1, int x2, int y2) throws Exception {
		Native.imageROIFullFrame(camera);
		Native.imageAddROI(camera, x1, y1, x2, y2);
	}
	
}
