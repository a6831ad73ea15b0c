/*
 * Wraps java.util.Base64. Encoding uses the basic encoder, so the output has no line breaks, and
 * decoding uses the MIME decoder. The String variants convert text to and from bytes through the
 * named charset.
 */
package digitalSign.utils;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Codificación y decodificación Base64. Al decodificar se ignoran los saltos de línea y todo
 * carácter ajeno al alfabeto Base64.
 */
public class Codecs {

    public static byte[] base64Encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] base64Decode(byte[] data) {
        // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet
        // instead of failing on them.
        return Base64.getMimeDecoder().decode(data);
    }

    public static String base64Encode64(byte[] data, String charset) {
        return new String(base64Encode(data), Charset.forName(charset));
    }

    public static byte[] base64Decode64(String data, String charset) {
        return base64Decode(data.getBytes(Charset.forName(charset)));
    }

    /**
     * The same charset is used to turn the text into bytes and to turn the Base64 output back into
     * a String.
     */
    public static String base64Encode(String text, String charset) {
        return base64Encode64(text.getBytes(Charset.forName(charset)), charset);
    }

    public static String base64Decode(String text, String charset) {
        return new String(base64Decode64(text, charset), Charset.forName(charset));
    }
}
