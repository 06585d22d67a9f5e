/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library. The only
 * implementation is the stand-in token behind iaik.pkcs.pkcs11.Module; there is no native part.
 */
package iaik.pkcs.pkcs11.wrapper;

/**
 * The raw PKCS#11 calls TokenManager makes on a module, each on an open session. The useUtf8
 * flags are accepted and ignored: text is always UTF-8.
 */
public interface PKCS11 {

    /**
     * @return the handle of the new object
     */
    long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate, boolean useUtf8) throws PKCS11Exception;

    /**
     * Starts a search for the objects whose attributes equal all those of the template.
     */
    void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate, boolean useUtf8) throws PKCS11Exception;

    /**
     * @return the next handles found, at most ulMaxObjectCount, empty when none are left
     */
    long[] C_FindObjects(long hSession, long ulMaxObjectCount) throws PKCS11Exception;

    void C_FindObjectsFinal(long hSession) throws PKCS11Exception;

    /**
     * Sets pValue of each template entry to the object's value of that type.
     */
    void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate, boolean useUtf8) throws PKCS11Exception;

    void C_DestroyObject(long hSession, long hObject) throws PKCS11Exception;
}
