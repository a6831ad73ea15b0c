/*
 * Opens a keystore file from a path, first as the configured PKCS#12 type and, if that fails for
 * any reason, as the configured JKS type. The file is loaded once in the constructor, and close
 * also forgets the path.
 */
package digitalSign.signerStrategy;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

public final class DefaultSignerKeyStoreStrategy extends AbstractSignerKeyStoreStrategy implements ISignerKeyStoreStrategy {
	private String signerInfoPath;

	/**
	 * signerInfoPath must be assigned before initKeyStore, because getKeyStore reads it.
	 */
	public DefaultSignerKeyStoreStrategy(String signerInfoPath, String signerInfoPass) throws DocumentSignException {
		super(signerInfoPass);
		this.signerInfoPath = signerInfoPath;
		super.initKeyStore();
	}

	@Override
	protected final KeyStore getKeyStore(String signerInfoPass) throws DocumentSignException {
		try {
			KeyStore keyStore = KeyStore.getInstance(Configuration.getInstance().getParameter("PKCS12_KEYSTORE_TYPE"));
			try (FileInputStream privateKeyStream = new FileInputStream(signerInfoPath)) {
				char[] password = signerInfoPass.toCharArray();
				keyStore.load(privateKeyStream, password);
			}
			return keyStore;
		} catch (Exception ex) {
			try {
				KeyStore keyStore = KeyStore.getInstance(Configuration.getInstance().getParameter("JKS_KEYSTORE_TYPE"));
				try (FileInputStream privateKeyStream = new FileInputStream(signerInfoPath)) {
					char[] password = signerInfoPass.toCharArray();
					keyStore.load(privateKeyStream, password);
				}
				return keyStore;
			} catch (IOException exe) {
				throw new DocumentSignException(Configuration.getInstance().getMessage("WRONG_PASSWORD_ERROR"), exe);
			} catch (Exception exep) {
				throw new DocumentSignException(Configuration.getInstance().getMessage("OPEN_KEYSTORE_ERROR"), exep);
			}
		}	
	}

	public final void close() throws DocumentSignException {
		super.close();
		signerInfoPath = null;
	}
}
