package sender;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Clase Java para anonymous complex type.
 * 
 * <p>El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Onetimepwd" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Unsigneddocument" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Signatureresult" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Signeddocumenttype" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    "onetimepwd",
    "unsigneddocument",
    "signatureresult",
    "signeddocumenttype"
})
@XmlRootElement(name = "DigitalSignReceiver.Execute")
public class DigitalSignReceiverExecute {

    // All four fields are required by the schema and sent in propOrder sequence, so reordering
    // propOrder changes the element order the service receives.
    @XmlElement(name = "Onetimepwd", required = true)
    protected String onetimepwd;
    @XmlElement(name = "Unsigneddocument", required = true)
    protected String unsigneddocument;
    // Field names differ from element names only in case; the name attribute, not the field, fixes
    // the wire name.
    @XmlElement(name = "Signatureresult", required = true)
    protected String signatureresult;
    @XmlElement(name = "Signeddocumenttype", required = true)
    protected String signeddocumenttype;

    /**
     * Obtiene el valor de la propiedad onetimepwd.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOnetimepwd() {
        // Null until set; a new instance starts with all four fields null.
        return onetimepwd;
    }

    /**
     * Define el valor de la propiedad onetimepwd.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOnetimepwd(String value) {
        // There is no validation here: null or empty strings are stored as given, and a null
        // leaves the required element out of the request.
        this.onetimepwd = value;
    }

    /**
     * Obtiene el valor de la propiedad unsigneddocument.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnsigneddocument() {
        return unsigneddocument;
    }

    /**
     * Define el valor de la propiedad unsigneddocument.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnsigneddocument(String value) {
        this.unsigneddocument = value;
    }

    /**
     * Obtiene el valor de la propiedad signatureresult.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignatureresult() {
        return signatureresult;
    }

    /**
     * Define el valor de la propiedad signatureresult.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignatureresult(String value) {
        this.signatureresult = value;
    }

    /**
     * Obtiene el valor de la propiedad signeddocumenttype.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSigneddocumenttype() {
        return signeddocumenttype;
    }

    /**
     * Define el valor de la propiedad signeddocumenttype.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSigneddocumenttype(String value) {
        // Setters are independent, and nothing enforces that all four are set before execute is
        // called.
        this.signeddocumenttype = value;
    }

}
