package com.pelvinia.model;

/**
 * A winner as the winners list shows them: name, draw date, prize text, the ticket's numbers
 * ("n1,...,n7") and the profile picture URL.
 */
public class Winner {

    private String name;
    private String date;
    private String prize;
    private String ticketNumber;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
