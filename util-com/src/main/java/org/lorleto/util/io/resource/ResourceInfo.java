package org.lorleto.util.io.resource;

/**
 * Information about the content of a resource.
 */
public class ResourceInfo
{
  /**
   * Can be -1 when a URL connection reports no length.
   */
  private final long _contentLength;
  private final long _lastModified;

  /**
   * Values are stored as given, with no check for negatives.
   */
  public ResourceInfo(long contentLength, long lastModified)
  {
    _contentLength = contentLength;
    _lastModified = lastModified;
  }

  /**
   * @return the length of the content in bytes
   */
  public long getContentLength()
  {
    return _contentLength;
  }

  /**
   * @return when the content was last modified, in milliseconds since the epoch (0 if unknown)
   */
  public long getLastModified()
  {
    return _lastModified;
  }
}
