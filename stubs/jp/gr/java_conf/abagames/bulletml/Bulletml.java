// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: the root <bulletml>, with its labelled bullets, actions and fires.
package jp.gr.java_conf.abagames.bulletml;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Bulletml {
    public final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    final Map<String, Bullet> bullets = new HashMap<String, Bullet>();
    final Map<String, Fire> fires = new HashMap<String, Fire>();

    public Bulletml(Document doc) {
        for (Element e : UJAXP.children(doc.getDocumentElement())) {
            String label = e.getAttribute("label");
            if (e.getTagName().equals("action")) {
                actions.put(label, new Action(e, this));
            } else if (e.getTagName().equals("bullet")) {
                bullets.put(label, new Bullet(e, this));
            } else if (e.getTagName().equals("fire")) {
                fires.put(label, new Fire(e, this));
            }
        }
    }
}
