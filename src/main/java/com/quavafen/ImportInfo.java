/*
 * Groups a time span, given by a start and an end date, with a list of activities. It is filled
 * once in the constructor and then only read, and the getters return the stored date and list
 * objects themselves.
 */
package com.quavafen;

import java.util.Date;
import java.util.List;

class ImportInfo {
    private Date start;
    private Date end;
    private List<MoveEffectActivity> activities;

    ImportInfo(Date start, Date end, List<MoveEffectActivity> activities) {
        this.start = start;
        this.end = end;
        this.activities = activities;
    }

    Date getStart() {
        return start;
    }

    Date getEnd() {
        return end;
    }

    List<MoveEffectActivity> getActivities() {
        return activities;
    }
}
