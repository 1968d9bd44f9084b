/*
 * Holds one reward string; GetPointsReceiver sends it in a Bundle and shows a toast when it is
 * non-empty.
 */
package com.qualaria.uban.bean;

/**
 * 专门记录分享时获取的新的积分
 */
public class GetPointResp {
    private String reward;

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
