/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: a JCA provider
 * whose only service is an X.509 CertificateFactory that lets the JDK read the certificates.
 */
package iaik.security.provider;

import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.security.Provider;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The provider named "IAIK". Its "CertificateFactory.X.509" reads PEM or DER data into
 * {@link X509Certificate} objects.
 */
public class IAIK extends Provider {

    public IAIK() {
        super("IAIK", "1.0", "X.509 certificate factory");
        put("CertificateFactory.X.509", X509CertificateFactory.class.getName());
    }

    /**
     * The X.509 certificate factory of this provider. Collections it returns can be modified.
     */
    public static final class X509CertificateFactory extends CertificateFactorySpi {

        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
            return new X509Certificate(jdkFactory().generateCertificate(in).getEncoded());
        }

        public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
            List<Certificate> certificates = new ArrayList<Certificate>();
            for (Certificate certificate : jdkFactory().generateCertificates(in)) {
                certificates.add(new X509Certificate(certificate.getEncoded()));
            }
            return certificates;
        }

        public CRL engineGenerateCRL(InputStream in) throws CRLException {
            throw new CRLException("CRLs are not supported");
        }

        public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
            throw new CRLException("CRLs are not supported");
        }

        private static CertificateFactory jdkFactory() throws CertificateException {
            try {
                return CertificateFactory.getInstance("X.509", "SUN");
            } catch (java.security.NoSuchProviderException e) {
                throw new CertificateException(e);
            }
        }
    }
}
