// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <bullet>, with this game's type (0 round, 1 along its direction,
// 2 large ring, 3 laser node) and color (0..17) attributes.
package jp.gr.java_conf.abagames.bulletml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Bullet {
    public final int type;
    public final int color;
    public final Value direction;
    public final Value speed;
    public final IActionElmChoice[] actions;

    Bullet(Element e, Bulletml root) {
        type = e.hasAttribute("type") ? Integer.parseInt(e.getAttribute("type").trim()) : 0;
        color = e.hasAttribute("color") ? Integer.parseInt(e.getAttribute("color").trim()) : 0;
        direction = Value.of(e, "direction", "aim");
        speed = Value.of(e, "speed", "absolute");
        List<IActionElmChoice> as = new ArrayList<IActionElmChoice>();
        for (Element c : UJAXP.children(e)) {
            if (c.getTagName().startsWith("action")) {
                as.add(Action.choice(c, root));
            }
        }
        actions = as.toArray(new IActionElmChoice[0]);
    }
}
