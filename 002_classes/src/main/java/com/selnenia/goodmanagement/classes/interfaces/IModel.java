/*
 * Gives code that works through this interface the user's terminals, the selected terminal and the
 * selected organization.
 */
package com.selnenia.goodmanagement.classes.interfaces;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;

import javafx.collections.ObservableList;

public interface IModel
{
	ObservableList<ApplicationTerminal> getUserTerminals();
	ApplicationTerminal getSelectedTerminal();
	OrganizationViewModel getSelectedOrganization();
}
