package digitalSign;

import digitalSign.exceptions.DocumentSignException;
import digitalSign.signerStrategy.DefaultSignerKeyStoreStrategy;
import digitalSign.signerStrategy.ISignerKeyStoreStrategy;
import digitalSign.signerStrategy.TokenSignerKeyStoreStrategy;
import digitalSign.utils.Codecs;
import digitalSign.utils.Utils;
import digitalSign.verifierStrategy.IVerifierKeyStoreStrategy;
import digitalSign.verifierStrategy.OcspVerifierKeyStoreStrategy;

import java.util.Date;

/**
 * <pre>
 * Firma digital o electrónica de documentos (PDF o XML).
 * </pre>
 *
 */
public class ServerSideSign {
	
	/**
	 * Passed to every implementation through setIncludeCertificate when signing, whatever the
	 * class name, not only for XML.
	 */
	private boolean includeXMLSignerCertificate;
	private boolean xmlNamespaceAware = true;
	/**
	 * Starts at 0 and is handed to every implementation on signing, so an unset level is sent as 0
	 * rather than skipped.
	 */
	private int pdfCertificationLevel;
	
	public boolean isIncludeXMLSignerCertificate() {
		return includeXMLSignerCertificate;
	}

	public void setIncludeXMLSignerCertificate(
			boolean includeXMLSignerCertificate) {
		this.includeXMLSignerCertificate = includeXMLSignerCertificate;
	}

	public void setXmlNamespaceAware(boolean xmlNamespaceAware) {
		this.xmlNamespaceAware = xmlNamespaceAware;
	}
	
	public int getPdfCertificationLevel() {
		return pdfCertificationLevel;
	}

	public void setPdfCertificationLevel(int pdfCertificationLevel) {
		this.pdfCertificationLevel = pdfCertificationLevel;
	}

	/**
	 * Método que lee y verifica uno o mas certificados digitales de una firma 
	 *  
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 *  
	 * @param keyStorePath Localización del repositorio cacerts que contiene los certificados publicos. 
	 * Dicho archivo debe estar en formato JKS. Ubicación física del archivo en el servidor
	 * 
	 * @param keyStorePassword Clave del almacén de certificados de la JRE, repositorio cacerts.
	 * 
	 * @param ocspUrl WebService para la consulta de vigencia de los certificados digitales
	 * 
	 * @param alias Alias del certificado a consultar. Si existen varios se pueden separar por :
	 * 
	 * @param documentPath Nombre, path y extensión del archivo a leer o verificar, dependiendo del tipo.
	 *  
	 * @param signaturePath Nombre, path y extensión del archivo con la firma.
	 *  
	 * @param checkRevocation Valida si debe consultar la vigencia de los certificados.
	 * 
	 * @param validationDate Fecha contra la cual se va a verificar la vigencia de los certificados digitales.
	 * 
	 * @return OK si se verificó satisfactoriaente o mensaje de error
	 */
	public String verifyDigitalSignature(String className, String keyStorePath, String keyStorePassword, String ocspUrl, String alias,
			String documentPath, String signaturePath, boolean checkRevocation, Date validationDate) {
		
		try {
		
			// The embedded formats match case-insensitively and read the document from
			// signaturePath, ignoring documentPath. Any other class name is treated as detached.
			// className must not be null, because the resulting NullPointerException is not caught
			// here.
			if (className.equalsIgnoreCase("digitalSign.PDFDigitalSign") || className.equalsIgnoreCase("digitalSign.XMLDigitalSign")) {
				
				byte[] documentBytes = Utils.loadByteArrayFromFile(signaturePath);
				//llamada modularizada a buscar cetificados
				verifyDigitalSignatureInt(className, new OcspVerifierKeyStoreStrategy(keyStorePath, keyStorePassword, alias, checkRevocation, validationDate, ocspUrl),
						documentBytes, null);
			
			} else {
				
				// Detached case: the content comes from documentPath and the signature file is
				// optional.
				byte[] documentBytes = Utils.loadByteArrayFromFile(documentPath);
				byte[] signatureBytes = null;
				// A null or blank path leaves signatureBytes null, and the implementation receives
				// null rather than an empty array.
				if (signaturePath != null && !signaturePath.trim().equals("")) {
					signatureBytes = Utils.loadByteArrayFromFile(signaturePath);
				}
				//llamada modularizada a buscar cetificados
				verifyDigitalSignatureInt(className, new OcspVerifierKeyStoreStrategy(keyStorePath, keyStorePassword, alias, checkRevocation, validationDate, ocspUrl), 
						documentBytes, signatureBytes);
				
			}
			
		} catch (DocumentSignException ex) {
			// Failures come back as the exception message instead of being thrown, so callers must
			// compare the result with "OK". Only DocumentSignException is turned into a message
			// here; other runtime exceptions still propagate.
			return ex.getMessage();
		}
		
		return "OK";
		
	}
	
	/**
	 * Método que firma digitalmente documentos
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 * 
	 * @param keyStorePath Localización del repositorio JKS (keystore) que contiene el certificado y la llave privada de quien va a firmar.
	 * Ubicación física del archivo en el servidor.
	 * 
	 * @param keyStorePassword Clave del almacén de certificados de la JRE.  Keystore, es almacen de claves y certificados
	 * 
	 * @param alias Alias del certificado que se va a usar para firmar.
	 * 
	 * @param inputPath Nombre, path y extensión del archivo a firmar digitalmente.
	 * 
	 * @param outputPath Nombre, path y extensión del archivo firmado.
	 * 
	 * @return OK si firmó el documento o archivo correctamente o mensaje de error.
	 */
	public String signDocument(String className, String keyStorePath, String keyStorePassword, String alias, String inputPath, String outputPath) {
		
		ISignerKeyStoreStrategy keyStoreStrategy = null;
		
		try {
			byte[] documentBytes = Utils.loadByteArrayFromFile(inputPath);
			
			// A non-blank path selects a file keystore. A null or blank path selects the token
			// strategy, which receives only the password.
			if (keyStorePath != null && !keyStorePath.trim().equals("")) {
				keyStoreStrategy = new DefaultSignerKeyStoreStrategy(keyStorePath, keyStorePassword);
			} else {
				keyStoreStrategy = new TokenSignerKeyStoreStrategy(keyStorePassword);
			}
			
			// The output file is written only after signing succeeds, so a failed signature leaves
			// outputPath untouched by this call.
			Utils.writeFileFromByteArray(outputPath, signDocumentInt(className, alias, keyStoreStrategy, documentBytes));
			
			// The strategy must be closed on both the success path and the error path. It is
			// closed only after the output has been written.
			keyStoreStrategy.close();
			
		} catch (DocumentSignException ex) {
			// A failure while closing is caught so that the original signing error is the message
			// returned.
			try {
				if (keyStoreStrategy != null) {
					keyStoreStrategy.close();
				}
			} catch (DocumentSignException ex2) {
				System.out.println("DocumentSignException ex2");
			}
			return ex.getMessage();
		}
		
		return "OK";
	}
	
	/**
	 * Método que lee y verifica uno o mas certificados digitales de una firma y lee el documento firmado 
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 *  
	 * @param keyStorePath Localización del repositorio cacerts que contiene los certificados de la cadena de confianza. 
	 * Dicho archivo debe estar en formato JKS. Ubicación física del archivo en el servidor
	 * 
	 * @param keyStorePassword Clave del almacén de certificados de la JRE, repositorio cacerts.
	 * 
	 * @param ocspUrl WebService para la consulta de vigencia de los certificados digitales
	 * 
	 * @param alias Alias del certificado a consultar. Si existen varios se pueden separar por :
	 * 
	 * @param documentBase64 Contenido del documento firmado en Base 64.
	 *  
	 * @param signatureBase64 En el caso de las firmas independientes contiene el documento a verificar en Base 64.
	 *  
	 * @param checkRevocation Valida si debe consultar la vigencia de los certificados.
	 * 
	 * @param validationDate Fecha contra la cual se va a verificar la vigencia de los certificados digitales.
	 * 
	 * @return OK si se verificó satisfactoriaente o mensaje de error
	 */
	public String verifyDigitalSignatureEncodedIn64(String className, String keyStorePath, String keyStorePassword, String ocspUrl, String alias,
			String documentBase64, String signatureBase64, boolean checkRevocation, Date validationDate) {
		try {
		
			if (className.equalsIgnoreCase("digitalSign.PDFDigitalSign") || className.equalsIgnoreCase("digitalSign.XMLDigitalSign")) {
				
				// Same branching as the file-based overload: for the embedded formats,
				// signatureBase64 holds the signed document and documentBase64 is ignored.
				byte[] documentBytes = Codecs.base64Decode64(signatureBase64, "UTF-8");
				//llamada modularizada a buscar cetificados
				verifyDigitalSignatureInt(className, new OcspVerifierKeyStoreStrategy(keyStorePath, keyStorePassword, alias, checkRevocation, validationDate, ocspUrl),
						documentBytes, null);
			
			} else {
				
				byte[] documentBytes = Codecs.base64Decode64(documentBase64, "UTF-8");
				byte[] signatureBytes = null;
				// A null or blank value leaves the detached signature null.
				if (signatureBase64 != null && !signatureBase64.trim().equals("")) {
					signatureBytes = Codecs.base64Decode64(signatureBase64, "UTF-8");
				}
				//llamada modularizada a buscar cetificados
				verifyDigitalSignatureInt(className, new OcspVerifierKeyStoreStrategy(keyStorePath, keyStorePassword, alias, checkRevocation, validationDate, ocspUrl), 
						documentBytes, signatureBytes);
				
			}
			
		} catch (DocumentSignException ex) {
			return ex.getMessage();
		}
		
		return "OK";
		
	}
	
	/**
	 * Método que firma digitalmente documentos
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 * 
	 * @param keyStorePath Localización del repositorio JKS (keystore) que contiene el certificado y la llave privada de quien va a firmar.
	 * Ubicación física del archivo en el servidor.
	 * 
	 * @param keyStorePassword Clave del almacén de certificados de la JRE.  Keystore, es almacen de claves y certificados
	 * 
	 * @param alias Alias del certificado que se va a usar para firmar.
	 * 
	 * @param documentBase64 Contenido del documento a firmar digitalmente en Base 64.
	 * 
	 * @param signedDocumentBase64 En este parametro se devuelve el contenido del documento firmado en Base 64.
	 * 
	 * @return OK si firmó el documento o archivo correctamente o mensaje de error.
	 */
	public String signDocumentEncodedIn64(String className, String keyStorePath, String keyStorePassword, String alias, String documentBase64, String[] signedDocumentBase64) { 
		
		ISignerKeyStoreStrategy keyStoreStrategy = null;
		
		try {
			byte[] documentBytes = Codecs.base64Decode64(documentBase64, "UTF-8");
			
			if (keyStorePath != null && !keyStorePath.trim().equals("")) {
				keyStoreStrategy = new DefaultSignerKeyStoreStrategy(keyStorePath, keyStorePassword);
			} else {
				keyStoreStrategy = new TokenSignerKeyStoreStrategy(keyStorePassword);
			}
			
			// Out-parameter: the caller must pass an array with at least one slot, and only index
			// 0 is written. On failure the array is left as it was.
			signedDocumentBase64[0] = Codecs.base64Encode64(signDocumentInt(className, alias, keyStoreStrategy, documentBytes), "UTF-8");
			
			keyStoreStrategy.close();
			
		} catch (DocumentSignException ex) {
			try {
				if (keyStoreStrategy != null) {
					keyStoreStrategy.close();
				}
			} catch (DocumentSignException ex2) {}
			return ex.getMessage();
		}
		
		return "OK";
	}

	
	/**
	 * Método que obtiene la información de firmante de un documento; como no se firma nada no requiere certificado digital
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 * 
	 * @param documentPath Nombre, path y extensión del archivo a leer.
	 * 
	 * @return La información del firmante. 
	 */
	public CetificateInformationBean getSignerInformation(String className, String documentPath) {
		CetificateInformationBean cetificateInformationBean = null;
		try {
			//solo lectura, no requiere certificado digital
			cetificateInformationBean = getSignerInformationInt(className, new OcspVerifierKeyStoreStrategy("", "", "", false, new Date(), ""), Utils.loadByteArrayFromFile(documentPath));
		} catch (DocumentSignException ex) {
			// On failure the caller receives a bean built from two empty strings instead of an
			// exception.
			return new CetificateInformationBean("", "");
		}
		return cetificateInformationBean;
	}
	
	/**
	 * Método que obtiene la información de firmante de un documento; como no se firma nada no requiere certificado digital
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 * 
	 * @param documentBase64 Contenido del documento firmado digitalmente en Base 64.
	 * 
	 * @return La información del firmante.
	 */
	public CetificateInformationBean getSignerInformationEncodedIn64(String className, String documentBase64) {
		CetificateInformationBean cetificateInformationBean = null;
		try {
			//solo lectura, no requiere certificado digital
			cetificateInformationBean = getSignerInformationInt(className, new OcspVerifierKeyStoreStrategy("", "", "", false, new Date(), ""), 
					Codecs.base64Decode64(documentBase64, "UTF-8"));
		} catch (DocumentSignException ex) {
			return new CetificateInformationBean("", "");
		}
		return cetificateInformationBean;
	}
	
	/**
	 * Método que obtiene la información de firmante de un certificado digital
	 * 
	 * @param certificateText Contenido del certificado en texto.
	 * 
	 * @return La información del firmante.
	 */
	public CetificateInformationBean getSignerInformation(String certificateText) {
		CetificateInformationBean cetificateInformationBean = null;
		try {
			// Same read-only strategy as the document overloads, applied directly to certificate
			// text.
			OcspVerifierKeyStoreStrategy vks = new OcspVerifierKeyStoreStrategy("", "", "", false, new Date(), "");
			cetificateInformationBean = vks.getSignerInformation(certificateText);
		} catch (DocumentSignException ex) {
			return new CetificateInformationBean("", "");
		}
		return cetificateInformationBean;
	}
	
	/**
	 * Método que obtiene caracteres convertidos a Base 64
	 * 
	 * @param text Texto a convertir a Base 64.
	 * 
	 * @return El text convertido a Base 64.
	 */
	public String EncodeBase64(String text) {
		// The text is turned into bytes with UTF-8 before encoding, so DecodeBase64 must use the
		// same charset to round-trip.
		return Codecs.base64Encode(text, "UTF-8");
	}
	
	/**
	 * Método que obtiene caracteres tomados desde un texto convertido a Base 64.
	 * 
	 * @param textInBase64 Texto convertido a Base 64 de donde tomar los caracteres.
	 * 
	 * @return Los caracteres convertidos a texto desde el Base 64.
	 */
	public String DecodeBase64(String textInBase64) {
		return Codecs.base64Decode(textInBase64, "UTF-8");
	}

	
	/**
	 * Método para obtener la información del firmante de un documento
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 * 
	 * @param strategy IVerifierKeyStoreStrategy
	 * 
	 * @param documentBytes Arreglo de bytes del documento a verificar
	 * 
	 * @return CetificateInformationBean información del firmante
	 * 
	 * @throws DocumentSignException
	 */
	private CetificateInformationBean getSignerInformationInt(String className, IVerifierKeyStoreStrategy strategy, byte[] documentBytes) throws DocumentSignException {
		try {
			DigitalSign d = newDigitalSign(className);
			d.setVerifierKeyStoreStrategy(strategy);
			return d.getSignerInformation(documentBytes);
		} catch (Exception e) {
			// Every failure, including a DocumentSignException from the implementation, is
			// rewrapped. The new exception keeps the original message and the original's cause,
			// not the original exception itself.
			throw new DocumentSignException(e.getMessage(), e.getCause());
		}
	}
	
	/**
	 * Método para verificar la firma digital dependiendo del tipo de documento
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 * 
	 * @param strategy IVerifierKeyStoreStrategy
	 * 
	 * @param documentBytes Arreglo de bytes del documento a verificar
	 * 
	 * @param signatureBytes Arreglo de bytes de la firma si el documento lo requiere
	 * 
	 * @throws DocumentSignException
	 */
	private void verifyDigitalSignatureInt(String className, IVerifierKeyStoreStrategy strategy, 
			byte[] documentBytes, byte[] signatureBytes) throws DocumentSignException {
		
		DigitalSign d = null;
		// Only creation and configuration are wrapped. A DocumentSignException from
		// verifyDigitalSignature below propagates with its own message.
		try {
			d = newDigitalSign(className);
			d.setVerifierKeyStoreStrategy(strategy);
		} catch (Exception e) {
			throw new DocumentSignException(e.getMessage(), e.getCause());
		}
			
		if (d != null) {
			d.verifyDigitalSignature(documentBytes, signatureBytes);
		}
		
	}
	
	/**
	 * Método para firmar el documento
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 * 
	 * @param alias Alias del certificado que se va a usar para firmar.
	 * 
	 * @param keyStoreStrategy ISignerKeyStoreStrategy
	 * 
	 * @param documentBytes Arreglo de bytes del documento
	 * 
	 * @return byte[] Arreglo de bytes del documento firmado
	 * 
	 * @throws DocumentSignException
	 */
	private byte[] signDocumentInt(String className, String alias, ISignerKeyStoreStrategy keyStoreStrategy, byte[] documentBytes) throws DocumentSignException {
		
		try {
			// Every setting must be applied before signDocument, which reads them. Each call
			// builds a new instance, so settings never leak between requests.
			DigitalSign d = newDigitalSign(className);
			d.setAlias(alias);
			d.setIncludeCertificate(includeXMLSignerCertificate);
			d.setPdfCertificationLevel(pdfCertificationLevel);
			d.setSignerKeyStoreStrategy(keyStoreStrategy);
			return d.signDocument(documentBytes);
		} catch (Exception e) {
			throw new DocumentSignException(e.getMessage(), e.getCause());
		}
		
	}
	
	/**
	 * Crea la implementación de firma digital indicada, que debe extender DigitalSign
	 * 
	 * @param className Nombre de la clase que implementa la firma digital
	 * 
	 * @return DigitalSign instancia de la implementación
	 * 
	 * @throws Exception
	 */
	private DigitalSign newDigitalSign(String className) throws Exception {
		// The class is loaded without running its static initializers, through this class's
		// loader. asSubclass rejects any name that does not extend DigitalSign with a
		// ClassCastException. newInstance needs an accessible no-argument constructor, and class
		// initialization happens at that point.
		Class<? extends DigitalSign> type = Class.forName(className, false, ServerSideSign.class.getClassLoader())
				.asSubclass(DigitalSign.class);
		return type.newInstance();
	}
	
	/**
	 * Método que lee y verifica uno o mas certificados digitales de una firma 
	 *  
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 *  
	 * @param keyStorePath Localización del repositorio cacerts que contiene los certificados públicos. 
	 * Dicho archivo debe estar en formato JKS. Ubicación física del archivo en el servidor
	 * 
	 * @param keyStorePassword Clave del almacén de certificados de la JRE, repositorio cacerts.
	 * 
	 * @param trustStorePath Localización del truststore que contiene los certificados de la cadena de confianza. 
	 * Dicho archivo debe estar en formato JKS. Ubicación física del archivo en el servidor
	 * 
	 * @param trustStorePassword Clave del truststore, repositorio cacerts.
	 * 
	 * @param ocspUrl WebService para la consulta de vigencia de los certificados digitales
	 * 
	 * @param alias Alias del certificado a consultar. Si existen varios se pueden separar por :
	 * 
	 * @param documentPath Nombre, path y extensión del archivo a leer o verificar, dependiendo del tipo.
	 * @param signaturePath Nombre, path y extensión del archivo con la firma.
	 * @param checkRevocation Valida si debe consultar la vigencia de los certificados.
	 * @param validationDate Fecha contra la cual se va a verificar la vigencia de los certificados digitales.
	 * @return OK si se verificó satisfactoriaente o mensaje de error
	 */
	public String verifyDigitalSignatureTrustStore(String className, String keyStorePath, String keyStorePassword, String trustStorePath, 
			String trustStorePassword, String ocspUrl, String alias, String documentPath, String signaturePath, boolean checkRevocation, Date validationDate) {
		
		try {
		
			// Same rule as the other overloads: the embedded formats read signaturePath, and the
			// strategy also receives the separate truststore.
			if (className.equalsIgnoreCase("digitalSign.PDFDigitalSign") || className.equalsIgnoreCase("digitalSign.XMLDigitalSign")) {
				
				byte[] documentBytes = Utils.loadByteArrayFromFile(signaturePath);
				//llamada modularizada a buscar cetificados
				verifyDigitalSignatureInt(className, new OcspVerifierKeyStoreStrategy(keyStorePath, keyStorePassword, trustStorePath, trustStorePassword, 
						alias, checkRevocation, validationDate, ocspUrl), documentBytes, null);
			
			} else {
				
				byte[] documentBytes = Utils.loadByteArrayFromFile(documentPath);
				byte[] signatureBytes = null;
				// A null or blank path leaves the detached signature null.
				if (signaturePath != null && !signaturePath.trim().equals("")) {
					signatureBytes = Utils.loadByteArrayFromFile(signaturePath);
				}
				//llamada modularizada a buscar cetificados
				verifyDigitalSignatureInt(className, new OcspVerifierKeyStoreStrategy(keyStorePath, keyStorePassword, trustStorePath, trustStorePassword, 
						alias, checkRevocation, validationDate, ocspUrl), documentBytes, signatureBytes);
				
			}
			
		} catch (DocumentSignException ex) {
			// As with the other entry points, only DocumentSignException becomes a returned
			// message.
			return ex.getMessage();
		}
		
		return "OK";
		
	}
	
	/**
	 * Método que lee y verifica uno o mas certificados digitales de una firma y lee el documento firmado 
	 * 
	 * @param className Nombre de la clase que implementa la firma digital, por ejemplo 
	 * digitalSign.PDFDigitalSign o digitalSign.XMLDigitalSign
	 *  
	 * @param keyStorePath Localización del repositorio cacerts que contiene los certificados públicos. 
	 * Dicho archivo debe estar en formato JKS. Ubicación física del archivo en el servidor
	 * 
	 * @param keyStorePassword Clave del almacén de certificados de la JRE, repositorio cacerts.
	 * 
	 * @param trustStorePath Localización del truststore que contiene los certificados de la cadena de confianza. 
	 * Dicho archivo debe estar en formato JKS. Ubicación física del archivo en el servidor
	 * 
	 * @param trustStorePassword Clave del almacén de certificados de la JRE, truststore.
	 * 
	 * @param ocspUrl WebService para la consulta de vigencia de los certificados digitales
	 * 
	 * @param alias Alias del certificado a consultar. Si existen varios se pueden separar por :
	 * 
	 * @param documentBase64 Contenido del documento firmado en Base 64.
	 *  
	 * @param signatureBase64 En el caso de las firmas independientes contiene el documento a verificar en Base 64.
	 *  
	 * @param checkRevocation Valida si debe consultar la vigencia de los certificados.
	 * 
	 * @param validationDate Fecha contra la cual se va a verificar la vigencia de los certificados digitales.
	 * 
	 * @return OK si se verificó satisfactoriaente o mensaje de error
	 */
	public String verifyDigitalSignatureTrustStoreEncodedIn64(String className, String keyStorePath, String keyStorePassword, String trustStorePath, String trustStorePassword, String ocspUrl, String alias,
			String documentBase64, String signatureBase64, boolean checkRevocation, Date validationDate) {
		try {
		
			// For the embedded formats, signatureBase64 carries the signed document and
			// documentBase64 is ignored.
			if (className.equalsIgnoreCase("digitalSign.PDFDigitalSign") || className.equalsIgnoreCase("digitalSign.XMLDigitalSign")) {
				
				byte[] documentBytes = Codecs.base64Decode64(signatureBase64, "UTF-8");
				//llamada modularizada a buscar cetificados
				verifyDigitalSignatureInt(className, new OcspVerifierKeyStoreStrategy(keyStorePath, keyStorePassword, trustStorePath, trustStorePassword, 
						alias, checkRevocation, validationDate, ocspUrl), documentBytes, null);
			
			} else {
				
				byte[] documentBytes = Codecs.base64Decode64(documentBase64, "UTF-8");
				byte[] signatureBytes = null;
				// A null or blank value leaves the detached signature null.
				if (signatureBase64 != null && !signatureBase64.trim().equals("")) {
					signatureBytes = Codecs.base64Decode64(signatureBase64, "UTF-8");
				}
				//llamada modularizada a buscar cetificados
				verifyDigitalSignatureInt(className, new OcspVerifierKeyStoreStrategy(keyStorePath, keyStorePassword, trustStorePath, trustStorePassword,
						alias, checkRevocation, validationDate, ocspUrl), documentBytes, signatureBytes);
				
			}
			
		} catch (DocumentSignException ex) {
			return ex.getMessage();
		}
		
		return "OK";
		
	}
	
}
