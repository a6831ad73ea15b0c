package digitalSign.verifierStrategy;

import configuration.Configuration;

import digitalSign.CetificateInformationBean;
import digitalSign.exceptions.DocumentSignException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Verifica el certificado del firmante contra la CA (un fichero, o una entrada de un Trust Store)
 * y la lista de revocación (CRL) de la CA.
 */
public class DefaultVerifierKeyStoreStrategy implements IVerifierKeyStoreStrategy {

    private String certificateAuthorityPath;
    private String certificateAuthorityTrustStorePath;
    private String certificateAuthorityTrustStorePassword;
    private String certificateAuthorityTrustStoreAlias;
    private String certificateAuthorityRevocationsPath;
    private String signerCertificateFromCAPath;
    private boolean checkNonRepudiation;
    private Date fecha;

    /**
     * @param certificateAuthorityPath Ruta del fichero con el certificado de la CA
     * @param certificateAuthorityRevocationsPath Ruta del fichero CRL con los certificados revocados
     * @param signerCertificateFromCAPath Ruta del fichero con el certificado del firmante
     * @param checkNonRepudiation Exige que el certificado tenga el uso de no repudio
     * @param fecha Fecha en la que el certificado debe estar vigente
     */
    public DefaultVerifierKeyStoreStrategy(String certificateAuthorityPath, String certificateAuthorityRevocationsPath,
            String signerCertificateFromCAPath, boolean checkNonRepudiation, Date fecha) {
        this.certificateAuthorityPath = certificateAuthorityPath;
        this.certificateAuthorityRevocationsPath = certificateAuthorityRevocationsPath;
        this.signerCertificateFromCAPath = signerCertificateFromCAPath;
        this.checkNonRepudiation = checkNonRepudiation;
        this.fecha = fecha;
    }

    /**
     * @param certificateAuthorityTrustStorePath Ruta del Trust Store (JKS) de la CA
     * @param certificateAuthorityTrustStorePassword Password del Trust Store
     * @param certificateAuthorityTrustStoreAlias Alias del certificado de la CA en el Trust Store
     */
    public DefaultVerifierKeyStoreStrategy(String certificateAuthorityTrustStorePath, String certificateAuthorityTrustStorePassword,
            String certificateAuthorityTrustStoreAlias, String certificateAuthorityRevocationsPath,
            String signerCertificateFromCAPath, boolean checkNonRepudiation, Date fecha) {
        this(null, certificateAuthorityRevocationsPath, signerCertificateFromCAPath, checkNonRepudiation, fecha);
        this.certificateAuthorityTrustStorePath = certificateAuthorityTrustStorePath;
        this.certificateAuthorityTrustStorePassword = certificateAuthorityTrustStorePassword;
        this.certificateAuthorityTrustStoreAlias = certificateAuthorityTrustStoreAlias;
    }

    @Override
    public Certificate getSignerCertificateFromCA() throws DocumentSignException {
        if (isBlank(signerCertificateFromCAPath)) {
            return null;
        }
        return readCertificate(signerCertificateFromCAPath, "GET_CERTIFICATE_ERROR");
    }

    @Override
    public void verifyCertificate(Certificate signerCertificateFromCA) throws DocumentSignException {
        X509Certificate certificate = x509(signerCertificateFromCA);
        try {
            certificate.checkValidity(fecha);
        } catch (Exception ex) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("CERTIFICATE_NOT_VALID_ERROR"), ex);
        }
        Certificate ca = getCertificateAuthority();
        try {
            certificate.verify(ca.getPublicKey());
        } catch (Exception ex) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("CERTIFICATE_NOT_SIGNED_BY_CA_ERROR"), ex);
        }
        // keyUsage[1] es nonRepudiation
        if (checkNonRepudiation && (certificate.getKeyUsage() == null || !certificate.getKeyUsage()[1])) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("NON_REPUDIATION_ERROR"));
        }
        if (isRevoke(ca, certificate)) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("CERTIFICATE_REVOKED_ERROR"));
        }
    }

    /**
     * Consulta la CRL del fichero configurado (sin fichero no hay revocados). Una CRL que no se puede
     * leer o que no está firmada por la CA no es fiable, y el certificado se da por revocado.
     */
    protected boolean isRevoke(Certificate ca, X509Certificate certificate) {
        if (isBlank(certificateAuthorityRevocationsPath)) {
            return false;
        }
        try (InputStream in = new FileInputStream(certificateAuthorityRevocationsPath)) {
            CRL crl = CertificateFactory.getInstance("X.509").generateCRL(in);
            ((X509CRL) crl).verify(ca.getPublicKey());
            return crl.isRevoked(certificate);
        } catch (Exception ex) {
            return true;
        }
    }

    @Override
    public CetificateInformationBean getSignerInformation(Certificate signerCert) throws DocumentSignException {
        X509Certificate certificate = x509(signerCert);
        return new CetificateInformationBean(certificate.getIssuerDN().getName(), certificate.getSubjectDN().getName());
    }

    /**
     * @param signerSubject Ruta del fichero con el certificado
     */
    @Override
    public CetificateInformationBean getSignerInformation(String signerSubject) throws DocumentSignException {
        return getSignerInformation(readCertificate(signerSubject, "GET_CERTIFICATE_ERROR"));
    }

    // Certificado de la CA: del Trust Store por su alias, o del fichero de la CA
    private Certificate getCertificateAuthority() throws DocumentSignException {
        if (isBlank(certificateAuthorityTrustStorePath)) {
            return readCertificate(certificateAuthorityPath, "CA_CERTIFICATE_ERROR");
        }
        try (InputStream in = new FileInputStream(certificateAuthorityTrustStorePath)) {
            KeyStore trustStore = KeyStore.getInstance(Configuration.getInstance().getParameter("JKS_KEYSTORE_TYPE"));
            trustStore.load(in, certificateAuthorityTrustStorePassword == null ? null : certificateAuthorityTrustStorePassword.toCharArray());
            Certificate ca = trustStore.getCertificate(certificateAuthorityTrustStoreAlias);
            if (ca == null) {
                throw new DocumentSignException(Configuration.getInstance().getMessage("CA_CERTIFICATE_ERROR"));
            }
            return ca;
        } catch (DocumentSignException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("CA_CERTIFICATE_ERROR"), ex);
        }
    }

    // Lee un certificado X.509 en formato PEM o DER; si no puede, el error es el mensaje indicado
    private static Certificate readCertificate(String path, String errorMessage) throws DocumentSignException {
        try (InputStream in = new FileInputStream(path)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (Exception ex) {
            throw new DocumentSignException(Configuration.getInstance().getMessage(errorMessage), ex);
        }
    }

    // El certificado como X.509; si no hay certificado (o no es X.509), NO_CERTIFICATE_ERROR
    private static X509Certificate x509(Certificate certificate) throws DocumentSignException {
        if (!(certificate instanceof X509Certificate)) {
            throw new DocumentSignException(Configuration.getInstance().getMessage("NO_CERTIFICATE_ERROR"));
        }
        return (X509Certificate) certificate;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
