/*
 * Keeps one Storage per view-model class in a process-wide registry and hands it out by class. The
 * single instance is created on the first getInstance call, whose private constructor registers
 * sixteen view-model types, each with a function that builds an instance for an id and a
 * no-argument constructor reference. Registration and lookup both key on the class's toString
 * text, so getStorage finds only classes registered in the constructor, and registering one twice
 * aborts construction.
 */
package com.selnenia.goodmanagement.classes.storage;

import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class StorageFactory {
    /**
     * Stays null until the first getInstance call, which also runs every registration below.
     */
    private static StorageFactory instance = null;

    /**
     * Keys are Class.toString() values such as "class com.selnenia...UserViewModel"; the map holds
     * raw Storage values.
     */
    private final Map<String, Storage> factory = new HashMap<>();

    /**
     * Lazily creates the registry; later calls return the same object, so all callers share one
     * Storage per class.
     */
    public static StorageFactory getInstance() {
        if (instance == null)
            instance = new StorageFactory();

        return instance;
    }

    /**
     * Registrations run once, in this order; repeating a class makes this constructor throw
     * IllegalArgumentException, so getInstance throws before the assignment and instance stays
     * null.
     */
    private StorageFactory() {
        registerStorage(
                AnnouncementViewModel.class, id -> {
                    final var item = new AnnouncementViewModel();
                    item.setId(id);
                    return item;
                },
                AnnouncementViewModel::new);

        registerStorage(
                ChannelViewModel.class, id -> {
                    final var item = new ChannelViewModel();
                    item.setId(id);
                    return item;
                },
                ChannelViewModel::new);

        registerStorage(
                TerminalViewModel.class, id -> {
                    final var item = new TerminalViewModel();
                    item.setId(id);
                    return item;
                },
                TerminalViewModel::new);

        registerStorage(
                UserViewModel.class, id -> {
                    final var item = new UserViewModel();
                    item.setId(id);
                    return item;
                },
                UserViewModel::new);

        registerStorage(
                DirectiveViewModel.class, id -> {
                    final var item = new DirectiveViewModel();
                    item.setId(id);
                    return item;
                },
                DirectiveViewModel::new);

        registerStorage(
                DistributionCodeViewModel.class, id -> {
                    final var item = new DistributionCodeViewModel();
                    item.setId(id);
                    return item;
                },
                DistributionCodeViewModel::new);

        registerStorage(
                DocumentViewModel.class, id -> {
                    final var item = new DocumentViewModel();
                    item.setId(id);
                    return item;
                },
                DocumentViewModel::new);

        registerStorage(
                HelpArticleViewModel.class, id -> {
                    final var item = new HelpArticleViewModel();
                    item.setId(id);
                    return item;
                },
                HelpArticleViewModel::new);

        registerStorage(
                ObjectiveViewModel.class, id -> {
                    final var item = new ObjectiveViewModel();
                    item.setId(id);
                    return item;
                },
                ObjectiveViewModel::new);

        registerStorage(
                OrganizationViewModel.class, id -> {
                    final var item = new OrganizationViewModel();
                    item.setId(id);
                    return item;
                },
                OrganizationViewModel::new);

        registerStorage(
                OrgpolicyCollectionViewModel.class, id -> {
                    final var item = new OrgpolicyCollectionViewModel();
                    item.setId(id);
                    return item;
                },
                OrgpolicyCollectionViewModel::new);

        registerStorage(
                OrgschemeTemplateViewModel.class, id -> {
                    final var item = new OrgschemeTemplateViewModel();
                    item.setId(id);
                    return item;
                },
                OrgschemeTemplateViewModel::new);

        registerStorage(
                TerminalLevelViewModel.class, id -> {
                    final var item = new TerminalLevelViewModel();
                    item.setId(id);
                    return item;
                },
                TerminalLevelViewModel::new);

        registerStorage(
                StatisticViewModel.class, id -> {
                    final var item = new StatisticViewModel();
                    item.setId(id);
                    return item;
                },
                StatisticViewModel::new);

        registerStorage(
                StrategyViewModel.class, id -> {
                    final var item = new StrategyViewModel();
                    item.setId(id);
                    return item;
                },
                StrategyViewModel::new);

        registerStorage(
                NetworkViewModel.class, id -> {
                    final var item = new NetworkViewModel();
                    item.setId(id);
                    return item;
                },
                NetworkViewModel::new);
    }

    /**
     * Because the key is the full class text, two classes with the same simple name in different
     * packages never collide, while the same class registered twice is caught by the check below.
     */
    private <T> void registerStorage(Class<T> c, Function<Integer, T> constructor, Supplier<T> supplier) {
        String key = c.toString();

        if (factory.containsKey(key)) {
            throw new IllegalArgumentException(String.format("%s already registered", key));
        }
        // The Storage constructor rejects a null id function, so a bad registration fails here,
        // before anything is put in the map.
        var storage = new Storage<T>(constructor, supplier);

        // Stored as a raw Storage; only the key ties it to T, which getStorage relies on.
        factory.put(key, storage);
    }

    /**
     * Returns the raw Storage as Storage<T> through an unchecked conversion; the type is right
     * because registerStorage stored a Storage<T> under the same class's key. A null class
     * argument fails with NullPointerException at c.toString().
     */
    public <T> Storage<T> getStorage(Class<T> c) {
        String key = c.toString();
        var instance = factory.get(key);

        // Reached for any class not registered in the constructor, for example a view model that
        // exists but was never added to the list above.
        if (instance == null) {
            throw new IllegalArgumentException("Storage is not registered");
        }
        // Each call for the same class returns the same Storage object, not a new one.
        return instance;
    }
}
