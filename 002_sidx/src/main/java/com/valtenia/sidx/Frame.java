/*
 * Holds one image buffer whose element type follows a pixel depth code, together with its size in
 * bytes and a time stamp. Arrays of these are handed to Acquisition.getNextImages.
 */
package com.valtenia.sidx;

public class Frame {

	public static final int EIGHT_BITS_PER_PIXEL = 0;
	public static final int SIXTEEN_BITS_PER_PIXEL = 1;
	public static final int THIRTY_TWO_BITS_PER_PIXEL = 2;
	
	private double time;
	private short[] data_short;
	private byte[] data_byte = null;
	private int[] data_int;
	private int bytes;
	
	public Frame(int pixels, int pixel_depth) {
		data_short = null;
		data_int = null;
		
		// Only the matching array is allocated. For example, 1024 pixels at SIXTEEN_BITS_PER_PIXEL
		// gives a 1024-element short array and bytes of 2048, and the other two getters return
		// null. An unknown depth leaves all three arrays null and bytes at 0.
		switch (pixel_depth) {
			case EIGHT_BITS_PER_PIXEL:
				data_byte = new byte[pixels];
				bytes = pixels;
				break;
			case SIXTEEN_BITS_PER_PIXEL:
				data_short = new short[pixels];
				bytes = pixels * 2;
				break;
			case THIRTY_TWO_BITS_PER_PIXEL:
				data_int = new int[pixels];
				bytes = pixels * 4;
				break;
			default:
				bytes = 0;
				break;
		}
		
	}
	
	public void setTime(double _time) {
		time = _time;
	}
	
	public double getTime() {
		return time;
	}
	
	public short[] getDataShort() {
		return data_short;
	}
	
	public byte[] getDataByte() {
		return data_byte;
	}
	
	public int[] getDataInteger() {
		return data_int;
	}
	
	public int getBytes() {
		return bytes;
	}
	
}
