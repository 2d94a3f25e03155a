/*
 * Gives each session its own copies of the three DAO configs and the DAOs built on them. The
 * constructor clones the configs that DaoMaster registered, so each session gets its own identity
 * scope. It then builds one DAO on each clone and registers it under its entity class for the
 * session's generic calls; the getters return those same DAOs.
 */
package com.norsalix.box.bean.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity for a session, in greenDAO 3's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig coinDaoConfig;
    private final DaoConfig completeRewardDaoConfig;
    private final DaoConfig signInDaoConfig;

    private final CoinDao coinDao;
    private final CompleteRewardDao completeRewardDao;
    private final SignInDao signInDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before initIdentityScope so the scope lands on this session's copy
        // and not on the master's shared config.
        coinDaoConfig = daoConfigMap.get(CoinDao.class).clone();
        coinDaoConfig.initIdentityScope(type);

        completeRewardDaoConfig = daoConfigMap.get(CompleteRewardDao.class).clone();
        completeRewardDaoConfig.initIdentityScope(type);

        signInDaoConfig = daoConfigMap.get(SignInDao.class).clone();
        signInDaoConfig.initIdentityScope(type);

        coinDao = new CoinDao(coinDaoConfig, this);
        completeRewardDao = new CompleteRewardDao(completeRewardDaoConfig, this);
        signInDao = new SignInDao(signInDaoConfig, this);

        // Mapping each entity class to its DAO lets the base session's generic insert and load
        // calls find the right DAO.
        registerDao(Coin.class, coinDao);
        registerDao(CompleteReward.class, completeRewardDao);
        registerDao(SignIn.class, signInDao);
    }

    public CoinDao getCoinDao() {
        return coinDao;
    }

    public CompleteRewardDao getCompleteRewardDao() {
        return completeRewardDao;
    }

    public SignInDao getSignInDao() {
        return signInDao;
    }

}
