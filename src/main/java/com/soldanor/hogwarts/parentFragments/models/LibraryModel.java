/*
 * Holds one library book's catalogue data and its checkout state. The constructor fixes the
 * catalogue fields and the returned flag. The checkout and return dates stay null until a caller
 * sets them, so anything reading getCheckout or getReturnDate has to allow for null.
 */
package com.soldanor.hogwarts.parentFragments.models;

import java.util.Date;

/**
 * A library book. The checkout and return dates are set only for books the child has checked out.
 */
public class LibraryModel {
    private String id;
    private String name;
    private String publisher;
    private String author;
    /**
     * Kept as text, exactly as received, not as a number.
     */
    private String yearofPublication;
    private boolean isReturned;
    /**
     * Both dates are null for a book that was never given dates; only their setters change them
     * after construction.
     */
    private Date checkout;
    private Date returnDate;

    public LibraryModel(String id, String name, String publisher, String author, String yearofPublication, boolean isReturned) {
        this.id = id;
        this.name = name;
        this.publisher = publisher;
        this.author = author;
        this.yearofPublication = yearofPublication;
        this.isReturned = isReturned;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getAuthor() {
        return author;
    }

    public String getYearofPublication() {
        return yearofPublication;
    }

    public Date getCheckout() {
        return checkout;
    }

    public void setCheckout(Date checkout) {
        this.checkout = checkout;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }
}
