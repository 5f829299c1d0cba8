/*
 * String constants for common MIME types used when building requests and parsing responses.
 */
package org.lorleto.util.http;

/**
 * Common mime types used for request construction and response parsing.
 */
public final class MimeTypes
{
  public static final String APPLICATION_JAVASCRIPT = "application/javascript";
  public static final String APPLICATION_JSON = "application/json";
  public static final String TEXT_JAVASCRIPT = "text/javascript";
  public static final String TEXT_HTML = "text/html";
  public static final String APPLICATION_WILDCARD = "application/*";
  /**
   * HttpUtils.acceptsMimeType looks for this value as a substring, so an Accept group that
   * contains it and has quality above zero accepts any type.
   */
  public static final String WILDCARD = "*/*";
  public static final String AUDIO_MP4 = "audio/mp4";
  public static final String IMAGE_GIF = "image/gif";
  public static final String TEXT_CSS = "text/css";
}
