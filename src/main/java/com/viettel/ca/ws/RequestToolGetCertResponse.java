package com.viettel.ca.ws;

/**
 * Answer of the CA's back-end service (BCCS) to one call of the tool: the result code, its
 * description and, depending on the call, a transaction id and a PEM certificate.
 */
public class RequestToolGetCertResponse {
	private final String errorCode;
	private final String description;
	private final String transId;
	private final String cert;

	/**
	 * Holds the values of one answer; a value the answer does not carry is null.
	 */
	public RequestToolGetCertResponse(String errorCode, String description, String transId, String cert) {
		this.errorCode = errorCode;
		this.description = description;
		this.transId = transId;
		this.cert = cert;
	}

	/**
	 * @return the result code, compared with {@code ResultCode.code}
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the service's text for the result code
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the transaction id opened by the call, or null
	 */
	public String getTransId() {
		return transId;
	}

	/**
	 * @return the issued certificate in PEM, or null
	 */
	public String getCert() {
		return cert;
	}
}
