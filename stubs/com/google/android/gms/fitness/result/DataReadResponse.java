/*
 * Stand-in for Google Fit's DataReadResponse (play-services-fitness is not served by any
 * registry). The app only names the type; it reads no data from Google Fit.
 */
package com.google.android.gms.fitness.result;

/**
 * Empty here, unlike Google Fit's DataReadResponse, which offers getBuckets and getDataSet.
 */
public class DataReadResponse {
}
