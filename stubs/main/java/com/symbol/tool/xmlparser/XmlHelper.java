// Stand-in for the MX framework's outside code, written for this project from its callers.
package com.symbol.tool.xmlparser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads requests and builds responses in the client-provisioning shape:
 * a wap-provisioningdoc root holding characteristic elements found by their type attribute,
 * with parm (name, value) or parm-query (name) children.
 */
public final class XmlHelper {

    private static final String CHARACTERISTIC = "characteristic";
    private static final String CHARACTERISTIC_ERROR = "characteristic-error";
    private static final String PARM = "parm";
    private static final String PARM_QUERY = "parm-query";
    private static final String PARM_ERROR = "parm-error";

    private XmlHelper() {
    }

    /** The version attribute of the characteristic of the given type, or null when absent. */
    public static String getDSDVersion(XmlDoc xmlDoc, String characteristicType) {
        Element characteristic = findCharacteristic(xmlDoc, characteristicType, false);
        return attributeOrNull(characteristic, "version");
    }

    /**
     * Sets or replaces the version attribute of the characteristic (or characteristic-error) of
     * the given type. A document without one is returned unchanged.
     */
    public static XmlDoc addOrChangeDSDVersion(XmlDoc xmlDoc, String type, String version) {
        Element characteristic = findCharacteristic(xmlDoc, type, true);
        if (characteristic != null && version != null) {
            characteristic.setAttribute("version", version);
        }
        return xmlDoc;
    }

    /**
     * The names of the parm-query children of the characteristic of the given type: an empty
     * array when it has none, null when there is no such characteristic.
     */
    public static String[] getParmQueryTypes(XmlDoc xmlDoc, String type) {
        Element characteristic = findCharacteristic(xmlDoc, type, false);
        if (characteristic == null) {
            return null;
        }
        return childAttributes(characteristic, PARM_QUERY, "name");
    }

    /**
     * The names of the parm children of the characteristic of the given type, or null when it
     * has none or there is no such characteristic.
     */
    public static String[] getParmNamesByCharacteristic(XmlDoc xmlDoc, String type) {
        return parmAttributes(xmlDoc, type, "name");
    }

    /**
     * The values of the parm children of the characteristic of the given type, in the order of
     * getParmNamesByCharacteristic, or null when there are none. A parm without a value gives null.
     */
    public static String[] getParmValueByCharacteristic(XmlDoc xmlDoc, String type) {
        return parmAttributes(xmlDoc, type, "value");
    }

    /**
     * Builds a response holding one characteristic of the given type (a characteristic-error
     * with desc when charError is not null). For each name it holds a parm, or a parm-error with
     * desc when the matching parmErrors entry is not null. Null version and values are left out.
     */
    public static XmlDoc genReturnXMLDoc(String version, String type, String charError,
            String[] parmNames, String[] parmValues, String[] parmErrors) {
        Document doc = XmlDoc.emptyDocument();
        Element characteristic = doc.createElement(
                charError == null ? CHARACTERISTIC : CHARACTERISTIC_ERROR);
        setIfNotNull(characteristic, "type", type);
        setIfNotNull(characteristic, "version", version);
        setIfNotNull(characteristic, "desc", charError);
        doc.getDocumentElement().appendChild(characteristic);

        int count = parmNames == null ? 0 : parmNames.length;
        for (int i = 0; i < count; i++) {
            String error = at(parmErrors, i);
            Element parm = doc.createElement(error == null ? PARM : PARM_ERROR);
            setIfNotNull(parm, "name", parmNames[i]);
            setIfNotNull(parm, "value", at(parmValues, i));
            setIfNotNull(parm, "desc", error);
            characteristic.appendChild(parm);
        }
        return new XmlDoc(doc);
    }

    /** The text of genReturnXMLDoc with the same arguments. */
    public static String genReturnXMLString(String version, String type, String charError,
            String[] parmNames, String[] parmValues, String[] parmErrors) {
        return genReturnXMLDoc(version, type, charError, parmNames, parmValues, parmErrors)
                .toString();
    }

    /**
     * A response in which the characteristic of the given type is a characteristic-error with
     * the message as desc, keeping the request's version attribute if it had one.
     */
    public static String createCharErrorString(XmlDoc request, String type, String message) {
        return genReturnXMLString(getDSDVersion(request, type), type, message, null, null, null);
    }

    /** The first characteristic (or, if allowed, characteristic-error) of the type, or null. */
    private static Element findCharacteristic(XmlDoc xmlDoc, String type, boolean orError) {
        if (xmlDoc == null || type == null) {
            return null;
        }
        NodeList elements = xmlDoc.doc.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String tag = element.getTagName();
            boolean matchesTag = CHARACTERISTIC.equals(tag)
                    || (orError && CHARACTERISTIC_ERROR.equals(tag));
            if (matchesTag && type.equals(element.getAttribute("type"))) {
                return element;
            }
        }
        return null;
    }

    private static String[] parmAttributes(XmlDoc xmlDoc, String type, String attribute) {
        Element characteristic = findCharacteristic(xmlDoc, type, false);
        if (characteristic == null) {
            return null;
        }
        String[] values = childAttributes(characteristic, PARM, attribute);
        return values.length == 0 ? null : values;
    }

    /** The given attribute of each direct child element with the given tag, in document order. */
    private static String[] childAttributes(Element parent, String tag, String attribute) {
        List<String> values = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                values.add(attributeOrNull((Element) child, attribute));
            }
        }
        return values.toArray(new String[0]);
    }

    private static String attributeOrNull(Element element, String attribute) {
        return element != null && element.hasAttribute(attribute)
                ? element.getAttribute(attribute) : null;
    }

    private static void setIfNotNull(Element element, String attribute, String value) {
        if (value != null) {
            element.setAttribute(attribute, value);
        }
    }

    private static String at(String[] array, int i) {
        return array != null && i < array.length ? array[i] : null;
    }
}
