package org.lorleto.util.io.resource.internal;

/**
 * Helpers for '/'-separated paths.
 */
public class PathUtils
{
  private PathUtils()
  {
  }

  /**
   * @return the parent directory of the path, with a trailing slash ("/a/" for "/a/b" and "/a/b/");
   *         "/" for "/"
   */
  public static String getParentPath(String path)
  {
    // Drops one trailing slash, except from "/" itself, so a directory path yields its own parent.
    String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    // A path with no '/' gives the empty string.
    return p.substring(0, p.lastIndexOf('/') + 1);
  }

  public static String addTrailingSlash(String path)
  {
    return path.endsWith("/") ? path : path + "/";
  }

  public static String addLeadingSlash(String path)
  {
    return path.startsWith("/") ? path : "/" + path;
  }

  /**
   * @return the two paths joined by exactly one '/'
   */
  public static String addPaths(String path1, String path2)
  {
    // An empty second path returns the first unchanged, with no slash added.
    if (path2.length() == 0)
    {
      return path1;
    }
    if (path1.endsWith("/"))
    {
      return path2.startsWith("/") ? path1 + path2.substring(1) : path1 + path2;
    }
    return path2.startsWith("/") ? path1 + path2 : path1 + "/" + path2;
  }
}
