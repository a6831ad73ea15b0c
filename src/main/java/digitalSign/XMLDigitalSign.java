package digitalSign;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;
import digitalSign.utils.Utils;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * Clase para el manejo de firma digital en xml
 * </pre>
 *
 */
public class XMLDigitalSign extends DigitalSign {

	@Override
	public final byte[] signDocument(byte[] document) throws DocumentSignException {
		try {
			
			Document nonSignedDocument = Utils.ByteArrayToDocument(document);
			
			// The signature becomes a child of the root element, making it an enveloped signature.
			Node sigParent = nonSignedDocument.getDocumentElement();

			// Create a DOM XMLSignatureFactory that will be used to
			// generate the enveloped signature.
			XMLSignatureFactory sigFactory = XMLSignatureFactory.getInstance();

			// Create a Reference to the enveloped document (in this case
			// you are signing the whole document, so a URI of "" signifies
			// that, and also specify the configured digest algorithm and
			// the ENVELOPED Transform.
			String referenceURI = "";
			// The enveloped transform removes the Signature element from the digested content.
			// Without it, adding the signature under the root would invalidate its own digest.
			List transforms = Collections.singletonList(sigFactory.newTransform(
					Transform.ENVELOPED, (TransformParameterSpec) null));

			Reference ref = 
				sigFactory.newReference(referenceURI, sigFactory.newDigestMethod(
						Configuration.getInstance().getParameter("XML_DIGITAL_SIGNATURE_DIGEST_METHOD_NAME"), null),
						transforms, null, null);

			// Create the SignedInfo.
			SignedInfo signedInfo = sigFactory.newSignedInfo(
					sigFactory.newCanonicalizationMethod(
							CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS,
							(C14NMethodParameterSpec) null),
					sigFactory.newSignatureMethod(
							Configuration.getInstance().getParameter("XML_DIGITAL_SIGNATURE_ALGORITHM_NAME"), null),
					Collections.singletonList(ref));

			// Obtain the signer's private key.
			PrivateKey privateKey = signerKeyStoreStrategy.getSignerPrivateKey(alias);
			// A missing key is reported with its own configured message instead of failing inside
			// the signing call.
			if (privateKey == null) {
				throw new DocumentSignException(Configuration.getInstance().getMessage("SIGN_DOCUMENT_CERT_ERROR"));
			}
			
			DOMSignContext dsc = new DOMSignContext(privateKey, sigParent);
			
			// Create the KeyInfo containing the X509Data.
			KeyInfo ki = null;
			// Without KeyInfo the document carries no certificate, and verification then depends
			// on getSignerCertificateFromCA.
			if (includeCertificate) {
				KeyInfoFactory kif = sigFactory.getKeyInfoFactory();
				List x509Content = new ArrayList();
				x509Content.add(signerKeyStoreStrategy.getSignerCertificate(alias));
				X509Data xd = kif.newX509Data(x509Content);
				ki = kif.newKeyInfo(Collections.singletonList(xd));
			}
			
			// Create the XMLSignature (but don't sign it yet).
			XMLSignature signature = sigFactory.newXMLSignature(signedInfo, ki);

			// Marshal, generate, and sign the enveloped signature.
			signature.sign(dsc);

			// The same DOM, now holding the Signature element, is serialized.
			return Utils.DocumentToByteArray(nonSignedDocument);

		} catch (DocumentSignException ex) {
			// Rethrown unchanged so specific messages survive. Other exceptions get the generic
			// message, with the exception itself as the cause.
			throw ex;
		} catch (Exception ex) {
			throw new DocumentSignException(
					Configuration.getInstance().getMessage("SIGN_DOCUMENT_ERROR"), ex);
		}
	}

	@Override
	public final void verifyDigitalSignature(byte[] document, byte[] signature) throws DocumentSignException {
		// The signature argument is ignored, since the signature is always read from inside the
		// document. The certificate returned may be null.
		verifierKeyStoreStrategy.verifyCertificate(getSigningCertificate(document));
	}

	@Override
	public final CetificateInformationBean getSignerInformation(byte[] document) throws DocumentSignException {
		return verifierKeyStoreStrategy.getSignerInformation(getSigningCertificate(document));
	}
	
	/**
	 * Método para obtener el certificado firmador
	 * 
	 * @param document Arreglo de bytes del documento
	 * 
	 * @return X509Certificate Certificado firmador
	 * 
	 * @throws DocumentSignException
	 */
	private X509Certificate getSigningCertificate(byte[] document) throws DocumentSignException {
		try {
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance();
			
			// Extraction also validates the signature cryptographically, so reading signer
			// information fails on a tampered document.
			XMLSignature extractedSignature = extractXMLSignature(factory, document);
			
			if (extractedSignature.getKeyInfo() != null) {
				// Assumes the first KeyInfo entry is X509Data. Any other type causes a cast
				// failure, which is reported as the generic verification error.
				X509Data data = (X509Data) extractedSignature.getKeyInfo().getContent().get(0);
				List x509DataContent = data.getContent();
				for (Object xdCandidate : x509DataContent) {
					if (xdCandidate instanceof X509Certificate) {
						return (X509Certificate) xdCandidate;
					}
				}
			} else {
				return (X509Certificate) verifierKeyStoreStrategy.getSignerCertificateFromCA();
			}
			
			// Reached when KeyInfo has no X509Certificate entry, so callers receive null.
			return null;
			
		} catch (DocumentSignException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DocumentSignException(
					Configuration.getInstance().getMessage("VERIFY_DIGITAL_SIGNATURE_ERROR"), ex);
		}
	}
	
	/**
	 * Método para extraer y validar la firma desde el documento
	 * 
	 * @param factory XMLSignatureFactory
	 * @param document Arreglo de bytes del documento
	 * 
	 * @return XMLSignature firma extraída y validada
	 * 
	 * @throws DocumentSignException
	 */
	private XMLSignature extractXMLSignature(XMLSignatureFactory factory, byte[] document) throws DocumentSignException {
		try {
			
			Document signedDocument = Utils.ByteArrayToDocument(document);
			
			NodeList signatureNodes = signedDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");

			if (signatureNodes.getLength() == 0) {
				throw new DocumentSignException(
						Configuration.getInstance().getMessage("NO_SIGNATURE_ELEMENT_ERROR"));
			}
			
			// Siempre se toma la ultima firma.
			Node lastSignature = signatureNodes.item(signatureNodes.getLength() - 1);
			
			DOMValidateContext valContext = null;
			
			// When a CA certificate is configured, it is checked first and its public key
			// validates the signature. Otherwise the key is resolved from the signature through
			// X509KeySelector.
			Certificate signerCertificate = verifierKeyStoreStrategy.getSignerCertificateFromCA();
			if (signerCertificate != null) {
				verifierKeyStoreStrategy.verifyCertificate(signerCertificate);
				valContext = new DOMValidateContext(signerCertificate.getPublicKey(), lastSignature);
			} else {
				valContext = new DOMValidateContext(new X509KeySelector(), lastSignature);
			}
			
			XMLSignature extractedSignature = factory.unmarshalXMLSignature(valContext);

			// Validate the XMLSignature.
			boolean validationResult = extractedSignature.validate(valContext);

			// A failed cryptographic check is reported as a corrupt document rather than as a
			// certificate error.
			if (!validationResult) {
				throw new DocumentSignException(
						Configuration.getInstance().getMessage("CORRUPT_DOCUMENT"));
			}
			
			return extractedSignature;

		} catch (DocumentSignException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DocumentSignException(
					Configuration.getInstance().getMessage("VERIFY_DIGITAL_SIGNATURE_ERROR"), ex);
		}
	}
	
}
