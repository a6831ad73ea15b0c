/**
 * Places every JAXB element of this package, qualified, in the DigitalSignature namespace.
 */
@XmlSchema(namespace = "DigitalSignature", elementFormDefault = XmlNsForm.QUALIFIED)
package sender;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
