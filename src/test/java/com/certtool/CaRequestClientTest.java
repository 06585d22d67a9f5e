/*
 * Exercises CaRequestClient's calls in the order the forms make them: requestCertInfo produces an
 * OTP, requestCertByOtp trades that OTP for a transaction id, requestCertWithCsr submits a signed
 * request under that id, and requestCertStatus returns the issued certificate. A BccsStandIn
 * service started in startFirstService answers every call through the bccs.url system property.
 * The two tests that point the property elsewhere put it back in a finally block, so later tests
 * still reach the shared service. Each OTP is read from what the service prints to System.out, and
 * each case is judged by the error code the client returns.
 */
package com.certtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bccs.BccsStandIn;

/**
 * Drives the client as the forms do, against the stand-in service started on a free loopback
 * port over a temporary certificate folder (the client is pointed at it with the bccs.url system
 * property).
 */
class CaRequestClientTest {
	private static final Long ORG = RequestConstants.CUST_TYPE_1;
	private static final Long PERSON = RequestConstants.CUST_TYPE_2;
	private static final String SERIAL = "TK00000001";
	private static String url;
	@TempDir
	static Path certFolder;

	/** Starts a stand-in service over the certificate folder; returns its address. */
	private static String startService() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port. The socket is closed before the service
		// starts so that the service can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The third argument is the shared certificate folder. A second service started over the
		// same folder can therefore answer for certificates the first one issued, which
		// signedRequestIsIssuedAndInstalledForItsKey checks at its end.
		BccsStandIn.main(new String[] { String.valueOf(port), "stubs/bccs/requests.txt", certFolder.toString() });
		return "http://127.0.0.1:" + port + "/bccs";
	}

	@BeforeAll
	static void startFirstService() throws Exception {
		// The address is kept in url so that tests which redirect bccs.url can restore it
		// afterwards.
		url = startService();
		System.setProperty("bccs.url", url);
	}

	/** Asks for an OTP and reads it from the stand-in's console. */
	private static String otp(long requestId, Long custType, String customerCode) {
		// System.out is swapped only around requestCertInfo, so the buffer holds just what the
		// service printed while handling this request. The finally block restores the console even
		// when the assertion fails.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals("00", CaRequestClient.requestCertInfo("", requestId, custType, customerCode).getErrorCode());
		} finally {
			System.setOut(console);
		}
		// For request 1001 the pattern looks for "OTP for request 1001: " followed by exactly six
		// digits. On failure, the whole captured output becomes the assertion message.
		Matcher m = Pattern.compile("OTP for request " + requestId + ": (\\d{6})").matcher(printed.toString());
		assertTrue(m.find(), printed.toString());
		return m.group(1);
	}

	/** A PEM request like the token's: subject and key of one pair, signed with the given key. */
	private static String csr(KeyPair subjectKeys, PrivateKey signingKey) throws Exception {
		byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=ABC,L=HN,C=VN"), subjectKeys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(signingKey)).getEncoded();
		return "-----BEGIN NEW CERTIFICATE REQUEST-----\n" + Base64.getEncoder().encodeToString(der)
				+ "\n-----END NEW CERTIFICATE REQUEST-----";
	}

	@Test
	void otpMadeForTheRequestOpensATransactionOnce() {
		String otp = otp(1001, ORG, "0101234567");
		// Any six digits other than the real OTP will do. If the OTP happens to be 000000, the
		// wrong guess becomes 111111.
		String wrong = otp.equals("000000") ? "111111" : "000000";
		// A wrong OTP is refused without using up the request, because the correct OTP is still
		// accepted on the next call.
		assertEquals(ResultCode.ERR_TOOL_005_INVALID_OTP.code,
				CaRequestClient.requestCertByOtp("", 1001L, ORG, "0101234567", wrong, SERIAL).getErrorCode());
		var opened = CaRequestClient.requestCertByOtp("", 1001L, ORG, "0101234567", otp, SERIAL);
		assertEquals("00", opened.getErrorCode());
		assertNotNull(opened.getTransId());
		// Repeating the OTP that already opened a transaction gives the invalid-OTP code, so an
		// OTP opens a transaction at most once.
		assertEquals(ResultCode.ERR_TOOL_005_INVALID_OTP.code,
				CaRequestClient.requestCertByOtp("", 1001L, ORG, "0101234567", otp, SERIAL).getErrorCode());
	}

	@Test
	void signedRequestIsIssuedAndInstalledForItsKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		String otp = otp(1002, PERSON, "012345678901");
		String transId = CaRequestClient.requestCertByOtp("", 1002L, PERSON, "012345678901", otp, SERIAL).getTransId();

		// The forged request carries the subject's public key but is signed with the private key
		// of a second pair. Its signature therefore does not verify against the key it carries.
		String forged = csr(keys, generator.generateKeyPair().getPrivate());
		assertEquals(ResultCode.ERR_TOOL_002_INVALID_DATA_SIGNATURE.code, CaRequestClient
				.requestCertWithCsr("", transId, 1002L, "012345678901", PERSON, SERIAL, forged).getErrorCode());
		assertEquals("00", CaRequestClient
				.requestCertWithCsr("", transId, 1002L, "012345678901", PERSON, SERIAL, csr(keys, keys.getPrivate()))
				.getErrorCode());
		// Once a signed request has been accepted and its transaction status read, another request
		// under the same transaction gets the request-status error.
		assertEquals("00", CaRequestClient.requestCertTransStatus("", transId, 1002L, "012345678901", PERSON).getErrorCode());
		assertEquals(ResultCode.ERR_TOOL_015_INVALID_STATUS_OF_REQUEST.code, CaRequestClient
				.requestCertWithCsr("", transId, 1002L, "012345678901", PERSON, SERIAL, csr(keys, keys.getPrivate()))
				.getErrorCode());

		var installed = CaRequestClient.requestCertStatus("", 1002L, PERSON, "012345678901");
		assertEquals("00", installed.getErrorCode());
		assertNotNull(installed.getTransId());
		// The certificate text is parsed as X.509 from its bytes. Its public key must equal the
		// generated one, which ties the issued certificate to this key pair.
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(installed.getCert().getBytes()));
		assertEquals(keys.getPublic(), cert.getPublicKey());

		// A fresh service over the same folder must return the identical certificate text, so the
		// certificate outlives the service that issued it. The finally block points bccs.url back
		// at the first service.
		System.setProperty("bccs.url", startService());
		try {
			assertEquals(installed.getCert(), CaRequestClient.requestCertStatus("", 1002L, PERSON, "012345678901").getCert());
		} finally {
			System.setProperty("bccs.url", url);
		}
	}

	@Test
	void refusalsAnswerTheCodesTheFormsCheck() {
		// Each assertion pairs a request id, customer type and customer code with the refusal code
		// the forms look for. For example, request 1001 with the personal type, or with a code
		// other than 0101234567, is refused.
		assertEquals(ResultCode.ERR_TOOL_020_INVALID_CUSTOMER_CODE.code,
				CaRequestClient.requestCertInfo("", 1001L, ORG, "0100000000").getErrorCode());
		assertEquals(ResultCode.ERR_TOOL_004_INVALID_CUST_TYPE.code,
				CaRequestClient.requestCertInfo("", 1001L, PERSON, "0101234567").getErrorCode());
		assertEquals(ResultCode.ERR_TOOL_003_INVALID_REQUEST_ID.code,
				CaRequestClient.requestCertInfo("", 9999L, ORG, "0101234567").getErrorCode());
		assertEquals(ResultCode.ERR_TOOL_006_REQUEST_HASNOT_BEEN_APPROVED.code,
				CaRequestClient.requestCertInfo("", 1003L, ORG, "0109876543").getErrorCode());
		assertEquals(ResultCode.ERR_TOOL_007_REQUEST_WAS_CANCELED.code,
				CaRequestClient.requestCertStatus("", 1004L, PERSON, "001099012345").getErrorCode());
		assertEquals(ResultCode.ERR_TOOL_008_REQUEST_WAS_CLOSED.code,
				CaRequestClient.requestCertInfo("", 1005L, ORG, "0301112223").getErrorCode());
		// Only the serial differs from the values the other tests use, and the USB-serial error is
		// what comes back, even though the OTP given is made up.
		assertEquals(ResultCode.ERR_TOOL_016_INVALID_SERIAL_USB.code,
				CaRequestClient.requestCertByOtp("", 1001L, ORG, "0101234567", "123456", "XX00000000").getErrorCode());
		assertEquals(ResultCode.ERR_TOOL_015_INVALID_STATUS_OF_REQUEST.code,
				CaRequestClient.requestCertStatus("", 1001L, ORG, "0101234567").getErrorCode());
	}

	@Test
	void noAnswerGivesNull() throws Exception {
		int closedPort;
		// This port was free a moment ago and nothing listens on it now, so the connection fails.
		// The client is expected to answer null rather than throw.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("bccs.url", "http://127.0.0.1:" + closedPort + "/bccs");
		try {
			assertNull(CaRequestClient.requestCertInfo("", 1001L, ORG, "0101234567"));
		} finally {
			System.setProperty("bccs.url", url);
		}
	}
}
