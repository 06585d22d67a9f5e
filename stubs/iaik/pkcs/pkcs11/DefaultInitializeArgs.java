/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

/**
 * The default arguments of Module.initialize; the stand-in token needs none.
 */
public class DefaultInitializeArgs {
}
