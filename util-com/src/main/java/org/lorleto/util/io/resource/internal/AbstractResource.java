/*
 * Holds the provider and path that a resource shares with its tree, and implements getPath,
 * chroot, list and toString by delegating to the provider or to the subclass's toURI.
 */
package org.lorleto.util.io.resource.internal;

import java.util.ArrayList;
import java.util.List;

import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.ResourceFilter;

/**
 * Base of the resources built by an {@link InternalResourceProvider}.
 */
public abstract class AbstractResource implements InternalResource
{
  private final InternalResourceProvider _resourceProvider;
  private final String _path;

  protected AbstractResource(InternalResourceProvider resourceProvider, String path)
  {
    _resourceProvider = resourceProvider;
    _path = path;
  }

  public String getPath()
  {
    return _path;
  }

  public Resource chroot(String relativePath)
  {
    // For example, path "/a/" with "b" gives "/a/b"; the provider rooted there starts a new tree
    // whose root resource has path "/".
    return _resourceProvider.chroot(PathUtils.addPaths(_path, relativePath)).getRootResource();
  }

  public Resource[] list()
  {
    final List<Resource> resources = new ArrayList<Resource>();
    boolean isDirectory = _resourceProvider.list(_path, new ResourceFilter()
    {
      public boolean accept(Resource resource)
      {
        return resources.add(resource);
      }
    });
    // The filter adds every resource; the provider's false for a non-directory becomes null, not
    // an empty array.
    return isDirectory ? resources.toArray(new Resource[resources.size()]) : null;
  }

  @Override
  public String toString()
  {
    return toURI().toString();
  }
}
