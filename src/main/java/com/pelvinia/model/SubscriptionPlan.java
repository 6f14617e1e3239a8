package com.pelvinia.model;

/**
 * A subscription plan: its price in USD (0 for a free plan), its period, and whether the user has
 * it and when it ends.
 */
public class SubscriptionPlan {

    private String planId;
    private double price;
    private String period;
    private String currentSubscriptionEnds;
    private boolean subscribed;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getCurrentSubscriptionEnds() {
        return currentSubscriptionEnds;
    }

    public void setCurrentSubscriptionEnds(String currentSubscriptionEnds) {
        this.currentSubscriptionEnds = currentSubscriptionEnds;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
