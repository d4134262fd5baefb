/*
 * Holds one token string, set only through the constructor, as a request body.
 */
package com.torrorio.httpcanary.model;

public class LicenseVerifyReqBody {
    public LicenseVerifyReqBody(String token) {
        this.token = token;
    }

    private String token;
}
