/*
 * Loads and updates the directives shown in an employee's personal folder through asynchronous
 * Retrofit calls, each keyed by the id of the model's selected terminal. Each request is enqueued.
 * Its callback either writes a result into the shared PersonalFolderModel or puts the server's
 * error text, or the logged exception's message, into the model's exception message. The list is
 * loaded first through initialize. A directive from it can then be filled in with its full content
 * by updateSelectedDirective, and finishDirective records on the server that it was read.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveFullDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.EmployeeWorkingFolderDto;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.app.models.PersonalFolderModel;
import com.selnenia.goodmanagement.classes.mappers.DirectiveMapper;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalFolderController {
  private final PersonalFolderModel model;
  /**
   * Taken once from the shared MapperFactory and cast to its concrete type; every callback uses it
   * to turn DTOs into DirectiveViewModel objects.
   */
  private final DirectiveMapper directiveMapper = (DirectiveMapper) MapperFactory.getInstance()
      .getMapper(DirectiveMapper.class);

  public PersonalFolderController(PersonalFolderModel model) {
    this.model = model;
  }

  public void getDirectives() {
    Call<List<DirectivePreviewDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
        .getPersonalFolder(model.getSelectedTerminal().getId(), model.getSelectedTerminal().getId());
    call.enqueue(new Callback<List<DirectivePreviewDto>>() {
      @Override
      public void onResponse(Call<List<DirectivePreviewDto>> call,
                             Response<List<DirectivePreviewDto>> response) {
        if (!response.isSuccessful()) {
          model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
          return;
        }

        // Orders the mapped previews by title, so titles "B" and "A" come out as "A", "B". The
        // sorted result is then copied into a new observable list before it reaches the model.
        ObservableList<DirectiveViewModel> directives = directiveMapper.fromDirectivePreviewDtoToModel(response.body())
            .sorted(Comparator.comparing(DirectiveViewModel::getTitle));

        model.setDirectives(FXCollections.observableArrayList(directives));
      }

      @Override
      public void onFailure(Call<List<DirectivePreviewDto>> call, Throwable t) {
        LogManager.error(t);
        model.setExceptionMessage(t.getMessage());
      }
    });
  }

  public void getDirectivesV2() {
    Call<EmployeeWorkingFolderDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
        .getEmployeeWorkingFolder(model.getSelectedTerminal().getId(), model.getSelectedTerminal().getId());
    call.enqueue(new Callback<EmployeeWorkingFolderDto>() {
      @Override
      public void onResponse(Call<EmployeeWorkingFolderDto> call, Response<EmployeeWorkingFolderDto> response) {
        if (!response.isSuccessful()) {
          model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
          return;
        }

        // Orders by type first and, within one type, by number: two directives of the same type
        // numbered 3 and 1 end up as 1, 3. The cast selects the key-extractor overload of
        // thenComparing.
        ObservableList<DirectiveViewModel> directives =
            directiveMapper.fromDirectiveEmployeeDtoToModel(response.body().getDirectives())
                .sorted(Comparator.comparing(DirectiveViewModel::getType)
                    .thenComparing((Function<DirectiveViewModel, Integer>) DirectiveViewModel::getNumber));

        model.setDirectives(FXCollections.observableArrayList(directives));
      }

      @Override
      public void onFailure(Call<EmployeeWorkingFolderDto> call, Throwable t) {
        LogManager.error(t);
        model.setExceptionMessage(t.getMessage());
      }
    });
  }

  /**
   * Fills in an existing list item with the body, versions and series of the full directive
   * fetched by the item's id; a null item returns at once without any request.
   */
  public void updateSelectedDirective(DirectiveViewModel item) {
    if (item == null) {
      return;
    }

    Call<DirectiveFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
        .getDirective(model.getSelectedTerminal().getId(), item.getId());
    call.enqueue(new Callback<DirectiveFullDto>() {
      @Override
      public void onResponse(Call<DirectiveFullDto> call, Response<DirectiveFullDto> response) {
        if (!response.isSuccessful()) {
          model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
          return;
        }

        DirectiveViewModel full = directiveMapper.toModel(response.body());
        // The three fields are copied onto the same item object rather than replacing it, so
        // whatever already holds the item sees the new content; the copy runs on the JavaFX
        // application thread.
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

  /**
   * Sends the read confirmation and sets the directive's read flag locally only after a successful
   * response; on an error response or a failure the flag keeps its old value.
   */
  public void finishDirective(DirectiveViewModel directive) {
    Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
        .confirmDirectiveRead(model.getSelectedTerminal().getId(), directive.getId());
    call.enqueue(new Callback<Void>() {
      @Override
      public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
        if (!response.isSuccessful()) {
          model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
          return;
        }

        Platform.runLater(() -> directive.setRead(true));
      }

      @Override
      public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
        LogManager.error(t);
        model.setExceptionMessage(t.getMessage());
      }
    });
  }

  /**
   * Loads the folder through the variant sorted by type and number, not through the title-sorted
   * getDirectives.
   */
  public void initialize() {
    getDirectivesV2();
  }
}
