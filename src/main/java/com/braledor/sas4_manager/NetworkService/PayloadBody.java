/*
 * Wraps one string sent as a request body by APIService.
 */
package com.braledor.sas4_manager.NetworkService;

public class PayloadBody {
    String payload;

    public PayloadBody(String payload) {
        this.payload = payload;
    }
}
