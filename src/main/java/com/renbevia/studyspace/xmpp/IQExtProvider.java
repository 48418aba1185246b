/*
 * Turns a received cmd element back into an IQExt. It sets the flag for whichever payload element
 * appears. When the closing cmd tag is reached, it notifies IQExtRcvListener and returns.
 */
package com.renbevia.studyspace.xmpp;

import com.renbevia.studyspace.listener.IQExtRcvListener;
import com.renbevia.studyspace.zconst.Enums;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class IQExtProvider extends IQProvider<IQExt> {

    @Override
    public IQExt parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        XmlPullParser.Event eventType = parser.getEventType();
        IQExt iq = new IQExt();
        while (eventType != XmlPullParser.Event.END_DOCUMENT) {
            switch (eventType) {
            // After nextText the parser sits on the child's end tag. The following next() then
            // moves past it.
            case START_ELEMENT:
                if ("sender".equals(parser.getName())) {
                    // The sender text must be a decimal integer, or Integer.valueOf throws
                    // NumberFormatException.
                    iq.sender = Integer.valueOf(parser.nextText());
                } else if ("clothes".equals(parser.getName())) {
                    iq.updateRoomClothes = true;
                    iq.uid_clothes = parser.nextText();
                } else if ("interact".equals(parser.getName())) {
                    iq.updateInteract = true;
                    // The text must exactly match an InteractType constant name, as IQExt writes
                    // it with name(). Otherwise valueOf throws IllegalArgumentException.
                    iq.interactType = Enums.InteractType.valueOf(parser.nextText());
                }
                break;
            case END_ELEMENT:
                // Listeners are triggered only on the closing cmd element. If END_DOCUMENT comes
                // first, the loop exits and the IQ is returned without any notification.
                if ("cmd".equals(parser.getName())) {
                    IQExtRcvListener.get().triggerOnIQExtRcvListener(iq);
                    return iq;
                }
            }
            eventType = parser.next();
        }
        return iq;
    }
}
