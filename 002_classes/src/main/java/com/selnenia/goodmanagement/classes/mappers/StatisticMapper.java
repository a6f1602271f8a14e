package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticInspectionDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticOrganizationDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticResponsibleDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticSaveDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticShortDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalStatisticDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * Класс маппер для сущностей статистики
 *
 */
@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = {BasicMapper.class, WeeklyStatisticsMapper.class}
)
public interface StatisticMapper {
	/**
	 * Экземпляр маппера
	 *
	 */
    StatisticMapper INSTANCE = Mappers.getMapper( StatisticMapper.class );

    // The storages are shared static instances fetched once when the interface loads. Resolving
    // through them makes the same id map onto the same view model object each time.
    public static Storage<StatisticViewModel> storage = StorageFactory.getInstance().getStorage(StatisticViewModel.class);
    public static Storage<UserViewModel> userStorage = StorageFactory.getInstance().getStorage(UserViewModel.class);
    public static Storage<TerminalViewModel> terminalStorage = StorageFactory.getInstance().getStorage(TerminalViewModel.class);

	/**
	 * Метод для мапинга из сущности объекта передачи данных статистики (DTO Statistic) в соответствующую сущность view model статистики
	 *
	 * @param dto исходный объект - сущность объекта передачи данных статистики (DTO Statistic)
	 * @return    результирующая сущность view model статистики
	 */
    default StatisticViewModel toModel(StatisticDto dto) {
        // A null DTO returns null without touching the storage.
        if (dto == null) {
            return null;
        }
        // The model is resolved from storage by id and updated in place, so every holder of that
        // instance sees the new values.
        StatisticViewModel model = storage.resolve(dto.getId());
        return fromStatisticDtoToModel(model, dto);
    }

	/**
	 * Метод для мапинга из сущности объекта передачи данных статистики DTO StatisticInspection в соответствующую сущность view model статистики
	 *
	 * @param dto исходный объект - сущность объекта передачи данных статистики DTO StatisticInspection
	 * @return    результирующая сущность view model статистики
	 */
    default StatisticViewModel toModel(StatisticInspectionDto dto) {
        if (dto == null) {
            return null;
        }
        // Same resolve-then-update rule as for StatisticDto; only the field mapping differs.
        StatisticViewModel model = storage.resolve(dto.getId());
        return fromStatisticInspectionDtoToModel(model, dto);
    }

    /**
     * Метод для мапинга из сущности объекта передачи данных статистики DTO StatisticOrganization в соответствующую сущность view model статистики
     *
     * @param dto исходный объект - сущность объекта передачи данных статистики DTO StatisticOrganization
     * @return    результирующая сущность view model статистики
     */
    default StatisticViewModel toModel(StatisticOrganizationDto dto) {
        if (dto == null) {
            return null;
        }
        // Same resolve-then-update rule; this source maps responsible only, through the terminal
        // mapper.
        StatisticViewModel model = storage.resolve(dto.getId());
        return fromStatisticOrganizationDtoToModel(model, dto);
    }

    /**
     * Метод для мапинга из сущности объекта передачи данных статистики DTO StatisticResponsible в соответствующую сущность view model статистики
     *
     * @param dto исходный объект - сущность объекта передачи данных статистики DTO StatisticResponsible
     * @return    результирующая сущность view model статистики
     */
    default StatisticViewModel toModel(StatisticResponsibleDto dto) {
        if (dto == null) {
            return null;
        }
        // Same resolve-then-update rule as the other single-DTO overloads.
        StatisticViewModel model = storage.resolve(dto.getId());
        return fromStatisticResponsibleDtoToModel(model, dto);
    }

    /**
     * Метод для мапинга из сущности объекта передачи данных статистики DTO StatisticSave в соответствующую сущность view model статистики
     *
     * @param dto исходный объект - сущность объекта передачи данных статистики DTO StatisticSave
     * @return    результирующая сущность view model статистики
     */
    default StatisticViewModel toModel(StatisticSaveDto dto) {
        if (dto == null) {
            return null;
        }
        // Same resolve-then-update rule; responsible and creator map through the terminal mapper.
        StatisticViewModel model = storage.resolve(dto.getId());
        return fromStatisticSaveDtoToModel(model, dto);
    }

    /**
     * Метод для мапинга из сущности объекта передачи данных статистики DTO StatisticShort в соответствующую сущность view model статистики
     *
     * @param dto исходный объект - сущность объекта передачи данных статистики DTO StatisticShort
     * @return    результирующая сущность view model статистики
     */
    default StatisticViewModel toModel(StatisticShortDto dto) {
        if (dto == null) {
            return null;
        }
        // Same resolve-then-update rule; fields map only by matching names.
        StatisticViewModel model = storage.resolve(dto.getId());
        return fromStatisticShortDtoToModel(model, dto);
    }

    /**
     * Метод для мапинга из сущности объекта передачи данных статистики DTO StatisticWeekPlan в соответствующую сущность view model статистики
     *
     * @param dto исходный объект - сущность объекта передачи данных статистики DTO StatisticWeekPlan
     * @return    результирующая сущность view model статистики
     */
    default StatisticViewModel toModel(StatisticWeekPlanDto dto) {
        if (dto == null) {
            return null;
        }
        // Same resolve-then-update rule; fields map only by matching names.
        StatisticViewModel model = storage.resolve(dto.getId());
        return fromStatisticWeekPlanDtoToModel(model, dto);
    }

	/**
	 * Метод для мапинга из списка статистики (сущность объекта передачи данных DTO Statistic) к списку сущностей view model статистики
	 *
	 * @param source  список статистики (сущность объекта передачи данных DTO Statistic)
	 * @return        список сущностей view model статистики
	 */
    default ObservableList<StatisticViewModel> fromStatisticDtoToModel(List<StatisticDto> source) {
        // A null list gives a new empty observable list, never null.
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // The ids are resolved in one call in source order. The list-target overload below then
        // fills these models from the DTOs in that same order.
        List<StatisticViewModel> list = storage.resolve(
                source.stream().map(StatisticDto::getId).collect(Collectors.toList()));
        // The result is wrapped in a new observable list, so the list passed to the UI is separate
        // from the resolved one.
        return FXCollections.observableArrayList(fromStatisticDtoToModel(list, source));
    }

	/**
	 * Метод для мапинга из списка сущностей объекта передачи данных DTO StatisticInspection к результирующему списку сущностей view model статистики
	 *
	 * @param source  список сущностей объекта передачи данных DTO StatisticInspection
	 * @return        результирующий список сущностей view model статистики
	 */
    default ObservableList<StatisticViewModel> fromStatisticInspectionDtoToModel(List<StatisticInspectionDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // Same rule as the StatisticDto list: resolve all ids first, then fill in source order.
        List<StatisticViewModel> list = storage.resolve(
                source.stream().map(StatisticInspectionDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromStatisticInspectionDtoToModel(list, source));
    }

	/**
	 * Метод для мапинга из списка сущностей объекта передачи данных DTO StatisticOrganization к результирующему списку сущностей view model статистики
	 *
	 * @param source  список сущностей объекта передачи данных DTO StatisticOrganization
	 * @return        результирующий список сущностей view model статистики
	 */
    default ObservableList<StatisticViewModel> fromStatisticOrganizationDtoToModel(List<StatisticOrganizationDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // Same rule as the StatisticDto list: resolve all ids first, then fill in source order.
        List<StatisticViewModel> list = storage.resolve(
                source.stream().map(StatisticOrganizationDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromStatisticOrganizationDtoToModel(list, source));
    }

	/**
	 * Метод для мапинга из списка сущностей объекта передачи данных DTO StatisticResponsible к результирующему списку сущностей view model статистики
	 *
	 * @param source  список сущностей объекта передачи данных DTO StatisticResponsible
	 * @return        результирующий список сущностей view model статистики
	 */
    default ObservableList<StatisticViewModel> fromStatisticResponsibleDtoToModel(List<StatisticResponsibleDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // Same rule as the StatisticDto list: resolve all ids first, then fill in source order.
        List<StatisticViewModel> list = storage.resolve(
                source.stream().map(StatisticResponsibleDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromStatisticResponsibleDtoToModel(list, source));
    }

	/**
	 * Метод для мапинга из списка сущностей объекта передачи данных DTO StatisticSave к результирующему списку сущностей view model статистики
	 *
	 * @param source  список сущностей объекта передачи данных DTO StatisticSave
	 * @return        результирующий список сущностей view model статистики
	 */
    default ObservableList<StatisticViewModel> fromStatisticSaveDtoToModel(List<StatisticSaveDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // Same rule as the StatisticDto list: resolve all ids first, then fill in source order.
        List<StatisticViewModel> list = storage.resolve(
                source.stream().map(StatisticSaveDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromStatisticSaveDtoToModel(list, source));
    }

	/**
	 * Метод для мапинга из списка сущностей объекта передачи данных DTO StatisticShort к результирующему списку сущностей view model статистики
	 *
	 * @param source  список сущностей объекта передачи данных DTO StatisticShort
	 * @return        результирующий список сущностей view model статистики
	 */
    default ObservableList<StatisticViewModel> fromStatisticShortDtoToModel(List<StatisticShortDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // Same rule as the StatisticDto list: resolve all ids first, then fill in source order.
        List<StatisticViewModel> list = storage.resolve(
                source.stream().map(StatisticShortDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromStatisticShortDtoToModel(list, source));
    }

	/**
	 * Метод для мапинга из списка сущностей объекта передачи данных DTO StatisticWeekPlan к результирующему списку сущностей view model статистики
	 *
	 * @param source  список сущностей объекта передачи данных DTO StatisticWeekPlan
	 * @return        результирующий список сущностей view model статистики
	 */
    default ObservableList<StatisticViewModel> fromStatisticWeekPlanDtoToModel(List<StatisticWeekPlanDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // Same rule as the StatisticDto list: resolve all ids first, then fill in source order.
        List<StatisticViewModel> list = storage.resolve(
                source.stream().map(StatisticWeekPlanDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromStatisticWeekPlanDtoToModel(list, source));
    }

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO Statistic к сущности view model статистики
	 *
	 * @param target  результирующая сущность view model статистики
	 * @param source  сущность объекта передачи данных DTO Statistic
	 * @return        результирующая сущность view model статистики
	 */
    @Mappings({
            // The organization id becomes an organization model through a mapper from the uses
            // list. Responsible and creator need the named terminal method so storage resolution
            // is used. The weekly field combines the weekly and daily DTO data through
            // WeeklyStatisticsMapper, so both source getters must stay.
            @Mapping(target = "organization", source = "organizationId"),
            @Mapping(target = "responsible", qualifiedByName = "fromTerminalStatisticDtoToModelStatisticMapper"),
            @Mapping(target = "creator", qualifiedByName = "fromTerminalStatisticDtoToModelStatisticMapper"),
            @Mapping(target = "weekly", expression = "java(weeklyStatisticsMapper.mapWeeks(source.getWeekly(), source.getDaily()))")
    })
    StatisticViewModel fromStatisticDtoToModel(@MappingTarget StatisticViewModel target, StatisticDto source);

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO StatisticInspection к сущности view model статистики
	 *
	 * @param target  результирующая сущность view model статистики
	 * @param source  сущность объекта передачи данных DTO StatisticInspection
	 * @return        результирующая сущность view model статистики
	 */
    @Mappings({
            // In this DTO, creator and responsible arrive as bare ids and are mapped from them.
            // The weekly field is built from weekly and daily data together, the same as for
            // StatisticDto.
            @Mapping(target = "organization", source = "organizationId"),
            @Mapping(target = "creator", source = "creatorId"),
            @Mapping(target = "responsible", source = "responsibleId"),
            @Mapping(target = "weekly", expression = "java(weeklyStatisticsMapper.mapWeeks(source.getWeekly(), source.getDaily()))")
    })
    StatisticViewModel fromStatisticInspectionDtoToModel(@MappingTarget StatisticViewModel target, StatisticInspectionDto source);

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO StatisticOrganization к сущности view model статистики
	 *
	 * @param target  результирующая сущность view model статистики
	 * @param source  сущность объекта передачи данных DTO StatisticOrganization
	 * @return        результирующая сущность view model статистики
	 */
    @Mapping(target = "responsible", qualifiedByName = "fromTerminalStatisticDtoToModelStatisticMapper")
    StatisticViewModel fromStatisticOrganizationDtoToModel(@MappingTarget StatisticViewModel target, StatisticOrganizationDto source);

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO StatisticResponsible к сущности view model статистики
	 *
	 * @param target  результирующая сущность view model статистики
	 * @param source  сущность объекта передачи данных DTO StatisticResponsible
	 * @return        результирующая сущность view model статистики
	 */
    @Mappings({
            // Same id-based mapping as the inspection DTO, including the combined weekly and daily
            // expression.
            @Mapping(target = "organization", source = "organizationId"),
            @Mapping(target = "creator", source = "creatorId"),
            @Mapping(target = "responsible", source = "responsibleId"),
            @Mapping(target = "weekly", expression = "java(weeklyStatisticsMapper.mapWeeks(source.getWeekly(), source.getDaily()))")
    })
    StatisticViewModel fromStatisticResponsibleDtoToModel(@MappingTarget StatisticViewModel target, StatisticResponsibleDto source);

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO StatisticSave к сущности view model статистики
	 *
	 * @param target  результирующая сущность view model статистики
	 * @param source  сущность объекта передачи данных DTO StatisticSave
	 * @return        результирующая сущность view model статистики
	 */
	@Mappings({
			// Responsible and creator here are terminal DTOs and must go through the named method
			// so existing terminal models are reused.
			@Mapping(target = "responsible", qualifiedByName = "fromTerminalStatisticDtoToModelStatisticMapper"),
            @Mapping(target = "creator", qualifiedByName = "fromTerminalStatisticDtoToModelStatisticMapper")
	})
    StatisticViewModel fromStatisticSaveDtoToModel(@MappingTarget StatisticViewModel target, StatisticSaveDto source);

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO StatisticShort к сущности view model статистики
	 *
	 * @param target  результирующая сущность view model статистики
	 * @param source  сущность объекта передачи данных DTO StatisticShort
	 * @return        результирующая сущность view model статистики
	 */
    StatisticViewModel fromStatisticShortDtoToModel(@MappingTarget StatisticViewModel target, StatisticShortDto source);

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO StatisticWeekPlan к сущности view model статистики
	 *
	 * @param target  результирующая сущность view model статистики
	 * @param source  сущность объекта передачи данных DTO StatisticWeekPlan
	 * @return        результирующая сущность view model статистики
	 */
    StatisticViewModel fromStatisticWeekPlanDtoToModel(@MappingTarget StatisticViewModel target, StatisticWeekPlanDto source);

	/**
	 * Метод мапинга из списка сущностей объекта передачи данных DTO Statistic к списку сущностей view model статистики
	 *
	 * @param target  результирующий список сущностей view model статистики
	 * @param source  список сущностей объекта передачи данных DTO Statistic
	 * @return        список сущностей view model статистики
	 */
    List<StatisticViewModel> fromStatisticDtoToModel(@MappingTarget List<StatisticViewModel> target, List<StatisticDto> source);

	/**
	 * Метод мапинга из списка сущностей объекта передачи данных DTO StatisticInspection к списку сущностей view model статистики
	 *
	 * @param target  результирующий список сущностей view model статистики
	 * @param source  список сущностей объекта передачи данных DTO StatisticInspection
	 * @return        список сущностей view model статистики
	 */
    List<StatisticViewModel> fromStatisticInspectionDtoToModel(@MappingTarget List<StatisticViewModel> target,
                                                               List<StatisticInspectionDto> source);

	/**
	 * Метод мапинга из списка DTO StatisticOrganization к списку сущностей view model статистики
	 *
	 * @param target  результирующий список сущностей view model статистики
	 * @param source  список сущностей объекта передачи данных DTO StatisticOrganization
	 * @return        список сущностей view model статистики
	 */
    List<StatisticViewModel> fromStatisticOrganizationDtoToModel(@MappingTarget List<StatisticViewModel> target, List<StatisticOrganizationDto> source);

	/**
	 * Метод мапинга из списка сущностей объекта передачи данных DTO StatisticResponsible к списку сущностей view model статистики
	 *
	 * @param target  результирующий список сущностей view model статистики
	 * @param source  список сущностей объекта передачи данных DTO StatisticResponsible
	 * @return        список сущностей view model статистики
	 */
    List<StatisticViewModel> fromStatisticResponsibleDtoToModel(@MappingTarget List<StatisticViewModel> target, List<StatisticResponsibleDto> source);

	/**
	 * Метод мапинга из списка сущностей объекта передачи данных DTO StatisticSave к списку сущностей view model статистики
	 *
	 * @param target  результирующий список сущностей view model статистики
	 * @param source  список сущностей объекта передачи данных DTO StatisticSave
	 * @return        список сущностей view model статистики
	 */
    List<StatisticViewModel> fromStatisticSaveDtoToModel(@MappingTarget List<StatisticViewModel> target, List<StatisticSaveDto> source);

	/**
	 * Метод мапинга из списка сущностей объекта передачи данных DTO StatisticShort к списку сущностей view model статистики
	 *
	 * @param target  результирующий список сущностей view model статистики
	 * @param source  список сущностей объекта передачи данных DTO StatisticShort
	 * @return        список сущностей view model статистики
	 */
    List<StatisticViewModel> fromStatisticShortDtoToModel(@MappingTarget List<StatisticViewModel> target, List<StatisticShortDto> source);

	/**
	 * Метод мапинга из списка сущностей объекта передачи данных DTO StatisticWeekPlan к списку сущностей view model статистики
	 *
	 * @param target  результирующий список сущностей view model статистики
	 * @param source  список сущностей объекта передачи данных DTO StatisticWeekPlan
	 * @return        список сущностей view model статистики
	 */
    List<StatisticViewModel> fromStatisticWeekPlanDtoToModel(@MappingTarget List<StatisticViewModel> target, List<StatisticWeekPlanDto> source);

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO UserShort к сущности view model пользователя
	 *
	 * @param dto     сущность объекта передачи данных DTO UserShort
	 * @return        результирующая сущность view model пользователя
	 */
	@Named("fromUserShortDtoToModelStatisticMapper")
    default UserViewModel toModel(UserShortDto dto) {
        // Users are resolved from userStorage by id and updated in place. A null DTO returns null
        // without touching the storage.
        if (dto == null) {
            return null;
        }
        UserViewModel model = userStorage.resolve(dto.getId());
        return fromUserShortDtoToModel(model, dto);
    }

	/**
	 * Метод мапинга из списка сущносей объекта передачи данных DTO UserShort к списку сущностей view model пользователя
	 *
	 * @param source  список сущносей объекта передачи данных DTO UserShort
	 * @return        список сущносей view model пользователя
	 */
	@Named("fromUserShortDtoToModelStatisticMapper")
    default ObservableList<UserViewModel> fromUserShortDtoToModel(List<UserShortDto> source) {
        // A null list gives an empty observable list. Ids are resolved in source order before
        // filling.
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = userStorage.resolve(
                source.stream().map(UserShortDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserShortDtoToModel(list, source));
    }

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO UserShort к результирующей сущности view model пользователя
	 *
	 * @param target  результирующая сущность view model пользователя
	 * @param source  сущность объекта передачи данных DTO UserShort
	 * @return        результирующая сущность view model пользователя
	 */
	@Named("fromUserShortDtoToModelStatisticMapper")
    UserViewModel fromUserShortDtoToModel(@MappingTarget UserViewModel target, UserShortDto source);

	/**
	 * Метод мапинга из списка сущносей объекта передачи данных DTO UserShort к результирующему списку сущностей view model пользователя
	 *
	 * @param target  результирующий список сущностей view model пользователя
	 * @param source  список сущностей объекта передачи данных DTO UserShort
	 * @return        результирующий список сущностей view model пользователя
	 */
	@Named("fromUserShortDtoToModelStatisticMapper")
    @IterableMapping(qualifiedByName = "fromUserShortDtoToModelStatisticMapper")
    List<UserViewModel> fromUserShortDtoToModel(@MappingTarget List<UserViewModel> target, List<UserShortDto> source);


	/**
	 * Метод мапинга из сущности объекта передачи данных DTO TerminalStatistic к сущности view model терминала
	 *
	 * @param dto     сущность объекта передачи данных DTO TerminalStatistic
	 * @return        результирующая сущность view model терминала
	 */
    @Named("fromTerminalStatisticDtoToModelStatisticMapper")
    default TerminalViewModel fromTerminalStatisticDtoToModel(TerminalStatisticDto dto) {
        // Terminals are resolved from terminalStorage by id and updated in place. The nested user
        // goes through the named user method.
        if (dto == null) {
            return null;
        }
        TerminalViewModel model = terminalStorage.resolve(dto.getId());
        return fromTerminalStatisticDtoToModel(model, dto);
    }

	/**
	 * Метод мапинга из списка сущносей объекта передачи данных DTO TerminalStatistic к списку сущностей view model терминала
	 *
	 * @param source  список сущносей объекта передачи данных DTO TerminalStatistic
	 * @return        список сущносей view model терминала
	 */
	@Named("fromTerminalStatisticDtoToModelStatisticMapper")
    default ObservableList<TerminalViewModel> fromTerminalStatisticDtoToModel(List<TerminalStatisticDto> source) {
        // A null list gives an empty observable list. Ids are resolved in source order before the
        // list overload fills the models.
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = terminalStorage.resolve(
                source.stream().map(TerminalStatisticDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromTerminalStatisticDtoToModel(list, source));
    }

	/**
	 * Метод мапинга из сущности объекта передачи данных DTO TerminalStatistic к результирующей сущности view model терминала
	 *
	 * @param target  результирующая сущность view model терминала
	 * @param source  сущность объекта передачи данных DTO TerminalStatistic
	 * @return        результирующая сущность view model терминала
	 */
	@Named("fromTerminalStatisticDtoToModelStatisticMapper")
    @Mapping(target = "user", qualifiedByName = "fromUserShortDtoToModelStatisticMapper")
    TerminalViewModel fromTerminalStatisticDtoToModel(@MappingTarget TerminalViewModel target, TerminalStatisticDto source);

	/**
	 * Метод мапинга из списка сущносей объекта передачи данных DTO TerminalStatistic к результирующему списку сущностей view model терминала
	 *
	 * @param target  результирующий список сущностей view model терминала
	 * @param source  список сущностей объекта передачи данных DTO TerminalStatistic
	 * @return        результирующий список сущностей view model терминала
	 */
	@Named("fromTerminalStatisticDtoToModelStatisticMapper")
    @IterableMapping(qualifiedByName = "fromTerminalStatisticDtoToModelStatisticMapper")
    List<TerminalViewModel> fromTerminalStatisticDtoToModel(@MappingTarget List<TerminalViewModel> target, List<TerminalStatisticDto> source);

}
