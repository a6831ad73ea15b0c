package digitalSign.verifierStrategy;

import digitalSign.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Clase encapsula el comportamiento del servicio OCSP para saber si un 
 * certificado ha sido revocado
 */
public final class OcspVerifierKeyStoreStrategy extends DefaultVerifierKeyStoreStrategy implements IVerifierKeyStoreStrategy {

    /**
     * Margen admitido entre el reloj del respondedor OCSP y el local (15 minutos)
     */
    private static final long CLOCK_SKEW = 15 * 60 * 1000;

    /**
     * Null or blank means no OCSP query, and isRevoke then uses the inherited check only.
     */
    private String urlOcspService;

    /**
     * Constructor
     *
     * @param certificateAuthorityPath Ruta del fichero con el certificado de la
     * CA
     * @param certificateAuthorityRevocationsPath Ruta del fichero que contiene
     * los certificados que han sido revocados
     * @param signerCertificateFromCAPath Ruta al fichero que contiene
     * información del certificado del firmante en el caso de que no estuviera
     * disponible
     * @param checkNonRepudiation Establece lógica de verificación de la firma
     * @param urlOcspService URL del servicio OCSP
     */
    public OcspVerifierKeyStoreStrategy(final String certificateAuthorityPath,
            final String certificateAuthorityRevocationsPath, final String signerCertificateFromCAPath,
            final boolean checkNonRepudiation, final Date fecha, final String urlOcspService) {
        super(certificateAuthorityPath, certificateAuthorityRevocationsPath, signerCertificateFromCAPath, checkNonRepudiation, fecha);
        this.urlOcspService = urlOcspService;
    }

    /**
     * Constructor
     *
     * @param certificateAuthorityTrustStorePath Ruta del fichero con el Trust
     * Store de la CA
     * @param certificateAuthorityTrustStorePassword Password que protege el
     * Trust Store de la CA
     * @param certificateAuthorityTrustStoreAlias Alias del certificado de la CA
     * en el Trust Store
     * @param certificateAuthorityRevocationsPath Ruta del fichero que contiene
     * los certificados que han sido revocados
     * @param signerCertificateFromCAPath Ruta al fichero que contiene
     * información del certificado del firmante en el caso de que no estuviera
     * disponible
     * @param checkNonRepudiation Establece lógica de verificación de la firma
     * @param urlOcspService URL del servicio OCSP
     */
    public OcspVerifierKeyStoreStrategy(final String certificateAuthorityTrustStorePath,
            final String certificateAuthorityTrustStorePassword, final String certificateAuthorityTrustStoreAlias,
            final String certificateAuthorityRevocationsPath, final String signerCertificateFromCAPath,
            final boolean checkNonRepudiation, final Date fecha, final String urlOcspService) {
        super(certificateAuthorityTrustStorePath, certificateAuthorityTrustStorePassword, certificateAuthorityTrustStoreAlias,
                certificateAuthorityRevocationsPath, signerCertificateFromCAPath, checkNonRepudiation, fecha);
        this.urlOcspService = urlOcspService;
    }

    /**
     * Averigua si un certificado ha sido revocado consultando un servicio OCSP
     *
     * @param caCert Certificado de la CA
     * @param certificate Certificado a verificar
     * @return true si ha sido revocado y false en caso contrario
     */
    @Override
    protected boolean isRevoke(final Certificate caCert, final X509Certificate certificate) {
        // Every outcome that is not a clear answer from a verified response falls back to the
        // inherited check, never to "not revoked".
        if (urlOcspService == null || urlOcspService.trim().equals("")) {
            return super.isRevoke(caCert, certificate);
        } else {
            try {
                // Adding a provider that is already installed does nothing, so calling this on
                // every check does not pile up providers.
                Security.addProvider(new BouncyCastleProvider());

                // The ID hashes the CA's name and key with SHA-1 and adds the serial number; the
                // response is matched against it below.
                final CertificateID id = new CertificateID(
                        new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()
                        .get(CertificateID.HASH_SHA1),
                        new X509CertificateHolder(caCert.getEncoded()),
                        certificate.getSerialNumber());

                // creates the  OCSP request
                final OCSPReqBuilder ocspPeticionBuilder = new OCSPReqBuilder();
                ocspPeticionBuilder.addRequest(id);
                // A random nonce ties the answer to this request: an answer made for an earlier one
                // carries another nonce.
                final byte[] random = new byte[16];
                new SecureRandom().nextBytes(random);
                final Extension nonce = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(random).getEncoded());
                ocspPeticionBuilder.setRequestExtensions(new Extensions(nonce));
                final OCSPReq ocspPeticion = ocspPeticionBuilder.build();
                final URL url = new URL(urlOcspService);
                final HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("Content-Type", "application/ocsp-request");
                con.setRequestProperty("Accept", "application/ocsp-response");
                // Output must be enabled before getOutputStream, and the request is then sent as a
                // POST body.
                con.setDoOutput(true);
                final OutputStream out = con.getOutputStream();
                final DataOutputStream dataOut
                        = new DataOutputStream(new BufferedOutputStream(out));
                dataOut.write(ocspPeticion.getEncoded());
                dataOut.flush();
                // Closing sends the whole request before the response is read.
                dataOut.close();

                // gets the response
                final InputStream in = (InputStream) con.getContent();
                byte[] bytes = Utils.streamToByteArray(in);
                final OCSPResp ocspResponse = new OCSPResp(bytes);

                //checks the result                
                final int ocspResponseStatus = ocspResponse.getStatus();
                // Only SUCCESSFUL carries certificate statuses. Error statuses such as tryLater go
                // to the fallback.
                if (OCSPResp.SUCCESSFUL == ocspResponseStatus) {
                    BasicOCSPResp basicOCSPResp = (BasicOCSPResp) ocspResponse.getResponseObject();
                    // The signature is checked before any status is read, so a response not signed
                    // by the CA or its delegated responder cannot report a certificate as good.
                    if (!isSignedByIssuerOrResponder(basicOCSPResp, caCert)) {
                        return super.isRevoke(caCert, certificate);
                    }
                    SingleResp[] responses = basicOCSPResp.getResponses();
                    // Only one certificate was asked about, so only a single answer carrying the
                    // same ID is accepted.
                    if (responses.length == 1 && id.equals(responses[0].getCertID())) {
                        final SingleResp resp = responses[0];
                        Object certStatus = resp.getCertStatus();
                        // Bouncy Castle represents GOOD as null, hence the identity comparison. An
                        // unknown status, or a GOOD answer that is not current, goes to the fallback.
                        if (certStatus == CertificateStatus.GOOD && isCurrent(basicOCSPResp, resp, nonce)) {
                            return false;
                        } else if (certStatus instanceof RevokedStatus) {
                            return true;
                        } else {
                            return super.isRevoke(caCert, certificate);
                        }
                    } else {
                        return super.isRevoke(caCert, certificate);
                    }
                } else {
                    return super.isRevoke(caCert, certificate);
                }

            } catch (Exception ex) {
                // ante cualquier error se recurre a la comprobación por defecto
                return super.isRevoke(caCert, certificate);
            }
        }
    }

    /**
     * Comprueba que la respuesta es actual: si trae nonce es el de la petición, y su intervalo de
     * validez (thisUpdate a nextUpdate, o solo thisUpdate si no trae nextUpdate) incluye el
     * momento actual, con el margen CLOCK_SKEW
     */
    private boolean isCurrent(final BasicOCSPResp basicOCSPResp, final SingleResp resp, final Extension nonce) {
        final Extension answeredNonce = basicOCSPResp.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        final Date until = resp.getNextUpdate() != null ? resp.getNextUpdate() : resp.getThisUpdate();
        final long now = System.currentTimeMillis();
        return (answeredNonce == null || answeredNonce.getExtnValue().equals(nonce.getExtnValue()))
                && resp.getThisUpdate().getTime() <= now + CLOCK_SKEW && until.getTime() >= now - CLOCK_SKEW;
    }

    /**
     * Comprueba que la respuesta OCSP está firmada por la CA o por un
     * respondedor autorizado por ella
     */
    private boolean isSignedByIssuerOrResponder(final BasicOCSPResp basicOCSPResp, final Certificate caCert) throws Exception {
        // Tries the CA key first, then any responder certificate in the response. A responder
        // counts only with the OCSP-signing extended key usage, validity now, a CA signature and a
        // response signature under its own key; all four must hold.
        final JcaContentVerifierProviderBuilder verifierBuilder = new JcaContentVerifierProviderBuilder().setProvider("BC");
        // If no verifier can be built from the CA key, the exception reaches isRevoke and leads to
        // the fallback.
        final ContentVerifierProvider caVerifier = verifierBuilder.build(caCert.getPublicKey());
        try {
            if (basicOCSPResp.isSignatureValid(caVerifier)) {
                return true;
            }
        } catch (Exception ex) {
            // se prueba con los certificados incluidos en la respuesta
        }
        // getCerts may be null when the response carries no certificates.
        final X509CertificateHolder[] certs = basicOCSPResp.getCerts();
        if (certs != null) {
            for (X509CertificateHolder responderCert : certs) {
                try {
                    final ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(responderCert.getExtensions());
                    // Validity is tested against the current date, not the date passed to the
                    // constructor.
                    if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
                            && responderCert.isValidOn(new Date())
                            && responderCert.isSignatureValid(caVerifier)
                            && basicOCSPResp.isSignatureValid(verifierBuilder.build(responderCert))) {
                        return true;
                    }
                } catch (Exception ex) {
                    // se continúa con el siguiente certificado
                }
            }
        }
        return false;
    }
}
