/*
 * Copies the description of a planning minus between its DTO and view-model forms, with list
 * overloads for both directions.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.planning.MinusDtoOld;
import com.selnenia.goodmanagement.classes.models.planning.MinusViewModel;

import java.util.ArrayList;
import java.util.List;

public class MinusMapperOld {
    public static MinusViewModel toModel(MinusDtoOld dto) {
        MinusViewModel model = new MinusViewModel();

        model.setDescription(dto.getDescription());

        return model;
    }

    /**
     * Both list overloads presize the result to the input length and keep input order.
     */
    public static ArrayList<MinusViewModel> toModel(List<MinusDtoOld> listDto) {
        ArrayList<MinusViewModel> listModel = new ArrayList<>(listDto.size());
        for (MinusDtoOld dto : listDto) {
            listModel.add(toModel(dto));
        }
        return listModel;
    }

    /**
     * Only the description is carried back, matching the forward direction.
     */
    public static MinusDtoOld toDto(MinusViewModel dto) {
        MinusDtoOld model = new MinusDtoOld();

        model.setDescription(dto.getDescription());

        return model;
    }

    public static ArrayList<MinusDtoOld> toDto(List<MinusViewModel> listModels) {
        ArrayList<MinusDtoOld> listModel = new ArrayList<>(listModels.size());
        for (MinusViewModel dto : listModels) {
            listModel.add(toDto(dto));
        }
        return listModel;
    }
}
