/*
 * Shared base for keystore-backed signer lookups. A subclass supplies the KeyStore through
 * getKeyStore, and initKeyStore stores it once. The public methods then read keys and certificates
 * from that keystore using the same password. A null or blank alias is resolved to the first alias
 * that yields a key. close clears the keystore and the password, so any later lookup ends in a
 * DocumentSignException.
 */
package digitalSign.signerStrategy;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class AbstractSignerKeyStoreStrategy implements ISignerKeyStoreStrategy {
	private KeyStore keyStore;
	protected String signerInfoPass;

	public AbstractSignerKeyStoreStrategy(String signerInfoPass) {
		this.signerInfoPass = signerInfoPass;
	}

	/**
	 * An IOException is reported with the wrong-password message. Any other failure is reported
	 * with the private-key message, including a ClassCastException when the entry is not a private
	 * key.
	 */
	public final PrivateKey getSignerPrivateKey(String signerAlias) throws DocumentSignException{
		try {
			char[] password = signerInfoPass.toCharArray();
			return (PrivateKey) keyStore.getKey(getAlias(keyStore, signerAlias), password);
		} catch (IOException ex) {
			throw new DocumentSignException(Configuration.getInstance().getMessage("WRONG_PASSWORD_ERROR"), ex);
		} catch (Exception ex) {
			throw new DocumentSignException(Configuration.getInstance().getMessage("GET_PRIVATE_KEY_ERROR"), ex);
		}
	}
	
	public final Certificate getSignerCertificate(String signerAlias) throws DocumentSignException {
		try {
			return keyStore.getCertificate(getAlias(keyStore, signerAlias));
		} catch (IOException ex) {
			throw new DocumentSignException(Configuration.getInstance().getMessage("WRONG_PASSWORD_ERROR"), ex);			
		} catch (Exception ex) {
			throw new DocumentSignException(Configuration.getInstance().getMessage("GET_CERTIFICATE_ERROR"), ex);
		}
	}
	
	/**
	 * Only aliases whose entry yields a non-null private key under the shared password are listed.
	 * Each is paired with the value of the first subject component, so "CN=Signer, O=Org" gives
	 * "Signer". A failure on any single entry aborts the whole list.
	 */
	public List<KeyStoreCetificateBean> listKeyStoreCetificateBean() throws DocumentSignException {
		List<KeyStoreCetificateBean> certificates = new ArrayList<>();
		try {
			Enumeration<String> as = keyStore.aliases();
			while(as.hasMoreElements()) {
				String alias = as.nextElement();
				char[] password = signerInfoPass.toCharArray();
				PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, password);
				if(privateKey!=null) {
					X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
					String[] aux = cert.getSubjectDN().getName().split(",");
					String cn = aux[0].trim().split("=")[1];
					certificates.add(new KeyStoreCetificateBean(alias, cn));
				}
			}
			return certificates;
		} catch (Exception ex) {
			throw new DocumentSignException(Configuration.getInstance().getMessage("GET_PRIVATE_KEY_ERROR"), ex);
		}		
	}
	
	public void close() throws DocumentSignException {
		keyStore = null;
		signerInfoPass = null;
	}	
	
	/**
	 * Subclasses call this from their constructor after setting any fields that getKeyStore reads;
	 * until then keyStore is null.
	 */
	protected final void initKeyStore() throws DocumentSignException {
		keyStore = getKeyStore(signerInfoPass);
	}
	
	protected abstract KeyStore getKeyStore(String signerInfoPass) throws DocumentSignException;
	
	/**
	 * A non-blank alias is returned unchanged, even if the keystore lacks it. Otherwise aliases
	 * are scanned in enumeration order, and the first one whose key is non-null and loads without
	 * an exception is returned, or null if none does.
	 */
	private String getAlias(KeyStore keyStore, String signerAlias) throws Exception {
		if (signerAlias == null || signerAlias.trim().equals("")) {
			Enumeration<String> enume = keyStore.aliases();
			signerAlias = null;
			while (signerAlias == null && enume.hasMoreElements()) {
				signerAlias = enume.nextElement();
				try {
	    			if (keyStore.getKey(signerAlias, signerInfoPass.toCharArray()) == null) {
	    				signerAlias = null;
	    			}
	    		} catch (Exception ex) {
	    			signerAlias = null;
	    		}
			}
		}

		return signerAlias;
	}
}
