/*
 * Converts terminal levels between the API transfer objects, the view model and the add and edit
 * requests, all through static methods that share no state. Reading from a DTO routes each entry
 * of the single Permission-to-String map into one of three typed maps on the view model. The
 * choice of map depends on the permission's related class. Holding permissions go through
 * HoldingPermissionValues to turn their string form into a set. toEditRequest does the reverse: it
 * flattens the typed maps back into strings and the sets back into one string.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalLevelDtoOld;
import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.HoldingPermissionValues;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.requests.terminal.AddTerminalLevelRequest;
import com.selnenia.goodmanagement.api.requests.terminal.EditTerminalLevelRequest;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TerminalLevelMapperOld {
    /**
     * Copies the scalar fields, then fills the view model's permission maps without clearing them,
     * so entries already in dest stay unless a key repeats. Every record built here is marked as
     * not overridden.
     */
    public static void map(TerminalLevelDtoOld source, TerminalLevelViewModel dest){
        dest.setOrder(source.getOrder());
        dest.setName(source.getName());
        dest.setChartAlignTerminals(source.isChartAlignTerminals());
        dest.setShowPerfectPicture(source.isShowPerfectPicture());
        dest.setShowCKP(source.isShowCKP());

        // Each entry goes into at most one typed map. A permission whose related class is not
        // HierarchyAccess, Boolean or ConfidentialityLevel is skipped.
        for (Map.Entry<Permission,String> permission : source.getPermissions().entrySet()){
            if (permission.getKey().getRelatedClass() == HierarchyAccess.class){
                PermissionViewModel<HierarchyAccess> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // The stored string must name a HierarchyAccess constant exactly, or valueOf fails
                // and the whole mapping stops.
                record.setValue(HierarchyAccess.valueOf(permission.getValue()));
                record.setOverride(false);
                dest.getPermissions().getHierarchyPermissions().put(permission.getKey(),record);
            }
            if (permission.getKey().getRelatedClass() == Boolean.class){
                PermissionViewModel<Boolean> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                // Boolean.valueOf never throws. "TRUE" or "true" gives true, while "yes", "1" or
                // null all give false.
                record.setValue(Boolean.valueOf(permission.getValue()));
                record.setOverride(false);
                dest.getPermissions().getBooleanPermissions().put(permission.getKey(),record);
            }
            if (permission.getKey().getRelatedClass() == ConfidentialityLevel.class){
                PermissionViewModel<ConfidentialityLevel> record = new PermissionViewModel<>();
                record.setPermission(permission.getKey());
                record.setValue(ConfidentialityLevel.valueOf(permission.getValue()));
                record.setOverride(false);
                dest.getPermissions().getConfidentialityPermissions().put(permission.getKey(),record);
            }
        }

        // The value string is parsed into a set, and organizations are copied as they are,
        // including null.
        for (Map.Entry<HoldingPermission,HoldingPermissionDtoOld> permission : source.getHoldingPermissions().entrySet()){
            HoldingPermissionViewModel model = new HoldingPermissionViewModel();
            model.setPermission(permission.getKey());
            model.setValue(HoldingPermissionValues.stringToSet(permission.getValue().getValue()));
            model.setOrganizations(permission.getValue().getOrganizations());
            dest.getHoldingPermissions().getPermissions().put(permission.getKey(),model);
        }
    }

    /**
     * Writes back only the five scalar fields. Permissions and holding permissions on dest are
     * left untouched, and toEditRequest is the path that carries them.
     */
    public static void map(TerminalLevelViewModel source, TerminalLevelDtoOld dest){
        dest.setOrder(source.getOrder());
        dest.setName(source.getName());
        dest.setChartAlignTerminals(source.getChartAlignTerminals());
        dest.setShowCKP(source.getShowCKP());
        dest.setShowPerfectPicture(source.getShowPerfectPicture());
    }

    /**
     * Builds a request holding only permissions: name, order and flags are not set. Because all
     * three typed maps are keyed by Permission, a key present in more than one map ends with the
     * value from the later loop.
     */
    public static EditTerminalLevelRequest toEditRequest(TerminalLevelViewModel model){
        EditTerminalLevelRequest request = new EditTerminalLevelRequest();
        for (Map.Entry<Permission,PermissionViewModel<HierarchyAccess>> permission : model.getPermissions().getHierarchyPermissions().entrySet()){
            // toString on a HierarchyAccess value gives the text that valueOf reads back in map
            // and toModel.
            request.getPermissions().put(permission.getKey(),permission.getValue().getValue().toString());
        }

        for (Map.Entry<Permission,PermissionViewModel<Boolean>> permission : model.getPermissions().getBooleanPermissions().entrySet()){
            // A Boolean record holding true is sent as "true", which Boolean.valueOf turns back
            // into true.
            request.getPermissions().put(permission.getKey(),permission.getValue().getValue().toString());
        }

        for (Map.Entry<Permission,PermissionViewModel<ConfidentialityLevel>> permission : model.getPermissions().getConfidentialityPermissions().entrySet()){
            request.getPermissions().put(permission.getKey(),permission.getValue().getValue().toString());
        }

        // Each holding permission becomes a fresh DTO. setToString is the reverse of the
        // stringToSet used when reading.
        for(Map.Entry<HoldingPermission,HoldingPermissionViewModel> permission : model.getHoldingPermissions().getPermissions().entrySet()) {
            HoldingPermissionDtoOld dto = new HoldingPermissionDtoOld();
            // When the model has no organizations, the DTO keeps whatever its constructor set
            // instead of receiving null.
            if (permission.getValue().getOrganizations() != null)
                dto.setOrganizations(permission.getValue().getOrganizations());
            dto.setValue(HoldingPermissionValues.setToString(permission.getValue().getValue()));
            request.getHoldingPermissions().put(permission.getKey(),dto);
        }
        return request;
    }

    /**
     * Unlike the DTO-to-model map methods, this copy also carries organizationId onto the add
     * request.
     */
    public static void map(TerminalLevelViewModel source,AddTerminalLevelRequest dest){
        dest.setName(source.getName());
        dest.setOrder(source.getOrder());
        dest.setChartAlignTerminals(source.getChartAlignTerminals());
        dest.setShowCKP(source.getShowCKP());
        dest.setShowPerfectPicture(source.getShowPerfectPicture());
        dest.setOrganizationId(source.getOrganizationId());
    }

    /**
     * Appends to dest without clearing it, using the single-object map above. Because of that,
     * organizationId is not set on the new models.
     */
    public static void map(List<TerminalLevelDtoOld> source,List<TerminalLevelViewModel> dest){
        for (TerminalLevelDtoOld dto : source){
            TerminalLevelViewModel model = new TerminalLevelViewModel();
            map(dto,model);
            dest.add(model);
        }
    }

    /**
     * Builds a new model from the DTO. Unlike map, it also copies organizationId, tolerates null
     * permission maps and does not set the override flag on records.
     */
    public static TerminalLevelViewModel toModel(TerminalLevelDtoOld dto){
        TerminalLevelViewModel model = new TerminalLevelViewModel();
        model.setOrder(dto.getOrder());
        model.setShowCKP(dto.isShowCKP());
        model.setShowPerfectPicture(dto.isShowPerfectPicture());
        model.setChartAlignTerminals(dto.isChartAlignTerminals());
        model.setName(dto.getName());
        // The DTO getter named isOrganizationId supplies the organization id.
        model.setOrganizationId(dto.isOrganizationId());
        // A DTO without a permissions map yields a model with empty typed maps rather than
        // failing.
        if (dto.getPermissions() != null) {
            for (Map.Entry<Permission, String> permission : dto.getPermissions().entrySet()) {
                if (permission.getKey().getRelatedClass() == HierarchyAccess.class) {
                    PermissionViewModel<HierarchyAccess> record = new PermissionViewModel<>();
                    record.setPermission(permission.getKey());
                    record.setValue(HierarchyAccess.valueOf(permission.getValue()));
                    model.getPermissions().getHierarchyPermissions().put(permission.getKey(), record);
                }
                if (permission.getKey().getRelatedClass() == Boolean.class) {
                    PermissionViewModel<Boolean> record = new PermissionViewModel<>();
                    record.setPermission(permission.getKey());
                    record.setValue(Boolean.valueOf(permission.getValue()));
                    model.getPermissions().getBooleanPermissions().put(permission.getKey(), record);
                }
                if (permission.getKey().getRelatedClass() == ConfidentialityLevel.class) {
                    PermissionViewModel<ConfidentialityLevel> record = new PermissionViewModel<>();
                    record.setPermission(permission.getKey());
                    record.setValue(ConfidentialityLevel.valueOf(permission.getValue()));
                    model.getPermissions().getConfidentialityPermissions().put(permission.getKey(), record);
                }
            }
        }
        if (dto.getHoldingPermissions() != null){
            for (Map.Entry<HoldingPermission, HoldingPermissionDtoOld> permission : dto.getHoldingPermissions().entrySet()){
                HoldingPermissionViewModel record = new HoldingPermissionViewModel();
                record.setPermission(permission.getKey());
                record.setValue(HoldingPermissionValues.stringToSet(permission.getValue().getValue()));
                // Organizations are copied only when present, so the record keeps its own default
                // otherwise.
                if (permission.getValue().getOrganizations() != null)
                    record.setOrganizations(permission.getValue().getOrganizations());
                model.getHoldingPermissions().getPermissions().put(permission.getKey(),record);
            }
        }
        return model;
    }

    public static List<TerminalLevelViewModel> toModel(List<TerminalLevelDtoOld> listDto){
        // Presizes the result to the input size, and the output keeps the input order one model
        // per DTO.
        List<TerminalLevelViewModel> listModel = new ArrayList<>(listDto.size());
        for (TerminalLevelDtoOld dto : listDto){
            listModel.add(toModel(dto));
        }
        return listModel;
    }
}
