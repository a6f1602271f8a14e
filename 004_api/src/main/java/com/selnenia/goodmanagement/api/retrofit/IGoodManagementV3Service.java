/*
 * Declares Retrofit calls for attachment endpoints: download, an upload descriptor, upload
 * acknowledgement and deletion. Each is keyed by an integer file id in the path, except the upload
 * request, which passes a source and a file name as query parameters. Every call also sends the
 * terminal id as a header.
 */
package com.selnenia.goodmanagement.api.retrofit;

import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentUploadDto;
import com.selnenia.goodmanagement.api.enums.IntegrationSource;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IGoodManagementV3Service {

    /**
     * Each method sends the literal Authorization value "true", not a token.
     */
    @Headers({"Authorization: true"})
    @GET("attachments/{id}/download")
    Call<ResponseBody> getDownloadLink(
            @Header("selected-terminal-id") int terminalId,
            @Path("id") int fileId
    );


    @Headers({"Authorization: true"})
    @GET("attachments/upload")
    Call<AttachmentUploadDto> getUploadLink(
            @Header("selected-terminal-id") int terminalId,
            @Query("source") IntegrationSource source,
            @Query("filename") String fileName
    );


    @Headers({"Authorization: true"})
    @POST("attachments/{id}/ack")
    Call<Void> acknowledgeUpload(
            @Header("selected-terminal-id") int terminalId,
            @Path("id") int fileId
    );


    @Headers({"Authorization: true"})
    @DELETE("attachments/{id}")
    Call<Void> deleteFile(
            @Header("selected-terminal-id") int terminalId,
            @Path("id") int fileId
    );

}
