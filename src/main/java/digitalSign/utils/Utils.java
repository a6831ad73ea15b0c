package digitalSign.utils;

import configuration.Configuration;

import digitalSign.exceptions.DocumentSignException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Clase de utilidades genéricas de la librería de firma
 */
public class Utils {

    /**
     * Carga el contenido de un fichero en un array de bytes
     *
     * @param nombreFichero Ruta del fichero
     * @return Un array de bytes con el contenido del fichero
     * @throws DocumentSignException
     */
    public static byte[] loadByteArrayFromFile(final String nombreFichero) throws DocumentSignException {
        try {
            // A null or empty path returns null instead of throwing, so callers must handle a null
            // array.
            if (nombreFichero == null || nombreFichero.isEmpty()) {
                return null;
            }
            File fichero = new File(nombreFichero);
            return loadByteArrayFromStream(new FileInputStream(fichero));
        } catch (IOException ex) {
            // The wrapper keeps the IOException's message and passes on its cause, not the
            // IOException itself.
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }
    
    /**
     * Carga el contenido de un fichero localizado en una URL en un array de bytes
     *
     * @param url URL del fichero
     * @return Un array de bytes con el contenido del fichero
     * @throws DocumentSignException
     */
    public static byte[] loadByteArrayFromURL(final URL url) throws DocumentSignException {
        try {
            URLConnection con = url.openConnection();
            // Caching is off so every call fetches the current remote content.
            con.setUseCaches(false);
            return loadByteArrayFromStream(con.getInputStream());
        } catch (IOException ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }    

    /**
     * The given stream is always closed here, also when reading fails. An empty stream gives an
     * empty array.
     */
    private static byte[] loadByteArrayFromStream(final InputStream is) throws DocumentSignException {
        final ByteArrayOutputStream bais = new ByteArrayOutputStream();
        try {
            byte[] byteChunk = new byte[4096];
            int n;
            if ((n = is.read(byteChunk)) > 0) {
                // se descarta la marca BOM de UTF-8 si existe
                if (n > 3 && byteChunk[0] == (byte) 0xef && 
                    byteChunk[1] == (byte) 0xbb && 
                    byteChunk[2] == (byte) 0xbf) {
                    bais.write(byteChunk, 3, n - 3);
                } else {
                    bais.write(byteChunk, 0, n);
                }
                // The loop ends on a read of 0 as well as on -1.
                while ((n = is.read(byteChunk)) > 0) {
                    bais.write(byteChunk, 0, n);
                }
            }
        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    throw new DocumentSignException(ex.getMessage(), ex.getCause());
                }
            }
        }
        return bais.toByteArray();
    }

    /**
     * Escribe el contenido de un array de bytes a un fichero
     *
     * @param pathFichero Ruta donde se escribirá el fichero
     * @param byteArray Contenido en bytes del fichero a escribir
     * @throws DocumentSignException
     */
    public static void writeFileFromByteArray(final String pathFichero, final byte[] byteArray) throws DocumentSignException {
        try {
           // With a null path or null content nothing is written and no error is raised.
           if(pathFichero!=null && byteArray!=null)
               writeStreamFromByteArray(new FileOutputStream(pathFichero), byteArray);
        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }
    
    public static void writeFileFromByteArray(final URL url, final byte[] byteArray) throws DocumentSignException {
        try {
           if(url!=null && byteArray!=null)
               writeStreamFromByteArray(new FileOutputStream(new File(url.toURI())), byteArray);
        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }    
    
    /**
     * Takes ownership of the stream and closes it after writing.
     */
    private static void writeStreamFromByteArray(final OutputStream os, final byte[] byteArray) throws DocumentSignException {
        try {
           if(os!=null && byteArray!=null){
               try {
                   os.write(byteArray);
               } finally {
                   os.close();
               }
           }
        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }    

    /**
     * Convierte un array de bytes en un documento XML
     *
     * @param byteArray Array de byte
     * @return Un documento
     * @throws DocumentSignException
     */
    public static Document ByteArrayToDocument(final byte[] byteArray) throws DocumentSignException {
        try {
            final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness keeps element namespaces, which namespace-based lookups on the
            // result depend on.
            docBuilderFactory.setNamespaceAware(true);
            // no se resuelven entidades ni DTD externos
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name is specific to Apache-based parsers; a parser lacking it makes
            // setFeature throw, so parsing fails with DocumentSignException.
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            return docBuilder.parse(new ByteArrayInputStream(byteArray));
        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }

    /**
     * Convierte un documento XML en un array de bytes
     *
     * @param document Documento a convertir
     * @return Array de bytes
     * @throws DocumentSignException
     */
    public static byte[] DocumentToByteArray(final Document document) throws DocumentSignException {
        try {
            final Source source = new DOMSource(document);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final Result result = new StreamResult(out);
            // A transformer without a stylesheet copies the tree unchanged, by default with an XML
            // declaration and UTF-8 encoding.
            final Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.transform(source, result);
            return out.toByteArray();
        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }
    }

    /**
     * Obtiene el contenido de un stream en un array de bytes
     *
     * @param is InputStream
     * @return Una array de bytes
     * @throws DocumentSignException
     */
    public static byte[] streamToByteArray(final InputStream is) throws DocumentSignException {
        // Reads until end of stream but never closes it; the caller keeps ownership of the stream.
        try {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[16384];
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            return buffer.toByteArray();

        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }

    }

    /**
     * Copia el contenido de un fichero en otro fichero
     *
     * @param source Ruta del fichero origen
     * @param dest Ruta del fichero destino
     * @throws DocumentSignException
     */
    public static void copyFileUsingStream(final File source, final File dest) throws DocumentSignException {
        try {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new FileInputStream(source);
                // An existing destination file is overwritten.
                os = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            }
        } catch (Exception ex) {
            throw new DocumentSignException(ex.getMessage(), ex.getCause());
        }

    }
    
    /**
     * fileEmbedded is unboxed, so null throws. With true, document is Base64 text; with false, it
     * is a URL to download.
     */
    public static byte[] getBinaryData(final Boolean fileEmbedded, final String document) throws Exception {
           byte[] documentoFirmar = null;
            if (documentoFirmar == null) {
                if (fileEmbedded) {
                    // El documento está incluido en base 64
                    documentoFirmar = Codecs.base64Decode(document.getBytes("UTF-8"));
                } else {
                    // El documento está referenciado por un enlace remoto
                    documentoFirmar = Utils.loadByteArrayFromURL(new URL(document));
                }
            }      
        return documentoFirmar;
    }
    
    public static String getTextData (final Boolean fileEmbedded, final String document, final List<byte[]> docsData) throws Exception {
           byte[] content = getBinaryData(fileEmbedded, document);
           // The raw bytes are added to docsData before decoding, so the caller keeps the exact
           // content alongside its text form.
           docsData.add(content);
            try {
                return new String( content, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                return new String( content);
            }
    } 
    
    /**
     * Borra los ficheros temporales que crea icepdf
     *
     */    
    public static void cleanDirectory(){
        // The temporary directory must exist: listFiles returns null for a missing directory and
        // the loop would then throw.
        String tempDir = Configuration.getTempDirectory();
        File dir = new File(tempDir);
        for (File icepdfTmp : dir.listFiles()){
            // Only plain files whose names contain this marker are removed. Subdirectories are
            // kept and failed deletions are ignored.
            if(icepdfTmp.isFile() && icepdfTmp.getName().contains("ICEpdfTempFile"))
                icepdfTmp.delete();
        }
    }
}
