/*
 * Holds one SSLSERVER_CERTIFICATE row (id and timestamp) and its to-one SSLCertificate, which is
 * keyed by that same id. The DAO attaches a DaoSession through __setDaoSession. Until then,
 * delete, refresh, update and getCertificate throw DaoException; once attached, they delegate to
 * the session's DAOs.
 */
package com.torrorio.httpcanary.db;

import org.greenrobot.greendao.DaoException;

public class SSLServerCertificate {

    private Long id;
    private long timestamp;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SSLServerCertificateDao myDao;

    private SSLCertificate certificate;
    /**
     * The id the cached certificate was loaded for; a mismatch with id forces a reload.
     */
    private transient Long certificate__resolvedKey;


    public SSLServerCertificate() {
    }

    public SSLServerCertificate(Long id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which the active methods throw.
        myDao = daoSession != null ? daoSession.getSSLServerCertificateDao() : null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** To-one relationship, resolved on first access. */
    public SSLCertificate getCertificate() {
        // The entity's own id is the foreign key. With a null id the cached key never matches, so
        // each call queries again.
        Long __key = this.id;
        if (certificate__resolvedKey == null || !certificate__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SSLCertificateDao targetDao = daoSession.getSSLCertificateDao();
            SSLCertificate certificateNew = targetDao.load(__key);
            // The field and its key are updated together under the lock, so another thread never
            // sees a certificate paired with a stale key.
            synchronized (this) {
                certificate = certificateNew;
            	certificate__resolvedKey = __key;
            }
        }
        return certificate;
    }

    public Long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setCertificate(SSLCertificate certificate) {
        synchronized (this) {
            this.certificate = certificate;
            // Setting a certificate also rewrites id to that certificate's id, or to null for a
            // null certificate. It then marks that id resolved, so getCertificate does not reload.
            id = certificate == null ? null : certificate.getId();
            certificate__resolvedKey = id;
        }
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
