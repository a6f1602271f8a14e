/*
 * Declares one Retrofit call that posts a LogRequest body to logs and discards any response body.
 */
package com.selnenia.goodmanagement.api.retrofit;

import com.selnenia.goodmanagement.api.requests.logging.LogRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ILogService {
    @POST("logs")
    Call<Void> sendLog(@Body LogRequest logRequest);
}
