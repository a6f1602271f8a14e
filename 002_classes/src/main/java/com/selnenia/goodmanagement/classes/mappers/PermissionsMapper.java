/*
 * Turns a map of permissions to raw values into a PermissionsViewModel. Each entry becomes a typed
 * PermissionViewModel record, filed in one of three maps chosen by the permission's related class:
 * hierarchy access, boolean or confidentiality level. The two methods share the same dispatch and
 * parsing. They differ only in where the raw string comes from: the TerminalPermissionDto's value,
 * or the map value itself. A null source gives an empty model, and entries of any other related
 * class are left out.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.permissions.TerminalPermissionDto;
import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionsViewModel;

import java.util.Map;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * Класс маппер для разрешений
 *
 */
@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN)
public interface PermissionsMapper {
	/**
	 * Экземпляр маппера
	 *
	 */
    PermissionsMapper INSTANCE = Mappers.getMapper( PermissionsMapper.class );

	/**
	 * Метод мапинга из мапы (разрешение, сущность разрешения) к обсервбл мапе (разрешение, сущность view model разрешения)
	 *
	 * @param source        мапа (разрешение, сущность разрешения)
	 * @return              обсервбл мапа (разрешение, сущность view model разрешения)
	 */
    default PermissionsViewModel fromMapToModel(Map<Permission, TerminalPermissionDto> source) {
        // A new model is created on every call, so callers always get a non-null, possibly empty
        // result and never share maps between calls.
        PermissionsViewModel model = new PermissionsViewModel();
        if (source == null) {
            return model;
        }
        for (Map.Entry<Permission, TerminalPermissionDto> permission : source.entrySet()) {
            // Class objects are compared by identity, and the three checks are separate ifs; a key
            // whose related class matches none of them is dropped without error.
            if (permission.getKey().getRelatedClass() == HierarchyAccess.class) {
                PermissionViewModel<HierarchyAccess> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // HierarchyAccess.valueOf needs the exact constant name, so a misspelled or
                // differently cased string throws IllegalArgumentException. A null DTO or null
                // value throws NullPointerException. Either way the whole mapping is aborted and
                // no partial model is returned.
                record.setValue(HierarchyAccess.valueOf(permission.getValue().getValue()));
                model.getHierarchyPermissions().put(permission.getKey(), record);
            }
            if (permission.getKey().getRelatedClass() == Boolean.class) {
                PermissionViewModel<Boolean> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // Boolean.valueOf never throws: "true" in any letter case gives true, while "yes",
                // "1" or null all give false.
                record.setValue(Boolean.valueOf(permission.getValue().getValue()));
                model.getBooleanPermissions().put(permission.getKey(), record);
            }
            if (permission.getKey().getRelatedClass() == ConfidentialityLevel.class) {
                PermissionViewModel<ConfidentialityLevel> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // Same parsing rule as for hierarchy access: the string must name a
                // ConfidentialityLevel constant exactly.
                record.setValue(ConfidentialityLevel.valueOf(permission.getValue().getValue()));
                model.getConfidentialityPermissions().put(permission.getKey(), record);
            }
        }
        return model;
    }

	/**
	 * Метод мапинга из мапы (разрешение, значение разрешения) к обсервбл мапе (разрешение, сущность view model разрешения)
	 *
	 * @param source        мапа (разрешение, значение разрешения)
	 * @return              обсервбл мапа (разрешение, сущность view model разрешения)
	 */
    default PermissionsViewModel fromStringMapToModel(Map<Permission, String> source) {
        PermissionsViewModel model = new PermissionsViewModel();
        if (source == null) {
            return model;
        }
        for (Map.Entry<Permission, String> permission : source.entrySet()) {
            if (permission.getKey().getRelatedClass() == HierarchyAccess.class) {
                PermissionViewModel<HierarchyAccess> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // Here the map value is the raw string itself, so a null value passed to valueOf
                // throws NullPointerException.
                record.setValue(HierarchyAccess.valueOf(permission.getValue()));
                model.getHierarchyPermissions().put(permission.getKey(), record);
            }
            if (permission.getKey().getRelatedClass() == Boolean.class) {
                PermissionViewModel<Boolean> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // A null or unrecognised string becomes false here rather than failing the
                // mapping.
                record.setValue(Boolean.valueOf(permission.getValue()));
                model.getBooleanPermissions().put(permission.getKey(), record);
            }
            if (permission.getKey().getRelatedClass() == ConfidentialityLevel.class) {
                PermissionViewModel<ConfidentialityLevel> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                record.setValue(ConfidentialityLevel.valueOf(permission.getValue()));
                model.getConfidentialityPermissions().put(permission.getKey(), record);
            }
        }
        return model;
    }


}
