/*
 * Converts planning blocks between DTO and view model, copying id, title, description, type and
 * order. The list overloads keep the input order and require non-null lists.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.planning.BlockDtoOld;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;

import java.util.ArrayList;
import java.util.List;

public class BlockMapperOld {

    public static BlockViewModel toModel(BlockDtoOld dto) {
        BlockViewModel model = new BlockViewModel();
        model.setId(dto.getId());
        model.setTitle(dto.getTitle());
        model.setDescription(dto.getDescription());
        model.setType(dto.getType());
        model.setOrder(dto.getOrder());
        return model;
    }

    public static List<BlockViewModel> toModel(List<BlockDtoOld> listDto) {
        ArrayList<BlockViewModel> listModel = new ArrayList<>(listDto.size());
        for (BlockDtoOld dto : listDto) {
            listModel.add(BlockMapperOld.toModel(dto));
        }
        return listModel;
    }

    public static BlockDtoOld toDto(BlockViewModel model) {
        BlockDtoOld dto = new BlockDtoOld();
        // A null id or an id of zero leaves the DTO id unset, so such a block goes out without an
        // id. Any other id is copied.
        if (model.getId() != null && model.getId() != 0) {
            dto.setId(model.getId());
        }
        dto.setTitle(model.getTitle());
        dto.setDescription(model.getDescription());
        dto.setType(model.getType());
        dto.setOrder(model.getOrder());
        return dto;
    }

    public static List<BlockDtoOld> toDto(List<BlockViewModel> listDto) {
        ArrayList<BlockDtoOld> listModel = new ArrayList<>(listDto.size());
        for (BlockViewModel dto : listDto) {
            listModel.add(BlockMapperOld.toDto(dto));
        }
        return listModel;
    }
}
