package org.lorleto.util.io.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * A file or directory in a tree of resources (a file system, a servlet context...). Its path is
 * relative to the root of its tree and starts with '/'; the root itself is "/".
 */
public interface Resource
{
  /**
   * A resource may be handed out for a path that does not exist, so callers test this before
   * reading.
   */
  public boolean exists();

  public boolean isDirectory();

  /**
   * @throws IOException for a directory
   * @throws ResourceNotFoundException if the resource does not exist
   */
  public InputStream getInputStream() throws IOException;

  /**
   * @throws ResourceNotFoundException if the resource does not exist
   */
  public ResourceInfo getInfo() throws IOException;

  /**
   * Resources based on AbstractResource also use this as their string form.
   */
  public URI toURI();

  /**
   * @throws IOException if the resource is not available as a file
   */
  public File getFile() throws IOException;

  /**
   * A chrooted resource reports "/" again, as the root of its new tree.
   */
  public String getPath();

  /**
   * @param relativePath path relative to this resource
   * @return the resource at that path, as the root of a new tree
   */
  public Resource chroot(String relativePath);

  /**
   * @return the content of this directory; <code>null</code> if this is no directory
   */
  public Resource[] list();
}
