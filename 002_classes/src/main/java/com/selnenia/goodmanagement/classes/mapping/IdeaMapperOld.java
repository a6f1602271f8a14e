/*
 * Converts planning ideas between their DTO and view-model forms in both directions. The situation
 * and reasoning text are copied directly, while the minus, block and area collections go to their
 * own mappers. On the way to the view model those lists are wrapped in JavaFX observable lists, so
 * UI bindings can follow changes to them.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.planning.IdeaDtoOld;
import com.selnenia.goodmanagement.classes.models.planning.IdeaViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;

public class IdeaMapperOld {
    public static IdeaViewModel toModel(IdeaDtoOld dto) {
        IdeaViewModel model = new IdeaViewModel();

        model.setSituation(dto.getSituation());
        model.setWhy(dto.getWhy());
        model.setMinuses(FXCollections.observableArrayList(MinusMapperOld.toModel(dto.getMinuses())));
        model.setBlocks(FXCollections.observableArrayList(BlockMapperOld.toModel(dto.getBlocks())));
        model.setAreas(FXCollections.observableArrayList(AreaMapperOld.toModel(dto.getAreas())));

        return model;
    }

    public static ArrayList<IdeaViewModel> toModel(List<IdeaDtoOld> listDto) {
        ArrayList<IdeaViewModel> listModel = new ArrayList<>(listDto.size());
        for (IdeaDtoOld dto : listDto) {
            listModel.add(toModel(dto));
        }
        return listModel;
    }

    /**
     * The reverse direction hands the observable lists straight to the collection mappers, which
     * produce plain lists for the DTO.
     */
    public static IdeaDtoOld toDto(IdeaViewModel model) {
        IdeaDtoOld dto = new IdeaDtoOld();

        dto.setSituation(model.getSituation());
        dto.setWhy(model.getWhy());
        dto.setMinuses(MinusMapperOld.toDto(model.getMinuses()));
        dto.setBlocks(BlockMapperOld.toDto(model.getBlocks()));
        dto.setAreas(AreaMapperOld.toDto(model.getAreas()));

        return dto;
    }
}
