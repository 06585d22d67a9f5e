/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: it only names
 * the object identifiers the project uses, as dotted strings that BouncyCastle and the JDK read.
 */
package iaik.asn1;

/**
 * An ASN.1 object identifier held as its dotted string.
 */
public class ObjectID {

    /** The X.520 commonName attribute type (CN). */
    public static final ObjectID commonName = new ObjectID("2.5.4.3");

    private final String id;

    /**
     * @param id the dotted identifier, e.g. "2.5.4.3"
     */
    public ObjectID(String id) {
        this.id = id;
    }

    /**
     * @return the dotted identifier
     */
    public String getID() {
        return id;
    }
}
