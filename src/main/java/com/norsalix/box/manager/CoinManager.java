/*
 * Keeps the coin balance in memory and mirrors each change into one database row with key 1. The
 * balance is read synchronously when the singleton is first built. Every add or spend queues a
 * task on the serial AsyncTask executor that adds its delta to the stored row.
 */
package com.norsalix.box.manager;

import android.os.AsyncTask;

import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.bean.dao.Coin;
import com.norsalix.box.bean.dao.CoinDao;
import com.norsalix.box.util.ActivityTracker;

public class CoinManager {

    private CoinDao coinDao;
    private int coins;
    private static volatile CoinManager instance;

    private CoinManager() {
        coinDao = ((PixelBoxApplication) ActivityTracker.getApplication()).getDaoSession().getCoinDao();
        // With no row, the balance starts at 0, and the first save inserts one.
        Coin coin = coinDao.load(1L);
        coins = coin != null ? coin.getCount() : 0;
    }

    public static CoinManager getInstance() {
        if (instance == null) {
            synchronized (CoinManager.class) {
                if (instance == null) {
                    instance = new CoinManager();
                }
            }
        }
        return instance;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * The in-memory total changes at once, and the task gets only the delta; the tasks run one
     * after another, so each sees the last one's save. Nothing checks the balance: spending 30 of
     * 20 leaves -10.
     */
    public void addCoins(int count) {
        coins += count;
        new SaveCoinTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, count);
    }

    public void spendCoins(int count) {
        coins -= count;
        new SaveCoinTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, -count);
    }

    private class SaveCoinTask extends AsyncTask<Integer, Void, Void> {

        private int value;

        @Override
        protected Void doInBackground(Integer... params) {
            value = params[0];
            Coin coin = coinDao.load(1L);
            // If the row exists, the delta is added to the stored count; otherwise a new row holds
            // just the delta, so a first spend of 5 stores -5.
            if (coin != null) {
                coin.setCount(coin.getCount() + value);
                coinDao.update(coin);
            } else {
                coin = new Coin();
                coin.setCount(value);
                coinDao.insert(coin);
            }
            return null;
        }
    }
}
