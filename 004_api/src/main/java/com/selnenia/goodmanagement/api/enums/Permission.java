/*
 * Defines every access right as an enum constant. Each constant carries three fixed values: the
 * class of value the right takes (Boolean, HierarchyAccess or ConfidentialityLevel), a Russian
 * display name, and the PermissionType group used to sort rights into sections. The constructor
 * sets all three and the getters return them unchanged, so nothing changes after the class loads.
 */
package com.selnenia.goodmanagement.api.enums;

public enum Permission
{
	/**
	 * The first argument tells callers what kind of value to store for this right: a Boolean
	 * on/off flag or a HierarchyAccess scope.
	 */
	ViewArchive(HierarchyAccess.class, "Просмотр архива", PermissionType.COMMUNICATION),
	CreateTemplates(HierarchyAccess.class, "Создание шаблонов", PermissionType.COMMUNICATION),
	FinishOthersDialogs(Boolean.class, "Завершение чужих посланий", PermissionType.COMMUNICATION),
	CreateAnnouncements(HierarchyAccess.class, "Создание объявления", PermissionType.COMMUNICATION),
	CreateTerminals(Boolean.class, "Создание постов", PermissionType.ORGANIZATION_CHART),
	EditTerminalLevels(Boolean.class, "Управление уровнями постов", PermissionType.ORGANIZATION_CHART),
	DisplayArchivedTerminals(Boolean.class, "Отображение архивных постов", PermissionType.ORGANIZATION_CHART),
	ViewHoldingScheme(Boolean.class, "Просмотр схемы холдинга", PermissionType.ORGANIZATION_CHART),
	ManageHoldingScheme(Boolean.class, "Управление холдингом", PermissionType.ORGANIZATION_CHART),
	ManageTerminals(HierarchyAccess.class, "Управление постами", PermissionType.ORGANIZATION_CHART),
	TerminalInspection(HierarchyAccess.class, "Инспектирование поста через схему организации", PermissionType.ORGANIZATION_CHART),
	ManageNetworks(Boolean.class, "Управление сетями", PermissionType.ORGANIZATION_CHART),
	ViewPersonalData(HierarchyAccess.class, "Просмотр персональных данных", PermissionType.STAFF),
	CreateStaff(Boolean.class, "Создание персонала", PermissionType.STAFF),
	ViewStatistics(HierarchyAccess.class, "Просмотр статистик", PermissionType.STATISTICS),
	ManageStatistics(HierarchyAccess.class, "Управление статистиками", PermissionType.STATISTICS),
	ViewICO(Boolean.class, "Просмотр ИЦО", PermissionType.STATISTICS),
	ManageIco(Boolean.class, "Управление ИЦО", PermissionType.STATISTICS),
	ChangeActualUsingSummary(Boolean.class, "Редактирование через сводку", PermissionType.STATISTICS),
	EditOthersDailyStatistics(Boolean.class, "Редактирование чужих дневных статистик", PermissionType.STATISTICS),

	/**
	 * Constants are not kept grouped by PermissionType (ManageStaff, a STAFF right, comes last),
	 * so code that needs groups must filter by getPermissionType, not rely on ordinal ranges.
	 */
	DirectiveManagement(Boolean.class, "Управление политикой", PermissionType.ORGANIZATIONAL_POLICY),
	EditOrganizationLongTermGoal(Boolean.class, "Редактирование целей компании", PermissionType.PLANNING),
	EditStrategyGoal(Boolean.class, "Редактирование краткосрочной цели и стратегии", PermissionType.PLANNING),
	CreateAndFinishStrategy(Boolean.class, "Создание и завершение стратегии", PermissionType.PLANNING),
	AddStrategyPrograms(Boolean.class, "Создание программ для стратегии", PermissionType.PLANNING),
	FinishOthersPrograms(Boolean.class, "Завершение чужих программ", PermissionType.PLANNING),
	/**
	 * The only right whose value is a ConfidentialityLevel rather than a Boolean or
	 * HierarchyAccess.
	 */
	ViewConfidentialPrograms(ConfidentialityLevel.class, "Просмотр конфиденциальных программ", PermissionType.PLANNING),
	ViewPlanning(Boolean.class, "Просмотр планирования", PermissionType.PLANNING),
	Settings(Boolean.class, "Настройки", PermissionType.OTHER),
	CommunicationManagement(Boolean.class, "Управление коммуникацией", PermissionType.OTHER),
	ManageStaff(HierarchyAccess.class, "Управление персоналом", PermissionType.STAFF);

	;
	/**
	 * Class of the value this right holds; callers must store and read values of exactly this
	 * type.
	 */
	private final Class<?> relatedClass;
	/**
	 * Human-readable label, which hides Enum.name() only in name, since getName returns this label
	 * and not the constant identifier.
	 */
	private final String name;

	Permission(Class<?> relatedClass, String name, PermissionType type) {
		this.relatedClass = relatedClass;
		this.name = name;
		this.permissionType = type;
	}

	/**
	 * Declared after the constructor but still final; the constructor assigns it, as Java allows
	 * for a final field at any position in the class.
	 */
	private final PermissionType permissionType;

	public Class<?> getRelatedClass() {
		return relatedClass;
	}

	/**
	 * Returns the Russian label, not the constant identifier; use name() for the identifier.
	 */
	public String getName() {
		return name;
	}

	public PermissionType getPermissionType() {
		return permissionType;
	}
}
