/*
 * Tracks a daily sign-in streak in one database row with key 1, which holds the streak day and the
 * last sign-in time. getStreak derives the current day from that row, and recordSignIn stores it
 * on a background thread. isSignedInToday checks whether the last sign-in was zero days ago.
 */
package com.norsalix.box.manager;

import android.os.AsyncTask;

import com.norsalix.box.PixelBoxApplication;
import com.norsalix.box.bean.dao.SignIn;
import com.norsalix.box.bean.dao.SignInDao;
import com.norsalix.box.util.ActivityTracker;
import com.norsalix.box.util.DateUtils;

public class SignInManager {

    private SignInDao signInDao;
    private static volatile SignInManager instance;

    private SignInManager() {
        signInDao = ((PixelBoxApplication) ActivityTracker.getApplication()).getDaoSession().getSignInDao();
    }

    public static SignInManager getInstance() {
        if (instance == null) {
            synchronized (SignInManager.class) {
                if (instance == null) {
                    instance = new SignInManager();
                }
            }
        }
        return instance;
    }

    /**
     * The day gap since the last sign-in decides the value: 0 keeps the stored day, 1 advances it
     * with a cap of 6, and any other gap, including a negative one, or a missing row gives 0.
     * Stored 2 yesterday gives 3, stored 6 yesterday stays 6, and stored 4 three days ago gives 0.
     */
    public int getStreak() {
        SignIn signIn = signInDao.load(1L);
        int day = 0;
        if (signIn != null) {
            int unsignedDays = DateUtils.daysBetween(signIn.getLastSignInTime(), System.currentTimeMillis());
            if (unsignedDays <= 1) {
                if (unsignedDays == 1) {
                    day = Math.min(6, signIn.getDay() + 1);
                } else if (unsignedDays == 0) {
                    day = signIn.getDay();
                }
            }
        }
        return day;
    }

    public void recordSignIn() {
        // The streak is computed on the calling thread before the task runs, so it reflects the
        // row as it stood at this call.
        new SaveSignInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreak());
    }

    public boolean isSignedInToday() {
        SignIn signIn = signInDao.load(1L);
        return signIn != null && DateUtils.daysBetween(signIn.getLastSignInTime(), System.currentTimeMillis()) == 0;
    }

    private class SaveSignInTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int streak = params[0];
            SignIn signIn = signInDao.load(1L);
            if (signIn != null) {
                signIn.setDay(streak);
                signIn.setLastSignInTime(System.currentTimeMillis());
                signInDao.update(signIn);
            } else {
                signIn = new SignIn();
                // The first sign-in starts at day 0, whatever streak was passed.
                signIn.setDay(0);
                signIn.setLastSignInTime(System.currentTimeMillis());
                signInDao.insert(signIn);
            }
            return null;
        }
    }
}
