/*
 * Exposes a path inside a servlet context as a Resource, answering every query through
 * ServletContext lookups on a full path made of the provider root plus the relative path.
 * Instances come from ServletContextResourceProvider, which supplies both paths. The static create
 * methods pick a backing for a root: a FileResource when the context maps to the filesystem, else
 * a resource from the URI factory, else a provider-backed root resource.
 */
package com.linkedin.util.servlet.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Set;

import javax.servlet.ServletContext;

import org.lorleto.log.Log;
import org.lorleto.util.io.resource.FileResource;
import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.ResourceInfo;
import org.lorleto.util.io.resource.ResourceNotFoundException;
import org.lorleto.util.io.resource.URIResourceFactory;
import org.lorleto.util.io.resource.URLResource;
import org.lorleto.util.io.resource.UnsupportedURIException;
import org.lorleto.util.io.resource.internal.AbstractResource;
import org.lorleto.util.io.resource.internal.InternalResourceProvider;
import org.lorleto.util.io.resource.internal.PathUtils;

public class ServletContextResource extends AbstractResource
{
  /**
   * Used only by create, to report at debug level an UnsupportedURIException that is ignored.
   */
  public static final String MODULE = ServletContextResource.class.getName();
  public static final Log    log    = Log.getLog(MODULE);

  private final ServletContext _ctx;
  /**
   * Path within the servlet context that every lookup uses; the inherited path is relative to the
   * provider root instead.
   */
  private final String _fullPath;


  protected ServletContextResource(InternalResourceProvider resourceProvider, String path, ServletContext ctx, String fullPath)
  {
    super(resourceProvider, path);
    _ctx = ctx;
    _fullPath = fullPath;
  }


  public String getFullPath()
  {
    return _fullPath;
  }


  @Override
  public File getFile() throws IOException
  {
    // getRealPath returns null when the container cannot translate the path to a filesystem
    // location, which is reported as an IOException.
    String realPath = _ctx.getRealPath(_fullPath);
    if (realPath == null)
    {
      throw new IOException("not available as a File");
    }

    return new File(realPath);
  }


  public ResourceInfo getInfo() throws IOException
  {
    // A null URL from the context means the resource is missing, so it becomes a
    // ResourceNotFoundException carrying this resource's URI.
    URL resource = _ctx.getResource(getFullPath());
    if (resource == null)
    {
      throw new ResourceNotFoundException(toURI(), "in servlet context: " + getFullPath());
    }

    return URLResource.extractInfo(resource);
  }


  public boolean exists()
  {
    try
    {
      // A malformed path is reported as a missing resource rather than an error.
      return _ctx.getResource(getFullPath()) != null;
    }
    catch (MalformedURLException e)
    {
      return false;
    }
  }


  public boolean isDirectory()
  {
    // A path that is its own parent is taken as a directory at once.
    String parentFullPath = PathUtils.getParentPath(getFullPath());
    if (_fullPath.equals(parentFullPath))
    {
      return true;
    }

    // The servlet API marks subdirectories in a listing with a trailing slash, so for full path
    // "/a/b" this checks whether the listing of its parent contains "/a/b/".
    Set parentContent = _ctx.getResourcePaths(parentFullPath);
    if (parentContent == null)
    {
      // With no listing of the parent, only a trailing slash on the relative path makes this a
      // directory.
      return getPath().endsWith("/");
    }

    String fullPath = PathUtils.addTrailingSlash(getFullPath());
    return parentContent.contains(fullPath);
  }


  public InputStream getInputStream() throws IOException
  {
    // Checked first so that reading a directory fails with a plain message.
    if (isDirectory())
    {
      throw new IOException("cannot read the content of a directory... " + toURI());
    }

    InputStream is = _ctx.getResourceAsStream(getFullPath());
    if (is == null)
    {
      throw new ResourceNotFoundException(toURI(), "in servlet context: " + getFullPath());
    }

    return is;
  }


  public URI toURI()
  {
    try
    {
      // Joins the URI of the context root with the full path; the checked exceptions are rethrown
      // unchecked.
      URI resourceURI = _ctx.getResource("/").toURI();
      return new URI(PathUtils.addPaths(resourceURI.toString(), getFullPath()));
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e); // should not happen
    }
    catch (URISyntaxException e)
    {
      throw new RuntimeException(e); // should not happen
    }
  }



  public static Resource create(ServletContext ctx) throws IOException
  {
    // Uses the context root as the resource root.
    return create(ctx, "/");
  }


  public static Resource create(ServletContext ctx, String rootPath) throws IOException
  {
    return create(ctx, rootPath, URIResourceFactory.DEFAULT);
  }


  public static Resource create(ServletContext ctx, String rootPath, URIResourceFactory uriResourceFactory) throws IOException
  {
    // Normalizing removes "." and ".." segments before the leading slash is added, so "a/./b"
    // becomes "/a/b".
    rootPath = URI.create(rootPath).normalize().toString();
    rootPath = PathUtils.addLeadingSlash(rootPath);

    // A non-null real path for "/" means the context maps to the filesystem, so rootPath is
    // resolved under that directory.
    String realPath = ctx.getRealPath("/");
    if (realPath != null)
    {
      // the funky file impl - mostly for when we're run from the filesystem
      return FileResource.createFromRoot(new File(realPath, rootPath));
    }
    else
    {
      try
      {
        URL url = ctx.getResource(rootPath);
        if (url != null)
        {
          URI uri = url.toURI();
          try
          {
            // The factory resource covers the whole URI and is then rooted at rootPath; if it
            // rejects the URI scheme, control falls through to the provider.
            return uriResourceFactory.createResource(uri).chroot(rootPath);
          }
          catch (UnsupportedURIException e)
          {
            if (log.isDebugEnabled())
            {
              log.debug("exception while creating servlet context resource for " + rootPath + " (ignored)", e);
            }
          }
        }
      }
      catch (URISyntaxException e)
      {
        // A URL the context returns that cannot become a URI is rethrown as an IOException with
        // the original as its cause.
        IOException exception = new IOException(rootPath);
        exception.initCause(e);
        throw exception;
      }

      // the other case (e.g. from war, or jars)
      return new ServletContextResourceProvider(ctx, rootPath).getRootResource();
    }
  }
}
