/*
 * Bundles nine integer search filters: age, height and weight each as a minimum and maximum pair,
 * plus city id, edu and marital values, all fixed at construction.
 */
package com.qualaria.uban.event;

public class TaSearchEvent {
    private int maxAge;
    private int minAge;
    private int maxHeight;
    private int minHeight;
    private int maxWeight;
    private int minWeight;
    private int cityId;
    private int edu;
    private int marital;

    /**
     * Parameters list each maximum before its minimum. For example, (30, 20, ...) means maxAge 30
     * and minAge 20. Swapping them inverts the range without notice, because nothing here checks
     * that the minimum is at most the maximum.
     */
    public TaSearchEvent(int maxAge, int minAge, int maxHeight, int minHeight, int maxWeight, int minWeight, int cityId, int edu, int marital) {
        this.maxAge = maxAge;
        this.minAge = minAge;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        this.maxWeight = maxWeight;
        this.minWeight = minWeight;
        this.cityId = cityId;
        this.edu = edu;
        this.marital = marital;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public int getCityId() {
        return cityId;
    }

    public int getEdu() {
        return edu;
    }

    public int getMarital() {
        return marital;
    }
}
