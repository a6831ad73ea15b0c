/*
 * Stand-in for the browser's Java plug-in: the page's window object. eval prints the script it is
 * given, which is what the page would run.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println(script);
        return null;
    }
}
