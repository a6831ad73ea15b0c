/*
 * Runs the signing program against a SoftHSM2 token instead of a keystore file. The @BeforeAll
 * setup makes a CA and puts one signer key, with its chain, on a new token whose user PIN is 1234.
 * It then registers a token list naming the SoftHSM library with Configuration. All three tests
 * share that token: one signs through ServerSideSign, one drives the verifier.Test frame, and one
 * captures what verifier.TokenTest.main prints.
 */
package digitalSign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import configuration.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.util.Date;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Gui;
import support.Pki;
import support.SoftHsm;

/** ServerSideSign, the verifier.Test frame and verifier.TokenTest with a SoftHSM2 token. */
class TokenServerSideTest {

    @TempDir
    static File dir;
    static Pki pki;

    @BeforeAll
    static void token() throws Exception {
        pki = new Pki(dir, "Token CA");
        KeyPair keys = Pki.keys();
        // init must run before put, because it rewrites the SoftHSM configuration to a token
        // folder under the temp directory and creates the token that put then logs into.
        SoftHsm.init(dir, "1234");
        SoftHsm.put("1234", "alice", keys, pki.signer("Alice Token", keys), pki.caCert);
        Configuration.getInstance().addTokenPKCS11LibrariesFromURL(SoftHsm.tokenList(dir, SoftHsm.LIBRARY).toURI().toURL());
    }

    @Test
    void signsWithTheTokenWhenNoKeyStoreIsGiven() throws Exception {
        File pdf = pki.write("doc.pdf", Pki.pdf("Token"));
        File signed = new File(dir, "signed.pdf");
        ServerSideSign serverSideSign = new ServerSideSign();
        assertEquals("OK", serverSideSign.signDocument("digitalSign.PDFDigitalSign", "", "1234", "", pdf.getPath(), signed.getPath()));
        // The CA certificate written here issued the token's signer certificate, so verification
        // against it is expected to give OK.
        assertEquals("OK", serverSideSign.verifyDigitalSignature("digitalSign.PDFDigitalSign", pki.cer("ca.cer", pki.caCert).getPath(), "", "", "",
                null, signed.getPath(), true, new Date()));
        assertTrue(serverSideSign.getSignerInformation("digitalSign.PDFDigitalSign", signed.getPath()).getSubjectDN().contains("CN=Alice Token"));
    }

    @Test
    void theFrameListsTheTokenCertificatesThenSignsWithThem() throws Exception {
        verifier.Test[] frame = new verifier.Test[1];
        Gui.onEdt(() -> frame[0] = new verifier.Test());
        // The frame's text fields are private, so each is read by reflection in the order of
        // names; index 2 is the result field whose text the asserts check.
        JTextComponent[] fields = new JTextComponent[5];
        String[] names = {"certificatePath", "certificatePwd", "resultLabel", "documentPath", "certificateAlias"};
        for (int i = 0; i < 5; i++) {
            Field field = verifier.Test.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            fields[i] = (JTextComponent) field.get(frame[0]);
        }
        fields[0].setText("");
        fields[1].setText("1234");
        fields[3].setText(pki.write("frame.pdf", Pki.pdf("Frame")).getPath());
        fields[4].setText("");
        Gui.onEdt(() -> Gui.button(frame[0], "List Certificates in Token").doClick());
        assertEquals("\nAlice Token", fields[2].getText());
        Gui.onEdt(() -> Gui.button(frame[0], "Sign PDF").doClick());
        assertEquals("Result: OK", fields[2].getText());
    }

    @Test
    void tokenTestTellsWhetherTheLibraryLoadsAToken() throws Exception {
        assertTrue(tokenTest("softhsm", SoftHsm.LIBRARY, "1234").endsWith("OK"));
        // A library path that does not exist is expected to end the printed output with ERROR.
        assertTrue(tokenTest("x", "/no/such.so", "1234").endsWith("ERROR"));
    }

    /**
     * Swaps System.out for a buffer while main runs and puts the real stream back in finally, even
     * if main throws. It returns the printed text trimmed, so endsWith can check the last word.
     */
    static String tokenTest(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            verifier.TokenTest.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString().trim();
    }
}
