package digitalSign;

import java.util.Date;

/**
 * Clase para manejo de información del firmante
 * 
 */
public class SignatureInformationBean {
	
	/**
	 * No setters exist, so both values are fixed at construction. The no-argument constructor
	 * leaves both null.
	 */
	private CetificateInformationBean certificate;
	private Date date;
	
	/**
	 * Contructor de la clase
	 * 
	 * @param certificate CetificateInformationBean
	 * @param date Date
	 */
	public SignatureInformationBean(CetificateInformationBean certificate, Date date) {
		this.certificate = certificate;
		this.date = date;
	}
	
	/**
	 * Contructor de la clase
	 */
	public SignatureInformationBean() {
	}

	/**
	 * Getter del certificado
	 * 
	 * @return CetificateInformationBean
	 */
	public CetificateInformationBean getCertificate() {
		return certificate;
	}
	
	/**
	 * Getter de la fecha
	 * 
	 * @return Date
	 */
	public Date getDate() {
		return date;
	}

}
