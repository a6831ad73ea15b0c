package digitalSign.exceptions;

/**
 * Motivo por el que no se pudo cargar un token. La descripción es el texto que trae el mensaje de
 * la PKCS11Exception correspondiente.
 */
public enum TokenErrorCode {
    NO_TOKEN_LOADED("CKR_TOKEN_NOT_PRESENT"),
    CKR_PIN_INCORRECT("CKR_PIN_INCORRECT");

    private final String description;

    TokenErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
