package digitalSign.exceptions;

/**
 * Error de firma o verificación; su mensaje es el texto que se muestra al usuario.
 */
public class DocumentSignException extends Exception {

    public DocumentSignException(String message) {
        super(message);
    }

    public DocumentSignException(String message, Throwable cause) {
        super(message, cause);
    }
}
