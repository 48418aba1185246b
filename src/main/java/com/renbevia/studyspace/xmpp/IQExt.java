/*
 * A custom IQ whose child element is "cmd" in its own namespace. It carries the sender uid plus at
 * most one payload, either a clothes id or an interaction type. When both flags are set, the
 * clothes payload is written and the interaction is dropped, because of the else-if below.
 */
package com.renbevia.studyspace.xmpp;

import com.renbevia.studyspace.zconst.Enums;

import org.jivesoftware.smack.packet.IQ;

public class IQExt extends IQ {

    // 自定义xml命名空间
    public static final String NAMESPACE = "http://bit.cn/cmd";
    public static final String ELEMENT = "cmd";

    public boolean updateRoomClothes, updateInteract;
    public Enums.InteractType interactType;
    public String uid_clothes;
    public Integer sender;

    public IQExt() {
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening cmd tag, with its namespace, before the child elements are appended.
        xml.rightAngleBracket();
        xml.append("<sender>" + sender + "</sender>");
        if (updateRoomClothes) {
            xml.append("<clothes>" + uid_clothes + "</clothes>");
        } else if (updateInteract) {
            // interactType must be non-null whenever updateInteract is set, or name() throws a
            // NullPointerException.
            xml.append("<interact>" + interactType.name() + "</interact>");
        }
        return xml;
    }
}
