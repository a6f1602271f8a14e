/*
 * Empty, because HoldingPermissionsMapper's only method has a default body.
 */
package com.selnenia.goodmanagement.classes.mappers;

public class HoldingPermissionsMapperImpl implements HoldingPermissionsMapper{
}
