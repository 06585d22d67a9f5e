package galvanix;

import iaik.security.provider.IAIK;

import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

final class PrivilegedInit implements PrivilegedAction {
    /**
     * Always returns null. Security.addProvider ignores a provider already installed under the
     * same name, so repeated runs add no duplicates.
     */
    private static Object registerProviders() {
        // Register the IAIK provider
        Security.addProvider(new IAIK());

        try {
            // Loaded by name so that a missing ECC provider class is only logged, while the base
            // IAIK provider stays registered.
            Provider eccProvider = (Provider) Class.forName(
                        "iaik.security.ecc.provider.ECCProvider").newInstance();

            // Register the IAIK ECC provider
            Security.addProvider(eccProvider);
        } catch (Exception ex) {
            TokenManager.logger.error(ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * Runs this action.
     * @return  The object resulting from this action.
     */
    public final Object run() {
       return registerProviders();
    }
}
