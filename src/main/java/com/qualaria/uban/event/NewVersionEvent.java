/*
 * Pairs a URL with a flag telling whether the update is forced; the constructor sets both, and
 * nothing changes them afterward.
 */
package com.qualaria.uban.event;

public class NewVersionEvent {
    private String url;
    private boolean isForceUpdate;

    public String getUrl() {
        return url;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public NewVersionEvent(String url, boolean isForceUpdate) {
        this.url = url;
        this.isForceUpdate = isForceUpdate;
    }
}
