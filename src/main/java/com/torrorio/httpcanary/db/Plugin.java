/*
 * Holds one plugin's metadata and carries it between Android components as a Parcelable. Static
 * factories build block, experiment and static-injector plugins, each with a fixed type, version
 * strings, provider and enabled status, plus a random or supplied pluginId and the current time.
 * equals and hashCode compare only pluginId, so two instances with the same pluginId are equal
 * even when id, name or status differ. The private Parcel constructor reads fields in exactly the
 * order writeToParcel writes them. PermissionsConverter stores the permission list as JSON text,
 * and readablePermissionMap turns permission names into display strings.
 */
package com.torrorio.httpcanary.db;

import android.Manifest;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.model.ExperimentPlugin;
import com.torrorio.ufc70.util.CollectionUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class Plugin implements Parcelable {

    /**
     * Has no members and is kept only in source; it marks int parameters meant to hold one of the
     * TYPE_ constants and does not check the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {

    }


    /**
     * TYPE_REWRITE is used for static-injector plugins, TYPE_EXPERIMENT for experiment plugins and
     * TYPE_BLOCK for block plugins.
     */
    public static final int TYPE_REWRITE = 1;
    public static final int TYPE_EXT = 2;
    public static final int TYPE_EXPERIMENT = 3;
    public static final int TYPE_BLOCK = 4;


    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUS {

    }


    /**
     * Value 0 is also the int default, so a Plugin built with the no-arg constructor starts as
     * STATUS_ENABLED.
     */
    public static final int STATUS_ENABLED = 0;
    public static final int STATUS_DISABLED = 1;
    public static final int STATUS_DEPRECATED = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AUDIENCE {

    }


    /**
     * Block plugins get FREE_TRIAL, static-injector plugins get PREMIUM, and experiment plugins
     * copy the audience of their source; 0 (FREE) is the default.
     */
    public static final int AUDIENCE_FREE = 0;
    public static final int AUDIENCE_FREE_TRIAL = 1;
    public static final int AUDIENCE_PREMIUM = 2;


    /**
     * Nullable row id, usually set only once the plugin has been stored; equality ignores it.
     */
    private Long id;
    private String pluginId;
    private int type;
    private int status;
    private int audience;
    private String name;
    private String version;
    private String sdkVersion;
    private String provider;
    private String description;
    private String implementation;
    /**
     * May be null; the parcel code and the converter both handle a null list.
     */
    private List<String> permissions;
    private long timestamp;


    /**
     * Takes timestamp before permissions, an order that differs from the field order, so callers
     * passing arguments by position must follow this order.
     */
    public Plugin(Long id, String pluginId, @TYPE int type, @STATUS int status,
                  @AUDIENCE int audience, String name, String version, String sdkVersion,
                  String provider, String description, String implementation, long timestamp,
                  List<String> permissions) {
        this.id = id;
        this.pluginId = pluginId;
        this.type = type;
        this.status = status;
        this.audience = audience;
        this.name = name;
        this.version = version;
        this.sdkVersion = sdkVersion;
        this.provider = provider;
        this.description = description;
        this.implementation = implementation;
        this.timestamp = timestamp;
        this.permissions = permissions;
    }


    /**
     * Leaves every field at its default, so type, status and audience are all 0 until the setters
     * run.
     */
    public Plugin() {

    }


    /**
     * Reads must follow writeToParcel exactly, since a Parcel holds no field names; readValue
     * restores a nullable Long, so a null id survives the trip.
     */
    private Plugin(final Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        pluginId = in.readString();
        type = in.readInt();
        status = in.readInt();
        audience = in.readInt();
        name = in.readString();
        version = in.readString();
        sdkVersion = in.readString();
        provider = in.readString();
        description = in.readString();
        implementation = in.readString();
        // Returns null when a null list was written, keeping null and empty permission lists
        // apart.
        permissions = in.createStringArrayList();
        timestamp = in.readLong();
    }


    public static Plugin createBlockPlugin(String name, String host, String description) {
        Plugin plugin = new Plugin();
        // For host "h" this yields "block.h." followed by a random UUID, so every call gets a
        // distinct pluginId even for the same host, and the results never compare equal.
        plugin.setPluginId("block." + host + "." + UUID.randomUUID().toString());
        plugin.setName(name);
        plugin.setType(Plugin.TYPE_BLOCK);
        plugin.setAudience(Plugin.AUDIENCE_FREE_TRIAL);
        plugin.setDescription(description);
        plugin.setSdkVersion("1.0.0");
        plugin.setStatus(Plugin.STATUS_ENABLED);
        plugin.setVersion("1.0.0");
        plugin.setProvider("Anonymous");
        plugin.setTimestamp(System.currentTimeMillis());
        return plugin;
    }


    public static Plugin createExperimentPlugin(ExperimentPlugin o) {
        final Plugin plugin = new Plugin();
        // The pluginId comes from the source object, so two plugins built from the same experiment
        // compare equal.
        plugin.setPluginId(o.id);
        plugin.setName(o.name);
        plugin.setType(Plugin.TYPE_EXPERIMENT);
        plugin.setAudience(o.audience);
        plugin.setDescription(o.description);
        plugin.setSdkVersion("1.0.0");
        plugin.setStatus(Plugin.STATUS_ENABLED);
        plugin.setPermissions(o.permissions);
        plugin.setImplementation(o.implementation);
        plugin.setVersion(o.version);
        plugin.setProvider("HttpCanary");
        plugin.setTimestamp(System.currentTimeMillis());
        return plugin;
    }


    public static Plugin createStaticInjectorPlugin(String name, String description) {
        Plugin plugin = new Plugin();
        // The random UUID suffix makes every static-injector plugin distinct under equals.
        plugin.setPluginId("httpcanary.static-injector." + UUID.randomUUID().toString());
        plugin.setName(name);
        plugin.setType(Plugin.TYPE_REWRITE);
        plugin.setAudience(Plugin.AUDIENCE_PREMIUM);
        plugin.setDescription(description);
        plugin.setSdkVersion("1.0.0");
        plugin.setStatus(Plugin.STATUS_ENABLED);
        plugin.setVersion("1.0.0");
        plugin.setProvider("Anonymous");
        plugin.setTimestamp(System.currentTimeMillis());
        return plugin;
    }


    /**
     * Null or empty input gives Collections.emptyMap(), which cannot be modified. Otherwise the
     * LinkedHashMap keeps input order, only the read and write external storage permissions are
     * recognized and both map to the same string, unknown permissions are left out and duplicates
     * collapse to one entry.
     */
    public static Map<String, String> readablePermissionMap(Context context, List<String> permissions) {
        if (CollectionUtils.isEmpty(permissions)) {
            return Collections.emptyMap();
        }
        Map<String, String> permissionMap = new LinkedHashMap<>();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionMap.put(permission, context.getString(R.string.plugin_permission_read_write_external_storage));
                    break;
            }
        }
        return permissionMap;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Plugin)) {
            return false;
        }
        final Plugin plugin = (Plugin) o;
        // Objects.equals accepts null on either side, so two plugins that both have a null
        // pluginId are equal.
        return Objects.equals(pluginId, plugin.pluginId);
    }


    public int getAudience() {
        return this.audience;
    }


    public String getDescription() {
        return this.description;
    }


    public Long getId() {
        return this.id;
    }


    public String getImplementation() {
        return this.implementation;
    }


    public String getName() {
        return this.name;
    }


    public List<String> getPermissions() {
        return this.permissions;
    }


    public String getPluginId() {
        return this.pluginId;
    }


    public String getProvider() {
        return this.provider;
    }


    public String getSdkVersion() {
        return this.sdkVersion;
    }


    public int getStatus() {
        return this.status;
    }


    public long getTimestamp() {
        return this.timestamp;
    }


    public int getType() {
        return this.type;
    }


    public String getVersion() {
        return this.version;
    }


    @Override
    public int hashCode() {
        // Hashes the same single field equals compares, so equal plugins always have equal hash
        // codes in sets and map keys.
        return Objects.hash(pluginId);
    }


    public void setAudience(final int audience) {
        this.audience = audience;
    }


    public void setDescription(final String description) {
        this.description = description;
    }


    public void setId(final Long id) {
        this.id = id;
    }


    public void setImplementation(final String implementation) {
        this.implementation = implementation;
    }


    public void setName(final String name) {
        this.name = name;
    }


    public void setPermissions(final List<String> permissions) {
        // Stores the caller's list reference as given.
        this.permissions = permissions;
    }


    public void setPluginId(final String pluginId) {
        this.pluginId = pluginId;
    }


    public void setProvider(final String provider) {
        this.provider = provider;
    }


    public void setSdkVersion(final String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }


    public void setStatus(final int status) {
        this.status = status;
    }


    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }


    public void setType(final int type) {
        this.type = type;
    }


    public void setVersion(final String version) {
        this.version = version;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag with the value, so a null id can be written and is read
        // back by readValue.
        dest.writeValue(id);
        dest.writeString(pluginId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(audience);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(sdkVersion);
        dest.writeString(provider);
        dest.writeString(description);
        dest.writeString(implementation);
        // writeStringList accepts null and marks it so that createStringArrayList reads null back.
        dest.writeStringList(permissions);
        dest.writeLong(timestamp);
    }


    /**
     * greenDAO property converter that keeps List<String> permissions in a single text column as
     * JSON.
     */
    public static class PermissionsConverter implements PropertyConverter<List<String>, String> {


        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // A NULL column gives a null list; otherwise the anonymous TypeToken subclass keeps
            // the generic List<String> type so the JSON array is parsed as strings.
            return databaseValue == null ? null : App.getSharedState().fromJson(databaseValue, new TypeToken<List<String>>() {
            }.getType());
        }


        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            return App.getSharedState().toJson(entityProperty);
        }

    }


    /**
     * Parcelable requires this static CREATOR; createFromParcel hands the parcel to the private
     * constructor.
     */
    public static final Creator<Plugin> CREATOR = new Creator<Plugin>() {

        @Override
        public Plugin createFromParcel(final Parcel in) {
            return new Plugin(in);
        }


        @Override
        public Plugin[] newArray(final int size) {
            // The new array's slots are all null until the caller fills them.
            return new Plugin[size];
        }

    };


}
