package com.android.arsnova.utils.thirdparty;

import android.content.Context;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a Configuration from a file, from an HTTP POST or from text.
 */
public interface ParserInterface {
    Configuration fromFile(String path) throws IOException, XmlPullParserException;
    Configuration fromHTTP(String url, String param, Context context) throws IOException, XmlPullParserException;
    Configuration fromSource(String source) throws IOException, XmlPullParserException;
}
