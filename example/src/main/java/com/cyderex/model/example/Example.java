package com.cyderex.model.example;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import com.cyderex.model.ProjectType;
import com.cyderex.model.query.Context;
import com.cyderex.model.query.Explorer;
import com.cyderex.model.query.index.DocumentIndexerTraverser;

/**
 * Reads a small old-web model, indexes it, builds its context and prints what a template that
 * calls some mixin methods of the explorers answers.
 */
public final class Example {

  private Example() {
  }

  public static void main(String[] args) throws Exception {
    File model = resource("model.xml");
    Document document = new SAXReader().read(model);
    // The context takes the model's folder (the temporary directory) and an index built from the
    // same document.
    Context context = Context.builder(ProjectType.WEBPROJECT, model.getParentFile(),
        document.getRootElement(), new DocumentIndexerTraverser().traverse(document).getIndex())
        .build();
    Explorer explorer = context.getExplorer();
    System.out.println(explorer.evaluateTemplate(resource("model.template"),
        Collections.<String, Object>emptyMap()).getText());
  }

  /** Copies a resource of this example to a temporary file, as the library reads files. */
  private static File resource(String name) throws Exception {
    // The suffix keeps the resource name and its extension. The file is deleted only when the JVM
    // exits normally.
    File file = File.createTempFile("example", "-" + name);
    file.deleteOnExit();
    // A missing resource gives a null stream, and the copy then fails.
    try (InputStream in = Example.class.getResourceAsStream("/" + name)) {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return file;
  }
}
