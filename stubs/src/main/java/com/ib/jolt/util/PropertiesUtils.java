// Stand-in for the host's toolkit (com.ib.jolt): Properties to and from their XML form, and XML factory hardening.
// Not the host's code.
package com.ib.jolt.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

public final class PropertiesUtils {

    private PropertiesUtils() {
    }

    /** The properties in the java.util.Properties XML format, with the comment. */
    public static String propsToXml(Properties props, String comment) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            props.storeToXML(out, comment, StandardCharsets.UTF_8);
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads properties written by propsToXml; null or empty text gives empty properties. */
    public static Properties xmlToProps(String xml) {
        Properties props = new Properties();
        if (xml == null || xml.trim().isEmpty()) return props;
        try {
            props.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalArgumentException("not a properties XML document", e);
        }
        return props;
    }

    /** Turns off DTDs and external entities. */
    public static void protectAgainstXXE(DocumentBuilderFactory factory) {
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
    }

    /** Forbids external DTDs and stylesheets. */
    public static void protectAgainstXXE(TransformerFactory factory) {
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
    }
}
