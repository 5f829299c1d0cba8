package org.lorleto.util.io.resource;

import java.io.File;
import java.net.URI;

/**
 * Makes resources from URIs.
 */
public interface URIResourceFactory
{
  /**
   * Makes file resources of <code>file:</code> URIs and supports no other scheme.
   */
  public static final URIResourceFactory DEFAULT = new URIResourceFactory()
  {
    public Resource createResource(URI uri) throws UnsupportedURIException
    {
      // The comparison is case-sensitive. new File(uri) also throws IllegalArgumentException for a
      // file URI it cannot map to a path.
      if (!"file".equals(uri.getScheme()))
      {
        throw new UnsupportedURIException(uri);
      }
      return FileResource.createFromRoot(new File(uri));
    }
  };

  /**
   * @return the resource at the URI, as the root of its tree
   * @throws UnsupportedURIException if the URI is not supported
   */
  public Resource createResource(URI uri) throws UnsupportedURIException;
}
