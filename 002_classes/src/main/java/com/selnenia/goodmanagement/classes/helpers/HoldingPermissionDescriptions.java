/*
 * Turns a HoldingPermission into Russian display text and into a PermissionType category, using
 * two separate static lookups. Both methods are pure switches over the enum, share only the
 * constant strings below and need no call order or setup. A caller can use getPermissionType to
 * group permissions into sections and getPermissionDescription to show the text for each one. Both
 * methods throw NullPointerException on a null permission, because a Java switch on a null enum
 * does.
 */
package com.selnenia.goodmanagement.classes.helpers;

import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.PermissionType;

/**
 * Has only static members and no instance state, so callers use it without creating an instance.
 */
public class HoldingPermissionDescriptions {
    /**
     * Each constant is the fixed Russian text returned for one permission; the constants are
     * reached only through getPermissionDescription, so adding a permission means adding both a
     * constant and a case there.
     */
    private static final String VIEW_ARCHIVE_DESCRIPTION = "Предоставляет возможность просматривать законченные циклы в разделе коммуникации.";
    private static final String CREATE_ANNOUNCEMENTS_DESCRIPTION = "Предоставляет возможность создавать объявления, которые мгновенно появятся в личном кабинете.";
    private static final String ABLE_TO_SEND_MESSAGES_DESCRIPTION = "Предоставляет возможность отправлять сообщения в другие организации холдинга.";
    private static final String CREATE_TERMINALS_DESCRIPTION = "Предоставляет возможность создавать посты на схеме организации.";
    private static final String EDIT_TERMINAL_LEVELS_DESCRIPTION = "Предоставляет возможность редактировать уровни постов, включая права доступа, отображение на схеме организации и т.д.";
    private static final String DISPLAY_ARCHIVED_TERMINALS_DESCRIPTION = "Предоставляет возможность просматривать архивные посты на схеме организации.";
    private static final String EDIT_TERMINALS_DESCRIPTION = "Предоставляет возможность редактировать уже существующие посты.";
    private static final String TERMINAL_INSPECTION_DESCRIPTION = "Предоставляет возможность во время просмотра схемы организации узнать более подробную информацию о посте и пользователе, назначенном на него.";
    private static final String VIEW_PERSONAL_DATA_DESCRIPTION = "Предоставляет возможность просматривать персональные данные сотрудников (имя, фамилия, дата рождения и т.д.).";
    private static final String CREATE_STAFF_DESCRIPTION = "Предоставляет возможность редактировать персональные данные сотрудников.";
    private static final String VIEW_STATISTICS_DESCRIPTION = "Предоставляет возможность просматривать статистики.";
    private static final String EDIT_STATISTICS_DESCRIPTION = "Предоставляет возможность редактировать статистики (название, описание, ответственного и т.д.).";
    private static final String VIEW_ICO_DESCRIPTION = "Предоставляет возможность просматривать информационный центр организации в разделе статистики.";
    private static final String MANAGE_ICO_DESCRIPTION = "Предоставляет возможность редактировать информационный центр организации в разделе статистики.";
    private static final String CHANGE_ACTUAL_USING_SUMMARY_DESCRIPTION = "Предоставляет возможность редактировать итоговые данные статистики за неделю через сводку.";
    private static final String EDIT_OTHERS_DAILY_STATISTICS_DESCRIPTION = "Предоставляет возможность редактировать дневные статистки других постов.";
    private static final String DIRECTIVE_MANAGEMENT_DESCRIPTION = "Предоставляет возможность управления политикой организации.";
    private static final String EDIT_ORGANIZATION_LONG_TERM_GOAL_DESCRIPTION = "Предоставляет возможность редактировать долгосрочную цель организации.";
    private static final String EDIT_STRATEGY_GOAL_DESCRIPTION = "Предоставляет возможность редактировать текущую цель организации.";
    private static final String VIEW_CONFIDENTIAL_PROGRAMS_DESCRIPTION = "Предоставляет возможность просматривать конфиденциальные программы.";
    private static final String VIEW_PLANNING_DESCRIPTION = "Предоставляет возможность просматривать раздел планирования.";
    private static final String SETTINGS_DESCRIPTION = "Предоставляет возможность использовать раздел настроек организации.";
    private static final String COMMUNICATION_MANAGEMENT_DESCRIPTION = "Предоставляет возможность использовать раздел управления коммуникацией.";
    private static final String MANAGE_HOLDING_DESCRIPTION = "Предоставляет возможность управлять связями внутри холдинга.";
    private static final String MANAGE_STAFF_DESCRIPTION = "Предоставляет возможность редактировать личные данные сотрудников внутри холдинга.";
    private static final String CREATE_ORGANIZATION_DESCRIPTION = "Предоставляет возможность создавать новую организацию внутри холдинга.";
    private static final String VIEW_HOLDING_ORGANIZATION_SCHEME_DESCRIPTION = "Предоставляет возможность просматривать схемы других организаций внутри холдинга.";
    /**
     * Returns the description for one permission by matching it to a case; any constant without
     * its own case gets the shared "description unknown" text instead of null, so callers can show
     * the result without a null check.
     */
    public static String getPermissionDescription(HoldingPermission permission) {
        switch (permission) {
            case ViewArchive -> {
                return VIEW_ARCHIVE_DESCRIPTION;
            }
            case CreateAnnouncements -> {
                return CREATE_ANNOUNCEMENTS_DESCRIPTION;
            }
            case AbleToSendMessages -> {
                return ABLE_TO_SEND_MESSAGES_DESCRIPTION;
            }
            case CreateTerminals -> {
                return CREATE_TERMINALS_DESCRIPTION;
            }
            case EditTerminalLevels -> {
                return EDIT_TERMINAL_LEVELS_DESCRIPTION;
            }
            case DisplayArchivedTerminals -> {
                return DISPLAY_ARCHIVED_TERMINALS_DESCRIPTION;
            }
            // ManageTerminals returns the text held in EDIT_TERMINALS_DESCRIPTION, so the
            // permission name and the constant name differ; renaming either one does not change
            // the text shown.
            case ManageTerminals -> {
                return EDIT_TERMINALS_DESCRIPTION;
            }
            case TerminalInspection -> {
                return TERMINAL_INSPECTION_DESCRIPTION;
            }
            case ViewPersonalData -> {
                return VIEW_PERSONAL_DATA_DESCRIPTION;
            }
            // CreateStaff returns the text held in CREATE_STAFF_DESCRIPTION, which speaks of
            // editing employees' personal data; callers get that text unchanged.
            case CreateStaff -> {
                return CREATE_STAFF_DESCRIPTION;
            }
            case ViewStatistics -> {
                return VIEW_STATISTICS_DESCRIPTION;
            }
            // ManageStatistics returns the text held in EDIT_STATISTICS_DESCRIPTION, another case
            // where the permission name and the constant name differ.
            case ManageStatistics -> {
                return EDIT_STATISTICS_DESCRIPTION;
            }
            case ViewICO -> {
                return VIEW_ICO_DESCRIPTION;
            }
            case ManageIco -> {
                return MANAGE_ICO_DESCRIPTION;
            }
            case ChangeActualUsingSummary -> {
                return CHANGE_ACTUAL_USING_SUMMARY_DESCRIPTION;
            }
            case EditOthersDailyStatistics -> {
                return EDIT_OTHERS_DAILY_STATISTICS_DESCRIPTION;
            }
            case DirectiveManagement -> {
                return DIRECTIVE_MANAGEMENT_DESCRIPTION;
            }
            case EditOrganizationLongTermGoal -> {
                return EDIT_ORGANIZATION_LONG_TERM_GOAL_DESCRIPTION;
            }
            case EditStrategyGoal -> {
                return EDIT_STRATEGY_GOAL_DESCRIPTION;
            }
            case ViewConfidentialPrograms -> {
                return VIEW_CONFIDENTIAL_PROGRAMS_DESCRIPTION;
            }
            case ViewPlanning -> {
                return VIEW_PLANNING_DESCRIPTION;
            }
            case Settings -> {
                return SETTINGS_DESCRIPTION;
            }
            case CommunicationManagement -> {
                return COMMUNICATION_MANAGEMENT_DESCRIPTION;
            }
            case ManageHolding -> {
                return MANAGE_HOLDING_DESCRIPTION;
            }
            case ManageStaff -> {
                return MANAGE_STAFF_DESCRIPTION;
            }
            case CreateOrganization -> {
                return CREATE_ORGANIZATION_DESCRIPTION;
            }
            case ViewHoldingOrganizationScheme -> {
                return VIEW_HOLDING_ORGANIZATION_SCHEME_DESCRIPTION;
            }

            // Catches every enum constant with no case above, so a newly added permission still
            // gets a non-null string until it is given its own text.
            default -> {
                return "Описание неизвестно.";
            }
        }
    }

    /**
     * Places a permission in one category; the switch has no default, so any constant not named in
     * a case falls out of it and reaches the OTHER return at the end. For example, Settings and
     * CommunicationManagement each have a description but no case here, so both come back as
     * OTHER.
     */
    public static PermissionType getPermissionType(HoldingPermission permission) {
        switch (permission) {
            // The messaging and announcement permissions form the COMMUNICATION group.
            case ViewArchive, CreateAnnouncements, AbleToSendMessages -> {
                return PermissionType.COMMUNICATION;
            }
            // Terminal permissions share the ORGANIZATION_CHART group with the holding permissions
            // ManageHolding, CreateOrganization and ViewHoldingOrganizationScheme, so all eight
            // appear together under that category.
            case CreateTerminals, EditTerminalLevels, DisplayArchivedTerminals, ManageTerminals, TerminalInspection,
                    ManageHolding, CreateOrganization, ViewHoldingOrganizationScheme -> {
                return PermissionType.ORGANIZATION_CHART;
            }
            // ManageStaff, a holding-level permission, sits in STAFF beside ViewPersonalData and
            // CreateStaff rather than with the other holding permissions.
            case ViewPersonalData, CreateStaff, ManageStaff ->{
                return PermissionType.STAFF;
            }
            // All six statistics-related permissions, including the ICO pair and the summary and
            // daily-edit permissions, map to STATISTICS.
            case ViewStatistics, ManageStatistics, ViewICO, ManageIco, ChangeActualUsingSummary, EditOthersDailyStatistics -> {
                return PermissionType.STATISTICS;
            }
            // DirectiveManagement alone makes up the ORGANIZATIONAL_POLICY group.
            case DirectiveManagement -> {
                return PermissionType.ORGANIZATIONAL_POLICY;
            }
            // The goal, confidential-program and planning-view permissions together form the
            // PLANNING group.
            case EditOrganizationLongTermGoal, EditStrategyGoal, ViewConfidentialPrograms, ViewPlanning -> {
                return PermissionType.PLANNING;
            }
        }
        // Reached only when no case matched; it is the fallback that the missing default relies
        // on, so removing it would make the method fail to compile.
        return PermissionType.OTHER;
    }
}
