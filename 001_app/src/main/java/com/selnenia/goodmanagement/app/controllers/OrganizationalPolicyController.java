/*
 * Drives the organizational policy screen by turning user actions into asynchronous calls on the
 * shared API client and merging the results into a shared model. Most request methods read the
 * selected terminal, and usually the selected organization, from the model, then enqueue one call.
 * On success they map the DTOs to view models and store them in the model, in a view model passed
 * in, or in a control passed in. Every callback handles errors the same way: a non-successful
 * response goes through ResponseMessageHandler and a transport failure is logged, and both end as
 * the model's exception message. Local additions such as new drafts, codes, series and
 * compilations are merged into the existing lists on the JavaFX thread instead of reloading them.
 * The model's terminal and organization must be set before initialize or any request method runs,
 * because the calls dereference them.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveFullDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.distribution.DistributionCodeDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionFullDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyProgressDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyUserProgressDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeDto;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveCollectionRequest;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveDistributionCodeRequest;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveOrgpolicyDocumentRequest;
import com.selnenia.goodmanagement.app.models.OrganizationalPolicyModel;
import com.selnenia.goodmanagement.app.views.OrganizationalPolicyView;
import com.selnenia.goodmanagement.app.views.dialogs.OrganizationPolicyInformationDialog;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.mappers.DirectiveMapper;
import com.selnenia.goodmanagement.classes.mappers.DistributionMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationalPolicyMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mapping.DirectiveMapperOld;
import com.selnenia.goodmanagement.classes.mapping.OrgpolicyCollectionMapperOld;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.PolicyProgressViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.organizationalpolicy.CollectionViewer;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveList;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveViewer;

import io.github.palexdev.materialfx.controls.MFXListView;

import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.StackPane;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no state of its own beyond the model and four mappers, so it can be rebuilt at any time as
 * long as the same model instance is passed in.
 */
public class OrganizationalPolicyController {
    /**
     * Shared with the caller, which sees every list, selection and error message this controller
     * writes into it.
     */
    private final OrganizationalPolicyModel model;

    /**
     * Each mapper is fetched once per controller from the MapperFactory singleton and cast to its
     * concrete type; if the factory returned another class for the key, construction would fail
     * with a ClassCastException.
     */
    private final DirectiveMapper directiveMapper = (DirectiveMapper) MapperFactory.getInstance().getMapper(DirectiveMapper.class);
    private final DistributionMapper distributionMapper = (DistributionMapper) MapperFactory.getInstance().getMapper(DistributionMapper.class);
    private final TerminalMapper terminalMapper = (TerminalMapper) MapperFactory.getInstance().getMapper(TerminalMapper.class);
    private final OrganizationalPolicyMapper organizationalPolicyMapper = (OrganizationalPolicyMapper) MapperFactory.getInstance().getMapper(OrganizationalPolicyMapper.class);

    /**
     * The model is kept by reference, not copied.
     */
    public OrganizationalPolicyController(OrganizationalPolicyModel model) {
        this.model = model;
    }

    public void updateSelectedSection(OrganizationalPolicyView.OrganizationalPolicySection section) {
        model.setSection(section);
    }


    //Общие обновления
    public void updateSelectedTerminal(ApplicationTerminal selectedTerminal) {
        model.setSelectedTerminal(selectedTerminal);
    }

    public void updateSelectedOrganization(OrganizationViewModel value) {
        model.setSelectedOrganization(value);
    }

    public void updateOrganizations(List<OrganizationViewModel> value) {
        // Two separate list copies are made from the same input, so later changes to the holding
        // list do not show up in the organizations list, or the other way round.
        model.setHoldingOrganizations(FXCollections.observableArrayList(value));
        model.setOrganizations(FXCollections.observableArrayList(value));
    }


    //Работа с директивами и ОРД
    public void searchDirectives(MFXListView<DirectiveViewModel> target, String search, boolean searchInContent) {
        // Uses the same endpoint as getLocalDirectives, with true as the third argument, but adds
        // the search text and passes searchInContent negated. Results go straight into the given
        // list view and are not stored in the model.
        Call<List<DirectivePreviewDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getDirectives(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId(), true, search, !searchInContent);
        call.enqueue(new Callback<List<DirectivePreviewDto>>() {
            @Override
            public void onResponse(Call<List<DirectivePreviewDto>> call, Response<List<DirectivePreviewDto>> response) {
                // Retrofit treats only 2xx codes as successful, and the body is unusable
                // otherwise, so the method stops after recording the server's message and leaves
                // the target untouched.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Sorted by the stripped title rather than the plain title used by the other
                // loads. sorted() returns a SortedList view over the mapped list, and copying it
                // into a plain observable list below gives the control a list of its own.
                ObservableList<DirectiveViewModel> directives = directiveMapper.fromDirectivePreviewDtoToModel(response.body()).sorted(Comparator.comparing(DirectiveViewModel::getStrippedTitle));
                // The target is a live JavaFX control and Retrofit does not promise to run
                // callbacks on the application thread, so the item replacement is queued with
                // Platform.runLater.
                Platform.runLater(() -> {
                    target.setItems(FXCollections.observableArrayList(directives));
                });
            }

            @Override
            public void onFailure(Call<List<DirectivePreviewDto>> call, Throwable t) {
                // onFailure means no HTTP response arrived at all, for example a network or
                // conversion error. The stack trace goes to the log, and the message, which can be
                // null for some throwables, goes to the model.
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void getLocalDirectives() {
        // Loads the selected organization's directives with the third argument true;
        // getExternalDirectives sends the same call with false, and both replace their whole model
        // list.
        Call<List<DirectivePreviewDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getDirectives(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId(), true);
        call.enqueue(new Callback<List<DirectivePreviewDto>>() {
            @Override
            public void onResponse(Call<List<DirectivePreviewDto>> call, Response<List<DirectivePreviewDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Titles are compared in natural String order, so uppercase sorts before
                // lowercase: titles "b", "A", "C" come out as "A", "C", "b".
                ObservableList<DirectiveViewModel> directives = directiveMapper.fromDirectivePreviewDtoToModel(response.body()).sorted(Comparator.comparing(DirectiveViewModel::getTitle));
                model.setLocalDirectives(FXCollections.observableArrayList(directives));
            }

            @Override
            public void onFailure(Call<List<DirectivePreviewDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void getExternalDirectives() {
        // Same request and handling as getLocalDirectives, except the third argument is false and
        // the result goes to the external list.
        Call<List<DirectivePreviewDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getDirectives(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId(), false);
        call.enqueue(new Callback<List<DirectivePreviewDto>>() {
            @Override
            public void onResponse(Call<List<DirectivePreviewDto>> call, Response<List<DirectivePreviewDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DirectiveViewModel> directives = directiveMapper.fromDirectivePreviewDtoToModel(response.body()).sorted(Comparator.comparing(DirectiveViewModel::getTitle));
                model.setExternalDirectives(FXCollections.observableArrayList(directives));
            }

            @Override
            public void onFailure(Call<List<DirectivePreviewDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void getDraftDirectives() {
        // Drafts are requested per terminal only. The selected organization is not sent here, so
        // switching organizations does not change what this call returns.
        Call<List<DirectivePreviewDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getDirectivesDrafts(model.getSelectedTerminal().getId());
        call.enqueue(new Callback<List<DirectivePreviewDto>>() {
            @Override
            public void onResponse(Call<List<DirectivePreviewDto>> call, Response<List<DirectivePreviewDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DirectiveViewModel> directives = directiveMapper.fromDirectivePreviewDtoToModel(response.body()).sorted(Comparator.comparing(DirectiveViewModel::getTitle));
                model.setDraftDirectives(FXCollections.observableArrayList(directives));
            }

            @Override
            public void onFailure(Call<List<DirectivePreviewDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Sends a save request that carries only the title. The document the server returns is added
     * to the drafts, selected in the given list, and opened in the viewer in EDIT mode, and the
     * dialog closes. On error the dialog stays open.
     */
    public void createOrganizationalPolicy(JFXDialog dialog, String name, DirectiveViewer viewer, DirectiveList list) {
        SaveOrgpolicyDocumentRequest request = new SaveOrgpolicyDocumentRequest();
        request.setTitle(name);

        Call<DirectiveFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi().saveOrganizationalPolicyDocument(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<DirectiveFullDto>() {
            @Override
            public void onResponse(Call<DirectiveFullDto> call, Response<DirectiveFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The mapping runs on the callback thread. Only the dialog, list and viewer
                // changes are queued onto the JavaFX thread.
                DirectiveViewModel directive = directiveMapper.toModel(response.body());
                Platform.runLater(() -> {
                    dialog.close();

                    // A non-empty draft list is appended to in place. An empty one is replaced by
                    // a new one-element list, so code that holds the old list object will not see
                    // the new draft in that case.
                    if (model.getDraftDirectives().size() > 0) {
                        model.getDraftDirectives().add(directive);
                    } else {
                        model.setDraftDirectives(FXCollections.observableArrayList(directive));
                    }

                    list.setSelectedDirective(directive);
                    viewer.setMode(EditingMode.EDIT);
                });
            }

            @Override
            public void onFailure(Call<DirectiveFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void saveOrganizationalPolicy(DirectiveViewer viewer, DirectiveViewModel directive) {
        // commit() runs before the request is built from the directive, so whatever the viewer
        // commits is part of what is sent.
        viewer.commit();

        // Unlike createOrganizationalPolicy, the whole request comes from the view model through
        // DirectiveMapperOld, but it goes to the same save endpoint.
        SaveOrgpolicyDocumentRequest request = DirectiveMapperOld.toSaveRequest(directive);
        Call<DirectiveFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi().saveOrganizationalPolicyDocument(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<DirectiveFullDto>() {
            @Override
            public void onResponse(Call<DirectiveFullDto> call, Response<DirectiveFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The returned document is not read. Success only takes the viewer out of edit
                // mode, and on any error the viewer stays in its current mode, so the user can
                // retry.
                Platform.runLater(() -> {
                    viewer.setMode(EditingMode.VIEW);
                });
            }

            @Override
            public void onFailure(Call<DirectiveFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Identical to saveOrganizationalPolicy apart from the publish flag on the request. On success
     * the local view model is updated to match the server instead of being replaced by a reloaded
     * list.
     */
    public void publishOrganizationalPolicy(DirectiveViewer viewer, DirectiveList list, DirectiveViewModel directive) {
        viewer.commit();

        SaveOrgpolicyDocumentRequest request = DirectiveMapperOld.toSaveRequest(directive);
        request.setPublish(true);
        Call<DirectiveFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi().saveOrganizationalPolicyDocument(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<DirectiveFullDto>() {
            @Override
            public void onResponse(Call<DirectiveFullDto> call, Response<DirectiveFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Only the id and, for drafts, the number are read from this mapped result. The
                // passed-in directive object is kept, so the list and viewer keep pointing at the
                // same instance.
                DirectiveViewModel models = directiveMapper.toModel(response.body());
                Platform.runLater(() -> {
                    viewer.setMode(EditingMode.VIEW);

                    directive.setId(models.getId());
                    directive.setStatus(DirectiveStatus.Published);

                    // Only a directive found in the draft list moves to the local list and takes
                    // the server's number. Publishing a directive that is not a draft changes just
                    // its id and status, and it stays in whatever list holds it.
                    if (model.getDraftDirectives().contains(directive)) {
                        directive.setNumber(models.getNumber());
                        model.getDraftDirectives().remove(directive);

                        // Same append-or-replace rule as for drafts: an empty local list is
                        // swapped for a new one-element list.
                        if (model.getLocalDirectives().size() > 0) {
                            model.getLocalDirectives().add(directive);
                        } else {
                            model.setLocalDirectives(FXCollections.observableArrayList(directive));
                        }
                    }

                    // refresh() redraws rows whose status changed in place. Clearing the selection
                    // and then setting the same directive again makes the selection actually
                    // change, so anything listening on it reacts even though the object is the
                    // same.
                    list.refresh();
                    list.setSelectedDirective(null);
                    list.setSelectedDirective(directive);
                });
            }

            @Override
            public void onFailure(Call<DirectiveFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void cancelOrganizationalPolicy(DirectiveViewer viewer, DirectiveList list, DirectiveViewModel directive) {
        // Cancels by the directive's id. On success the directive is marked Cancelled in place and
        // stays in whatever list holds it; its row is redrawn, the viewer returns to VIEW mode and
        // the selection is cleared.
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi().cancelDirective(model.getSelectedTerminal().getId(), directive.getId());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                directive.setStatus(DirectiveStatus.Cancelled);

                Platform.runLater(() -> {
                    viewer.setMode(EditingMode.VIEW);
                    list.refresh();
                    list.setSelectedDirective(null);
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void redistributeOrganizationalPolicy(DirectiveViewer viewer, DirectiveViewModel directive) {
        // A successful response changes nothing locally and gives no confirmation. Only errors and
        // failures reach the model.
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi().redistributeDirective(model.getSelectedTerminal().getId(), directive.getId());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void getDistributionCodes() {
        // Loads the selected organization's distribution codes, sorted by name, and replaces the
        // model's whole list, including any codes added earlier by saveDistributionCode.
        Call<List<DistributionCodeDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getOrganizationDistributionCodes(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<List<DistributionCodeDto>>() {
            @Override
            public void onResponse(Call<List<DistributionCodeDto>> call, Response<List<DistributionCodeDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DistributionCodeViewModel> codes = distributionMapper.fromDistributionCodeDtoToModel(response.body()).sorted(Comparator.comparing(DistributionCodeViewModel::getName));
                model.setDistributionCodes(FXCollections.observableArrayList(codes));
            }

            @Override
            public void onFailure(Call<List<DistributionCodeDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The items in the lists come from preview DTOs. Selecting one fetches the full directive and
     * copies only its body, versions and series onto the same item, so every other field keeps its
     * preview value. A null item sends no request.
     */
    public void updateSelectedDirective(DirectiveViewModel item) {
        if (item == null) {
            return;
        }


        Call<DirectiveFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi().getDirective(model.getSelectedTerminal().getId(), item.getId());
        call.enqueue(new Callback<DirectiveFullDto>() {
            @Override
            public void onResponse(Call<DirectiveFullDto> call, Response<DirectiveFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                DirectiveViewModel full = directiveMapper.toModel(response.body());
                // The copy is made on the JavaFX thread because the item may be shown in controls.
                // If the selection changes before the response arrives, the older item still
                // receives its data.
                Platform.runLater(() -> {
                    item.setBody(full.getBody());
                    item.setVersions(full.getVersions());
                    item.setSeries(full.getSeries());
                });
            }

            @Override
            public void onFailure(Call<DirectiveFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void showDirectiveInformation(StackPane parent, DirectiveViewer viewer, DirectiveViewModel directive) {
        // The dialog takes the parent's last stylesheet, so the parent needs at least one; with
        // none, get(-1) throws IndexOutOfBoundsException before any dialog exists.
        JFXDialog dialog = OrganizationPolicyInformationDialog.createDialog(parent, viewer, directive, parent.getStylesheets().get(parent.getStylesheets().size() - 1));
        // Only show() is deferred to the JavaFX thread; the dialog itself is built on the calling
        // thread.
        Platform.runLater(dialog::show);
    }


    //Работа с кодами
    public void getDistributionCodeTerminals() {
        // Fetches the terminals that codes can target for the selected organization. The mapper's
        // list is stored as returned, without sorting or copying.
        Call<List<TerminalCodeDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getTerminalsAvailableForCodes(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<List<TerminalCodeDto>>() {
            @Override
            public void onResponse(Call<List<TerminalCodeDto>> call, Response<List<TerminalCodeDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<TerminalViewModel> terminals = terminalMapper.fromTerminalCodeDtoToModel(response.body());
                model.setDistributionCodeTerminals(terminals);
            }

            @Override
            public void onFailure(Call<List<TerminalCodeDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void saveDistributionCode(SaveDistributionCodeRequest request, JFXDialog dialog) {
        // The caller fills the rest of the request; only the organization is overwritten with the
        // current selection. A null id on the request means a new code, and any other id means an
        // edit of a loaded one.
        request.setOrganizationId(model.getSelectedOrganization().getId());

        Call<DistributionCodeDto> call = GoodManagementApi.getInstance().getGoodManagementApi().saveDistributionCode(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<DistributionCodeDto>() {
            @Override
            public void onResponse(Call<DistributionCodeDto> call, Response<DistributionCodeDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                DistributionCodeViewModel code = distributionMapper.toModel(response.body());
                Platform.runLater(() -> {
                    if (request.getId() == null) {
                        if (model.getDistributionCodes().size() > 0) {
                            // A new code goes into a copy of the list, which is then re-sorted by
                            // name and set as a new list. For example, codes Alpha and Gamma plus
                            // a new Beta become Alpha, Beta, Gamma. An empty list is simply
                            // replaced by the single new code.
                            ObservableList<DistributionCodeViewModel> codes = FXCollections.observableArrayList(model.getDistributionCodes());
                            codes.add(code);
                            model.setDistributionCodes(FXCollections.observableArrayList(codes.sorted(Comparator.comparing(DistributionCodeViewModel::getName))));
                        } else {
                            model.setDistributionCodes(FXCollections.observableArrayList(code));
                        }
                    } else {
                        // For an edit, the loaded code is found by numeric id and only its name
                        // and rules are updated in place. If no loaded code has that id, the list
                        // stays as it is and no error is shown.
                        DistributionCodeViewModel oldCode = model.getDistributionCodes().stream().filter(x -> x.getId() == request.getId().intValue()).findFirst().orElse(null);
                        if (oldCode != null) {
                            oldCode.setName(code.getName());
                            oldCode.setRules(code.getRules());
                        }
                    }

                    // Reached in every success branch, so the dialog closes whenever the server
                    // accepted the code. On error it stays open.
                    dialog.close();
                });
            }

            @Override
            public void onFailure(Call<DistributionCodeDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }


    //Работа с сериями и подборками директив
    public void getCollectionDirectives(OrgpolicyCollectionViewModel collection) {
        // A null collection sends no request.
        if (collection == null) {
            return;
        }

        Call<List<DirectivePreviewDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getOrgpolicyCollectionDirectives(model.getSelectedTerminal().getId(), collection.getId());
        call.enqueue(new Callback<List<DirectivePreviewDto>>() {
            @Override
            public void onResponse(Call<List<DirectivePreviewDto>> call, Response<List<DirectivePreviewDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The server's order is kept here, and the directives are stored on the collection
                // view model itself, not in the model.
                ObservableList<DirectiveViewModel> directives = directiveMapper.fromDirectivePreviewDtoToModel(response.body());
                collection.setDirectives(directives);
            }

            @Override
            public void onFailure(Call<List<DirectivePreviewDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void createSeries(JFXDialog dialog, String name) {
        // Series and compilations are saved through the same collection endpoint and differ only
        // in the type set on the request.
        SaveCollectionRequest request = new SaveCollectionRequest();
        request.setName(name);
        request.setOrganizationId(model.getSelectedOrganization().getId());
        request.setType(OrgpolicyCollectionType.Series);

        Call<OrgpolicyCollectionFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi().saveOrgpolicyCollection(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<OrgpolicyCollectionFullDto>() {
            @Override
            public void onResponse(Call<OrgpolicyCollectionFullDto> call, Response<OrgpolicyCollectionFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                OrgpolicyCollectionViewModel series = organizationalPolicyMapper.toModel(response.body());
                Platform.runLater(() -> {
                    // The new series is appended at the end, so the name order from getSeries
                    // comes back only on the next full load. An empty list is replaced by a new
                    // one-element list.
                    if (model.getSeries().size() > 0) {
                        model.getSeries().add(series);
                    } else {
                        model.setSeries(FXCollections.observableArrayList(series));
                    }

                    dialog.close();
                });
            }

            @Override
            public void onFailure(Call<OrgpolicyCollectionFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void getSeries() {
        Call<List<OrgpolicyCollectionDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getOrgpolicyCollection(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId(), OrgpolicyCollectionType.Series);
        call.enqueue(new Callback<List<OrgpolicyCollectionDto>>() {
            @Override
            public void onResponse(Call<List<OrgpolicyCollectionDto>> call, Response<List<OrgpolicyCollectionDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Series are requested by passing the Series type to the shared collection
                // endpoint, and the result is sorted by name and replaces the model's list.
                ObservableList<OrgpolicyCollectionViewModel> series = organizationalPolicyMapper.fromOrgpolicyCollectionDtoToModel(response.body()).sorted(Comparator.comparing(OrgpolicyCollectionViewModel::getName));
                model.setSeries(FXCollections.observableArrayList(series));
            }

            @Override
            public void onFailure(Call<List<OrgpolicyCollectionDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void createCompilation(JFXDialog dialog, String name) {
        // Mirrors createSeries with the Compilation type. The dialog closes only after a
        // successful response.
        SaveCollectionRequest request = new SaveCollectionRequest();
        request.setName(name);
        request.setOrganizationId(model.getSelectedOrganization().getId());
        request.setType(OrgpolicyCollectionType.Compilation);

        Call<OrgpolicyCollectionFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi().saveOrgpolicyCollection(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<OrgpolicyCollectionFullDto>() {
            @Override
            public void onResponse(Call<OrgpolicyCollectionFullDto> call, Response<OrgpolicyCollectionFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                OrgpolicyCollectionViewModel compilation = organizationalPolicyMapper.toModel(response.body());
                Platform.runLater(() -> {
                    // As with series, a new compilation goes at the end until getCompilations
                    // reloads and sorts the list.
                    if (model.getCompilations().size() > 0) {
                        model.getCompilations().add(compilation);
                    } else {
                        model.setCompilations(FXCollections.observableArrayList(compilation));
                    }

                    dialog.close();
                });
            }

            @Override
            public void onFailure(Call<OrgpolicyCollectionFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void getCompilations() {
        // Same query as getSeries with the Compilation type; the result is sorted by name into the
        // compilations list.
        Call<List<OrgpolicyCollectionDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getOrgpolicyCollection(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId(), OrgpolicyCollectionType.Compilation);
        call.enqueue(new Callback<List<OrgpolicyCollectionDto>>() {
            @Override
            public void onResponse(Call<List<OrgpolicyCollectionDto>> call, Response<List<OrgpolicyCollectionDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<OrgpolicyCollectionViewModel> compilations = organizationalPolicyMapper.fromOrgpolicyCollectionDtoToModel(response.body()).sorted(Comparator.comparing(OrgpolicyCollectionViewModel::getName));
                model.setCompilations(FXCollections.observableArrayList(compilations));
            }

            @Override
            public void onFailure(Call<List<OrgpolicyCollectionDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    public void saveCollection(CollectionViewer viewer) {
        // commit() runs first so the selected collection holds what the viewer commits, and the
        // request is then built from that item.
        viewer.commit();
        OrgpolicyCollectionViewModel collectionToSave = viewer.getSelectedItem();

        SaveCollectionRequest request = OrgpolicyCollectionMapperOld.toSaveRequest(collectionToSave);
        // The organization always comes from the current selection, whatever the collection
        // carried.
        request.setOrganizationId(model.getSelectedOrganization().getId());
        Call<OrgpolicyCollectionFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi().saveOrgpolicyCollection(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<OrgpolicyCollectionFullDto>() {
            @Override
            public void onResponse(Call<OrgpolicyCollectionFullDto> call, Response<OrgpolicyCollectionFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The returned collection is not read. Success only takes the viewer back to VIEW
                // mode, and on error the viewer stays in edit mode.
                Platform.runLater(() -> {
                    viewer.setMode(EditingMode.VIEW);
                });
            }

            @Override
            public void onFailure(Call<OrgpolicyCollectionFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }


    //Работа с прогрессом сотрудников
    public void getOrganizationUserProgress() {
        // Progress rows are kept as DTOs without a mapper, sorted by full name and wrapped as one
        // observable list for the model.
        Call<List<PolicyUserProgressDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getOrganizationUserProgress(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<List<PolicyUserProgressDto>>() {
            @Override
            public void onResponse(Call<List<PolicyUserProgressDto>> call, Response<List<PolicyUserProgressDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                List<PolicyUserProgressDto> users = response.body();
                // Sorts the response list in place, before it is copied into the observable list.
                users.sort(Comparator.comparing(PolicyUserProgressDto::getFullName));

                model.setUserProgress(FXCollections.observableArrayList(users));
            }

            @Override
            public void onFailure(Call<List<PolicyUserProgressDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Fetches reading progress for one directive and stores it on that directive's view model
     * rather than in the model. A null item sends no request.
     */
    public void updateSelectedDirectiveProgress(DirectiveViewModel item) {
        if (item == null) {
            return;
        }

        Call<List<PolicyProgressDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getDirectiveProgress(model.getSelectedTerminal().getId(), item.getId());
        call.enqueue(new Callback<List<PolicyProgressDto>>() {
            @Override
            public void onResponse(Call<List<PolicyProgressDto>> call, Response<List<PolicyProgressDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<PolicyProgressViewModel> progress = organizationalPolicyMapper.fromPolicyProgressDtoToModel(response.body());
                item.setProgress(progress);
            }

            @Override
            public void onFailure(Call<List<PolicyProgressDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }


    /**
     * Starts eight independent requests one after another. They complete in any order and none
     * waits for another, so each model list fills in as its own response arrives. The terminal and
     * organization must already be selected.
     */
    public void initialize() {
        getLocalDirectives();
        getExternalDirectives();
        getDraftDirectives();

        getDistributionCodeTerminals();
        getDistributionCodes();

        getSeries();
        getCompilations();

        getOrganizationUserProgress();
    }
}
