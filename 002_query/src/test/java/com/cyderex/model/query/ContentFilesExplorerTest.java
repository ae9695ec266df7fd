/*
 * Checks how an explorer resolves content files, by path or through an element attribute, and
 * which charset each file is read with. The old web project is built with an enterprise project
 * directory, a default charset and a charset for one path. A mobile project then shows the other
 * content root and the charset used when no default is set.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.problems.MalformedModelException;

/**
 * Content files and their charsets.
 */
public class ContentFilesExplorerTest {

  @Test
  public void contentFilesAndCharsets() throws Exception {
    File enterprise = TestModels.resource("rules/enterprise");
    Explorer e = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml")
        .enterpriseProjectDir(enterprise).defaultContentFileCharset(StandardCharsets.UTF_16)
        .setContentFileCharset("shared/note.txt", StandardCharsets.ISO_8859_1).build().getExplorer();
    assertEquals(TestModels.resource("oldweb/WebContent/scripts/isVip.groovy"), e.getContentFile("scripts/isVip.groovy"));
    // shared/note.txt resolves under the enterprise directory's WebContent, while
    // scripts/isVip.groovy resolves under the project's own.
    assertEquals(new File(enterprise, "WebContent/shared/note.txt"), e.getContentFile("shared/note.txt"));
    // Read with the ISO-8859-1 charset set for this path, the text comes back as café and a
    // newline.
    assertEquals("café\n", e.getContentFileCharSource("shared/note.txt").read());
    assertEquals(StandardCharsets.ISO_8859_1, e.contentFiles().getComputedEncoding("shared/note.txt"));
    // With no charset of its own, the file gets the default UTF-16 from getComputedEncoding, while
    // getEncoding, asked on the next line, is absent for it.
    assertEquals(StandardCharsets.UTF_16, e.contentFiles().getComputedEncoding("scripts/isVip.groovy"));
    assertFalse(e.contentFiles().getEncoding("scripts/isVip.groovy").isPresent());
    // ce2's scriptFile attribute leads to isVip.groovy; ce1's leads to no file, so its optional
    // forms are absent.
    assertTrue(e.getContentFileCharSourceOptional(e.getById("ce2"), "scriptFile").isPresent());
    assertEquals(e.getContentFile("scripts/isVip.groovy"), e.getContentFile(e.getById("ce2"), "scriptFile"));
    assertFalse(e.getContentFileOptional("scripts/none.groovy").isPresent());
    assertFalse(e.getContentFileOptional(e.getById("ce1"), "scriptFile").isPresent());
    assertEquals("ISO-8859-1 true", e.evaluateScript("getFileEncoding('shared/note.txt') + ' '"
        + " + getContentFile('images/logo.png').isFile()", ImmutableMap.<String, Object>of()));
    // A missing path throws IllegalArgumentException, while an element whose attribute yields no
    // file throws MalformedModelException.
    try {
      e.getContentFile("scripts/none.groovy");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      e.getContentFile(e.getById("ce1"), "scriptFile");
      fail();
    } catch (MalformedModelException expected) {
    }
    Explorer mobile = TestModels.explorer(ProjectType.MOBILE, "mobile/project.xml");
    // Mobile projects resolve content under MobileContent, and since this builder sets no default,
    // the computed charset is the JVM default.
    assertEquals(TestModels.resource("mobile/MobileContent/Icons/app.png"), mobile.getContentFile("Icons/app.png"));
    assertEquals(Charset.defaultCharset(), mobile.contentFiles().getComputedEncoding("Icons/app.png"));
  }
}
