/*
 * Checks for a newer app version: check fetches a Version description, caches its JSON in
 * preferences and passes it to checkVersion wrapped in UpgradeCacheCallback. checkVersion compares
 * dotted three-part version numbers and calls exactly one of onError, onNoUpdate or onUpdate. The
 * wrapper records that outcome in the same preferences before forwarding it to the caller's
 * callback. When the request fails, the last cached description is compared instead, so a check
 * can still finish without a network.
 */
package com.torrorio.httpcanary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torrorio.ufc70.util.IntParser;
import com.torrorio.ufc70.util.PackageUtils;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.base.net.JsonResponse;
import com.torrorio.base.net.ResponseCallback;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.model.Version;

public final class UpgradeChecker {

    /**
     * Fetches the published version from the URL and compares it with the installed one; the
     * outcome is stored in the preferences and reported to the callback.
     */
    public static void check(final Context context, String url, final UpgradeCallback callback) {
        final SettingsStore prefs = AppConfig.getPreferences();
        App.getInstance().settings.execute(url, new ResponseCallback() {
            @Override
            public final void onResponse(JsonResponse response) {
                // A result without a latest field is an error and nothing is cached.
                Version upgradeConfig = response.parse(Version.class);
                if (upgradeConfig == null || upgradeConfig.latest == null) {
                    callback.onError();
                } else {
                    // commit writes synchronously, so the cache that the error path reads is
                    // stored before the comparison runs.
                    prefs.putString("upgrade_config_cache", upgradeConfig.toString()).commit();
                    UpgradeChecker.checkVersion(context, upgradeConfig, new UpgradeChecker.UpgradeCacheCallback(
                            prefs, upgradeConfig, callback, ((byte) 0)));
                }
            }

            @Override
            public final void onError(Throwable throwable) {
                Logger.error(throwable);

                // Falls back to the last stored description; with no cache, or one that fails to
                // parse, the caller's callback is never called.
                String upgradeCache = prefs.getString("upgrade_config_cache");
                if (!TextUtils.isEmpty(upgradeCache)) {
                    Version upgradeConfig = App.getSharedState().fromJson(upgradeCache, Version.class);
                    if (upgradeConfig != null) {
                        UpgradeChecker.checkVersion(context, upgradeConfig, new UpgradeChecker.UpgradeCacheCallback(
                                prefs, upgradeConfig, callback, ((byte) 0)));
                    }
                }
            }
        });
    }

    // Compares the installed version with the published one and reports the result
    static void checkVersion(Context context, Version upgradeConfig, UpgradeCallback upgradeCallback) {
        if (TextUtils.isEmpty(upgradeConfig.latest)) {
            upgradeCallback.onError();
        } else {
            String currentVersion = PackageUtils.getVersionName(context);
            if (TextUtils.isEmpty(currentVersion)) {
                upgradeCallback.onError();
            } else {
                String[] upgradeVersion = upgradeConfig.latest.split("\\.");
                String[] localVersion = currentVersion.split("\\.");
                if (upgradeVersion.length != 3 || localVersion.length != 3) {
                    upgradeCallback.onError();
                } else {
                    // Drops any hyphen suffix from the installed patch part, so "2.1.3-beta"
                    // compares as 2.1.3.
                    localVersion[2] = localVersion[2].split("-")[0];

                    // -1 is the parse-failure value, so any non-numeric part ends in onError.
                    int intUpLevel = IntParser.parseOrDefault(upgradeVersion[0], -1);
                    int intUpGap = IntParser.parseOrDefault(upgradeVersion[1], -1);
                    int intUpTrivial = IntParser.parseOrDefault(upgradeVersion[2], -1);
                    if (intUpLevel == -1 || intUpGap == -1 || intUpTrivial == -1) {
                        upgradeCallback.onError();
                    } else {
                        int intLcLevel = IntParser.parseOrDefault(localVersion[0], -1);
                        int intLcGap = IntParser.parseOrDefault(localVersion[1], -1);
                        int intLcTrivial = IntParser.parseOrDefault(localVersion[2], -1);
                        if (intLcLevel == -1 || intLcGap == -1 || intLcTrivial == -1) {
                            upgradeCallback.onError();
                        } else {
                            // An installed pre-release build whose numbers equal the published
                            // ones is reported as a forced update, for example installed
                            // 2.1.3-beta against latest 2.1.3.
                            if (currentVersion.contains("-") && intLcLevel == intUpLevel &&
                                    intLcGap == intUpGap && intLcTrivial == intUpTrivial) {
                                upgradeCallback.onUpdate(true);
                            } else if (intLcLevel > intUpLevel) {
                                // Installed major number is ahead, so the other parts are not
                                // compared: 3.0.0 against 2.9.9 is up to date.
                                upgradeCallback.onNoUpdate();
                            } else if (intLcLevel == intUpLevel && intLcGap > intUpGap) {
                                upgradeCallback.onNoUpdate();
                            } else if (intLcLevel == intUpLevel && intLcGap == intUpGap &&
                                    intLcTrivial >= intUpTrivial) {
                                // Same major and minor with an equal or newer patch is up to date.
                                upgradeCallback.onNoUpdate();
                            } else {
                                // Reaching here, the installed version is older than latest; the
                                // update is forced only if it is also older than min.
                                boolean needForceUpgrade = false;
                                String minVersion = upgradeConfig.min;
                                if (!TextUtils.isEmpty(minVersion)) {
                                    String[] minVns = minVersion.split("\\.");
                                    // A missing or malformed min leaves the update optional.
                                    if (minVns.length == 3) {
                                        int minLevel = IntParser.parseOrDefault(minVns[0], -1);
                                        int minGap = IntParser.parseOrDefault(minVns[1], -1);
                                        int minTrivial = IntParser.parseOrDefault(minVns[2], -1);
                                        if (minLevel != -1 && minGap != -1 && minTrivial != -1) {
                                            // True exactly when installed is below min: installed
                                            // 1.2.0 against min 1.2.5 has equal major and minor
                                            // and 0 < 5, so it is forced; installed 1.3.0 fails 3
                                            // <= 2 and is not.
                                            if (intLcLevel <= minLevel && (intLcLevel != minLevel || intLcGap <= minGap) &&
                                                    (intLcLevel != minLevel || intLcGap != minGap || intLcTrivial < minTrivial)) {
                                                needForceUpgrade = true;
                                            }
                                        }
                                    }
                                }
                                if (needForceUpgrade) {
                                    Logger.warn("Force upgrade!");
                                }
                                upgradeCallback.onUpdate(needForceUpgrade);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the caller's callback and saves each outcome to preferences before forwarding it; both
     * result paths also remove key_count.
     */
    static final class UpgradeCacheCallback implements UpgradeCallback {

        private final SettingsStore prefs;
        private final Version version;
        private final UpgradeCallback callback;

        private UpgradeCacheCallback(SettingsStore prefs, Version version, UpgradeCallback callback) {
            this.prefs = prefs;
            this.version = version;
            this.callback = callback;
        }

        /**
         * Delegates to the private constructor; the byte argument is not read.
         */
        UpgradeCacheCallback(SettingsStore prefs, Version version, UpgradeCallback callback, byte unused) {
            this(prefs, version, callback);
        }

        @Override
        public final void onNoUpdate() {
            // apply saves asynchronously, unlike the commit in check.
            prefs.putBoolean("upgrade", false).remove("key_count").apply();
            callback.onNoUpdate();
            // The discount notice comes after the no-update report and only on that path.
            if (version.discount) {
                callback.onDiscount();
            }
        }

        @Override
        public final void onUpdate(boolean forced) {
            // Stores the published version, url, md5 and both note texts together with the upgrade
            // flag.
            prefs.putBoolean("upgrade", true)
                    .putString("upgrade_version", version.latest)
                    .putString("upgrade_url", version.url)
                    .putString("upgrade_md5", version.md5)
                    .putString("upgrade_zh_notes", version.zh_notes)
                    .putString("upgrade_en_notes", version.en_notes)
                    .remove("key_count").apply();
            callback.onUpdate(forced);
        }

        @Override
        public final void onError() {
            // Errors are forwarded without touching preferences, so earlier stored upgrade fields
            // remain.
            callback.onError();
        }

        /**
         * checkVersion never calls onDiscount, so this does nothing on the check path.
         */
        @Override
        public final void onDiscount() {
        }
    }

    /**
     * Gets one outcome per comparison; onDiscount may follow onNoUpdate.
     */
    public interface UpgradeCallback {

        void onNoUpdate();

        void onUpdate(boolean forced);

        void onError();

        void onDiscount();
    }
}
