/*
 * Holds one sign-in row: a nullable id, the streak day and the time of the last sign-in, which
 * SignInDao reads and writes field by field.
 */
package com.norsalix.box.bean.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The daily sign-in streak (row 1): day 0..6 and the time of the last sign-in.
 */
@Entity
public class SignIn {
    /**
     * A new object leaves this null, so an insert lets the database choose the id, and SignInDao
     * then writes the row id back here.
     */
    @Id(autoincrement = true)
    private Long id;
    private int day;
    private long lastSignInTime;

    public SignIn(Long id, int day, long lastSignInTime) {
        this.id = id;
        this.day = day;
        this.lastSignInTime = lastSignInTime;
    }

    /**
     * The empty constructor lets code build an object first and fill it through the setters.
     */
    public SignIn() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getLastSignInTime() {
        return lastSignInTime;
    }

    public void setLastSignInTime(long lastSignInTime) {
        this.lastSignInTime = lastSignInTime;
    }
}
