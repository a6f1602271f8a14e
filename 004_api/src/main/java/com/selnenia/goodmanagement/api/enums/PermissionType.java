/*
 * Lists the sections that group permissions, each with a Russian display label returned unchanged
 * by getLocalizedName.
 */
package com.selnenia.goodmanagement.api.enums;

public enum PermissionType
{
	COMMUNICATION("Коммуникация"),
	ORGANIZATION_CHART("Схема организации"),
	STAFF("Персонал"),
	STATISTICS("Статистики"),
	ORGANIZATIONAL_POLICY("Политика"),
	PLANNING("Планирование"),
	OTHER("Другие");

	private final String localizedName;

	PermissionType(String localizedName)
	{
		this.localizedName = localizedName;
	}

	public String getLocalizedName()
	{
		return localizedName;
	}
}
