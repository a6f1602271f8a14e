/*
 * Fills existing application objects from their DTOs: the signed-in user's identity, organization
 * terminal, role terminals with their permissions, and holding structures. The user mapping
 * delegates the organization terminal and each role terminal to the other two overloads. It builds
 * holdings inline, including weekend changes and hierarchy level. Everything is written into
 * caller-supplied objects. List entries are appended to whatever those objects already hold, so
 * mapping into an already filled user adds to the existing role terminals and holdings.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.application.ApplicationOrganizationTerminalDtoOld;
import com.selnenia.goodmanagement.api.contracts.application.ApplicationTerminalDtoOld;
import com.selnenia.goodmanagement.api.contracts.application.ApplicationUserDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationschema.HoldingStructureDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationschema.WeekendChangesDtoOld;
import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.HoldingPermissionValues;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.classes.HoldingLevel;
import com.selnenia.goodmanagement.classes.application.ApplicationOrganization;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.models.HoldingStructure;
import com.selnenia.goodmanagement.classes.models.WeekendChange;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;

import org.jetbrains.annotations.NotNull;

public class AppDataMapperOld {

    public static void map(@NotNull ApplicationUserDtoOld source, @NotNull ApplicationUser dest) {
        dest.setId(source.getId());
        dest.setFirstName(source.getFirstName());
        dest.setLastName(source.getLastName());
        dest.setMiddleName(source.getMiddleName());

        ApplicationOrganizationTerminalDtoOld organizationTerminalDto = source.getOrganizationTerminal();
        // A present organization terminal always replaces the current one with a newly mapped
        // object. An absent one leaves dest's current value as it is.
        if (organizationTerminalDto != null) {
            dest.setOrganizationTerminal(new ApplicationOrganization());
            map(organizationTerminalDto, dest.getOrganizationTerminal());
        }

        List<ApplicationTerminalDtoOld> roleTerminals = source.getRoleTerminals();
        // The list is created only when missing, so the loop below can append to it.
        if (dest.getRoleTerminals() == null) {
            dest.setRoleTerminals(new ArrayList<>());
        }
        // A null or empty DTO list adds nothing but still leaves dest with a non-null list.
        if (roleTerminals != null && !roleTerminals.isEmpty()) {
            for (ApplicationTerminalDtoOld roleTerminalDto : roleTerminals) {
                ApplicationTerminal roleTerminal = new ApplicationTerminal();
                map(roleTerminalDto, roleTerminal);
                dest.getRoleTerminals().add(roleTerminal);
            }
        }

        List<HoldingStructureDtoOld> holdings = source.getHoldings();
        if (dest.getHoldings() == null) {
            dest.setHoldings(new ArrayList<>());
        }
        if (holdings != null && !holdings.isEmpty()) {
            for (HoldingStructureDtoOld dto : holdings) {
                HoldingStructure holdingStructure = new HoldingStructure();
                holdingStructure.setId(dto.getId());
                holdingStructure.setParentId(dto.getParentId());
                // Weekend changes are set only when the DTO carries them. Otherwise the holding
                // keeps its default value. Each day value goes through WeekDay.convertToDayOfWeek.
                if (dto.getWeekendChanges() != null) {
                    ArrayList<WeekendChange> weekendChanges = new ArrayList<>();
                    for (WeekendChangesDtoOld change : dto.getWeekendChanges()) {
                        WeekendChange model = new WeekendChange();
                        model.setFrom(change.getFrom());
                        model.setDay(WeekDay.convertToDayOfWeek(change.getDay()));
                        weekendChanges.add(model);
                    }
                    holdingStructure.setWeekendChanges(FXCollections.observableArrayList(weekendChanges));
                }
                // Every holding gets a level object. When the DTO has no level it is an empty
                // HoldingLevel with default id, name and order.
                HoldingLevel level = new HoldingLevel();
                if (dto.getLevel() != null) {
                    level.setId(dto.getLevel().getId());
                    level.setName(dto.getLevel().getName());
                    level.setOrder(dto.getLevel().getOrder());
                }
                holdingStructure.setLevel(level);
                dest.getHoldings().add(holdingStructure);
            }
        }
    }

    /**
     * Copies four fields one to one, including the integration settings value as given.
     */
    public static void map(@NotNull ApplicationOrganizationTerminalDtoOld source, @NotNull ApplicationOrganization dest) {
        dest.setId(source.getId());
        dest.setSubUnitName(source.getSubUnitName());
        dest.setIntegrationSettings(source.getIntegrationSettings());
        dest.setHeadTerminalId(source.getHeadTerminalId());
    }

    /**
     * Copies id and name, then sorts each permission entry into one of three typed maps according
     * to the key's related class. Keys with any other related class are dropped.
     * source.getPermissions(), source.getHoldingPermissions(), dest.getPermissions() and
     * dest.getHoldingPermissions() must all be non-null.
     */
    public static void map(@NotNull ApplicationTerminalDtoOld source, @NotNull ApplicationTerminal dest) {
        dest.setId(source.getId());
        dest.setName(source.getName());
        for (Map.Entry<Permission, String> permission : source.getPermissions().entrySet()) {
            if (permission.getKey().getRelatedClass() == HierarchyAccess.class) {
                PermissionViewModel<HierarchyAccess> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // Enum.valueOf needs the exact constant name and throws IllegalArgumentException
                // for any other string, which aborts the whole mapping.
                record.setValue(HierarchyAccess.valueOf(permission.getValue()));
                dest.getPermissions().getHierarchyPermissions().put(permission.getKey(), record);
            }
            if (permission.getKey().getRelatedClass() == Boolean.class) {
                PermissionViewModel<Boolean> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // Boolean.valueOf yields true only for "true" in any letter case. Every other
                // string, including null, yields false.
                record.setValue(Boolean.valueOf(permission.getValue()));
                dest.getPermissions().getBooleanPermissions().put(permission.getKey(), record);
            }
            if (permission.getKey().getRelatedClass() == ConfidentialityLevel.class) {
                PermissionViewModel<ConfidentialityLevel> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                record.setValue(ConfidentialityLevel.valueOf(permission.getValue()));
                dest.getPermissions().getConfidentialityPermissions().put(permission.getKey(), record);
            }
        }
        // The stored string value becomes a set through HoldingPermissionValues.stringToSet. A key
        // that is already present is overwritten by put.
        for (Map.Entry<HoldingPermission, HoldingPermissionDtoOld> permission : source.getHoldingPermissions().entrySet()) {
            HoldingPermissionViewModel permissionViewModel = new HoldingPermissionViewModel();
            permissionViewModel.setValue(HoldingPermissionValues.stringToSet(permission.getValue().getValue()));
            permissionViewModel.setOverride(permission.getValue().getOverriden());
            permissionViewModel.setOrganizations(permission.getValue().getOrganizations());
            dest.getHoldingPermissions().getPermissions().put(permission.getKey(), permissionViewModel);
        }
    }
}
