/*
 * Connects the staff screen to the REST API: each public method reads the current selection from
 * the shared StaffModel, sends an asynchronous Retrofit request and writes the result back into
 * the model or into the view models it was given. Every callback handles errors the same way: a
 * non-successful HTTP response puts ResponseMessageHandler's text into the model's exception
 * message, and a transport failure is logged and its message stored there. Successful results are
 * mapped from DTOs to view models, and changes to UI-bound objects mostly go through
 * Platform.runLater. Callers must set a terminal and usually an organization before requesting
 * data; initialize then loads staff and active terminals together.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalActiveDto;
import com.selnenia.goodmanagement.api.dto.user.UserDetailsDto;
import com.selnenia.goodmanagement.api.dto.user.UserOrganizationDto;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.requests.user.AddUserRequest;
import com.selnenia.goodmanagement.api.requests.user.ChangeUserCredentialsRequest;
import com.selnenia.goodmanagement.api.requests.user.EditUserRequest;
import com.selnenia.goodmanagement.app.models.StaffModel;
import com.selnenia.goodmanagement.app.views.StaffView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.helpers.HoldingPermissionHelper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mappers.UserMapper;
import com.selnenia.goodmanagement.classes.mapping.UserMapperOld;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.storage.AvatarStorage;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.staff.StaffList;
import com.selnenia.goodmanagement.controls.staff.UserViewer;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no UI state of its own; everything it reads or writes lives in the StaffModel passed to
 * the constructor, so several views can observe the same results.
 */
public class StaffController {
    /**
     * Both mappers come from the shared MapperFactory, and the casts narrow its general return
     * type to the concrete mapper.
     */
    private final UserMapper userMapper
            = (UserMapper) MapperFactory.getInstance().getMapper(UserMapper.class);
    private final TerminalMapper terminalMapper
            = (TerminalMapper) MapperFactory.getInstance().getMapper(TerminalMapper.class);
    /**
     * Source of the selected terminal, organization and user that build every request URL, and the
     * target for staff, terminals and error messages.
     */
    private final StaffModel model;

    public StaffController(StaffModel model) {

        this.model = model;
    }

    public void updateSelectedSection(StaffView.StaffSection section) {
        this.model.setSection(section);
    }

    public void updateSelectedTerminal(ApplicationTerminal selectedTerminal) {
        this.model.setSelectedTerminal(selectedTerminal);
    }

    public void updateSelectedOrganization(OrganizationViewModel value) {
        this.model.setSelectedOrganization(value);
    }

    /**
     * Stores the full list as the holding's organizations, then keeps for display only those the
     * selected terminal's ViewPersonalData permission allows plus the user's own organization; for
     * example ids 1, 2, 3 with allowed [2] and own organization 3 give 2 and 3. Assumes a terminal
     * is already selected, because nothing here checks it for null.
     */
    public void updateOrganizations(List<OrganizationViewModel> value) {
        this.model.setHoldingOrganizations(FXCollections.observableArrayList(value));
        var availableOrganizations = HoldingPermissionHelper.getAvailableOrganizations(
                this.model
                        .getSelectedTerminal()
                        .getHoldingPermissions()
                        .getPermission(HoldingPermission.ViewPersonalData),
                ApplicationProperties
                        .getApplicationUser()
                        .getOrganizationTerminal()
                        .getId());
        // The second condition keeps the user's own organization even when the permission list
        // leaves it out.
        var organizations = FXCollections.observableArrayList(
                value.stream().filter(x -> availableOrganizations.contains(x.getId())
                || x.getId() == ApplicationProperties
                .getApplicationUser()
                .getOrganizationTerminal().getId()).collect(Collectors.toList())
        );
        this.model.setOrganizations(organizations);
    }

    /**
     * Only the terminal is checked for null, so a selected organization must already be set or
     * reading its id fails before any request is made.
     */
    public void getStaff() {
        if (this.model.getSelectedTerminal() == null) {
            return;
        }

        Call<List<UserOrganizationDto>> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .getOrganizationStaff(this.model.getSelectedTerminal().getId(),
                        this.model.getSelectedOrganization().getId());

        call.enqueue(new Callback<List<UserOrganizationDto>>() {
            @Override
            public void onResponse(Call<List<UserOrganizationDto>> call,
                                   Response<List<UserOrganizationDto>> response) {
                // On an error response the staff list already in the model is left unchanged.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The whole staff list is replaced rather than merged, so entries missing from the
                // response disappear.
                ObservableList<UserViewModel> staff =
                        userMapper.fromUserOrganizationDtoToModel(response.body());
                model.setStaff(staff);
            }

            @Override
            public void onFailure(Call<List<UserOrganizationDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the organization's terminals that the server reports as active; editUser later relies
     * on this list to keep terminal assignments in step.
     */
    public void getActiveTerminals() {
        if (this.model.getSelectedTerminal() == null) {
            return;
        }

        Call<List<TerminalActiveDto>> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .getActiveTerminalsForOrganization(this.model.getSelectedTerminal().getId(),
                        this.model.getSelectedOrganization().getId());

        call.enqueue(new Callback<List<TerminalActiveDto>>() {
            @Override
            public void onResponse(Call<List<TerminalActiveDto>> call,
                                   Response<List<TerminalActiveDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // These terminal view models carry the assigned user that editUser adds and
                // removes after an edit.
                ObservableList<TerminalViewModel> terminals =
                        terminalMapper.fromTerminalActiveDtoToModel(response.body());
                model.setOrganizationTerminals(terminals);
            }

            @Override
            public void onFailure(Call<List<TerminalActiveDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Uploads the image bytes as a multipart part named "file" with file name file.jpg and type
     * image/jpg. The user id in the URL comes from the model's selected user, so a user must be
     * selected. The server's reply string is then used as the avatar value.
     */
    public void updateAvatar(Image avatar, byte[] bytes, UserViewModel user, UserViewer viewer) {
        if (this.model.getSelectedTerminal() == null) {
            return;
        }

        RequestBody requestBody = RequestBody.create(bytes, MediaType.parse("image/jpg"));
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file.jpg", requestBody);

        Call<String> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .editAvatar(this.model.getSelectedTerminal().getId(),
                        this.model.getSelectedUser().getId(), body);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                } else {
                    // The cached image for the returned value is dropped first, then the avatar is
                    // set to null and back, so even an unchanged value is assigned again and
                    // reloaded rather than taken from the stale cache.
                    Platform.runLater(() -> {
                        AvatarStorage.getInstance().invalidate(response.body());
                        user.setAvatar(null);
                        user.setAvatar(response.body());
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Creates the user under the selected terminal and organization; the server's full user
     * details become the new list entry.
     */
    public void createUser(String firstName, String lastName, String login, String password) {
        if (this.model.getSelectedTerminal() == null) {
            return;
        }

        AddUserRequest request = new AddUserRequest();
        request.setFirstName(firstName);
        request.setLastName(lastName);
        request.setLogin(login);
        request.setPassword(password);

        Call<UserDetailsDto> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .createUser(this.model.getSelectedTerminal().getId(),
                        this.model.getSelectedOrganization().getId(), request);

        call.enqueue(new Callback<UserDetailsDto>() {
            @Override
            public void onResponse(Call<UserDetailsDto> call,
                                   Response<UserDetailsDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                } else {
                    var user = userMapper.toModel(response.body());

                    // Appending and selecting happen together on the JavaFX thread, so the new
                    // user is already in the staff list when it becomes the selection.
                    Platform.runLater(() -> {
                        model.getStaff().add(user);
                        model.setSelectedUser(user);
                    });
                }
            }

            @Override
            public void onFailure(Call<UserDetailsDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Unlike the other methods this one only guards against a null user; a selected terminal is
     * still required for the URL.
     */
    public void getUserDetails(UserViewModel user) {
        if (user == null) {
            return;
        }

        Call<UserDetailsDto> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .getUser(this.model.getSelectedTerminal().getId(), user.getId());

        call.enqueue(new Callback<UserDetailsDto>() {
            @Override
            public void onResponse(Call<UserDetailsDto> call,
                                   Response<UserDetailsDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                } else {
                    // Only contacts, terminals and birthday are copied into the existing view
                    // model, so the object already shown in the staff list is updated in place and
                    // stays selected.
                    var details = userMapper.toModel(response.body());
                    Platform.runLater(() -> {
                        user.setContacts(details.getContacts());
                        user.setTerminals(details.getTerminals());
                        user.setBirthday(details.getBirthday());
                    });
                }
            }

            @Override
            public void onFailure(Call<UserDetailsDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Validation comes before commit so invalid input is never copied into the user. Because
     * commit runs before the request, the local user already holds the edited values even if the
     * server later rejects them.
     */
    public void editUser(UserViewer viewer) {
        if (this.model.getSelectedTerminal() == null) {
            return;
        }

        if (!viewer.validate()) {
            return;
        }

        viewer.commit();

        EditUserRequest request = new EditUserRequest();
        // The request is built from the committed user view model, not from the viewer's fields.
        UserMapperOld.map(viewer.getUser(), request);

        Call<UserDetailsDto> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .editUser(this.model.getSelectedTerminal().getId(),
                        viewer.getUser().getId(), request);

        call.enqueue(new Callback<UserDetailsDto>() {
            @Override
            public void onResponse(Call<UserDetailsDto> call,
                                   Response<UserDetailsDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                } else {
                    Platform.runLater(() -> {

                        // First pass: clears this user from every loaded terminal that is no
                        // longer in the requested terminal ids.
                        for (var terminal : model.getOrganizationTerminals()) {
                            if (terminal.getUser() != null
                                    && terminal.getUser().getId() == viewer.getUser().getId()
                                    && !request.getTerminals().contains(terminal.getId())) {
                                terminal.setUser(null);
                            }
                        }

                        // Second pass: each requested id found among the loaded terminals that has
                        // no user gets a placeholder user holding only this id. Example: user 7 on
                        // A and B, request {B, C}, C free: A is cleared, B is left as is, C gets
                        // user 7. A terminal held by another user is not reassigned.
                        for (int id : request.getTerminals()) {
                            var terminal = model
                                    .getOrganizationTerminals()
                                    .stream()
                                    .filter(x -> x.getId() == id)
                                    .findFirst()
                                    .orElse(null);

                            if (terminal != null && terminal.getUser() == null) {
                                terminal.setUser(new UserViewModel());
                                terminal.getUser().setId(viewer.getUser().getId());
                            }
                        }

                        // The viewer returns to view mode only after success; on an error it stays
                        // in editing mode with the edits kept.
                        viewer.setMode(EditingMode.VIEW);
                    });
                }
            }

            @Override
            public void onFailure(Call<UserDetailsDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Only the login is copied into the local user after success; the password in the request is
     * never stored in the view model.
     */
    public void updateCredentials(ChangeUserCredentialsRequest request, UserViewModel user) {
        if (this.model.getSelectedTerminal() == null) {
            return;
        }

        Call<Void> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .editUserCredentials(this.model.getSelectedTerminal().getId(),
                        user.getId(), request);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                } else {
                    Platform.runLater(() -> user.setLogin(request.getLogin()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The server receives the negated fired flag as the new status, and the local flag is flipped
     * only after success; for example false sends true and then becomes true.
     */
    public void updateStatus(StaffList list, UserViewModel user) {
        if (this.model.getSelectedTerminal() == null) {
            return;
        }

        Call<Void> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .editUserStatus(this.model.getSelectedTerminal().getId(),
                        user.getId(), !user.isFired());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                } else {
                    Platform.runLater(() -> {
                        // The list is refreshed after the flip so the changed status is redrawn.
                        user.setFired(!user.isFired());
                        list.refresh();
                    });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Both requests are only enqueued, not awaited, so staff and terminals may arrive in either
     * order.
     */
    public void initialize() {
        getStaff();

        getActiveTerminals();
    }
}
