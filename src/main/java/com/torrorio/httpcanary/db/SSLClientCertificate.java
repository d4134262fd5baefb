package com.torrorio.httpcanary.db;

import org.greenrobot.greendao.DaoException;

/**
 * Holds a timestamp and a to-one link to an SSLCertificate, keyed by this entity's own id.
 */
public class SSLClientCertificate {

    private Long id;

    private long timestamp;

    /** Linked certificate; shares this entity's id as its key. */
    private SSLCertificate certificate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SSLClientCertificateDao myDao;

    private transient Long certificate__resolvedKey;

    public SSLClientCertificate(Long id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public SSLClientCertificate() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public SSLCertificate getCertificate() {
        // The link uses this id as the certificate key, so the certificate with the same id is
        // loaded; the cache reloads whenever id differs from the last resolved key, and a detached
        // entity throws.
        Long __key = this.id;
        if (certificate__resolvedKey == null
                || !certificate__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            SSLCertificateDao targetDao = daoSession.getSSLCertificateDao();
            SSLCertificate certificateNew = targetDao.load(__key);
            // Object and key are set together under the lock so a concurrent setCertificate cannot
            // leave them mismatched; the load itself runs outside it.
            synchronized (this) {
                certificate = certificateNew;
                certificate__resolvedKey = __key;
            }
        }
        return certificate;
    }

    public void setCertificate(SSLCertificate certificate) {
        synchronized (this) {
            this.certificate = certificate;
            // Setting the certificate also overwrites this entity's id, null clearing it, and
            // marks it resolved so getCertificate does not reload.
            id = certificate == null ? null : certificate.getId();
            certificate__resolvedKey = id;
        }
    }

    /**
     * Passing null detaches the entity; delete, refresh and update then throw.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSSLClientCertificateDao() : null;
    }

    /**
     * Convenient call for the DAO's delete.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for the DAO's refresh.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for the DAO's update.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
