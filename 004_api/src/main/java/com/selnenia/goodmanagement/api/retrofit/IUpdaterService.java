/*
 * Retrofit declarations for updates: one call fetches release info for an operating system and
 * channel, and the other downloads a given version for an operating system and architecture as a
 * raw body.
 */
package com.selnenia.goodmanagement.api.retrofit;

import com.selnenia.goodmanagement.api.contracts.application.ReleasesDto;
import com.selnenia.goodmanagement.api.enums.OperatingSystem;
import com.selnenia.goodmanagement.api.enums.OsArchitecture;
import com.selnenia.goodmanagement.api.enums.ReleaseChannel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface IUpdaterService {
    @GET("updates/releases")
    Call<ReleasesDto> getReleaseInfo(
            @Query("system") OperatingSystem system,
            @Query("channel") ReleaseChannel channel
    );


    @Streaming
    @GET("updates/download")
    Call<ResponseBody> getUpdate(
            @Query("version") String version,
            @Query("os") OperatingSystem os,
            @Query("osArchitecture") OsArchitecture architecture
    );
}
