/*
 * Carries one greet identifier in a package-private field with a getter.
 */
package com.qualaria.uban.event;

public class GreetReadEvent {
    String greetId;

    public GreetReadEvent(String greetId){
        this.greetId = greetId;
    }

    public String getGreetId() {
        return greetId;
    }
}
