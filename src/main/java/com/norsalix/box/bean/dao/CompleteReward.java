/*
 * greenDAO entity recording one picture whose completion reward was given. Its Long id is assigned
 * by the database on insert.
 */
package com.norsalix.box.bean.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A picture whose completion reward was given.
 */
@Entity
public class CompleteReward {
    @Id(autoincrement = true)
    private Long id;
    /**
     * May be null, since the PIC_NAME column is TEXT without NOT NULL.
     */
    private String picName;

    public CompleteReward(Long id, String picName) {
        this.id = id;
        this.picName = picName;
    }

    public CompleteReward() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
