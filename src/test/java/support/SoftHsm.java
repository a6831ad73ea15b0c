package support;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/** A SoftHSM2 token standing in for the device, made under the SOFTHSM2_CONF that the tests run with. */
public class SoftHsm {
    public static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";

    /** Makes an empty token with the given user PIN. */
    public static void init(File dir, String pin) throws Exception {
        File tokens = new File(dir, "tokens");
        tokens.mkdirs();
        Files.write(new File(System.getenv("SOFTHSM2_CONF")).toPath(),
                ("directories.tokendir = " + tokens.getAbsolutePath() + "\nobjectstore.backend = file\n").getBytes());
        Process process = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test", "--so-pin", "0000", "--pin", pin)
                .inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("softhsm2-util failed");
        }
    }

    /** Puts a key and its certificate chain on the token, through SunPKCS11's keystore. */
    public static void put(String pin, String alias, KeyPair keys, X509Certificate... chain) throws Exception {
        Provider provider = Security.getProvider("SunPKCS11").configure("--name = setup\nlibrary = " + LIBRARY + "\nslotListIndex = 0\n");
        KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
        keyStore.load(null, pin.toCharArray());
        keyStore.setKeyEntry(alias, keys.getPrivate(), null, (Certificate[]) chain);
        ((sun.security.pkcs11.SunPKCS11) provider).logout();
    }

    /** A token list (TOKEN_LIST, or Configuration.addTokenPKCS11LibrariesFromURL) naming the library. */
    public static File tokenList(File dir, String library) throws Exception {
        File list = new File(dir, "tokens.properties");
        Files.write(list.toPath(), ("linux_softhsm=" + library + "\n").getBytes());
        return list;
    }
}
