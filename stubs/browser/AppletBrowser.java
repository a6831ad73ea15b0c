/*
 * Stand-in for the browser that hosts the applet: takes the applet's <param>s as NAME=VALUE
 * arguments and runs applet.GXCDigitalSignApplet's init() and start() in a window.
 */
package browser;

import applet.GXCDigitalSignApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletBrowser implements AppletStub {

    private final Map<String, String> parameters = new HashMap<>();

    public static void main(String[] args) {
        AppletBrowser browser = new AppletBrowser();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            browser.parameters.put(arg.substring(0, equals), arg.substring(equals + 1));
        }
        GXCDigitalSignApplet applet = new GXCDigitalSignApplet();
        applet.setStub(browser);
        JFrame frame = new JFrame("GXCDigitalSignApplet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        applet.init();
        applet.start();
        frame.setSize(900, 700);
        frame.setVisible(true);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new File(".").toURI().toURL();
        } catch (MalformedURLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * A browser gives an applet a context for showDocument and showStatus; this stub returns null,
     * so any call on it throws NullPointerException.
     */
    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
