/*
 * Drives PKCS#11 hardware tokens through a bundled native wrapper library. It looks for a fixed
 * set of driver libraries in the Windows system32 folder, lists the tokens each one reports, and
 * then works on one chosen token. All state sits in static fields shared by every call: the loaded
 * module, the chosen token, one session, a login flag and the vendor attribute type picked for the
 * driver. Calls must come in order: scanTokens fills the list read by getTokenMap and
 * getTokenLabels; initDriver loads the module and fixes the token; openSession and login prepare
 * the session. Only after those steps do key pair generation, certificate request signing and
 * certificate import have a token and session to work on. Certificate import links each
 * certificate to a key through a shared ID, copies a vendor attribute into it and replaces any
 * certificate already stored under that ID.
 */
package galvanix;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs11.DefaultInitializeArgs;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.Util;
import iaik.pkcs.pkcs11.objects.DHPrivateKey;
import iaik.pkcs.pkcs11.objects.DSAPrivateKey;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;
import iaik.utils.CryptoUtils;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

import app.signing.KeyCertificateHolder;
import app.signing.PrivateKeySigner;
import app.signing.SignatureAlgorithmID;
import app.signing.TokenSignature;

/**
 * This class manage token hardware.
 *
 *
 */
public class TokenManager {

    /**
     * Attribute type used to read and write the vendor attribute on token objects. initDriver
     * switches it between this default and a second value depending on the driver file, so it
     * always reflects the most recent initDriver call, and readKeyLabel, readObjectLabel and
     * importCertificate all use that value.
     */
    private static long vendorAttributeType = 0x80455053L;

    /**
     * Raw list of TokenEntry objects, rebuilt from empty by each scanTokens call and read by
     * getTokenMap.
     */
    private static List tokenEntries;
    /**
     * extractDriver appends ".dll" and a resource folder chosen by JVM bitness, e.g.
     * "/wrapper64/PKCS11Wrapper.dll" on a 64-bit JVM.
     */
    private static String wrapperBaseName = "PKCS11Wrapper";
    private static String wrapper32Path = "/wrapper32/";
    private static String wrapper64Path = "/wrapper64/";
    /**
     * Module loaded by initDriver; importCertificate, readKeyLabel, readObjectLabel and
     * deleteCertificate take its low-level PKCS11 interface for raw C_ calls.
     */
    private static iaik.pkcs.pkcs11.Module module;
    /**
     * True once initDriver has initialized the module or found it already initialized; openSession
     * refuses to run without it.
     */
    private static boolean driverLoaded;
    private static boolean loggedIn;
    /**
     * Token chosen by initDriver from a scanned TokenEntry; openSession and login open their
     * sessions on it.
     */
    private static iaik.pkcs.pkcs11.Token token;
    /**
     * The one session every token operation uses. openSession and login both close all of the
     * token's sessions and replace this one, so an older handle obtained from openSession stops
     * being valid.
     */
    private static iaik.pkcs.pkcs11.Session session;
    /**
     * Upper bound for the single findObjects calls in findPublicKey, findPrivateKeyHandle,
     * readKeyLabel and deleteCertificate; objects beyond the first 16 matches are not seen by
     * those searches.
     */
    private static int maxObjectCount = 16;
    static Logger logger = Logger.getLogger(TokenManager.class);

    /**
     * Scan all tokens in system pc (connect to computer via usb port)
     *
     * @return
     */
    public static synchronized TokenManager scanTokens() {
        // The returned instance carries no data; the scan's results go into the static
        // tokenEntries and are read back through getTokenMap.
        TokenManager ret = new TokenManager();
        // Each call copies the wrapper to a fresh temporary file, deleted when the program ends.
        String driverName = extractDriver(wrapperBaseName);

        String nameDllTmp = null;
        String dllNames = "viettel-ca.dll;viettel-ca_v1.dll;viettel-ca_v2.dll;viettel-ca_v3.dll;viettel-ca_v4.dll;viettel-ca_v5.dll;viettel-ca_v6.dll;viettel-ca_v7.dll";

        // Resetting the list on each scan drops tokens that were unplugged since the previous
        // scan.
        tokenEntries = new ArrayList();
        String[] listDll = dllNames.split(";");
        String typeDriver = "";
        int tokenNumber = 0;
        // Each candidate driver name is probed in turn, and every driver present contributes its
        // own tokens, so one scan can list tokens from several drivers.
        for (int z = 0; z < listDll.length; z++) {
            try {
                nameDllTmp = listDll[z];

                String DLLPath = System.getenv("windir") + "\\system32\\" + nameDllTmp; // Use system32 path
                // Driver names with no file in system32 are skipped without error.
                if (new File(DLLPath).exists()) {
                    // Convert dll name to driver token type [version]
                    if ("viettel-ca.dll".equals(nameDllTmp)) {
                        typeDriver = "V0";
                    } else if ("viettel-ca_v1.dll".equals(nameDllTmp)) {
                        typeDriver = "V1";
                    } else if ("viettel-ca_v2.dll".equals(nameDllTmp)) {
                        typeDriver = "V2";
                    } else if ("viettel-ca_v3.dll".equals(nameDllTmp)) {
                        typeDriver = "V3";
                    } else if ("viettel-ca_v4.dll".equals(nameDllTmp)) {
                        typeDriver = "V4";
                    } else if ("viettel-ca_v5.dll".equals(nameDllTmp)) {
                        typeDriver = "V5";
                    } else if ("viettel-ca_v6.dll".equals(nameDllTmp)) {
                        typeDriver = "V6";
                    } else {
                        typeDriver = "V7";
                    }

                    // Get device module
                    Module module = Module.getInstance(nameDllTmp, driverName);
                    // An already-initialized module is accepted so that a driver loaded by an
                    // earlier scan or by initDriver can still be listed; any other initialization
                    // error skips just this driver and moves to the next name.
                    try {
                        module.initialize(new DefaultInitializeArgs());
                    } catch (PKCS11Exception e) {
                        if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
                            logger.error(session, e);
                            continue;
                        }
                    }

                    // Passing true asks only for slots that currently hold a token, so empty
                    // readers do not produce entries.
                    Slot[] slots = module.getSlotList(true);
                    if (slots.length > 0) {
                        for (int i = 0; i < slots.length; i++) {
                            Token token = slots[i].getToken();
                            TokenInfo tokenInfo = token.getTokenInfo();
                            // The counter runs across all drivers, which keeps labels distinct
                            // within one scan: two tokens on the first driver and one on the v3
                            // driver give "1 - V0 - A", "2 - V0 - B" and "3 - V3 - C".
                            tokenNumber++;
                            tokenEntries.add(new TokenEntry(nameDllTmp, token, tokenNumber + " - " + typeDriver + " - " + tokenInfo.getLabel()));
                        }
                    }
                }

            } catch (Exception e) {
                logger.error(e);
            } catch (Throwable t) {
                logger.error(t);
            }
        }
        return ret;
    }

    /**
     * Init token with TokenInfo Object
     *
     * @param tokenEntry
     * @return
     */
    public static synchronized String initDriver(TokenEntry tokenEntry) {
        // Cleared first so that an early return leaves openSession refusing to run.
        driverLoaded = false;
        try {
            // A failure while extracting the wrapper, such as an IOException from creating the
            // temp file or a NullPointerException from a missing resource, keeps its type through
            // rethrow and is caught below as error text.
            String driverName = extractDriver(wrapperBaseName);

            String nameDllTmp = tokenEntry.dllName;

            String DLLPath = System.getenv("windir") + "\\system32\\" + nameDllTmp; // Use system32 path
            // The return value is "0" on success and otherwise a human-readable error text,
            // beginning with this missing-file case.
            if (!new File(DLLPath).exists()) {
                return "Not found file PKCS11 Driver " + nameDllTmp;
            }

            // Only the v2 and v7 driver files use the alternate vendor attribute type; every other
            // driver name resets it to the default, so a value left over from a previous driver
            // does not carry over.
            if ("viettel-ca_v2.dll".equals(nameDllTmp) || "viettel-ca_v7.dll".equals(nameDllTmp)) {
                vendorAttributeType = 0x80000066L;
            }else {
                vendorAttributeType = 0x80455053L;
            }

            // Get device module
            module = Module.getInstance(nameDllTmp, driverName);
            // The module field is assigned before initialize runs, so it is already set when
            // initialization reports that the library is already initialized.
            module.initialize(new DefaultInitializeArgs());
            driverLoaded = true;
        } catch (PKCS11Exception e) {
            if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
                logger.error(session, e);
                return e.toString();
            } else {
                // The already-initialized case counts as success and falls through to pick the
                // token, like the normal path.
                driverLoaded = true;
            }
        } catch (SecurityException
                | UnsatisfiedLinkError
                | NullPointerException
                | IOException
                | TokenException e) {
            logger.error(session, e);
            return e.toString();
        }

        // Reached only on success. The token object comes from the scan, so it belongs to the
        // module that scanTokens loaded for that driver name.
        token = tokenEntry.token;

        return "0";
    }

    /**
     * Copy the PKCS#11 wrapper library to the temp directory and return its path
     *
     * @param wrapperBaseName
     * @return
     */
    private static String extractDriver(String wrapperBaseName) {
        try {
            String wrapperName = wrapperBaseName;
            String dllPath = wrapperBaseName + ".dll";

            // The JVM's data model property chooses the wrapper build, e.g. "32" selects
            // "/wrapper32/PKCS11Wrapper.dll" and any other value selects the 64-bit folder.
            if (System.getProperty("sun.arch.data.model").compareTo("32") == 0) {
                dllPath = wrapper32Path + dllPath;
            } else {
                dllPath = wrapper64Path + dllPath;
            }

            // lay path cua file dll;
            InputStream inStream = TokenManager.class.getResourceAsStream(dllPath);

            byte[] buf = new byte[63];
            // createTempFile adds a unique part to the name, so repeated calls produce separate
            // copies rather than overwriting one file that may already be loaded.
            File tempFile = File.createTempFile(wrapperName, ".dll", new File(System.getProperty("java.io.tmpdir")));
            tempFile.deleteOnExit();
            FileOutputStream fs = new FileOutputStream(tempFile);
            int byteread = 0;
            // Copies the resource to the temp file in chunks of up to 63 bytes; read returns -1 at
            // the end of the stream.
            while ((byteread = inStream.read(buf)) != -1) {
                fs.write(buf, 0, byteread);
            }
            fs.close();
            inStream.close();
            // The absolute path is what Module.getInstance receives as the wrapper location.
            return tempFile.getAbsolutePath();
        } catch (Throwable e) {
            // Failures leave with their original type, checked ones included, because rethrow does
            // not wrap them.
            throw rethrow(e);
        }
    }

    public static Map getTokenMap() {
        // ConcurrentHashMap rejects null keys, which is why entries with a null label are filtered
        // below. A repeated label would overwrite the earlier entry, but labels from one scan
        // carry distinct numbers.
        Map map = new ConcurrentHashMap();
        if (tokenEntries != null && tokenEntries.size() > 0) {
            for (int i = 0; i < tokenEntries.size(); i++) {
                TokenEntry tokenEntry = (TokenEntry) tokenEntries.get(i);
                if (tokenEntry != null && tokenEntry.label != null) {
                    map.put(tokenEntry.label, tokenEntry);
                }
            }
            return map;
        } else {
            // Null, not an empty map, when no scan has run or the last scan found no tokens;
            // callers must check before passing the result to getTokenLabels.
            return null;
        }
    }

    /**
     * The map must not be null. Labels come out in the map's iteration order, which for a
     * ConcurrentHashMap need not match the scan order.
     */
    public static String[] getTokenLabels(Map map) {
        String[] labels = new String[map.values().size()];
        Collection collection = map.values();
        int i = 0;
        for (Object entry : collection) {
            TokenEntry tokenEntry = (TokenEntry) entry;
            labels[i++] = tokenEntry.label;
        }
        return labels;
    }

    public static synchronized long openSession() {
        try {
            // Needs a successful initDriver first; -1 signals both this precondition failing and
            // any error during opening.
            if (!driverLoaded || token == null) {
                return -1;
            }

            // Closing every session on the token first leaves the new read-write session as the
            // only one this application holds.
            token.closeAllSessions();

            session = token.openSession(true /*serialSession*/, true /*rwSession*/, null /*application*/, null /*notifyCallback*/);

            // The raw session handle is returned for the caller; the session object itself stays
            // in the static field.
            return session.getSessionHandle();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return -1;
    }

    /**
     * This requires a session from openSession but replaces it. The old session is logged out,
     * with errors ignored since it may not be logged in, the token's sessions are closed, and a
     * fresh read-write session is opened before login. A PKCS#11 error from login, such as a
     * rejected PIN, reaches the caller as a PKCS11Exception; other failures return false.
     */
    public static synchronized boolean login(char[] pin) throws PKCS11Exception {
        if (session == null) {
            return false;
        }
        try {
            // The old session may never have been logged in, so a logout failure is only logged at
            // debug level and does not stop the login.
            try {
                session.logout();
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }

            // When no token is set, the old session that was just logged out is reused for the
            // login.
            if (token != null) {
                token.closeAllSessions();
                session = token.openSession(true /*serialSession*/, true /*rwSession*/, null /*application*/, null /*notifyCallback*/);
            }

            session.login(Session.UserType.USER, pin);
            // Set only here; no method in this class clears it, so it stays true after later
            // session changes.
            loggedIn = true;

            return true;
        } catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
            throw rethrow(e);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }

    public static String getSerialNumber() {
        String ret = null;
        try {
            // Returns null when no token was chosen or the token reports no serial number.
            if (token == null || token.getTokenInfo() == null || token.getTokenInfo().getSerialNumber() == null) {
                return ret;
            }
            TokenInfo tokenInfo = token.getTokenInfo();
            ret = tokenInfo.getSerialNumber();
            // PKCS#11 token serial numbers are fixed-width fields padded with blanks, so trimming
            // at the first non-printable character removes that padding.
            return trimToPrintable(ret);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return trimToPrintable(ret);
    }

    public static String getVersionTag(TokenEntry tokenEntry) {
        try {
            // A missing entry or driver name yields null rather than a tag.
            if (tokenEntry == null || tokenEntry.dllName == null) {
                return null;
            }
            String nameDllTmp = tokenEntry.dllName;
            String typeDriver = "";
            if ("viettel-ca.dll".equals(nameDllTmp)) {
                typeDriver = "V0";
            } else if ("viettel-ca_v1.dll".equals(nameDllTmp)) {
                typeDriver = "V1";
            } else if ("viettel-ca_v2.dll".equals(nameDllTmp)) {
                typeDriver = "V2";
            } else if ("viettel-ca_v3.dll".equals(nameDllTmp)) {
                typeDriver = "V3";
            } else if ("viettel-ca_v4.dll".equals(nameDllTmp)) {
                typeDriver = "V4";
            } else if ("viettel-ca_v5.dll".equals(nameDllTmp)) {
                typeDriver = "V5";
            } else if ("viettel-ca_v6.dll".equals(nameDllTmp)) {
                typeDriver = "V6";
            } else {
                // Any name not listed above, including an unknown one, maps to "V7", e.g.
                // "other.dll" returns "V7".
                typeDriver = "V7";
            }
            return typeDriver;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    private static String trimToPrintable(String serialNumber) {
        if (serialNumber != null) {
            // Limit to printable characters 0x21-0x7e
            char[] chars = serialNumber.toCharArray();
            // Keeps the prefix up to the first character outside 0x21 to 0x7e. "A1B2    " gives
            // "A1B2", "A B" gives "A", and a string that starts with a space gives "".
            int last = 0;
            for (; last < serialNumber.length(); last++) {
                char ch = chars[last];
                if (ch < 0x21 || ch > 0x7e) {
                    break;
                }
            }
            return serialNumber.substring(0, last);
        }
        return null;
    }

    /**
     * This method save a RSA key pair to the token.
     *
     * @return The id of the key's.
     */
    public static String generateRsaKeyPair(int keySize) {
        try {
            // try to find suitable mechanisms for key pair generation.
            MechanismInfo mechanismInfo = null; // used for
            // looking up
            // mechanism
            // parameters
            Mechanism mechanism = null;

            // Needs a token from initDriver and a session from openSession and login; a missing
            // token or session surfaces as an exception that is logged, and the method then
            // returns null.
            HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));

            // Mechanisms are checked in this order and the first supported one wins; only its
            // MechanismInfo is used later, to decide the capability flags of the new keys.
            if (supportedMechanisms.contains(Mechanism.RSA_PKCS)) {
                mechanism = Mechanism.RSA_PKCS;
                mechanismInfo = token.getMechanismInfo(mechanism);
            } else if (supportedMechanisms.contains(Mechanism.RSA_X_509)) {
                mechanism = Mechanism.RSA_X_509;
                mechanismInfo = token.getMechanismInfo(mechanism);
            } else if (supportedMechanisms.contains(Mechanism.RSA_9796)) {
                mechanism = Mechanism.RSA_9796;
                mechanismInfo = token.getMechanismInfo(mechanism);
            } else if (supportedMechanisms.contains(Mechanism.SHA256_RSA_PKCS)) {
                mechanism = Mechanism.SHA256_RSA_PKCS;
                mechanismInfo = token.getMechanismInfo(mechanism);
            }

            // Whichever mechanism was found above, the pair itself is generated with the RSA key
            // pair generation mechanism.
            mechanism = Mechanism.RSA_PKCS_KEY_PAIR_GEN;

            // set the attributes for the new public key.
            RSAPublicKey publicKeyTemplate = new RSAPublicKey();
            RSAPrivateKey privateKeyTemplate = new RSAPrivateKey();

            // public key template
            Long modulusBits = new Long(keySize);
            // The modulus size in bits, e.g. 2048, is passed to the token as given, without
            // checking it against the token's limits.
            publicKeyTemplate.getModulusBits().setLongValue(modulusBits);

            byte[] publicExponent = { 0x01, 0x00, 0x01 }; // similar to 65537 in
            // decimal
            publicKeyTemplate.getPublicExponent().setByteArrayValue(publicExponent);
            // A token object persists on the device after the session closes, not just for this
            // session.
            publicKeyTemplate.getToken().setBooleanValue(true);

            // Both halves get the same 20-byte ID. That shared ID is how findPublicKey and
            // findPrivateKeyHandle later pair them.
            byte[] id = new byte[20];
            new Random().nextBytes(id);
            publicKeyTemplate.getId().setByteArrayValue(id);

            // Private key
            privateKeyTemplate.getSensitive().setBooleanValue(true);
            privateKeyTemplate.getToken().setBooleanValue(true);
            privateKeyTemplate.getPrivate().setBooleanValue(true);

            privateKeyTemplate.getId().setByteArrayValue(id);

            // The key's usage flags copy the capabilities the token reports for the selected
            // mechanism; when none of the four mechanisms was supported, the fixed sign, decrypt,
            // verify and encrypt flags below apply instead.
            if (mechanismInfo != null) {
                // use parameters returned from mechanism info.
                publicKeyTemplate.getVerify().setBooleanValue(mechanismInfo.isVerify());
                publicKeyTemplate.getVerifyRecover().setBooleanValue(mechanismInfo.isVerifyRecover());
                publicKeyTemplate.getEncrypt().setBooleanValue(mechanismInfo.isEncrypt());
                publicKeyTemplate.getDerive().setBooleanValue(mechanismInfo.isDerive());
                publicKeyTemplate.getWrap().setBooleanValue(mechanismInfo.isWrap());

                privateKeyTemplate.getSign().setBooleanValue(mechanismInfo.isSign());
                privateKeyTemplate.getSignRecover().setBooleanValue(mechanismInfo.isSignRecover());
                privateKeyTemplate.getDecrypt().setBooleanValue(mechanismInfo.isDecrypt());
                privateKeyTemplate.getDerive().setBooleanValue(mechanismInfo.isDerive());
                privateKeyTemplate.getUnwrap().setBooleanValue(mechanismInfo.isUnwrap());

            } else {
                // set some mandatory parameters based on the mechanism and
                // hope for the best.
                privateKeyTemplate.getSign().setBooleanValue(true);
                privateKeyTemplate.getDecrypt().setBooleanValue(true);
                publicKeyTemplate.getVerify().setBooleanValue(true);
                publicKeyTemplate.getEncrypt().setBooleanValue(true);
            }

            // Leaving key type and object class out of both templates lets the generation
            // mechanism supply them.
            publicKeyTemplate.getKeyType().setPresent(false);
            publicKeyTemplate.getObjectClass().setPresent(false);
            privateKeyTemplate.getKeyType().setPresent(false);
            privateKeyTemplate.getObjectClass().setPresent(false);

            // Uses the shared session, so creating private token objects requires a prior login.
            session.generateKeyPair(mechanism, publicKeyTemplate, privateKeyTemplate);

            // 20 random bytes become 40 uppercase hex characters. That is the exact form the key
            // lookups compare against, so callers must pass the ID back unchanged.
            return DatatypeConverter.printHexBinary(id);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        // Null for any failure, so callers cannot tell why generation did not happen.
        return null;
    }

    /**
     * Create certificate request sign with selected keyPair
     *
     * @param pKeyID
     * @param pDNcontent
     * @return
     */
    public static String signCertificateRequest(String pKeyID, String pDNcontent) throws iaik.utils.RFC2253NameParserException, InvalidKeyException, java.security.NoSuchAlgorithmException, java.security.SignatureException, TokenException, IOException {
        try {
            // find public key to wrap
            RSAPublicKey foundPublicKey = findPublicKey(pKeyID);

            if (foundPublicKey == null) {
                logger.info("Not found Public Key with KeyID");
                return null;
            }

            // find private contentsign key.
            RSAPrivateKey privateKeyTemplate = new RSAPrivateKey();
            // Restricts findSigningKey to RSA private keys that are allowed to sign.
            privateKeyTemplate.getSign().setBooleanValue(true);

            // Yields the matching private key's object handle as a decimal string, which
            // findSigningKey uses to choose among several signing keys.
            String selectedKeyHandle = findPrivateKeyHandle(pKeyID);
            if (selectedKeyHandle == null) {
                logger.info("Not found Private Key with KeyID");
                return null;
            }
            // Passes the shared session. When the token holds only one signing key, that key is
            // used even if its handle differs from the one found above.
            KeyCertificateHolder keyCertificateHolder = findSigningKey(session, privateKeyTemplate, false, selectedKeyHandle);

            if (keyCertificateHolder == null) {
                logger.info("We have no signature key to proceed. Finished.");
                throw new InvalidKeyException("No signature key found!");
            }

            PrivateKey privateKey = keyCertificateHolder.getKey();
            // The token stores the modulus and exponent as unsigned big-endian bytes; the signum 1
            // keeps a leading high bit from making them negative.
            iaik.security.rsa.RSAPublicKey rsaPublicKey = new iaik.security.rsa.RSAPublicKey(new BigInteger(1,
                    foundPublicKey.getModulus().getByteArrayValue()), new BigInteger(1, foundPublicKey.getPublicExponent()
                            .getByteArrayValue()));

            // Every "S=" keyword becomes "ST=" so the parser receives the standard state keyword,
            // e.g. "CN=X, S=North" becomes "CN=X, ST=North"; keywords ending in S, such as
            // EMAILADDRESS, stay as they are.
            String DN = pDNcontent.replaceAll("(^|[,+;]\\s*)S=", "$1ST=");

            // Parses the DN in RFC 2253 form into the subject name of the request.
            Name dnName = (new RFC2253NameParser(DN)).parse();

            // The request carries the public key rebuilt from the token's values, so it matches
            // the private key that signs it.
            CertificateRequest certificateRequest = new CertificateRequest(rsaPublicKey, dnName);

            // The signature object is built with the shared session, the RSA_PKCS mechanism and
            // SHA-256 as the digest, and is attached below to the SHA256withRSA algorithm ID used
            // by sign.
            TokenSignature signature = new TokenSignature("SHA256withRSA", session, Mechanism.RSA_PKCS, AlgorithmID.sha256);

            SignatureAlgorithmID sha256WithRSAEncryption = new SignatureAlgorithmID(AlgorithmID.sha256WithRSAEncryption);
            sha256WithRSAEncryption.setSignatureInstance(signature);
            PrivateKeySigner pkSigner = new PrivateKeySigner(privateKey);
            logger.info("signing certificate request...");
            certificateRequest.sign(sha256WithRSAEncryption, pkSigner);
            logger.info("finished");

            // DER encoding of the signed request.
            byte[] base64Bytes = certificateRequest.toByteArray();

            // printBase64Binary emits one unbroken line, so the returned block has no line
            // wrapping between its header and footer.
            String base64EncodedCertificateRequest = DatatypeConverter.printBase64Binary(base64Bytes);
            logger.info("-----BEGIN NEW CERTIFICATE REQUEST-----");
            logger.info(base64EncodedCertificateRequest);
            logger.info("-----END NEW CERTIFICATE REQUEST-----");
            return "-----BEGIN NEW CERTIFICATE REQUEST-----\n" + base64EncodedCertificateRequest
                    + "\n-----END NEW CERTIFICATE REQUEST-----";
        } catch (Throwable e) {
            // Checked exceptions keep their original type, matching the method's throws clause.
            throw rethrow(e);
        }
    }

    /**
     * Find public RSA key to wrap from HSM token
     */
    private static RSAPublicKey findPublicKey(String pKeyID) {
        // use this key template to search with
        RSAPublicKey keyTemplate = new RSAPublicKey();
        // Restricts the search to RSA public keys that can verify.
        keyTemplate.getVerify().setBooleanValue(true);
        try {
            session.findObjectsInit(keyTemplate);

            // One call returns at most maxObjectCount objects, so a key past the sixteenth match
            // is not found.
            iaik.pkcs.pkcs11.objects.Object[] result = session.findObjects(maxObjectCount);

            if (result.length > 0) {
                for (int i = 0; i < result.length; i++) {
                    // The cast holds because the RSA public key template limits matches to that
                    // class.
                    RSAPublicKey publicKey = (RSAPublicKey) result[i];
                    String publicKeyID = DatatypeConverter.printHexBinary(publicKey.getId().getByteArrayValue());

                    logger.info(publicKeyID);
                    // Exact, case-sensitive comparison against the uppercase hex of the stored ID.
                    if (pKeyID.compareTo(publicKeyID) == 0) {
                        // The search must be finished before returning, since the session allows
                        // one active find at a time and later searches would otherwise fail.
                        session.findObjectsFinal();
                        return publicKey;
                    }
                }
            } else {
                logger.info("no public key found");
            }
        } catch (TokenException e) {
            logger.error(e.getMessage(), e);
        }

        // Shared cleanup for the no-match and error paths.
        try {
            session.findObjectsFinal();
        } catch (TokenException e) {
            logger.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Find private RSA keyhandle from HSM token
     */
    private static String findPrivateKeyHandle(String pKeyID) {
        // use this key template to search with
        RSAPrivateKey keyTemplate = new RSAPrivateKey();
        String selectedKeyHandle = null;
        // Restricts the search to RSA private keys that can sign.
        keyTemplate.getSign().setBooleanValue(true);
        try {
            session.findObjectsInit(keyTemplate);

            iaik.pkcs.pkcs11.objects.Object[] result = session.findObjects(maxObjectCount);

            if (result.length > 0) {
                for (int i = 0; i < result.length; i++) {
                    RSAPrivateKey privateKey = (RSAPrivateKey) result[i];
                    String privateKeyID = DatatypeConverter.printHexBinary(privateKey.getId().getByteArrayValue());

                    if (pKeyID.compareTo(privateKeyID) == 0) {
                        logger.info("object handle: " + result[i].getObjectHandle());
                        // The handle is returned as a decimal string; findSigningKey and
                        // importCertificate parse it back into a Long.
                        selectedKeyHandle = String.valueOf(result[i].getObjectHandle());
                        // Ends the active search on the session before returning.
                        session.findObjectsFinal();
                        return selectedKeyHandle;
                    }

                }
            } else {
                logger.info("no private key found");
            }

        } catch (TokenException e) {
            logger.error(e.getMessage(), e);
        }

        try {
            session.findObjectsFinal();
        } catch (TokenException e) {
            logger.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * This method tries to find a suitable private key to use for signing. It
     * uses the given search template to search the keys. If the result list
     * contains just one object this one is used. Otherwise the key with the
     * given handle is chosen.
     *
     * @param session An opened session with the token.
     * @param searchTemplate the search objects are used to filter the keys.
     * @param assignCertificate not used.
     * @param selectedKeyHandle the handle of the key to use if several keys
     * match.
     * @return the found key with its certificate or null if none was found
     * @exception TokenException failed to find matching keys
     */
    private static KeyCertificateHolder findSigningKey(iaik.pkcs.pkcs11.Session session,
            Key searchTemplate,
            boolean assignCertificate,
            String selectedKeyHandle) throws TokenException {
        // The session argument takes precedence over the static field.
        if (session == null) {
            throw new NullPointerException("Argument \"session\" must not be null.");
        }
        String defaultKeyHandle = null;

        logger.info("################################################################################");
        logger.info("searching for keys");
        // find keys that can be used for signing.
        Vector foundKeyObjects = new Vector(16);

        // Objects are fetched one at a time until an empty result, so unlike the other lookups
        // this search has no sixteen-object cap.
        session.findObjectsInit(searchTemplate);
        iaik.pkcs.pkcs11.objects.Object[] result = session.findObjects(1);
        while (result.length > 0) {
            foundKeyObjects.addElement(result[0]);
            result = session.findObjects(1);
        }

        // The key search must be closed before the per-key certificate searches below start,
        // because a session runs one find operation at a time.
        session.findObjectsFinal();

        // check which one of the found keys has a certificate.
        Hashtable keysCertificates = new Hashtable(16);

        PrivateKey foundKey;
        X509PublicKeyCertificate foundCertificate;
        byte[] commonKeyID;
        for (Enumeration keyEnumeration = foundKeyObjects.elements(); keyEnumeration.hasMoreElements();) {
            foundKey = (PrivateKey) keyEnumeration.nextElement();

            commonKeyID = foundKey.getId().getByteArrayValue();
            X509PublicKeyCertificate certificateSearchTemplate = new X509PublicKeyCertificate();

            // Tokens whose manufacturer ID contains the marker are searched without an ID in the
            // template; their certificates are matched by comparing IDs in the loop below, while
            // other tokens filter by ID on the token itself.
            if (session.getModule().getInfo().getManufacturerID().indexOf("AEP") < 0) {
                certificateSearchTemplate.getId().setByteArrayValue(commonKeyID);
            }

            session.findObjectsInit(certificateSearchTemplate);
            result = session.findObjects(1);
            if (result.length > 0) {
                if (session.getModule().getInfo().getManufacturerID().indexOf("AEP") >= 0) // for
                // AEP
                // Smart
                // Key
                // token
                {
                    byte[] keyID;
                    while (result.length > 0) {
                        foundCertificate = (X509PublicKeyCertificate) result[0];
                        keyID = foundCertificate.getId().getByteArrayValue();

                        // Byte-by-byte comparison of the certificate ID with the key ID; the first
                        // match is recorded and the scan stops.
                        if (CryptoUtils.equalsBlock(keyID, commonKeyID)) {
                            keysCertificates.put(foundKey, foundCertificate);
                            break;
                        }
                        result = session.findObjects(1);
                    }
                } else {
                    // The token already filtered by ID, so the first returned certificate is
                    // taken.
                    keysCertificates.put(foundKey, result[0]);
                }
            }
            // Each certificate search is closed before the next key's search begins.
            session.findObjectsFinal();
        }

        // now we try to find a suitable key
        PrivateKey selectedKey = null;
        X509PublicKeyCertificate selectedCert = null;
        // With no keys, nothing is selected and null is returned.
        if (foundKeyObjects.size() == 0) {
            logger.info("Found NO matching key that can be used.");
        } else if (foundKeyObjects.size() == 1) {
            selectedKey = (PrivateKey) foundKeyObjects.elementAt(0);
            selectedCert = (X509PublicKeyCertificate) keysCertificates.get(selectedKey);
            String descriptionString = describeCertificate(selectedCert);
            logger.info("Found just one private RSA signing key. This key will be used:");
            logger.info(selectedKey);
            logger.info("--------------------------------------------------------------------------------");
            logger.info("The certificate for this key is:");
            logger.info((descriptionString != null) ? descriptionString : "<no certificate found>");
        } else {
            // we have multiple matching keys. we take the one with the given handle.
            logger.info("found these private RSA signing keys:");
            Hashtable keyHandleTable = new Hashtable(foundKeyObjects.size());
            Enumeration foundKeys = foundKeyObjects.elements();
            iaik.pkcs.pkcs11.objects.Object foundObject;
            Long keyHandle;
            String descriptionString;
            while (foundKeys.hasMoreElements()) {
                foundObject = (iaik.pkcs.pkcs11.objects.Object) foundKeys.nextElement();
                keyHandle = new Long(foundObject.getObjectHandle());
                keyHandleTable.put(keyHandle, foundObject);
                selectedCert = (X509PublicKeyCertificate) keysCertificates.get(foundObject);
                if (defaultKeyHandle == null && (selectedCert != null || !foundKeys.hasMoreElements())) {
                    // we take the first key that has a certificate or, if no
                    // key has a certificate, the last one.
                    defaultKeyHandle = String.valueOf(keyHandle.longValue());
                }
                descriptionString = describeCertificate(selectedCert);
                logger.info("________________________________________________________________________________");
                logger.info("RSA signature key with handle: " + keyHandle);
                logger.info(foundObject);
                logger.info("--------------------------------------------------------------------------------");
                logger.info("The certificate for this key is: ");
                logger.info((descriptionString != null) ? descriptionString : "<no certificate found>");
                logger.info("________________________________________________________________________________");
            }

            // now look up the given handle
            boolean keyFound = false;
            while (!keyFound) {
                logger.info("Enter the handle of the key to use for signing or 'x' to exit: ");
                String userInputString = selectedKeyHandle;
                // The handle "x" ends the selection without a key, so null is returned.
                if ("x".equalsIgnoreCase(userInputString)) {
                    break;
                }

                try {
                    // The handle must be a decimal number such as "5"; other text raises
                    // NumberFormatException.
                    keyHandle = new Long(userInputString);
                    // Looks the handle up among the keys found above; a handle outside that set
                    // gives null.
                    selectedKey = (RSAPrivateKey) keyHandleTable.get(keyHandle);

                    if (selectedKey != null) {
                        selectedCert = (X509PublicKeyCertificate) keysCertificates.get(selectedKey);
                        keyFound = true;
                    } else {
                        logger.info("An object with the handle \"" + userInputString + "\" does not exist. Try again.");
                    }
                } catch (NumberFormatException ex) {
                    logger.info("The entered handle \"" + userInputString + "\" is invalid. Try again.");
                }
            }
        }

        logger.info("################################################################################");
        // The certificate in the holder may be null when no certificate shared the key's ID.
        if (selectedKey != null) {
            return new KeyCertificateHolder(selectedKey, selectedCert);
        } else {
            return null;
        }
    }

    private static String describeCertificate(X509PublicKeyCertificate cert) {
        String retVal = null;
        if (cert != null) {
            try {
                // The certificate's DER value is parsed to produce a detailed description; if
                // parsing fails, the PKCS#11 object's own text is used, and a null certificate
                // gives null.
                X509Certificate certificate = new X509Certificate(cert.getValue().getByteArrayValue());
                retVal = certificate.toString(true);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
                retVal = cert.toString();
            }
        }
        return retVal;
    }

    /**
     * This method imports the X.509 certificates from the given PEM encoded
     * data to the token.
     */
    public static void importCertificate(String pCertificate) {
        try {
            AccessController.doPrivileged(new PrivilegedInit());
            // Needs a provider registered under the name "IAIK"; otherwise getInstance throws
            // NoSuchProviderException, which leaves through rethrow.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "IAIK");

            // load x509 certificates from PEM encoded data.
            byte[] certBytes = pCertificate.getBytes();

            // Every certificate in the input is read, so a chain given as several PEM blocks is
            // imported in full.
            Collection certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(certBytes));
            if (certificates.size() <= 0) {
                logger.info("Did not find any certificate in the given input file. Finished.");
                throw new CertificateException("No certificate found!");
            }

            // The first certificate is the one matched to a key on the token. It is removed from
            // the collection so that the loop below handles the rest afterwards.
            X509Certificate certificate = (X509Certificate) certificates.iterator().next();
            certificates.remove(certificate);

            logger.info("################################################################################");
            logger.info("################################################################################");
            logger.info("Searching for corresponding private key on token.");

            // to assign the certificate to an existing key, the public key
            // parameters from the certificate are used to find the
            // corresponding private key.
            PublicKey publicKey = certificate.getPublicKey();
            iaik.pkcs.pkcs11.objects.Object searchKeyTemplate = null;
            byte[] pubKeyID = null;
            // The private key is searched by its RSA modulus, stored as unsigned big-endian bytes
            // like the token keeps it.
            if ("RSA".equalsIgnoreCase(publicKey.getAlgorithm())) {
                java.security.interfaces.RSAPublicKey publicKeyTemplate = (java.security.interfaces.RSAPublicKey) publicKey;
                RSAPrivateKey rsaPrivateKeyTemplate = new RSAPrivateKey();
                // set the decoded RSA key modulo value.
                byte[] value = Util.unsignedBigIntergerToByteArray(publicKeyTemplate.getModulus());
                rsaPrivateKeyTemplate.getModulus().setByteArrayValue(value);

                searchKeyTemplate = rsaPrivateKeyTemplate;
            } else if ("DSA".equalsIgnoreCase(publicKey.getAlgorithm())) {
                // DSA keys are searched by their domain parameters g, p and q, so any key sharing
                // those parameters can match; only the first match is used.
                DSAPublicKey publicKeyTemplate = (DSAPublicKey) publicKey;
                DSAParams dsaParams = publicKeyTemplate.getParams();

                DSAPrivateKey dsaPrivateKeyTemplate = new DSAPrivateKey();

                // set the decoded DSA parameter values.
                byte[] g = Util.unsignedBigIntergerToByteArray(dsaParams.getG());
                byte[] p = Util.unsignedBigIntergerToByteArray(dsaParams.getP());
                byte[] q = Util.unsignedBigIntergerToByteArray(dsaParams.getQ());
                dsaPrivateKeyTemplate.getBase().setByteArrayValue(g);
                dsaPrivateKeyTemplate.getPrime().setByteArrayValue(p);
                dsaPrivateKeyTemplate.getSubprime().setByteArrayValue(q);

                searchKeyTemplate = dsaPrivateKeyTemplate;
            } else if ("DH".equalsIgnoreCase(publicKey.getAlgorithm())
                    || "DiffieHellman".equalsIgnoreCase(publicKey.getAlgorithm())) {
                // DH keys are searched by base and prime only, with the same first-match rule.
                DHPublicKey publicKeyTemplate = (DHPublicKey) publicKey;

                DHParameterSpec dhParams = publicKeyTemplate.getParams();
                DHPrivateKey dhPrivateKeyTemplate = new DHPrivateKey();

                // set the decoded DH parameter values.
                byte[] g = Util.unsignedBigIntergerToByteArray(dhParams.getG());
                byte[] p = Util.unsignedBigIntergerToByteArray(dhParams.getP());
                dhPrivateKeyTemplate.getBase().setByteArrayValue(g);
                dhPrivateKeyTemplate.getPrime().setByteArrayValue(p);

                searchKeyTemplate = dhPrivateKeyTemplate;
            }

            iaik.pkcs.pkcs11.objects.Object foundPrivateKey = null;
            if (searchKeyTemplate != null) {
                // now we have decoded the public key of the certificate.
                session.findObjectsInit(searchKeyTemplate);
                // Only the first matching key is taken.
                iaik.pkcs.pkcs11.objects.Object[] result = session.findObjects(1);
                if (result.length <= 0) {
                    session.findObjectsFinal();
                    logger.info("found no correponding key on the token.");
                    // The search is finished first, then the import aborts when the token holds no
                    // key for the certificate.
                    throw new ToolException("found no correponding key on the token.");
                }

                foundPrivateKey = result[0];
                // The key's ID is reused for the first certificate, which is what links the
                // certificate to its key on the token.
                pubKeyID = ((Key) result[0]).getId().getByteArrayValue();
                logger.info("found a correponding key on the token: ");
                logger.info(result[0]);

                session.findObjectsFinal();
            } else {
                // For other algorithms the import continues without a key, and the certificate ID
                // is derived below.
                logger.info("public key is neither RSA, DSA nor DH.");
            }

            logger.info("################################################################################");
            logger.info("################################################################################");
            logger.info("Create certificate object(s) on token.");

            X509Certificate signerCertificate = certificate;

            // create certificates from data in all given files.
            boolean allCertificatesFound = false;

            String label = null;
            byte[] id;
            // One pass per certificate; the first pass handles the key's certificate and later
            // passes handle the remaining certificates in collection order.
            while (!allCertificatesFound) {
                X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();

                // set label and the id.
                Name subjectDN = (Name) signerCertificate.getSubjectDN();
                Name issuerDN = (Name) signerCertificate.getIssuerDN();
                // The label joins the subject and issuer common names, e.g. subject CN "User A"
                // and issuer CN "Root CA" give "User A's Root CA Certificate". With no issuer CN
                // it becomes "User A's Certificate", and with no subject CN the text starts with
                // "null".
                String commonName = subjectDN.getRDN(ObjectID.commonName);
                String caName = issuerDN.getRDN(ObjectID.commonName);
                String labelAddition = (caName != null) ? ((caName + " ")) : "";
                label = commonName + "'s " + labelAddition + "Certificate";

                id = pubKeyID;

                // Without a key ID, which is always the case for certificates after the first, the
                // ID is a SHA-1 hash of the public key data, 20 bytes.
                if (pubKeyID == null) {
                    // no matching key found so we take the certificates key id
                    if (publicKey instanceof java.security.interfaces.RSAPublicKey) {
                        // toByteArray gives two's complement bytes, so a modulus with its top bit
                        // set gets an extra leading zero, e.g. 257 bytes for a 2048-bit key; the
                        // hash is taken over that form.
                        byte[] publicValue = ((java.security.interfaces.RSAPublicKey) publicKey).getModulus().toByteArray();

                        MessageDigest digest = MessageDigest.getInstance("SHA-1");
                        id = digest.digest(publicValue);
                    } else if (publicKey instanceof DSAPublicKey) {
                        byte[] publicValue = ((DSAPublicKey) publicKey).getY().toByteArray();

                        MessageDigest digest = MessageDigest.getInstance("SHA-1");
                        id = digest.digest(publicValue);
                    } else {
                        // Keys that are neither RSA nor DSA use the SHA-1 fingerprint of the whole
                        // certificate as their ID.
                        id = signerCertificate.getFingerprint("SHA-1");
                    }
                } // else use the public key id

                // set the attributes.
                byte[] subject = ((Name) signerCertificate.getSubjectDN()).getEncoded();
                byte[] issuer = ((Name) signerCertificate.getIssuerDN()).getEncoded();
                X509PublicKeyCertificate.getSetAttributes(foundPrivateKey);
                // The serial number is stored in two's complement form, as produced by BigInteger.
                byte[] serialNumber = signerCertificate.getSerialNumber().toByteArray();

                // This wrapper-level template only feeds the log line below; the object is created
                // from the raw attribute array that follows.
                certificateTemplate.getToken().setBooleanValue(true);
                certificateTemplate.getPrivate().setBooleanValue(false);
                certificateTemplate.getLabel().setCharArrayValue(label.toCharArray());
                certificateTemplate.getId().setByteArrayValue(id);
                certificateTemplate.getSubject().setByteArrayValue(subject);
                certificateTemplate.getIssuer().setByteArrayValue(issuer);
                certificateTemplate.getSerialNumber().setByteArrayValue(serialNumber);
                certificateTemplate.getValue().setByteArrayValue(signerCertificate.getEncoded());

                logger.info(certificateTemplate);
                logger.info("________________________________________________________________________________");

                // the last entry holds the vendor attribute and is set below
                CK_ATTRIBUTE certificateAttributes[] = new CK_ATTRIBUTE[]{
                    newAttribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
                    newAttribute(PKCS11Constants.CKA_TOKEN, true),
                    newAttribute(PKCS11Constants.CKA_PRIVATE, false),
                    newAttribute(PKCS11Constants.CKA_MODIFIABLE, true),
                    newAttribute(PKCS11Constants.CKA_LABEL, label.toCharArray()),
                    newAttribute(PKCS11Constants.CKA_CERTIFICATE_TYPE, PKCS11Constants.CKC_X_509),
                    newAttribute(PKCS11Constants.CKA_SUBJECT, subject),
                    newAttribute(PKCS11Constants.CKA_ID, id),
                    newAttribute(PKCS11Constants.CKA_ISSUER, issuer),
                    newAttribute(PKCS11Constants.CKA_SERIAL_NUMBER, serialNumber),
                    newAttribute(PKCS11Constants.CKA_VALUE, signerCertificate.getEncoded()),
                    null
                };

                // vendorLabel must end up non-null, since its characters fill the vendor attribute
                // of the new certificate.
                String vendorLabel = null;
                String keyHandle = null;
                // The vendor attribute is copied from the private key whose ID equals the
                // certificate ID. With no such key it is read from the first public key on the
                // token instead, and keyHandle then holds only the hex ID.
                if ((keyHandle = findPrivateKeyHandle(DatatypeConverter.printHexBinary(id))) != null) {
                    // The decimal handle string from findPrivateKeyHandle is parsed back into a
                    // number for the attribute read.
                    Long handle = Long.valueOf(keyHandle);
                    vendorLabel = readObjectLabel(handle);
                } else {
                    keyHandle = DatatypeConverter.printHexBinary(id);
                    vendorLabel = readKeyLabel();
                    logger.info("Not found Private Key with KeyID");
                }

                // Slot 11 is the final null placeholder in certificateAttributes, so reordering
                // that array must keep this index on its last element. If neither lookup above
                // produced a value, vendorLabel is null here and the resulting NullPointerException
                // leaves through the outer rethrow.
                certificateAttributes[11] = newAttribute(vendorAttributeType, vendorLabel.toCharArray());

                // Deleting certificates that already carry this ID first makes a repeated import
                // replace them rather than add duplicates.
                deleteCertificate(DatatypeConverter.printHexBinary(id));

                // create certificate object.
                PKCS11 pkcs11Module = module.getPKCS11Module();
                try {
                    // The certificate object is created on the shared session from the raw
                    // attribute array, which includes the vendor attribute.
                    pkcs11Module.C_CreateObject(session.getSessionHandle(),
                            certificateAttributes, true);
                } catch (PKCS11Exception exx) {
                    // Any creation error ends the import and reaches the caller, and certificates
                    // still queued are not written.
                    if (PKCS11Constants.CKR_TEMPLATE_INCONSISTENT == exx.getErrorCode()) {
                        logger.error("Certificate inconsistent", exx);
                        throw exx;
                    } else {
                        logger.info(exx.getMessage(), exx);
                        throw exx;
                    }

                }

                // check if there are more certificates to add.
                if (certificates.size() > 0) {
                    signerCertificate = (X509Certificate) certificates.iterator().next();
                    certificates.remove(signerCertificate);
                    // Clearing the key ID makes the next certificate get an ID derived from its
                    // own public key.
                    pubKeyID = null;
                } else {
                    allCertificatesFound = true;
                }
            }

            logger.info("################################################################################");
        } catch (Throwable ex) {
            // Checked exceptions such as CertificateException or PKCS11Exception reach the caller
            // with their type unchanged.
            throw rethrow(ex);
        }
    }

    private static String readKeyLabel() {
        PKCS11 pkcs11Module;
        try {
            pkcs11Module = module.getPKCS11Module();
            CK_ATTRIBUTE[] searchTemplate = new CK_ATTRIBUTE[1];
            // A template holding only the class matches every public key on the token.
            searchTemplate[0] = newAttribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PUBLIC_KEY);

            pkcs11Module.C_FindObjectsInit(session.getSessionHandle(),searchTemplate, true);
            long[] handles = pkcs11Module.C_FindObjects(session.getSessionHandle(), maxObjectCount);
            // The search is closed before reading any attribute, since reading does not need an
            // active find.
            pkcs11Module.C_FindObjectsFinal(session.getSessionHandle());

            // With no public key on the token the vendor attribute cannot be read, and null comes
            // back.
            if (handles == null) {
                // no such key was found
                return null;
            }

            int numberOfFoundKeys = handles.length;
            if (numberOfFoundKeys <= 0) {
                logger.info("found: " + numberOfFoundKeys + " publickey");
                return null;
            }

            logger.info("found: " + numberOfFoundKeys + " publickey");

            // The template names only the attribute type; the wrapper fills pValue with the value
            // the token returns.
            CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
            template[0] = new CK_ATTRIBUTE();
            template[0].type = vendorAttributeType;
            //get value with ck_attribute_type For vendor1
            pkcs11Module.C_GetAttributeValue(session.getSessionHandle(), handles[0], template, true);
            byte[] value = (byte[]) template[0].pValue;
            // The bytes are decoded with the platform's default charset.
            return new String(value);

        } catch (PKCS11Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return null;
    }

    private static void deleteCertificate(String keyId) throws PKCS11Exception {
        PKCS11 pkcs11Module;

        pkcs11Module = module.getPKCS11Module();
        CK_ATTRIBUTE[] searchTemplate = new CK_ATTRIBUTE[1];
        // The template matches every certificate, whatever its ID; the filtering by ID happens in
        // the loop below.
        searchTemplate[0] = newAttribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE);
        pkcs11Module.C_FindObjectsInit(session.getSessionHandle(),
                searchTemplate, true);
        long[] handles = pkcs11Module.C_FindObjects(session.getSessionHandle(),
                maxObjectCount);
        pkcs11Module.C_FindObjectsFinal(session.getSessionHandle());

        // No certificate on the token means nothing to delete.
        if (handles == null) {
            // no certificate was found
            logger.info("Cert not found");
            return;
        }

        int numberOfFoundKeys = handles.length;
        if (numberOfFoundKeys <= 0) {
            logger.info("found: " + numberOfFoundKeys + " certificate");
            return;
        }

        logger.info("found: " + numberOfFoundKeys + " certificates");

        // Every examined certificate whose ID matches is destroyed, so several copies under one ID
        // are all removed.
        for (int i = 0; i < handles.length; i++) {
            CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
            // A null value asks the wrapper to fetch the ID from the token.
            template[0] = newAttribute(
                    PKCS11Constants.CKA_ID, null);
            pkcs11Module.C_GetAttributeValue(session.getSessionHandle(),
                    handles[i], template, true);
            byte[] certID = (byte[]) template[0].pValue;

            logger.info(DatatypeConverter
                    .printHexBinary(certID));
            // Exact comparison of uppercase hex strings, e.g. keyId "0A1B" matches a certificate
            // whose ID bytes are 0x0A 0x1B.
            if (keyId.compareTo(DatatypeConverter
                    .printHexBinary(certID)) == 0) {
                logger.info("Delete cert: "
                        + DatatypeConverter
                        .printHexBinary(certID));
                // A failure to destroy reaches the caller as PKCS11Exception and stops the import
                // before the new certificate is created.
                pkcs11Module.C_DestroyObject(session.getSessionHandle(),
                        handles[i]);
            }

        }
    }

    private static String readObjectLabel(long handle) {
        PKCS11 pkcs11Module;
        String label = null;
        try {
            pkcs11Module = module.getPKCS11Module();

            CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
            template[0] = new CK_ATTRIBUTE();
            // Only the attribute type is set; the value is filled in by the token.
            template[0].type = vendorAttributeType;

            //get value with ck_attribute_type For vendor1
            pkcs11Module.C_GetAttributeValue(session.getSessionHandle(), handle, template, true);
             byte[] value = null;
            try {
                 // The cast fails when the returned value is not a byte array, and that case
                 // yields null.
                 value = (byte[]) template[0].pValue;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return null;
            }
            // The bytes are decoded with the platform's default charset.
            return new String(value);
        } catch (PKCS11Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        // Reached only after a PKCS#11 error, so this is null.
        return label;
    }

    public static boolean isLoggedIn() {
        // Reports whether login has succeeded at some point; nothing in this class resets the
        // flag.
        return loggedIn;
    }

    private static CK_ATTRIBUTE newAttribute(long type, Object value) {
        // The value's Java type tells the wrapper how to encode it, e.g. Long for class constants,
        // Boolean for flags, char[] for labels and byte[] for raw data.
        CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
        attribute.type = type;
        attribute.pValue = value;
        return attribute;
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape methods that do not declare them. The
        // RuntimeException return type lets callers write "throw rethrow(e)", so the compiler
        // treats that branch as ending there.
        throw (T) thrown;
    }
}
