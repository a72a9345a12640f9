/*
 * Callbacks through which a REST request reports its response or failure.
 */
package com.evdaro.zone.lib.core.webservice.rest;

public interface IRestResponseListener {

    public void onResultSuccess(String json);

    public void onResultFailed(String info);

    public void onResultFailed(int requestType);
}
