package org.lorleto.util.io.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helpers for resources reached through a URL.
 */
public class URLResource
{
  private URLResource()
  {
  }

  /**
   * @return the content length and last modification time of the content at the URL
   * @throws IOException if the content cannot be reached
   */
  public static ResourceInfo extractInfo(URL url) throws IOException
  {
    URLConnection connection = url.openConnection();
    // The stream is opened only to make the connection. It is closed without reading the body.
    InputStream is = connection.getInputStream();
    try
    {
      // -1 and 0 stand for an unknown length and an unknown time.
      return new ResourceInfo(connection.getContentLengthLong(), connection.getLastModified());
    }
    finally
    {
      is.close();
    }
  }
}
