package com.certtool;

/**
 * Values sent to the CA's back-end service (BCCS) with each request.
 */
public final class RequestConstants {
	/**
	 * Customer type of an organisation; its customer code is the tax number.
	 */
	public static final Long CUST_TYPE_1 = 1L;
	/**
	 * Customer type of a person; its customer code is the ID card number.
	 */
	public static final Long CUST_TYPE_2 = 2L;
}
