/*
 * Runs the applet with English texts in standalone mode and signs a plain-text document with a
 * PKCS12 key. It checks the English success message, that the program asks to exit with status 0,
 * and that the page gets no onSignFinish call. A security manager catches System.exit, so the test
 * JVM keeps running.
 */
package applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.security.KeyPair;
import java.security.Permission;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.AppletSession;
import support.Gui;
import support.Pki;

/** LANGUAGE_LOCALE=en and EMBEDDED_APPLET=false: English texts, and the program exits at the end. */
class AppletEnglishStandaloneTest {

    @TempDir
    File dir;
    /**
     * volatile because the manager writes it on the applet's thread while waitFor polls it on the
     * test thread.
     */
    volatile Integer exitStatus;

    @Test
    @SuppressWarnings("removal")
    void signsInEnglishAndExits() throws Exception {
        Pki pki = new Pki(dir, "CA");
        KeyPair keys = Pki.keys();
        File p12 = pki.keyStore("signer.p12", "PKCS12", "pw", "s", keys, pki.signer("Signer", keys));
        File text = pki.write("doc.txt", "plain".getBytes());
        // Installed before the session starts, so the exit that follows signing is caught.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                // JFrame.EXIT_ON_CLOSE asks too; only System.exit is stopped
                for (StackTraceElement caller : new Throwable().getStackTrace()) {
                    // System.exit goes through Runtime.exit. The status is recorded before
                    // throwing, because the thrown SecurityException stops the exit.
                    if (caller.getClassName().equals("java.lang.Runtime") && caller.getMethodName().equals("exit")) {
                        exitStatus = status;
                        throw new SecurityException("exit " + status);
                    }
                }
            }

            // Left empty so that every other permission check passes.
            public void checkPermission(Permission permission) {
            }
        });
        AppletSession session = new AppletSession(dir, "otp");
        session.start("LANGUAGE_LOCALE=en", "EMBEDDED_APPLET=false", "SIGN_TYPE=digitalSign.PlainTextDigitalSign",
                "DOCUMENT_LOCATION=" + text.toURI(), "DIGITAL_SIGN_RECEIVER_ONE_TIME_PASSWORD=otp");
        session.sign("Sign", p12, "pw");
        assertEquals("The document was signed successfully.", AppletSession.message());
        Gui.waitFor(() -> exitStatus != null);
        assertEquals(0, exitStatus);
        assertFalse(session.page().contains("onSignFinish"));
        // Removes the manager so that later tests are not affected.
        System.setSecurityManager(null);
    }
}
