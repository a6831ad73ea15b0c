/*
 * Gives JAXB a registry that creates empty request and response wrapper objects for the Execute
 * operation, as listed on the port interface.
 */
package syvaRel;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{


    public ObjectFactory() {
    }


    public DigitalSignReceiverMultipleExecuteResponse createDigitalSignReceiverMultipleExecuteResponse() {
        return new DigitalSignReceiverMultipleExecuteResponse();
    }

    public DigitalSignReceiverMultipleExecute createDigitalSignReceiverMultipleExecute() {
        return new DigitalSignReceiverMultipleExecute();
    }

}
