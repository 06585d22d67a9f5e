/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: a
 * distinguished name kept as its DER encoding, read through BouncyCastle and the JDK's
 * X500Principal.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * An X.500 distinguished name.
 */
public class Name implements Principal {

    private final byte[] encoded;

    /**
     * @param encoded the DER encoding of the name
     */
    public Name(byte[] encoded) {
        this.encoded = encoded.clone();
    }

    /**
     * Returns the value of the first attribute of the given type, e.g. the CN, or null when the
     * name has none.
     */
    public String getRDN(ObjectID type) {
        RDN[] rdns = X500Name.getInstance(encoded).getRDNs(new ASN1ObjectIdentifier(type.getID()));
        if (rdns.length == 0) {
            return null;
        }
        ASN1Encodable value = rdns[0].getFirst().getValue();
        if (value instanceof ASN1String) {
            return ((ASN1String) value).getString();
        }
        return IETFUtils.valueToString(value);
    }

    /**
     * @return the DER encoding of the name
     */
    public byte[] getEncoded() {
        return encoded.clone();
    }

    /**
     * @return the name in RFC 2253 form, e.g. "CN=ABC,L=HN,C=VN"
     */
    public String getName() {
        return new X500Principal(encoded).getName();
    }
}
