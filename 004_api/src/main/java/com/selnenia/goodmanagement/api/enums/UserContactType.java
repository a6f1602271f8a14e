/*
 * Tells a contact that is a single user apart from a group contact.
 */
package com.selnenia.goodmanagement.api.enums;

public enum UserContactType {
  User,
  Group
}
