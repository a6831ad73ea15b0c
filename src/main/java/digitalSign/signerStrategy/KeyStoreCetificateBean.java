package digitalSign.signerStrategy;

/**
 * Certificado con clave privada de un almacén: su alias y el CN que se muestra al usuario.
 */
public class KeyStoreCetificateBean {

    private final String alias;
    private final String cn;

    public KeyStoreCetificateBean(String alias, String cn) {
        this.alias = alias;
        this.cn = cn;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return cn;
    }
}
