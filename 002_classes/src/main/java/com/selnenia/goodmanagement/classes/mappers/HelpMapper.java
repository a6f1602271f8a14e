/*
 * Turns help article DTOs, short and full, into HelpArticleViewModel instances. Rather than
 * building a new view model, it takes one from shared storage by article id and copies the DTO's
 * fields onto it. Single-DTO calls go through toModel, which resolves the model and delegates to
 * the @MappingTarget update methods. List calls resolve all ids first and pass that list as the
 * target of the list update, which refills it element by element through toModel. A null DTO gives
 * null, and a null list gives an empty ObservableList.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.help.HelpArticleDto;
import com.selnenia.goodmanagement.api.dto.help.HelpArticleFullDto;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;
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

/**
 * Target properties with no source are silently left untouched, while source properties that reach
 * no target produce an annotation processor warning.
 */
@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN
)
public interface HelpMapper {

    /**
     * Mappers.getMapper loads the class named after this interface with the Impl suffix, so
     * HelpMapperImpl serves as the single shared instance.
     */
    HelpMapper INSTANCE = Mappers.getMapper(HelpMapper.class);
    /**
     * Interface fields are implicitly static and final, so every caller of this mapper shares this
     * one storage for HelpArticleViewModel.
     */
    Storage<HelpArticleViewModel> storage = StorageFactory.getInstance().getStorage(HelpArticleViewModel.class);

    default HelpArticleViewModel toModel(HelpArticleDto dto) {
        if (dto == null) {
            return null;
        }
        HelpArticleViewModel model = storage.resolve(dto.getId());
        return fromHelpArticleDtoToModel(model, dto);
    }

    default HelpArticleViewModel toModel(HelpArticleFullDto dto) {
        if (dto == null) {
            return null;
        }
        HelpArticleViewModel model = storage.resolve(dto.getId());
        return fromHelpArticleFullDtoToModel(model, dto);
    }

    default ObservableList<HelpArticleViewModel> fromHelpArticleDtoToModel(List<HelpArticleDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }

        List<HelpArticleViewModel> list = storage.resolve(
                source.stream()
                        .map(HelpArticleDto::getId)
                        .collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(
                fromHelpArticleDtoToModel(list, source)
        );
    }

    default ObservableList<HelpArticleViewModel> fromHelpArticleFullDtoToModel(List<HelpArticleFullDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
        List<HelpArticleViewModel> list = storage.resolve(
                source.stream()
                        .map(HelpArticleFullDto::getId)
                        .collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(
                fromHelpArticleFullDtoToModel(list, source)
        );
    }

    HelpArticleViewModel fromHelpArticleDtoToModel(@MappingTarget HelpArticleViewModel target, HelpArticleDto source);

    HelpArticleViewModel fromHelpArticleFullDtoToModel(@MappingTarget HelpArticleViewModel target, HelpArticleFullDto source);

    List<HelpArticleViewModel> fromHelpArticleDtoToModel(@MappingTarget List<HelpArticleViewModel> target, List<HelpArticleDto> source);
    List<HelpArticleViewModel> fromHelpArticleFullDtoToModel(@MappingTarget List<HelpArticleViewModel> target, List<HelpArticleFullDto> source);
}
