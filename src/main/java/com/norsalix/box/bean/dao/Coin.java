/*
 * greenDAO entity for the COIN table. It holds a Long id that stays null until insert assigns one,
 * and the balance count.
 */
package com.norsalix.box.bean.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The coin balance (row 1).
 */
@Entity
public class Coin {
    @Id(autoincrement = true)
    private Long id;
    private int count;

    /**
     * Full constructor that CoinDao.readEntity uses to build an entity from a cursor row.
     */
    public Coin(Long id, int count) {
        this.id = id;
        this.count = count;
    }

    public Coin() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
