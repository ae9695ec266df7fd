/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call. It hands on to dom4j.
 */
package com.cyderex.commons.dom4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.io.SAXReader;

import com.google.common.io.ByteSource;

/**
 * Parses XML into documents built by a given factory.
 */
public final class Documents {

  private Documents() {
  }

  public static Document parse(ByteSource source, DocumentFactory factory)
      throws IOException, DocumentException {
    InputStream in = source.openStream();
    try {
      return new SAXReader(factory).read(in);
    } finally {
      in.close();
    }
  }

  public static Document parse(String text, DocumentFactory factory) throws DocumentException {
    return new SAXReader(factory).read(new StringReader(text));
  }
}
