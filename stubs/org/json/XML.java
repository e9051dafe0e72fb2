// Stand-in for org.json.XML (json.org's XML-to-JSON converter; Android's org.json lacks it, and json.org's jar would
// clash with Android's org.json classes). Converts the way json.org does: an element becomes a key of its parent,
// repeated sibling elements become a JSONArray, attributes become keys, text of an element without children or
// attributes becomes its value, other text goes under "content". Text that reads as a number or true/false becomes
// that number or boolean.
package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject result = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(string));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    readElement(parser, result);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException(e.getMessage());
        }
        return result;
    }

    /** Reads the element at the parser's START_TAG up to its END_TAG and accumulates it into parent. */
    private static void readElement(XmlPullParser parser, JSONObject parent) throws XmlPullParserException, IOException, JSONException {
        String name = parser.getName();
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.accumulate(parser.getAttributeName(i), stringToValue(parser.getAttributeValue(i)));
        }
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                readElement(parser, element);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (element.length() == 0) {
            parent.accumulate(name, stringToValue(content));
        } else {
            if (content.length() > 0) {
                element.accumulate("content", stringToValue(content));
            }
            parent.accumulate(name, element);
        }
    }

    private static Object stringToValue(String string) {
        if (string.equals("true")) {
            return Boolean.TRUE;
        }
        if (string.equals("false")) {
            return Boolean.FALSE;
        }
        if (string.matches("-?(0|[1-9][0-9]{0,17})")) {
            long value = Long.parseLong(string);
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        if (string.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
            return Double.valueOf(string);
        }
        return string;
    }
}
