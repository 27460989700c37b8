/*
 * Feeds a two-quote XML string through QuoteXmlParser and checks that each child tag of a quote
 * element lands in its own field, in document order, and that a blank seq_no leaves the sequence
 * number at 0.
 */
package org.renladex.quotes.model;

import static org.junit.Assert.assertEquals;

import android.content.res.XmlResourceParser;
import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class QuoteXmlParserTest {

    @Test
    public void eachTagLandsInItsFieldAndAnEmptySeqNoIsSkipped() throws Exception {
        final XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader("<quotes>"
                + "<quote><id>7</id><text>Be still.</text><author>A</author><category>zen</category>"
                + "<seq_no>4</seq_no><source>S</source></quote>"
                + "<quote><id>9</id><text>Breathe.</text><author>B</author><category>calm</category>"
                + "<seq_no> </seq_no><source>T</source></quote></quotes>"));
        // XmlResourceParser is an interface, so a dynamic proxy forwards every call, with its
        // arguments, to the plain pull parser; the parser under test then reads the string as if
        // it came from a compiled resource.
        XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                (proxy, method, args) -> method.invoke(xml, args));
        final List<Quote> quotes = new ArrayList<Quote>();
        // The parser hands each finished quote to the consumer it was built with; quotes::add
        // collects them in the order they appear.
        new QuoteXmlParser(quotes::add).parseXml(parser);

        assertEquals(2, quotes.size());
        Quote first = quotes.get(0);
        assertEquals(7, first.getId());
        assertEquals("Be still.", first.getQuote());
        assertEquals("A", first.getAuthor());
        assertEquals("zen", first.getCategory());
        assertEquals(4, first.getSequenceNo());
        assertEquals("S", first.getSource());
        assertEquals(9, quotes.get(1).getId());
        assertEquals("Breathe.", quotes.get(1).getQuote());
        // The second quote's seq_no holds only a space, which is skipped rather than parsed, so
        // the field keeps its default of 0 while its other tags are still read.
        assertEquals(0, quotes.get(1).getSequenceNo());
    }
}
