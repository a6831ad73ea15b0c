package configuration;

/**
 * Librería PKCS#11 de un token: el nombre del proveedor y la ruta de la librería.
 */
public class PKCS11Config {

    private final String name;
    private final String library;

    public PKCS11Config(String name, String library) {
        this.name = name;
        this.library = library;
    }

    public String getName() {
        return name;
    }

    public String getLibrary() {
        return library;
    }
}
