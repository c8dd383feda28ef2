/*
 * Reads the id and name of a scenario from XML through SAX and leaves them in iid and nname.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ScenarioAddXMLHandler extends DefaultHandler {
    Boolean currentElement = false;
    String currentValue = null;

    Context context;

    /**
     * Hold the last id and name seen; a later matching tag overwrites them.
     */
    public int iid=0;
    public String nname="";

    /**
     * Text can arrive in several chunks, so it is appended to the buffer that startElement
     * cleared.
     */
    public void characters(char[] ch, int start, int length) {
        if (currentElement) {
            currentValue = currentValue + (new String(ch, start, length));
        }
    }

    public void endElement(String uri, String localName, String qName) {
        currentElement = false;

        // Parse errors are swallowed, so a malformed id leaves iid unchanged (0 by default).
        // Literal "&apos;" sequences in the name become apostrophes.
        try {
            if (localName.equalsIgnoreCase("id")) iid = Integer.parseInt(currentValue);
            else if (localName.equalsIgnoreCase("name")) nname = currentValue.replaceAll("&apos;", "'");
        } catch(Exception ee) {
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentElement = true;
        currentValue = "";
    }
}
