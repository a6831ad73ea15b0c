/*
 * Extracts the plain text of every page of a PDF, read from a file path or from an encoded string,
 * using iText's simple text extraction. Failures are not thrown: the public methods return a
 * string beginning with "ERROR: " and the exception message, so callers must check for that
 * prefix.
 */
package digitalSign;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import digitalSign.exceptions.DocumentSignException;
import digitalSign.utils.Codecs;
import digitalSign.utils.Utils;

public class PDFTools {

    public static String extraerTextoPDF(String pdfPath) {
        
        try {
            return extraerTextoPDFInt(Utils.loadByteArrayFromFile(pdfPath));
        } catch (DocumentSignException ex) {
            return "ERROR: " + ex.getMessage();
        }
    }

    public static String extraerTextoEncodedIn64(String pdf64Str) {
        
        try {
            return extraerTextoPDFInt(Codecs.base64Decode64(pdf64Str, "UTF-8"));
        } catch (DocumentSignException ex) {
            return "ERROR: " + ex.getMessage();
        }

    }
    
    public static String getLineSeparator(){
        return System.getProperty("line.separator");
    }

    private static String extraerTextoPDFInt(byte[] pdf) throws DocumentSignException {
        
        try {
            PdfReader reader = new PdfReader(pdf);
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            StringBuilder out = new StringBuilder();
            TextExtractionStrategy strategy;
            // iText numbers pages from 1; each page's text is followed by the platform line
            // separator, so a two-page file yields text, separator, text, separator.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                strategy = parser.processContent(i, new SimpleTextExtractionStrategy());
                out.append(strategy.getResultantText());
                out.append(System.getProperty("line.separator"));
            }
            return out.toString();
        } catch (Exception ex) {
            return "ERROR: " + ex.getMessage();
        }
    }
}
