/*
 * Implements BasicMapper's list conversions by calling the interface's single-id default methods,
 * which do the storage lookups, on each id in a list. All seven methods follow the same pattern
 * and differ only in element type and storage.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;

import java.util.ArrayList;
import java.util.List;

public class BasicMapperImpl implements BasicMapper {

    /**
     * Returns null, not an empty list, for null ids; the wrapping default methods in BasicMapper
     * rely on wrap to turn that into an empty observable list.
     */
    @Override
    public List<ChannelViewModel> toChannelList(List<Integer> ids) {
        if (ids == null) {
            return null;
        }

        // Sized to the id count, since exactly one entry is added per id, null ids included, so
        // the output keeps the input's order and length.
        List<ChannelViewModel> list = new ArrayList<>(ids.size());
        for (Integer integer : ids) {
            // A null element yields a null entry, because toChannelModel(Integer) returns null
            // before touching the storage. For example, ids [7, null, 7] give three entries, with
            // the first and last each resolved separately.
            list.add(toChannelModel(integer));
        }

        return list;
    }

    /**
     * Same null handling and one-to-one sizing as toChannelList, using the directive lookup.
     */
    @Override
    public List<DirectiveViewModel> toDirectiveList(List<Integer> ids) {
        if (ids == null) {
            return null;
        }

        List<DirectiveViewModel> list = new ArrayList<>(ids.size());
        for (Integer integer : ids) {
            list.add(toDirectiveModel(integer));
        }

        return list;
    }

    @Override
    public List<DistributionCodeViewModel> toDistributionCodeList(List<Integer> ids) {
        if (ids == null) {
            return null;
        }

        List<DistributionCodeViewModel> list = new ArrayList<>(ids.size());
        for (Integer integer : ids) {
            list.add(toDistributionCodeModel(integer));
        }

        return list;
    }

    @Override
    public List<OrganizationViewModel> toOrganizationList(List<Integer> ids) {
        if (ids == null) {
            return null;
        }

        List<OrganizationViewModel> list = new ArrayList<>(ids.size());
        for (Integer integer : ids) {
            list.add(toOrganizationModel(integer));
        }

        return list;
    }

    @Override
    public List<TerminalViewModel> toTerminalList(List<Integer> ids) {
        if (ids == null) {
            return null;
        }

        List<TerminalViewModel> list = new ArrayList<>(ids.size());
        for (Integer integer : ids) {
            list.add(toTerminalModel(integer));
        }

        return list;
    }

    @Override
    public List<StrategyViewModel> toStrategyList(List<Integer> ids) {
        if (ids == null) {
            return null;
        }

        List<StrategyViewModel> list = new ArrayList<>(ids.size());
        for (Integer integer : ids) {
            list.add(toStrategyModel(integer));
        }

        return list;
    }

    @Override
    public List<ObjectiveViewModel> toObjectiveList(List<Integer> ids) {
        if (ids == null) {
            return null;
        }

        List<ObjectiveViewModel> list = new ArrayList<>(ids.size());
        for (Integer integer : ids) {
            list.add(toObjectiveModel(integer));
        }

        return list;
    }
}
