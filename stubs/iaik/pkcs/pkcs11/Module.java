/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library: a module
 * is the stand-in token of one driver name (see StandInToken), no native library is loaded.
 */
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A PKCS#11 module (driver) with its one slot.
 */
public class Module {

    /**
     * One module per driver name for the whole process, as a loaded driver library would be.
     */
    private static final Map<String, Module> modules = new HashMap<>();

    final StandInToken driver;

    private Module(StandInToken driver) {
        this.driver = driver;
    }

    /**
     * The driver's file, %windir%\system32\<pkcs11ModuleName> read the same way TokenManager
     * finds it, is the store of the stand-in token. The wrapper path is not used.
     *
     * @throws IOException when that file does not exist
     */
    public static synchronized Module getInstance(String pkcs11ModuleName, String pkcs11WrapperPath) throws IOException {
        File store = new File(System.getenv("windir") + "\\system32\\" + pkcs11ModuleName);
        if (!store.exists()) {
            throw new IOException("Driver not found: " + store);
        }
        Module module = modules.get(pkcs11ModuleName);
        if (module == null) {
            module = new Module(new StandInToken(store));
            modules.put(pkcs11ModuleName, module);
        }
        return module;
    }

    /**
     * @throws iaik.pkcs.pkcs11.wrapper.PKCS11Exception CKR_CRYPTOKI_ALREADY_INITIALIZED when this
     *         module was initialized before in this process
     */
    public void initialize(DefaultInitializeArgs initArgs) throws TokenException {
        driver.initialize();
    }

    public Info getInfo() throws TokenException {
        return new Info("Stand-in token module");
    }

    /**
     * @return the one slot, which always holds its token
     */
    public Slot[] getSlotList(boolean tokenPresent) throws TokenException {
        return new Slot[] {new Slot(this)};
    }

    public PKCS11 getPKCS11Module() {
        return driver;
    }
}
