/*
 * Builds JAX-WS client proxies for the DigitalSignReceiver service by pairing a WSDL location with
 * the service QName and then asking the base Service for a typed DigitalSignReceiverSoapPort. The
 * WSDL location is either passed in by the caller or a fixed default that the static initializer
 * parses once. A parse failure is stored instead of thrown, and it surfaces only when a
 * constructor without a URL argument asks for the default.
 */
package sender;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * The wsdlLocation here repeats the URL literal parsed in the static block, so change both
 * together.
 */
@WebServiceClient(name = "DigitalSignReceiver", 
                  wsdlLocation = "http://localhost:8080/firmaDigital/servlet/adigitalsignreceiver?wsdl",
                  targetNamespace = "DigitalSignature") 
public class DigitalSignReceiver extends Service {

    private final static URL DIGITALSIGNRECEIVER_WSDL_LOCATION;
    /**
     * Exactly one of this and the URL field is non-null: null here means parsing succeeded.
     */
    private final static WebServiceException DIGITALSIGNRECEIVER_EXCEPTION;
    private final static QName DIGITALSIGNRECEIVER_QNAME = new QName("DigitalSignature", "DigitalSignReceiver");
    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost:8080/firmaDigital/servlet/adigitalsignreceiver?wsdl");
        } catch (MalformedURLException ex) {
            // Catching here keeps class initialization from failing; the error is rethrown later
            // by __getWsdlLocation.
            e = new WebServiceException(ex);
        }
        DIGITALSIGNRECEIVER_WSDL_LOCATION = url;
        DIGITALSIGNRECEIVER_EXCEPTION = e;
    }

    /**
     * Constructors that take a URL never consult the stored default or its error.
     */
    public DigitalSignReceiver(URL wsdlLocation) {
        super(wsdlLocation, DIGITALSIGNRECEIVER_QNAME);
    }

    public DigitalSignReceiver(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Throws the stored WebServiceException when the default URL could not be parsed.
     */
    public DigitalSignReceiver() {
        super(__getWsdlLocation(), DIGITALSIGNRECEIVER_QNAME);
    }
    
    public DigitalSignReceiver(WebServiceFeature ... features) {
        super(__getWsdlLocation(), DIGITALSIGNRECEIVER_QNAME, features);
    }

    public DigitalSignReceiver(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, DIGITALSIGNRECEIVER_QNAME, features);
    }

    public DigitalSignReceiver(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }    




    /**
     * 
     * @return
     *     returns DigitalSignReceiverSoapPort
     */
    @WebEndpoint(name = "DigitalSignReceiverSoapPort")
    public DigitalSignReceiverSoapPort getDigitalSignReceiverSoapPort() {
        // The port QName must name a port in the loaded WSDL; the returned proxy implements
        // DigitalSignReceiverSoapPort.
        return super.getPort(new QName("DigitalSignature", "DigitalSignReceiverSoapPort"), DigitalSignReceiverSoapPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DigitalSignReceiverSoapPort
     */
    @WebEndpoint(name = "DigitalSignReceiverSoapPort")
    public DigitalSignReceiverSoapPort getDigitalSignReceiverSoapPort(WebServiceFeature... features) {
        // Same lookup as above, with the given features applied to the proxy.
        return super.getPort(new QName("DigitalSignature", "DigitalSignReceiverSoapPort"), DigitalSignReceiverSoapPort.class, features);
    }

    // Rethrows the failure from parsing the default WSDL URL, if any.
    private static URL __getWsdlLocation() {
        if (DIGITALSIGNRECEIVER_EXCEPTION != null) {
            throw DIGITALSIGNRECEIVER_EXCEPTION;
        }
        return DIGITALSIGNRECEIVER_WSDL_LOCATION;
    }

}
