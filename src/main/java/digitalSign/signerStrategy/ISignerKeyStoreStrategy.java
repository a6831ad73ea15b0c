/*
 * Contract for looking up a signer's private key and certificate by alias, listing usable signer
 * certificates and releasing the keystore; every failure surfaces as a DocumentSignException.
 */
package digitalSign.signerStrategy;

import digitalSign.exceptions.DocumentSignException;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

public interface ISignerKeyStoreStrategy {
	public PrivateKey getSignerPrivateKey(String signerAlias) throws DocumentSignException;
	public Certificate getSignerCertificate(String signerAlias) throws DocumentSignException;
	public List<KeyStoreCetificateBean> listKeyStoreCetificateBean() throws DocumentSignException;
	public void close() throws DocumentSignException;
}
