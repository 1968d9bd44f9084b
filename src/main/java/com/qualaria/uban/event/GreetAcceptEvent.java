/*
 * Carries a single greet identifier in a package-private field, read through its getter.
 */
package com.qualaria.uban.event;

public class GreetAcceptEvent {
    String greetId;

    public GreetAcceptEvent(String greetId){
        this.greetId = greetId;
    }

    public String getGreetId() {
        return greetId;
    }
}
