/*
 * Pairs an activity kind with a day so the pair can serve as a hash key. Both are required, and
 * the constructor rejects null so that equals and hashCode never meet it.
 */
package com.quavafen;

import java.util.Date;

public class MoveEffectAggregateKey {
	private final String activityKind;
	private final Date day;
    public MoveEffectAggregateKey(String activityKind, Date day) {
        if (activityKind == null || day == null) {
            throw new IllegalArgumentException();
        }
        this.activityKind = activityKind;
        this.day = day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		MoveEffectAggregateKey that = (MoveEffectAggregateKey) o;
		// Date equality compares milliseconds, so two times on the same calendar day match only if
		// they hold exactly the same value.
		return this.activityKind.equals(that.activityKind) && this.day.equals(that.day);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because it combines the hashes of the same two fields.
        return this.activityKind.hashCode() * 31 + this.day.hashCode();
    }
}
