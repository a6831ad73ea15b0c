/**
 * Puts every element of this package in the DigitalSignature namespace, qualified.
 */
@XmlSchema(namespace = "DigitalSignature", elementFormDefault = XmlNsForm.QUALIFIED)
package syvaRel;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
