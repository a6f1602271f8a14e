/*
 * Whether a template is personal or shared, with Russian labels attached.
 */
package com.selnenia.goodmanagement.api.enums;

import com.selnenia.goodmanagement.api.enums.annotations.Display;

public enum TemplateType
{
	@Display(name = "Личный")
	Personal,
	@Display(name = "Общий")
	Common
}
