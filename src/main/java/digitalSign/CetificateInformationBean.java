/*
 * Immutable holder for a certificate's issuer and subject distinguished names, returned by
 * getSignerInformation.
 */
package digitalSign;

/**
 *
 * Bean class for Signer information.
 *
 */
public class CetificateInformationBean {

    private String issuerDN;
    private String subjectDN;

    public CetificateInformationBean(String issuerDN, String subjectDN) {
        this.issuerDN = issuerDN;
        this.subjectDN = subjectDN;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

}
