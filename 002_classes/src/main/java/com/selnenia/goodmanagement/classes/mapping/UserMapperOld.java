/*
 * Maps user DTOs into UserViewModel objects, and copies a view model's editable fields into an
 * EditUserRequest. Loading a user maps its terminals through TerminalMapperOld, which maps each
 * terminal's user back through this class. That recursion stops only where a DTO's nested
 * terminals or user are null.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.user.UserDtoOld;
import com.selnenia.goodmanagement.api.requests.user.EditUserRequest;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;

public class UserMapperOld
{
	/**
	 * Fills a request supplied by the caller instead of creating one. Terminals are sent only as
	 * ids, in list order, so getTerminals must not be null.
	 */
	public static void map(UserViewModel source, EditUserRequest request)
	{
		request.setFirstName(source.getFirstName());
		request.setLastName(source.getLastName());
		request.setMiddleName(source.getMiddleName());
		request.setGender(source.getGender());
		request.setTrainee(source.isTrainee());
		request.setDateOfBirth(source.getBirthday());
		request.setTerminals(source.getTerminals()
									.stream()
									.map(TerminalViewModel::getId)
									.collect(Collectors.toList()));
		request.setContacts(ContactMapperOld.toDto(source.getContacts()));
	}

	/**
	 * Delegates with a null selected terminal.
	 */
	public static UserViewModel toModel(UserDtoOld dto)
	{
		return toModel(dto, null);
	}

	public static List<UserViewModel> toModel(List<UserDtoOld> listDto)
	{
		List<UserViewModel> listModel = new ArrayList<>();

		for (UserDtoOld dto : listDto)
		{
			listModel.add(toModel(dto));
		}

		return listModel;
	}

	/**
	 * Trainee is copied only when non-null, so the model default stays otherwise. Terminals and
	 * contacts are wrapped in observable lists only when present.
	 */
	public static UserViewModel toModel(UserDtoOld dto, Integer selectedTerminal)
	{
		UserViewModel model = new UserViewModel();

		model.setId(dto.getId());
		model.setLogin(dto.getLogin());
		model.setPassword(dto.getPassword());
		model.setFirstName(dto.getFirstName());
		model.setLastName(dto.getLastName());
		model.setMiddleName(dto.getMiddleName());
		model.setGender(dto.getGender());
		model.setBirthday(dto.getBirthday());
		model.setFired(dto.isFired());

		if (dto.getTrainee() != null)
		{
			model.setTrainee(dto.getTrainee());
		}

		if (dto.getTerminals() != null)
		{
			model.setTerminals(FXCollections.observableArrayList(TerminalMapperOld.toModel(dto.getTerminals())));
		}

		if (dto.getContacts() != null)
		{
			model.setContacts(FXCollections.observableArrayList(ContactMapperOld.toModel(dto.getContacts())));
		}

		return model;
	}

	/**
	 * Boxes the int selectedTerminal and passes it to each element's mapping, keeping input order.
	 */
	public static List<UserViewModel> toModel(List<UserDtoOld> listDto, int selectedTerminal)
	{
		List<UserViewModel> listModel = new ArrayList<>();

		for (UserDtoOld dto : listDto)
		{
			listModel.add(toModel(dto, selectedTerminal));
		}

		return listModel;
	}
}
