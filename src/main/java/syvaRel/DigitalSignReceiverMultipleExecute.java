package syvaRel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Userotp"             type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Documentotp"         type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Unsigneddocument"         type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Signatureresult"         type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Signeddocumenttype"         type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userotp",
    "documentotp",
    "unsigneddocument",
    "signatureresult",
    "signeddocumenttype"
})
@XmlRootElement(name = "DigitalSignReceiverMultiple.Execute")
public class DigitalSignReceiverMultipleExecute {

    // Element names and propOrder must match the schema sequence. Renaming a field without
    // updating propOrder makes JAXB context creation fail. The root element name, including its
    // dot, must equal the WebParam name on the port, because BARE style sends this element as the
    // whole body.
    @XmlElement(name = "Userotp", required = true)
    protected String userotp;
    @XmlElement(name = "Documentotp", required = true)
    protected String documentotp;
    @XmlElement(name = "Unsigneddocument", required = true)
    protected String unsigneddocument;
    @XmlElement(name = "Signatureresult", required = true)
    protected String signatureresult;
    @XmlElement(name = "Signeddocumenttype", required = true)
    protected String signeddocumenttype;

    /**
     * Gets the value of the userotp property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getUserotp() {
        return userotp;
    }

    /**
     * Sets the value of the userotp property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setUserotp(String value) {
        // With FIELD access, JAXB reads and writes the fields directly. Setters are not called on
        // unmarshal, so checks added here would not run for incoming messages.
        this.userotp = value;
    }

    public String getDocumentotp() {
        return documentotp;
    }

    public void setDocumentotp(String value) {
        this.documentotp = value;
    }

    public String getUnsigneddocument() {
        return unsigneddocument;
    }

    public void setUnsigneddocument(String value) {
        this.unsigneddocument = value;
    }

    public String getSignatureresult() {
        return signatureresult;
    }

    public void setSignatureresult(String value) {
        this.signatureresult = value;
    }

    public String getSigneddocumenttype() {
        return signeddocumenttype;
    }

    public void setSigneddocumenttype(String value) {
        this.signeddocumenttype = value;
    }

}
