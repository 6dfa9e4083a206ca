/*
 * Uploads a list of ImportInfo slices one after another and reports the total imported count
 * through one callback. next() builds the JSON for the slice at index, posts it, adds the returned
 * count, moves index on and calls itself again. The first failure reports null and stops, so the
 * slices after it are never sent.
 */
package com.quavafen;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import org.json.JSONObject;

class ActivityImportRequestSplitter {
    private List<ImportInfo> importInfos;
    private String url;
    private int importedActivitiesCount;
    private final OnSuccessListener<Integer> resultCallback;
    private int index;

    ActivityImportRequestSplitter(List<ImportInfo> importInfos, String url, OnSuccessListener<Integer> resultCallback) {
        this.importInfos = importInfos;
        this.url = url;
        this.resultCallback = resultCallback;
        this.index = 0;
        this.importedActivitiesCount = 0;
    }

    void next() {
        if (index < importInfos.size()) {
            try {
                ImportInfo info = importInfos.get(index);
                JSONObject jsonPart = ActivityMerger.getJson(info.getStart(), info.getEnd(), info.getActivities());
                importedActivitiesCount += ActivityMerger.importActivities(jsonPart, url);
                index++;
                next();
            } catch (Throwable t) {
                resultCallback.onSuccess(null);
            }
        } else {
            resultCallback.onSuccess(importedActivitiesCount);
        }
    }
}
