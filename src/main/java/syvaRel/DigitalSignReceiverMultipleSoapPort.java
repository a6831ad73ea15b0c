/*
 * Declares the one SOAP operation that the port proxy exposes: Execute, which sends a request
 * wrapper and returns a response wrapper, both bound by JAXB.
 */
package syvaRel;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * BARE style means the request and response objects themselves are the message body elements,
 * named by the WebParam and WebResult annotations.
 */
@WebService(name = "DigitalSignReceiverMultipleSoapPort", targetNamespace = "DigitalSignature")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    ObjectFactory.class
})
public interface DigitalSignReceiverMultipleSoapPort {


    /**
     * 
     * @param parameters
     * @return
     *     returns syvaRel.DigitalSignReceiverMultipleExecuteResponse
     */
    @WebMethod(operationName = "Execute", action = "DigitalSignatureaction/ADIGITALSIGNRECEIVERMULTIPLE.Execute")
    @WebResult(name = "DigitalSignReceiverMultiple.ExecuteResponse", targetNamespace = "DigitalSignature", partName = "parameters")
    public DigitalSignReceiverMultipleExecuteResponse execute(
        @WebParam(name = "DigitalSignReceiverMultiple.Execute", targetNamespace = "DigitalSignature", partName = "parameters")
        DigitalSignReceiverMultipleExecute parameters);

}
