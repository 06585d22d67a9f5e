/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

/**
 * The token in a module's slot.
 */
public class Token {

    private final Module module;

    Token(Module module) {
        this.module = module;
    }

    public TokenInfo getTokenInfo() throws TokenException {
        return module.driver.getTokenInfo();
    }

    public Mechanism[] getMechanismList() throws TokenException {
        return module.driver.getMechanismList();
    }

    public MechanismInfo getMechanismInfo(Mechanism mechanism) throws TokenException {
        return module.driver.getMechanismInfo(mechanism);
    }

    /**
     * The stand-in's sessions are all serial and read-write; application and notify are not
     * used.
     */
    public Session openSession(boolean serialSession, boolean rwSession, Object application, Object notify) throws TokenException {
        return new Session(module, module.driver.openSession());
    }

    /**
     * Closes every session of the token, which also logs the user out.
     */
    public void closeAllSessions() throws TokenException {
        module.driver.closeAllSessions();
    }
}
