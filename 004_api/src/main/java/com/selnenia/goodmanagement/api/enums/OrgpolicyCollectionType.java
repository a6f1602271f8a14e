/*
 * Two ways policy items are gathered: Series or Compilation.
 */
package com.selnenia.goodmanagement.api.enums;

public enum OrgpolicyCollectionType {
    Series,
    Compilation
}
