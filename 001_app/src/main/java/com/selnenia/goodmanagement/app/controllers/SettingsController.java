/*
 * Loads, edits and saves an organization's settings, and opens related external pages and windows.
 * The shared SettingsModel receives the results, errors and the save-required flag. Server calls
 * are asynchronous Retrofit requests keyed by the model's selected terminal and the application
 * user's organization terminal. A successful load stores the mapped settings, and a successful
 * save clears the save-required flag. Any error response or failure is written to the model's
 * exception message. The Yandex integration opens in the system browser, while communication
 * management opens in a window kept by WindowManager.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsDto;
import com.selnenia.goodmanagement.api.enums.DateDisplayFormat;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.api.helpers.ApiHelper;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.app.models.SettingsModel;
import com.selnenia.goodmanagement.app.tools.AppPreferences;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.helpers.ApplicationPropertiesHelper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationSettingsMapper;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;

import java.awt.Desktop;
import java.net.URI;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsController {

  private final SettingsModel model;
  private final OrganizationSettingsMapper organizationSettingsMapper = (OrganizationSettingsMapper) MapperFactory.getInstance()
      .getMapper(OrganizationSettingsMapper.class);


  public SettingsController(SettingsModel model) {
    this.model = model;
  }

  /**
   * Copies the given organizations into a new observable list before storing it in the model.
   */
  public void updateOrganizations(List<OrganizationViewModel> value) {
    ObservableList<OrganizationViewModel> organizations = FXCollections.observableArrayList(value);
    model.setOrganizations(organizations);
  }

  public void loadOrganizationSettings() {
    Call<OrganizationSettingsDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
        .getOrganizationSettings(model.getSelectedTerminal().getId(),
            ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId());
    call.enqueue(new Callback<OrganizationSettingsDto>() {
      @Override
      public void onResponse(Call<OrganizationSettingsDto> call,
                             Response<OrganizationSettingsDto> response) {
        if (!response.isSuccessful()) {
          model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
          return;
        }

        OrganizationSettingsViewModel settings =
            organizationSettingsMapper.fromOrganizationSettingsDtoToModel(response.body());
        model.setSettings(settings);
      }

      @Override
      public void onFailure(Call<OrganizationSettingsDto> call, Throwable t) {
        LogManager.error(t);
        model.setExceptionMessage(t.getMessage());
      }
    });
  }

  /**
   * The three regular and three urgent values arrive as strings and are turned into whole minutes.
   * A blank or non-numeric value makes Integer.parseInt throw NumberFormatException before any
   * request is sent.
   */
  public void saveSettings(
      WeekDay endOfWeek, String endOfDay, DateDisplayFormat displayFormat, String daysRegular, String hoursRegular,
      String minutesRegular, String daysUrgent, String hoursUrgent, String minutesUrgent) {
    OrganizationSettingsDto dto = new OrganizationSettingsDto();
    dto.setEndOfWeekDay(endOfWeek);
    dto.setEndOfWeekTime(endOfDay);
    dto.setDateDisplayFormat(displayFormat);
    // Total minutes = days*1440 + hours*60 + minutes; for example, 1 day, 2 hours and 30 minutes
    // gives 1440 + 120 + 30 = 1590.
    dto.setDocumentBecomesOutdatedAfter(
        Integer.parseInt(daysRegular) * 60 * 24 + Integer.parseInt(hoursRegular) * 60 +
            Integer.parseInt(minutesRegular));
    dto.setDocumentBecomesUrgentAfter(
        Integer.parseInt(daysUrgent) * 60 * 24 + Integer.parseInt(hoursUrgent) * 60 +
            Integer.parseInt(minutesUrgent));

    Call<Integer> call = GoodManagementApi.getInstance().getGoodManagementApi()
        .editOrganizationSettings(model.getSelectedTerminal().getId(),
            ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId(), dto);
    call.enqueue(new Callback<Integer>() {
      @Override
      public void onResponse(Call<Integer> call, Response<Integer> response) {
        if (!response.isSuccessful()) {
          model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
          return;
        }

        // Only a successful response clears the flag; after an error response or a failure it
        // keeps its value.
        model.setSaveRequired(false);
      }

      @Override
      public void onFailure(Call<Integer> call, Throwable t) {
        LogManager.error(t);
        model.setExceptionMessage(t.getMessage());
      }
    });
  }

  public void openYandexIntegration() {
    // Builds a Yandex OAuth authorize URL whose redirect goes to the API base endpoint plus
    // integration/yandex. Its state packs the tenant, user, organization and selected role ids as
    // semicolon-separated key=value pairs.
    String url = String.format(
        "https://oauth.yandex.ru/authorize?response_type=code&client_id=%s&redirect_uri=%s&state=%s&force_confirm=yes",
        "YOUR_YANDEX_CLIENT_ID", ApiHelper.getInstance().getBaseEndpoint() + "integration/yandex",
        String.format("tenant=%s;user=%s;org=%s;terminal=%s", AppPreferences.getString("TENANT_ID"),
            ApplicationProperties.getApplicationUser().getId(),
            ApplicationPropertiesHelper.getApplicationUserOrganization().getId(),
            ApplicationPropertiesHelper.getApplicationUserSelectedRole().getId()));
    openInExternalBrowser(url);
  }

  public void openCommunicationManagement() {
    // The window is created once, with the terminals, selected terminal and organizations known at
    // that moment; later calls reuse it and pass only the current selected terminal to show.
    if (WindowManager.getInstance().getCommunicationManagement() == null) {
      WindowManager.getInstance().createCommunicationManagement(model.getUserTerminals(), model.getSelectedTerminal(),
          model.getOrganizations());
    }

    WindowManager.getInstance().getCommunicationManagement().show(model.getSelectedTerminal());
  }

  /**
   * Opens the URL with java.awt.Desktop when it is supported. Otherwise it runs open on macOS or
   * xdg-open on Linux or Unix, and does nothing on any other system. Any exception is logged and
   * not rethrown, so the caller gets no sign of failure.
   */
  private void openInExternalBrowser(String url) {
    try {
      // 1. Используем стандартный способ Java
      if (Desktop.isDesktopSupported()) {
        Desktop desktop = Desktop.getDesktop();
        desktop.browse(new URI(url));
      } else {
        // 2. Запасной вариант через системную команду
        String os = System.getProperty("os.name").toLowerCase();
        Runtime rt = Runtime.getRuntime();
        if (os.contains("mac")) {
          rt.exec(new String[] {"open", url});
        } else if (os.contains("nix") || os.contains("nux")) {
          rt.exec(new String[] {"xdg-open", url});
        }
      }
    } catch (Exception e) {
      LogManager.error(e);
    }
  }

  public void initialize() {
    loadOrganizationSettings();
  }
}
