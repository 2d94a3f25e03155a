/*
 * Checks the greenDAO data layer against a database opened through DaoMaster.DevOpenHelper. A
 * first inserted Coin comes back as row 1, and a CompleteReward is found by an equality query on
 * its picture name.
 */
package com.norsalix.box.bean.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.norsalix.box.AppTestRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    private SQLiteDatabase openDatabase() {
        // Each call builds a new helper on the same database name, so sessions made from different
        // calls work on the same tables.
        return new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "pixelbox-db", null).getWritableDatabase();
    }

    /** CoinManager and SignInManager insert a fresh entity and later load row 1. */
    @Test
    public void firstInsertedRowIsLoadedAsRowOne() {
        SQLiteDatabase db = openDatabase();
        Coin coin = new Coin();
        coin.setCount(25);
        new DaoMaster(db).newSession().getCoinDao().insert(coin);

        // Loading by key 1 through a new session relies on the first insert into an empty table
        // getting id 1.
        Coin loaded = new DaoMaster(db).newSession().getCoinDao().load(1L);
        assertNotNull(loaded);
        assertEquals(25, loaded.getCount());
    }

    /** The completion reward is given once: the reward row is found again by picture name. */
    @Test
    public void completeRewardIsFoundByPictureName() {
        DaoSession session = new DaoMaster(openDatabase()).newSession();
        CompleteReward reward = new CompleteReward();
        reward.setPicName("animal/cat_01");
        session.getCompleteRewardDao().insert(reward);

        assertEquals(1, session.getCompleteRewardDao().queryBuilder()
                .where(CompleteRewardDao.Properties.PicName.eq("animal/cat_01")).list().size());
        // A name with no row gives an empty list, not null.
        assertEquals(0, session.getCompleteRewardDao().queryBuilder()
                .where(CompleteRewardDao.Properties.PicName.eq("food/apple_01")).list().size());
    }
}
