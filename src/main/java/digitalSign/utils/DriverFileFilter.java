package digitalSign.utils;

import applet.ui.CertificateDialog;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileFilter;

public class DriverFileFilter extends FileFilter {

    /**
     * Directories pass, so the chooser can go into them; files pass by extension, ignoring case.
     * ".DLL" must end the name, while ".SO" may appear anywhere, so "libx.so.1" is accepted.
     */
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String filename = f.getName().toUpperCase();
        return filename.endsWith(".DLL") || filename.contains(".SO");
    }

    public String getDescription() {
        try {
            return Configuration.getInstance().getMessage("TOKEN_DRIVER_FILE");
        } catch (DocumentSignException ex) {
            Logger.getLogger(CertificateDialog.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }
}
