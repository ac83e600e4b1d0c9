/*
 * Holds one int that SIDX.dialogCamera reads after the native dialog call. Inside this package the
 * name Integer refers to this class, not java.lang.Integer.
 */
package com.valtenia.sidx;

public class Integer {

	private int i;
	
	public Integer(int value) {
		i = value;
	}
	
	public int intValue() {
		return i;
	}
	
}
