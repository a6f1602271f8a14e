/*
 * Turns a map from HoldingPermission to its DTO into a HoldingPermissionsViewModel, with one
 * HoldingPermissionViewModel record per entry, keyed by the same permission. The only method has a
 * default body, so the implementation class needs nothing of its own.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.permissions.HoldingPermissionDto;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.HoldingPermissionValues;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionsViewModel;

import java.util.Map;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN
)
public interface HoldingPermissionsMapper {
    HoldingPermissionsMapper INSTANCE = Mappers.getMapper(HoldingPermissionsMapper.class);

    /**
     * Always returns a new model; a null map yields one with no permissions.
     */
    default HoldingPermissionsViewModel fromMapToModel(Map<HoldingPermission, HoldingPermissionDto> source) {
        HoldingPermissionsViewModel model = new HoldingPermissionsViewModel();
        if (source == null) {
            return model;
        }
        for (Map.Entry<HoldingPermission, HoldingPermissionDto> permission : source.entrySet()) {
            HoldingPermissionViewModel record = new HoldingPermissionViewModel();
            record.setPermission(permission.getKey());
            // The DTO carries the value as a string, which HoldingPermissionValues.stringToSet
            // parses into the set stored on the record.
            record.setValue(HoldingPermissionValues.stringToSet(permission.getValue().getValue()));
            // Organizations are copied only when present, so a null in the DTO leaves the record's
            // own default in place.
            if (permission.getValue().getOrganizations() != null) {
                record.setOrganizations(permission.getValue().getOrganizations());
            }
            model.getPermissions().put(permission.getKey(), record);
        }
        return model;
    }
}
