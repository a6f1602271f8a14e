/*
 * Enumerates permissions grantable within a holding, each pairing a Russian display label with the
 * PermissionType category that groups it. Constants are declared in contiguous category blocks,
 * communication first and OTHER last, so iterating values() walks them category by category.
 */
package com.selnenia.goodmanagement.api.enums;

public enum HoldingPermission {
    /**
     * Declaration order sets ordinal and values() order, so a new permission belongs inside its
     * category block to keep the grouping intact.
     */
    ViewArchive("Просмотр архива", PermissionType.COMMUNICATION),
    CreateAnnouncements("Создание объявления", PermissionType.COMMUNICATION),
    AbleToSendMessages("Возможность отправлять сообщения в другие организации холдинга", PermissionType.COMMUNICATION),

    CreateTerminals("Создание постов", PermissionType.ORGANIZATION_CHART),
    ManageTerminals("Редактирование постов", PermissionType.ORGANIZATION_CHART),
    EditTerminalLevels("Редактирование уровней постов", PermissionType.ORGANIZATION_CHART),
    ViewHoldingOrganizationScheme("Просмотр схемы организации всего холдинга", PermissionType.ORGANIZATION_CHART),
    DisplayArchivedTerminals("Отображение архивных постов", PermissionType.ORGANIZATION_CHART),
    TerminalInspection("Инспектирование постов через схему организации", PermissionType.ORGANIZATION_CHART),
    CreateOrganization("Создание организации", PermissionType.ORGANIZATION_CHART),
    ManageHolding("Управление холдингом", PermissionType.ORGANIZATION_CHART),

    ViewPersonalData("Просмотр персональных данных", PermissionType.STAFF),
    CreateStaff("Создание персонала", PermissionType.STAFF),
    ManageStaff("Управление персоналом", PermissionType.STAFF),

    ViewStatistics("Просмотр статистик", PermissionType.STATISTICS),
    ManageStatistics("Управление статистиками", PermissionType.STATISTICS),
    ViewICO("Просмотр ИЦО", PermissionType.STATISTICS),
    ManageIco("Управление ИЦО", PermissionType.STATISTICS),
    ChangeActualUsingSummary("Редактирование через сводку", PermissionType.STATISTICS),
    EditOthersDailyStatistics("Редактирование чужих дневных статистик", PermissionType.STATISTICS),

    /**
     * This is the only constant in the ORGANIZATIONAL_POLICY category.
     */
    DirectiveManagement("Управление политикой", PermissionType.ORGANIZATIONAL_POLICY),

    EditOrganizationLongTermGoal("Редактирование долгосрочной цели компании", PermissionType.PLANNING),
    EditStrategyGoal("Редактирование краткосрочной цели и стратегии", PermissionType.PLANNING),
    ViewConfidentialPrograms("Просмотр конфиденциальных программ", PermissionType.PLANNING),
    ViewPlanning("Просмотр планирования", PermissionType.PLANNING),

    Settings("Настройки", PermissionType.OTHER),
    CommunicationManagement("Управление коммуникацией", PermissionType.OTHER);

    /**
     * Holds the display label, which is separate from name(); name() still returns the identifier,
     * such as ViewArchive.
     */
    private final String name;
    /**
     * Holds the grouping category; ViewICO, for example, falls under STATISTICS.
     */
    private final PermissionType permissionType;

    /**
     * Runs once per constant when the enum loads, so both fields stay fixed afterwards.
     */
    HoldingPermission(String name, PermissionType type) {
        this.name = name;
        permissionType = type;
    }

    /**
     * Returns the label rather than the identifier, so the result cannot be passed to valueOf.
     */
    public String getName() {
        return name;
    }

    public PermissionType getPermissionType() {
        return permissionType;
    }
}
