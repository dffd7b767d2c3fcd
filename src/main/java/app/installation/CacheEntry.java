/*
 * Describes a keyed source of bytes that can be read as a stream or packed into a response
 * builder.
 */
package app.installation;

import java.io.InputStream;

import report.InstallationRestApi;

interface CacheEntry {
    InputStream getStream();

    InstallationRestApi.Response.ResponseBuilder getResponse();

    String getKey();
}
