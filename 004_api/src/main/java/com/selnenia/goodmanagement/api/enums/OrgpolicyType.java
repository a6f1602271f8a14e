/*
 * Kinds of policy item: Directive, Instruction or Order.
 */
package com.selnenia.goodmanagement.api.enums;

public enum OrgpolicyType {
    Directive,
    Instruction,
    Order
}
