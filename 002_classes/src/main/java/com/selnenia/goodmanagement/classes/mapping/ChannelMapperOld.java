/*
 * Converts channel data between the old transfer objects and the view models in both directions.
 * Reading goes through toModel, which maps the channel and, through toRulesModel, its distribution
 * rules of one organization rule and one terminal rule. Writing goes through mapToSaveRequest,
 * which rebuilds those rules with toRulesDto. Reading skips null parts and leaves the model's own
 * defaults in place, while writing converts every part without checks. All methods are static and
 * keep no state.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.communication.ChannelDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.DistributionRulesDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.OrganizationRuleDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.TerminalRuleDtoOld;
import com.selnenia.goodmanagement.api.requests.communication.SaveChannelRequest;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionRulesViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrganizationRuleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.TerminalRuleViewModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelMapperOld {

    public static ChannelViewModel toModel (ChannelDtoOld dto)
    {
        ChannelViewModel model = new ChannelViewModel();
        model.setId(dto.getId());
        model.setName(dto.getName());
        // A null organization id or rules object is skipped rather than copied, so the model keeps
        // whatever value its constructor gave.
        if(dto.getOrganizationId() != null) model.setOrganizationId(dto.getOrganizationId());
        if(dto.getRules() != null) model.setRules(toRulesModel(dto.getRules()));
        return model;
    }

    public static List<ChannelViewModel> toModel(List<ChannelDtoOld> listDto) {
        // Pre-sized to the input length and filled in the same order; an empty list gives an empty
        // list, and a null list throws NullPointerException on size().
        ArrayList<ChannelViewModel> listModel = new ArrayList<>(listDto.size());
        for(ChannelDtoOld dto : listDto) {
            listModel.add(ChannelMapperOld.toModel(dto));
        }
        return listModel;
    }
    private static DistributionRulesViewModel toRulesModel (DistributionRulesDtoOld dto)
    {
        DistributionRulesViewModel model = new DistributionRulesViewModel();
        // Each sub-rule is converted only when present, so a rules DTO with no terminals yields a
        // model whose terminals stay at their default.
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
        model.setIncludeAncestor(dto.isIncludeAncestor());
        model.setIncludeDescendants(dto.isIncludeDescendants());
        // Includes, excludes and targets are handed over as the getters return them; this method
        // makes no copy.
        model.setIncludes(dto.getIncludes());
        model.setExcludes(dto.getExcludes());
        model.setTargets(dto.getTargets());
        return model;
    }

    /**
     * Expects a rules model whose organizations and terminals are both set, since each is passed
     * on and dereferenced without a null check.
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

    public static SaveChannelRequest mapToSaveRequest(ChannelViewModel model) {
        SaveChannelRequest request = new SaveChannelRequest();
        // Only a positive id is copied; with an id of 0 the request's id is left untouched, while
        // name, organization id and rules are always set.
        if(model.getId() > 0) request.setId(model.getId());
        request.setName(model.getName());
        request.setOrganizationId(model.getOrganizationId());
        request.setRules(toRulesDto(model.getRules()));
        return request;
    }
}
