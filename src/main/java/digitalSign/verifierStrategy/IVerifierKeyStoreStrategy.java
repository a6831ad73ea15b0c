/*
 * Declares what a signature verifier needs: fetching the signer's certificate from the certificate
 * authority, checking a certificate, and reading signer details from either a certificate or a
 * subject string.
 */
package digitalSign.verifierStrategy;

import digitalSign.CetificateInformationBean;
import digitalSign.exceptions.DocumentSignException;

import java.security.cert.Certificate;

/**
 * Interfaz que define el comportamiento necesario para verificar la firma. 
 */
public interface IVerifierKeyStoreStrategy {
    Certificate getSignerCertificateFromCA() throws DocumentSignException;
    void verifyCertificate(Certificate signerCertificateFromCA) throws DocumentSignException;
    CetificateInformationBean getSignerInformation(Certificate signerCert) throws DocumentSignException;
    CetificateInformationBean getSignerInformation(String signerSubject) throws DocumentSignException;
 }
