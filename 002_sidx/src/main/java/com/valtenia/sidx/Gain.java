/*
 * Forwards gain control for one camera handle to Native in three forms. The first is a group
 * chosen by index, with a label and a value per entry. The second is an integer range with a limit
 * and a label per value. The third is a real value with a minimum, maximum and resolution.
 */
package com.valtenia.sidx;

public class Gain {
	
	private long camera;
	
	Gain(long _camera) {
		camera = _camera;
	}
	
	/**
	 * Returns the native type code unchanged. Nothing here checks which of the three forms the
	 * type allows before those calls are made.
	 */
	public int getType() throws Exception {
		return Native.imageGainGetType(camera);
	}

	public void groupSet(int index) throws Exception {
		Native.imageGainGroupSet(camera, index);
	}

	public int groupGet() throws Exception {
		return Native.imageGainGroupGet(camera);
	}

	public int groupGetCount() throws Exception {
		return Native.imageGainGroupGetCount(camera);
	}

	public String groupGetLabel(int index) throws Exception {
		return Native.imageGainGroupGetLabel(camera, index);
	}

	public double groupGetValue(int index) throws Exception {
		return Native.imageGainGroupGetValue(camera, index);
	}

	public void rangeSet(int value) throws Exception {
		Native.imageGainRangeSet(camera, value);
	}

	public int rangeGet() throws Exception {
		return Native.imageGainRangeGet(camera);
	}

	public int rangeGetLimit() throws Exception {
		return Native.imageGainRangeGetLimit(camera);
	}

	public String rangeGetLabel(int value) throws Exception {
		return Native.imageGainRangeGetLabel(camera, value);
	}

	public void realSet(double value) throws Exception {
		Native.imageGainRealSet(camera, value);
	}

	public double realGet() throws Exception {
		return Native.imageGainRealGet(camera);
	}

	public double realGetMinimum() throws Exception {
		return Native.imageGainRealGetMinimum(camera);
	}

	public double realGetMaximum() throws Exception {
		return Native.imageGainRealGetMaximum(camera);
	}

	public double realGetResolution() throws Exception {
		return Native.imageGainRealGetResolution(camera);
	}

}
