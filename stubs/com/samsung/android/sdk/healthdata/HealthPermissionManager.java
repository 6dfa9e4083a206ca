/*
 * Stand-in for the Samsung Health SDK's HealthPermissionManager (the SDK is not served by any
 * registry): asks S Health, the host app, for permission to read its data types.
 * requestPermissions stands for S Health's permission screen with the user accepting: the
 * requested keys count as acquired from then on, in this process.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class HealthPermissionManager {
    public enum PermissionType {
        READ
    }

    /** A data type with the kind of access asked for. */
    public static class PermissionKey {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        public String getDataType() {
            return dataType;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof PermissionKey)) {
                return false;
            }
            PermissionKey key = (PermissionKey) other;
            return Objects.equals(dataType, key.dataType) && permissionType == key.permissionType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(dataType, permissionType);
        }

        @Override
        public String toString() {
            return dataType + " " + permissionType;
        }
    }

    /** Tells for each requested key whether it is granted. */
    public static class PermissionResult extends HealthResultHolder.BaseResult {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            this.resultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return resultMap;
        }
    }

    /**
     * Shared by every manager in the process and lost when it ends, unlike S Health, which keeps
     * granted permissions across runs.
     */
    private static final Set<PermissionKey> acquired = new HashSet<>();

    public HealthPermissionManager(HealthDataStore store) {
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        Map<PermissionKey, Boolean> result = new HashMap<>();
        synchronized (acquired) {
            for (PermissionKey key : keys) {
                result.put(key, acquired.contains(key));
            }
        }
        return result;
    }

    /**
     * The activity is ignored, since no permission screen is shown.
     */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity) {
        synchronized (acquired) {
            acquired.addAll(keys);
        }
        return new HealthResultHolder<>(new PermissionResult(isPermissionAcquired(keys)));
    }
}
