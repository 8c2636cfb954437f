/*
 * Holds one step as a name and an int state, set together by the two-argument constructor and read
 * back through the getters; the class has no setters.
 */
package com.baoyachi.stepview.model;

/**
 * Name and state pair; the no-arg form leaves null and 0.
 */
public class StepBean {

    private String name;
    private int state;

    public StepBean() {
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public StepBean(String name,int state) {
        this.name = name;
        this.state = state;
    }
}
