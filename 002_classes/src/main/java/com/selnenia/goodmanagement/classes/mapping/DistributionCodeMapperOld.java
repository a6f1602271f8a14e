/*
 * Converts distribution codes between old DTOs and view models: toModel reads a code with its
 * organization id and distribution rules, and mapToSaveRequest builds the save request from a
 * model. Rules consist of one organization rule, with a type and targets, and one terminal rule
 * that also carries ancestor and descendant flags plus include and exclude lists. The private
 * helpers convert each rule in each direction; reading skips null parts, and writing converts
 * every part unchecked. Nothing is kept between calls.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.DistributionCodeDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.DistributionRulesDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.OrganizationRuleDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.TerminalRuleDtoOld;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveDistributionCodeRequest;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionRulesViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrganizationRuleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.TerminalRuleViewModel;

import java.util.ArrayList;
import java.util.List;

public class DistributionCodeMapperOld {
    public static DistributionCodeViewModel toModel (DistributionCodeDtoOld dto)
    {
        DistributionCodeViewModel model = new DistributionCodeViewModel();
        model.setId(dto.getId());
        model.setName(dto.getName());
        // A null organization id or rules object leaves the model's defaults in place, so a code
        // read without rules keeps whatever rules the model was constructed with.
        if(dto.getOrganizationId() != null) model.setOrganizationId(dto.getOrganizationId());
        if(dto.getRules() != null) model.setRules(toRulesModel(dto.getRules()));
        return model;
    }

    public static List<DistributionCodeViewModel> toModel (List<DistributionCodeDtoOld> listDto)
    {
        ArrayList<DistributionCodeViewModel> listModel = new ArrayList<>(listDto.size());
        // Keeps input order; a null list throws NullPointerException when sizing the result.
        for(DistributionCodeDtoOld dto : listDto) listModel.add(DistributionCodeMapperOld.toModel(dto));
        return listModel;
    }
    private static DistributionRulesViewModel toRulesModel (DistributionRulesDtoOld dto)
    {
        DistributionRulesViewModel model = new DistributionRulesViewModel();
        // Organization and terminal rules are each optional on read and converted only when
        // present.
        if(dto.getOrganizations() != null) model.setOrganizations(toOrganizationRuleModel(dto.getOrganizations()));
        if(dto.getTerminals() != null) model.setTerminals(toTerminalModel(dto.getTerminals()));
        return model;
    }
    private static OrganizationRuleViewModel toOrganizationRuleModel (OrganizationRuleDtoOld dto)
    {
        OrganizationRuleViewModel model = new OrganizationRuleViewModel();
        model.setType(dto.getType());
        model.setTargets(dto.getTargets());
        return model;
    }
    private static TerminalRuleViewModel toTerminalModel (TerminalRuleDtoOld dto)
    {
        TerminalRuleViewModel model = new TerminalRuleViewModel();
        model.setType(dto.getType());
        // Both flags are copied as booleans, and includes, excludes and targets are passed through
        // without a copy in this method.
        model.setIncludeAncestor(dto.isIncludeAncestor());
        model.setIncludeDescendants(dto.isIncludeDescendants());
        model.setIncludes(dto.getIncludes());
        model.setExcludes(dto.getExcludes());
        model.setTargets(dto.getTargets());
        return model;
    }

    /**
     * Requires organizations and terminals both set on the model, since the helpers call getters
     * on them without a null check.
     */
    private static DistributionRulesDtoOld toRulesDto (DistributionRulesViewModel model)
    {
        DistributionRulesDtoOld dto = new DistributionRulesDtoOld();
        dto.setOrganizations(toOrganizationRuleDto(model.getOrganizations()));
        dto.setTerminals(toTerminalRuleDto(model.getTerminals()));
        return dto;
    }

    private static OrganizationRuleDtoOld toOrganizationRuleDto(OrganizationRuleViewModel model) {
        OrganizationRuleDtoOld dto = new OrganizationRuleDtoOld();
        dto.setType(model.getType());
        dto.setTargets(model.getTargets());
        return dto;
    }

    private static TerminalRuleDtoOld toTerminalRuleDto(TerminalRuleViewModel model) {
        TerminalRuleDtoOld dto = new TerminalRuleDtoOld();
        dto.setType(model.getType());
        dto.setIncludeAncestor(model.isIncludeAncestor());
        dto.setIncludeDescendants(model.isIncludeDescendants());
        dto.setIncludes(model.getIncludes());
        dto.setExcludes(model.getExcludes());
        dto.setTargets(model.getTargets());
        return dto;
    }

    public static SaveDistributionCodeRequest mapToSaveRequest(DistributionCodeViewModel model) {
        SaveDistributionCodeRequest request = new SaveDistributionCodeRequest();
        // Ids of 0 or below are not copied, so a model with id 0 goes out with the request's id
        // unset; name, organization id and rules are always set, and a model without rules throws
        // NullPointerException in toRulesDto.
        if(model.getId() > 0) request.setId(model.getId());
        request.setName(model.getName());
        request.setOrganizationId(model.getOrganizationId());
        request.setRules(toRulesDto(model.getRules()));
        return request;
    }
}
