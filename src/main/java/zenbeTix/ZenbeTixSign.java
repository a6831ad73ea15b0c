package zenbeTix;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ZenbeTixSign", 
                  wsdlLocation = "http://localhost:8080/firmaDigital/servlet/afinishmultiplesign?wsdl",
                  targetNamespace = "DigitalSignature") 
public class ZenbeTixSign extends Service {

    /**
     * Default WSDL location, fixed once at class load; it is null exactly when parsing the literal
     * failed.
     */
    private final static URL FINISHMULTIPLESIGN_WSDL_LOCATION;
    private final static WebServiceException FINISHMULTIPLESIGN_EXCEPTION;
    /**
     * The namespace and local name must match the service element in the WSDL, or construction
     * fails.
     */
    private final static QName FINISHMULTIPLESIGN_QNAME = new QName("DigitalSignature", "ZenbeTixSign");
    static {
        // A malformed literal is kept as an exception instead of thrown, so class initialisation
        // always succeeds and only the constructors without a URL fail.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost:8080/firmaDigital/servlet/afinishmultiplesign?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        FINISHMULTIPLESIGN_WSDL_LOCATION = url;
        FINISHMULTIPLESIGN_EXCEPTION = e;
    }

    /**
     * Constructors given a URL skip the default location and never see the stored parse failure.
     */
    public ZenbeTixSign(URL wsdlLocation) {
        super(wsdlLocation, FINISHMULTIPLESIGN_QNAME);
    }

    public ZenbeTixSign(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ZenbeTixSign() {
        super(__getWsdlLocation(), FINISHMULTIPLESIGN_QNAME);
    }
    
    public ZenbeTixSign(WebServiceFeature ... features) {
        super(__getWsdlLocation(), FINISHMULTIPLESIGN_QNAME, features);
    }

    public ZenbeTixSign(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, FINISHMULTIPLESIGN_QNAME, features);
    }

    public ZenbeTixSign(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }    




    /**
     * 
     * @return
     *     returns ZenbeTixSignSoapPort
     */
    @WebEndpoint(name = "ZenbeTixSignSoapPort")
    public ZenbeTixSignSoapPort getZenbeTixSignSoapPort() {
        // The port name must match the port in the WSDL; the returned proxy is typed by
        // ZenbeTixSignSoapPort.
        return super.getPort(new QName("DigitalSignature", "ZenbeTixSignSoapPort"), ZenbeTixSignSoapPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ZenbeTixSignSoapPort
     */
    @WebEndpoint(name = "ZenbeTixSignSoapPort")
    public ZenbeTixSignSoapPort getZenbeTixSignSoapPort(WebServiceFeature... features) {
        return super.getPort(new QName("DigitalSignature", "ZenbeTixSignSoapPort"), ZenbeTixSignSoapPort.class, features);
    }

    // Rethrows the failure from parsing the default WSDL URL, if any.
    private static URL __getWsdlLocation() {
        if (FINISHMULTIPLESIGN_EXCEPTION != null) {
            throw FINISHMULTIPLESIGN_EXCEPTION;
        }
        return FINISHMULTIPLESIGN_WSDL_LOCATION;
    }

}
