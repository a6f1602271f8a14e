/*
 * Maps organizational policy collection DTOs to view models, one at a time or as a list in input
 * order. It also turns a view model back into a save request that refers to its directives by id.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.OrgpolicyCollectionDtoOld;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveCollectionRequest;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OrgpolicyCollectionMapperOld {
    /**
     * Only the id, name and type are copied. Directives are not mapped from the DTO.
     */
    public static OrgpolicyCollectionViewModel toModel(OrgpolicyCollectionDtoOld dto) {
        OrgpolicyCollectionViewModel model = new OrgpolicyCollectionViewModel();
        model.setId(dto.getId());
        model.setName(dto.getName());
        model.setType(dto.getType());
        return model;
    }

    public static List<OrgpolicyCollectionViewModel> toModel(List<OrgpolicyCollectionDtoOld> dtoList) {
        List<OrgpolicyCollectionViewModel> modelList = new ArrayList<>(dtoList.size());
        for (OrgpolicyCollectionDtoOld dto : dtoList) {
            modelList.add(toModel(dto));
        }
        return modelList;
    }

    /**
     * Directives are sent as a list of their ids, in model order. When the model has no directive
     * list, the request's directives are left unset.
     */
    public static SaveCollectionRequest toSaveRequest(OrgpolicyCollectionViewModel model) {
        SaveCollectionRequest request = new SaveCollectionRequest();
        request.setId(model.getId());
        request.setType(model.getType());
        request.setName(model.getName());
        if (model.getDirectives() != null) {
            request.setDirectives(model.getDirectives().stream()
                    .map(DirectiveViewModel::getId).collect(Collectors.toList()));
        }
        return request;
    }
}
