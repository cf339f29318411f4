/*
 * Holds one user's profile and session fields in memory and turns them into an Android
 * ContentValues row through toContentValues. Every other method is a plain getter or setter over
 * the same eight private fields, so callers set the fields first and convert afterwards.
 */
package com.talretix.lexueui.model;

import android.content.ContentValues;

public class UserInfo {
    /**
     * As a primitive, userId reads 0 on an instance whose setter was never called, not null.
     */
    private long    userId;
    private String  name;
    private String  phone;
    private String  photo;
    private String  className;
    private String  counsellorName;
    private String  token;
    private String  info;

    /**
     * Builds a fresh map with eight keys on each call. userId goes under the lowercase key
     * "userid", while every other key matches its field name. A null string field is stored as a
     * null value rather than skipped, so all eight keys are always present.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("name", name);
        values.put("phone", phone);
        values.put("photo", photo);
        values.put("className", className);
        values.put("counsellorName", counsellorName);
        values.put("token", token);
        values.put("info", info);
        return values;
    }
    //----------------getters and setters-----------------
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {

        return name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {

        return phone;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPhoto() {
        return photo;
    }

    public void setCounsellorName(String counsellorName) {
        this.counsellorName = counsellorName;
    }

    public String getClassName() {
        return className;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCounsellorName() {
        return counsellorName;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public String getToken() {
        return token;
    }
}
