/*
 * Carries the result of one ticket in a past draw, filled through its setters and read through its
 * getters. The ticket's numbers can be held twice, as raw text and as a parsed LotteryNumber, and
 * each is set on its own. The claim states are kept as text, and the per-number match flags as a
 * boolean array.
 */
package com.pelvinia.model;

/**
 * One of the user's tickets of a past draw: its date and numbers, what it won, its claim state,
 * and which of its numbers matched the winning ones.
 */
public class WinningLotteryNumber {

    private String date;
    private String ticketNumber;
    private int prize;
    private boolean isWon;
    /**
     * Set separately from ticketNumber; setting either one leaves the other as it was, so a caller
     * that sets both must keep them in step.
     */
    private LotteryNumber lotteryNumber;
    private String ticketId;
    private String lotteryId;
    private String prizeUsd;
    /**
     * Both claim states are strings kept exactly as set; nothing in this class turns them into
     * booleans, so readers compare the text.
     */
    private String isClaimed;
    private String isClaimedDone;
    /**
     * The array passed in is kept and handed out as the same reference, not copied, so writing to
     * it from outside changes this ticket's flags.
     */
    private boolean[] winNumberArray;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }

    public void setIsWon(boolean isWon) {
        this.isWon = isWon;
    }

    public LotteryNumber getLotteryNumber() {
        return lotteryNumber;
    }

    public void setLotteryNumber(LotteryNumber lotteryNumber) {
        this.lotteryNumber = lotteryNumber;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getLotteryId() {
        return lotteryId;
    }

    public void setLotteryId(String lotteryId) {
        this.lotteryId = lotteryId;
    }

    public String getPrizeUsd() {
        return prizeUsd;
    }

    public void setPrizeUsd(String prizeUsd) {
        this.prizeUsd = prizeUsd;
    }

    public String getIsClaimed() {
        return isClaimed;
    }

    public void setIsClaimed(String isClaimed) {
        this.isClaimed = isClaimed;
    }

    public String getIsClaimedDone() {
        return isClaimedDone;
    }

    public void setIsClaimedDone(String isClaimedDone) {
        this.isClaimedDone = isClaimedDone;
    }

    public boolean[] getWinNumberArray() {
        return winNumberArray;
    }

    public void setWinNumberArray(boolean[] winNumberArray) {
        this.winNumberArray = winNumberArray;
    }
}
