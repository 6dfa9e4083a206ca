/*
 * Posts an email address and an activation id to the activation endpoint and reduces the outcome
 * to SUCCESS or FAILED. The parameters are URL-encoded through UrlQueryBuilder and sent with
 * RequestHelper.post. An encoding error, any thrown failure or a false "success" flag all give
 * FAILED, so no exception reaches the caller.
 */
package com.quavafen;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ActivationHelper {
    public static ActivationResult activate(String address, String activationId) {
        String parameters;
        try {
            parameters = getUrlEncodedActivateParameters(address, activationId);
        } catch (UnsupportedEncodingException e) {
            return ActivationResult.FAILED;
        }
        try {
            JSONObject json = RequestHelper.post(Constants.AJAX_ACTIVATE_URL, parameters);
            if (json.getBoolean("success")) {
                return ActivationResult.SUCCESS;
            } else {
                return ActivationResult.FAILED;
            }
        } catch (Throwable t) {
            return ActivationResult.FAILED;
        }
    }
    
    private static String getUrlEncodedActivateParameters(String address, String activationId) throws UnsupportedEncodingException {
        return new UrlQueryBuilder()
                .addParameter("email", address)
                .addParameter("activationId", activationId)
                .build();
    }
}
