/*
 * Builds one DAO per entity from cloned per-DAO configs, so each session gets its own identity
 * scope, and clearing one session's caches leaves other sessions untouched. The constructor also
 * registers each DAO under its entity class with the base session. The session's generic insert
 * and load calls use that registration to find the right DAO.
 */
package com.melnonex.smartlocking.greendao;

import com.melnonex.smarklocking.db.LockConfigEntity;
import com.melnonex.smarklocking.db.LockTimeEntity;
import com.melnonex.smarklocking.db.PeriodConfigEntity;
import com.melnonex.smarklocking.db.WhiteListEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Holds one DAO per entity, sharing the session's identity scope. Create it with {@link DaoMaster#newSession()}. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lockConfigEntityDaoConfig;
    private final DaoConfig lockTimeEntityDaoConfig;
    private final DaoConfig periodConfigEntityDaoConfig;
    private final DaoConfig whiteListEntityDaoConfig;

    private final LockConfigEntityDao lockConfigEntityDao;
    private final LockTimeEntityDao lockTimeEntityDao;
    private final PeriodConfigEntityDao periodConfigEntityDao;
    private final WhiteListEntityDao whiteListEntityDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // clone() gives this session a private config, and initIdentityScope attaches a fresh
        // cache of the requested type. A DAO class missing from the map makes get return null, and
        // this line then throws NullPointerException.
        lockConfigEntityDaoConfig = daoConfigMap.get(LockConfigEntityDao.class).clone();
        lockConfigEntityDaoConfig.initIdentityScope(type);

        lockTimeEntityDaoConfig = daoConfigMap.get(LockTimeEntityDao.class).clone();
        lockTimeEntityDaoConfig.initIdentityScope(type);

        periodConfigEntityDaoConfig = daoConfigMap.get(PeriodConfigEntityDao.class).clone();
        periodConfigEntityDaoConfig.initIdentityScope(type);

        whiteListEntityDaoConfig = daoConfigMap.get(WhiteListEntityDao.class).clone();
        whiteListEntityDaoConfig.initIdentityScope(type);

        lockConfigEntityDao = new LockConfigEntityDao(lockConfigEntityDaoConfig, this);
        lockTimeEntityDao = new LockTimeEntityDao(lockTimeEntityDaoConfig, this);
        periodConfigEntityDao = new PeriodConfigEntityDao(periodConfigEntityDaoConfig, this);
        whiteListEntityDao = new WhiteListEntityDao(whiteListEntityDaoConfig, this);

        // Maps each entity class to the DAO built above; an entity class not registered here
        // cannot be handled through the session's generic calls.
        registerDao(LockConfigEntity.class, lockConfigEntityDao);
        registerDao(LockTimeEntity.class, lockTimeEntityDao);
        registerDao(PeriodConfigEntity.class, periodConfigEntityDao);
        registerDao(WhiteListEntity.class, whiteListEntityDao);
    }

    /**
     * Empties the identity-scope caches of all four DAOs, so the next load reads rows afresh
     * instead of returning cached objects; the database itself is not touched.
     */
    public void clear() {
        lockConfigEntityDaoConfig.clearIdentityScope();
        lockTimeEntityDaoConfig.clearIdentityScope();
        periodConfigEntityDaoConfig.clearIdentityScope();
        whiteListEntityDaoConfig.clearIdentityScope();
    }

    public LockConfigEntityDao getLockConfigEntityDao() {
        return lockConfigEntityDao;
    }

    public LockTimeEntityDao getLockTimeEntityDao() {
        return lockTimeEntityDao;
    }

    public PeriodConfigEntityDao getPeriodConfigEntityDao() {
        return periodConfigEntityDao;
    }

    public WhiteListEntityDao getWhiteListEntityDao() {
        return whiteListEntityDao;
    }
}
