package com.android.arsnova.utils.thirdparty;

/**
 * Where a configuration is fetched: the HTTP method (GenericConnection.METHOD_GET or METHOD_POST)
 * and the URL.
 */
public interface ConnectionInterface {
    String getMethod();
    String getUrl();
}
