/*
 * Ten request methods share one shape: a token or partner id and appId/appSecret go in, a
 * TokenResult comes out, and an IOException signals failure. Every body is a throw carrying
 * NO_SERVER, so no TokenResult is ever produced and callers only take their failure branch.
 */
package com.garlerex.connector;

import android.content.Context;

import java.io.IOException;
import java.io.SyncFailedException;
import java.util.Date;
import java.util.List;

/**
 * The calls to the connector's server.
 * <p>
 * The server's address and paths are among the connector's hidden strings, which are empty in this
 * build, so no call can reach the server: each one fails with the IOException its callers handle
 * (a SyncFailedException for the synchronization calls).
 */
final class DataSourceClient {
    private final Context context;

    DataSourceClient(Context context) {
        this.context = context;
    }

    /**
     * Throws at once, before partnerUserId, language or the credentials are looked at, so null
     * arguments fail the same way as real ones.
     */
    TokenResult requestAccessToken(String partnerUserId, String language, String appId, String appSecret)
            throws IOException {
        throw unreachable();
    }

    TokenResult requestDataSourceUrl(String accessToken, String appId, String appSecret) throws IOException {
        throw unreachable();
    }

    TokenResult uploadDailyValue(String accessToken, String appId, String appSecret,
                                 Date date, int valueId, Object value) throws IOException {
        throw unreachable();
    }

    TokenResult uploadConstantValue(String accessToken, String appId, String appSecret,
                                    int valueId, Object value) throws IOException {
        throw unreachable();
    }

    TokenResult createSource(String accessToken, String appId, String appSecret,
                             DataSourceType dataSource) throws IOException {
        throw unreachable();
    }

    TokenResult deleteSource(String accessToken, String appId, String appSecret,
                             DataSourceType dataSource) throws IOException {
        throw unreachable();
    }

    TokenResult uploadDaily(String accessToken, String appId, String appSecret,
                            List<? extends DynamicValue> values, DataSourceType dataSource) throws IOException {
        throw unreachable();
    }

    TokenResult uploadIntraday(String accessToken, String appId, String appSecret,
                               List<? extends DynamicValue> values, DataSourceType dataSource) throws IOException {
        throw unreachable();
    }

    /**
     * SyncFailedException extends IOException, so callers catching IOException catch this too; the
     * narrower throws clause lets them tell a synchronization failure apart.
     */
    TokenResult syncValues(String accessToken, String appId, String appSecret,
                           List<? extends DynamicValue> values, DataSourceType dataSource)
            throws SyncFailedException {
        throw new SyncFailedException(NO_SERVER);
    }

    TokenResult sendValues(String accessToken, String appId, String appSecret,
                           List<? extends DynamicValue> values, DataSourceType dataSource)
            throws SyncFailedException {
        throw new SyncFailedException(NO_SERVER);
    }

    /**
     * Builds rather than throws the exception, so each caller writes throw unreachable() and the
     * compiler sees the method end there with no return value needed.
     */
    private static IOException unreachable() {
        return new IOException(NO_SERVER);
    }

    /**
     * Shared by every exception in this class, so all failures carry the same message.
     */
    private static final String NO_SERVER = "The connector's server address is not in this build";
}
