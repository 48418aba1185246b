/*
 * Rebuilds a MultimediaExt from a multi element by reading its type, data and len children. It
 * returns when the multi element closes. Unlike IQExtProvider, it notifies no listener.
 */
package com.renbevia.studyspace.xmpp;

import com.renbevia.studyspace.zconst.Enums;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class MultimediaExtProvider extends ExtensionElementProvider<MultimediaExt> {

    @Override
    public MultimediaExt parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException {
        XmlPullParser.Event eventType = parser.getEventType();

        MultimediaExt multi = new MultimediaExt();
        while (eventType != XmlPullParser.Event.END_DOCUMENT) {
            switch (eventType) {
            case START_ELEMENT:
                if ("type".equals(parser.getName())) {
                    // An unknown type name makes valueOf throw IllegalArgumentException.
                    multi.type = Enums.MultimediaType.valueOf(parser.nextText());
                } else if ("data".equals(parser.getName())) {
                    multi.data = parser.nextText();
                } else if ("len".equals(parser.getName())) {
                    // Parsed only when present, so a message without a len element keeps len null.
                    multi.len = Integer.valueOf(parser.nextText());
                }
                break;
            case END_ELEMENT:
                // Matches the closing tag against "multi" through getElementName. Closing tags of
                // the children do not end the loop.
                if (( multi.getElementName()).equals(parser.getName())) {
                    return multi;
                }
            }
            eventType = parser.next();
        }
        // Reached only if the document ends before the multi close tag. In that case the returned
        // object may be only partly filled.
        return multi;
    }
}
