/*
 * Converts terminal DTOs from the API into TerminalViewModel objects for the JavaFX side, and
 * turns those view models back into add and edit requests. The full mapping walks the parent,
 * children, user, objectives, working folder, level and both permission maps. It recurses through
 * itself and through the user, objective, directive and level mappers. The scheme mapping copies a
 * smaller set of fields and sorts children by their order. Permissions travel as strings in DTOs
 * and requests, and are typed by each Permission's related class in the view model. All methods
 * are static and keep no state between calls.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.OrganizationInfoDto;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalPermissionDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalSchemeDtoOld;
import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.HoldingPermissionValues;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.api.requests.terminal.AddTerminalRequest;
import com.selnenia.goodmanagement.api.requests.terminal.EditTerminalRequest;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import javafx.collections.FXCollections;
import javafx.scene.paint.Color;

public class TerminalMapperOld
{
	/**
	 * Copies only the id and the sub-unit name, so every other field keeps the TerminalViewModel
	 * default.
	 */
	public static TerminalViewModel toInfoModel(OrganizationInfoDto dto)
	{
		var model = new TerminalViewModel();

		model.setId(dto.getId());
		model.setSubUnitName(dto.getSubUnitName());
		return model;
	}

	/**
	 * Maps each element in input order into a list sized up front; a null list throws
	 * NullPointerException at the size call.
	 */
	public static List<TerminalViewModel> toModel(List<TerminalDtoOld> listDto)
	{
		var listModel = new ArrayList<TerminalViewModel>(listDto.size());

		for (TerminalDtoOld dto : listDto)
		{
			listModel.add(toModel(dto));
		}

		return listModel;
	}

	/**
	 * Same as the single-argument list overload, but hands the selected terminal id to each
	 * element's mapping.
	 */
	public static List<TerminalViewModel> toModel(List<TerminalDtoOld> listDto, int selectedTerminalId)
	{
		var listModel = new ArrayList<TerminalViewModel>(listDto.size());

		for (TerminalDtoOld dto : listDto)
		{
			listModel.add(toModel(dto, selectedTerminalId));
		}

		return listModel;
	}

	/**
	 * Nested objects are mapped only when the DTO carries them, so absent parts keep the view
	 * model defaults. The parent goes through this same method, so its own parent chain and
	 * children are mapped as well. The recursion ends where a DTO has no parent and no children.
	 */
	public static TerminalViewModel toModel(TerminalDtoOld dto)
	{
		var model = new TerminalViewModel();

		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setShortName(dto.getShortName());
		model.setSubUnitName(dto.getSubUnitName());
		model.setShortSubUnitName(dto.getShortSubUnitName());
		model.setOrder(dto.getOrder());
		model.setPerfectPicture(dto.getPerfectPicture());
		model.setValuableEndProduct(dto.getValuableEndProduct());

		if (dto.getParent() != null)
		{
			model.setParent(toModel(dto.getParent()));
		}
		if (dto.getUser() != null)
		{
			model.setUser(UserMapperOld.toModel(dto.getUser()));
		}
		if (dto.getChildren() != null)
		{
			model.setChildren(FXCollections.observableArrayList(toModel(dto.getChildren())));
		}
		if (dto.getObjectives() != null)
		{
			model.setObjectives(FXCollections.observableArrayList(ObjectiveMapperOld.toModel(dto.getObjectives())));
		}
		if (dto.getWorkingFolder() != null)
		{
			model.setDirectives(FXCollections.observableArrayList(DirectiveMapperOld.toModel(dto.getWorkingFolder())));
		}
		// Color.web throws IllegalArgumentException on a colour string it cannot parse. A missing
		// colour gets a fixed default here, while toModelScheme uses transparent instead.
		model.setColor(dto.getColor() != null ? Color.web(dto.getColor()) : Color.web("#4caf52"));
		// The flag and the position are copied only when the show-subject flag is present.
		if (dto.getShowSubject() != null)
		{
			model.setShowSubjects(dto.getShowSubject());
			model.setSubjectPosition(dto.getSubjectPosition());
		}
		if (dto.getDisplayRelationships() != null)
		{
			model.setDisplayRelationships(dto.getDisplayRelationships());
		}

		if (dto.getState() != null)
		{
			model.setState(dto.getState());
		}

		if (dto.getLevel() != null)
		{
			model.setLevel(TerminalLevelMapperOld.toModel(dto.getLevel()));
		}

		// Each permission goes into one of three typed maps, chosen by its key's related class,
		// and a key whose class matches none of the three is dropped. For example, a Boolean-typed
		// value "TRUE" becomes true and any other text becomes false. A HierarchyAccess or
		// ConfidentialityLevel value must exactly match a constant name, or valueOf throws
		// IllegalArgumentException.
		if (dto.getPermissions() != null)
		{
			for (Entry<Permission, TerminalPermissionDtoOld> permission : dto.getPermissions()
																			.entrySet())
			{
				if (permission.getKey()
								.getRelatedClass() == HierarchyAccess.class)
				{
					PermissionViewModel<HierarchyAccess> record = new PermissionViewModel<>();
					record.setPermission(permission.getKey());
					record.setValue(HierarchyAccess.valueOf(permission.getValue()
							.getValue()));
					record.setOverride(permission.getValue()
													.getOverriden());
					model.getPermissions()
							.getHierarchyPermissions()
							.put(permission.getKey(), record);
				}
				if (permission.getKey()
								.getRelatedClass() == Boolean.class)
				{
					PermissionViewModel<Boolean> record = new PermissionViewModel<>();
					record.setPermission(permission.getKey());
					record.setValue(Boolean.valueOf(permission.getValue()
							.getValue()));
					record.setOverride(permission.getValue()
													.getOverriden());
					model.getPermissions()
							.getBooleanPermissions()
							.put(permission.getKey(), record);
				}
				if (permission.getKey()
								.getRelatedClass() == ConfidentialityLevel.class)
				{
					PermissionViewModel<ConfidentialityLevel> record = new PermissionViewModel<>();
					record.setPermission(permission.getKey());
					record.setValue(ConfidentialityLevel.valueOf(permission.getValue()
							.getValue()));
					record.setOverride(permission.getValue()
													.getOverriden());
					model.getPermissions()
							.getConfidentialityPermissions()
							.put(permission.getKey(), record);
				}
			}
		}

		// Each holding permission's string value is expanded into a set by stringToSet.
		// Organizations are copied only when non-null, so the record's default stays otherwise.
		if (dto.getHoldingPermissions() != null)
		{
			for (Entry<HoldingPermission, HoldingPermissionDtoOld> permission : dto.getHoldingPermissions()
																					.entrySet())
			{
				HoldingPermissionViewModel record = new HoldingPermissionViewModel();
				record.setPermission(permission.getKey());
				record.setValue(HoldingPermissionValues.stringToSet(permission.getValue()
						.getValue()));
				if (permission.getValue()
								.getOrganizations() != null)
				{
					record.setOrganizations(permission.getValue()
														.getOrganizations());
				}
				record.setOverride(permission.getValue()
												.getOverriden());
				model.getHoldingPermissions()
						.getPermissions()
						.put(permission.getKey(), record);
			}
		}
		return model;
	}

	/**
	 * Differs from toModel(dto) only in passing selectedTerminalId to the user mapping. Parent and
	 * children go through the single-argument overload, so the id reaches only this terminal's own
	 * user.
	 */
	public static TerminalViewModel toModel(TerminalDtoOld dto, int selectedTerminalId)
	{
		var model = new TerminalViewModel();

		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setShortName(dto.getShortName());
		model.setSubUnitName(dto.getSubUnitName());
		model.setShortSubUnitName(dto.getShortSubUnitName());
		model.setOrder(dto.getOrder());
		model.setPerfectPicture(dto.getPerfectPicture());
		model.setValuableEndProduct(dto.getValuableEndProduct());

		if (dto.getParent() != null)
		{
			model.setParent(toModel(dto.getParent()));
		}
		if (dto.getUser() != null)
		{
			model.setUser(UserMapperOld.toModel(dto.getUser(), selectedTerminalId));
		}
		if (dto.getChildren() != null)
		{
			model.setChildren(FXCollections.observableArrayList(toModel(dto.getChildren())));
		}
		if (dto.getObjectives() != null)
		{
			model.setObjectives(FXCollections.observableArrayList(ObjectiveMapperOld.toModel(dto.getObjectives())));
		}
		if (dto.getWorkingFolder() != null)
		{
			model.setDirectives(FXCollections.observableArrayList(DirectiveMapperOld.toModel(dto.getWorkingFolder())));
		}
		model.setColor(dto.getColor() != null ? Color.web(dto.getColor()) : Color.web("#4caf52"));
		if (dto.getShowSubject() != null)
		{
			model.setShowSubjects(dto.getShowSubject());
			model.setSubjectPosition(dto.getSubjectPosition());
		}
		if (dto.getDisplayRelationships() != null)
		{
			model.setDisplayRelationships(dto.getDisplayRelationships());
		}

		if (dto.getState() != null)
		{
			model.setState(dto.getState());
		}

		if (dto.getLevel() != null)
		{
			model.setLevel(TerminalLevelMapperOld.toModel(dto.getLevel()));
		}

		if (dto.getPermissions() != null)
		{
			for (Entry<Permission, TerminalPermissionDtoOld> permission : dto.getPermissions()
																			.entrySet())
			{
				if (permission.getKey()
								.getRelatedClass() == HierarchyAccess.class)
				{
					PermissionViewModel<HierarchyAccess> record = new PermissionViewModel<>();
					record.setPermission(permission.getKey());
					record.setValue(HierarchyAccess.valueOf(permission.getValue()
							.getValue()));
					record.setOverride(permission.getValue()
													.getOverriden());
					model.getPermissions()
							.getHierarchyPermissions()
							.put(permission.getKey(), record);
				}
				if (permission.getKey()
								.getRelatedClass() == Boolean.class)
				{
					PermissionViewModel<Boolean> record = new PermissionViewModel<>();
					record.setPermission(permission.getKey());
					record.setValue(Boolean.valueOf(permission.getValue()
							.getValue()));
					record.setOverride(permission.getValue()
													.getOverriden());
					model.getPermissions()
							.getBooleanPermissions()
							.put(permission.getKey(), record);
				}
				if (permission.getKey()
								.getRelatedClass() == ConfidentialityLevel.class)
				{
					PermissionViewModel<ConfidentialityLevel> record = new PermissionViewModel<>();
					record.setPermission(permission.getKey());
					record.setValue(ConfidentialityLevel.valueOf(permission.getValue()
							.getValue()));
					record.setOverride(permission.getValue()
													.getOverriden());
					model.getPermissions()
							.getConfidentialityPermissions()
							.put(permission.getKey(), record);
				}
			}
		}

		if (dto.getHoldingPermissions() != null)
		{
			for (Entry<HoldingPermission, HoldingPermissionDtoOld> permission : dto.getHoldingPermissions()
																					.entrySet())
			{
				HoldingPermissionViewModel record = new HoldingPermissionViewModel();
				record.setPermission(permission.getKey());
				record.setValue(HoldingPermissionValues.stringToSet(permission.getValue()
						.getValue()));
				if (permission.getValue()
								.getOrganizations() != null)
				{
					record.setOrganizations(permission.getValue()
														.getOrganizations());
				}
				record.setOverride(permission.getValue()
												.getOverriden());
				model.getHoldingPermissions()
						.getPermissions()
						.put(permission.getKey(), record);
			}
		}
		return model;
	}

	/**
	 * Builds the lighter scheme view: show-subject, subject position, state and
	 * display-relationships are copied unconditionally, even when null. Parent, permissions,
	 * objectives and directives are not mapped. Children go through the list overload, which sorts
	 * them, and selectedTerminal is passed down to every level of the tree.
	 */
	public static TerminalViewModel toModelScheme(TerminalSchemeDtoOld dto, int selectedTerminal)
	{
		var model = new TerminalViewModel();

		model.setId(dto.getId());
		model.setName(dto.getName());
		model.setShortName(dto.getShortName());
		model.setSubUnitName(dto.getSubUnitName());
		model.setShortSubUnitName(dto.getShortSubUnitName());
		model.setShowSubjects(dto.getShowSubject());
		model.setSubjectPosition(dto.getSubjectPosition());
		// A missing colour becomes the Color.TRANSPARENT constant. The request builders send that
		// exact instance back as a null colour.
		model.setColor(dto.getColor() != null ? Color.web(dto.getColor()) : Color.TRANSPARENT);
		model.setValuableEndProduct(dto.getValuableEndProduct());
		model.setOrder(dto.getOrder());
		model.setState(dto.getState());
		model.setDisplayRelationships(dto.getDisplayRelationships());

		if (dto.getUser() != null)
		{
			model.setUser(UserMapperOld.toModel(dto.getUser(), selectedTerminal));
		}

		if (dto.getChildren() != null)
		{
			model.setChildren(FXCollections.observableArrayList(toModelScheme(dto.getChildren(), selectedTerminal)));
		}

		if (dto.getLevel() != null)
		{
			model.setLevel(TerminalLevelMapperOld.toModel(dto.getLevel()));
		}

		return model;
	}

	/**
	 * Sorts the caller's list in place before mapping, so the caller sees the new order
	 * afterwards.
	 */
	public static List<TerminalViewModel> toModelScheme(List<TerminalSchemeDtoOld> listDto, int selectedTerminal)
	{
		var listModel = new ArrayList<TerminalViewModel>(listDto.size());

		// Entries without an order come first
		listDto.sort((o1, o2) -> {
			// For example, orders [3, null, 1] come out as [null, 1, 3]. List.sort is stable, so
			// entries with equal or missing orders keep their relative input order.
			if ((o1.getOrder() != null) && (o2.getOrder() != null))
			{
				return o1.getOrder()
							.compareTo(o2.getOrder());
			}
			else if (o1.getOrder() != null)
			{
				return 1;
			}
			else if (o2.getOrder() != null)
			{
				return -1;
			}
			else
			{
				return 0;
			}
		});

		for (TerminalSchemeDtoOld dto : listDto)
		{
			listModel.add(toModelScheme(dto, selectedTerminal));
		}

		return listModel;
	}

	/**
	 * The parent is sent as its id and the level as the level's order value, with null when either
	 * is absent. The model's state is passed through as is.
	 */
	public static AddTerminalRequest toAddTerminalRequest(TerminalViewModel model)
	{
		var request = new AddTerminalRequest();

		request.setName(model.getName());
		request.setSubUnitName(model.getSubUnitName());
		request.setShortSubUnitName(model.getShortSubUnitName());

		if (model.getParent() != null)
		{
			request.setParentId(model.getParent()
										.getId());
		}
		else
		{
			request.setParentId(null);
		}

		request.setSubUnitName(model.getSubUnitName());

		if (model.getLevel() != null)
		{
			request.setLevel(model.getLevel()
										.getOrder());
		}
		else
		{
			request.setLevel(null);
		}

		request.setState(model.getState());

		request.setShortName(model.getShortName());
		request.setShowSubject(model.isShowSubjects());
		request.setSubjectPosition(model.getSubjectPosition());
		request.setDisplayRelationships(model.getDisplayRelationships());

		// The != compares references, so only the TRANSPARENT instance itself, as set by
		// toModelScheme, counts as no colour. JavaFX Color.toString yields a "0x" hex form that
		// Color.web reads back on load.
		if ((model.getColor() != null) && (model.getColor() != Color.TRANSPARENT))
		{
			request.setColor(model.getColor()
									.toString());
		}
		else
		{
			request.setColor(null);
		}

		request.setPerfectPicture(model.getPerfectPicture());
		request.setValuableEndProduct(model.getValuableEndProduct());

		// All three typed maps are flattened into one string map keyed by Permission. On load
		// these strings are parsed back with valueOf, so the text written here must stay in that
		// parseable form. If a key sits in more than one typed map, the value from the later loop
		// wins.
		for (Entry<Permission, PermissionViewModel<HierarchyAccess>> permission : model.getPermissions()
																						.getHierarchyPermissions()
																						.entrySet())
		{
			request.getPermissions()
					.put(permission.getKey(), permission.getValue()
							.getValue()
							.toString());
		}

		for (Entry<Permission, PermissionViewModel<Boolean>> permission : model.getPermissions()
																				.getBooleanPermissions()
																				.entrySet())
		{
			request.getPermissions()
					.put(permission.getKey(), permission.getValue()
							.getValue()
							.toString());
		}

		for (Entry<Permission, PermissionViewModel<ConfidentialityLevel>> permission : model.getPermissions()
				.getConfidentialityPermissions()
				.entrySet())
		{
			request.getPermissions()
					.put(permission.getKey(), permission.getValue()
							.getValue()
							.toString());
		}

		// Each holding permission's value set is collapsed to a string by setToString, the
		// counterpart of stringToSet used on load. Organizations are copied only when present.
		for (Entry<HoldingPermission, HoldingPermissionViewModel> permission : model.getHoldingPermissions()
																					.getPermissions()
																					.entrySet())
		{
			HoldingPermissionDtoOld dto = new HoldingPermissionDtoOld();

			if (permission.getValue()
							.getOrganizations() != null)
			{
				dto.setOrganizations(permission.getValue()
												.getOrganizations());
			}

			dto.setValue(HoldingPermissionValues.setToString(permission.getValue()
					.getValue()));

			request.getHoldingPermissions()
					.put(permission.getKey(), dto);
		}

		return request;
	}

	/**
	 * Unlike the add request, this carries the terminal id and the assigned user's id, and reduces
	 * the state to a vacancy flag.
	 */
	public static EditTerminalRequest toEditTerminalRequest(TerminalViewModel model)
	{
		var request = new EditTerminalRequest();

		request.setId(model.getId());
		request.setName(model.getName());
		request.setShortName(model.getShortName());

		if (model.getParent() != null)
		{
			request.setParentId(model.getParent()
										.getId());
		}
		else
		{
			request.setParentId(null);
		}

		if (model.getUser() != null)
		{
			request.setUserId(model.getUser()
										.getId());
		}
		else
		{
			request.setUserId(null);
		}

		request.setShortSubUnitName(model.getShortSubUnitName());
		request.setSubUnitName(model.getSubUnitName());

		if (model.getLevel() != null)
		{
			request.setLevel(model.getLevel()
										.getOrder());
		}
		else
		{
			request.setLevel(null);
		}

		// A null state, or any state other than Vacant, sends false.
		request.setIsVacant(model.getState() == TerminalState.Vacant);

		request.setShowSubject(model.isShowSubjects());
		request.setSubjectPosition(model.getSubjectPosition());
		request.setDisplayRelationships(model.getDisplayRelationships());

		// Same rule as in toAddTerminalRequest: only the TRANSPARENT instance or null is sent as
		// no colour.
		if ((model.getColor() != null) && (model.getColor() != Color.TRANSPARENT))
		{
			request.setColor(model.getColor()
									.toString());
		}
		else
		{
			request.setColor(null);
		}

		request.setPerfectPicture(model.getPerfectPicture());
		request.setValuableEndProduct(model.getValuableEndProduct());

		// Flattens the permissions into strings exactly as toAddTerminalRequest does, so both
		// requests encode values the same way.
		for (Entry<Permission, PermissionViewModel<HierarchyAccess>> permission : model.getPermissions()
				.getHierarchyPermissions()
				.entrySet())
		{
			request.getPermissions()
					.put(permission.getKey(), permission.getValue()
							.getValue()
							.toString());
		}

		for (Entry<Permission, PermissionViewModel<Boolean>> permission : model.getPermissions()
				.getBooleanPermissions()
				.entrySet())
		{
			request.getPermissions()
					.put(permission.getKey(), permission.getValue()
							.getValue()
							.toString());
		}

		for (Entry<Permission, PermissionViewModel<ConfidentialityLevel>> permission : model.getPermissions()
				.getConfidentialityPermissions()
				.entrySet())
		{
			request.getPermissions()
					.put(permission.getKey(), permission.getValue()
							.getValue()
							.toString());
		}

		// Each holding permission is rebuilt as a DTO with its value string and, when present, its
		// organizations.
		for (Entry<HoldingPermission, HoldingPermissionViewModel> permission : model.getHoldingPermissions()
																					.getPermissions()
																					.entrySet())
		{
			HoldingPermissionDtoOld dto = new HoldingPermissionDtoOld();

			if (permission.getValue()
							.getOrganizations() != null)
			{
				dto.setOrganizations(permission.getValue()
												.getOrganizations());
			}

			dto.setValue(HoldingPermissionValues.setToString(permission.getValue()
					.getValue()));

			request.getHoldingPermissions()
					.put(permission.getKey(), dto);
		}

		return request;
	}
}
