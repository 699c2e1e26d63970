package exslt.org;

import org.w3c.dom.NodeList;

public class strings {

    /**
     * With a node-set search, the i-th search string maps to the i-th replacement, the last
     * replacement covering the rest. For example, search (a,b,c) and replace (x) give a→x, b→x,
     * c→x. An empty replace list replaces them all with nothing.
     */
    public static String replace(String string, Object search, Object replace) {
        if (search instanceof NodeList) {
            NodeList searchList = (NodeList)search;
            if (searchList.getLength() == 0) {
                // nothing to replace, and no node to take a document from
                return string;
            }
            NodeList replaceList;
            if (replace instanceof NodeList) {
                replaceList = (NodeList)replace;
            }
            else {
                NodeFactory factory = new NodeFactory(searchList.item(0).getOwnerDocument());
                replaceList = factory.toNodeList(replace);
            }
            int last = replaceList.getLength() - 1;
            for (int i=0; i<searchList.getLength(); i++) {
                String s = StringFactory.toString(searchList.item(i));
                String r = last < 0 ? "" : StringFactory.toString(replaceList.item(Math.min(i, last)));
                // Each replacement runs on the previous result, so a later search can match text
                // an earlier one inserted.
                string = string.replace(s, r);
            }
            return string;
        }
        return string.replace(search.toString(), replace.toString());
    }
}
