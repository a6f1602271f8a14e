/*
 * Implements the organization-settings conversions by copying fields. Each single-object method
 * returns null for a null DTO; otherwise it builds a fresh target and fills it. Each list method
 * maps element by element through the matching single-object method. The view-model path converts
 * minute counts and trims the time with the interface's default helpers, while the
 * application-model path copies raw values. Statistics DTOs carry only the terminal id and the
 * end-of-week day across.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsDto;
import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsStatisticsDto;
import com.selnenia.goodmanagement.classes.application.OrganizationSettings;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;

import java.util.ArrayList;
import java.util.List;

public class OrganizationSettingsMapperImpl implements OrganizationSettingsMapper {

    @Override
    public OrganizationSettingsViewModel fromOrganizationSettingsDtoToModel(OrganizationSettingsDto dto) {
        if ( dto == null ) {
            return null;
        }

        OrganizationSettingsViewModel organizationSettingsViewModel = new OrganizationSettingsViewModel();

        organizationSettingsViewModel.setTerminalId( dto.getTerminalId() );
        organizationSettingsViewModel.setEndOfWeekDay( dto.getEndOfWeekDay() );
        // Null minutes give a default-constructed span instead of a null field.
        organizationSettingsViewModel.setDocumentBecomesUrgentAfter(
                fromIntegerToCommunicationTimeSpan( dto.getDocumentBecomesUrgentAfter() ) );
        organizationSettingsViewModel.setDocumentBecomesOutdatedAfter(
                fromIntegerToCommunicationTimeSpan( dto.getDocumentBecomesOutdatedAfter() ) );
        organizationSettingsViewModel.setDateDisplayFormat( dto.getDateDisplayFormat() );
        organizationSettingsViewModel.setYandexDiskAttached( dto.isYandexDiskAttached() );
        // Applies the trimming declared on the interface mapping, for example "17:45:00" to
        // "17:45".
        organizationSettingsViewModel.setEndOfWeekTime( mapTime( dto.getEndOfWeekTime() ) );

        return organizationSettingsViewModel;
    }

    @Override
    public OrganizationSettingsViewModel fromOrganizationSettingsStatisticsDtoToModel(
            OrganizationSettingsStatisticsDto dto
    ) {
        if ( dto == null ) {
            return null;
        }

        OrganizationSettingsViewModel organizationSettingsViewModel = new OrganizationSettingsViewModel();

        // Only the terminal id and the end-of-week day are copied. Every other view-model property
        // keeps whatever the no-arg constructor set.
        organizationSettingsViewModel.setTerminalId( dto.getTerminalId() );
        organizationSettingsViewModel.setEndOfWeekDay( dto.getEndOfWeekDay() );

        return organizationSettingsViewModel;
    }

    @Override
    public OrganizationSettings fromOrganizationSettingsDtoToAppModel(OrganizationSettingsDto dto) {
        if ( dto == null ) {
            return null;
        }

        OrganizationSettings organizationSettings = new OrganizationSettings();

        organizationSettings.setTerminalId( dto.getTerminalId() );
        organizationSettings.setEndOfWeekDay( dto.getEndOfWeekDay() );
        // Unlike the view-model path, the time keeps its full form and the two thresholds stay as
        // the DTO's Integer minute values, nulls included.
        organizationSettings.setEndOfWeekTime( dto.getEndOfWeekTime() );
        organizationSettings.setDocumentBecomesUrgentAfter( dto.getDocumentBecomesUrgentAfter() );
        organizationSettings.setDocumentBecomesOutdatedAfter( dto.getDocumentBecomesOutdatedAfter() );
        organizationSettings.setDateDisplayFormat( dto.getDateDisplayFormat() );
        organizationSettings.setYandexDiskAttached( dto.isYandexDiskAttached() );

        return organizationSettings;
    }

    @Override
    public OrganizationSettings fromOrganizationSettingsStatisticsDtoToAppModel(
            OrganizationSettingsStatisticsDto dto
    ) {
        if ( dto == null ) {
            return null;
        }

        OrganizationSettings organizationSettings = new OrganizationSettings();

        // As with the statistics view model, the remaining application-model fields stay at their
        // constructor values.
        organizationSettings.setTerminalId( dto.getTerminalId() );
        organizationSettings.setEndOfWeekDay( dto.getEndOfWeekDay() );

        return organizationSettings;
    }

    @Override
    public List<OrganizationSettingsViewModel> fromOrganizationSettingsDtoToModel(List<OrganizationSettingsDto> dto) {
        // A null list maps to null rather than to an empty list.
        if ( dto == null ) {
            return null;
        }

        // Sized to the input. Order is kept, and a null element becomes a null entry because the
        // single-object overload returns null for it.
        List<OrganizationSettingsViewModel> list = new ArrayList<OrganizationSettingsViewModel>( dto.size() );
        for ( OrganizationSettingsDto organizationSettingsDto : dto ) {
            list.add( fromOrganizationSettingsDtoToModel( organizationSettingsDto ) );
        }

        return list;
    }

    @Override
    public List<OrganizationSettingsViewModel> fromOrganizationSettingsStatisticsDtoToModel(
            List<OrganizationSettingsStatisticsDto> dto
    ) {
        // Same shape as the plain-DTO list method: null in gives null out, and there is one entry
        // per element in the same order.
        if ( dto == null ) {
            return null;
        }

        List<OrganizationSettingsViewModel> list = new ArrayList<OrganizationSettingsViewModel>( dto.size() );
        for ( OrganizationSettingsStatisticsDto organizationSettingsStatisticsDto : dto ) {
            list.add( fromOrganizationSettingsStatisticsDtoToModel( organizationSettingsStatisticsDto ) );
        }

        return list;
    }
}
