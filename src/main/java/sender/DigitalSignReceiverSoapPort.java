/*
 * Declares the SOAP contract of a single Execute operation that sends a DigitalSignReceiverExecute
 * element and returns a DigitalSignReceiverExecuteResponse, both in the DigitalSignature
 * namespace.
 */
package sender;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * XmlSeeAlso lets JAXB find the request and response classes through ObjectFactory.
 */
@WebService(targetNamespace = "DigitalSignature", name = "DigitalSignReceiverSoapPort")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface DigitalSignReceiverSoapPort {

    // With BARE style, these objects are the whole SOAP body elements, named by WebParam and
    // WebResult.
    @WebResult(name = "DigitalSignReceiver.ExecuteResponse", targetNamespace = "DigitalSignature", partName = "parameters")
    @WebMethod(action = "DigitalSignatureaction/ADIGITALSIGNRECEIVER.Execute", operationName = "Execute")
    public DigitalSignReceiverExecuteResponse execute(
        @WebParam(partName = "parameters", name = "DigitalSignReceiver.Execute", targetNamespace = "DigitalSignature")
        DigitalSignReceiverExecute parameters
    );
}
