/*
 * Stand-in for the Samsung Health SDK's HealthDataResolver (the SDK is not served by any registry):
 * reads records of a data type from S Health, the host app. With no host here, a read finds no
 * records; a ReadResult iterates over the records it was made with.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HealthDataResolver {
    /** What to read: a data type, optionally limited in time. */
    public static class ReadRequest {
        private final String dataType;

        ReadRequest(String dataType) {
            this.dataType = dataType;
        }

        public String getDataType() {
            return dataType;
        }

        @Override
        public String toString() {
            return "ReadRequest " + dataType;
        }

        public static class Builder {
            private String dataType;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            /**
             * Ignored here; the SDK reads only records after this time.
             */
            public Builder setTimeAfter(long time) {
                return this;
            }

            /**
             * Ignored here too; the SDK reads only records in this local time range.
             */
            public Builder setLocalTimeRange(String startTimeProperty, String timeOffsetProperty,
                                             long startTime, long endTime) {
                return this;
            }

            public ReadRequest build() {
                return new ReadRequest(dataType);
            }
        }
    }

    /** The records read, of one data type. */
    public static class ReadResult extends HealthResultHolder.BaseResult implements Iterable<HealthData> {
        private final String dataType;
        private final List<HealthData> records;

        public ReadResult(String dataType, List<HealthData> records) {
            this.dataType = dataType;
            this.records = new ArrayList<>(records);
        }

        public String getDataType() {
            return dataType;
        }

        @Override
        public Iterator<HealthData> iterator() {
            return records.iterator();
        }

        /** Releases the records read; S Health backs them with a cursor. */
        public void close() {
            records.clear();
        }
    }

    public HealthDataResolver(HealthDataStore store, Handler handler) {
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        return new HealthResultHolder<>(new ReadResult(request.getDataType(), new ArrayList<>()));
    }
}
