/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: it hands the
 * parsing to the JDK's X500Principal.
 */
package iaik.utils;

import iaik.asn1.structures.Name;

import javax.security.auth.x500.X500Principal;

/**
 * Parses a distinguished name written as in RFC 2253, most specific part first, e.g.
 * "CN=ABC,L=HN,C=VN".
 */
public class RFC2253NameParser {

    private final String name;

    /**
     * @param name the distinguished name string to parse
     */
    public RFC2253NameParser(String name) {
        this.name = name;
    }

    /**
     * @return the parsed name
     * @exception RFC2253NameParserException the string is not a valid distinguished name
     */
    public Name parse() throws RFC2253NameParserException {
        try {
            return new Name(new X500Principal(name).getEncoded());
        } catch (IllegalArgumentException e) {
            throw new RFC2253NameParserException("Invalid distinguished name: " + name, e);
        }
    }
}
