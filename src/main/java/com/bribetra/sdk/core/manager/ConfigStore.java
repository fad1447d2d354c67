/*
 * Persists one mediation order per ad type as an encrypted JSON file, using the context from
 * ContextHolder. load and save are synchronized on the instance, so calls through one store never
 * interleave. Separate stores built for the same ad type share the file but not the lock.
 */
package com.bribetra.sdk.core.manager;

import android.content.Context;

import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.util.ContextHolder;
import com.bribetra.sdk.util.CryptoUtils;
import com.bribetra.sdk.util.FileStorage;

import org.json.JSONObject;

/**
 * Stores one encrypted NetworkOrder per AdType name; for name "x" the file is "AIC_no-x.aic".
 */
public final class ConfigStore {

    private AdType adType;

    public ConfigStore(AdType adType) {
        this.adType = adType;
    }

    private String getStorageKey() {
        return "no-" + this.adType.name;
    }

    /**
     * Returns null when no file exists. If decryption or JSON parsing throws, the unreadable file
     * is deleted and null is returned, so later loads find no file instead of failing on the same
     * data again.
     */
    public final synchronized NetworkOrder load() {
        NetworkOrder result = null;
        Context context = ContextHolder.getContext();
        String encryptedCache = FileStorage.read(context, "AIC_" + this.getStorageKey() + ".aic");
        if (encryptedCache != null) {
            try {
                String decryptedCache = CryptoUtils.decrypt(encryptedCache);
                result = NetworkOrder.fromJson(new JSONObject(decryptedCache));
            } catch (Exception e) {
                FileStorage.delete(context, "AIC_" + this.getStorageKey() + ".aic");
            }
        }
        return result;
    }

    /**
     * A null order deletes instead of writing.
     */
    public final synchronized void save(NetworkOrder networkOrder) {
        Context context = ContextHolder.getContext();
        if (networkOrder != null) {
            // Serialises with toJson and then encrypts, the reverse of the decrypt and fromJson
            // steps in load.
            String encryptedCache = CryptoUtils.encrypt(networkOrder.toJson().toString());
            FileStorage.write(context, "AIC_" + this.getStorageKey() + ".aic", encryptedCache);
        } else {
            FileStorage.delete(context, "AIC_" + this.getStorageKey() + ".aic");
        }
    }
}
