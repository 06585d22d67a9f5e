/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A PKCS#11 object: either found on the token, with its handle and attributes, or a template
 * made with new, whose present attributes are what a search or a generation asks for.
 */
public class Object {

    private final Map<Long, Attribute> attributes = new LinkedHashMap<>();
    private long objectHandle = -1;

    /**
     * @return the object made from what the token holds for the handle: an RSAPrivateKey,
     *         RSAPublicKey or X509PublicKeyCertificate by its class (the stand-in token only
     *         holds RSA keys), otherwise a plain Object
     */
    public static Object getInstance(long objectHandle, CK_ATTRIBUTE[] attributes) {
        long objectClass = -1;
        for (CK_ATTRIBUTE attribute : attributes) {
            if (attribute.type == PKCS11Constants.CKA_CLASS) {
                objectClass = (Long) attribute.pValue;
            }
        }
        Object object;
        if (objectClass == PKCS11Constants.CKO_PRIVATE_KEY) {
            object = new RSAPrivateKey();
        } else if (objectClass == PKCS11Constants.CKO_PUBLIC_KEY) {
            object = new RSAPublicKey();
        } else if (objectClass == PKCS11Constants.CKO_CERTIFICATE) {
            object = new X509PublicKeyCertificate();
        } else {
            object = new Object();
        }
        object.objectHandle = objectHandle;
        for (CK_ATTRIBUTE attribute : attributes) {
            object.attribute(attribute.type).setValue(attribute.pValue);
        }
        return object;
    }

    /**
     * @return the present attributes of the object, none for null
     */
    public static CK_ATTRIBUTE[] getSetAttributes(Object object) {
        List<CK_ATTRIBUTE> set = new ArrayList<>();
        if (object != null) {
            for (Attribute attribute : object.attributes.values()) {
                if (attribute.present) {
                    CK_ATTRIBUTE ckAttribute = new CK_ATTRIBUTE();
                    ckAttribute.type = attribute.type;
                    ckAttribute.pValue = attribute.value;
                    set.add(ckAttribute);
                }
            }
        }
        return set.toArray(new CK_ATTRIBUTE[0]);
    }

    /**
     * @return the handle on the token, or -1 for a template
     */
    public long getObjectHandle() {
        return objectHandle;
    }

    /**
     * @return the object's attribute of that type, made (not present) on first use
     */
    Attribute attribute(long type) {
        return attributes.computeIfAbsent(type, Attribute::new);
    }

    public Attribute getObjectClass() {
        return attribute(PKCS11Constants.CKA_CLASS);
    }

    public Attribute getToken() {
        return attribute(PKCS11Constants.CKA_TOKEN);
    }

    public Attribute getPrivate() {
        return attribute(PKCS11Constants.CKA_PRIVATE);
    }

    public Attribute getLabel() {
        return attribute(PKCS11Constants.CKA_LABEL);
    }

    /**
     * @return the class name and handle, then one line per present attribute
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getClass().getSimpleName()).append(" (handle ").append(objectHandle).append(')');
        for (Attribute attribute : attributes.values()) {
            if (attribute.present) {
                text.append("\n  ").append(attribute);
            }
        }
        return text.toString();
    }
}
