/*
 * Builds an in-memory page layout and a list of image records from a profile XML document read by
 * a SAX parser. startElement clears the text buffer and resets the per-record fields, characters
 * collects element text, and endElement stores that text in the matching field. Closing a
 * component tag passes the collected fields to addComponent, and closing an limage tag turns its
 * fields into a LocalImage. A components start tag must come before any component or limage
 * closes, because that tag creates the pages and localImages lists; context must be set first,
 * since every PageComponent built receives it.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;

import de.evmevan.controltouch.LocalImage;
import de.evmevan.controltouch.PageComponent;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ProfileXMLHandler extends DefaultHandler {

    Boolean currentElement = false;
    String currentValue = null;

    /**
     * Page number n is stored at index n-1, which addComponent keeps true by padding gaps with
     * placeholder pages.
     */
    public ArrayList<PageComponent> pages = null;

    public Context context;

    /**
     * Stays -1 unless a returnpage element is read; xmlstartpage has no such default.
     */
    public int xmlreturnpage = -1;
    public int xmlstartpage;

    private int xmlpage;
    private int xmlorder;
    private String xmldesc;
    private String xmltype;
    private String xmlstatusgroup;
    private String xmlsendgroup;
    private String xmlvalue;
    private String xmlextra;
    private String xmlrawextra;
    private int xmliex;

    private int xmllimageID;
    private String xmllimageLocalName;
    private int xmllimageVersion;
    private int xmllimageProfile;
    private int xmllimageType;
    private String xmllimageURL;
    private boolean xmlfullcolor;

    public String xmlmd5;
    public ArrayList<LocalImage> localImages = null;
    /**
     * A beta end tag sets this to true whatever its text, and nothing in this handler sets it back
     * to false.
     */
    public boolean beta = false;

    /**
     * Places one component record into pages, creating page entries so that each index matches its
     * page number minus one. If page is past the end, each missing page in between gets a blank
     * placeholder with one empty section. The page itself is then built from the record if type is
     * page, or as a bare placeholder otherwise. A page that already exists reuses its first
     * section. Example: with one page stored and a button for page 4, pages 2 and 3 become
     * placeholders, page 4 is added, and the button goes into its section.
     */
    private void addComponent(String type, String desc, int page, int order,
                              String sgroup, String stgroup, String value, String extra, int iex, String rawextra)
    {
        PageComponent pageC;
        PageComponent section;

        if (pages.size() < page) {
            // we are now working in a new page
            while (pages.size() < (page-1)) {
                // fill holes
                PageComponent newPage = new PageComponent(context, "page");
                newPage.addChildComponent(new PageComponent(context, "section"));
                pages.add(newPage);
            }

            if (type.equals("page")) {
                pageC = new PageComponent(context, "page");
                pageC.name = desc;

                pageC.sendgroup = sgroup;
                pageC.value = Integer.toString(page);

                // A positive number in value marks a navigation page; any other non-empty text
                // makes parseInt throw out of the handler.
                if (value.length() > 0) {
                    int nPage = Integer.parseInt(value);
                    if (nPage > 0) {
                        // navigation page
                        pageC.isNavPage = true;
                        pageC.statusgroup = "navpage";
                    }
                }
                pageC.extra = extra;
                pageC.rawextra = rawextra;
                pageC.iex = iex;

                section = new PageComponent(context, "section");
                pageC.addChildComponent(section);
            } else {
                pageC = new PageComponent(context, "page");
                pageC.value= Integer.toString(page);

                section = new PageComponent(context, "section");
                pageC.addChildComponent(section);
            }

            pages.add(pageC);
        } else {
            // New children always go into section 0, the section created together with the page.
            pageC = pages.get(page-1);
            section = pageC.getSection(0);
        }

        if (!type.equals("page")) {
            PageComponent childC = new PageComponent(context, type);
            childC.name = desc;
            childC.sendgroup = sgroup;
            childC.statusgroup = stgroup;
            childC.value = value;
            childC.extra = extra;
            childC.rawextra = rawextra;
            childC.iex = iex;

            section.addChildComponent(childC);
        } else {
            // For a newly built page this repeats values already set. For a page stored earlier,
            // such as a placeholder made by a child component, only value, extra, rawextra and iex
            // change; name, sendgroup and the navigation flag stay as they were.
            pageC.value = Integer.toString(page);
            pageC.extra = extra;
            pageC.rawextra = rawextra;
            pageC.iex = iex;
        }
    }

    /**
     * SAX may split one element's text across several calls, so the pieces are appended, not
     * assigned.
     */
    public void characters(char[] ch, int start, int length) {
        if (currentElement) {
            currentValue = currentValue + (new String(ch, start, length));
        }
    }

    /**
     * Reads the string as pairs of hex digits, one byte per pair, and decodes the bytes as UTF-8.
     * An odd trailing digit is ignored. A non-hex digit makes parseInt throw; the loop sits
     * outside the try, so that exception leaves this method. A failed decode returns the empty
     * string.
     */
    String decodeFromHexidecimal(String val) {
        byte[] tstr = val.getBytes();
        byte[] bytes = new byte[tstr.length/2];
        int x = 0;
        for (int y=0; y<(tstr.length-1); y+=2) {
            bytes[x] = strToChar(tstr[y], tstr[y+1]);
            x++;
        }
        String strRtn = "";

        try {
            strRtn = new String(bytes, "UTF8");
        } catch(Exception ex) {
        }

        return strRtn;
    }

    /**
     * Parses two ASCII hex digits as a base-16 number and narrows it to a byte, so "7F" gives 127
     * and "FF" gives 255, which is stored as -1.
     */
    byte strToChar(byte a, byte b)
    {
        byte tmp[] = {0,0};
        tmp[0] = a;
        tmp[1] = b;
        return (byte)Integer.parseInt(new String(tmp), 16);
    }

    /**
     * Matches the tag name case-insensitively and copies the buffered text into a field. Numeric
     * tags use Integer.parseInt, so empty or non-numeric text throws out of the handler.
     */
    public void endElement(String uri, String localName, String qName) {
        currentElement = false;

        if (localName.equalsIgnoreCase("page")) {
            xmlpage = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("startpage")) {
            xmlstartpage = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("returnpage")) {
            xmlreturnpage = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("order")) {
            xmlorder = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("desc")) {
            xmldesc = currentValue;
        } else if (localName.equalsIgnoreCase("type")) {
            xmltype = currentValue;
        } else if (localName.equalsIgnoreCase("statusgroup")) {
            xmlstatusgroup = currentValue;
        } else if (localName.equalsIgnoreCase("sendgroup")) {
            xmlsendgroup = currentValue;
        } else if (localName.equalsIgnoreCase("value")) {
            xmlvalue = currentValue;
        } else if (localName.equalsIgnoreCase("extra")) {
            xmlextra = currentValue;
        } else if (localName.equalsIgnoreCase("rawextra")) {
            xmlrawextra = currentValue;
        } else if (localName.equalsIgnoreCase("iex")) {
            xmliex = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("md5")) {
            xmlmd5 = currentValue;
        } else if (localName.equalsIgnoreCase("beta")) {
            beta = true;
        } else if (localName.equalsIgnoreCase("component")) {
            // Adds the component only when its type is non-empty and its page and order are
            // nonzero. startElement resets all three, so a record missing any of those tags is
            // skipped.
            if (!xmltype.equals("")) {
                if ((xmlpage != 0) && (xmlorder != 0)) { // now add component
                    addComponent(xmltype, xmldesc, xmlpage, xmlorder, xmlsendgroup, xmlstatusgroup,
                            xmlvalue, xmlextra, xmliex, xmlrawextra);
                }
            }
        } else if (localName.equalsIgnoreCase("limageID")) {
            xmllimageID = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("limageVersion")) {
            xmllimageVersion = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("limageProfile")) {
            xmllimageProfile = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("limageType")) {
            xmllimageType = Integer.parseInt(currentValue);
        } else if (localName.equalsIgnoreCase("limageLocalName")) {
            xmllimageLocalName = currentValue;
        } else if (localName.equalsIgnoreCase("limageURL")) {
            xmllimageURL = decodeFromHexidecimal(currentValue);
        } else if (localName.equalsIgnoreCase("limageFC")) {
            // The tag's presence alone sets the flag; it is cleared again at each limage start.
            xmlfullcolor = true;
        } else if (localName.equalsIgnoreCase("limage")) { // now add limage
            // Each limage closing tag appends one record. Its fields were reset at the start tag,
            // so any omitted child tag leaves a zero, empty or false value.
            LocalImage limage = new LocalImage();
            limage.identifier = xmllimageID;
            limage.localName = xmllimageLocalName;
            limage.profile = xmllimageProfile;
            limage.version = xmllimageVersion;
            limage.type = xmllimageType;
            limage.URL = xmllimageURL;
            limage.fc = xmlfullcolor;
            localImages.add(limage);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentElement = true;
        currentValue = "";

        // Creates or empties both output lists, so a second components section replaces the
        // earlier results.
        if (localName.equals("components")) {
            if (pages == null) {
                pages = new ArrayList<>(0);
            } else {
                pages.clear();
            }
            if (localImages == null) {
                localImages = new ArrayList<>(0);
            } else {
                localImages.clear();
            }
        }

        if (localName.equals("component")) {
            xmldesc = "";
            xmlpage = 0;
            xmlorder = 0;
            xmltype = "";
            xmlstatusgroup = "";
            xmlsendgroup = "";
            xmlvalue = "";
            xmlextra = "";
            xmlrawextra = "";
            xmliex = 0;
        }

        if (localName.equals("limage")) {
            xmllimageID = 0;
            xmllimageLocalName = "";
            xmllimageVersion = 0;
            xmllimageProfile = 0;
            xmllimageType = 0;
            xmllimageURL = "";
            xmlfullcolor = false;
        }
    }

}
