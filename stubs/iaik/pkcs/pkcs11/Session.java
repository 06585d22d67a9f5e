/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

/**
 * A session with a token. The user's login belongs to the token, so it holds for all of its
 * sessions.
 */
public class Session {

    /**
     * Who logs in.
     */
    public enum UserType {
        USER
    }

    private final Module module;
    private final long sessionHandle;

    Session(Module module, long sessionHandle) {
        this.module = module;
        this.sessionHandle = sessionHandle;
    }

    /**
     * @throws PKCS11Exception CKR_PIN_INCORRECT for a wrong PIN, CKR_PIN_LOCKED once the token
     *         has been locked by wrong PINs, CKR_USER_ALREADY_LOGGED_IN
     */
    public void login(UserType userType, char[] pin) throws TokenException {
        module.driver.login(sessionHandle, pin);
    }

    /**
     * @throws PKCS11Exception CKR_USER_NOT_LOGGED_IN when nobody is logged in
     */
    public void logout() throws TokenException {
        module.driver.logout(sessionHandle);
    }

    /**
     * Starts a search for the objects that have all the present attributes of the template.
     */
    public void findObjectsInit(iaik.pkcs.pkcs11.objects.Object template) throws TokenException {
        module.driver.C_FindObjectsInit(sessionHandle, iaik.pkcs.pkcs11.objects.Object.getSetAttributes(template), true);
    }

    /**
     * @return the next objects found, at most maxObjectCount, empty when none are left
     */
    public iaik.pkcs.pkcs11.objects.Object[] findObjects(int maxObjectCount) throws TokenException {
        long[] handles = module.driver.C_FindObjects(sessionHandle, maxObjectCount);
        iaik.pkcs.pkcs11.objects.Object[] objects = new iaik.pkcs.pkcs11.objects.Object[handles.length];
        for (int i = 0; i < handles.length; i++) {
            objects[i] = iaik.pkcs.pkcs11.objects.Object.getInstance(handles[i], module.driver.getAttributes(sessionHandle, handles[i]));
        }
        return objects;
    }

    public void findObjectsFinal() throws TokenException {
        module.driver.C_FindObjectsFinal(sessionHandle);
    }

    /**
     * Generates a key pair on the token from the present attributes of the two templates.
     */
    public void generateKeyPair(Mechanism mechanism, iaik.pkcs.pkcs11.objects.Object publicKeyTemplate,
            iaik.pkcs.pkcs11.objects.Object privateKeyTemplate) throws TokenException {
        module.driver.generateKeyPair(sessionHandle, mechanism.code,
                iaik.pkcs.pkcs11.objects.Object.getSetAttributes(publicKeyTemplate),
                iaik.pkcs.pkcs11.objects.Object.getSetAttributes(privateKeyTemplate));
    }

    /**
     * Starts a signature with the key, a key object found on the token.
     */
    public void signInit(Mechanism mechanism, Key key) throws TokenException {
        module.driver.signInit(sessionHandle, mechanism.code, key.getObjectHandle());
    }

    /**
     * @return the signature of the data with the key of signInit; with RSA_PKCS the data (e.g.
     *         a DigestInfo) is padded as PKCS#1 v1.5 type 1 before the RSA operation
     */
    public byte[] sign(byte[] data) throws TokenException {
        return module.driver.sign(sessionHandle, data);
    }

    public long getSessionHandle() {
        return sessionHandle;
    }

    public Module getModule() {
        return module;
    }
}
