/*
 * Gathers every per-camera feature behind one native camera handle. The constructor builds one
 * helper object per feature from that handle, and each getter returns the same instance on every
 * call. The remaining methods forward straight to Native with the handle.
 */
package com.valtenia.sidx;

public class Camera {

	/**
	 * Native camera handle received from SIDX. It stays unchanged for the object's life, including
	 * after close.
	 */
	private long nativeCamera;
	private Acquisition acquisition;
	private Temperature temperature;
	private ImageGeometry image;
	private ExposureTime exposure;
	private Dialogs dialogs;
	private Shutter shutter;
	private Trigger trigger;
	private Gains gains;
	private Gain gain;
	private GainEM gain_EM;
	private Modes modes;
	private Rotation rotation;
	
	/**
	 * camera and nativeCamera hold the same value here, so every helper gets the same handle.
	 * Temperature and Trigger are built the same way as the others.
	 */
	Camera(long camera) {
		nativeCamera = camera;
		acquisition = new Acquisition(camera);
		temperature = new Temperature(camera);
		image = new ImageGeometry(camera);
		exposure = new ExposureTime(camera);
		dialogs = new Dialogs(camera);
		shutter = new Shutter(camera);
		trigger = new Trigger(camera);
		gains = new Gains(nativeCamera);
		gain = new Gain(nativeCamera);
		gain_EM = new GainEM(nativeCamera);
		modes = new Modes(nativeCamera);
		rotation = new Rotation(nativeCamera);
	}
	
	public Acquisition getAcquisition() {
		return acquisition;
	}
	
	public Dialogs getDialogs() {
		return dialogs;
	}
	
	public ImageGeometry getImageGeometry() {
		return image;
	}
	
	public Temperature getTemperature() {
		return temperature;
	}
	
	/**
	 * Releases the native camera but leaves nativeCamera and all helpers holding the old handle
	 * value. Nothing here stops later calls through them.
	 */
	public void close() {
		Native.cameraClose(nativeCamera);
	}
	
	/**
	 * Declares Exception even though it only returns a field, so callers must still catch or
	 * declare it. The same holds for the other helper getters below.
	 */
	public Shutter getShutter() throws Exception {
		return shutter;
	}
	
	public Trigger getTrigger() throws Exception {
		return trigger;
	}
	
	public String getSettings() throws Exception {
		return Native.cameraGetSettings(nativeCamera);
	}
	
	public void setSetting(String tag, String setting) throws Exception {
		Native.cameraSetSetting(nativeCamera, tag, setting);
	}
	
	public String getSetting(String tag) throws Exception {
		return Native.cameraGetSetting(nativeCamera, tag);
	}
	
	public ExposureTime getExposureTime() throws Exception {
		return exposure;
	}

	public Gains getGains() throws Exception {
		return gains;
	}
	
	public Gain getGain() throws Exception {
		return gain;
	}
	
	public GainEM getGainEM() throws Exception {
		return gain_EM;
	}
	
	public Modes getModes() throws Exception {
		return modes;
	}
	
	public Rotation getRotation() throws Exception {
		return rotation;
	}
	
	public void saveDefaultSettings() throws Exception {
		Native.saveDefaultSettings(nativeCamera);
	}
	
	public int getTimeToGetReady() throws Exception {
		return Native.getTimeToGetReady(nativeCamera);
	}
	
	public int getTimeToGetFirstImage() throws Exception {
		return Native.getTimeToGetFirstImage(nativeCamera);
	}
	
	public double getFrameRate() throws Exception {
		return Native.getFrameRate(nativeCamera);
	}
	
	/**
	 * The vendor code comes before the handle, matching Native.cameraIsVendor rather than the
	 * order used by the other calls.
	 */
	public boolean isVendor( int vendor ) throws Exception {
		return Native.cameraIsVendor(vendor, nativeCamera);
	}
	
	public String getName() throws Exception {
		return Native.cameraGetName(nativeCamera);
	}
	
	public String getService() throws Exception {
		return Native.cameraGetService(nativeCamera);
	}
	
	public void setServiceInterval( double interval ) throws Exception {
		Native.cameraServiceIntervalSet(nativeCamera, interval);
	}
	
	public double getServiceInterval() throws Exception {
		return Native.cameraServiceIntervalGet(nativeCamera);
	}

};
