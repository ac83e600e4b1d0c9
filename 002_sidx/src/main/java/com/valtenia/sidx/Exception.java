package com.valtenia.sidx;

/**
 * The library's checked exception. The native library throws it with its status text as the
 * message.
 */
public class Exception extends java.lang.Exception {

	private static final long serialVersionUID = 1L;
	
	public Exception(String message) {
		super(message);
	}
	
}
