/*
 * Two visibility scopes: the organization alone, or with its children.
 */
package com.selnenia.goodmanagement.api.enums;

public enum FolderVisibility {
    OrganizationOnly,
    OrganizationAndChildren
}
