/*
 * Builds a SaveTaskRequest from an ObjectiveViewModel. Id, level, status, deadline and goal are
 * copied as they are, and the creator and performer objects are reduced to their ids through two
 * helpers. A null objective gives a null request, and a missing creator or performer gives a null
 * id instead of failing.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

/**
 * Класс-реализация маппера вормирования запросов
 */
public class RequestMapperImpl implements RequestMapper {
	
	@Override
	public SaveTaskRequest toSaveTaskRequest(ObjectiveViewModel objectiveViewModel) {
		if ( objectiveViewModel == null ) {
			return null;
		}

		SaveTaskRequest saveTaskRequest = new SaveTaskRequest();

		// Only ids are sent; the creator and performer view models themselves are not copied into
		// the request.
		saveTaskRequest.setCreatorId( objectiveViewModelCreatorId( objectiveViewModel ) );
		saveTaskRequest.setPerformerId( objectiveViewModelPerformerId( objectiveViewModel ) );
		saveTaskRequest.setId( objectiveViewModel.getId() );
		saveTaskRequest.setLevel( objectiveViewModel.getLevel() );
		saveTaskRequest.setStatus( objectiveViewModel.getStatus() );
		saveTaskRequest.setDeadline( objectiveViewModel.getDeadline() );
		saveTaskRequest.setGoal( objectiveViewModel.getGoal() );

		return saveTaskRequest;
	}

	private Integer objectiveViewModelCreatorId(ObjectiveViewModel objectiveViewModel) {
		if ( objectiveViewModel == null ) {
			return null;
		}
		TerminalViewModel creator = objectiveViewModel.getCreator();
		if ( creator == null ) {
			return null;
		}
		// The id is read as a primitive int and boxed on return, so a null result here only means
		// the creator is absent.
		int id = creator.getId();
		return id;
	}

	private Integer objectiveViewModelPerformerId(ObjectiveViewModel objectiveViewModel) {
		if ( objectiveViewModel == null ) {
			return null;
		}
		TerminalViewModel performer = objectiveViewModel.getPerformer();
		if ( performer == null ) {
			return null;
		}
		int id = performer.getId();
		return id;
	}
}
