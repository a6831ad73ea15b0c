/*
 * Declares the SOAP contract of a single Execute operation that sends a ZenbeTixSignExecute
 * element and returns a ZenbeTixSignExecuteResponse, both in the DigitalSignature namespace.
 */
package zenbeTix;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * XmlSeeAlso lets JAXB find the request and response classes through ObjectFactory.
 */
@WebService(targetNamespace = "DigitalSignature", name = "ZenbeTixSignSoapPort")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface ZenbeTixSignSoapPort {

    // With BARE style, these objects are the whole SOAP body elements, named by WebParam and
    // WebResult.
    @WebResult(name = "ZenbeTixSign.ExecuteResponse", targetNamespace = "DigitalSignature", partName = "parameters")
    @WebMethod(action = "DigitalSignatureaction/AFINISHMULTIPLESIGN.Execute", operationName = "Execute")
    public ZenbeTixSignExecuteResponse execute(
        @WebParam(partName = "parameters", name = "ZenbeTixSign.Execute", targetNamespace = "DigitalSignature")
        ZenbeTixSignExecute parameters
    );
}
