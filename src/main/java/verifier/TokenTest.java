/*
 * Command-line probe that loads a PKCS#11 library, configures a SunPKCS11 provider for each slot
 * that has a token present, and tries to open each slot's key store with the password given as the
 * third argument. It prints OK when at least one provider was configured and ERROR otherwise,
 * including when the library path is blank or missing. Failures while opening a key store are
 * printed and the loop continues; any other failure in the slot loop ends it.
 */
package verifier;

import configuration.PKCS11Config;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Security;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import sun.security.pkcs11.SunPKCS11;
import sun.security.pkcs11.wrapper.PKCS11;

public class TokenTest {
  public static void main(String[] args) throws Exception {
      PKCS11Config cfg = new PKCS11Config(args[0], args[1]);
      String password = args[2];

      SunPKCS11 token = null;
      String lineSep = System.getProperty("line.separator");

      String library = cfg.getLibrary();
      if ((library != null) && (!library.trim().equals(""))) {
        File file = new File(cfg.getLibrary());

        if (file.exists() && file.isFile()) {
          System.out.println("Checking PKCS11Config " + cfg.getName() + "=" + cfg.getLibrary());
          try { // Si no se tiene acceso al token, no sigo la carga del mismo.
            // Loads the native library directly only to enumerate slots; true asks for slots with
            // a token present, so an empty array leaves token null and the result ERROR.
            PKCS11 p11 = PKCS11.getInstance(library.trim(), "C_GetFunctionList", null, false);
            long[] slots = p11.C_GetSlotList(true);

            for (long slot : slots) {
              StringBuilder strConf = new StringBuilder();
              strConf.append("name = ");
              strConf.append(cfg.getName());
              strConf.append(lineSep);
              strConf.append("library = ");
              strConf.append(library.trim());
              strConf.append(lineSep);
              strConf.append("slot = ");
              // SunPKCS11 parses this text as one key per line.
              strConf.append(slot);

                // The leading -- makes configure read the text as inline configuration rather than
                // a file name, for example the name, library and slot lines for slot 0.
                token = (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + strConf);
                try {
                        // A LoginException from logout is printed and ignored, so the slot is
                        // still configured.
                        token.logout();
                } catch (LoginException eLogout) { // Ahora no me interesa si falla el logout por las dudas.
                        System.out.println("No me interesa si falla el logout por las dudas.");
                        eLogout.printStackTrace();
                }

                token.setCallbackHandler(new CallbackHandler() {
                  @Override
                  public void handle(Callback[] callbacks)
                      throws IOException, UnsupportedCallbackException {
                    for (int i = 0; i < callbacks.length; i++) {
                      if ((callbacks[i] instanceof PasswordCallback)) {
                        PasswordCallback pc = (PasswordCallback)callbacks[i];
                        
                        // Every PasswordCallback receives the third command-line argument; other
                        // callback types are left unanswered.
                        pc.setPassword(password.toCharArray());
                      }
                    }
                  }
                });
                Security.addProvider(token);
                try {
                      KeyStore keyStore = KeyStore.getInstance("PKCS11", token);
                      // With no stream and no password, loading the PKCS11 key store logs in
                      // through the callback handler set above.
                      keyStore.load(null, null);
                }
                catch (Exception e) {
                  e.printStackTrace();
                }
            }
          } catch (Exception eSlot) { // ahora no necesito saber que excepción salta, no me importa
            System.out.println("Voy a imprimir error de slot, no necesariamente es malo.");
            eSlot.printStackTrace();
          }
        } else {
          System.out.println("PKCS11Config " + cfg.getName() + "=" + cfg.getLibrary() + " not found.");
        }
      }
   
      if (token != null) {
            System.out.println("OK");        
      } else {
            System.out.println("ERROR");        
      }

  }

}
