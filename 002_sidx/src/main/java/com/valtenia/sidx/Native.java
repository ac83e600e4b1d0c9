/*
 * Declares the JNI entry points that the wrapper classes forward to, as static native methods with
 * no Java state. Session-level calls take the long session handle from openSession. The rest take
 * a long camera handle that SIDX got back from openCamera, configureCamera, dialogCameras or
 * restoreDefaultSettings. Renaming a method or moving this class changes the JNI symbol name that
 * the loaded library must export.
 */
package com.valtenia.sidx;

/**
 * Protected members of a package-private class are reachable only from this package, because no
 * class outside it can name or extend this class.
 */
class Native {
	
	/**
	 * cameraClose declares no checked exception, so Camera.close needs no throws clause.
	 */
	protected static native void cameraOpen(long camera) throws Exception;
	protected static native void cameraClose(long camera);

	/**
	 * Camera-wide settings: the service interval, default settings, the full settings string and
	 * single tagged settings. Camera forwards most of these one-to-one.
	 */
	protected static native void cameraServiceIntervalSet(long camera, double interval) throws Exception;
	protected static native double cameraServiceIntervalGet(long camera) throws Exception;
	protected static native void saveDefaultSettings(long camera) throws Exception;
	protected static native String cameraGetSettings(long camera) throws Exception;
	protected static native void cameraSetDefaultSettings(long camera) throws Exception;
	/**
	 * Takes the vendor code before the handle. This is the only declaration here with the handle
	 * in second place.
	 */
	protected static native boolean cameraIsVendor(int vendor, long camera) throws Exception;
	protected static native String cameraGetName(long camera) throws Exception;
	protected static native String cameraGetService(long camera) throws Exception;
	protected static native boolean cameraDialog(long camera) throws Exception;
	protected static native void cameraSetSetting(long camera, String tag, String setting) throws Exception;
	protected static native String cameraGetSetting(long camera, String tag) throws Exception;
	
	/**
	 * Cooling, sensor size and temperature calls. ImageGeometry forwards the width, length and
	 * pixel-size readers.
	 */
	protected static native void cameraPowerOnCooling(long camera) throws Exception;
	protected static native void cameraPowerOffCooling(long camera) throws Exception;
	protected static native int cameraGetCCDWidth(long camera) throws Exception;
	protected static native int cameraGetCCDLength(long camera) throws Exception;
	protected static native int cameraGetPixelSize(long camera) throws Exception;
	protected static native double cameraGetTemperature(long camera) throws Exception;
	protected static native boolean cameraIsTemperatureLocked(long camera) throws Exception;
	protected static native boolean cameraIsTemperatureLockedByHardware(long camera) throws Exception;
	protected static native void cameraSetTemperature(long camera, double temperature) throws Exception;
	protected static native double cameraGetTemperatureSetpoint(long camera) throws Exception;
	protected static native double cameraGetTemperatureMaximum(long camera) throws Exception;
	protected static native double cameraGetTemperatureMinimum(long camera) throws Exception;
	protected static native boolean cameraGetTemperatureRangeValid(long camera) throws Exception;
	protected static native void cameraSetShutterMode(long camera, int mode) throws Exception;
	
	protected static native boolean imageDialog(long camera) throws Exception;
	protected static native void imageAddROI(long camera, int x1, int y1, int x2, int y2) throws Exception;
	protected static native void imageROIFullFrame(long camera) throws Exception;
	/**
	 * Binning availability is queried per axis, but imageSetBinning takes both factors in one
	 * call.
	 */
	protected static native boolean imageIsBinningXAvailable(long camera, int binningX) throws Exception;
	protected static native boolean imageIsBinningYAvailable(long camera, int binningY) throws Exception;
	protected static native void imageSetBinning(long camera, int binningX, int binningY) throws Exception;
	protected static native int imageGetROICount(long camera) throws Exception;
	/**
	 * Exposure is a double throughout. ExposureTime forwards all of these except imageGetExposure.
	 */
	protected static native double imageGetExposure(long camera) throws Exception;
	protected static native double imageGetExposureMaximum(long camera) throws Exception;
	protected static native double imageGetExposureMinimum(long camera) throws Exception;
	protected static native double imageGetExposureResolution(long camera) throws Exception;
	protected static native void imageSetExposure(long camera, double exposure) throws Exception;
	
	/**
	 * Indexed gain list used by Gains: a count, a string per index, a selector and the current
	 * index.
	 */
	protected static native String imageGetGain(long camera, int index) throws Exception;
	protected static native int imageGetGainCount(long camera) throws Exception;
	protected static native void imageSetGain(long camera, int index) throws Exception;
	protected static native int imageGetCurrentGain(long camera) throws Exception;
	
	/**
	 * Gain calls in three forms plus a type code. The forms are a group by index, an integer range
	 * up to a limit, and a real value with bounds and resolution. Gain wraps each one-to-one.
	 */
	protected static native int imageGainGetType(long camera) throws Exception;
	protected static native void imageGainGroupSet(long camera, int index) throws Exception;
	protected static native int imageGainGroupGet(long camera) throws Exception;
	protected static native int imageGainGroupGetCount(long camera) throws Exception;
	protected static native String imageGainGroupGetLabel(long camera, int index) throws Exception;
	protected static native double imageGainGroupGetValue(long camera, int index) throws Exception;
	protected static native void imageGainRangeSet(long camera, int value) throws Exception;
	protected static native int imageGainRangeGet(long camera) throws Exception;
	protected static native int imageGainRangeGetLimit(long camera) throws Exception;
	protected static native String imageGainRangeGetLabel(long camera, int value) throws Exception;
	protected static native void imageGainRealSet(long camera, double value) throws Exception;
	protected static native double imageGainRealGet(long camera) throws Exception;
	protected static native double imageGainRealGetMaximum(long camera) throws Exception;
	protected static native double imageGainRealGetMinimum(long camera) throws Exception;
	protected static native double imageGainRealGetResolution(long camera) throws Exception;
	
	/**
	 * Mirrors the group and range forms above for EM gain but has no real-valued calls. GainEM
	 * wraps each one.
	 */
	protected static native int imageGainEMGetType(long camera) throws Exception;
	protected static native void imageGainEMGroupSet(long camera, int index) throws Exception;
	protected static native int imageGainEMGroupGet(long camera) throws Exception;
	protected static native int imageGainEMGroupGetCount(long camera) throws Exception;
	protected static native String imageGainEMGroupGetLabel(long camera, int index) throws Exception;
	protected static native double imageGainEMGroupGetValue(long camera, int index) throws Exception;
	protected static native void imageGainEMRangeSet(long camera, int value) throws Exception;
	protected static native int imageGainEMRangeGet(long camera) throws Exception;
	protected static native int imageGainEMRangeGetLimit(long camera) throws Exception;
	protected static native String imageGainEMRangeGetLabel(long camera, int value) throws Exception;
	
	/**
	 * Intensifier calls follow the same range and real forms, with a type code and no group form.
	 */
	protected static native int imageIntensifierGetType(long camera) throws Exception;
	protected static native void imageIntensifierRangeSet(long camera, int value) throws Exception;
	protected static native int imageIntensifierRangeGet(long camera) throws Exception;
	protected static native int imageIntensifierRangeGetLimit(long camera) throws Exception;
	protected static native String imageIntensifierRangeGetLabel(long camera, int value) throws Exception;
	protected static native void imageIntensifierRealSet(long camera, double value) throws Exception;
	protected static native double imageIntensifierRealGet(long camera) throws Exception;
	protected static native double imageIntensifierRealGetMinimum(long camera) throws Exception;
	protected static native double imageIntensifierRealGetMaximum(long camera) throws Exception;
	protected static native double imageIntensifierRealGetResolution(long camera) throws Exception;
	
	/**
	 * imageRotateSet takes an int rotateCount, and mirroring is one call per axis. Rotation wraps
	 * each of these.
	 */
	protected static native void imageRotateReset(long camera) throws Exception;
	protected static native void imageRotateSet(long camera, int rotateCount) throws Exception;
	protected static native void imageRotateMirrorX(long camera) throws Exception;
	protected static native void imageRotateMirrorY(long camera) throws Exception;
	
	/**
	 * Indexed mode list used by Modes, with the same shape as the gain list.
	 */
	protected static native int imageGetModeCount(long camera) throws Exception;
	protected static native String imageGetMode(long camera, int index) throws Exception;
	protected static native int imageGetCurrentMode(long camera) throws Exception;
	protected static native void imageSetMode(long camera, int index) throws Exception;
	
	/**
	 * imageGetTrigger and imageIsTriggerAvailable declare no checked exception, unlike
	 * imageSetTrigger.
	 */
	protected static native void imageSetTrigger(long camera, int index) throws Exception;
	protected static native int imageGetTrigger(long camera);
	protected static native boolean imageIsTriggerAvailable(long camera, int index);
	
	/**
	 * Shutter mode calls used by Shutter. The mode is an int code that Shutter passes through
	 * unchanged.
	 */
	protected static native void imageShutterSet(long camera, int mode) throws Exception;
	protected static native int imageShutterGet(long camera) throws Exception;
	protected static native boolean imageShutterIsModeAvailable(long camera, int mode) throws Exception;
	
	/**
	 * Each begin call takes the camera handle. The sequence and script variants also take one
	 * extra argument, and Acquisition forwards all of them one-to-one.
	 */
	protected static native void acquisitionBeginSequence(long camera, int framesPerSequence) throws Exception;
	protected static native void acquisitionBeginContinuous(long camera) throws Exception;
	protected static native void acquisitionBeginFocus(long camera) throws Exception;
	protected static native void acquisitionBeginScript(long camera, String script) throws Exception;
	/**
	 * acquisitionEnd, like acquisitionFinish and acquisitionAbort, declares no checked exception.
	 */
	protected static native void acquisitionEnd(long camera);

	protected static native int acquisitionFramesAvailable(long camera) throws Exception;
	/**
	 * Acquisition always passes 0 as the index to the size and dimension calls.
	 */
	protected static native int acquisitionGetSize(long camera, int index) throws Exception;
	protected static native int acquisitionGetDimensionX(long camera, int index) throws Exception;
	protected static native int acquisitionGetDimensionY(long camera, int index) throws Exception;
	/**
	 * Receives a reference to the caller's Frame array. The int result goes back through
	 * Acquisition unchanged.
	 */
	protected static native int acquisitionGetNextImages(long camera, int frameCount, int roi, Frame[] frames) throws Exception;
	protected static native void acquisitionStart(long camera) throws Exception;
	protected static native void acquisitionFinish(long camera);
	protected static native void acquisitionAbort(long camera);
	
	/**
	 * Timing queries returning two int results and a double frame rate, all forwarded by Camera.
	 */
	protected static native int getTimeToGetReady(long camera) throws Exception;
	protected static native int getTimeToGetFirstImage(long camera) throws Exception;
	protected static native double getFrameRate(long camera) throws Exception;
	
	/**
	 * Session calls: each takes the long session handle that SIDX got from openSession.
	 */
	protected static native int getCameras(long session) throws Exception;
	protected static native String getCameraID(long session, int index) throws Exception;
	/**
	 * restoreDefaultSettings, dialogCameras, openCamera and configureCamera each return a camera
	 * handle as a long. SIDX treats 0 as no camera and returns null.
	 */
	protected static native long restoreDefaultSettings(long session) throws Exception;
	/**
	 * canceled is this package's Integer class, not java.lang.Integer. SIDX checks its value after
	 * the call returns.
	 */
	protected static native long dialogCameras(long session, Integer canceled) throws Exception;
	protected static native String getStatusText(long session, int error) throws Exception;
	protected static native long openCamera(long session, String cameraIdentification) throws Exception;
	protected static native long configureCamera(long session, String settings) throws Exception;
	/**
	 * closeSession declares no checked exception, so SIDX.close needs no throws clause.
	 */
	protected static native void closeSession(long session);
	/**
	 * Takes no handle and returns the new session handle that SIDX stores.
	 */
	protected static native long openSession() throws Exception;
	
}
