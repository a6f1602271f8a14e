package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * Класс маппер вормирования запросов
 *
 */
@Mapper
public interface RequestMapper {
	/**
	 * Экземпляр маппера
	 *
	 */
	RequestMapper INSTANCE = Mappers.getMapper(RequestMapper.class);

	/**
	 * Метод создания запроса на сохранение задачи из сущности view model цели
	 *
	 * @param objectiveViewModel  сущность view model цели
	 * @return                    запрос на сохранение задачи
	 */
	@Mappings({
			// Nested source paths need a non-null creator and performer; the implementation
			// returns a null id when either is missing.
			@Mapping(target = "creatorId", source = "objectiveViewModel.creator.id"),
			@Mapping(target = "performerId", source = "objectiveViewModel.performer.id")
	})
	SaveTaskRequest toSaveTaskRequest(ObjectiveViewModel objectiveViewModel);
}
