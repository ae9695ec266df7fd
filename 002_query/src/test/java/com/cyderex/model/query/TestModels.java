package com.cyderex.model.query;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.google.common.collect.Lists;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.index.DocumentIndexerTraverser;

/**
 * Test helper: reads a model from the test resources, indexes it and starts a context builder on
 * it, the way a caller does.
 */
public final class TestModels {

  /**
   * Static helpers only.
   */
  private TestModels() {
  }

  /** A file or folder of the test resources, such as "plugins/WebComponents". */
  public static File resource(String path) {
    try {
      // The leading "/" resolves against the classpath root. The resource must be a plain file or
      // folder, since a jar entry gives no File.
      return new File(TestModels.class.getResource("/" + path).toURI());
    } catch (URISyntaxException e) {
      // Wraps the checked exception and names the path.
      throw new IllegalArgumentException(path, e);
    }
  }

  public static Document parse(String path) {
    try {
      return new SAXReader().read(resource(path));
    } catch (DocumentException e) {
      throw new IllegalArgumentException(path, e);
    }
  }

  /**
   * A builder over the model at the given path ("oldweb/project.xml"), indexed, whose project
   * folder is the model's folder.
   */
  public static Context.Builder builder(ProjectType type, String path) {
    // The index is built from the same document whose root is passed, so both share elements.
    Document document = parse(path);
    return Context.builder(type, resource(path).getParentFile(), document.getRootElement(),
        new DocumentIndexerTraverser().traverse(document).getIndex());
  }

  /** The ids (or, for elements without one, the names) of the given elements, in order. */
  public static List<String> ids(Iterable<? extends Element> elements) {
    List<String> result = Lists.newArrayList();
    for (Element element : elements) {
      // Falls back to the name attribute; an element with neither yields null.
      result.add(element.attributeValue(element.attribute("id") != null ? "id" : "name"));
    }
    return result;
  }

  /** The explorer of a context built over the model with no further options. */
  public static Explorer explorer(ProjectType type, String path) {
    return builder(type, path).build().getExplorer();
  }
}
