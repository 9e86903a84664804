// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: the parser that keeps the pattern DTD and builds a pattern's DOM.
package jp.gr.java_conf.abagames.bulletml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class UJAXP {
    private static byte[] dtd = new byte[0];

    /** Keeps the DTD's bytes; every later parse answers the DOCTYPE's system id with them. */
    public static void setDtdInputSource(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        dtd = out.toByteArray();
    }

    public static Document getValidDocument(InputSource src, ErrorHandler handler)
            throws IOException, SAXException, ParserConfigurationException {
        // This factory is not set to validate, unlike what the name getValidDocument and the real
        // library's validating parse suggest. The DTD only answers the DOCTYPE, and no tag is
        // checked against it.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setErrorHandler(handler);
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new ByteArrayInputStream(dtd));
            }
        });
        return builder.parse(src);
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element e, String tag) {
        for (Element c : children(e)) {
            if (c.getTagName().equals(tag)) {
                return c;
            }
        }
        return null;
    }
}
