/*
 * An extension element "multi" carrying a media type, a data string and an optional length. toXML
 * writes it and MultimediaExtProvider reads it back.
 */
package com.renbevia.studyspace.xmpp;

import com.renbevia.studyspace.zconst.Enums;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class MultimediaExt implements ExtensionElement {

    // 自定义xml命名空间
    public static final String NAMESPACE = "http://bit.cn/multi";
    public static final String ELEMENT = "multi";

    public Enums.MultimediaType type;
    public String data;
    public Integer len;

    @Override public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        StringBuilder sb = new StringBuilder();
        sb.append("<multi xmlns='http://bit.cn/multi'>");

        sb.append("<type>");
        // The enum is written through toString(). The provider reads it with valueOf, so the two
        // agree as long as toString returns the constant name, which is the default.
        sb.append(type);
        sb.append("</type>");

        sb.append("<data>");
        // Data is XML-escaped so that markup characters in the payload cannot break the element.
        sb.append(StringUtils.escapeForXmlText(data));
        sb.append("</data>");

        // len is optional. A null value omits the len element, and the provider then leaves len
        // null.
        if (len != null) {
            sb.append("<len>");
            sb.append(len);
            sb.append("</len>");
        }
        sb.append("</multi>");
        return sb.toString();
    }

    @Override public String getElementName() {
        return ELEMENT;
    }

    @Override public String getNamespace() {
        return NAMESPACE;
    }
}
