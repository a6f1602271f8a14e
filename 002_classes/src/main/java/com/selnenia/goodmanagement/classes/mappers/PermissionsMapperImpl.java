package com.selnenia.goodmanagement.classes.mappers;

/**
 * Класс-реализация маппера для разрешений
 */
public class PermissionsMapperImpl implements PermissionsMapper {
}
