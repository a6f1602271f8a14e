/*
 * Turns common entity DTOs into terminal view models by copying only id and name, one at a time or
 * for a whole list in order.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.EntityCommonDto;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.util.ArrayList;
import java.util.List;

public class CommonMapperOld {

    //TODO maybe delete this class

    public static TerminalViewModel toTerminalModel (EntityCommonDto dto)
    {
        TerminalViewModel model = new TerminalViewModel();
        model.setId(dto.getId());
        model.setName(dto.getName());
        return model;
    }
    public static List<TerminalViewModel> toTerminalModel (List<EntityCommonDto> listDto)
    {
        // An empty input gives an empty list; each element goes through the single-item overload.
        ArrayList<TerminalViewModel> listModel = new ArrayList<>();
        for (EntityCommonDto dto : listDto) listModel.add(toTerminalModel(dto));
        return listModel;
    }
}
