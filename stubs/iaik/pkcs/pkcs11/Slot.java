/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

/**
 * A slot of a module, holding the module's token.
 */
public class Slot {

    private final Module module;

    Slot(Module module) {
        this.module = module;
    }

    public Token getToken() {
        return new Token(module);
    }
}
