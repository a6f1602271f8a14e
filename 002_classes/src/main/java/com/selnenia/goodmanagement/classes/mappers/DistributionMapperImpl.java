/*
 * Implements the distribution mapper by updating a given code model in place, while its rules,
 * organization rule and terminal rule are built as new objects on every call. The list update
 * clears the target and refills it through the interface's toModel, so each element is again
 * obtained from storage by its id. Nested lists are copied, so no model keeps a reference to a
 * DTO's list.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.distribution.DistributionCodeDto;
import com.selnenia.goodmanagement.api.dto.distribution.DistributionRulesDto;
import com.selnenia.goodmanagement.api.dto.distribution.OrganizationRuleDto;
import com.selnenia.goodmanagement.api.dto.distribution.TerminalRuleDto;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionRulesViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrganizationRuleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.TerminalRuleViewModel;

import java.util.ArrayList;
import java.util.List;

public class DistributionMapperImpl implements DistributionMapper {

    @Override
    public DistributionCodeViewModel fromDistributionCodeDtoToModel(DistributionCodeViewModel target, DistributionCodeDto source) {
        if (source == null) {
            // A null DTO leaves the target exactly as it was and returns it.
            return target;
        }

        target.setId(source.getId());
        target.setName(source.getName());
        // Rules are replaced with a newly built object on every call, not merged into the existing
        // one; a null rules DTO sets them to null.
        target.setRules(fromDistributionRulesDtoToModel(source.getRules()));

        return target;
    }

    @Override
    public DistributionRulesViewModel fromDistributionRulesDtoToModel(DistributionRulesDto source) {
        if (source == null) {
            return null;
        }

        DistributionRulesViewModel distributionRulesViewModel = new DistributionRulesViewModel();

        distributionRulesViewModel.setOrganizations(fromOrganizationRuleDtoToModel(source.getOrganizations()));
        distributionRulesViewModel.setTerminals(fromTerminalRuleDtoToModel(source.getTerminals()));

        return distributionRulesViewModel;
    }

    @Override
    public OrganizationRuleViewModel fromOrganizationRuleDtoToModel(OrganizationRuleDto source) {
        if (source == null) {
            return null;
        }

        OrganizationRuleViewModel organizationRuleViewModel = new OrganizationRuleViewModel();

        organizationRuleViewModel.setType(source.getType());
        // The targets list is copied into its own ArrayList; when the DTO has none, the setter is
        // skipped and the model keeps whatever targets it was constructed with.
        List<Integer> list = source.getTargets();
        if (list != null) {
            organizationRuleViewModel.setTargets(new ArrayList<Integer>(list));
        }

        return organizationRuleViewModel;
    }

    @Override
    public TerminalRuleViewModel fromTerminalRuleDtoToModel(TerminalRuleDto source) {
        if (source == null) {
            return null;
        }

        TerminalRuleViewModel terminalRuleViewModel = new TerminalRuleViewModel();

        terminalRuleViewModel.setType(source.getType());
        terminalRuleViewModel.setIncludeAncestor(source.isIncludeAncestor());
        terminalRuleViewModel.setIncludeDescendants(source.isIncludeDescendants());
        // Each of the three lists below follows the same rule: copy when present, and leave the
        // model's field untouched rather than clearing it when the DTO's list is null.
        List<String> list = source.getIncludes();
        if (list != null) {
            terminalRuleViewModel.setIncludes(new ArrayList<String>(list));
        }
        List<String> list1 = source.getExcludes();
        if (list1 != null) {
            terminalRuleViewModel.setExcludes(new ArrayList<String>(list1));
        }
        List<Integer> list2 = source.getTargets();
        if (list2 != null) {
            terminalRuleViewModel.setTargets(new ArrayList<Integer>(list2));
        }

        return terminalRuleViewModel;
    }

    @Override
    public List<DistributionCodeViewModel> fromDistributionCodeDtoToModel(List<DistributionCodeViewModel> target, List<DistributionCodeDto> source) {
        if (source == null) {
            // A null source list leaves the target unchanged, contents included.
            return target;
        }

        // Existing entries are dropped first, so the result holds exactly the source's elements in
        // order. For example, three DTOs give a three-element list, and a null DTO inside the
        // source becomes a null entry because toModel returns null for it.
        target.clear();
        for (DistributionCodeDto distributionCodeDto : source) {
            target.add(toModel(distributionCodeDto));
        }

        return target;
    }
}
