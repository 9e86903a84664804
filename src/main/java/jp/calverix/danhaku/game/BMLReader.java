/*
 * Parses a BulletML document held in a string into the library's Bulletml tree and picks out its
 * top-level actions, which one bullet then runs side by side. Parsing goes through UJAXP with the
 * caller's error handler, and content the tree builder rejects is rethrown as a SAXException, so
 * callers catch a single family of parse errors.
 */
package jp.calverix.danhaku.game;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import jp.gr.java_conf.abagames.bulletml.Action;
import jp.gr.java_conf.abagames.bulletml.Bulletml;
import jp.gr.java_conf.abagames.bulletml.IActionElmChoice;
import jp.gr.java_conf.abagames.bulletml.UJAXP;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * BulletMLの読み込み
 */
public class BMLReader {

	/**
	 * Every action whose label starts with "top", to be run side by side; null when there is none.
	 */
	public static IActionElmChoice[] loadBulletML(ErrorHandler errorHandler, String bml)
			throws IOException, SAXException, ParserConfigurationException {
		Document doc = UJAXP.getValidDocument(new InputSource(new StringReader(bml)), errorHandler);
		Bulletml root;
		try {
			root = new Bulletml(doc);
		} catch (RuntimeException e) {
			// an element or a number out of place
			throw new SAXException(e);
		}
		// Several top actions are allowed, for example labels top1 and top2; their order is the
		// map's iteration order.
		List<IActionElmChoice> tops = new ArrayList<IActionElmChoice>();
		for (Map.Entry<String, Action> e : root.actions.entrySet()) {
			if (e.getKey().startsWith("top")) {
				tops.add(e.getValue());
			}
		}
		// Null rather than an empty array marks a pattern with no top action, so callers test for
		// null.
		return tops.isEmpty() ? null : tops.toArray(new IActionElmChoice[0]);
	}
}
