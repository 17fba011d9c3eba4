// Stand-in for the MX framework's outside code, written for this project from its callers.
package com.symbol.tool.xmlparser;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML document held as a DOM tree. A string that does not parse leaves an empty document
 * whose root is wap-provisioningdoc.
 */
public class XmlDoc {

    static final String ROOT = "wap-provisioningdoc";

    final Document doc;

    public XmlDoc(String xml) {
        Document parsed;
        try {
            DocumentBuilder builder = newBuilderFactory().newDocumentBuilder();
            // Throws on malformed input instead of also printing the error.
            builder.setErrorHandler(new DefaultHandler());
            parsed = builder.parse(new InputSource(new StringReader(xml)));
            stripWhitespace(parsed.getDocumentElement());
        } catch (Exception e) {
            parsed = emptyDocument();
        }
        doc = parsed;
    }

    XmlDoc(Document doc) {
        this.doc = doc;
    }

    /** The document as compact XML text, without an XML declaration. */
    @Override
    public String toString() {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new document holding only an empty wap-provisioningdoc root. */
    static Document emptyDocument() {
        try {
            Document d = newBuilderFactory().newDocumentBuilder().newDocument();
            d.appendChild(d.createElement(ROOT));
            return d;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DocumentBuilderFactory newBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        return factory;
    }

    /** Drops whitespace-only text between elements so that toString() stays compact. */
    private static void stripWhitespace(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                stripWhitespace(child);
            }
            child = next;
        }
    }
}
