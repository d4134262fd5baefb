/*
 * Response body with one public integer status field that this code never sets.
 */
package com.torrorio.httpcanary.model;

public class LicenseVerifyResBody {
    public int status;
}
