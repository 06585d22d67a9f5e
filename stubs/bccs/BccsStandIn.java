/*
 * A small stand-in for the CA's back-end service (BCCS), written for this project. The real
 * service is not available here; this one answers the calls of com.certtool.CaRequestClient on
 * the loopback address, from the requests and USB serials in its data file, with its own CA key.
 */
package bccs;

import com.certtool.ResultCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Stand-in BCCS server. Calls arrive as form posts to /bccs/&lt;call&gt;; answers are a
 * {@link Properties} body (errorCode, description, transId, cert). The server handles one call
 * at a time, so its state needs no locking. OTPs are "sent" by printing them on the console.
 * Issued certificates are kept in a folder, one &lt;request id&gt;.pem each, and read back at start.
 */
public final class BccsStandIn {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/** Request states of the data file. */
	private enum Status { APPROVED, NOT_APPROVED, CANCELLED, CLOSED }

	/** One certificate request of the data file and what has happened to it since start. */
	private static final class Request {
		String id;
		String custType;
		String customerCode;
		Status status;
		String otp;
		String certPem;
	}

	/** An open or closed transaction; serial is null for one opened by the install check. */
	private static final class Transaction {
		Request request;
		String serial;
		boolean open = true;
	}

	/** A refused call: the code and description it answers. */
	private static final class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final ResultCode result;

		Refusal(ResultCode result, String description) {
			super(description);
			this.result = result;
		}

		Refusal(ResultCode result) {
			this(result, result.message);
		}
	}

	private final Map<String, Request> requests = new HashMap<>();
	private final Set<String> serials = new HashSet<>();
	private final Map<String, Transaction> transactions = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final KeyPair caKeys;
	private final X509CertificateHolder caCert;
	/** Folder of the issued certificates; null keeps them in memory only. */
	private final Path certFolder;

	/**
	 * Starts the server on the loopback address.
	 * @param args port (default 18080), data file (default stubs/bccs/requests.txt) and the folder
	 *             that keeps the issued certificates (default none: kept in memory only)
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		String dataFile = args.length > 1 ? args[1] : "stubs/bccs/requests.txt";
		BccsStandIn service = new BccsStandIn(dataFile, args.length > 2 ? Paths.get(args[2]) : null);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/bccs/", service::handle);
		server.start();
		System.out.println("BCCS stand-in on http://127.0.0.1:" + port + "/bccs with " + dataFile
				+ ", CA " + service.caCert.getSubject());
	}

	/**
	 * Reads the data file and the certificates kept in the folder, and makes the CA key pair and
	 * its self-signed certificate.
	 */
	private BccsStandIn(String dataFile, Path certFolder) throws IOException, GeneralSecurityException, OperatorCreationException {
		this.certFolder = certFolder;
		if (certFolder != null) {
			Files.createDirectories(certFolder);
		}
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].equals("request")) {
				Request request = new Request();
				request.id = parts[1];
				request.custType = parts[2];
				request.customerCode = parts[3];
				request.status = Status.valueOf(parts[4]);
				if (certFolder != null && Files.exists(certFile(request))) {
					request.certPem = Files.readString(certFile(request));
				}
				requests.put(request.id, request);
			} else if (parts[0].equals("serial")) {
				serials.add(parts[1]);
			}
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, random);
		caKeys = generator.generateKeyPair();
		X500Name caName = new X500Name("CN=Stand-in CA, O=Certtool Test, C=VN");
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 3650 * DAY_MS), caName, caKeys.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		caCert = builder.build(caSigner());
	}

	/**
	 * Answers one call: the call's name is the last part of the path.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String call = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> fields = new HashMap<>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		Properties answer = new Properties();
		try {
			switch (call) {
			case "checkConnection":
				break;
			case "requestCertInfo":
				requestCertInfo(fields);
				break;
			case "requestCertByOtp":
				answer.setProperty("transId", requestCertByOtp(fields));
				break;
			case "requestCertWithCsr":
				requestCertWithCsr(fields);
				break;
			case "requestCertTransStatus":
				openTransaction(fields, customerRequest(fields)).open = false;
				break;
			case "requestCertStatus":
				requestCertStatus(fields, answer);
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			answer.setProperty("errorCode", ResultCode.SUCCESS_TOOL_00.code);
			answer.setProperty("description", ResultCode.SUCCESS_TOOL_00.message);
		} catch (Refusal refusal) {
			answer.setProperty("errorCode", refusal.result.code);
			answer.setProperty("description", refusal.getMessage());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		answer.store(body, null);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
		exchange.sendResponseHeaders(200, body.size());
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}

	/**
	 * Makes a fresh OTP for the request and prints it (the SMS to the customer).
	 */
	private void requestCertInfo(Map<String, String> fields) throws Refusal {
		Request request = customerRequest(fields);
		request.otp = String.format("%06d", random.nextInt(1000000));
		System.out.println("OTP for request " + request.id + ": " + request.otp);
	}

	/**
	 * Checks the serial and the OTP (used once) and opens a transaction.
	 * @return the transaction id
	 */
	private String requestCertByOtp(Map<String, String> fields) throws Refusal {
		Request request = customerRequest(fields);
		String serial = required(fields, "serialNumber");
		String otp = required(fields, "otp");
		if (!serials.contains(serial)) {
			throw new Refusal(ResultCode.ERR_TOOL_016_INVALID_SERIAL_USB);
		}
		if (request.otp == null || !request.otp.equals(otp)) {
			throw new Refusal(ResultCode.ERR_TOOL_005_INVALID_OTP);
		}
		request.otp = null;
		Transaction transaction = new Transaction();
		transaction.request = request;
		transaction.serial = serial;
		return newTransaction(transaction);
	}

	/**
	 * Verifies the PKCS#10 request of the transaction and issues a certificate for its key and
	 * subject, kept for the request and in the folder.
	 */
	private void requestCertWithCsr(Map<String, String> fields) throws Refusal {
		Request request = customerRequest(fields);
		Transaction transaction = openTransaction(fields, request);
		if (!required(fields, "serialNumber").equals(transaction.serial)) {
			throw new Refusal(ResultCode.ERR_TOOL_015_INVALID_STATUS_OF_REQUEST, "Giao dịch không thuộc USB này");
		}
		String csr = required(fields, "csr");
		try (PEMParser parser = new PEMParser(new StringReader(csr))) {
			Object parsed = parser.readObject();
			if (!(parsed instanceof PKCS10CertificationRequest)) {
				throw new Refusal(ResultCode.ERR_TOOL_002_INVALID_DATA_SIGNATURE, "CSR không đọc được");
			}
			JcaPKCS10CertificationRequest pkcs10 = new JcaPKCS10CertificationRequest((PKCS10CertificationRequest) parsed);
			PublicKey key = pkcs10.getPublicKey();
			if (!pkcs10.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))) {
				throw new Refusal(ResultCode.ERR_TOOL_002_INVALID_DATA_SIGNATURE, "Chữ ký của CSR không hợp lệ");
			}
			long now = System.currentTimeMillis();
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCert.getSubject(),
					new BigInteger(64, random), new Date(now), new Date(now + 365 * DAY_MS), pkcs10.getSubject(), key);
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
			builder.addExtension(Extension.keyUsage, true,
					new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
			StringWriter pem = new StringWriter();
			try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
				writer.writeObject(builder.build(caSigner()));
			}
			request.certPem = pem.toString();
			if (certFolder != null) {
				Files.writeString(certFile(request), request.certPem);
			}
			System.out.println("Certificate issued for request " + request.id + ": " + pkcs10.getSubject());
		} catch (IOException | GeneralSecurityException | OperatorCreationException | PKCSException e) {
			throw new Refusal(ResultCode.ERR_TOOL_002_INVALID_DATA_SIGNATURE, "CSR không hợp lệ: " + e.getMessage());
		}
	}

	/**
	 * Answers a new transaction id and the certificate issued for the request.
	 */
	private void requestCertStatus(Map<String, String> fields, Properties answer) throws Refusal {
		Request request = customerRequest(fields);
		if (request.certPem == null) {
			throw new Refusal(ResultCode.ERR_TOOL_015_INVALID_STATUS_OF_REQUEST, "Yêu cầu chưa có chứng thư số");
		}
		Transaction transaction = new Transaction();
		transaction.request = request;
		answer.setProperty("transId", newTransaction(transaction));
		answer.setProperty("cert", request.certPem);
	}

	/**
	 * @return the request named by the fields, after checking its customer and its status
	 */
	private Request customerRequest(Map<String, String> fields) throws Refusal {
		Request request = requests.get(required(fields, "requestId"));
		String custType = required(fields, "custType");
		String customerCode = required(fields, "customerCode");
		if (request == null) {
			throw new Refusal(ResultCode.ERR_TOOL_003_INVALID_REQUEST_ID);
		}
		if (!request.custType.equals(custType)) {
			throw new Refusal(ResultCode.ERR_TOOL_004_INVALID_CUST_TYPE);
		}
		if (!request.customerCode.equals(customerCode)) {
			throw new Refusal(ResultCode.ERR_TOOL_020_INVALID_CUSTOMER_CODE);
		}
		switch (request.status) {
		case NOT_APPROVED:
			throw new Refusal(ResultCode.ERR_TOOL_006_REQUEST_HASNOT_BEEN_APPROVED);
		case CANCELLED:
			throw new Refusal(ResultCode.ERR_TOOL_007_REQUEST_WAS_CANCELED);
		case CLOSED:
			throw new Refusal(ResultCode.ERR_TOOL_008_REQUEST_WAS_CLOSED);
		default:
			return request;
		}
	}

	/**
	 * @return the open transaction named by the fields, which must belong to the request
	 */
	private Transaction openTransaction(Map<String, String> fields, Request request) throws Refusal {
		Transaction transaction = transactions.get(required(fields, "transId"));
		if (transaction == null || !transaction.open || transaction.request != request) {
			throw new Refusal(ResultCode.ERR_TOOL_015_INVALID_STATUS_OF_REQUEST, "Giao dịch không tồn tại hoặc đã đóng");
		}
		return transaction;
	}

	/**
	 * @return the field's value; a missing or empty field is refused
	 */
	private static String required(Map<String, String> fields, String name) throws Refusal {
		String value = fields.get(name);
		if (value == null || value.isEmpty()) {
			throw new Refusal(ResultCode.ERR_TOOL_010_LAKE_OF_INFO, "Thiếu " + name);
		}
		return value;
	}

	/**
	 * Records the transaction under a new id.
	 * @return the id
	 */
	private String newTransaction(Transaction transaction) {
		String id = UUID.randomUUID().toString();
		transactions.put(id, transaction);
		return id;
	}

	/**
	 * @return the file in the folder that keeps the certificate issued for the request
	 */
	private Path certFile(Request request) {
		return certFolder.resolve(request.id + ".pem");
	}

	private ContentSigner caSigner() throws OperatorCreationException {
		return new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
	}
}
