package org.lorleto.util.io.resource;

/**
 * Receives the resources of a listing.
 */
public interface ResourceFilter
{
  /**
   * @return <code>true</code> if the resource is accepted
   */
  public boolean accept(Resource resource);
}
