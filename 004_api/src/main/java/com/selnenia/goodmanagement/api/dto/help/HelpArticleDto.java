package com.selnenia.goodmanagement.api.dto.help;

import com.selnenia.goodmanagement.api.contracts.help.HelpArticleDtoOld;

/**
 * Carries the fields of HelpArticleDtoOld, which it extends.
 */
public class HelpArticleDto extends HelpArticleDtoOld {
}
