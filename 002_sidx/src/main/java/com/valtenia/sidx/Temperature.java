/*
 * Exposes one camera's cooling and temperature controls. Each method passes the handle given to
 * the package-private constructor, together with any argument, to the matching Native call, and
 * returns what it gives unchanged. Only code in this package can create it, and it holds no state
 * beyond the handle.
 */
package com.valtenia.sidx;

public class Temperature {

	/**
	 * The camera's native handle, fixed at construction and shared with no other field.
	 */
	private long camera;
	
	Temperature(long _camera) {
		camera = _camera;
	}
	
	/**
	 * SIDXTest sees this read at the maximum until cooling is powered on, and at the setpoint
	 * after that.
	 */
	public double get() throws Exception {
		return Native.cameraGetTemperature(camera);
	}
	
	public void set(double temperature) throws Exception {
		Native.cameraSetTemperature(camera, temperature);
	}
	
	public double getSetpoint() throws Exception {
		return Native.cameraGetTemperatureSetpoint(camera);
	}
	
	public double getMinimum() throws Exception {
		return Native.cameraGetTemperatureMinimum(camera);
	}
	
	public double getMaximum() throws Exception {
		return Native.cameraGetTemperatureMaximum(camera);
	}
	
	public boolean isRangeValid() throws Exception {
		return Native.cameraGetTemperatureRangeValid(camera);
	}
	
	public boolean isLocked() throws Exception {
		return Native.cameraIsTemperatureLocked(camera);
	}
	
	public boolean isLockedByHardware() throws Exception {
		return Native.cameraIsTemperatureLockedByHardware(camera);
	}
	
	public void powerOnCooling() throws Exception {
		Native.cameraPowerOnCooling(camera);
	}
	
	public void powerOffCooling() throws Exception {
		Native.cameraPowerOffCooling(camera);
	}
	
}
