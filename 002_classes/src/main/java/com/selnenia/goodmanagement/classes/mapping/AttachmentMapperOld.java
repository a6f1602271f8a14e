/*
 * Converts attachments between DTO and view model by copying only id and name. Each list overload
 * keeps the input order, calls the single-item method for every element, and requires a non-null
 * list and elements.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentDtoOld;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;

import java.util.ArrayList;
import java.util.List;

public class AttachmentMapperOld {

    public static AttachmentViewModel toModel(AttachmentDtoOld dto) {
        AttachmentViewModel model = new AttachmentViewModel();
        model.setId(dto.getId());
        model.setName(dto.getName());
        return model;
    }

    public static List<AttachmentViewModel> toModel(List<AttachmentDtoOld> listDto) {
        ArrayList<AttachmentViewModel> listModel = new ArrayList<>(listDto.size());
        for (AttachmentDtoOld dto : listDto) {
            listModel.add(AttachmentMapperOld.toModel(dto));
        }
        return listModel;
    }


    public static AttachmentDtoOld mapToDto(AttachmentViewModel model) {
        AttachmentDtoOld dest = new AttachmentDtoOld();
        dest.setId(model.getId());
        dest.setName(model.getName());
        return dest;
    }

    /**
     * The output list is sized up front to the model count. There is no null handling, so a null
     * element fails inside mapToDto.
     */
    public static List<AttachmentDtoOld> mapToDto(List<AttachmentViewModel> listModel) {
        ArrayList<AttachmentDtoOld> listDto = new ArrayList<>(listModel.size());
        for (AttachmentViewModel model : listModel) {
            listDto.add(AttachmentMapperOld.mapToDto(model));
        }
        return listDto;
    }
}
