/*
 * Walks an Android XML resource with a pull parser, building one Quote per quote element and
 * passing each finished one to the QuoteHandler given at construction. Text events collect in a
 * buffer that every recognised end tag reads and then clears, so a field's value is the text seen
 * since the previous end tag. An opening quote element starts a fresh Quote, closing field
 * elements copy the buffer into it, and the closing quote element hands it off. Parse and I/O
 * errors end the walk and are printed rather than thrown.
 */
package org.renladex.quotes.model;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuoteXmlParser {

    /**
     * Receives each completed quote, once per closing quote element, in document order.
     */
    private QuoteHandler quoteHandler;

    public QuoteXmlParser(QuoteHandler quoteHandler) {
        this.quoteHandler = quoteHandler;
    }

    /**
     * Calls next() before handling any event, so the parser's current event is skipped; on a fresh
     * resource parser that is START_DOCUMENT.
     */
    public void parseXml(final XmlResourceParser xpp) {
        try {

            int event = xpp.next();
            // Quote being filled; replaced at each opening quote element and not cleared after
            // handoff.
            Quote currentQuote = null;
            // Text seen since the last end tag; starts empty and is reset after each end tag.
            String text = "";

            XmlTags currentTag;

            while (event != XmlPullParser.END_DOCUMENT) {
                final String tagName;
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = xpp.getName();
                        // Matches on the enum constant name, not the getName() value, so "seq_no"
                        // becomes SEQ_NO.
                        currentTag = XmlTags.valueOf(tagName.toUpperCase());
                        if (currentTag != null) {
                            switch (currentTag) {
                                case QUOTE:
                                    // A new object per quote means a quote already handed off is
                                    // not modified by later fields.
                                    currentQuote = new Quote();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xpp.getName();
                        currentTag = XmlTags.valueOf(tagName.toUpperCase());
                        if (currentTag != null) {
                            switch (currentTag) {
                                case ID:
                                    currentQuote.setId(Integer.parseInt(text));
                                    break;
                                case QUOTE:
                                    quoteHandler.handleQuote(currentQuote);
                                    break;
                                case AUTHOR:
                                    currentQuote.setAuthor(text);
                                    break;
                                case TEXT:
                                    currentQuote.setQuote(text);
                                    break;
                                case CATEGORY:
                                    currentQuote.setCategory(text);
                                    break;
                                case SEQ_NO:
                                    // A blank or whitespace-only value skips the setter, so the
                                    // quote keeps its existing sequence number; "7" sets 7.
                                    if (!(text == null || text.trim().equals(""))) {
                                        currentQuote.setSequenceNo(Integer.parseInt(text));
                                    }
                                    break;
                                case SOURCE:
                                    currentQuote.setSource(text);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Clearing here stops one field's text from carrying into the next field.
                        text = "";
                        break;
                    case XmlPullParser.TEXT:
                        // Appended rather than assigned, so all text since the last end tag
                        // reaches the next end tag.
                        text += xpp.getText();
                        break;
                }
                event = xpp.next();

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface QuoteHandler {
        public void handleQuote(Quote quote);
    }

    /**
     * Constant names, uppercased from element names, drive the lookup; getName() returns the
     * lowercase element name.
     */
    enum XmlTags {
        ID("id"),
        QUOTES("quotes"),
        QUOTE("quote"),
        AUTHOR("author"),
        TEXT("text"),
        CATEGORY("category"),
        SEQ_NO("seq_no"),
        SOURCE("source");

        private String name;

        XmlTags(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
