/*
 * Starts the browser program once per test through AppletBrowser.main with KEY=value arguments,
 * then inspects the Swing window it opens through the Gui helpers. The PDF test writes a generated
 * one-page document to a temporary directory and checks two things: the page counter, and which
 * toolbar tooltips the save and print flags leave. The XML test checks that the text area shows
 * the file unchanged, in the font named by FONT_NAME and FONT_SIZE.
 */
package applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import browser.AppletBrowser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Gui;
import support.Pki;

class AppletStartTest {

    @TempDir
    File dir;

    @Test
    void showsThePdfFromItsUrlInTheViewer() throws Exception {
        File pdf = new File(dir, "doc.pdf");
        Files.write(pdf.toPath(), Pki.pdf("Hello"));
        AppletBrowser.main(new String[] {"SIGN_TYPE=digitalSign.PDFDigitalSign", "DOCUMENT_LOCATION=" + pdf.toURI(),
                "PDF_SHOW_SAVE_BUTTON=false", "PDF_SHOW_PRINT_BUTTON=true"});
        JFrame frame = Gui.frame();
        Gui.button(frame, "Firmar");
        boolean pageShown = false;
        for (JLabel label : Gui.all(frame.getContentPane(), JLabel.class)) {
            // Once any label contains "1 / 1" the flag stays true, and labels with no text are
            // skipped.
            pageShown |= label.getText() != null && label.getText().contains("1 / 1");
        }
        assertTrue(pageShown, "the viewer shows page 1 of 1");
        // PDF_SHOW_PRINT_BUTTON=true, PDF_SHOW_SAVE_BUTTON=false
        List<String> tools = new ArrayList<>();
        for (AbstractButton button : Gui.all(frame.getContentPane(), AbstractButton.class)) {
            // String.valueOf turns a missing tooltip into "null", so the startsWith check below
            // never meets a null.
            tools.add(String.valueOf(button.getToolTipText()));
        }
        assertTrue(tools.contains("Print Document"), tools.toString());
        assertFalse(tools.stream().anyMatch(tool -> tool.startsWith("Save")), tools.toString());
    }

    @Test
    void showsTheXmlTextInTheGivenFont() throws Exception {
        // Ñandú holds non-ASCII letters, so an exact match also shows the file was read as UTF-8.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><factura><cliente>Ñandú</cliente></factura>";
        File file = new File(dir, "doc.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        AppletBrowser.main(new String[] {"SIGN_TYPE=digitalSign.XMLDigitalSign", "DOCUMENT_LOCATION=" + file.toURI(),
                "FONT_NAME=Monospaced", "FONT_SIZE=16"});
        JTextArea text = Gui.find(Gui.frame().getContentPane(), JTextArea.class);
        assertEquals(xml, text.getText());
        assertEquals(16, text.getFont().getSize());
        assertEquals("Monospaced", text.getFont().getName());
    }
}
