/*
 * A SAX handler that turns a scenes XML document into a list of SetupRow entries, one per scene
 * element that carries a non-empty name. startElement clears the per-element text buffer; on
 * "scenes" it resets the list and the canaddscenes flag, and on "scene" it resets the per-scene
 * fields. characters appends text to the buffer. endElement copies the buffered text into the
 * matching field and, on a closing "scene", builds the row from those fields. The parser must
 * therefore see the opening "scenes" tag before any closing "scene" tag, so that the list exists.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;

import de.evmevan.controltouch.config.SetupRow;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ItemsXMLHandler extends DefaultHandler {
    private int xmlrid;
    private String xmlsubname;
    private String xmlname;
    private boolean candelete;
    Context context;
    public boolean canaddscenes;
    Boolean currentElement = false;
    String currentValue = null;
    public ArrayList<SetupRow> items = null;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentElement) {
            // The text is appended, not assigned, because SAX may split one element's text across
            // several characters calls.
            currentValue += new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Clearing the flag means text between a closing tag and the next opening tag is not
        // collected.
        currentElement = false;
        // A non-numeric id makes parseInt throw NumberFormatException, which ends the parse.
        if (localName.equalsIgnoreCase("id"))
            xmlrid = Integer.parseInt(currentValue);
        else if (localName.equalsIgnoreCase("name"))
            xmlname = currentValue;
        else if (localName.equalsIgnoreCase("allownewscenes"))
            canaddscenes = true;
        else if (localName.equalsIgnoreCase("candelete"))
            candelete = true;
        else if (localName.equalsIgnoreCase("subnamer"))
            xmlsubname = currentValue;
        else if (localName.equalsIgnoreCase("scene")) {
            // Scenes with an empty name are dropped. Every kept row gets type 7 and the values
            // gathered since the matching opening "scene" tag.
            if (!xmlname.equals("")) {
                SetupRow item = new SetupRow();
                item.name = xmlname;
                item.type = 7;
                item.value = xmlsubname;
                item.id = xmlrid;
                item.canDelete = candelete;
                items.add(item);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        currentElement = true;
        // The buffer is reset at every opening tag, so a parent's text before a child element is
        // lost.
        currentValue = "";
        if (localName.equalsIgnoreCase("scenes")) {
            canaddscenes = false;
            // The list is reused and cleared rather than replaced, so a caller holding the old
            // reference sees the new contents.
            if (items == null)
                items = new ArrayList<>(0);
            else
                items.clear();
        }
        if (localName.equalsIgnoreCase("scene")) {
            xmlname = "";
            xmlrid = 0;
            xmlsubname = "";
            candelete = false;
        }
    }
}
