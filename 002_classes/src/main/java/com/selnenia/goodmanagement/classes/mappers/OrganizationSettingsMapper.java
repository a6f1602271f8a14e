/*
 * Declares conversions from organization-settings DTOs to the view model and the application
 * model, for single objects and lists. INSTANCE comes from Mappers.getMapper, which loads the
 * implementing class. The two default methods are helpers that the implementation calls while
 * copying fields: minute counts become CommunicationTimeSpan objects, and the end-of-week time
 * loses its last colon-separated part.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsDto;
import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsStatisticsDto;
import com.selnenia.goodmanagement.classes.application.OrganizationSettings;
import com.selnenia.goodmanagement.classes.models.CommunicationTimeSpan;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * Target properties with no source are skipped silently, while source properties left unused only
 * raise a build warning.
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE, unmappedSourcePolicy = ReportingPolicy.WARN)
public interface OrganizationSettingsMapper {
  OrganizationSettingsMapper INSTANCE = Mappers.getMapper(OrganizationSettingsMapper.class);

  List<OrganizationSettingsViewModel> fromOrganizationSettingsDtoToModel(List<OrganizationSettingsDto> dto);

  /**
   * The end-of-week time goes through mapTime instead of a plain copy.
   */
  @Mapping(target = "endOfWeekTime", expression = "java(mapTime(source.getEndOfWeekTime()))")
  OrganizationSettingsViewModel fromOrganizationSettingsDtoToModel(OrganizationSettingsDto source);

  OrganizationSettings fromOrganizationSettingsDtoToAppModel(OrganizationSettingsDto dto);

  List<OrganizationSettingsViewModel> fromOrganizationSettingsStatisticsDtoToModel(
          List<OrganizationSettingsStatisticsDto> dto);

  OrganizationSettings fromOrganizationSettingsStatisticsDtoToAppModel(
          OrganizationSettingsStatisticsDto dto);

  OrganizationSettingsViewModel fromOrganizationSettingsStatisticsDtoToModel(
          OrganizationSettingsStatisticsDto dto);

  default CommunicationTimeSpan fromIntegerToCommunicationTimeSpan(Integer minutes) {
    return minutes != null ? CommunicationTimeSpan.fromMinutes(minutes) : new CommunicationTimeSpan();
  }

  /**
   * Cuts at the last colon, so "18:30:00" becomes "18:30". Null yields the empty result, and a
   * non-null value needs at least one colon.
   */
  @Named("OrganizationSettingsMapTime")
  default String mapTime(String time) {
    return time == null ? "" : time.substring(0, time.lastIndexOf(":"));
  }

}
