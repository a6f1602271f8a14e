/*
 * Same five names as DocumentCreationItemType in another order, so ordinals differ: Template is 2
 * here and 1 there.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum DocumentCreatorType {
    Dialog, Report, Template, Order, Announcement
}
