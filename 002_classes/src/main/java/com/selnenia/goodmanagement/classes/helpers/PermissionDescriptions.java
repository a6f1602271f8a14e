/*
 * Turns Permission values and their access levels into the Russian texts a JavaFX interface shows.
 * The static string constants hold the wording. The private factories each wrap one group of level
 * texts in a new StringConverter. Three public lookups pick the right converter, the one-line
 * description or the PermissionType category for a given Permission. No state is shared between
 * calls, and every converter is one-way: toString gives a text, while fromString always returns
 * null.
 */
package com.selnenia.goodmanagement.classes.helpers;

import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.PermissionType;

import javafx.util.StringConverter;

public class PermissionDescriptions
{
	/**
	 * Texts for the four HierarchyAccess levels of the ViewArchive permission. The groups that
	 * follow use the same PERMISSION_LEVEL naming, with one string for each of None, OnlyMe,
	 * Descendants and Organization.
	 */
	private static final String VIEW_ARCHIVE_NONE = "Кнопка «Архив» заблокирована и просмотр недоступен.";
	private static final String VIEW_ARCHIVE_ONLY_ME = "Просмотр архивных документов, в которых участвует сотрудник.";
	private static final String VIEW_ARCHIVE_DESCENDANTS = "Просмотр архивных документов, в которых участвуют подчиненные.";
	private static final String VIEW_ARCHIVE_ORGANIZATION = "Просмотр архивных сообщений, в которых участвуют сотрудники оргазиации.";

	/**
	 * Level texts for CreateTemplates, returned by getCreateTemplatesConverter.
	 */
	private static final String CREATE_TEMPLATES_NONE = "Создание шаблонов недоступно.";
	private static final String CREATE_TEMPLATES_ONLY_ME = "Разрешено создание личных шаблонов.";
	private static final String CREATE_TEMPLATES_DESCENDANTS = "Разрешено создание шаблонов для подчинённых";
	private static final String CREATE_TEMPLATES_ORGANIZATION = "Разрешено создание шаблонов для всей организации.";

	/**
	 * Level texts for CreateAnnouncements, returned by getCreateAnnouncementsConverter.
	 */
	private static final String CREATE_ANNOUNCEMENTS_NONE = "Создание объявлений недоступно.";
	private static final String CREATE_ANNOUNCEMENTS_ONLY_ME = "Разрешено создание личных объявлений.";
	private static final String CREATE_ANNOUNCEMENTS_DESCENDANTS = "Разрешено создание объявление для подчиненных.";
	private static final String CREATE_ANNOUNCEMENTS_ORGANIZATION = "Разрешено создание объявление для организации.";

	/**
	 * Level texts used by getAbleToSendMessageConverter.
	 */
	private static final String ABLE_TO_SEND_MESSAGE_NONE = "Отправка сообщений недоступна.";
	private static final String ABLE_TO_SEND_MESSAGE_ONLY_ME = "Отправка сообщений разрешена только сотруднику.";
	private static final String ABLE_TO_SEND_MESSAGE_DESCENDANTS = "Разрешено создание диалогов только подчинённым.";
	private static final String ABLE_TO_SEND_MESSAGE_ORGANIZATION = "Разрешено создание диалогов всем сотрудникам организации.";

	/**
	 * The EDIT_TERMINALS prefix does not match a permission name; getHierarchyPermissionConverter
	 * shows these texts for the ManageTerminals permission.
	 */
	private static final String EDIT_TERMINALS_NONE = "Редактирование постов недоступно.";
	private static final String EDIT_TERMINALS_ONLY_ME = "Редактирование для постов, связанных с пользователем.";
	private static final String EDIT_TERMINALS_DESCENDANTS = "Редактирование постов доступно для подчиненных.";
	private static final String EDIT_TERMINALS_ORGANIZATION = "Редактирование постов доступно для сотрудников организации.";

	/**
	 * Level texts for TerminalInspection, returned by getTerminalsInspectionConverter.
	 */
	private static final String TERMINAL_INSPECTION_NONE = "Инспектирование постов недоступно.";
	private static final String TERMINAL_INSPECTION_ONLY_ME = "При просмотре схемы организации доступно инспектирование своего поста.";
	private static final String TERMINAL_INSPECTION_DESCENDANTS = "При просмотре схемы организации доступно инспектирование подчинённых постов.";
	private static final String TERMINAL_INSPECTION_ORGANIZATION = "При просмотре схемы организации доступно инспектирование всех постов организации.";


	/**
	 * Level texts for ViewPersonalData, returned by getViewPersonalDataConverter.
	 */
	private static final String VIEW_PERSONAL_DATA_NONE = "Просмотр персональных данных недоступен.";
	private static final String VIEW_PERSONAL_DATA_ONLY_ME = "Доступен просмотр личных персональных данных.";
	private static final String VIEW_PERSONAL_DATA_DESCENDANTS = "Доступен просмотр личных данных подчинённых.";
	private static final String VIEW_PERSONAL_DATA_ORGANIZATION = "Доступен просмотр личных данных всех сотрудников организации.";

	/**
	 * Level texts for ViewStatistics, returned by getViewStatisticsConverter.
	 */
	private static final String VIEW_STATISTICS_NONE = "Просмотр недоступен.";
	private static final String VIEW_STATISTICS_ONLY_ME = "Просмотр доступен для статистик, связанных с пользователем.";
	private static final String VIEW_STATISTICS_DESCENDANTS = "Просмотр статистик доступен для подчиненных. ";
	private static final String VIEW_STATISTICS_ORGANIZATION = "Просмотр доступен для статистик организации.";

	/**
	 * The EDIT_STATISTICS prefix stands for the ManageStatistics permission, through
	 * getEditStatisticsConverter.
	 */
	private static final String EDIT_STATISTICS_NONE = "Редактирование недоступно никому.";
	private static final String EDIT_STATISTICS_ONLY_ME = "Редактирование доступно для связанных с пользователем статистик.";
	private static final String EDIT_STATISTICS_DESCENDANTS = "Редактирование доступно для подчиненных. ";
	private static final String EDIT_STATISTICS_ORGANIZATION = "Редактирование доступно для статистик организации.";

	/**
	 * Keyed by ConfidentialityLevel instead of HierarchyAccess, listed from the strictest level to
	 * the most open. Only getViewConfidentialProgramsConverter reads these.
	 */
	private static final String VIEW_CONFIDENTIAL_PROGRAMS_STRICTLY_CONFIDENTIAL = "Просмотр строго конфиденциальных";
	private static final String VIEW_CONFIDENTIAL_PROGRAMS_CONFIDENTIAL = "Просмотр конфиденциальных";
	private static final String VIEW_CONFIDENTIAL_PROGRAMS_FOR_ADMINISTRATIVE_USE = "Просмотр разрешен для служебного пользования";
	private static final String VIEW_CONFIDENTIAL_PROGRAMS_FOR_EVERYBODY = "Просмотр доступен для всех";

	/**
	 * One-sentence descriptions returned by getPermissionDescription. Some names differ from the
	 * constant they serve: EDIT_STATISTICS_DESCRIPTION serves ManageStatistics,
	 * MANAGE_NETWORK_DESCRIPTION serves ManageNetworks, and MANAGE_TERMINALS_DESCRIPTION serves
	 * ManageTerminals.
	 */
	private static final String VIEW_HOLDING_SCHEME_DESCRIPTION = "Предоставляет возможность просматривать схему холдинга.";
	private static final String CREATE_STAFF_DESCRIPTION = "Предоставляет возможность редактировать персональные данные сотрудников.";
	private static final String VIEW_ICO_DESCRIPTION = "Предоставляет возможность просматривать информационный центр организации в разделе статистики.";
	private static final String MANAGE_ICO_DESCRIPTION = "Предоставляет возможность редактировать информационный центр организации в разделе статистики.";
	private static final String CHANGE_ACTUAL_USING_SUMMARY_DESCRIPTION = "Предоставляет возможность редактировать итоговые данные статистики за неделю через сводку.";
	private static final String EDIT_OTHERS_DAILY_STATISTICS_DESCRIPTION = "Предоставляет возможность редактировать дневные статистки других постов.";
	private static final String DIRECTIVE_MANAGEMENT_DESCRIPTION = "Предоставляет возможность управления политикой организации.";
	private static final String EDIT_ORGANIZATION_LONG_TERM_GOAL_DESCRIPTION = "Предоставляет возможность редактировать краткую и архитектурную цели организации.";
	private static final String EDIT_STRATEGY_GOAL_DESCRIPTION = "Предоставляет возможность редактировать текущую цель организации.";
	private static final String CREATE_AND_FINISH_STRATEGY_DESCRIPTION = "Предоставляет возможность управлять стратегиями организации.";
	private static final String ADD_STRATEGY_PROGRAMS_DESCRIPTION = "Предоставляет возможность создавать программы для стратегии.";
	private static final String FINISH_OTHERS_PROGRAMS_DESCRIPTION = "Предоставляет возможность завершать программы других постов.";
	private static final String VIEW_CONFIDENTIAL_PROGRAMS_DESCRIPTION = "Предоставляет возможность просматривать конфиденциальные программы.";
	private static final String VIEW_PLANNING_DESCRIPTION = "Предоставляет возможность просматривать раздел планирования.";
	private static final String SETTINGS_DESCRIPTION = "Предоставляет возможность использовать раздел настроек организации.";
	private static final String COMMUNICATION_MANAGEMENT_DESCRIPTION = "Предоставляет возможность использовать раздел управления коммуникацией.";
	private static final String MANAGE_STAFF_DESCRIPTION = "Предоставляет возможность редактировать личные данные персонала.";
	private static final String MANAGE_NETWORK_DESCRIPTION = "Предоставляет возможность редактировать сети холдинга.";
	private static final String VIEW_STATISTICS_DESCRIPTION = "Предоставляет возможность просматривать статистики.";
	private static final String EDIT_STATISTICS_DESCRIPTION = "Предоставляет возможность редактировать статистики (название, описание, ответственного и т.д.).";
	private static final String VIEW_ARCHIVE_DESCRIPTION = "Предоставляет возможность просматривать законченные циклы в разделе коммуникации.";
	private static final String CREATE_TEMPLATES_DESCRIPTION = "Предоставляет возможность создавать шаблоны диалогов в разделе коммуникации.";
	private static final String FINISH_OTHERS_DIALOGS_DESCRIPTION = "Предоставляет возможность завершать циклы диалогов, для которых данный пост не является изначальным автором.";
	private static final String CREATE_ANNOUNCEMENTS_DESCRIPTION = "Предоставляет возможность создавать объявления, которые мгновенно появятся в личном кабинете.";
	private static final String CREATE_TERMINALS_DESCRIPTION = "Предоставляет возможность создавать посты на схеме организации.";
	private static final String EDIT_TERMINAL_LEVELS_DESCRIPTION = "Предоставляет возможность редактировать уровни постов, включая права доступа, отображение на схеме организации и т.д.";
	private static final String DISPLAY_ARCHIVED_TERMINALS_DESCRIPTION = "Предоставляет возможность просматривать архивные посты на схеме организации.";
	private static final String MANAGE_TERMINALS_DESCRIPTION = "Предоставляет возможность редактировать уже существующие посты.";
	private static final String TERMINAL_INSPECTION_DESCRIPTION = "Предоставляет возможность во время просмотра схемы организации узнать более подробную информацию о посте и пользователе, назначенном на него.";
	private static final String VIEW_PERSONAL_DATA_DESCRIPTION = "Предоставляет возможность просматривать персональные данные сотрудников (имя, фамилия, дата рождения и т.д.).";

	/**
	 * Each call builds a new anonymous converter. toString maps each of the four HierarchyAccess
	 * levels to its VIEW_ARCHIVE text, for example OnlyMe to VIEW_ARCHIVE_ONLY_ME.
	 */
	private static StringConverter<HierarchyAccess> getViewArchiveConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object) {
				// A null argument makes this enum switch throw NullPointerException before any
				// case is checked, so callers must pass a real level.
				switch (object) {
					case None:
						return VIEW_ARCHIVE_NONE;
					case Descendants:
						return VIEW_ARCHIVE_DESCENDANTS;
					case OnlyMe:
						return VIEW_ARCHIVE_ONLY_ME;
					case Organization:
						return VIEW_ARCHIVE_ORGANIZATION;
				}
				// Reached only when the value matches none of the four labels. A HierarchyAccess
				// constant not listed here ends in this error, not in a fallback text.
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				// Reverse conversion is not supported: every string yields null, so the converter
				// works only for showing values.
				return null;
			}
		};
	}

	/**
	 * Same four-way mapping as getViewArchiveConverter, over the CREATE_TEMPLATES texts. A null
	 * argument or an unlisted level fails the same way.
	 */
	private static StringConverter<HierarchyAccess> getCreateTemplatesConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object) {
				switch (object) {
					case None:
						return CREATE_TEMPLATES_NONE;
					case Descendants:
						return CREATE_TEMPLATES_DESCENDANTS;
					case OnlyMe:
						return CREATE_TEMPLATES_ONLY_ME;
					case Organization:
						return CREATE_TEMPLATES_ORGANIZATION;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Same pattern over the ABLE_TO_SEND_MESSAGE texts, with OnlyMe mapped to
	 * ABLE_TO_SEND_MESSAGE_ONLY_ME, and so on.
	 */
	private static StringConverter<HierarchyAccess> getAbleToSendMessageConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object) {
				switch (object) {
					case None:
						return ABLE_TO_SEND_MESSAGE_NONE;
					case Descendants:
						return ABLE_TO_SEND_MESSAGE_DESCENDANTS;
					case OnlyMe:
						return ABLE_TO_SEND_MESSAGE_ONLY_ME;
					case Organization:
						return ABLE_TO_SEND_MESSAGE_ORGANIZATION;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Converter for the ManageTerminals permission. The method and constant names say "edit
	 * terminals", but getHierarchyPermissionConverter reaches this only for ManageTerminals.
	 */
	private static StringConverter<HierarchyAccess> getEditTerminalsConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object) {
				switch (object) {
					case None:
						return EDIT_TERMINALS_NONE;
					case Descendants:
						return EDIT_TERMINALS_DESCENDANTS;
					case OnlyMe:
						return EDIT_TERMINALS_ONLY_ME;
					case Organization:
						return EDIT_TERMINALS_ORGANIZATION;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Same four-way mapping over the TERMINAL_INSPECTION texts, chosen for TerminalInspection.
	 */
	private static StringConverter<HierarchyAccess> getTerminalsInspectionConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object) {
				switch (object) {
					case None:
						return TERMINAL_INSPECTION_NONE;
					case Descendants:
						return TERMINAL_INSPECTION_DESCENDANTS;
					case OnlyMe:
						return TERMINAL_INSPECTION_ONLY_ME;
					case Organization:
						return TERMINAL_INSPECTION_ORGANIZATION;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Maps the levels of ViewPersonalData. Descendants, for example, becomes
	 * VIEW_PERSONAL_DATA_DESCENDANTS.
	 */
	private static StringConverter<HierarchyAccess> getViewPersonalDataConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object)
			{
				switch (object) {
					case None:
						return VIEW_PERSONAL_DATA_NONE;
					case Descendants:
						return VIEW_PERSONAL_DATA_DESCENDANTS;
					case OnlyMe:
						return VIEW_PERSONAL_DATA_ONLY_ME;
					case Organization:
						return VIEW_PERSONAL_DATA_ORGANIZATION;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Maps the levels of ViewStatistics to the VIEW_STATISTICS texts. Two of those strings end in
	 * a trailing space, which shows up in the label as it stands.
	 */
	private static StringConverter<HierarchyAccess> getViewStatisticsConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object)
			{
				switch (object) {
					case None:
						return VIEW_STATISTICS_NONE;
					case Descendants:
						return VIEW_STATISTICS_DESCENDANTS;
					case OnlyMe:
						return VIEW_STATISTICS_ONLY_ME;
					case Organization:
						return VIEW_STATISTICS_ORGANIZATION;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Converter for the ManageStatistics permission, over the EDIT_STATISTICS texts.
	 */
	private static StringConverter<HierarchyAccess> getEditStatisticsConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object)
			{
				switch (object) {
					case None:
						return EDIT_STATISTICS_NONE;
					case Descendants:
						return EDIT_STATISTICS_DESCENDANTS;
					case OnlyMe:
						return EDIT_STATISTICS_ONLY_ME;
					case Organization:
						return EDIT_STATISTICS_ORGANIZATION;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Fallback for any permission without its own level texts. toString returns the raw constant
	 * name, so OnlyMe is shown as "OnlyMe". A null level throws NullPointerException from name().
	 */
	private static StringConverter<HierarchyAccess> getDefaultHierarchyConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object) {
				return object.name();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Same four-way mapping over the CREATE_ANNOUNCEMENTS texts, chosen for CreateAnnouncements.
	 */
	private static StringConverter<HierarchyAccess> getCreateAnnouncementsConverter()
	{
		return new StringConverter<HierarchyAccess>()
		{
			@Override
			public String toString(HierarchyAccess object)
			{
				switch (object) {
					case None:
						return CREATE_ANNOUNCEMENTS_NONE;
					case Descendants:
						return CREATE_ANNOUNCEMENTS_DESCENDANTS;
					case OnlyMe:
						return CREATE_ANNOUNCEMENTS_ONLY_ME;
					case Organization:
						return CREATE_ANNOUNCEMENTS_ORGANIZATION;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public HierarchyAccess fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Maps the four ConfidentialityLevel values to the VIEW_CONFIDENTIAL_PROGRAMS texts, for
	 * example Confidential to VIEW_CONFIDENTIAL_PROGRAMS_CONFIDENTIAL. It fails on null or
	 * unlisted values like the hierarchy converters.
	 */
	private static StringConverter<ConfidentialityLevel> getViewConfidentialProgramsConverter()
	{
		return new StringConverter<ConfidentialityLevel>()
		{
			@Override
			public String toString(ConfidentialityLevel object)
			{
				switch (object) {
					case ForEverybody:
						return VIEW_CONFIDENTIAL_PROGRAMS_FOR_EVERYBODY;
					case ForAdministrativeUse:
						return VIEW_CONFIDENTIAL_PROGRAMS_FOR_ADMINISTRATIVE_USE;
					case Confidential:
						return VIEW_CONFIDENTIAL_PROGRAMS_CONFIDENTIAL;
					case StrictlyConfidential:
						return VIEW_CONFIDENTIAL_PROGRAMS_STRICTLY_CONFIDENTIAL;
				}
				throw new IncompatibleClassChangeError();
			}

			@Override
			public ConfidentialityLevel fromString(String string) {
				return null;
			}
		};
	}

	/**
	 * Picks the converter that labels access levels for one permission. For example,
	 * ManageTerminals with level OnlyMe ends in EDIT_TERMINALS_ONLY_ME. Any permission not listed,
	 * such as CreateStaff, gets the default converter that shows bare constant names. A null
	 * permission throws NullPointerException from the switch.
	 */
	public static StringConverter<HierarchyAccess> getHierarchyPermissionConverter(Permission permission)
	{
		switch (permission) {
			case ViewArchive:
				return getViewArchiveConverter();
			case CreateTemplates:
				return getCreateTemplatesConverter();
			case CreateAnnouncements:
				return getCreateAnnouncementsConverter();
			case ManageTerminals:
				return getEditTerminalsConverter();
			case TerminalInspection:
				return getTerminalsInspectionConverter();
			case ViewPersonalData:
				return getViewPersonalDataConverter();
			case ViewStatistics:
				return getViewStatisticsConverter();
			case ManageStatistics:
				return getEditStatisticsConverter();
			default:
				return getDefaultHierarchyConverter();
		}
	}

	/**
	 * Only ViewConfidentialPrograms has a confidentiality converter. Every other permission gets
	 * null, so the result has to be checked for null before it is used.
	 */
	public static StringConverter<ConfidentialityLevel> getConfidentialityPermissionConverter(Permission permission)
	{
		switch (permission) {
			case ViewConfidentialPrograms:
				return getViewConfidentialProgramsConverter();
			default:
				return null;
		}
	}

	/**
	 * Returns the one-line text for a permission by a direct switch over the *_DESCRIPTION
	 * constants. A null permission throws NullPointerException.
	 */
	public static String getPermissionDescription(Permission permission)
	{
		switch (permission) {
			case ViewArchive:
				return VIEW_ARCHIVE_DESCRIPTION;
			case CreateTemplates:
				return CREATE_TEMPLATES_DESCRIPTION;
			case CreateAnnouncements:
				return CREATE_ANNOUNCEMENTS_DESCRIPTION;
			case ManageTerminals:
				return MANAGE_TERMINALS_DESCRIPTION;
			case TerminalInspection:
				return TERMINAL_INSPECTION_DESCRIPTION;
			case CreateStaff:
				return CREATE_STAFF_DESCRIPTION;
			case ViewPersonalData:
				return VIEW_PERSONAL_DATA_DESCRIPTION;
			case ViewStatistics:
				return VIEW_STATISTICS_DESCRIPTION;
			case ManageStatistics:
				return EDIT_STATISTICS_DESCRIPTION;
			case ViewHoldingScheme:
				return VIEW_HOLDING_SCHEME_DESCRIPTION;
			case ViewICO:
				return VIEW_ICO_DESCRIPTION;
			case ManageIco:
				return MANAGE_ICO_DESCRIPTION;
			case ChangeActualUsingSummary:
				return CHANGE_ACTUAL_USING_SUMMARY_DESCRIPTION;
			case EditOthersDailyStatistics:
				return EDIT_OTHERS_DAILY_STATISTICS_DESCRIPTION;
			case DirectiveManagement:
				return DIRECTIVE_MANAGEMENT_DESCRIPTION;
			case EditOrganizationLongTermGoal:
				return EDIT_ORGANIZATION_LONG_TERM_GOAL_DESCRIPTION;
			case EditStrategyGoal:
				return EDIT_STRATEGY_GOAL_DESCRIPTION;
			case CreateAndFinishStrategy:
				return CREATE_AND_FINISH_STRATEGY_DESCRIPTION;
			case AddStrategyPrograms:
				return ADD_STRATEGY_PROGRAMS_DESCRIPTION;
			case FinishOthersPrograms:
				return FINISH_OTHERS_PROGRAMS_DESCRIPTION;
			case ViewConfidentialPrograms:
				return VIEW_CONFIDENTIAL_PROGRAMS_DESCRIPTION;
			case ViewPlanning:
				return VIEW_PLANNING_DESCRIPTION;
			case Settings:
				return SETTINGS_DESCRIPTION;
			case CommunicationManagement:
				return COMMUNICATION_MANAGEMENT_DESCRIPTION;
			case ManageStaff:
				return MANAGE_STAFF_DESCRIPTION;
			case CreateTerminals:
				return CREATE_TERMINALS_DESCRIPTION;
			case EditTerminalLevels:
				return EDIT_TERMINAL_LEVELS_DESCRIPTION;
			case DisplayArchivedTerminals:
				return DISPLAY_ARCHIVED_TERMINALS_DESCRIPTION;
			case ManageNetworks:
				return MANAGE_NETWORK_DESCRIPTION;
			case FinishOthersDialogs:
				return FINISH_OTHERS_DIALOGS_DESCRIPTION;
			default:
				// Fallback text for any permission not listed above, so the method never returns
				// null for a non-null argument.
				return "Описание неизвестно.";
		}
	}

	/**
	 * Sorts a permission into a PermissionType section. Settings and CommunicationManagement have
	 * descriptions above but fall to OTHER here, as does any constant not named in these groups.
	 */
	public static PermissionType getPermissionType(Permission permission)
	{
		switch (permission) {
			case ViewArchive:
			case CreateTemplates:
			case CreateAnnouncements:
			case FinishOthersDialogs:
				// ViewArchive, CreateTemplates, CreateAnnouncements and FinishOthersDialogs share
				// this section through case fall-through.
				return PermissionType.COMMUNICATION;

			case ManageTerminals:
			case TerminalInspection:
			case CreateTerminals:
			case EditTerminalLevels:
			case DisplayArchivedTerminals:
			case ViewHoldingScheme:
			case ManageNetworks:
				// Terminal permissions, plus ViewHoldingScheme and ManageNetworks, belong to the
				// organization chart section.
				return PermissionType.ORGANIZATION_CHART;

			case ViewPersonalData:
			case CreateStaff:
			case ManageStaff:
				return PermissionType.STAFF;

			case ViewStatistics:
			case ManageStatistics:
			case ViewICO:
			case ManageIco:
			case ChangeActualUsingSummary:
			case EditOthersDailyStatistics:
				// ViewICO and ManageIco belong here with the statistics permissions, next to the
				// summary and daily-statistics edits.
				return PermissionType.STATISTICS;

			case ViewConfidentialPrograms:
			case EditOrganizationLongTermGoal:
			case EditStrategyGoal:
			case CreateAndFinishStrategy:
			case AddStrategyPrograms:
			case FinishOthersPrograms:
			case ViewPlanning:
				// ViewConfidentialPrograms is counted as planning, as are the goal, strategy and
				// program permissions.
				return PermissionType.PLANNING;

			case DirectiveManagement:
				// DirectiveManagement is the only permission mapped to ORGANIZATIONAL_POLICY.
				return PermissionType.ORGANIZATIONAL_POLICY;

			default:
				return PermissionType.OTHER;
		}
	}
}
