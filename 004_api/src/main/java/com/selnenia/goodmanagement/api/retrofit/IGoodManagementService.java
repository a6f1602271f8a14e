/*
 * Declares the back end's HTTP endpoints as a Retrofit service interface, grouped by path prefix:
 * public data, help, authentication, communication, org policy, org scheme, planning, statistics
 * and users. Retrofit builds the implementation at runtime. Each method returns an unexecuted
 * Call, which the caller runs with execute() or enqueue(). Relative paths are joined to the base
 * URL of the Retrofit instance, while paths that start with "/" resolve from the host root. Most
 * methods send the chosen terminal in a "selected-terminal-id" header along with a static
 * "Authorization: true" header, and a few public or sign-in methods send neither. Bodies and
 * responses go through the converter factories registered on the Retrofit instance, and path and
 * query values go through its string converter.
 */
package com.selnenia.goodmanagement.api.retrofit;

import com.selnenia.goodmanagement.api.dto.announcements.AnnouncementDto;
import com.selnenia.goodmanagement.api.dto.application.ApplicationUserDto;
import com.selnenia.goodmanagement.api.dto.authentication.AuthenticationTokenDto;
import com.selnenia.goodmanagement.api.dto.communication.ChannelDto;
import com.selnenia.goodmanagement.api.dto.communication.CommunicationUserContactDto;
import com.selnenia.goodmanagement.api.dto.communication.DocumentsAmountDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveFullDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.distribution.DistributionCodeDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentCommunicationDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentFullDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentSummaryDto;
import com.selnenia.goodmanagement.api.dto.groups.GroupMemberDto;
import com.selnenia.goodmanagement.api.dto.help.HelpArticleDto;
import com.selnenia.goodmanagement.api.dto.help.HelpArticleFullDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDetailedDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveListDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveProgramDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationCreatedDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationHoldingDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationStatisticDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.EmployeeWorkingFolderDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionFullDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyProgressDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyUserProgressDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.NetworkDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateShortDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelFullDto;
import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsDto;
import com.selnenia.goodmanagement.api.dto.planning.BlockDto;
import com.selnenia.goodmanagement.api.dto.planning.IdeaDetailsDto;
import com.selnenia.goodmanagement.api.dto.planning.WeekPlanDto;
import com.selnenia.goodmanagement.api.dto.statistic.QuotaAndActualDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDataDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticResponsibleDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticSaveDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDto;
import com.selnenia.goodmanagement.api.dto.subscription.SubscriptionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalActiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalChildrenDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDetailedDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalInspectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalMailingDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalSchemeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalTemplateDto;
import com.selnenia.goodmanagement.api.dto.user.UserContactDto;
import com.selnenia.goodmanagement.api.dto.user.UserDetailsDto;
import com.selnenia.goodmanagement.api.dto.user.UserOrganizationDto;
import com.selnenia.goodmanagement.api.dto.user.UserPublicDto;
import com.selnenia.goodmanagement.api.enums.DocumentSection;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;
import com.selnenia.goodmanagement.api.requests.announcement.CreateAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.announcement.EditAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.authentication.BasicAuthenticationRequest;
import com.selnenia.goodmanagement.api.requests.authentication.RefreshTokenRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveChannelRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveReportRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveTemplateRequest;
import com.selnenia.goodmanagement.api.requests.document.OnMessageReadRequest;
import com.selnenia.goodmanagement.api.requests.groups.CreateGroupRequest;
import com.selnenia.goodmanagement.api.requests.organization.AddOrganizationRequest;
import com.selnenia.goodmanagement.api.requests.organization.CreateNetworkRequest;
import com.selnenia.goodmanagement.api.requests.organization.EditNetworkRequest;
import com.selnenia.goodmanagement.api.requests.organization.EditOrganizationRequest;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveCollectionRequest;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveDistributionCodeRequest;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveOrgpolicyDocumentRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.ChangeSchemaOrdinalRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.CreateOrgschemeTemplateRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.EditOrgschemeTemplateRequest;
import com.selnenia.goodmanagement.api.requests.planning.EditWeekPlanRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveProgramRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.api.requests.statistics.EditStatisticWeekRequest;
import com.selnenia.goodmanagement.api.requests.statistics.SaveStatisticRequest;
import com.selnenia.goodmanagement.api.requests.terminal.AddTerminalRequest;
import com.selnenia.goodmanagement.api.requests.terminal.EditTerminalLevelRequest;
import com.selnenia.goodmanagement.api.requests.terminal.EditTerminalRequest;
import com.selnenia.goodmanagement.api.requests.terminal.ToggleArchiveRequest;
import com.selnenia.goodmanagement.api.requests.user.AddUserRequest;
import com.selnenia.goodmanagement.api.requests.user.ChangeUserCredentialsRequest;
import com.selnenia.goodmanagement.api.requests.user.EditUserRequest;

import java.time.LocalDate;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The methods share no state, and every invocation builds a fresh Call. A Call can run only once,
 * so a retry needs clone() or a new invocation. Header, path and query names are sent exactly as
 * written, and query names are case-sensitive to the server. Methods that take
 * selected-terminal-id send it as the decimal text of the int, so 12 goes out as "12". Because the
 * int is primitive, the header is never left out.
 */
public interface IGoodManagementService {

    /**
     * Sends neither an Authorization nor a selected-terminal-id header, so the request carries
     * nothing from the current session.
     */
    @GET("public/organizations")
    Call<List<OrganizationShortDto>> getOrganizations();

    /**
     * The organization id replaces {id} after Retrofit URL-encodes it, so id 7 gives the path
     * public/accounts/org/7. Like getOrganizations, this sends no Authorization header.
     */
    @GET("public/accounts/org/{id}")
    Call<List<UserPublicDto>> getTerminalUserAccounts(@Path("id") int organizationId);

    /**
     * Lists help articles without any session header. Each entry's id can be passed to
     * getHelpArticle to fetch the full article.
     */
    @GET("help")
    Call<List<HelpArticleDto>> getHelpArticles();

    /**
     * Fetches one article by id for the {id} segment, with no Authorization or terminal header.
     */
    @GET("help/{id}")
    Call<HelpArticleFullDto> getHelpArticle(@Path("id") int articleId);

    /**
     * The static header and the dynamic header are combined on one request. It carries
     * Authorization with the literal text true, plus selected-terminal-id taken from terminalId.
     * The organization id goes in the path, so the two ints must not be swapped.
     */
    @GET("settings/org/{id}")
    @Headers("Authorization: true")
    Call<OrganizationSettingsDto> getOrganizationSettings(@Header("selected-terminal-id") int terminalId, @Path("id") int organizationId);

    /**
     * The PUT takes the same DTO type that getOrganizationSettings returns. A fetched object can
     * therefore be edited and sent back whole. The response body is converted to an Integer.
     */
    @PUT("settings/org/{id}")
    @Headers("Authorization: true")
    Call<Integer> editOrganizationSettings(@Header("selected-terminal-id") int terminalId, @Path("id") int organizationId,
                                           @Body OrganizationSettingsDto request);

    /**
     * Posts the credentials object and converts the response into an AuthenticationTokenDto. No
     * Authorization or terminal header is attached here.
     */
    @POST("auth")
    Call<AuthenticationTokenDto> authenticate(@Body BasicAuthenticationRequest request);

    /**
     * Exchanges a RefreshTokenRequest for a new AuthenticationTokenDto. Like authenticate, it
     * sends no Authorization or terminal header.
     */
    @POST("auth/refresh")
    Call<AuthenticationTokenDto> refreshAccessToken(@Body RefreshTokenRequest request);

    /**
     * The organization id fills {id} under common/roles, and the response is read as a list of
     * TerminalShortDto.
     */
    @GET("common/roles/{id}")
    @Headers("Authorization: true")
    Call<List<TerminalShortDto>> getAllOrganizationTerminals(@Header("selected-terminal-id") int terminalId, @Path("id") int organizationId);

    /**
     * Each List argument becomes one repeated query parameter per element, so senders [3, 5] gives
     * senders=3&senders=5, and an empty list adds nothing. A null list, topic, type, start or end
     * is left out entirely. The primitives page and take are always sent. LocalDate and
     * DocumentType are turned into text by the string converter, which uses toString() by default,
     * so dates go under "from" and "to" in ISO yyyy-MM-dd form.
     */
    @GET("communication-management")
    @Headers("Authorization: true")
    Call<List<DocumentSummaryDto>> searchCommunication(@Header("selected-terminal-id") int terminalId, @Query("senders") List<Integer> senders,
                                                       @Query("recipients") List<Integer> recipients, @Query("info") List<Integer> info,
                                                       @Query("type") DocumentType type, @Query("topic") String topic,
                                                       @Query("from") LocalDate start, @Query("to") LocalDate end, @Query("page") int page,
                                                       @Query("take") int take);

    /**
     * Lists the terminals offered by the communication-management screen. Only the selected
     * terminal header narrows the request.
     */
    @GET("communication-management/terminals")
    @Headers("Authorization: true")
    Call<List<TerminalMailingDto>> getTerminalsForCommunicationManagement(@Header("selected-terminal-id") int terminalId);

    /**
     * The topic is the whole request body, not a field of an object. Whether it is encoded as a
     * quoted JSON string or as raw text depends on the converter registered on the Retrofit
     * instance. Call<Void> discards any response body.
     */
    @POST("communication-management/{id}/change-topic")
    @Headers("Authorization: true")
    Call<Void> changeDocumentTopic(@Header("selected-terminal-id") int terminalId, @Path("id") int documentId, @Body String topic);

    /**
     * The new sender terminal id is sent as a bare body value. The header id is the caller's own
     * terminal and the body id is the new sender, so the two must not be swapped.
     */
    @POST("communication-management/{id}/change-sender")
    @Headers("Authorization: true")
    Call<Void> changeDocumentSender(@Header("selected-terminal-id") int terminalId, @Path("id") int documentId, @Body int terminalIdSender);

    /**
     * Has the same shape as changeDocumentSender, with the new recipient terminal id as the bare
     * body.
     */
    @POST("communication-management/{id}/change-recipient")
    @Headers("Authorization: true")
    Call<Void> changeDocumentRecipient(@Header("selected-terminal-id") int terminalId, @Path("id") int documentId, @Body int terminalIdRecipient);

    /**
     * A POST with no body. The document is picked only by the path id, under the selected terminal
     * header.
     */
    @POST("communication-management/{id}/archive")
    @Headers("Authorization: true")
    Call<Void> forceArchiveDocument(@Header("selected-terminal-id") int terminalId, @Path("id") int documentId);

    /**
     * Sends the terminal header and a CreateGroupRequest body. The created group comes back as a
     * ChannelDto, the same type that getChannels lists.
     */
    @POST("groups")
    Call<ChannelDto> createGroup(@Header("selected-terminal-id") int terminalId, @Body CreateGroupRequest request);

    /**
     * The channel id fills {id}, and the response is a list of GroupMemberDto for that group.
     */
    @GET("groups/{id}/members")
    Call<List<GroupMemberDto>> getGroupMembers(@Header("selected-terminal-id") int terminalId, @Path("id") int channelId);

    /**
     * Lists channels for the selected terminal. Their ids feed archiveChannel, unarchiveChannel
     * and getGroupAnnouncements.
     */
    @GET("channels")
    @Headers("Authorization: true")
    Call<List<ChannelDto>> getChannels(@Header("selected-terminal-id") int terminalId);

    /**
     * Saves a channel from SaveChannelRequest and returns the stored ChannelDto.
     */
    @POST("channels")
    @Headers("Authorization: true")
    Call<ChannelDto> saveChannel(@Header("selected-terminal-id") int terminalId, @Body SaveChannelRequest request);

    /**
     * A body-less POST that archives the channel in the path. unarchiveChannel is its counterpart.
     */
    @POST("channels/{id}/archive")
    @Headers("Authorization: true")
    Call<Void> archiveChannel(@Header("selected-terminal-id") int terminalId, @Path("id") int channelId);

    /**
     * A body-less POST that reverses archiveChannel for the same channel id.
     */
    @POST("channels/{id}/unarchive")
    @Headers("Authorization: true")
    Call<Void> unarchiveChannel(@Header("selected-terminal-id") int terminalId, @Path("id") int channelId);

    /**
     * Creates an announcement and returns an Integer converted from the response body.
     */
    @POST("communication/announcements")
    @Headers("Authorization: true")
    Call<Integer> createAnnouncement(@Header("selected-terminal-id") int terminalId, @Body CreateAnnouncementRequest request);

    /**
     * The path starts with "/", so Retrofit resolves it against the host root instead of appending
     * it to the base URL's path. This call therefore always targets /api/v2/... on the base URL's
     * host, whatever path the base URL carries.
     */
    @POST("/api/v2/communication/announcements/{id}/read")
    @Headers("Authorization: true")
    Call<Void> readAnnouncement(@Header("selected-terminal-id") int terminalId, @Path("id") int id);

    /**
     * Edits the announcement whose id fills {id} with an EditAnnouncementRequest body, and returns
     * an Integer.
     */
    @PUT("communication/announcements/{id}")
    @Headers("Authorization: true")
    Call<Integer> editAnnouncement(@Header("selected-terminal-id") int terminalId, @Path("id") int announcementId,
                                   @Body EditAnnouncementRequest request);

    /**
     * Pages announcements for an organization. The page and take ints are always sent as query
     * parameters next to the path id.
     */
    @GET("communication/announcements/org/{id}")
    @Headers("Authorization: true")
    Call<List<AnnouncementDto>> getOrganizationAnnouncements(@Header("selected-terminal-id") int terminalId, @Path("id") int organizationId,
                                                             @Query("page") int page, @Query("take") int take);

    /**
     * Has the same paging shape as getOrganizationAnnouncements, but for the announcements of one
     * channel.
     */
    @GET("communication/announcements/group/{id}")
    @Headers("Authorization: true")
    Call<List<AnnouncementDto>> getGroupAnnouncements(@Header("selected-terminal-id") int terminalId, @Path("id") int channelId,
                                                      @Query("page") int page, @Query("take") int take);

    /**
     * The slug is a String path value that Retrofit URL-encodes, so a "/" inside it goes out as
     * %2F rather than as an extra path segment. A null slug makes the call fail before sending. No
     * terminal header is sent.
     */
    @GET("tenancy/{id}/subscription")
    @Headers("Authorization: true")
    Call<SubscriptionDto> getSubscriptionStatus(@Path("id") String slug);

    /**
     * The organizationId argument goes out under the query name "terminal", and the result is a
     * list of UserContactDto.
     */
    @GET("communication/recent/users")
    @Headers("Authorization: true")
    Call<List<UserContactDto>> getRecentContacts(@Header("selected-terminal-id") int terminalId, @Query("terminal") int organizationId);

    /**
     * The DocumentSection becomes the "section" query value through the string converter,
     * toString() by default. A null section is omitted, while page and take are always sent.
     */
    @GET("communication/documents")
    @Headers("Authorization: true")
    Call<List<DocumentCommunicationDto>> getSectionDocument(@Header("selected-terminal-id") int terminalId,
                                                            @Query("section") DocumentSection section,
                                                            @Query("page") int page, @Query("take") int take);

    /**
     * The user id fills the path, and the results are paged by page and take.
     */
    @GET("communication/documents/users/{id}")
    @Headers("Authorization: true")
    Call<List<DocumentCommunicationDto>> getUserSpecificDocuments(@Header("selected-terminal-id") int terminalId,
                                                                        @Path("id") int userId, @Query("page") int page, @Query("take") int take);

    /**
     * Unlike getUserSpecificDocuments, the other user's id goes out as the "userId" query
     * parameter, not as a path segment.
     */
    @GET("communication/documents/user-to-user")
    @Headers("Authorization: true")
    Call<List<DocumentCommunicationDto>> getMailBetweenUsers(@Header("selected-terminal-id") int terminalId,
                                                             @Query("userId") int userId, @Query("page") int page,
                                                             @Query("take") int take);

    /**
     * Fetches one document in full by id. The result type is DocumentFullDto, unlike the list
     * calls, which return DocumentCommunicationDto.
     */
    @GET("communication/documents/{id}")
    @Headers("Authorization: true")
    Call<DocumentFullDto> getDocument(@Header("selected-terminal-id") int terminalId, @Path("id") int id);

    /**
     * terminal is an Integer, so passing null omits it. Likewise a null topic or message is simply
     * not added. Only the non-null criteria reach the server. No static Authorization header is
     * declared on this method.
     */
    @GET("communication/documents/search")
    Call<List<DocumentCommunicationDto>> communicationSearch(@Header("selected-terminal-id") int terminalId,
                                                             @Query("topic") String topic, @Query("message") String message,
                                                             @Query("terminal") Integer terminal);

    /**
     * The three save methods for dialog, report and order each have a send twin further down. The
     * twin takes the same request type and differs only in the last path segment, save or send.
     * Each returns an Integer.
     */
    @POST("communication/documents/dialog/save")
    @Headers("Authorization: true")
    Call<Integer> saveDialog(@Header("selected-terminal-id") int terminalId, @Body SaveDocumentRequest request);

    /**
     * Saves a report through the report/save path, with SaveReportRequest shared with sendReport.
     */
    @POST("communication/documents/report/save")
    @Headers("Authorization: true")
    Call<Integer> saveReport(@Header("selected-terminal-id") int terminalId, @Body SaveReportRequest request);

    /**
     * Saves an order through the order/save path, with SaveOrderRequest shared with sendOrder.
     */
    @POST("communication/documents/order/save")
    @Headers("Authorization: true")
    Call<Integer> saveOrder(@Header("selected-terminal-id") int terminalId,@Body SaveOrderRequest request);

    /**
     * Saves a template from SaveTemplateRequest. No send counterpart for templates is declared in
     * this interface.
     */
    @POST("communication/documents/template/save")
    @Headers("Authorization: true")
    Call<Integer> saveTemplate(@Header("selected-terminal-id") int terminalId, @Body SaveTemplateRequest request);

    /**
     * Sends the same SaveOrderRequest as saveOrder, but to order/send. Pick the method by path,
     * since the body type does not tell them apart.
     */
    @POST("communication/documents/order/send")
    @Headers("Authorization: true")
    Call<Integer> sendOrder(@Header("selected-terminal-id") int terminalId, @Body SaveOrderRequest request);

    /**
     * The send twin of saveReport, taking the same SaveReportRequest body.
     */
    @POST("communication/documents/report/send")
    @Headers("Authorization: true")
    Call<Integer> sendReport(@Header("selected-terminal-id") int terminalId, @Body SaveReportRequest request);

    /**
     * The send twin of saveDialog, taking the same SaveDocumentRequest body.
     */
    @POST("communication/documents/dialog/send")
    @Headers("Authorization: true")
    Call<Integer> sendDialog(@Header("selected-terminal-id") int terminalId, @Body SaveDocumentRequest request);

    /**
     * A PATCH with no body, keyed only by the document id and the terminal header.
     */
    @PATCH("communication/documents/{id}/postpone")
    @Headers("Authorization: true")
    Call<Void> postponeDocument(@Header("selected-terminal-id") int terminalId, @Path("id") int id);

    /**
     * A body-less PATCH on documents/{id}/archive. The separate forceArchiveDocument uses POST
     * under communication-management.
     */
    @PATCH("communication/documents/{id}/archive")
    @Headers("Authorization: true")
    Call<Void> archiveDocument(@Header("selected-terminal-id") int terminalId, @Path("id") int id);

    /**
     * The OnMessageReadRequest body travels with the document id on a PATCH. The response body is
     * discarded.
     */
    @PATCH("communication/documents/{id}/message-read")
    @Headers("Authorization: true")
    Call<Void> onMessageRead(@Header("selected-terminal-id") int terminalId, @Path("id") int id,
                                @Body OnMessageReadRequest request);

    /**
     * Returns a raw, unconverted ResponseBody. OkHttp requires that body to be closed to free the
     * connection. On a non-2xx status, Retrofit's body() is null and the error body is used
     * instead.
     */
    @DELETE("communication/documents/{id}")
    @Headers("Authorization: true")
    Call<ResponseBody> deleteDocument(@Header("selected-terminal-id") int terminalId, @Path("id") int id);

    /**
     * Returns per-section document amounts for the selected terminal as a list of
     * DocumentsAmountDto.
     */
    @GET("communication/documents/counters")
    @Headers("Authorization: true")
    Call<List<DocumentsAmountDto>> getCounters(@Header("selected-terminal-id") int terminalId);

    /**
     * Lists terminals with mailing allowed, returned as the same TerminalMailingDto type that
     * getTerminalsForCommunicationManagement uses.
     */
    @GET("communication/terminals/mailing-allowed")
    @Headers("Authorization: true")
    Call<List<TerminalMailingDto>> getTerminalsWithMailingAllowed(@Header("selected-terminal-id") int terminalId);

    @GET("orgpolicy/codes/org/{organizationId}/terminals")
    @Headers("Authorization: true")
    Call<List<TerminalCodeDto>> getTerminalsAvailableForCodes(@Header("selected-terminal-id") int terminalId,
                                                                    @Path("organizationId") int organizationId);

    /**
     * Posts a SaveDistributionCodeRequest and returns the saved DistributionCodeDto.
     */
    @POST("orgpolicy/codes")
    @Headers("Authorization: true")
    Call<DistributionCodeDto> saveDistributionCode(@Header("selected-terminal-id") int terminalId,
                                                                         @Body SaveDistributionCodeRequest request);

    /**
     * Lists the distribution codes of one organization, whose id fills {id}.
     */
    @GET("orgpolicy/codes/org/{id}")
    @Headers("Authorization: true")
    Call<List<DistributionCodeDto>> getOrganizationDistributionCodes(@Header("selected-terminal-id") int terminalId,
                                                                     @Path("id") int organizationId);

    /**
     * The userId argument fills {id} in orgpolicy/terminals/{id}/progress, and the response is a
     * list of DirectivePreviewDto.
     */
    @GET("orgpolicy/terminals/{id}/progress")
    @Headers("Authorization: true")
    Call<List<DirectivePreviewDto>> getPersonalFolder(@Header("selected-terminal-id") int terminalId, @Path("id") int userId);

    /**
     * Fetches the working folder for the id in the path. This method declares no static
     * Authorization header, only the terminal header.
     */
    @GET("orgpolicy/terminals/{id}/workingfolder")
    Call<EmployeeWorkingFolderDto> getEmployeeWorkingFolder(@Header("selected-terminal-id") int terminalId,
                                                            @Path("id") int userId);

    /**
     * This overload and the next share the same GET path. This one sends only organizationId and
     * local, and both values are always present because they are primitives.
     */
    @GET("orgpolicy/directives")
    @Headers("Authorization: true")
    Call<List<DirectivePreviewDto>> getDirectives(@Header("selected-terminal-id") int terminalId,
                                                  @Query("organizationId") int organizationId, @Query("local") boolean local);

    /**
     * Adds search and onlyTitle to the first overload's parameters. A null titleOrNumber drops
     * "search", but onlyTitle is always sent as true or false.
     */
    @GET("orgpolicy/directives")
    @Headers("Authorization: true")
    Call<List<DirectivePreviewDto>> getDirectives(@Header("selected-terminal-id") int terminalId,
                                                  @Query("organizationId") int organizationId, @Query("local") boolean local,
                                                  @Query("search") String titleOrNumber, @Query("onlyTitle") boolean onlyTitle);

    /**
     * Lists draft directives for the selected terminal. No organization parameter is sent.
     */
    @GET("orgpolicy/directives/drafts")
    @Headers("Authorization: true")
    Call<List<DirectivePreviewDto>> getDirectivesDrafts(@Header("selected-terminal-id") int terminalId);

    /**
     * Fetches a single directive in full by id.
     */
    @GET("orgpolicy/directives/{id}")
    @Headers("Authorization: true")
    Call<DirectiveFullDto> getDirective(@Header("selected-terminal-id") int terminalId, @Path("id") int directiveId);

    /**
     * directiveId is an Integer. If it is null, Retrofit cannot fill the path and the call fails
     * when run, before any request is sent.
     */
    @PATCH("orgpolicy/directives/{id}/distribute")
    @Headers("Authorization: true")
    Call<Void> redistributeDirective(@Header("selected-terminal-id") int terminalId, @Path("id") Integer directiveId);

    /**
     * The path keeps its trailing slash, so the request goes to orgpolicy/directives/ exactly as
     * written. The saved directive comes back as a DirectiveFullDto.
     */
    @POST("orgpolicy/directives/")
    @Headers("Authorization: true")
    Call<DirectiveFullDto> saveOrganizationalPolicyDocument(@Header("selected-terminal-id") int terminalId,
                                                           @Body SaveOrgpolicyDocumentRequest request);

    /**
     * A body-less PATCH that cancels the directive named in the path.
     */
    @PATCH("orgpolicy/directives/{id}/cancel")
    @Headers("Authorization: true")
    Call<Void> cancelDirective(@Header("selected-terminal-id") int terminalId, @Path("id") int directiveId);

    /**
     * The absolute "/api/v2" path bypasses the base URL's path, as in readAnnouncement. A null
     * type is omitted, while organizationId is always sent.
     */
    @GET("/api/v2/orgpolicy/collections")
    @Headers("Authorization: true")
    Call<List<OrgpolicyCollectionDto>> getOrgpolicyCollection(@Header("selected-terminal-id") int terminalId,
                                                  @Query("organizationId") int organizationId, @Query("type") OrgpolicyCollectionType type);

    /**
     * Posts a SaveCollectionRequest to the same absolute collections path and returns the full
     * collection.
     */
    @POST("/api/v2/orgpolicy/collections")
    @Headers("Authorization: true")
    Call<OrgpolicyCollectionFullDto> saveOrgpolicyCollection(@Header("selected-terminal-id") int terminalId,
                                                                   @Body SaveCollectionRequest request);

    /**
     * Lists the directives inside the collection named in the path. It also uses the host-root
     * /api/v2 prefix.
     */
    @GET("/api/v2/orgpolicy/collections/{id}/directives")
    @Headers("Authorization: true")
    Call<List<DirectivePreviewDto>> getOrgpolicyCollectionDirectives(@Header("selected-terminal-id") int terminalId,
                                                              @Path("id") int collectionId);

    /**
     * A body-less PATCH that records reading of the directive in the path for the selected
     * terminal.
     */
    @PATCH("orgpolicy/directives/{id}/confirm-read")
    @Headers("Authorization: true")
    Call<Void> confirmDirectiveRead(@Header("selected-terminal-id") int terminalId, @Path("id") int directiveId);

    /**
     * Lists organizations for the scheme view as OrganizationDto, which differs from the public
     * OrganizationShortDto list.
     */
    @GET("orgscheme/organizations")
    @Headers("Authorization: true")
    Call<List<OrganizationDto>> getSchemaOrganizations(@Header("selected-terminal-id") int terminalId);

    /**
     * Creates a terminal from AddTerminalRequest and returns it as a TerminalDetailedDto.
     */
    @POST("orgscheme/terminals")
    @Headers("Authorization: true")
    Call<TerminalDetailedDto> createTerminal(@Header("selected-terminal-id") int terminalId, @Body AddTerminalRequest request);

    /**
     * Edits the terminal whose id fills the path, and returns the updated TerminalDetailedDto.
     */
    @PUT("orgscheme/terminals/{id}")
    @Headers("Authorization: true")
    Call<TerminalDetailedDto> editTerminal(@Header("selected-terminal-id") int terminalId, @Path("id") int id,
                                           @Body EditTerminalRequest request);

    /**
     * Archive state is switched by a ToggleArchiveRequest body on a PUT to terminals/{id}/archive.
     * toggleArchiveOrganization uses the same request type.
     */
    @PUT("orgscheme/terminals/{id}/archive")
    @Headers("Authorization: true")
    Call<Void>  toggleArchiveTerminal(@Header("selected-terminal-id") int terminalId, @Path("id") int id,
                                      @Body ToggleArchiveRequest request);

    /**
     * Loads the terminal in the path as a TerminalDetailedDto, the same type that createTerminal
     * and editTerminal return.
     */
    @GET("orgscheme/terminals/{id}")
    @Headers("Authorization: true")
    Call<TerminalDetailedDto> getTerminalForEdit(@Header("selected-terminal-id") int terminalId, @Path("id") int id);

    /**
     * Lists the active terminals of the organization whose id fills {organizationId}.
     */
    @GET("orgscheme/org/{organizationId}/terminals/active")
    @Headers("Authorization: true")
    Call<List<TerminalActiveDto>> getActiveTerminalsForOrganization(@Header("selected-terminal-id") int terminalId,
                                                                    @Path("organizationId") int organizationId);

    /**
     * Reordering is carried entirely in the ChangeSchemaOrdinalRequest body.
     * changeOrganizationsOrder reuses this type for organizations.
     */
    @PATCH("orgscheme/terminals/ordinal")
    @Headers("Authorization: true")
    Call<Void> changeTerminalOrdinal(@Header("selected-terminal-id") int terminalId, @Body ChangeSchemaOrdinalRequest request);

    /**
     * Two ints are involved: terminalId goes in the header and terminalId1 fills the path. The
     * path value picks the terminal whose active children are listed.
     */
    @GET("orgscheme/terminals/{id}/active")
    @Headers("Authorization: true")
    Call<List<TerminalChildrenDto>> getTerminalAndActiveChildren(@Header("selected-terminal-id") int terminalId,
                                                                 @Path("id") int terminalId1);

    /**
     * Returns per-entry progress for the directive in the path as a list of PolicyProgressDto.
     */
    @GET("orgpolicy/directives/{id}/progress")
    @Headers("Authorization: true")
    Call<List<PolicyProgressDto>> getDirectiveProgress(@Header("selected-terminal-id") int terminalId,
                                                       @Path("id") int id);

    /**
     * Returns user progress across the organization in the path as a list of
     * PolicyUserProgressDto.
     */
    @GET("orgpolicy/org/{id}/progress")
    @Headers("Authorization: true")
    Call<List<PolicyUserProgressDto>> getOrganizationUserProgress(@Header("selected-terminal-id") int terminalId,
                                                                  @Path("id") int organizationId);

    /**
     * selectedTerminalId goes in the header, and the second argument fills {id} under
     * orgscheme/org.
     */
    @GET("orgscheme/org/{id}/scheme")
    @Headers("Authorization: true")
    Call<TerminalSchemeDto> getTerminalScheme(@Header("selected-terminal-id") int selectedTerminalId, @Path("id") int terminalId);

    /**
     * Fetches inspection details for the terminal in the path as a TerminalInspectionDto.
     */
    @GET("orgscheme/terminals/{id}/inspect")
    @Headers("Authorization: true")
    Call<TerminalInspectionDto> getTerminalInspectDetails(@Header("selected-terminal-id") int terminalId,
                                                          @Path("id") int id);

    /**
     * Posts an AddOrganizationRequest and returns an OrganizationCreatedDto, which is also the
     * type editOrganization returns.
     */
    @POST("orgscheme/org")
    @Headers("Authorization: true")
    Call<OrganizationCreatedDto> createOrganization(@Header("selected-terminal-id") int terminalId,
                                                    @Body AddOrganizationRequest request);

    /**
     * The path is organizations/{id}/archive, outside the orgscheme prefix the neighbouring
     * organization calls use. The body is the same ToggleArchiveRequest as for terminals.
     */
    @PUT("organizations/{id}/archive")
    @Headers("Authorization: true")
    Call<Void>  toggleArchiveOrganization(@Header("selected-terminal-id") int terminalId,
                                          @Path("id") int id, @Body ToggleArchiveRequest request);

    /**
     * A PUT of EditOrganizationRequest to orgscheme/org/{id}, returning an OrganizationCreatedDto.
     */
    @PUT("orgscheme/org/{id}")
    @Headers("Authorization: true")
    Call<OrganizationCreatedDto> editOrganization(@Header("selected-terminal-id") int terminalId, @Path("id") int id,
                                           @Body EditOrganizationRequest request);

    /**
     * A PATCH carrying the new organization order in a ChangeSchemaOrdinalRequest body.
     */
    @PATCH("orgscheme/organizations/ordinal")
    @Headers("Authorization: true")
    Call<Void> changeOrganizationsOrder(@Header("selected-terminal-id") int selectedTerminalId,
                                        @Body ChangeSchemaOrdinalRequest request);

    /**
     * Creates a network and returns the NetworkDto. getNetworks and editNetwork use the same DTO
     * type.
     */
    @POST("orgscheme/networks")
    @Headers("Authorization: true")
    Call<NetworkDto> createNetwork(@Header("selected-terminal-id") int terminalId, @Body CreateNetworkRequest request);

    /**
     * Lists networks for the selected terminal.
     */
    @GET("orgscheme/networks")
    @Headers("Authorization: true")
    Call<List<NetworkDto>> getNetworks(@Header("selected-terminal-id") int terminalId);

    /**
     * Edits the network in the path with an EditNetworkRequest body.
     */
    @PUT("orgscheme/networks/{id}")
    @Headers("Authorization: true")
    Call<NetworkDto> editNetwork(@Header("selected-terminal-id") int terminalId, @Path("id") int id,
                                 @Body EditNetworkRequest request);

    /**
     * Networks are archived with a body-less POST, unlike terminals and organizations, which use a
     * ToggleArchiveRequest body.
     */
    @POST("orgscheme/networks/{id}/archive")
    @Headers("Authorization: true")
    Call<Void> archiveNetwork(@Header("selected-terminal-id") int terminalId, @Path("id") int id);

    /**
     * The counterpart of archiveNetwork for the same network id.
     */
    @POST("orgscheme/networks/{id}/unarchive")
    @Headers("Authorization: true")
    Call<Void> unarchiveNetwork(@Header("selected-terminal-id") int terminalId, @Path("id") int id);

    /**
     * Returns the holding structure as a list of OrganizationHoldingDto for the selected terminal.
     */
    @GET("orgscheme/holding")
    @Headers("Authorization: true")
    Call<List<OrganizationHoldingDto>> getHoldingStructure(@Header("selected-terminal-id") int terminalId);

    /**
     * Both path placeholders are filled, so organization 4 and ordinal 2 give
     * orgscheme/levels/org/4/ordinal/2. A level is addressed by organization plus ordinal, not by
     * its own id.
     */
    @PUT("orgscheme/levels/org/{organizationId}/ordinal/{ordinal}")
    @Headers("Authorization: true")
    Call<TerminalLevelFullDto> editTerminalLevel(@Header("selected-terminal-id") int terminalId,
                                                 @Path("organizationId") int organizationId,
                                                 @Path("ordinal") int ordinal, @Body EditTerminalLevelRequest request);

    /**
     * Lists all levels of the organization, as the same TerminalLevelFullDto type that
     * editTerminalLevel returns.
     */
    @GET("orgscheme/levels/org/{id}")
    @Headers("Authorization: true")
    Call<List<TerminalLevelFullDto>> getTerminalLevels(@Header("selected-terminal-id") int terminalId,
                                                                      @Path("id") int organizationId);

    /**
     * Creates a template and returns it as an OrgschemeTemplateDto.
     */
    @POST("orgscheme/templates")
    @Headers("Authorization: true")
    Call<OrgschemeTemplateDto> createOrgschemeTemplate(@Header("selected-terminal-id") int terminalId,
                                                                          @Body CreateOrgschemeTemplateRequest request);

    /**
     * Lists short template entries filtered by the organizationId query parameter, which is always
     * sent.
     */
    @GET("orgscheme/templates")
    @Headers("Authorization: true")
    Call<List<OrgschemeTemplateShortDto>> getOrgschemeTemplates(@Header("selected-terminal-id") int terminalId,
                                                                                @Query("organizationId") int organizationId);

    /**
     * Fetches one template in full by id.
     */
    @GET("orgscheme/templates/{id}")
    @Headers("Authorization: true")
    Call<OrgschemeTemplateDto> getOrgschemeTemplate(@Header("selected-terminal-id") int terminalId,
                                                                      @Path("id") int templateId);

    /**
     * Replaces the template in the path from an EditOrgschemeTemplateRequest, and returns the
     * updated OrgschemeTemplateDto.
     */
    @PUT("orgscheme/templates/{id}")
    @Headers("Authorization: true")
    Call<OrgschemeTemplateDto> editOrgschemeTemplate(@Header("selected-terminal-id") int terminalId,
                                                                          @Path("id") int templateId,
                                                                          @Body EditOrgschemeTemplateRequest request);

    /**
     * Both ids travel in the path and no body is sent. For example, parent 10 and template 3 give
     * orgscheme/terminals/10/template/3.
     */
    @POST("orgscheme/terminals/{parentId}/template/{templateId}")
    @Headers("Authorization: true")
    Call<TerminalTemplateDto> attachOrgschemeTemplate(@Header("selected-terminal-id") int terminalId,
                                                      @Path("parentId") int parentTerminalId,
                                                      @Path("templateId") int templateId);

    /**
     * The whole List<BlockDto> is serialized as the request body. getGoals returns the same list
     * type, so goals can be fetched, edited and written back.
     */
    @PATCH("planning/org/{organizationId}/goals")
    @Headers("Authorization: true")
    Call<Void> saveGoals(@Header("selected-terminal-id") int terminalId, @Path("organizationId") int organizationId,
                         @Body List<BlockDto> request);

    /**
     * Reads the goal blocks of the organization in the path.
     */
    @GET("planning/org/{organizationId}/goals")
    @Headers("Authorization: true")
    Call<List<BlockDto>> getGoals(@Header("selected-terminal-id") int terminalId,
                                  @Path("organizationId") int organizationId);

    /**
     * Sends an IdeaDetailsDto as the body. The path id is the ideaId argument, placed under
     * planning/strategies.
     */
    @PATCH("planning/strategies/{id}/idea")
    @Headers("Authorization: true")
    Call<Void> editIdea(@Header("selected-terminal-id") int terminalId, @Path("id") int ideaId,
                        @Body IdeaDetailsDto request);

    /**
     * Lists the programs of the strategy in the path as ObjectiveProgramDto, the type that
     * saveProgram returns.
     */
    @GET("planning/strategies/{id}/programs")
    @Headers("Authorization: true")
    Call<List<ObjectiveProgramDto>> getStrategyPrograms(@Header("selected-terminal-id") int terminalId,
                                                        @Path("id") int strategyId);

    /**
     * Lists the strategies of an organization.
     */
    @GET("planning/strategies/org/{id}")
    @Headers("Authorization: true")
    Call<List<StrategyDto>> getStrategies(@Header("selected-terminal-id") int terminalId,
                                          @Path("id") int organizationId);

    /**
     * A POST with no body. Only the organization id in the path is sent, and the response body is
     * discarded.
     */
    @POST("planning/strategies/org/{id}")
    @Headers("Authorization: true")
    Call<Void> createStrategy(@Header("selected-terminal-id") int terminalId,
                                              @Path("id") int organizationId);

    /**
     * Returns the single active strategy of the organization as a StrategyDetailsDto.
     */
    @GET("planning/strategies/org/{id}/active")
    @Headers("Authorization: true")
    Call<StrategyDetailsDto> getActiveStrategy(@Header("selected-terminal-id") int terminalId,
                                               @Path("id") int organizationId);

    /**
     * Like saveGoals, the description is a list of BlockDto sent as the whole body.
     */
    @PATCH("planning/strategies/{id}/description")
    @Headers("Authorization: true")
    Call<Void> editStrategyDescription(@Header("selected-terminal-id") int terminalId,
                                                   @Path("id") int strategyId, @Body List<BlockDto> request);

    /**
     * A body-less PATCH that closes the strategy named in the path.
     */
    @PATCH("planning/strategies/{id}/close")
    @Headers("Authorization: true")
    Call<Void> closeStrategy(@Header("selected-terminal-id") int terminalId,
                                             @Path("id") int strategyId);

    /**
     * DELETE of the program in the path. The response body is discarded.
     */
    @DELETE("planning/programs/{id}")
    @Headers("Authorization: true")
    Call<Void> deleteProgram(@Header("selected-terminal-id") int terminalId, @Path("id") int programId);

    /**
     * Saves a program from SaveProgramRequest and returns the stored ObjectiveProgramDto.
     */
    @POST("planning/programs")
    @Headers("Authorization: true")
    Call<ObjectiveProgramDto> saveProgram(@Header("selected-terminal-id") int terminalId, @Body SaveProgramRequest request);

    /**
     * Publishing returns a List<Integer> converted from the response body, not Void.
     */
    @PATCH("planning/programs/{id}/publish")
    @Headers("Authorization: true")
    Call<List<Integer>> publishProgram(@Header("selected-terminal-id") int terminalId, @Path("id") int programId);

    /**
     * A body-less PATCH that closes the program named in the path.
     */
    @PATCH("planning/programs/{id}/close")
    @Headers("Authorization: true")
    Call<Void> closeProgram(@Header("selected-terminal-id") int terminalId, @Path("id") int programId);

    /**
     * Saves a task and returns an Integer.
     */
    @POST("planning/tasks")
    @Headers("Authorization: true")
    Call<Integer> saveTask(@Header("selected-terminal-id") int terminalId, @Body SaveTaskRequest request);

    /**
     * Only the header identifies whose active programs and tasks are listed.
     */
    @GET("planning/objectives/active")
    @Headers("Authorization: true")
    Call<List<ObjectiveDetailedDto>> getActiveProgramsAndTasksForPerformer(@Header("selected-terminal-id") int terminalId);

    /**
     * The header carries the caller's terminal, while the "terminalId" query parameter names the
     * terminal whose objectives are listed. "active" is always sent as true or false.
     */
    @GET("planning/objectives")
    @Headers("Authorization: true")
    Call<List<ObjectiveListDto>> getObjectivesForTerminal(@Header("selected-terminal-id") int currentTerminalId,
                                   @Query("terminalId") int terminalId, @Query("active") boolean active);

    /**
     * Takes only the header and returns all active objectives as a list of ObjectiveListDto.
     */
    @GET("planning/objectives/all-active")
    @Headers("Authorization: true")
    Call<List<ObjectiveListDto>> getObjectivesAll(@Header("selected-terminal-id") int currentTerminalId);

    /**
     * The query keys "TerminalId" and "Date" are capitalized and go out exactly so. A null forDate
     * is dropped, and otherwise it is rendered through toString() as yyyy-MM-dd.
     */
    @GET("planning/objectives/date")
    @Headers("Authorization: true")
    Call<List<ObjectiveListDto>> getObjectivesByDate(@Header("selected-terminal-id") int currentTerminalId,
                                                             @Query("TerminalId") int terminalId, @Query("Date") LocalDate forDate);

    /**
     * Uses the same capitalized keys as getObjectivesByDate, plus the lower-case paging keys page
     * and take.
     */
    @GET("planning/objectives/date/active")
    @Headers("Authorization: true")
    Call<List<ObjectiveDetailedDto>> getActiveObjectives(@Header("selected-terminal-id") int currentTerminalId,
                                                         @Query("TerminalId") int terminalId, @Query("Date") LocalDate forDate,
                                                         @Query("page") int page, @Query("take") int take);

    /**
     * The new deadline is a bare LocalDate body, so its wire form depends on how the registered
     * converter serializes LocalDate.
     */
    @PATCH("planning/objectives/{id}/deadline")
    @Headers("Authorization: true")
    Call<Void> changeObjectiveDeadline(@Header("selected-terminal-id") int terminalId, @Path("id") int objectiveId,
                                       @Body LocalDate deadline);

    /**
     * "From" and "To" are capitalized keys, unlike the lower-case "from"/"to" in the statistics
     * calls. A null bound is omitted.
     */
    @GET("planning/objectives/daterange")
    @Headers("Authorization: true")
    Call<List<ObjectiveListDto>> getObjectivesByDateRange(@Header("selected-terminal-id") int currentTerminalId,
                                                          @Query("TerminalId") int terminalId, @Query("From") LocalDate fromDate,
                                                          @Query("To") LocalDate toDate);

    /**
     * The path id is the terminal whose plan is read. "organization" goes out as true or false,
     * and "date" is omitted when null.
     */
    @GET("planning/terminal/{id}/weekplan")
    @Headers("Authorization: true")
    Call<WeekPlanDto> getWeekPlan(@Header("selected-terminal-id") int currentTerminalId, @Path("id") int terminalId,
                                  @Query("organization") boolean isOrganizationPlan, @Query("date") LocalDate date);

    /**
     * Both path ids are required. The plan is addressed under its terminal, and the response is
     * the updated WeekPlanDto.
     */
    @PUT("planning/terminal/{id}/weekplan/{planId}")
    @Headers("Authorization: true")
    Call<WeekPlanDto> editWeekPlan(@Header("selected-terminal-id") int currentTerminalId,
                                                    @Path("id") int terminalId, @Path("planId") int planId,
                                                    @Body EditWeekPlanRequest request);

    /**
     * Returns quota and actual values for the statistic in the path over the from and to dates. A
     * null date is left out of the query.
     */
    @GET("statistics/{id}/week-range-summary")
    @Headers("Authorization: true")
    Call<QuotaAndActualDto> getQuotaAndActualForRange(@Header("selected-terminal-id") int currentTerminalId,
                                                      @Path("id") int statisticId, @Query("from") LocalDate fromDate,
                                                      @Query("to") LocalDate toDate);

    /**
     * Returns the organization's statistics as a single OrganizationStatisticDto.
     */
    @GET("statistics/org/{id}")
    @Headers("Authorization: true")
    Call<OrganizationStatisticDto> getOrganizationStatistics(@Header("selected-terminal-id") int currentTerminalId,
                                                             @Path("id") int organizationId);

    /**
     * The terminal in the path selects the statistics it is responsible for.
     */
    @GET("statistics/responsible/{id}")
    @Headers("Authorization: true")
    Call<List<StatisticResponsibleDto>> getTerminalStatistics(@Header("selected-terminal-id") int currentTerminalId,
                                                              @Path("id") int terminalId);

    /**
     * This overload and the next share the path statistics/{id}. This one sends no "weeks"
     * parameter.
     */
    @GET("statistics/{id}")
    @Headers("Authorization: true")
    Call<StatisticDto> getStatistic(@Header("selected-terminal-id") int currentTerminalId,
                                    @Path("id") int statisticId);

    /**
     * Adds "weeks" from range to the request, and it is always sent because it is an int.
     */
    @GET("statistics/{id}")
    @Headers("Authorization: true")
    Call<StatisticDto> getStatistic(@Header("selected-terminal-id") int currentTerminalId,
                                    @Path("id") int statisticId, @Query("weeks") int range);

    /**
     * The LocalDate path value goes through the string converter, toString() by default, so the
     * segment reads yyyy-MM-dd. A null date makes the call fail when run, because path values must
     * not be null.
     */
    @POST("statistics/{id}/weeks/{weekend}/daily")
    @Headers("Authorization: true")
    Call<StatisticDataDto> editStatisticWeek(@Header("selected-terminal-id") int currentTerminalId,
                                             @Path("id") int statisticId, @Path("weekend") LocalDate weekEnd,
                                             @Body EditStatisticWeekRequest request);

    /**
     * Uses the same weekend path segment as editStatisticWeek, but on the weekly path with PUT.
     * The body is a bare double, encoded by the registered converter.
     */
    @PUT("statistics/{id}/weeks/{weekend}/weekly")
    @Headers("Authorization: true")
    Call<Void> editStatisticWeekSummary(@Header("selected-terminal-id") int currentTerminalId,
                                                  @Path("id") int statisticId, @Path("weekend") LocalDate weekEnd,
                                                  @Body double totalNumber);

    /**
     * Saves a statistic under the organization in the path, and returns a StatisticSaveDto.
     */
    @POST("statistics/org/{organizationId}")
    @Headers("Authorization: true")
    Call<StatisticSaveDto> saveStatistic(@Header("selected-terminal-id") int currentTerminalId,
                                         @Path("organizationId") int organizationId, @Body SaveStatisticRequest request);

    /**
     * The body is an int array of indicator ids, serialized whole by the converter. An empty array
     * still sends an empty body value.
     */
    @PATCH("statistics/org/{organizationId}/ico")
    @Headers("Authorization: true")
    Call<Void> saveIco(@Header("selected-terminal-id") int currentTerminalId, @Path("organizationId") int organizationId,
                       @Body int[] indicatorIds);

    /**
     * Returns the data of the statistic in the path for a date range, using the same from and to
     * names as getQuotaAndActualForRange.
     */
    @GET("statistics/{id}/data")
    @Headers("Authorization: true")
    Call<StatisticDataDto> getStatisticDataUsingRange(@Header("selected-terminal-id") int currentTerminalId,
                                                      @Path("id") int statisticId,
                                                      @Query("from") LocalDate fromDate, @Query("to") LocalDate toDate);

    /**
     * Sends the Authorization header only, with no terminal header and no arguments.
     */
    @GET("users/app-user")
    @Headers("Authorization: true")
    Call<ApplicationUserDto> getApplicationUserInfo();

    /**
     * Lists the staff of the organization in the path as UserOrganizationDto.
     */
    @GET("users/org/{id}")
    @Headers("Authorization: true")
    Call<List<UserOrganizationDto>> getOrganizationStaff(@Header("selected-terminal-id") int currentTerminalId,
                                                         @Path("id") int organizationId);

    /**
     * Fetches one user's details by id.
     */
    @GET("users/{id}")
    @Headers("Authorization: true")
    Call<UserDetailsDto> getUser(@Header("selected-terminal-id") int currentTerminalId, @Path("id") int userId);

    /**
     * Creates a user under the organization in the path, and returns the new UserDetailsDto.
     */
    @POST("users/org/{organizationId}")
    @Headers("Authorization: true")
    Call<UserDetailsDto> createUser(@Header("selected-terminal-id") int currentTerminalId,
                                    @Path("organizationId") int organizationId, @Body AddUserRequest request);

    /**
     * Replaces the user's details from an EditUserRequest body, and returns the updated
     * UserDetailsDto.
     */
    @PUT("users/{id}")
    @Headers("Authorization: true")
    Call<UserDetailsDto> editUser(@Header("selected-terminal-id") int currentTerminalId, @Path("id") int userId,
                                  @Body EditUserRequest request);

    /**
     * Credentials go to their own PATCH path, users/{id}/credentials, apart from editUser.
     */
    @PATCH("users/{id}/credentials")
    @Headers("Authorization: true")
    Call<Void> editUserCredentials(@Header("selected-terminal-id") int currentTerminalId, @Path("id") int userId,
                                                 @Body ChangeUserCredentialsRequest request);

    /**
     * The active flag is a bare boolean body, not wrapped in an object.
     */
    @PATCH("users/{id}/status")
    @Headers("Authorization: true")
    Call<Void> editUserStatus(@Header("selected-terminal-id") int currentTerminalId, @Path("id") int userId,
                              @Body boolean isActive);

    /**
     * Returns the raw, unconverted body, which the caller must close. The "size" parameter is
     * always present because it is an int.
     */
    @GET("users/{id}/avatar")
    @Headers("Authorization: true")
    Call<ResponseBody> getAvatar(@Header("selected-terminal-id") int currentTerminalId,
                                 @Path("id") int id, @Query("size") int size);

    @Headers("Authorization: true")
    @PATCH("users/{id}/avatar")
    @Multipart
    Call<String> editAvatar(@Header("selected-terminal-id") int currentTerminalId, @Path("id") int userId,
                            @Part MultipartBody.Part file);

    /**
     * Sends no terminal header. A null search omits "name", while page and take are always sent.
     */
    @GET("user-contacts")
    @Headers("Authorization: true")
    Call<List<CommunicationUserContactDto>> getUserContacts(@Query("name") String search,
                                                             @Query("page") int page, @Query("take") int take);

}
