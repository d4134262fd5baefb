/*
 * Holds one stored certificate record (kind, file format, status, alias, file path, host, password
 * and a start and end time) as a mutable bean that SSLCertificateDao maps to table columns and
 * that Android components can pass around as a Parcelable. The int and String constants give the
 * values meant for type, format and status. The nested DN class pulls ten common attributes out of
 * a Bouncy Castle X500Name into plain strings and is parcelable too. In both classes, reading from
 * and writing to a Parcel depend on the same fixed field order.
 */
package com.torrorio.httpcanary.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Argument order in the ten-argument constructor matches the column order that
 * SSLCertificateDao.readEntity reads, so a new field has to be added to both together.
 */
public class SSLCertificate implements Parcelable {
    /**
     * Values meant for type, stored as an integer in the TYPE column.
     */
    public static final int TYPE_PRIVATE    = 0;
    public static final int TYPE_PUBLIC     = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {}

    /**
     * Values meant for format, saved as text in the FORMAT column, so renaming one stops it
     * matching rows that were saved earlier.
     */
    public static final String FORMAT_PKCS12    = "PKCS12";
    public static final String FORMAT_BKS       = "BKS";
    public static final String FORMAT_PEM_KEY   = "PEM_KEY";
    public static final String FORMAT_PEM_CERT  = "PEM_CERT";
    public static final String FORMAT_CER       = "CER";
    public static final String FORMAT_CRT       = "CRT";
    @Retention(RetentionPolicy.SOURCE)
    public @interface FORMAT {}

    /**
     * Values meant for status, kept in the STATUS integer column; in this class, expiry is a
     * stored status and is not worked out from endDate.
     */
    public static final int STATUS_ENABLED  = 0;
    public static final int STATUS_DISABLED = 1;
    public static final int STATUS_EXPIRED  = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUS {}

    /**
     * Boxed so that null can mean no key yet: the DAO leaves the primary key unbound for null and
     * writes the new row id back after insert.
     */
    private Long id;
    private int type;
    private String format;
    private int status;
    private String alias;
    private String path;
    private String host;
    private String password;
    /**
     * startDate and endDate are primitive longs backed by NOT NULL columns, so an unset value
     * reads as 0, never null.
     */
    private long startDate;
    private long endDate;

    /**
     * For callers that fill the fields through setters; until then strings are null and numbers 0.
     */
    public SSLCertificate() {}

    public SSLCertificate(Long id, int type, String format, int status, String alias, String path, String host, String password, long startDate, long endDate) {
        this.id = id;
        this.type = type;
        this.format = format;
        this.status = status;
        this.alias = alias;
        this.path = path;
        this.host = host;
        this.password = password;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value into the wrong field.
     */
    protected SSLCertificate(Parcel in) {
        // readValue pairs with writeValue, so a null id survives the round trip, which a plain
        // long could not carry.
        id = (Long) in.readValue(Long.class.getClassLoader());
        type = in.readInt();
        format = in.readString();
        status = in.readInt();
        alias = in.readString();
        path = in.readString();
        host = in.readString();
        password = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
    }

    /**
     * Android looks up this field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SSLCertificate> CREATOR = new Creator<SSLCertificate>() {
        @Override
        public SSLCertificate createFromParcel(Parcel in) {
            return new SSLCertificate(in);
        }

        @Override
        public SSLCertificate[] newArray(int size) {
            return new SSLCertificate[size];
        }
    };

    public String getAlias() {
        return alias;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getFormat() {
        return format;
    }

    public String getHost() {
        return host;
    }

    public Long getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getPath() {
        return path;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public void setEndDate(final long endDate) {
        this.endDate = endDate;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setStartDate(final long startDate) {
        this.startDate = startDate;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setType(final int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue, not writeLong, so that a null id can be encoded.
        dest.writeValue(id);
        dest.writeInt(type);
        dest.writeString(format);
        dest.writeInt(status);
        dest.writeString(alias);
        dest.writeString(path);
        dest.writeString(host);
        dest.writeString(password);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
    }

    /**
     * Flattened distinguished name where a field stays null if the name lacks that attribute; both
     * constructors are private, so code outside gets instances only from parse or CREATOR.
     */
    public static class DN implements Parcelable {
        public String businessCategory;
        public String countryCode;
        public String organization;
        public String organizationalUnitName;
        public String title;
        public String commonName;
        public String street;
        public String localityName;
        public String stateName;
        public String email;

        private DN() {}

        /**
         * Same field order as writeToParcel below.
         */
        private DN(Parcel in) {
            businessCategory        = in.readString();
            countryCode             = in.readString();
            organization            = in.readString();
            organizationalUnitName  = in.readString();
            title                   = in.readString();
            commonName              = in.readString();
            street                  = in.readString();
            localityName            = in.readString();
            stateName               = in.readString();
            email                   = in.readString();
        }

        public static final Creator<DN> CREATOR = new Creator<DN>() {
            @Override
            public DN createFromParcel(Parcel in) {
                return new DN(in);
            }

            @Override
            public DN[] newArray(int size) {
                return new DN[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(businessCategory);
            dest.writeString(countryCode);
            dest.writeString(organization);
            dest.writeString(organizationalUnitName);
            dest.writeString(title);
            dest.writeString(commonName);
            dest.writeString(street);
            dest.writeString(localityName);
            dest.writeString(stateName);
            dest.writeString(email);
        }

        /**
         * Returns the first value of attribute type id in name, or null if there is none. It first
         * collects every RDN that carries that type, then picks from the first one collected.
         * Example: for CN=a+O=b, CN=c and id CN, both RDNs are collected and the first one's CN=a
         * gives a.
         */
        private static String get(final X500Name name, final ASN1ObjectIdentifier id) {
            // Sized for the case where every RDN matches; trimmed to ridx entries afterwards.
            RDN[] rdns = new RDN[name.getRDNs().length];
            int ridx = 0; // rdns array index.

            for (int i = 0; i != name.getRDNs().length; i++) {
                final RDN rdn = name.getRDNs()[i];
                // When rdn.isMultiValued() holds, each value from rdn.getTypesAndValues() is
                // compared and the break adds the entry at most once even if several values
                // match; otherwise only rdn.getFirst() is compared.
                if (rdn.isMultiValued()) {
                    for (final AttributeTypeAndValue atv : rdn.getTypesAndValues())
                        if (atv.getType().equals(id)) {
                            rdns[ridx++] = rdn;
                            break;
                        }
                } else if (rdn.getFirst().getType().equals(id)) {
                    rdns[ridx++] = rdn;
                }
            }
            // Copies only the filled slots, so the length equals the number of matches, and zero
            // means the attribute is absent.
            RDN[] resrdns = new RDN[ridx];
            System.arraycopy(rdns, 0, resrdns, 0, resrdns.length);
            if (resrdns.length == 0)
                return null;
            // getFirst is only a starting value; the loop replaces it with the first entry of the
            // requested type. That matters for a multi-valued RDN such as CN=a+O=b queried for O,
            // where getFirst would give the CN.
            AttributeTypeAndValue atv = resrdns[0].getFirst();
            for (final AttributeTypeAndValue candidate : resrdns[0].getTypesAndValues())
                if (candidate.getType().equals(id)) {
                    atv = candidate;
                    break;
                }
            if (atv == null) return null;
            // IETFUtils.valueToString turns the ASN.1 value into its string form and escapes
            // characters that have special meaning in distinguished names.
            return IETFUtils.valueToString(atv.getValue());
        }

        /**
         * Calls get once per attribute, so each field holds the first matching value or null;
         * later values of a repeated attribute, such as a second OU, are dropped.
         */
        public static DN parse(final X500Name name) {
            final DN dn = new DN();
            dn.businessCategory         = get(name, BCStyle.BUSINESS_CATEGORY);
            dn.countryCode              = get(name, BCStyle.C);
            dn.organization             = get(name, BCStyle.O);
            dn.organizationalUnitName   = get(name, BCStyle.OU);
            dn.title                    = get(name, BCStyle.T);
            dn.commonName               = get(name, BCStyle.CN);
            dn.street                   = get(name, BCStyle.STREET);
            dn.localityName             = get(name, BCStyle.L);
            dn.stateName                = get(name, BCStyle.ST);
            dn.email                    = get(name, BCStyle.E);
            return dn;
        }
    }
}
