/*
 * Builds a JAX-WS client service for the DigitalSignReceiverMultiple SOAP service and hands out
 * typed port proxies for it. A static initializer parses the built-in WSDL address once; a parse
 * failure is stored rather than thrown, and is raised only when a constructor that relies on that
 * built-in address runs. Constructors that take their own URL skip the stored address entirely.
 * Callers create the service, call a port getter, and invoke execute on the returned proxy.
 */
package syvaRel;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "DigitalSignReceiverMultiple", targetNamespace = "DigitalSignature", wsdlLocation = "http://localhost:8080/firmaDigital/servlet/adigitalsignreceivermultiple?wsdl")
public class DigitalSignReceiverMultiple
    extends Service
{

    private final static URL DIGITALSIGNRECEIVERMULTIPLE_WSDL_LOCATION;
    /**
     * Holds the parse failure of the built-in address, or null when it parsed; the URL field above
     * is null exactly when this one is set.
     */
    private final static WebServiceException DIGITALSIGNRECEIVERMULTIPLE_EXCEPTION;
    /**
     * Service name that the WSDL must declare; every constructor without a QName argument passes
     * it to Service.
     */
    private final static QName DIGITALSIGNRECEIVERMULTIPLE_QNAME = new QName("DigitalSignature", "DigitalSignReceiverMultiple");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost:8080/firmaDigital/servlet/adigitalsignreceivermultiple?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        // Both final fields are assigned once here, so loading the class never fails on a bad
        // address.
        DIGITALSIGNRECEIVERMULTIPLE_WSDL_LOCATION = url;
        DIGITALSIGNRECEIVERMULTIPLE_EXCEPTION = e;
    }

    public DigitalSignReceiverMultiple() {
        super(__getWsdlLocation(), DIGITALSIGNRECEIVERMULTIPLE_QNAME);
    }

    public DigitalSignReceiverMultiple(WebServiceFeature... features) {
        super(__getWsdlLocation(), DIGITALSIGNRECEIVERMULTIPLE_QNAME, features);
    }

    /**
     * Takes a caller-supplied WSDL URL, so a stored address failure is never thrown on this path.
     */
    public DigitalSignReceiverMultiple(URL wsdlLocation) {
        super(wsdlLocation, DIGITALSIGNRECEIVERMULTIPLE_QNAME);
    }

    public DigitalSignReceiverMultiple(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, DIGITALSIGNRECEIVERMULTIPLE_QNAME, features);
    }

    public DigitalSignReceiverMultiple(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DigitalSignReceiverMultiple(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns DigitalSignReceiverMultipleSoapPort
     */
    @WebEndpoint(name = "DigitalSignReceiverMultipleSoapPort")
    public DigitalSignReceiverMultipleSoapPort getDigitalSignReceiverMultipleSoapPort() {
        return super.getPort(new QName("DigitalSignature", "DigitalSignReceiverMultipleSoapPort"), DigitalSignReceiverMultipleSoapPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DigitalSignReceiverMultipleSoapPort
     */
    @WebEndpoint(name = "DigitalSignReceiverMultipleSoapPort")
    public DigitalSignReceiverMultipleSoapPort getDigitalSignReceiverMultipleSoapPort(WebServiceFeature... features) {
        return super.getPort(new QName("DigitalSignature", "DigitalSignReceiverMultipleSoapPort"), DigitalSignReceiverMultipleSoapPort.class, features);
    }

    private static URL __getWsdlLocation() {
        // Rethrows the same stored exception instance on each call from the no-URL constructors.
        if (DIGITALSIGNRECEIVERMULTIPLE_EXCEPTION!= null) {
            throw DIGITALSIGNRECEIVERMULTIPLE_EXCEPTION;
        }
        return DIGITALSIGNRECEIVERMULTIPLE_WSDL_LOCATION;
    }

}
