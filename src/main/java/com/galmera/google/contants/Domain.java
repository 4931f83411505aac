/*
 * Path of the Google pay verification request.
 */
package com.galmera.google.contants;

public class Domain {
    public static final String DOMAIN_PAY_GOOGLEVALIDATE
            = "/pay/googlePayVerify";

}
