/*
 * Supplies the key used to validate an XML signature. It walks the X509Data entries of the
 * signature's KeyInfo and returns the public key of the first certificate whose algorithm matches
 * the signature method URI. If no key matches, it throws. Purpose and context are not consulted.
 */
package digitalSign;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Obtiene la clave pública del certificado X509 incluido en el KeyInfo de la firma, cuyo algoritmo
 * corresponde al método de firma.
 */
public class X509KeySelector extends KeySelector {

    @Override
    public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method,
            XMLCryptoContext context) throws KeySelectorException {
        // A null KeyInfo goes straight to the exception at the end.
        if (keyInfo != null) {
            for (Object info : keyInfo.getContent()) {
                if (info instanceof X509Data) {
                    for (Object data : ((X509Data) info).getContent()) {
                        if (data instanceof X509Certificate) {
                            final PublicKey key = ((X509Certificate) data).getPublicKey();
                            // Certificates are tried in KeyInfo order, and the first match wins
                            // even when later ones would also fit.
                            if (algorithmFits(method.getAlgorithm(), key.getAlgorithm())) {
                                return new KeySelectorResult() {
                                    public Key getKey() {
                                        return key;
                                    }
                                };
                            }
                        }
                    }
                }
            }
        }
        // Reached when there is no KeyInfo, no X509Data, no certificate, or no certificate whose
        // key algorithm fits.
        throw new KeySelectorException("No key found");
    }

    // p.ej. "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256" corresponde a una clave RSA
    private static boolean algorithmFits(String signatureMethod, String keyAlgorithm) {
        String method = signatureMethod.toLowerCase();
        String key = keyAlgorithm.toLowerCase();
        // The '#' prefix keeps a DSA key ("#dsa-") from matching an "#ecdsa-" URI. EC keys report
        // "EC" while their URIs say "ecdsa", hence the second test. For example,
        // "...#ecdsa-sha256" with "EC" gives true.
        return method.contains("#" + key + "-") || (key.equals("ec") && method.contains("#ecdsa-"));
    }
}
