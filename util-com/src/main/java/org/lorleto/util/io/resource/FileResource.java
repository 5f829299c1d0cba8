/*
 * Serves resources from a directory on the file system. createFromRoot builds a private provider
 * rooted at the directory's absolute path. That provider makes each FileResource by joining its
 * root with the resource's '/'-relative path into a File. Existence, type, content and info come
 * straight from that File, while paths, chroot and listing go through the provider by way of
 * AbstractResource.
 */
package org.lorleto.util.io.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.lorleto.util.io.resource.internal.AbstractResource;
import org.lorleto.util.io.resource.internal.InternalResource;
import org.lorleto.util.io.resource.internal.InternalResourceProvider;
import org.lorleto.util.io.resource.internal.PathBasedResourceProvider;
import org.lorleto.util.io.resource.internal.PathUtils;

/**
 * A resource in a directory tree of the file system.
 */
public class FileResource extends AbstractResource
{
  private final File _file;

  private FileResource(InternalResourceProvider resourceProvider, String path, File file)
  {
    super(resourceProvider, path);
    _file = file;
  }

  /**
   * @param root the directory that is the root of the tree
   * @return the root resource of the tree
   */
  public static Resource createFromRoot(File root)
  {
    // The absolute path fixes the root, so later joins do not depend on the working directory; the
    // returned resource has path "/".
    return new FileResourceProvider(root.getAbsolutePath()).getRootResource();
  }

  public boolean exists()
  {
    return _file.exists();
  }

  public boolean isDirectory()
  {
    return _file.isDirectory();
  }

  public InputStream getInputStream() throws IOException
  {
    if (!exists())
    {
      // The existence check comes first, so a missing file gives a ResourceNotFoundException that
      // carries the URI instead of the FileNotFoundException that FileInputStream would throw.
      throw new ResourceNotFoundException(toURI(), "no such file");
    }
    return new FileInputStream(_file);
  }

  public ResourceInfo getInfo() throws IOException
  {
    if (!exists())
    {
      throw new ResourceNotFoundException(toURI(), "no such file");
    }
    return new ResourceInfo(_file.length(), _file.lastModified());
  }

  public URI toURI()
  {
    return _file.toURI();
  }

  public File getFile()
  {
    return _file;
  }

  private static class FileResourceProvider extends PathBasedResourceProvider
  {
    private FileResourceProvider(String root)
    {
      super(root);
    }

    public InternalResource doBuildResource(String path)
    {
      return new FileResource(this, path, new File(getFullPath(path)));
    }

    public InternalResourceProvider doCreateResourceProvider(String rootPath)
    {
      // chroot has already given rootPath a leading slash; for example, root "/data/" and "/sub"
      // give a provider rooted at "/data/sub/".
      return new FileResourceProvider(getFullPath(rootPath));
    }

    public boolean doList(String path, ResourceFilter filter)
    {
      File[] files = new File(getFullPath(path)).listFiles();
      // listFiles returns null when the path is not a directory or cannot be read, and
      // AbstractResource.list turns that false into a null listing.
      if (files == null)
      {
        return false;
      }
      for (File file : files)
      {
        // Directories get a trailing slash so their paths end in '/': listing "/a/" gives "/a/b/"
        // for a directory b and "/a/c.txt" for a file. The filter's answer is ignored.
        String name = file.isDirectory() ? PathUtils.addTrailingSlash(file.getName()) : file.getName();
        filter.accept(doBuildResource(PathUtils.addPaths(path, name)));
      }
      return true;
    }
  }
}
