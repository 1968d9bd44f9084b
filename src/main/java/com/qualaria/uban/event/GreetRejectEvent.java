/*
 * Carries a single greet identifier in a package-private field, read through its getter.
 */
package com.qualaria.uban.event;

public class GreetRejectEvent {
    String greetId;

    public GreetRejectEvent(String greetId){
        this.greetId = greetId;
    }

    public String getGreetId() {
        return greetId;
    }
}
