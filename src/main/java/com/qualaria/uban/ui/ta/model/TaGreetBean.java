/*
 * Carries the fields of one greeting record as plain mutable values, written through setters and
 * read back through getters with no validation or derived logic. Nothing is computed between
 * fields, so keeping, say, greetTime and readTime consistent is left to whoever fills the object.
 */
package com.qualaria.uban.ui.ta.model;

public class TaGreetBean {
    /**
     * Primitive fields default to 0 and String fields to null until their setters are called, so
     * an unfilled bean reads as zeros and nulls.
     */
    private int age;
    private int cityId;
    private String greetId;
    private long greetTime;
    private long handleTime;
    /**
     * The four long time fields are stored exactly as given; this class fixes no unit or epoch for
     * them.
     */
    private long invalidTime;
    /**
     * isRead and rcdStatus stay raw ints here; unlike GreetLimit, no getter turns them into
     * booleans, so callers must interpret the codes themselves.
     */
    private int isRead;
    private String nickName;
    private int provinceId;
    private int rcdStatus;
    private long readTime;
    private String toUserId;
    private String userId;
    private int height;

    public int getAge() {
        return age;
    }

    public int getCityId() {
        return cityId;
    }

    public String getGreetId() {
        return greetId;
    }

    public long getGreetTime() {
        return greetTime;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getNickName() {
        return nickName;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public int getRcdStatus() {
        return rcdStatus;
    }

    public long getReadTime() {
        return readTime;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getUserId() {
        return userId;
    }

    public int getHeight() {

        return height;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setGreetId(String greetId) {
        this.greetId = greetId;
    }

    public void setGreetTime(long greetTime) {
        this.greetTime = greetTime;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setRcdStatus(int rcdStatus) {
        this.rcdStatus = rcdStatus;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
