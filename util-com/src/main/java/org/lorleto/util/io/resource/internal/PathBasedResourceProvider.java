package org.lorleto.util.io.resource.internal;

import org.lorleto.util.io.resource.ResourceFilter;

/**
 * A provider whose resources are found by joining the root path and the path of the resource.
 * Subclasses build the resources ({@link #doBuildResource}), the providers of sub-trees
 * ({@link #doCreateResourceProvider}) and the listings ({@link #doList}).
 */
public abstract class PathBasedResourceProvider implements InternalResourceProvider
{
  private final String _root;

  protected PathBasedResourceProvider(String root)
  {
    // The trailing slash keeps the roots "/data" and "/data/" equal and makes getRelativePath cut
    // exactly at the separator.
    _root = PathUtils.addTrailingSlash(root);
  }

  /**
   * @param path path relative to the root
   * @return the root path joined with the path
   */
  public String getFullPath(String path)
  {
    return PathUtils.addPaths(_root, path);
  }

  /**
   * @param fullPath a full path below the root
   * @return the path relative to the root
   */
  public String getRelativePath(String fullPath)
  {
    // fullPath must start with the root. With root "/data/", "/data/a/b" gives "/a/b".
    return PathUtils.addLeadingSlash(fullPath.substring(_root.length()));
  }

  public InternalResource getRootResource()
  {
    return doBuildResource("/");
  }

  public InternalResourceProvider chroot(String path)
  {
    // Paths get a leading slash before reaching subclasses, so "a" and "/a" mean the same.
    return doCreateResourceProvider(PathUtils.addLeadingSlash(path));
  }

  public boolean list(String path, ResourceFilter filter)
  {
    return doList(PathUtils.addLeadingSlash(path), filter);
  }

  public abstract InternalResource doBuildResource(String path);

  public abstract InternalResourceProvider doCreateResourceProvider(String rootPath);

  public abstract boolean doList(String path, ResourceFilter filter);

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    // Providers of the same class with the same root are equal, whatever resources they have
    // built.
    return _root.equals(((PathBasedResourceProvider) o)._root);
  }

  @Override
  public int hashCode()
  {
    return _root.hashCode();
  }
}
