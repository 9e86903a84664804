// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: a number element (direction, speed, horizontal, vertical, term,
// times, param): its type and its expression, unevaluated.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class Value {
    public final String type;
    public final String expr;

    Value(Element e, String defaultType) {
        type = e.hasAttribute("type") ? e.getAttribute("type") : defaultType;
        expr = e.getTextContent().trim();
    }

    static Value of(Element parent, String tag, String defaultType) {
        Element e = UJAXP.child(parent, tag);
        return e == null ? null : new Value(e, defaultType);
    }
}
