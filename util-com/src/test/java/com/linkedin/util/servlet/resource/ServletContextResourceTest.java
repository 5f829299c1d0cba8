/*
 * Tests how resources are built over a servlet context. When the context has a real path, the
 * result is file-backed. When getRealPath returns null, the result is served through the servlet
 * context itself, unless the URI factory can build a resource from its URL. Before each test a
 * temporary folder gets a.txt holding "hello" and sub/b.txt holding "bb", and a context without a
 * real path is rebuilt over it. The read and list helpers turn resources into strings and sorted
 * path maps for the assertions.
 */
package com.linkedin.util.servlet.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorleto.util.io.resource.FileResource;
import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.ResourceNotFoundException;
import org.lorleto.util.io.resource.URIResourceFactory;
import org.lorleto.util.io.resource.UnsupportedURIException;
import org.springframework.mock.web.MockServletContext;

public class ServletContextResourceTest
{
  /**
   * JUnit creates a fresh directory before each test and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  private File _root;

  /** A context served from a war or a jar: it has no real path. */
  private MockServletContext _noRealPathContext;

  @Before
  public void setUp() throws IOException
  {
    _root = _folder.getRoot();
    // Five UTF-8 bytes, which is the content length checked later.
    Files.write(new File(_root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
    Files.write(_folder.newFolder("sub").toPath().resolve("b.txt"), "bb".getBytes(StandardCharsets.UTF_8));
    // The "file:" prefix makes the mock context load resources from the folder. Overriding
    // getRealPath to return null forces the branch for contexts with no real path.
    _noRealPathContext = new MockServletContext("file:" + _root.getAbsolutePath())
    {
      @Override
      public String getRealPath(String path)
      {
        return null;
      }
    };
  }

  /**
   * Reads with a single call into a 100-byte buffer, which is enough for the small files here.
   * Math.max turns the -1 that read returns on an empty stream into an empty string.
   */
  private static String read(Resource resource) throws IOException
  {
    InputStream is = resource.getInputStream();
    try
    {
      byte[] buffer = new byte[100];
      return new String(buffer, 0, Math.max(0, is.read(buffer)), StandardCharsets.UTF_8);
    }
    finally
    {
      // Closed in finally, so the stream is released even if read throws.
      is.close();
    }
  }

  /**
   * A TreeMap sorts the paths, so key sets print in a stable order such as "[/a.txt, /sub/]".
   * Directory paths end in "/".
   */
  private static Map<String, Resource> list(Resource directory)
  {
    Map<String, Resource> content = new TreeMap<String, Resource>();
    for (Resource resource : directory.list())
    {
      content.put(resource.getPath(), resource);
    }
    return content;
  }

  @Test
  public void fileBackedWhenTheContextHasARealPath() throws IOException
  {
    MockServletContext ctx = new MockServletContext("file:" + _root.getAbsolutePath());
    Resource root = ServletContextResource.create(ctx);
    assertTrue(root instanceof FileResource);
    assertEquals(_root.getCanonicalFile(), root.getFile().getCanonicalFile());

    Map<String, Resource> content = list(root);
    assertEquals("[/a.txt, /sub/]", content.keySet().toString());
    assertEquals("hello", read(content.get("/a.txt")));
    assertTrue(content.get("/sub/").isDirectory());

    // Creating at a subpath lists only b.txt, and listing a plain file gives null rather than an
    // empty array.
    Resource sub = ServletContextResource.create(ctx, "sub");
    assertEquals("bb", read(sub.list()[0]));
    assertNull(sub.list()[0].list());
  }

  @Test
  public void servletContextBackedWhenItHasNone() throws IOException
  {
    // Rejects every URI, so create has to fall back to a resource backed by the servlet context.
    URIResourceFactory unsupported = new URIResourceFactory()
    {
      public Resource createResource(URI uri) throws UnsupportedURIException
      {
        throw new UnsupportedURIException(uri);
      }
    };
    Resource root = ServletContextResource.create(_noRealPathContext, "/", unsupported);
    assertTrue(root instanceof ServletContextResource);
    assertTrue(root.exists());
    assertTrue(root.isDirectory());

    Map<String, Resource> content = list(root);
    assertEquals("[/a.txt, /sub/]", content.keySet().toString());
    Resource a = content.get("/a.txt");
    assertFalse(a.isDirectory());
    assertEquals("hello", read(a));
    // The length is 5 for "hello", and the modification time and URI both match the file
    // underneath.
    assertEquals(5, a.getInfo().getContentLength());
    assertEquals(new File(_root, "a.txt").lastModified(), a.getInfo().getLastModified());
    assertEquals(new File(_root, "a.txt").toURI(), a.toURI());

    // chroot makes sub the new root, so its own path becomes "/" and its child is listed as
    // "/b.txt".
    Resource sub = root.chroot("sub");
    assertEquals("/", sub.getPath());
    assertTrue(sub.isDirectory());
    assertEquals("[/b.txt]", list(sub).keySet().toString());
    assertEquals("bb", read(list(sub).get("/b.txt")));
    // Opening a directory fails with an IOException, but not a not-found one, because the
    // directory exists.
    try
    {
      sub.getInputStream();
      fail();
    }
    catch (IOException e)
    {
      assertFalse(e instanceof ResourceNotFoundException);
    }
    // A resource backed by the servlet context has no file to hand out.
    try
    {
      a.getFile();
      fail();
    }
    catch (IOException expected)
    {
    }
    // Providers compare equal whether or not the path has a trailing slash, but differ when the
    // contexts differ.
    assertEquals(new ServletContextResourceProvider(_noRealPathContext, "/sub"),
                 new ServletContextResourceProvider(_noRealPathContext, "/sub/"));
    assertFalse(new ServletContextResourceProvider(_noRealPathContext, "/sub")
                  .equals(new ServletContextResourceProvider(new MockServletContext(), "/sub")));
  }

  @Test
  public void missingResourcesAreNotFound() throws IOException
  {
    Resource missing = ServletContextResource.create(_noRealPathContext, "/missing", new URIResourceFactory()
    {
      public Resource createResource(URI uri) throws UnsupportedURIException
      {
        throw new UnsupportedURIException(uri);
      }
    });
    assertTrue(missing instanceof ServletContextResource);
    assertFalse(missing.exists());
    assertNull(missing.list());
    // A missing resource behaves the same whether it is backed by the servlet context or by a
    // file: both reading and getInfo raise ResourceNotFoundException.
    for (Resource resource : Arrays.asList(missing, FileResource.createFromRoot(new File(_root, "missing"))))
    {
      try
      {
        resource.getInputStream();
        fail();
      }
      catch (ResourceNotFoundException expected)
      {
      }
      try
      {
        resource.getInfo();
        fail();
      }
      catch (ResourceNotFoundException expected)
      {
      }
    }
  }

  @Test
  public void defaultFactoryMakesFilesOfFileUrls() throws IOException
  {
    // With the default factory, a file URL yields a FileResource even though the context has no
    // real path.
    Resource root = ServletContextResource.create(_noRealPathContext);
    assertTrue(root instanceof FileResource);
    assertEquals("hello", read(list(root).get("/a.txt")));
  }
}
