/*
 * Turns public terminal DTOs into minimal organization view models that hold only an id and a
 * name. It works on a single DTO or on a whole list, keeping the input order.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.terminal.TerminalPublicDtoOld;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;

import java.util.ArrayList;
import java.util.List;

public class PublicMapperOld {
    public static List<OrganizationViewModel> toOrganizationModel(List<TerminalPublicDtoOld> listDto) {
        ArrayList<OrganizationViewModel> listModel = new ArrayList<>(listDto.size());
        for (TerminalPublicDtoOld dto: listDto) {
            listModel.add(toOrganizationModel(dto));
        }
        return listModel;
    }

    /**
     * No parent, color, settings or children are set, so those fields keep the model's defaults.
     */
    public static OrganizationViewModel toOrganizationModel(TerminalPublicDtoOld dto) {
        OrganizationViewModel organization = new OrganizationViewModel();
        organization.setId(dto.getId());
        organization.setName(dto.getName());
        return organization;
    }
}
