package com.android.arsnova.utils.thirdparty;

/**
 * Who asks for a configuration: the parameter sent with the request.
 */
public interface IdentityInterface {
    String getParam();
}
