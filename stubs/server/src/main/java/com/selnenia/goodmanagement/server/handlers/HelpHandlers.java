package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.dto.help.HelpArticleDto;
import com.selnenia.goodmanagement.api.dto.help.HelpArticleFullDto;
import com.selnenia.goodmanagement.api.enums.HelpArticleType;
import com.selnenia.goodmanagement.server.Json;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.HelpArticle;
import com.selnenia.goodmanagement.server.state.Store;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * help: the help articles by their order, without content; help/{id}: one article with its HTML
 * content. The calls carry no token (the program asks for them as they are), so nobody is checked.
 * The articles are the stand-in's help seed, help-articles.json on the classpath, read when the
 * handlers are registered.
 */
public class HelpHandlers implements HandlerGroup {

    /** The shape of help-articles.json. */
    private static class Seed {
        List<HelpArticle> articles;
    }

    @Override
    public void register(Router router) {
        load();
        router.get(Router.V2 + "help", this::getHelpArticles);
        router.get(Router.V2 + "help/{id}", this::getHelpArticle);
    }

    private static void load() {
        try (InputStream stream = HelpHandlers.class.getResourceAsStream("/help-articles.json")) {
            if (stream == null) {
                throw new IOException("help-articles.json not found on the classpath");
            }
            Seed seed = Json.GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Seed.class);
            synchronized (Store.LOCK) {
                seed.articles.forEach(Store.table(HelpArticle.class)::insert);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Response getHelpArticles(Request request) {
        return Response.json(Store.table(HelpArticle.class).all().stream()
                .sorted(Comparator.comparingInt(a -> a.order))
                .map(a -> {
                    HelpArticleDto dto = new HelpArticleDto();
                    dto.setId(a.id);
                    dto.setName(a.name);
                    dto.setType(HelpArticleType.valueOf(a.type));
                    dto.setOrder(a.order);
                    return dto;
                }).collect(Collectors.toList()));
    }

    private Response getHelpArticle(Request request) {
        HelpArticle article = Store.table(HelpArticle.class).get(request.intParam("id"));
        if (article == null) {
            throw HttpError.notFound("Статья помощи не найдена");
        }
        HelpArticleFullDto dto = new HelpArticleFullDto();
        dto.setId(article.id);
        dto.setName(article.name);
        dto.setType(HelpArticleType.valueOf(article.type));
        dto.setOrder(article.order);
        dto.setContent(article.content);
        return Response.json(dto);
    }
}
