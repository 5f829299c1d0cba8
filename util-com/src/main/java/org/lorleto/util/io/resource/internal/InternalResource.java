package org.lorleto.util.io.resource.internal;

import org.lorleto.util.io.resource.Resource;

/**
 * A resource built by an {@link InternalResourceProvider}.
 */
public interface InternalResource extends Resource
{
}
