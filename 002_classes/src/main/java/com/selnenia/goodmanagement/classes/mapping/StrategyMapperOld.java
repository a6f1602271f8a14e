/*
 * Maps strategy DTOs, singly or as lists, into view models. The organization, objectives, idea and
 * blocks are each handed to their own mapper.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.planning.StrategyDtoOld;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;

import java.util.ArrayList;
import java.util.List;

import static javafx.collections.FXCollections.observableArrayList;

public class StrategyMapperOld {
    /**
     * Scalar fields are copied as they are. Each nested part is mapped only when the DTO has it,
     * so a missing part leaves the model's field unset rather than empty.
     */
    public static StrategyViewModel toModel(StrategyDtoOld dto){
        StrategyViewModel model = new StrategyViewModel();
        model.setId(dto.getId());
        model.setCurrentGoal(dto.getCurrentGoal());
        model.setArchived(dto.getIsArchived());
        model.setOpened(dto.getOpened());
        model.setClosed(dto.getClosed());
        model.setPlan(dto.getPlan());
        if (dto.getOrganization() != null) {
            model.setOrganization(TerminalMapperOld.toModel(dto.getOrganization()));
        }
        if (dto.getObjectives() != null) {
            model.setObjectives(observableArrayList(ObjectiveMapperOld.toModel(dto.getObjectives())));
        }
        if (dto.getIdea() != null) {
            model.setIdea(IdeaMapperOld.toModel(dto.getIdea()));
        }
        if (dto.getBlocks() != null) {
            model.setBlocks(observableArrayList(BlockMapperOld.toModel(dto.getBlocks())));
        }
        return model;
    }

    /**
     * Returns an ArrayList in input order, sized to the input.
     */
    public static ArrayList<StrategyViewModel> toModel(List<StrategyDtoOld> listDto) {
        ArrayList<StrategyViewModel> listModel = new ArrayList<>(listDto.size());
        for (StrategyDtoOld dto: listDto) {
            listModel.add(toModel(dto));
        }
        return listModel;
    }
}
