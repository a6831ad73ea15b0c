/*
 * Stand-in for the SOAP receiver server: publishes on 127.0.0.1 the three services the applet
 * calls (adigitalsignreceiver, adigitalsignreceivermultiple, afinishmultiplesign). It knows the
 * one-time passwords and document OTPs it was started with, writes each signature result it
 * accepts to its output folder under the document's OTP and answers OK, or a text that says why not.
 *
 * Arguments: PORT OUTPUT_FOLDER OTP[=DOC_OTP,DOC_OTP...]...
 */
package receiver;

import digitalSign.utils.Codecs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import sender.DigitalSignReceiverExecute;
import sender.DigitalSignReceiverExecuteResponse;
import sender.DigitalSignReceiverSoapPort;
import syvaRel.DigitalSignReceiverMultipleExecute;
import syvaRel.DigitalSignReceiverMultipleExecuteResponse;
import syvaRel.DigitalSignReceiverMultipleSoapPort;
import zenbeTix.ZenbeTixSignExecute;
import zenbeTix.ZenbeTixSignExecuteResponse;
import zenbeTix.ZenbeTixSignSoapPort;

public class SoapReceiver {

    private final File outputFolder;
    // document OTPs expected for each one-time password, and those received
    private final Map<String, Set<String>> expected = new HashMap<>();
    private final Map<String, Set<String>> received = new HashMap<>();
    private final List<Endpoint> endpoints = new ArrayList<>();

    public SoapReceiver(int port, File outputFolder, String... passwords) {
        this.outputFolder = outputFolder;
        for (String password : passwords) {
            String[] parts = password.split("=", 2);
            expected.put(parts[0], new LinkedHashSet<>(parts.length > 1 ? Arrays.asList(parts[1].split(",")) : new ArrayList<String>()));
            received.put(parts[0], new LinkedHashSet<String>());
        }
        String base = "http://127.0.0.1:" + port + "/firmaDigital/servlet/";
        endpoints.add(Endpoint.publish(base + "adigitalsignreceiver", new Single()));
        endpoints.add(Endpoint.publish(base + "adigitalsignreceivermultiple", new Multiple()));
        endpoints.add(Endpoint.publish(base + "afinishmultiplesign", new Finish()));
    }

    public static void main(String[] args) {
        new SoapReceiver(Integer.parseInt(args[0]), new File(args[1]), Arrays.copyOfRange(args, 2, args.length));
        System.out.println("SOAP receiver on http://127.0.0.1:" + args[0] + "/firmaDigital/servlet/");
    }

    public void stop() {
        for (Endpoint endpoint : endpoints) {
            endpoint.stop();
        }
    }

    private synchronized String receive(String password, String documentOtp, String signature) {
        if (!expected.containsKey(password)) {
            return "Unknown one-time password " + password;
        }
        if (documentOtp != null && !expected.get(password).contains(documentOtp)) {
            return "Unknown document OTP " + documentOtp;
        }
        if (signature == null || signature.trim().isEmpty()) {
            return "Empty signature result";
        }
        // a single document is kept under the one-time password itself
        String name = documentOtp == null ? password : documentOtp;
        try {
            Files.write(new File(outputFolder, name).toPath(), Codecs.base64Decode(signature.getBytes("UTF-8")));
        } catch (Exception ex) {
            return "Cannot store the signature: " + ex.getMessage();
        }
        received.get(password).add(name);
        return "OK";
    }

    private synchronized String finish(String password) {
        if (!expected.containsKey(password)) {
            return "ERROR";
        }
        Set<String> missing = new LinkedHashSet<>(expected.get(password));
        missing.removeAll(received.get(password));
        return missing.isEmpty() ? "OK" : "Missing documents: " + String.join(", ", missing);
    }

    @WebService(serviceName = "DigitalSignReceiver", portName = "DigitalSignReceiverSoapPort", targetNamespace = "DigitalSignature",
            endpointInterface = "sender.DigitalSignReceiverSoapPort")
    public class Single implements DigitalSignReceiverSoapPort {
        public DigitalSignReceiverExecuteResponse execute(DigitalSignReceiverExecute parameters) {
            DigitalSignReceiverExecuteResponse response = new DigitalSignReceiverExecuteResponse();
            response.setResult(receive(parameters.getOnetimepwd(), null, parameters.getSignatureresult()));
            return response;
        }
    }

    @WebService(serviceName = "DigitalSignReceiverMultiple", portName = "DigitalSignReceiverMultipleSoapPort", targetNamespace = "DigitalSignature",
            endpointInterface = "syvaRel.DigitalSignReceiverMultipleSoapPort")
    public class Multiple implements DigitalSignReceiverMultipleSoapPort {
        public DigitalSignReceiverMultipleExecuteResponse execute(DigitalSignReceiverMultipleExecute parameters) {
            DigitalSignReceiverMultipleExecuteResponse response = new DigitalSignReceiverMultipleExecuteResponse();
            response.setResult(receive(parameters.getUserotp(), String.valueOf(parameters.getDocumentotp()), parameters.getSignatureresult()));
            return response;
        }
    }

    @WebService(serviceName = "ZenbeTixSign", portName = "ZenbeTixSignSoapPort", targetNamespace = "DigitalSignature",
            endpointInterface = "zenbeTix.ZenbeTixSignSoapPort")
    public class Finish implements ZenbeTixSignSoapPort {
        public ZenbeTixSignExecuteResponse execute(ZenbeTixSignExecute parameters) {
            ZenbeTixSignExecuteResponse response = new ZenbeTixSignExecuteResponse();
            response.setResult(finish(parameters.getOnetimepass()));
            return response;
        }
    }
}
