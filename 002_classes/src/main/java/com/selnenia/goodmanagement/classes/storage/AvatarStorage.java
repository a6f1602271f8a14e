package com.selnenia.goodmanagement.classes.storage;

import com.selnenia.goodmanagement.classes.tools.AvatarService;
import com.selnenia.goodmanagement.classes.tools.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.image.Image;

/**
 * Хранилище образов аватаров.
 */
public class AvatarStorage {
    /**
     * Единственный экземпляр класса.
     */
    private static AvatarStorage instance = null;

    /**
     * Словарь с записями изображений.
     */
    private static Map<String, AvatarRecord> avatars = null;

    /**
     * Возвращает единственный экземпляр класса.
     * @return Единственный экземпляр класса.
     */
    public static AvatarStorage getInstance() {
        // Lazy creation with no synchronisation. The first caller creates the shared instance, and
        // the static map is replaced only at that point.
        if (instance == null)
            instance = new AvatarStorage();
        return instance;
    }

    /**
     * Конструктор.
     */
    private AvatarStorage() {
        initializeMap();
    }

    /**
     * Инициализация словаря.
     */
    private void initializeMap() {
        avatars = new HashMap<>();
    }

    /**
     * Помечает устаревшими все записи, URL которых содержит данную строку.
     * @param url URL аватара.
     */
    public void invalidate(String url) {
        // Matches by substring, not by equality, so every size variant stored under "url?size=N"
        // is marked, along with any other key that contains the given text. Keys are copied to a
        // list first, so the map is not iterated while records change.
        var keys = avatars.keySet().stream().filter(x -> x.contains(url)).collect(Collectors.toList());

        for (var key : keys) {
            if (avatars.containsKey(key)) {
                var record = avatars.get(key);
                record.expired = true;
            }
        }
    }

    /**
     * Возвращает запрошенное изображение.
     * @param url URL аватара.
     * @param size Размер изображения.
     * @return Изображение.
     */
    public Image get(String url, int size) {
        // A null URL gives null and never touches the cache.
        if (url == null)
            return null;

        // The size becomes part of the cache key. For example, "a/b" with size 64 is stored and
        // fetched as "a/b?size=64", so each size is cached separately.
        url = url.concat(String.format("?size=%d", size));
        var imageRecord = avatars.get(url);

        if (imageRecord == null)
            return createRecord(url);
        else
            return readRecord(imageRecord, url);
    }

    /**
     * Добавляет запись в хранилище и возвращает данное изображение.
     * @param url URL аватара.
     * @return Изображение.
     */
    private Image createRecord(String url) {
        try {
            // The size-suffixed key is also the address sent to AvatarService.
            var base = AvatarService.getImage(url);

            // A null result from the service is not cached, so the next call tries to fetch again.
            if (base == null)
                return null;

            var image = new Image(base);
            var record = new AvatarRecord(image);
            avatars.put(url, record);

            return image;
        } catch (URISyntaxException | IOException | InterruptedException e) {
            // Fetch failures are logged and give null; nothing is stored for this key.
            LogManager.error(e);
        }

        return null;
    }

    /**
     * Возвращает из хранилища запрошенное изображение.
     * @param imageRecord Запись в хранилище аватаров.
     * @param url URL аватара.
     * @return Изображение.
     */
    private Image readRecord(AvatarRecord imageRecord, String url) {
        try {
            // A record is fetched again when it was invalidated or its one-hour lifetime has
            // passed.
            if (imageRecord.expired || LocalDateTime.now().isAfter(imageRecord.expirationDate)) {
                var base = AvatarService.getImage(url);

                // If a refresh returns null, the old image is served and the record stays stale,
                // so the next call tries again.
                if (base != null) {
                    var image = new Image(base);
                    imageRecord.update(image);
                    return image;
                }
            }

            return imageRecord.image;
        } catch (URISyntaxException | IOException | InterruptedException e) {
            // On an exception the old cached image is not returned; the caller gets null.
            LogManager.error(e);
        }

        return null;
    }

    /**
     * Класс с записью в хранилище аватаров.
     */
    private static class AvatarRecord {
        /**
         * Срок устаревания.
         */
        private LocalDateTime expirationDate;

        /**
         * Set by invalidate to force a refresh before expirationDate is reached.
         */
        private boolean expired;

        /**
         * Изображение.
         */
        private Image image;

        /**
         * Конструктор.
         * @param image Изображение.
         */
        public AvatarRecord(Image image) {
            this.image = image;
            // Each record lives one hour from the moment it is created.
            expirationDate = LocalDateTime.now().plusHours(1);
            expired = false;
        }

        /**
         * Обновляет запись в хранилище для данного изображения.
         * @param image Изображение.
         */
        public void update(Image image) {
            this.image = image;
            // A refresh restarts the one-hour lifetime and clears the invalidation flag.
            expirationDate = LocalDateTime.now().plusHours(1);
            expired = false;
        }
    }
}
