/*
 * Loads settings once per process and serves them: parameters, localized messages, dialog layout
 * entries and a table of token entries whose keys start with an operating-system prefix. The
 * constructor reads three property files and a message bundle from the classpath, and getInstance
 * caches the result in a static field, so every caller shares one token table. That table can grow
 * at run time from a URL or from a Tokens.properties file in the temp directory, which the add and
 * remove methods rewrite and loadTempTokenPKCS11Libraries reads back on a later run.
 */
package configuration;

import applet.GXCDigitalSignApplet;

import digitalSign.exceptions.DocumentSignException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Configuration parameters and messages access.
 *
 */
public class Configuration {

    /**
     * Cached temp directory path; stays null until getTempDirectory succeeds, and a failed lookup
     * is retried on the next call.
     */
    private static String tempDirectory;
    private static Configuration instance = null;
    private Properties parameters;
    private ResourceBundle messages;
    private Properties dialogLayout;
    /**
     * Merged from the bundled Tokens.properties, any URL given to addTokenPKCS11LibrariesFromURL
     * and the temp-directory file; a later source overwrites an equal key.
     */
    private Properties tokens;

    private Configuration(String language) throws DocumentSignException {
        try {
            this.parameters = new Properties();
            String parametersFileName = "Parameters.properties";
            // The name resolves relative to this class's package; a missing file gives a null
            // stream, which Properties.load rejects with a NullPointerException, so construction
            // fails through the catch below.
            parameters.load(Configuration.class.getResourceAsStream(parametersFileName));
            Locale currentLocale = new Locale(language);
            // A language with no matching bundle falls back through the JVM default locale to the
            // base Messages file.
            messages = ResourceBundle.getBundle("configuration.Messages", currentLocale, Configuration.class.getClassLoader());
            this.dialogLayout = new Properties();
            String dialogLayoutFileName = "DialogLayout.properties";
            dialogLayout.load(Configuration.class.getResourceAsStream(dialogLayoutFileName));

            this.tokens = new Properties();
            String tokenFileName = "Tokens.properties";
            tokens.load(Configuration.class.getResourceAsStream(tokenFileName));

        } catch (Exception ex) {
            // No instance is stored after a failure, so a later getInstance call tries to load
            // again.
            this.parameters = null;
            this.messages = null;
            this.dialogLayout = null;
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }

    /**
     * Only the first successful call picks the language; later calls return the cached instance
     * whatever they pass. Both getInstance methods lock the class, so two threads never build two
     * instances.
     */
    public synchronized static Configuration getInstance(String language) throws DocumentSignException {
        if (instance == null) {
            instance = new Configuration(language);
        }
        return instance;
    }

    public synchronized static Configuration getInstance() throws DocumentSignException {
        if (instance == null) {
            instance = new Configuration("es");
        }
        return instance;
    }

    /**
     * Gets a value from Parameters.properties file
     *
     * @param key
     * @return Parameter's value
     */
    public String getParameter(String key) {
        // Returns null for a key Parameters.properties does not define.
        return this.parameters.getProperty(key);
    }

    public String getMessage(String key) {
        // Unlike getParameter, an unknown key throws MissingResourceException instead of returning
        // null.
        return this.messages.getString(key);
    }

    public String getDialogLayoutElement(String key) {
        return this.dialogLayout.getProperty(key);
    }

    /**
     * Merges the URL's entries into the in-memory table only, so they last for this process;
     * existing keys are overwritten, and any failure is rethrown as DocumentSignException.
     */
    public void addTokenPKCS11LibrariesFromURL(URL url) throws DocumentSignException {
        try {
            URLConnection urlConn = url.openConnection();

            Properties newProp = new Properties();
            try (InputStream is = urlConn.getInputStream()) {
                newProp.load(is);
            }
            for (Object key : newProp.keySet()) {
                tokens.put(key, newProp.getProperty((String) key));
            }
        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }

    /**
     * Merges the temp-directory Tokens.properties into the table, but only when the file exists
     * and is readable and writable; if loading fails the file is deleted so it is not retried on
     * the next start.
     */
    public void loadTempTokenPKCS11Libraries() {
        String tempDir = getTempDirectory();

        File fileTokenProp = new File(tempDir, "Tokens.properties");
        System.out.println(tempDir);
        if (fileTokenProp.exists() && fileTokenProp.isFile() && fileTokenProp.canRead() && fileTokenProp.canWrite()) {

            try {
                Properties newProp = new Properties();
                try (InputStream is = new FileInputStream(fileTokenProp)) {
                    newProp.load(is);
                }
                for (Object key : newProp.keySet()) {
                    tokens.put(key, newProp.getProperty((String) key));
                }
            } catch (Exception ex) {
                fileTokenProp.delete();
            }
        }
    }

    /**
     * The temp file is read into newProp and deleted, even when reading fails, and then written
     * again from newProp without the key, which is also dropped from memory.
     */
    public void removeTokenPKCS11LibrariesToTemp(String key) {
        String tempDir = getTempDirectory();
        File fileTokenProp = new File(tempDir, "Tokens.properties");

        Properties newProp = new Properties();
        if (fileTokenProp.exists() && fileTokenProp.isFile() && fileTokenProp.canRead() && fileTokenProp.canWrite()) {
            try {

                try (InputStream is = new FileInputStream(fileTokenProp)) {
                    newProp.load(is);
                }

            } catch (Exception ex) {
                Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
            } finally {
                fileTokenProp.delete();
            }
        }
        try {
            fileTokenProp = new File(tempDir, "Tokens.properties");
            // FileOutputStream creates the file when absent, so with no earlier file the result
            // holds only the header comment.
            OutputStream os = new FileOutputStream(fileTokenProp);
            tokens.remove(key);
            // The file stores only added entries, so a bundled entry removed here returns on the
            // next start.
            newProp.remove(key);

            newProp.store(os, "Auto-generated file.");
            os.close();

        } catch (IOException ex) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Same read, delete and rewrite cycle as the remove method, but the pair is added to the file
     * and to memory; an existing key gets the new value in both.
     */
    public void addTokenPKCS11LibrariesToTemp(String key, String value) {
        String tempDir = getTempDirectory();
        File fileTokenProp = new File(tempDir, "Tokens.properties");

        Properties newProp = new Properties();
        if (fileTokenProp.exists() && fileTokenProp.isFile() && fileTokenProp.canRead() && fileTokenProp.canWrite()) {
            try {

                try (InputStream is = new FileInputStream(fileTokenProp)) {
                    newProp.load(is);
                }

            } catch (Exception ex) {
                Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
            } finally {
                fileTokenProp.delete();
            }
        }
        try {
            fileTokenProp = new File(tempDir, "Tokens.properties");
            OutputStream os = new FileOutputStream(fileTokenProp);
            tokens.put(key, value);
            newProp.put(key, value);

            newProp.store(os, "Auto-generated file.");
            os.close();

        } catch (IOException ex) {
            Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * The key is lowercased but osName is not, so osName must be lowercase to match anything.
     * Results follow the unordered Properties key set.
     */
    public List<PKCS11Config> getTokenPKCS11Libraries(String osName) {

        List<PKCS11Config> files = new ArrayList<>();

        for (Object key : tokens.keySet()) {
            String name = (String) key;
            if (name.toLowerCase().startsWith(osName + "_")) {
               
                // The name is what follows osName and its underscore. For example, "linux_opensc"
                // becomes "opensc", and with osName "mac_os" the key "mac_os_x" becomes "x".
                files.add(new PKCS11Config(name.substring(osName.length() + 1), tokens.getProperty(name)));
            }
        }
        return files;

    }

    /**
     * Finds the JVM temp directory by creating a throwaway temp file, keeping its parent folder
     * and deleting the file; on failure the error is logged and null is returned.
     */
    public static String getTempDirectory() {
        if (tempDirectory == null) {
            try {
                File file = File.createTempFile("test_temp_dir", "");
                tempDirectory = file.getParent();
                file.delete();
            } catch (Throwable ex) {
                Logger.getLogger(GXCDigitalSignApplet.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return tempDirectory;
    }
}
