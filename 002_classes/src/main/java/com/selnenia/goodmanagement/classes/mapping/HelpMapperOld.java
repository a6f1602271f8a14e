/*
 * Turns help article DTOs into view models field by field, with a list overload that maps each
 * article in input order.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.help.HelpArticleDtoOld;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;

import java.util.ArrayList;
import java.util.List;

public class HelpMapperOld {
    public static HelpArticleViewModel toModel(HelpArticleDtoOld helpDocument) {
        HelpArticleViewModel helpArticle = new HelpArticleViewModel();

        helpArticle.setId(helpDocument.getId());
        helpArticle.setName(helpDocument.getName());
        helpArticle.setType(helpDocument.getType());
        helpArticle.setOrder(helpDocument.getOrder());
        helpArticle.setContent(helpDocument.getContent());

        return helpArticle;
    }

    /**
     * Presizes the result to the input length and keeps input order; an empty list yields an empty
     * list.
     */
    public static List<HelpArticleViewModel> toModel(List<HelpArticleDtoOld> listDto) {
        ArrayList<HelpArticleViewModel> listModel = new ArrayList<>(listDto.size());
        for (HelpArticleDtoOld dto : listDto) {
            listModel.add(toModel(dto));
        }
        return listModel;
    }
}
