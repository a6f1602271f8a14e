/*
 * Turns integer ids into view models looked up in per-type storages for channels, directives,
 * distribution codes, organizations, terminals, strategies and objectives. Each single-id method
 * resolves the id in its storage and writes the id back onto the result. Each list form calls an
 * abstract per-type list method, which BasicMapperImpl implements as a loop over the single-id
 * method, and then wraps that list in a JavaFX observable list. The storages are interface
 * constants, so every caller shares the same storage references, fetched when the interface is
 * initialized.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface BasicMapper {
    /**
     * Callers use this shared instance; its abstract list methods are what the default list forms
     * below delegate to.
     */
    BasicMapper INSTANCE = Mappers.getMapper(BasicMapper.class);

    /**
     * Interface fields are implicitly public static final, so these seven storages are fetched
     * when BasicMapper is initialized and are shared by every user of the interface.
     */
    Storage<ChannelViewModel> channelStorage = StorageFactory.getInstance().getStorage(ChannelViewModel.class);
    Storage<DirectiveViewModel> directiveStorage = StorageFactory.getInstance().getStorage(DirectiveViewModel.class);
    Storage<DistributionCodeViewModel> distributionCodeStorage = StorageFactory.getInstance().getStorage(DistributionCodeViewModel.class);
    Storage<OrganizationViewModel> organizationStorage = StorageFactory.getInstance().getStorage(OrganizationViewModel.class);
    Storage<TerminalViewModel> terminalStorage = StorageFactory.getInstance().getStorage(TerminalViewModel.class);
    Storage<StrategyViewModel> strategyStorage = StorageFactory.getInstance().getStorage(StrategyViewModel.class);
    Storage<ObjectiveViewModel> objectiveStorage = StorageFactory.getInstance().getStorage(ObjectiveViewModel.class);

    /**
     * A null id gives a null model. Otherwise the storage resolves the id, and the id is then
     * written onto the returned model, so its id matches the requested one whatever resolve filled
     * in.
     */
    default ChannelViewModel toChannelModel(Integer id) {
        if ( id == null ) {
            return null;
        }
        ChannelViewModel model = channelStorage.resolve(id);
        model.setId(id);
        return model;
    }

    /**
     * Same pattern as toChannelModel(Integer), against the directive storage.
     */
    default DirectiveViewModel toDirectiveModel(Integer id) {
        if ( id == null ) {
            return null;
        }
        DirectiveViewModel model = directiveStorage.resolve(id);
        model.setId(id);
        return model;
    }

    default DistributionCodeViewModel toDistributionCodeModel(Integer id) {
        if ( id == null ) {
            return null;
        }
        DistributionCodeViewModel model = distributionCodeStorage.resolve(id);
        model.setId(id);
        return model;
    }

    default OrganizationViewModel toOrganizationModel(Integer id) {
        if ( id == null ) {
            return null;
        }
        OrganizationViewModel model = organizationStorage.resolve(id);
        model.setId(id);
        return model;
    }

    default TerminalViewModel toTerminalModel(Integer id) {
        if ( id == null ) {
            return null;
        }
        TerminalViewModel model = terminalStorage.resolve(id);
        model.setId(id);
        return model;
    }

    default StrategyViewModel toStrategyModel(Integer id) {
        if ( id == null ) {
            return null;
        }
        StrategyViewModel model = strategyStorage.resolve(id);
        model.setId(id);
        return model;
    }

    default ObjectiveViewModel toObjectiveModel(Integer id) {
        if ( id == null ) {
            return null;
        }
        ObjectiveViewModel model = objectiveStorage.resolve(id);
        model.setId(id);
        return model;
    }

    /**
     * Wraps the list result; with a null ids list the wrapper returns an empty observable list.
     */
    default ObservableList<ChannelViewModel> toChannelModel(List<Integer> ids) {
        return wrap(toChannelList(ids));
    }

    /**
     * The list overloads share the single-id names but take List<Integer>, so the argument's
     * static type picks which one runs. For example, ids [3, null] yield an observable list of two
     * entries: the resolved model with id 3, then null.
     */
    default ObservableList<DirectiveViewModel> toDirectiveModel(List<Integer> ids) {
        return wrap(toDirectiveList(ids));
    }

    default ObservableList<DistributionCodeViewModel> toDistributionCodeModel(List<Integer> ids) {
        return wrap(toDistributionCodeList(ids));
    }

    default ObservableList<OrganizationViewModel> toOrganizationModel(List<Integer> ids) {
        return wrap(toOrganizationList(ids));
    }

    default ObservableList<TerminalViewModel> toTerminalModel(List<Integer> ids) {
        return wrap(toTerminalList(ids));
    }

    default ObservableList<StrategyViewModel> toStrategyModel(List<Integer> ids) {
        return wrap(toStrategyList(ids));
    }

    default ObservableList<ObjectiveViewModel> toObjectiveModel(List<Integer> ids) {
        return wrap(toObjectiveList(ids));
    }

    /**
     * A null list, which the list forms return for null ids, becomes an empty observable list.
     */
    private static <T> ObservableList<T> wrap(List<T> list) {
        // A non-null list is copied into a new observable list, so later changes to the returned
        // list do not show in the result.
        return list == null ? FXCollections.observableArrayList() : FXCollections.observableArrayList(list);
    }

    /**
     * Each is implemented in BasicMapperImpl by calling the matching single-id method once per
     * element, keeping order and size.
     */
    List<ChannelViewModel> toChannelList(List<Integer> ids);
    List<DirectiveViewModel> toDirectiveList(List<Integer> ids);
    List<DistributionCodeViewModel> toDistributionCodeList(List<Integer> ids);
    List<OrganizationViewModel> toOrganizationList(List<Integer> ids);
    List<TerminalViewModel> toTerminalList(List<Integer> ids);
    List<StrategyViewModel> toStrategyList(List<Integer> ids);
    List<ObjectiveViewModel> toObjectiveList(List<Integer> ids);
}
