/*
 * Holds one quote as a mutable bean with a no-argument constructor and a getter and setter per
 * field, so the store and the XML parser can create an empty instance and fill it one field at a
 * time; nothing is checked on set.
 */
package org.renladex.quotes.model;

/**
 * One quote record: a row of the quotes table and a quote element of the XML resource.
 */
public class Quote {

    /**
     * Key that the store's getQuote and removeQuote take.
     */
    private int id;
    private String quote;
    private String author;
    private String category;
    private String source;
    /**
     * Stays 0 unless set, which is what a quote gets when its seq_no tag in the XML is blank.
     */
    private int sequenceNo;
    /**
     * False until set; the store's two-argument updateQuote writes this flag to the row without
     * changing the object it was given.
     */
    private boolean favorite;

    public Quote() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the quote's text
     */
    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
