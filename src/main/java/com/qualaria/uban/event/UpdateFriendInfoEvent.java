/*
 * Carries one User object; the getter returns the same reference that was stored.
 */
package com.qualaria.uban.event;

import com.qualaria.uban.bean.User;

public class UpdateFriendInfoEvent {
    private User user;

    public UpdateFriendInfoEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
