/*
 * Builds channel view models from channel DTOs by updating models held in a shared storage, with
 * distribution rules converted by DistributionMapper. toModel resolves the model for the DTO's id
 * and copies the DTO onto it. The list form resolves all ids first and passes the result as the
 * target list.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.communication.ChannelDto;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = {DistributionMapper.class})
public interface ChannelMapper {

    ChannelMapper INSTANCE = Mappers.getMapper(ChannelMapper.class);

    // Being an implicit static final interface field, this storage is shared by every user of the
    // interface and serves every id lookup below.
    Storage<ChannelViewModel> storage = StorageFactory.getInstance().getStorage(ChannelViewModel.class);

    default ChannelViewModel toModel(ChannelDto dto) {
        if (dto == null) {
            return null;
        }
        ChannelViewModel model = storage.resolve(dto.getId());
        return fromChannelDtoToModel(model, dto);
    }

    default ObservableList<ChannelViewModel> fromChannelDtoToModel(List<ChannelDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
        // The mapped list is copied into a new observable list, so the result is not the list
        // object that storage returned.
        List<ChannelViewModel> list = storage.resolve(source.stream().map(ChannelDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromChannelDtoToModel(list, source));
    }

    ChannelViewModel fromChannelDtoToModel(@MappingTarget ChannelViewModel target, ChannelDto source);

    List<ChannelViewModel> fromChannelDtoToModel(@MappingTarget List<ChannelViewModel> target, List<ChannelDto> source);
}
