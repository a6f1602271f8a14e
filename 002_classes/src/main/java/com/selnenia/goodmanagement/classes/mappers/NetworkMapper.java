/*
 * Turns network DTOs into NetworkViewModel instances taken from the shared NetworkViewModel
 * storage by id, then updates them with the DTO's fields. toModel handles one DTO and returns null
 * for null. The list method resolves all ids at once and passes that list as the target of the
 * list overload, which clears it and refills it through toModel. A null list gives an empty
 * ObservableList.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.NetworkDto;
import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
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

@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN
)
public interface NetworkMapper {

    NetworkMapper INSTANCE = Mappers.getMapper(NetworkMapper.class);
    /**
     * Implicitly static and final, so this storage is shared by all uses of the mapper.
     */
    Storage<NetworkViewModel> storage = StorageFactory.getInstance().getStorage(NetworkViewModel.class);

    default NetworkViewModel toModel(NetworkDto dto) {
        if (dto == null) {
            return null;
        }

        // The model comes from storage by id instead of being constructed, and
        // fromNetworkDtoToModel then overwrites its fields.
        NetworkViewModel model = storage.resolve(dto.getId());
        return fromNetworkDtoToModel(model, dto);
    }

    default ObservableList<NetworkViewModel> fromNetworkDtoToModel(List<NetworkDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }

        List<NetworkViewModel> list = storage.resolve(
                source.stream()
                        .map(NetworkDto::getId)
                        .collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(
                fromNetworkDtoToModel(list, source )
        );
    }

    NetworkViewModel fromNetworkDtoToModel(@MappingTarget NetworkViewModel target, NetworkDto source);

    List<NetworkViewModel> fromNetworkDtoToModel(@MappingTarget List<NetworkViewModel> target, List<NetworkDto> source);

}
