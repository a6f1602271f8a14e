/*
 * Copies organization settings from a DTO into one of three targets: a fresh view model, an
 * existing view model, or the application-wide OrganizationSettings object. For the view models,
 * minute counts become CommunicationTimeSpan values and the end-of-week time is cut at its last
 * colon. The application settings receive the raw values unchanged.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.organizationsettings.OrganizationSettingsDtoOld;
import com.selnenia.goodmanagement.classes.application.OrganizationSettings;
import com.selnenia.goodmanagement.classes.models.CommunicationTimeSpan;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;

public class OrganizationSettingsMapperOld {
    /**
     * Builds a new model. Unlike the in-place overload, it also copies the Yandex Disk flag, and
     * it leaves the end-of-week time unset when the DTO has none.
     */
    public static OrganizationSettingsViewModel toModel(OrganizationSettingsDtoOld dto){
        OrganizationSettingsViewModel model = new OrganizationSettingsViewModel();
        model.setTerminalId(dto.getTerminalId());
        model.setDateDisplayFormat(dto.getDateDisplayFormat());
        // A missing duration becomes an empty CommunicationTimeSpan rather than null, so the model
        // always holds a span.
        if (dto.getDocumentBecomesOutdatedAfter() != null){
            model.setDocumentBecomesOutdatedAfter(CommunicationTimeSpan.fromMinutes(dto.getDocumentBecomesOutdatedAfter()));
        } else {
            model.setDocumentBecomesOutdatedAfter(new CommunicationTimeSpan());
        }
        if (dto.getDocumentBecomesUrgentAfter() != null){
            model.setDocumentBecomesUrgentAfter(CommunicationTimeSpan.fromMinutes(dto.getDocumentBecomesUrgentAfter()));
        } else {
            model.setDocumentBecomesUrgentAfter(new CommunicationTimeSpan());
        }
        model.setEndOfWeekDay(dto.getEndOfWeekDay());
        model.setYandexDiskAttached(dto.isYandexDiskAttached());
        // Drops everything from the last colon on, so 18:30:00 becomes 18:30. A value with no
        // colon makes substring throw, because lastIndexOf then returns -1.
        if (dto.getEndOfWeekTime() != null) model.setEndOfWeekTime(dto.getEndOfWeekTime().substring(
                0, dto.getEndOfWeekTime().lastIndexOf(":")));
        return model;
    }

    /**
     * Updates an existing model in place and does nothing for a null DTO. The Yandex Disk flag is
     * left untouched.
     */
    public static void toModel(OrganizationSettingsDtoOld dto, OrganizationSettingsViewModel model){
        if (dto == null) return;
        model.setTerminalId(dto.getTerminalId());
        model.setDateDisplayFormat(dto.getDateDisplayFormat());
        if (dto.getDocumentBecomesOutdatedAfter() != null){
            model.setDocumentBecomesOutdatedAfter(CommunicationTimeSpan.fromMinutes(dto.getDocumentBecomesOutdatedAfter()));
        } else {
            model.setDocumentBecomesOutdatedAfter(new CommunicationTimeSpan());
        }
        if (dto.getDocumentBecomesUrgentAfter() != null){
            model.setDocumentBecomesUrgentAfter(CommunicationTimeSpan.fromMinutes(dto.getDocumentBecomesUrgentAfter()));
        } else {
            model.setDocumentBecomesUrgentAfter(new CommunicationTimeSpan());
        }
        model.setEndOfWeekDay(dto.getEndOfWeekDay());
        // Same trimming as the other overload, but a missing time clears the field to an empty
        // string, so text from an earlier load does not remain.
        if (dto.getEndOfWeekTime() != null) model.setEndOfWeekTime(dto.getEndOfWeekTime().substring(
                0, dto.getEndOfWeekTime().lastIndexOf(":")));
        else model.setEndOfWeekTime("");
    }

    /**
     * Stores the DTO values as they are: durations stay as minute counts and the end-of-week time
     * keeps its seconds. A null DTO leaves the settings untouched.
     */
    public static void toAppProperties(OrganizationSettingsDtoOld dto, OrganizationSettings settings){
        if (dto == null) return;
        settings.setTerminalId(dto.getTerminalId());
        settings.setDocumentBecomesOutdatedAfter(dto.getDocumentBecomesOutdatedAfter());
        settings.setDocumentBecomesUrgentAfter(dto.getDocumentBecomesUrgentAfter());
        settings.setEndOfWeekDay(dto.getEndOfWeekDay());
        settings.setEndOfWeekTime(dto.getEndOfWeekTime());
        settings.setDateDisplayFormat(dto.getDateDisplayFormat());
    }
}
