package com.certtool;

import com.viettel.ca.ws.RequestToolGetCertResponse;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Client of the CA's back-end service (BCCS). Each call posts its parameters as form fields to
 * the service address followed by "/" and the call's name, and reads the answer, a
 * {@link Properties} body with the keys errorCode, description, transId and cert.
 * The address is the {@code bccs.url} system property if set, otherwise {@code bccs.url} in
 * {@code configs/bccs.properties} (relative to the working directory).
 * A call that gets no answer logs the failure and returns null, which the forms report as a
 * connection problem.
 */
public class CaRequestClient {
	private static final Logger logger = Logger.getLogger(CaRequestClient.class);

	/**
	 * Settings file holding the service address.
	 */
	private static final String SETTINGS_FILE = "configs/bccs.properties";
	/**
	 * Key of the service address, in the settings file and as a system property.
	 */
	private static final String URL_KEY = "bccs.url";

	/**
	 * Asks the service whether it answers and logs the outcome.
	 * @param label names the check in the log
	 */
	public static void checkConnection(String label) {
		RequestToolGetCertResponse response = call("checkConnection");
		if (response != null && ResultCode.SUCCESS_TOOL_00.code.equals(response.getErrorCode())) {
			logger.info(label + ": BCCS answers");
		} else {
			logger.info(label + ": BCCS does not answer");
		}
	}

	/**
	 * Asks the service to make an OTP for the request and send it to the customer.
	 */
	public static RequestToolGetCertResponse requestCertInfo(String sessionId, Long requestId,
			Long custType, String customerCode) {
		return call("requestCertInfo", "sessionId", sessionId, "requestId", requestId,
				"custType", custType, "customerCode", customerCode);
	}

	/**
	 * Checks the request, customer, OTP and USB serial; on success the answer carries the id of
	 * the transaction opened for the key generation.
	 */
	public static RequestToolGetCertResponse requestCertByOtp(String sessionId, Long requestId,
			Long custType, String customerCode, String otp, String serialNumber) {
		return call("requestCertByOtp", "sessionId", sessionId, "requestId", requestId,
				"custType", custType, "customerCode", customerCode, "otp", otp,
				"serialNumber", serialNumber);
	}

	/**
	 * Sends the PEM certificate request made on the token within the transaction.
	 */
	public static RequestToolGetCertResponse requestCertWithCsr(String hash, String transId,
			Long requestId, String customerCode, Long custType, String serialNumber, String csr) {
		return call("requestCertWithCsr", "hash", hash, "transId", transId, "requestId", requestId,
				"customerCode", customerCode, "custType", custType, "serialNumber", serialNumber,
				"csr", csr);
	}

	/**
	 * Closes the transaction.
	 */
	public static RequestToolGetCertResponse requestCertTransStatus(String hash, String transId,
			Long requestId, String customerCode, Long custType) {
		return call("requestCertTransStatus", "hash", hash, "transId", transId,
				"requestId", requestId, "customerCode", customerCode, "custType", custType);
	}

	/**
	 * Asks for the certificate issued for the request; on success the answer carries a
	 * transaction id and the certificate in PEM.
	 */
	public static RequestToolGetCertResponse requestCertStatus(String sessionId, Long requestId,
			Long custType, String customerCode) {
		return call("requestCertStatus", "sessionId", sessionId, "requestId", requestId,
				"custType", custType, "customerCode", customerCode);
	}

	/**
	 * Posts the fields, given as name and value pairs (null values are left out), to the
	 * operation and reads the answer.
	 * @return the answer, or null when the service cannot be reached
	 */
	private static RequestToolGetCertResponse call(String operation, Object... fields) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					body.append(body.length() == 0 ? "" : "&").append(fields[i]).append('=')
							.append(URLEncoder.encode(fields[i + 1].toString(), StandardCharsets.UTF_8));
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl() + "/" + operation)
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			Properties answer = new Properties();
			try (InputStream in = connection.getInputStream()) {
				answer.load(in);
			}
			return new RequestToolGetCertResponse(answer.getProperty("errorCode"),
					answer.getProperty("description"), answer.getProperty("transId"),
					answer.getProperty("cert"));
		} catch (IOException e) {
			logger.error("BCCS " + operation + " failed: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @return the service address, from the system property or else the settings file
	 */
	private static String serviceUrl() throws IOException {
		String url = System.getProperty(URL_KEY);
		if (url == null) {
			Properties settings = new Properties();
			try (InputStream in = new FileInputStream(SETTINGS_FILE)) {
				settings.load(in);
			}
			url = settings.getProperty(URL_KEY);
		}
		return url;
	}
}
