package com.dm.zbar.android.scanner;

/**
 * Keys for Intent extras exchanged with the scanner activity. Interface fields are implicitly
 * public static final.
 */
public interface ZBarConstants
{
	/**
	 * Activity extra: a bar code was successfully scanned
	 */
	public String SCAN_RESULT = "SCAN_RESULT";
	/**
	 * Activity extra: type of the scanned bar code
	 */
	public String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
	/**
	 * Activity extra: Type(s) of codes to scan for
	 * */
	public String SCAN_MODES = "SCAN_MODES";
	/**
	 * Activity extra: Information returned from camera error
	 */
	public String ERROR_INFO = "ERROR_INFO";
	public Integer close = 1;
}
