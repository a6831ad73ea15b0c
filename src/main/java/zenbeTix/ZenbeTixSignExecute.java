package zenbeTix;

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
 *         &lt;element name="Onetimepass" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    "onetimepass"
})
@XmlRootElement(name = "ZenbeTixSign.Execute")
public class ZenbeTixSignExecute {

    // The element name is case-sensitive and must stay Onetimepass to match the schema; the field
    // name itself is free because access is by field with this explicit name.
    @XmlElement(name = "Onetimepass", required = true)
    protected String onetimepass;

    /**
     * Obtiene el valor de la propiedad onetimepass.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOnetimepass() {
        return onetimepass;
    }

    /**
     * Define el valor de la propiedad onetimepass.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOnetimepass(String value) {
        // There is no validation here: null or empty strings are stored as given, and a null
        // leaves the required element out of the request.
        this.onetimepass = value;
    }

}
