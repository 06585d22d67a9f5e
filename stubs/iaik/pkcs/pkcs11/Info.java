/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

/**
 * What Module.getInfo tells about a module.
 */
public class Info {

    private final String manufacturerID;

    Info(String manufacturerID) {
        this.manufacturerID = manufacturerID;
    }

    public String getManufacturerID() {
        return manufacturerID;
    }
}
