package com.torrorio.httpcanary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.base.net.JsonResponse;
import com.torrorio.base.net.ResponseCallback;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.model.Version;

public final class UpgradeChecker$1 extends ResponseCallback {

    final UpgradeChecker.UpgradeCallback callback;
    final SettingsStore prefs;
    final Context context;

    public UpgradeChecker$1(UpgradeChecker.UpgradeCallback callback, SettingsStore prefs, Context context) {
        this.callback = callback;
        this.prefs = prefs;
        this.context = context;
    }

    @Override
    public final void onResponse(JsonResponse response) {
        Version upgradeConfig = response.parse(Version.class);
        // A response without latest reports an error and leaves the cached config untouched.
        if (upgradeConfig == null || upgradeConfig.latest == null) {
            callback.onError();
        } else {
            // commit writes synchronously, so onError can later parse this string back as the
            // fallback config.
            prefs.putString("upgrade_config_cache", upgradeConfig.toString()).commit();
            UpgradeChecker.checkVersion(context, upgradeConfig, new UpgradeChecker.UpgradeCacheCallback(
                    prefs, upgradeConfig, callback, ((byte) 0)));
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        Logger.error(throwable);

        // On a request failure, the last cached config is re-checked. With no cache, or an
        // unparsable one, the callback receives no call.
        String upgradeCache = prefs.getString("upgrade_config_cache");
        if (!TextUtils.isEmpty(upgradeCache)) {
            Version upgradeConfig = App.getSharedState().fromJson(upgradeCache, Version.class);
            if (upgradeConfig != null) {
                UpgradeChecker.checkVersion(context, upgradeConfig, new UpgradeChecker.UpgradeCacheCallback(
                        prefs, upgradeConfig, callback, ((byte) 0)));
            }
        }
    }
}
