/*
 * Declares one generic form-encoded POST call; each caller passes the target URL and the form
 * fields.
 */
package com.tt.travelanddriverbxcx.lance_review.httpservice;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface HttpService {
    /**
     * Each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST
    Observable<HttpBaseBean> doPost(@Url String url, @FieldMap Map<String, Object> params);
}
