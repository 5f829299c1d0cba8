/*
 * Builds ServletContextResource instances for paths relative to a root inside one servlet context,
 * turning each relative path into a full path with getFullPath. Nested providers take the full
 * path as their own root, so roots compose. Listing relies on ServletContext.getResourcePaths, and
 * equality takes the context into account.
 */
package com.linkedin.util.servlet.resource;

import java.net.MalformedURLException;
import java.util.Set;

import javax.servlet.ServletContext;

import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.ResourceFilter;
import org.lorleto.util.io.resource.internal.InternalResource;
import org.lorleto.util.io.resource.internal.InternalResourceProvider;
import org.lorleto.util.io.resource.internal.PathBasedResourceProvider;

public class ServletContextResourceProvider extends PathBasedResourceProvider
{
  private final ServletContext _ctx;


  public ServletContextResourceProvider(ServletContext ctx)
  {
    this(ctx, "/");
  }


  public ServletContextResourceProvider(ServletContext ctx, String root)
  {
    super(root);
    _ctx = ctx;
  }


  public InternalResource doBuildResource(String path)
  {
    // Each resource gets both the relative path and the full path it will pass to the context.
    return new ServletContextResource(this, path, _ctx, getFullPath(path));
  }


  public InternalResourceProvider doCreateResourceProvider(String rootPath)
  {
    // The child root is resolved against this root, so a provider at "/a" asked for "b" roots at
    // the joined full path.
    return new ServletContextResourceProvider(_ctx, getFullPath(rootPath));
  }


  public boolean doList(String path, ResourceFilter filter)
  {
    String fullPath = getFullPath(path);
    // Null means the container has nothing to list at this path, so it is reported as not
    // listable.
    Set<String> resourcePaths = _ctx.getResourcePaths(fullPath);
    if (resourcePaths == null)
    {
      // shortcut
      return false;
    }
    else if (resourcePaths.size() == 0)
    {
      try
      {
        // an empty listing still counts if the path itself exists
        return _ctx.getResource(fullPath) != null;
      }
      catch (MalformedURLException e)
      {
        return false;
      }
    }
    else
    {
      for (String resourcePath : resourcePaths)
      {
        // The container returns full paths, so each is converted back to a path relative to this
        // root; the result of accept is not used.
        Resource resource = new ServletContextResource(this, getRelativePath(resourcePath), _ctx, resourcePath);
        filter.accept(resource);
      }
      return true;
    }
  }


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
    if (!super.equals(o))
    {
      return false;
    }

    ServletContextResourceProvider that = (ServletContextResourceProvider) o;

    // Two providers with the same root are equal only when they also share the same context.
    if (!_ctx.equals(that._ctx))
    {
      return false;
    }

    return true;
  }


  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // Mixes in the same context field that equals compares, so equal providers hash alike.
    result = 31 * result + _ctx.hashCode();
    return result;
  }

}
