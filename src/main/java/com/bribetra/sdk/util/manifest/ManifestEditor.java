/*
 * Collects what a network needs from the app's manifest, then checks it against the installed
 * package in one pass. requirePermission and requireActivity only record. validate reads the
 * package's requested permissions and declared activities. It throws one ManifestException listing
 * every missing entry as the manifest line that would supply it. Call validate after all
 * requirements are added.
 */
package com.bribetra.sdk.util.manifest;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bribetra.sdk.core.exception.ManifestException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks that the app's manifest holds the permissions and activities that a network needs.
 */
public final class ManifestEditor {

    /**
     * Maps the flag names used in a configChanges value to their ActivityInfo bits.
     */
    private static final Map<String, Integer> CONFIG_CHANGES = new HashMap<String, Integer>();

    static {
        ManifestEditor.CONFIG_CHANGES.put("keyboard", ActivityInfo.CONFIG_KEYBOARD);
        ManifestEditor.CONFIG_CHANGES.put("keyboardHidden", ActivityInfo.CONFIG_KEYBOARD_HIDDEN);
        ManifestEditor.CONFIG_CHANGES.put("orientation", ActivityInfo.CONFIG_ORIENTATION);
        ManifestEditor.CONFIG_CHANGES.put("screenSize", ActivityInfo.CONFIG_SCREEN_SIZE);
        ManifestEditor.CONFIG_CHANGES.put("smallestScreenSize", ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE);
    }

    private final String network;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<String>();
    /**
     * LinkedHashMap keeps the order of the requireActivity calls, so the error lists activities in
     * that order; requiring the same name twice keeps the later attributes.
     */
    private final Map<String, Map<String, String>> activities = new LinkedHashMap<String, Map<String, String>>();

    public ManifestEditor(String network, Activity activity) {
        this.network = network;
        this.activity = activity;
    }

    public void requirePermission(String permission) {
        this.permissions.add(permission);
    }

    /**
     * @param attributes the activity's manifest attributes, such as "android:configChanges", with
     *                   their values as the manifest writes them.
     */
    public void requireActivity(String name, Map<String, String> attributes) {
        this.activities.put(name, attributes);
    }

    /**
     * @throws ManifestException naming each line that the manifest lacks.
     */
    public void validate() throws ManifestException {
        PackageInfo packageInfo;
        try {
            packageInfo = this.activity.getPackageManager().getPackageInfo(
                    this.activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES
            );
        } catch (PackageManager.NameNotFoundException e) {
            throw new ManifestException("Package " + this.activity.getPackageName() + " not found");
        }

        List<String> missing = new ArrayList<String>();
        // requestedPermissions is null when the manifest asks for none; an empty list is used
        // then, so every required permission counts as missing.
        List<String> requested = packageInfo.requestedPermissions == null
                ? new ArrayList<String>()
                : Arrays.asList(packageInfo.requestedPermissions);
        for (String permission : this.permissions) {
            if (!requested.contains(permission)) {
                missing.add("<uses-permission android:name=\"" + permission + "\" />");
            }
        }

        for (Map.Entry<String, Map<String, String>> required : this.activities.entrySet()) {
            ActivityInfo activityInfo = null;
            if (packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    // Matches on the full class name, which ActivityInfo.name holds. On repeated
                    // entries the last one found is kept.
                    if (info.name.equals(required.getKey())) {
                        activityInfo = info;
                    }
                }
            }
            boolean complete = activityInfo != null;
            // The line lists every required attribute, not only the failing ones, so it shows the
            // whole entry to put in the manifest.
            StringBuilder line = new StringBuilder("<activity android:name=\"" + required.getKey() + "\"");
            for (Map.Entry<String, String> attribute : required.getValue().entrySet()) {
                line.append(" ").append(attribute.getKey()).append("=\"").append(attribute.getValue()).append("\"");
                // The short-circuit matters: when the activity is absent, complete is already
                // false, so hasAttribute, which reads info, is never called with null.
                complete = complete && this.hasAttribute(activityInfo, attribute.getKey(), attribute.getValue());
            }
            if (!complete) {
                missing.add(line.append(" />").toString());
            }
        }

        if (!missing.isEmpty()) {
            throw new ManifestException(
                    "Network '" + this.network + "' needs in the app's manifest: " + String.join(", ", missing)
            );
        }
    }

    /**
     * Only the attributes that the networks ask for are known; any other is taken as missing.
     */
    private boolean hasAttribute(ActivityInfo info, String name, String value) {
        switch (name) {
            case "android:configChanges":
                int required = 0;
                for (String change : value.split("\\|")) {
                    // A value such as "orientation|screenSize" ORs the two bits together.
                    required |= ManifestEditor.CONFIG_CHANGES.get(change);
                }
                // The activity may declare more changes than required; only the required bits must
                // all be set.
                return (info.configChanges & required) == required;
            case "android:theme":
                // substring(1) drops the leading @, so "@android:style/Theme.Translucent" becomes
                // a full resource name that getIdentifier resolves without type or package
                // arguments.
                return info.getThemeResource() == this.activity.getResources().getIdentifier(value.substring(1), null, null);
            case "android:hardwareAccelerated":
                // Boolean.parseBoolean takes only "true", ignoring case, as true, so "false"
                // requires the flag to be clear.
                return ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) == Boolean.parseBoolean(value);
            default:
                return false;
        }
    }
}
