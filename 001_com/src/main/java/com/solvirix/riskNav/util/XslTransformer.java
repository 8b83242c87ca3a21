package com.solvirix.riskNav.util;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.LogWriter;
import com.ib.jolt.util.PropertiesUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLTransformer is an utility class. It can transform xml UTF8 content into xhtml content corresponding to an xsl template.
 * XSLTransformer has a protection against external entities (XXE) injection attack. It expects the XSLTC
 * TransformerFactory implementation.
 * To transform the given content XSLTransformer::transform must be invoked.
 */
public class XslTransformer {

  public static final String MEASURE_HELP_TEMPLATE = "MeasureHelpTemplate.xsl";
  public static final String PIE_TOOLTIP_TEMPLATE = "PieTooltipTemplate.xsl";

  /**
   * Not synchronized, so concurrent first calls may build two transformers for one template.
   */
  private static final Map<String, XslTransformer> transformerCache = new HashMap<>();

  /**
   * Returns an instance of XslTransformer for the provided template name. When called more than once with the same template name, it will
   * return always the first instance created. To create a new instance of XslTransformer, see XslTransformer::XslTransformer().
   * 
   * @param templateName name of the resource in this library
   * @return a transformer object (cannot be null)
   * @throws TransformerConfigurationException, TransformerFactoryConfigurationError, UnsupportedEncodingException
   */
  public static XslTransformer getCached(String templateName) throws TransformerConfigurationException, TransformerFactoryConfigurationError, UnsupportedEncodingException {

    // A template missing from the class path gives a null stream here, which the constructor
    // receives unchecked.
    if (!transformerCache.containsKey(templateName)) {
      InputStream is = null;
      try {
        is = XslTransformer.class.getResourceAsStream(templateName);
        XslTransformer xslt = new XslTransformer(is);
        transformerCache.put(templateName, xslt);
      } finally {
        Destroyables.silentClose(is);
      }
    }
    return transformerCache.get(templateName);
  }

  private final Transformer transformer;
  private final Source templateSource;
  private final ByteArrayOutputStream output;
  private final InputStream emptyInput;
  private final Result result;

  /**
   * Transformer constructor.
   * 
   * @param is, the InputStream to the style sheet
   * @throws TransformerConfigurationException, TransformerFactoryConfigurationError, UnsupportedEncodingException
   */
  public XslTransformer(InputStream is) throws TransformerConfigurationException, TransformerFactoryConfigurationError, UnsupportedEncodingException {
    TransformerFactory factory = TransformerFactory.newInstance();
    
    // Only a warning: any other factory is still used.
    if (!"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl".equals(factory.getClass().getName())) {
      LogWriter.Warn(this, String.format("Invalid TransformerFactory instance [%s] is loaded. It should be an instance of [com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl]", factory.getClass().getName()));
    }

    // Guard the factory against external entities
    PropertiesUtils.protectAgainstXXE(factory);
    
    transformer = factory.newTransformer(new StreamSource(is));
    // The stylesheet ignores its input; output comes from parameters only, so a fixed empty root
    // document is fed each time.
    emptyInput = new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root></root>".getBytes("UTF-8"));
    templateSource = new StreamSource(emptyInput);
    output = new ByteArrayOutputStream();
    result = new StreamResult(output);
  }

  /**
   * Reuses one buffer, input and transformer, so calls on a shared instance must not overlap.
   */
  public String transform(Map<String, String> parameters) throws TransformerException, IOException {
    // Resetting output, parameters and the input stream keeps a call from seeing anything left by
    // the previous one.
    output.reset();
    transformer.clearParameters();
    emptyInput.reset();

    for (Map.Entry<String, String> e : parameters.entrySet()) {
      transformer.setParameter(e.getKey(), e.getValue());
    }
    transformer.transform(templateSource, result);

    // The result is decoded as UTF-8.
    return output.toString("UTF-8");

  }

}
