/*
 * A small stand-in written for this project, not a real USB token or its driver: one token kept
 * in a text file, worked in-process by plain Java (no native code).
 */
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * The token of one driver file. The file is a java.util.Properties text file (UTF-8) with the
 * keys label, serial, pin and wrongPins (the count of wrong PINs in a row), and one key per
 * object attribute: object.&lt;handle&gt;.&lt;attribute type in hex&gt; = the value in hex.
 * Every call reads the file again and every change writes it at once, so the token keeps its
 * state from one run to the next. What lives only in this process: whether the module is
 * initialized, the open sessions with their running search and signature, and the login.
 */
final class StandInToken implements PKCS11, PKCS11Constants {

    /**
     * After this many wrong PINs in a row the token answers CKR_PIN_LOCKED.
     */
    private static final int MAX_WRONG_PINS = 3;

    /**
     * The vendor attribute types under which a generated key pair gets its container name.
     */
    private static final long[] CONTAINER_NAME_TYPES = {0x80455053L, 0x80000066L};

    private static final Set<Long> BOOLEAN_TYPES = Set.of(CKA_TOKEN, CKA_PRIVATE, CKA_MODIFIABLE, CKA_SENSITIVE,
            CKA_ENCRYPT, CKA_DECRYPT, CKA_WRAP, CKA_UNWRAP, CKA_SIGN, CKA_SIGN_RECOVER, CKA_VERIFY,
            CKA_VERIFY_RECOVER, CKA_DERIVE);

    private static final Set<Long> LONG_TYPES = Set.of(CKA_CLASS, CKA_CERTIFICATE_TYPE, CKA_KEY_TYPE, CKA_MODULUS_BITS);

    private static final String OBJECT_PREFIX = "object.";

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    /**
     * State of one open session.
     */
    private static final class SessionState {
        /** Handles the running search has still to return. */
        final List<Long> found = new ArrayList<>();
        /** Key of the signature started by signInit, or -1. */
        long signKey = -1;
    }

    private final File store;
    private boolean initialized;
    private boolean loggedIn;
    private long nextSessionHandle = 1;
    private final Map<Long, SessionState> sessions = new HashMap<>();

    StandInToken(File store) {
        this.store = store;
    }

    synchronized void initialize() throws PKCS11Exception {
        if (initialized) {
            throw new PKCS11Exception(CKR_CRYPTOKI_ALREADY_INITIALIZED);
        }
        initialized = true;
    }

    synchronized TokenInfo getTokenInfo() throws PKCS11Exception {
        Properties properties = load();
        return new TokenInfo(properties.getProperty("label"), properties.getProperty("serial"));
    }

    Mechanism[] getMechanismList() {
        return new Mechanism[] {Mechanism.RSA_PKCS_KEY_PAIR_GEN, Mechanism.RSA_PKCS};
    }

    MechanismInfo getMechanismInfo(Mechanism mechanism) throws PKCS11Exception {
        if (Mechanism.RSA_PKCS_KEY_PAIR_GEN.equals(mechanism)) {
            return new MechanismInfo(MechanismInfo.CKF_GENERATE_KEY_PAIR);
        }
        if (Mechanism.RSA_PKCS.equals(mechanism)) {
            return new MechanismInfo(MechanismInfo.CKF_ENCRYPT | MechanismInfo.CKF_DECRYPT | MechanismInfo.CKF_SIGN
                    | MechanismInfo.CKF_SIGN_RECOVER | MechanismInfo.CKF_VERIFY | MechanismInfo.CKF_VERIFY_RECOVER
                    | MechanismInfo.CKF_WRAP | MechanismInfo.CKF_UNWRAP);
        }
        throw new PKCS11Exception(CKR_MECHANISM_INVALID);
    }

    synchronized long openSession() {
        sessions.put(nextSessionHandle, new SessionState());
        return nextSessionHandle++;
    }

    synchronized void closeAllSessions() {
        sessions.clear();
        loggedIn = false;
    }

    /**
     * A wrong PIN counts in the store; once the count reaches MAX_WRONG_PINS every PIN, the right
     * one too, is refused as locked. The right PIN sets the count back to 0.
     */
    synchronized void login(long session, char[] pin) throws PKCS11Exception {
        state(session);
        if (loggedIn) {
            throw new PKCS11Exception(CKR_USER_ALREADY_LOGGED_IN);
        }
        Properties properties = load();
        int wrongPins = Integer.parseInt(properties.getProperty("wrongPins", "0").trim());
        if (wrongPins >= MAX_WRONG_PINS) {
            throw new PKCS11Exception(CKR_PIN_LOCKED);
        }
        boolean right = new String(pin).equals(properties.getProperty("pin"));
        properties.setProperty("wrongPins", String.valueOf(right ? 0 : wrongPins + 1));
        save(properties);
        if (!right) {
            throw new PKCS11Exception(CKR_PIN_INCORRECT);
        }
        loggedIn = true;
    }

    synchronized void logout(long session) throws PKCS11Exception {
        state(session);
        if (!loggedIn) {
            throw new PKCS11Exception(CKR_USER_NOT_LOGGED_IN);
        }
        loggedIn = false;
    }

    @Override
    public synchronized long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate, boolean useUtf8) throws PKCS11Exception {
        state(hSession);
        Properties properties = load();
        long handle = add(properties, toMap(pTemplate));
        save(properties);
        return handle;
    }

    @Override
    public synchronized void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate, boolean useUtf8) throws PKCS11Exception {
        SessionState state = state(hSession);
        state.found.clear();
        for (Map.Entry<Long, Map<Long, byte[]>> object : visibleObjects(load()).entrySet()) {
            boolean matches = true;
            for (CK_ATTRIBUTE attribute : pTemplate) {
                matches &= Arrays.equals(object.getValue().get(attribute.type), encode(attribute.pValue));
            }
            if (matches) {
                state.found.add(object.getKey());
            }
        }
    }

    @Override
    public synchronized long[] C_FindObjects(long hSession, long ulMaxObjectCount) throws PKCS11Exception {
        List<Long> found = state(hSession).found;
        long[] handles = new long[(int) Math.min(ulMaxObjectCount, found.size())];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = found.remove(0);
        }
        return handles;
    }

    @Override
    public synchronized void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
        state(hSession).found.clear();
    }

    /**
     * @throws PKCS11Exception CKR_ATTRIBUTE_TYPE_INVALID when the object has no attribute of a
     *         requested type
     */
    @Override
    public synchronized void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate, boolean useUtf8) throws PKCS11Exception {
        state(hSession);
        Map<Long, byte[]> object = object(load(), hObject);
        for (CK_ATTRIBUTE attribute : pTemplate) {
            byte[] value = object.get(attribute.type);
            if (value == null) {
                throw new PKCS11Exception(CKR_ATTRIBUTE_TYPE_INVALID);
            }
            attribute.pValue = decode(attribute.type, value);
        }
    }

    @Override
    public synchronized void C_DestroyObject(long hSession, long hObject) throws PKCS11Exception {
        state(hSession);
        Properties properties = load();
        object(properties, hObject);
        properties.keySet().removeIf(key -> ((String) key).startsWith(OBJECT_PREFIX + hObject + "."));
        save(properties);
    }

    /**
     * @return all attributes of the object except the private exponent, which never leaves the
     *         token
     */
    synchronized CK_ATTRIBUTE[] getAttributes(long session, long object) throws PKCS11Exception {
        state(session);
        List<CK_ATTRIBUTE> attributes = new ArrayList<>();
        for (Map.Entry<Long, byte[]> entry : object(load(), object).entrySet()) {
            if (entry.getKey() != CKA_PRIVATE_EXPONENT) {
                CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
                attribute.type = entry.getKey();
                attribute.pValue = decode(attribute.type, entry.getValue());
                attributes.add(attribute);
            }
        }
        return attributes.toArray(new CK_ATTRIBUTE[0]);
    }

    /**
     * Makes an RSA key pair of CKA_MODULUS_BITS bits and CKA_PUBLIC_EXPONENT (65537 when absent)
     * from the public template, and stores both keys with the template attributes, their class,
     * key type, modulus and public exponent (the private key also its private exponent, and
     * CKA_PRIVATE true unless the template says otherwise). Both get one new container name under
     * each of CONTAINER_NAME_TYPES.
     */
    synchronized void generateKeyPair(long session, long mechanism, CK_ATTRIBUTE[] publicKeyTemplate,
            CK_ATTRIBUTE[] privateKeyTemplate) throws PKCS11Exception {
        state(session);
        if (mechanism != CKM_RSA_PKCS_KEY_PAIR_GEN) {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID);
        }
        Map<Long, byte[]> publicKey = toMap(publicKeyTemplate);
        Map<Long, byte[]> privateKey = toMap(privateKeyTemplate);
        if (publicKey.get(CKA_MODULUS_BITS) == null) {
            throw new PKCS11Exception(CKR_TEMPLATE_INCOMPLETE);
        }
        int modulusBits = ((Long) decode(CKA_MODULUS_BITS, publicKey.get(CKA_MODULUS_BITS))).intValue();
        byte[] exponent = publicKey.get(CKA_PUBLIC_EXPONENT);
        KeyPair keyPair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(new RSAKeyGenParameterSpec(modulusBits,
                    exponent == null ? RSAKeyGenParameterSpec.F4 : new BigInteger(1, exponent)));
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new PKCS11Exception(CKR_TEMPLATE_INCONSISTENT);
        }
        RSAPublicKey rsaPublicKey = (RSAPublicKey) keyPair.getPublic();
        byte[] containerName = ("container-" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        for (Map<Long, byte[]> key : List.of(publicKey, privateKey)) {
            key.put(CKA_KEY_TYPE, encode(CKK_RSA));
            key.put(CKA_MODULUS, Util.unsignedBigIntergerToByteArray(rsaPublicKey.getModulus()));
            key.put(CKA_PUBLIC_EXPONENT, Util.unsignedBigIntergerToByteArray(rsaPublicKey.getPublicExponent()));
            for (long type : CONTAINER_NAME_TYPES) {
                key.put(type, containerName);
            }
        }
        publicKey.put(CKA_CLASS, encode(CKO_PUBLIC_KEY));
        privateKey.put(CKA_CLASS, encode(CKO_PRIVATE_KEY));
        privateKey.putIfAbsent(CKA_PRIVATE, encode(true));
        privateKey.put(CKA_PRIVATE_EXPONENT,
                Util.unsignedBigIntergerToByteArray(((RSAPrivateKey) keyPair.getPrivate()).getPrivateExponent()));
        Properties properties = load();
        add(properties, publicKey);
        add(properties, privateKey);
        save(properties);
    }

    /**
     * @throws PKCS11Exception CKR_MECHANISM_INVALID for another mechanism than RSA_PKCS,
     *         CKR_KEY_TYPE_INCONSISTENT for an object that is not an RSA private key
     */
    synchronized void signInit(long session, long mechanism, long key) throws PKCS11Exception {
        SessionState state = state(session);
        if (mechanism != CKM_RSA_PKCS) {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID);
        }
        if (object(load(), key).get(CKA_PRIVATE_EXPONENT) == null) {
            throw new PKCS11Exception(CKR_KEY_TYPE_INCONSISTENT);
        }
        state.signKey = key;
    }

    /**
     * Ends the signature started by signInit: RSA with the private key over the data padded as
     * PKCS#1 v1.5 type 1.
     */
    synchronized byte[] sign(long session, byte[] data) throws PKCS11Exception {
        SessionState state = state(session);
        if (state.signKey < 0) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
        }
        Map<Long, byte[]> key = object(load(), state.signKey);
        state.signKey = -1;
        try {
            java.security.PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(
                    new BigInteger(1, key.get(CKA_MODULUS)), new BigInteger(1, key.get(CKA_PRIVATE_EXPONENT))));
            // SunJCE pads with block type 1 when it encrypts with a private key.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new PKCS11Exception(CKR_FUNCTION_FAILED);
        }
    }

    private SessionState state(long session) throws PKCS11Exception {
        SessionState state = sessions.get(session);
        if (state == null) {
            throw new PKCS11Exception(CKR_SESSION_HANDLE_INVALID);
        }
        return state;
    }

    /**
     * @return the objects of the store by handle, private ones only while the user is logged in
     */
    private Map<Long, Map<Long, byte[]>> visibleObjects(Properties properties) {
        Map<Long, Map<Long, byte[]>> objects = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(OBJECT_PREFIX)) {
                String[] parts = key.split("\\.");
                objects.computeIfAbsent(Long.valueOf(parts[1]), handle -> new HashMap<>())
                        .put(Long.parseLong(parts[2], 16), HEX.parseHex(properties.getProperty(key)));
            }
        }
        if (!loggedIn) {
            objects.values().removeIf(object -> Arrays.equals(object.get(CKA_PRIVATE), encode(true)));
        }
        return objects;
    }

    private Map<Long, byte[]> object(Properties properties, long handle) throws PKCS11Exception {
        Map<Long, byte[]> object = visibleObjects(properties).get(handle);
        if (object == null) {
            throw new PKCS11Exception(CKR_OBJECT_HANDLE_INVALID);
        }
        return object;
    }

    /**
     * Puts the object into the properties under the next free handle.
     *
     * @return that handle
     */
    private static long add(Properties properties, Map<Long, byte[]> object) {
        long handle = 1;
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(OBJECT_PREFIX)) {
                handle = Math.max(handle, Long.parseLong(key.split("\\.")[1]) + 1);
            }
        }
        for (Map.Entry<Long, byte[]> attribute : object.entrySet()) {
            properties.setProperty(OBJECT_PREFIX + handle + "." + Long.toHexString(attribute.getKey()),
                    HEX.formatHex(attribute.getValue()));
        }
        return handle;
    }

    private static Map<Long, byte[]> toMap(CK_ATTRIBUTE[] template) {
        Map<Long, byte[]> object = new HashMap<>();
        for (CK_ATTRIBUTE attribute : template) {
            object.put(attribute.type, encode(attribute.pValue));
        }
        return object;
    }

    /**
     * Stored form of a value: Boolean as one byte 1 or 0, a number as its big-endian two's
     * complement, char[] as UTF-8, byte[] as it is.
     */
    private static byte[] encode(Object value) {
        if (value instanceof Boolean) {
            return new byte[] {(byte) ((Boolean) value ? 1 : 0)};
        }
        if (value instanceof Number) {
            return BigInteger.valueOf(((Number) value).longValue()).toByteArray();
        }
        if (value instanceof char[]) {
            return new String((char[]) value).getBytes(StandardCharsets.UTF_8);
        }
        return (byte[]) value;
    }

    /**
     * @return the stored value as the wrapper gives it for the type: Boolean, Long, char[] for
     *         the label, byte[] for all others (vendor types too)
     */
    private static Object decode(long type, byte[] value) {
        if (BOOLEAN_TYPES.contains(type)) {
            return value[0] != 0;
        }
        if (LONG_TYPES.contains(type)) {
            return new BigInteger(value).longValue();
        }
        if (type == CKA_LABEL) {
            return new String(value, StandardCharsets.UTF_8).toCharArray();
        }
        return value;
    }

    private Properties load() throws PKCS11Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(store.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new PKCS11Exception(CKR_DEVICE_REMOVED);
        }
        return properties;
    }

    private void save(Properties properties) throws PKCS11Exception {
        try (Writer writer = Files.newBufferedWriter(store.toPath(), StandardCharsets.UTF_8)) {
            properties.store(writer, "Stand-in token");
        } catch (IOException e) {
            throw new PKCS11Exception(CKR_DEVICE_REMOVED);
        }
    }
}
