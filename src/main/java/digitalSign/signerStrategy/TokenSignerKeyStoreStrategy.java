/*
 * Builds a PKCS#11 keystore from the first token that loads. For each library configured for the
 * current OS, it lists the slots that have a token present. For each slot it configures and
 * registers a SunPKCS11 provider, then loads that provider's keystore, answering PIN prompts with
 * the shared password. When a slot fails, its provider is logged out and removed before the next
 * attempt. If nothing loads, a TokenLoadException reports whether any attempt saw a rejected PIN.
 */
package digitalSign.signerStrategy;

import configuration.Configuration;
import configuration.PKCS11Config;

import digitalSign.exceptions.DocumentSignException;
import digitalSign.exceptions.TokenErrorCode;
import digitalSign.exceptions.TokenLoadException;
import digitalSign.utils.OSDetector;
import digitalSign.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Security;
import java.security.UnrecoverableKeyException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import sun.security.pkcs11.SunPKCS11;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public final class TokenSignerKeyStoreStrategy extends AbstractSignerKeyStoreStrategy implements ISignerKeyStoreStrategy {
	private SunPKCS11 token;

	/**
	 * Fills every PasswordCallback with signerInfoPass, reading the field at prompt time, and
	 * ignores all other callback types.
	 */
	private CallbackHandler callbackHandler = new CallbackHandler() {
		@Override
		public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
			for (int i = 0; i < callbacks.length; i++) {
				if (callbacks[i] instanceof PasswordCallback) {
					PasswordCallback pc = (PasswordCallback) callbacks[i];
					pc.setPassword(signerInfoPass.toCharArray());
				}
			}
		}
	};

	/**
	 * Construction fails with the TokenLoadException from getKeyStore when no token loads.
	 */
	public TokenSignerKeyStoreStrategy(String signerInfoPass) throws DocumentSignException {
		super(signerInfoPass);
		super.initKeyStore();
	}

	@Override
	protected final KeyStore getKeyStore(String signerInfoPass) throws DocumentSignException {
		// Stays NO_TOKEN_LOADED unless a PIN rejection is seen, and it is never reset, so a single
		// rejection anywhere decides the final code.
		TokenErrorCode errorCode = TokenErrorCode.NO_TOKEN_LOADED;
		String lineSep = System.getProperty("line.separator");

		OUTER: for (PKCS11Config cfg : Configuration.getInstance().getTokenPKCS11Libraries(OSDetector.getOSFamily())) {

			String library = cfg.getLibrary();
			// Blank library entries are skipped silently; a path that is not an existing file is
			// logged as not found.
			if (library != null && !library.trim().equals("")) {
				File file = new File(cfg.getLibrary());
				if (file.exists() && file.isFile()) {

					System.out.println("Checking PKCS11Config " + cfg.getName() + "=" + cfg.getLibrary());
					try {
						// Loads the native library directly, only to enumerate slots. Any
						// exception not caught inside the slot loop, such as a configure failure,
						// moves on to the next library.
						PKCS11 p11 = PKCS11.getInstance(library.trim(), "C_GetFunctionList", null, false);

						long[] slots = p11.C_GetSlotList(true);
						for (long slot : slots) {
							// A library path containing "(" is copied into a writable temp
							// directory, and an existing copy is reused. If no suitable directory
							// is found, the original path stays. library is reassigned, so later
							// slots reuse the copied path.
							if (library.contains("(")) {
								File tempDir = getTempDir(file);
								if (checkDirectory(tempDir)) {
									File tmpFile = new File(tempDir, file.getName());
									if (!tmpFile.exists() || !tmpFile.isFile()) {
										Utils.copyFileUsingStream(file, tmpFile);
									}
									library = tmpFile.getAbsolutePath();
									System.out.println("Temp directory " + tempDir.getAbsolutePath());
								} else {
									System.out.println("Cant write in temp directory " + tempDir.getAbsolutePath());
								}
							}

							// Paths with spaces are wrapped in double quotes for the configuration
							// text. Later slots see the leading quote and do not quote the path
							// again.
							if (library.contains(" ") && !library.startsWith("\"")) {
								library = '"' + library + '"';
							}

							// Builds a three-line inline configuration, such as name = T, library
							// = path, slot = 2. The "--" prefix passed to configure marks it as
							// inline text rather than a file name.
							StringBuilder strConf = new StringBuilder();
							strConf.append("name = ");
							strConf.append(cfg.getName());
							strConf.append(lineSep);
							strConf.append("library = ");
							strConf.append(library.trim());
							strConf.append(lineSep);
							strConf.append("slot = ");
							strConf.append(slot);

							token = (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + strConf);
							try {
								// Any earlier session is logged out first; failure to log out is
								// ignored.
								token.logout();
							} catch (LoginException ex) {
								// No se puede cerrar generico
							}
							token.setCallbackHandler(callbackHandler);
							// Registered globally; unloadToken removes it by name after a failed
							// load or on close.
							Security.addProvider(token);
							try {
								KeyStore keyStore = KeyStore.getInstance(Configuration.getInstance().getParameter("PKCS11_KEYSTORE_TYPE"), token);
								// A null stream and password make the provider log in through the
								// callback handler, which supplies the PIN.
								keyStore.load(null, null);
								return keyStore;
							} catch (Exception ex) {
								try {
									unloadToken();
								} catch (Exception e) {
									// No se puede cerrar generico
								}
								// A rejected PIN is remembered, but the remaining slots and
								// libraries are still tried.
								// Java 17 reports a rejected PIN inside an UnrecoverableKeyException.
								Throwable cause = ex.getCause() instanceof UnrecoverableKeyException ? ex.getCause().getCause() : ex.getCause();
								// The PIN counts as rejected when the unwrapped cause is a
								// FailedLoginException, or a PKCS11Exception whose message
								// contains the CKR_PIN_INCORRECT description. Other failures leave
								// errorCode as it was.
								if (cause instanceof FailedLoginException || 
										(cause instanceof PKCS11Exception && cause.getMessage().contains(TokenErrorCode.CKR_PIN_INCORRECT.getDescription()))) {
									errorCode = TokenErrorCode.CKR_PIN_INCORRECT;
								}
							}
						}
						// Reached once every slot of this library has failed, or when the library
						// reports no slots.
						continue OUTER;
					} catch (Exception ex1) {
						// No se puede cargar generico
						continue OUTER;
					}
				}
				System.out.println("PKCS11Config " + cfg.getName() + "=" + cfg.getLibrary() + " not found.");
			}
		}
		// Reached when no library produced a keystore, including when the configured list is
		// empty.
		throw new TokenLoadException(Configuration.getInstance().getMessage("NO_TOKEN_LOADED"), errorCode);
	}

	@Override
	public final void close() throws DocumentSignException {
		super.close();
		// super.close runs first, so the keystore and password are cleared even if logout throws
		// here.
		unloadToken();
	}

	/**
	 * Does nothing when no token was created. The provider is removed by name also when logout
	 * fails.
	 */
	private void unloadToken() throws DocumentSignException {
		if (this.token != null) {
			try {
				this.token.logout();
			} catch (Exception ex) {
				throw new DocumentSignException(ex.getMessage(), ex.getCause());
			} finally {
				Security.removeProvider(this.token.getName());
			}
		}
	}

	// Busca un directorio temporal con permisos de escritura y sin paréntesis en la ruta
	private File getTempDir(File file) {
		// Candidates are tried in order: %Temp%, %Tmp%, %SystemRoot%\Temp, then Tmp and Temp under
		// the filesystem root of the library path, with Temp created if missing. The result may
		// still fail checkDirectory, which is why the caller checks it again.
		File tmpDir = getEnvFile("Temp");
		if (!checkDirectory(tmpDir)) {
			tmpDir = getEnvFile("Tmp");
			if (!checkDirectory(tmpDir)) {
				String sysRoot = System.getenv("SystemRoot");
				if (sysRoot != null) {
					tmpDir = new File(sysRoot, "Temp");
				}
				if (!checkDirectory(tmpDir)) {
					// Walks parent links to the top of the library path, so C:\Vendor
					// (x86)\lib.dll gives C:\. With no parent, root is null and the directories
					// below resolve relative to the working directory.
					File root = file.getParentFile();
					File next = root;
					if (root != null) {
						do {
							root = next;
						} while ((next = root.getParentFile()) != null);
					}

					tmpDir = new File(root, "Tmp");
					if (!checkDirectory(tmpDir)) {
						tmpDir = new File(root, "Temp");
						if (!checkDirectory(tmpDir)) {
							if (!tmpDir.exists()) {
								tmpDir.mkdir();
							}
						}
					}
				}
			}
		}
		return tmpDir;
	}

	/**
	 * Returns null for an unset variable, which checkDirectory treats as unusable.
	 */
	private File getEnvFile(String env) {
		String strEnv = System.getenv(env);
		if (strEnv != null) {
			return new File(strEnv);
		}
		return null;
	}

	private boolean checkDirectory(File tmpDir) {
		// Rejecting "(" ensures that a copied library's new directory path is free of parentheses.
		return tmpDir != null && tmpDir.exists() && tmpDir.isDirectory() && tmpDir.canWrite() && !tmpDir.getAbsolutePath().contains("(");
	}
}
