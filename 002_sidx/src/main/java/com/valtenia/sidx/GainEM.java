/*
 * Offers the same group and range calls as Gain, forwarded to the EM gain functions in Native for
 * one camera handle. It has no real-valued calls.
 */
package com.valtenia.sidx;

public class GainEM {
	
	private long camera;
	
	GainEM(long _camera) {
		camera = _camera;
	}

	/**
	 * The type code comes back unchanged. Group indexes and range values are passed on without any
	 * check against groupGetCount or rangeGetLimit.
	 */
	public int getType() throws Exception {
		return Native.imageGainEMGetType(camera);
	}

	public void groupSet(int index) throws Exception {
		Native.imageGainEMGroupSet(camera, index);
	}

	public int groupGet() throws Exception {
		return Native.imageGainEMGroupGet(camera);
	}

	public int groupGetCount() throws Exception {
		return Native.imageGainEMGroupGetCount(camera);
	}

	public String groupGetLabel(int index) throws Exception {
		return Native.imageGainEMGroupGetLabel(camera, index);
	}

	public double groupGetValue(int index) throws Exception {
		return Native.imageGainEMGroupGetValue(camera, index);
	}

	public void rangeSet(int value) throws Exception {
		Native.imageGainEMRangeSet(camera, value);
	}

	public int rangeGet() throws Exception {
		return Native.imageGainEMRangeGet(camera);
	}

	public int rangeGetLimit() throws Exception {
		return Native.imageGainEMRangeGetLimit(camera);
	}

	public String rangeGetLabel(int value) throws Exception {
		return Native.imageGainEMRangeGetLabel(camera, value);
	}
	
}
