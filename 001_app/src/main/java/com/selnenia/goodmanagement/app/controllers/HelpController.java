/*
 * Loads help articles from the server into a HelpModel. initialize calls getHelp, which fetches
 * the article list asynchronously, converts each DTO to a view model, orders the results by their
 * order value and replaces the model's list with them. updateSelectedArticle later fetches the
 * full text of one article and copies its content into the list item the caller passed. For both
 * requests, a non-successful HTTP status or a transport failure is reported through the model's
 * exception message, and the article list is left unchanged.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.help.HelpArticleDto;
import com.selnenia.goodmanagement.api.dto.help.HelpArticleFullDto;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.app.models.HelpModel;
import com.selnenia.goodmanagement.classes.mappers.HelpMapper;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;

import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpController {

    /** Ссылка на модель */
    private final HelpModel model;

    // region *** Mappers ***

    /** Преобразования между статьями помощи и DTO */
    private final HelpMapper helpMapper = (HelpMapper) MapperFactory.getInstance().getMapper(HelpMapper.class);

    // endregion

    public HelpController(HelpModel model) {
        this.model = model;
    }

    /**
     * Получение списка статей
     */
    public void getHelp() {

        // Создание запроса и отправка на сервер
        Call<List<HelpArticleDto>> call = GoodManagementApi.getInstance()
                                                           .getGoodManagementApi()
                                                           .getHelpArticles();
        // enqueue returns at once and the callback runs later, so getHelp returns before the model
        // changes.
        call.enqueue(new Callback<List<HelpArticleDto>>() {
            @Override
            public void onResponse(Call<List<HelpArticleDto>> call, Response<List<HelpArticleDto>> response) {

                // некорректный запрос
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // sorted yields a sorted view over the mapped list. Copying that view into a new
                // observable array list gives the model a plain list ordered by getOrder; for
                // example, orders 3, 1, 2 become 1, 2, 3.
                ObservableList<HelpArticleViewModel> articles = helpMapper
                        .fromHelpArticleDtoToModel(response.body())
                        .sorted(Comparator.comparing(HelpArticleViewModel::getOrder));
                model.setArticles(FXCollections.observableArrayList(articles));
            }

            @Override
            public void onFailure(Call<List<HelpArticleDto>> call, Throwable t) {

                // Ошибка запроса
                LogManager.error(t);
                // A transport failure has no response body, so the throwable's own message is
                // shown after it is logged.
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Загрузка полной информации статьи с содержимым
     * @param item  данные списка статей
     */
    public void updateSelectedArticle(HelpArticleViewModel item) {

        // A null item, such as when the selection is cleared, sends no request.
        if (item == null) {
            return;
        }

        // Создание запроса и отправка на сервер
        Call<HelpArticleFullDto> call = GoodManagementApi.getInstance()
                                                         .getGoodManagementApi()
                                                         .getHelpArticle(item.getId());
        call.enqueue(new Callback<HelpArticleFullDto>() {
            @Override
            public void onResponse(Call<HelpArticleFullDto> call, Response<HelpArticleFullDto> response) {

                // некорректный запрос
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                HelpArticleViewModel full = helpMapper.toModel(response.body());
                // Only the content is copied onto the caller's item, so the instance held in the
                // model's list keeps its identity; the freshly mapped object is then dropped.
                item.setContent(full.getContent());
            }

            @Override
            public void onFailure(Call<HelpArticleFullDto> call, Throwable t) {

                // Ошибка запроса
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Первоначальная инициализация формы
     */
    public void initialize() {
        getHelp();
    }
}
