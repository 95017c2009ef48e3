/*
 * Builds a Configuration from XML with Android's pull parser. fromFile, fromHTTP and fromSource
 * each turn their source into a stream for parseConfiguration, which moves to the root tag and
 * closes the stream when done. Parsing descends from config into delay, version and entry, and
 * from entry into name, value and extra. Every parse method must be entered on its start tag and
 * leaves the parser on the matching end tag, which is what lets each caller's loop continue with
 * next(). Elements with other names are passed over by skipElement.
 */
package com.android.arsnova.utils.thirdparty;

import android.content.Context;
import android.util.Xml;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.android.arsnova.utils.storage.ExternalStorageUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser implements ParserInterface {
    public static final String TAG = "XMLParser";
    // We don't use namespaces
    private static final String NAMESPACE = null;

    private long parseDelay(XmlPullParser parser) throws IOException, XmlPullParserException {
        long out = 0;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, Configuration.FIELD_NAME_DELAY);
        String data = readText(parser);

        try {
            // Empty or non-numeric text, e.g. "" or "abc", makes Long.valueOf throw, and the delay
            // falls back to 30000.
            out = Long.valueOf(data);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            out = Configuration.DELAY_DEFAULT_VALUE;
        }

        parser.require(XmlPullParser.END_TAG, NAMESPACE, Configuration.FIELD_NAME_DELAY);
        return out;
    }

    private Configuration parseConfiguration(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it. nextTag skips the prolog and whitespace
            // so the parser sits on the root element, which parseConfig then requires to be
            // config.
            parser.setInput(in, null);
            parser.nextTag();
            return parseConfig(parser);
        } finally {
            // Closes the stream on success and on any parse exception.
            in.close();
        }
    }

    private Entry parseEntry(XmlPullParser in) throws IOException, XmlPullParserException {
        boolean value = false;
        String name = null;
        Extra extra = null;

        in.require(XmlPullParser.START_TAG, NAMESPACE, "entry");

        // Child order does not matter; name and extra stay null and value stays false when their
        // elements are absent.
        while (in.next() != XmlPullParser.END_TAG) {
            if (in.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = in.getName();
            if (tagName.equals("name")) {
                name = parseName(in);
            } else if (tagName.equals("value")) {
                value = parseBooleanValue(in);
            } else if (tagName.equals("extra")) {
                extra = parseExtra(in);
            } else {
                skipElement(in);
            }
        }

        Entry out = new Entry(name, value);
        out.setExtra(extra);

        return out;
    }

    private Extra parseExtra(XmlPullParser in) throws IOException, XmlPullParserException {
        String name = null;
        Extra out = new Extra();

        in.require(XmlPullParser.START_TAG, NAMESPACE, "extra");

        // Pairs depend on order: each value is stored under the last name read, e.g.
        // <name>A</name><value>a.b</value> maps A to a.b. A value before any name goes under a
        // null key, and a later value for the same name overwrites the earlier one.
        while (in.next() != XmlPullParser.END_TAG) {
            if (in.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = in.getName();
            if (tagName.equals("name")) {
                name = parseName(in);
            } else if (tagName.equals("value")) {
                String value = parseValue(in);
                out.dataMap.put(name, value);
            } else {
                skipElement(in);
            }
        }

        return out;
    }

    private String parseValue(XmlPullParser in) throws IOException, XmlPullParserException {
        in.require(XmlPullParser.START_TAG, NAMESPACE, "value");

        String out = readText(in);

        in.require(XmlPullParser.END_TAG, NAMESPACE, "value");

        return out;
    }

    /**
     * Method to parse each Configuration object from XML
     *
     * @param in XML parser
     * @return the parsed configuration
     * @throws IOException
     * @throws XmlPullParserException
     */
    private Configuration parseConfig(XmlPullParser in) throws IOException, XmlPullParserException {
        Configuration out = new Configuration();

        in.require(XmlPullParser.START_TAG, NAMESPACE, Configuration.FIELD_NAME_CONFIG);

        while (in.next() != XmlPullParser.END_TAG) {
            if (in.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = in.getName();
            if (name.equals(Configuration.FIELD_NAME_DELAY)) {
                out.setDelay(parseDelay(in));
            } else if (name.equals(Configuration.FIELD_NAME_VERSION)) {
                out.setVersion(parseVersion(in));
            } else if (name.equals("entry")) {
                out.addEntry(parseEntry(in));
            } else {
                skipElement(in);
            }
        }
        return out;
    }

    private String parseName(XmlPullParser in) throws IOException, XmlPullParserException {
        in.require(XmlPullParser.START_TAG, NAMESPACE, "name");

        String out = readText(in);

        in.require(XmlPullParser.END_TAG, NAMESPACE, "name");

        return out;
    }

    private String readText(XmlPullParser in) throws IOException, XmlPullParserException {
        // Reads one element's text: <name>x</name> yields x, and nextTag leaves the parser on
        // </name>. An empty <name></name> goes straight to the end tag and yields "", so the
        // caller's require(END_TAG) holds either way.
        String result = "";
        if (in.next() == XmlPullParser.TEXT) {
            result = in.getText();
            in.nextTag();
        }
        return result;
    }

    private boolean parseBooleanValue(XmlPullParser in) throws IOException, XmlPullParserException {
        in.require(XmlPullParser.START_TAG, NAMESPACE, "value");

        String out = readText(in);

        in.require(XmlPullParser.END_TAG, NAMESPACE, "value");

        // Only "true" in any letter case gives true; any other text, including empty, gives false.
        return Boolean.valueOf(out);
    }

    private String parseVersion(XmlPullParser in) throws IOException, XmlPullParserException {
        in.require(XmlPullParser.START_TAG, NAMESPACE, Configuration.FIELD_NAME_VERSION);

        String out = readText(in);

        in.require(XmlPullParser.END_TAG, NAMESPACE, Configuration.FIELD_NAME_VERSION);

        return out;
    }

    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Skip elements that we don't care about!
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting until the skipped element closes, e.g. for <x><y/></x>: start y takes
        // depth to 2, end y to 1 and end x to 0. This leaves the parser on </x>, as the callers'
        // loops expect.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    @Override
    public Configuration fromFile(String path) throws IOException, XmlPullParserException {
        return parseConfiguration(ExternalStorageUtil.getFileInputStream(path));
    }

    @Override
    public Configuration fromHTTP(String url, String param, Context context) throws IOException, XmlPullParserException {
        // Sends param by POST and parses the response body as XML.
        NetworkResult nr = NetworkUtil.post(url, param, null, null, context);
        return fromSource(nr.getResultData());
    }

    @Override
    public Configuration fromSource(String xml) throws IOException, XmlPullParserException {
        // getBytes() encodes with the platform default charset.
        return parseConfiguration(new ByteArrayInputStream(xml.getBytes()));
    }
}
