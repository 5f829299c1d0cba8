package org.lorleto.util.io.resource;

import java.io.IOException;
import java.net.URI;

/**
 * Thrown when a resource does not exist.
 */
public class ResourceNotFoundException extends IOException
{
  private static final long serialVersionUID = 1L;

  public ResourceNotFoundException(URI uri, String message)
  {
    // The message is the URI followed by the reason in parentheses, e.g. "file:/a/b (no such
    // file)".
    super(uri + " (" + message + ")");
  }
}
