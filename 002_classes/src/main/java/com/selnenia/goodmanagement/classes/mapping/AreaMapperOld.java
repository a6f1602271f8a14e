/*
 * Converts planning areas in both directions, copying the name and passing the minuses through
 * MinusMapperOld. The list overloads keep the input order and require non-null lists.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.planning.AreaDtoOld;
import com.selnenia.goodmanagement.classes.models.planning.AreaViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;

public class AreaMapperOld {

    public static AreaViewModel toModel(AreaDtoOld dto) {
        AreaViewModel model = new AreaViewModel();
        model.setName(dto.getName());
        // The minuses are wrapped in an observable list so the UI can react to changes.
        model.setMinuses(FXCollections.observableArrayList(MinusMapperOld.toModel(dto.getMinuses())));
        return model;
    }

    public static ArrayList<AreaViewModel> toModel(List<AreaDtoOld> listDto) {
        ArrayList<AreaViewModel> listModel = new ArrayList<>(listDto.size());
        for (AreaDtoOld dto : listDto) {
            listModel.add(AreaMapperOld.toModel(dto));
        }
        return listModel;
    }

    public static AreaDtoOld toDto(AreaViewModel model) {
        AreaDtoOld dto = new AreaDtoOld();
        dto.setName(model.getName());
        // The model's observable minuses are handed back to MinusMapperOld to become DTOs.
        dto.setMinuses(MinusMapperOld.toDto(model.getMinuses()));
        return dto;
    }

    public static ArrayList<AreaDtoOld> toDto(List<AreaViewModel> listModels) {
        ArrayList<AreaDtoOld> listDto = new ArrayList<>(listModels.size());
        for (AreaViewModel model : listModels) {
            listDto.add(AreaMapperOld.toDto(model));
        }
        return listDto;
    }
}
