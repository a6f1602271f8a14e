/*
 * A concrete UtilityMapper with no members of its own; everything comes from the interface's
 * default methods.
 */
package com.selnenia.goodmanagement.classes.mappers;

public class UtilityMapperImpl implements UtilityMapper {


}
