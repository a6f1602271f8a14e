/*
 * Decides which organizations of a holding a user may see, from a list of permission values and a
 * flat list of organizations kept in one static field. setHoldingStructure must be called first,
 * because the level checks, the descendant walk and the collect methods stream over that field,
 * and a null list throws NullPointerException. checkPermission answers for one selected
 * organization and stops at the first permission that decides. getAvailableOrganizations applies
 * the same rules through the collect methods to build the whole allowed id list. A missing level
 * or a level id of 0 counts as having no level, and a parent id of 0 ends the walk up the parent
 * chain.
 */
package com.selnenia.goodmanagement.classes.helpers;

import com.selnenia.goodmanagement.api.enums.HoldingPermissionValues;
import com.selnenia.goodmanagement.classes.models.HoldingStructure;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;

import java.util.ArrayList;
import java.util.List;

public class HoldingPermissionHelper
{
	/**
	 * Shared by all calls and all threads, and replaced as a whole by setHoldingStructure, which
	 * keeps the caller's list rather than a copy.
	 */
	private static List<HoldingStructure> holdingStructure;

	/** Проверка разрешений для переданной организации */
	public static boolean checkPermission(HoldingPermissionViewModel value, int selectedOrganizationId, int userOrganizationId)
	{
		// Permissions are tried in list order and the first decisive one wins. With [Equivalent,
		// None], a matching equivalent organization returns true before None is reached, while
		// [None, Holding] returns false. An empty list returns false.
		for (HoldingPermissionValues permission: value.getValue())
		{
			if (permission == HoldingPermissionValues.None) return false;
			if (permission == HoldingPermissionValues.Holding) return true;
			if (permission == HoldingPermissionValues.Equivalent && checkForEquivalent(selectedOrganizationId, userOrganizationId))
				return true;
			if (permission == HoldingPermissionValues.EquivalentWithCommonParent && checkForEquivalentWithCommonParent(selectedOrganizationId, userOrganizationId))
				return true;
			if (permission == HoldingPermissionValues.Descendants && checkForDescendants(selectedOrganizationId, userOrganizationId))
				return true;
			// Only the selected id is looked up in the permission's own organization list; the
			// user's organization plays no part here.
			if (permission == HoldingPermissionValues.IndividualOrganizations && checkForIndividualOrganization(value.getOrganizations(), selectedOrganizationId))
				return true;
		}

		return false;
	}

	/** Получение списка допустимых для пользователя организаций */
	public static List<Integer> getAvailableOrganizations(HoldingPermissionViewModel value, int userOrganization)
	{
		// Ids keep the order in which they first appear, and the contains checks keep each id
		// once.
		List<Integer> result = new ArrayList<>();

		for (HoldingPermissionValues permission: value.getValue())
		{
			// None throws away anything gathered from earlier permissions, so [Equivalent, None]
			// yields an empty list.
			if (permission == HoldingPermissionValues.None)
			{
				result.clear();
				return result;
			}

			// Holding also replaces earlier results and ends the loop, returning every id in the
			// structure.
			if (permission == HoldingPermissionValues.Holding)
			{
				result.clear();
				result.addAll(collectHoldingOrganization());
				return result;
			}

			if (permission == HoldingPermissionValues.Equivalent)
			{
				List<Integer> organizations = collectEquivalent(userOrganization);
				for (int org: organizations)
					if (!result.contains(org))
						result.add(org);
			}

			if (permission == HoldingPermissionValues.EquivalentWithCommonParent)
			{
				List<Integer> organizations = collectEquivalentWithCommonParent(userOrganization);
				for (int org: organizations)
					if (!result.contains(org))
						result.add(org);
			}

			if (permission == HoldingPermissionValues.Descendants)
			{
				List<Integer> organizations = collectDescendants(userOrganization);
				for (int org: organizations)
					if (!result.contains(org))
						result.add(org);
			}

			if (permission == HoldingPermissionValues.IndividualOrganizations)
			{
				for (int org: value.getOrganizations())
					if (!result.contains(org))
						result.add(org);
			}
		}

		return result;
	}

	/**
	 * Two organizations are equivalent when both are in the structure with non-zero level ids that
	 * match; the first entry with a given id is the one read. An organization that is missing
	 * keeps level 0, so the result is false.
	 */
	private static boolean checkForEquivalent(int organizationA, int organizationB)
	{
		int levelIdA = 0;
		int levelIdB = 0;
		if (holdingStructure.stream().anyMatch(x -> x.getId() == organizationA))
		{
			HoldingStructure holding = holdingStructure
					.stream()
					.filter(x -> x.getId() == organizationA)
					.findFirst()
					.orElse(new HoldingStructure());
			levelIdA = holding.getLevel() != null ? holding.getLevel().getId() : 0;
		}
		if (holdingStructure.stream().anyMatch(x -> x.getId() == organizationB))
		{
			HoldingStructure holding = holdingStructure
					.stream()
					.filter(x -> x.getId() == organizationB)
					.findFirst()
					.orElse(new HoldingStructure());
			levelIdB = holding.getLevel() != null ? holding.getLevel().getId() : 0;
		}

		if (levelIdA != 0 && levelIdB != 0)
			return levelIdA == levelIdB;
		else return false;
	}

	/**
	 * Same as checkForEquivalent, plus the parent ids must match. For example, A (level 2, parent
	 * 7) and B (level 2, parent 7) give true, while B with parent 8 gives false.
	 */
	private static boolean checkForEquivalentWithCommonParent(int organizationA, int organizationB)
	{
		int levelIdA = 0;
		int parentIdA = 0;
		int levelIdB = 0;
		int parentIdB = 0;
		if (holdingStructure.stream().anyMatch(x -> x.getId() == organizationA))
		{
			HoldingStructure holding = holdingStructure
					.stream()
					.filter(x -> x.getId() == organizationA)
					.findFirst()
					.orElse(new HoldingStructure());
			levelIdA = holding.getLevel() != null ? holding.getLevel().getId() : 0;
			parentIdA = holding.getParentId();
		}
		if (holdingStructure.stream().anyMatch(x -> x.getId() == organizationB))
		{
			HoldingStructure holding = holdingStructure
					.stream()
					.filter(x -> x.getId() == organizationB)
					.findFirst()
					.orElse(new HoldingStructure());
			levelIdB = holding.getLevel() != null ? holding.getLevel().getId() : 0;
			parentIdB = holding.getParentId();
		}

		if (levelIdA != 0 && levelIdB != 0 && parentIdA == parentIdB)
			return levelIdA == levelIdB;
		else return false;
	}

	/**
	 * Walks up the parent chain of the selected organization, one recursive call per level, and
	 * returns true when some ancestor is the user's organization. For the chain 5 → 3 → 1 and user
	 * 1: the parent of 5 is 3, not 1, so it recurses on 3, whose parent is 1, giving true.
	 * Matching starts at the parent, so the selected id itself is never compared with the user's
	 * id.
	 */
	private static boolean checkForDescendants(int selectedOrganizationId, int userOrganizationId)
	{
		if (selectedOrganizationId == 0 || userOrganizationId == 0)
			return false;

		HoldingStructure selectedOrganization = findOrganization(selectedOrganizationId);
		if (selectedOrganization == null || selectedOrganization.getParentId() == 0)
			return false;

		if (selectedOrganization.getParentId() == userOrganizationId)
			return true;

		return checkForDescendants(selectedOrganization.getParentId(), userOrganizationId);
	}

	/**
	 * Returns null rather than throwing when the id is absent, and callers test for that null.
	 */
	private static HoldingStructure findOrganization(int organizationId)
	{
		return holdingStructure
				.stream()
				.filter(x -> x.getId() == organizationId)
				.findFirst()
				.orElse(null);
	}

	/**
	 * The int argument is boxed, so contains compares by Integer equality.
	 */
	private static boolean checkForIndividualOrganization(List<Integer> organizations, int organizationId)
	{
		return organizations.contains(organizationId);
	}

	/**
	 * Every id in the structure, in list order, with duplicates kept.
	 */
	private static List<Integer> collectHoldingOrganization()
	{
		List<Integer> result = new ArrayList<>();

		for (HoldingStructure organization: holdingStructure)
			result.add(organization.getId());

		return result;
	}

	private static List<Integer> collectEquivalent(int userOrganizationId)
	{
		List<Integer> result = new ArrayList<>();
		// A user organization missing from the structure or without a level gives an empty list,
		// and organizations with no level are skipped, as in checkForEquivalent.
		HoldingStructure userOrganization = findOrganization(userOrganizationId);
		if (userOrganization == null || userOrganization.getLevel() == null)
			return result;
		int levelId = userOrganization.getLevel().getId();
		// The user's own organization has its own level, so it is always part of the result.
		for (HoldingStructure organization: holdingStructure)
			if (organization.getLevel() != null && organization.getLevel().getId() == levelId)
				result.add(organization.getId());
		return result;
	}

	/**
	 * Includes the user's own organization, since it shares its own level and parent.
	 */
	private static List<Integer> collectEquivalentWithCommonParent(int userOrganizationId)
	{
		List<Integer> result = new ArrayList<>();
		HoldingStructure userOrganization = findOrganization(userOrganizationId);
		if (userOrganization == null || userOrganization.getLevel() == null)
			return result;
		int levelId = userOrganization.getLevel().getId();
		int parentId = userOrganization.getParentId();
		for (HoldingStructure organization: holdingStructure)
			if (organization.getLevel() != null && organization.getLevel().getId() == levelId && organization.getParentId() == parentId)
				result.add(organization.getId());
		return result;
	}

	/**
	 * Tests every organization with checkForDescendants, so the result holds, in structure order,
	 * those whose ancestor chain reaches the user's organization.
	 */
	private static List<Integer> collectDescendants(int userOrganizationId)
	{
		List<Integer> result = new ArrayList<>();

		for (HoldingStructure organization: holdingStructure)
			if (checkForDescendants(organization.getId(), userOrganizationId))
				result.add(organization.getId());

		return result;
	}

	public static void setHoldingStructure(List<HoldingStructure> holdingStructure)
	{
		HoldingPermissionHelper.holdingStructure = holdingStructure;
	}
}
