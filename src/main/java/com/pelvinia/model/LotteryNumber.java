/*
 * Holds one ticket as comma-joined text plus its first seven numbers split out. Splitting happens
 * only in the constructor, so the seven getters return what the text held at construction.
 * setNumber replaces the joined text alone and leaves the seven numbers as they were.
 */
package com.pelvinia.model;

/**
 * A ticket's seven numbers, each as text, and the same numbers joined with commas.
 */
public class LotteryNumber {

    private String number = "";
    private String numberOne = "";
    private String numberTwo = "";
    private String numberThree = "";
    private String numberFour = "";
    private String numberFive = "";
    private String numberSix = "";
    private String numberSeven = "";

    /**
     * Splits "n1,...,n7" into the seven numbers; numbers missing from the text stay "".
     */
    public LotteryNumber(String number) {
        this.number = number;
        // split drops trailing empty pieces and trims nothing: "1,2,,," gives two pieces, so
        // numbers three to seven become "", and "1, 2" makes numberTwo " 2". Pieces after the
        // seventh are kept only in the joined text.
        String[] numbers = number.split(",");
        numberOne = at(numbers, 0);
        numberTwo = at(numbers, 1);
        numberThree = at(numbers, 2);
        numberFour = at(numbers, 3);
        numberFive = at(numbers, 4);
        numberSix = at(numbers, 5);
        numberSeven = at(numbers, 6);
    }

    /**
     * Returns "" for an index past the array's end instead of throwing, so short input still fills
     * all seven fields.
     */
    private static String at(String[] numbers, int index) {
        return index < numbers.length ? numbers[index] : "";
    }

    public String getNumber() {
        return number;
    }

    /**
     * Only the joined text changes; a caller that needs the seven numbers to match must build a
     * new LotteryNumber.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberOne() {
        return numberOne;
    }

    public String getNumberTwo() {
        return numberTwo;
    }

    public String getNumberThree() {
        return numberThree;
    }

    public String getNumberFour() {
        return numberFour;
    }

    public String getNumberFive() {
        return numberFive;
    }

    public String getNumberSix() {
        return numberSix;
    }

    public String getNumberSeven() {
        return numberSeven;
    }
}
