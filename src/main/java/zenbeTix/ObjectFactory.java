package zenbeTix;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: zenbeTix
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ZenbeTixSignExecuteResponse }
     * 
     */
    public ZenbeTixSignExecuteResponse createZenbeTixSignExecuteResponse() {
        return new ZenbeTixSignExecuteResponse();
    }

    /**
     * Create an instance of {@link ZenbeTixSignExecute }
     * 
     */
    public ZenbeTixSignExecute createZenbeTixSignExecute() {
        return new ZenbeTixSignExecute();
    }

}
