package org.lorleto.util.io.resource.internal;

import org.lorleto.util.io.resource.ResourceFilter;

/**
 * Builds the resources of one tree. Paths are relative to the root of the tree.
 */
public interface InternalResourceProvider
{
  /**
   * For path-based providers, this is the resource built for path "/".
   */
  public InternalResource getRootResource();

  /**
   * @return the provider of the tree rooted at the given path
   */
  public InternalResourceProvider chroot(String path);

  /**
   * Hands each resource in the directory at the given path to the filter.
   *
   * @return <code>false</code> if there is no directory at the path
   */
  public boolean list(String path, ResourceFilter filter);
}
