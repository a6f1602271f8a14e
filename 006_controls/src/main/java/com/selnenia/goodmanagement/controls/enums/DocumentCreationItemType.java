/*
 * Five document creation item kinds; DocumentCreatorType holds the same names.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum DocumentCreationItemType {
    Dialog, Template, Order, Report, Announcement
}
