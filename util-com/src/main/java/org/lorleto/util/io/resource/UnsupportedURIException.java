package org.lorleto.util.io.resource;

import java.io.IOException;
import java.net.URI;

/**
 * Thrown by a {@link URIResourceFactory} for a URI it cannot make a resource of.
 */
public class UnsupportedURIException extends IOException
{
  private static final long serialVersionUID = 1L;

  public UnsupportedURIException(URI uri)
  {
    // It is an IOException, so it passes through methods that declare IOException.
    super("unsupported URI: " + uri);
  }
}
