package de.evmevan.controltouch.testsupport;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Robolectric host only: on a device SAXParserFactory.newInstance() gives Android's Expat reader,
 * which processes namespaces by default, so the app's handlers get element names as localName.
 * The JVM's default factory does not; surefire names this factory so the JVM behaves the same.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory inner = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        inner.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return inner.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        inner.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return inner.getFeature(name);
    }
}
