/*
 * Returns the text of the first descendant element with a tag name, searching all levels in
 * document order, or null when nothing matches.
 */
package app.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the text of child elements in the autotag XML answers.
 */
public final class XmlText {

    private XmlText() {
    }

    /**
     * The text of the first element named tag under e, or null when there is none.
     */
    public static String get(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent();
    }
}
