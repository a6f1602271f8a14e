/*
 * Keeps one MapStruct mapper instance per mapper type and hands it out by class. The first call to
 * getInstance builds the single factory. Its constructor obtains each listed mapper through
 * Mappers.getMapper and stores it under a key derived from its class. getMapper only looks
 * instances up, so a new mapper class must be added to the constructor before any code can request
 * it.
 */
package com.selnenia.goodmanagement.classes.tools;

import com.selnenia.goodmanagement.classes.mappers.AnnouncementMapper;
import com.selnenia.goodmanagement.classes.mappers.ApplicationMapper;
import com.selnenia.goodmanagement.classes.mappers.AreaMapper;
import com.selnenia.goodmanagement.classes.mappers.AttachmentMapper;
import com.selnenia.goodmanagement.classes.mappers.BasicMapper;
import com.selnenia.goodmanagement.classes.mappers.BlockMapper;
import com.selnenia.goodmanagement.classes.mappers.ChannelMapper;
import com.selnenia.goodmanagement.classes.mappers.ContactMapper;
import com.selnenia.goodmanagement.classes.mappers.DirectiveMapper;
import com.selnenia.goodmanagement.classes.mappers.DistributionMapper;
import com.selnenia.goodmanagement.classes.mappers.DocumentMapper;
import com.selnenia.goodmanagement.classes.mappers.HelpMapper;
import com.selnenia.goodmanagement.classes.mappers.HoldingMapper;
import com.selnenia.goodmanagement.classes.mappers.HoldingPermissionsMapper;
import com.selnenia.goodmanagement.classes.mappers.IdeaMapper;
import com.selnenia.goodmanagement.classes.mappers.MinusMapper;
import com.selnenia.goodmanagement.classes.mappers.NetworkMapper;
import com.selnenia.goodmanagement.classes.mappers.ObjectiveMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationSettingsMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationalPolicyMapper;
import com.selnenia.goodmanagement.classes.mappers.OrgschemeTemplateMapper;
import com.selnenia.goodmanagement.classes.mappers.PermissionsMapper;
import com.selnenia.goodmanagement.classes.mappers.RequestMapper;
import com.selnenia.goodmanagement.classes.mappers.StatisticMapper;
import com.selnenia.goodmanagement.classes.mappers.StrategyMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalLevelMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mappers.UserMapper;
import com.selnenia.goodmanagement.classes.mappers.UtilityMapper;
import com.selnenia.goodmanagement.classes.mappers.WeekPlanMapper;
import com.selnenia.goodmanagement.classes.mappers.WeekendMapper;
import com.selnenia.goodmanagement.classes.mappers.WeeklyStatisticsMapper;

import java.util.HashMap;
import java.util.Map;

import org.mapstruct.factory.Mappers;

public class MapperFactory {
    /**
     * Created by the first getInstance call. No mapper is loaded before then.
     */
    private static MapperFactory instance;
    /**
     * Keys are Class.toString() values, that is "interface " or "class " followed by the fully
     * qualified name. Values are the mapper instances, typed as Object.
     */
    private final Map<String, Object> factory;

    /**
     * Any failure while registering propagates out of the constructor and so out of getInstance,
     * and instance stays null. A failure is either a duplicate or a mapper whose implementation
     * cannot be found.
     */
    private MapperFactory() {
        factory = new HashMap<>();
        registerMapper(AnnouncementMapper.class);
        registerMapper(ApplicationMapper.class);
        registerMapper(AreaMapper.class);
        registerMapper(AttachmentMapper.class);
        registerMapper(BasicMapper.class);
        registerMapper(BlockMapper.class);
        registerMapper(ChannelMapper.class);
        registerMapper(ContactMapper.class);
        registerMapper(DirectiveMapper.class);
        registerMapper(DistributionMapper.class);
        registerMapper(DocumentMapper.class);
        registerMapper(HelpMapper.class);
        registerMapper(HoldingMapper.class);
        registerMapper(HoldingPermissionsMapper.class);
        registerMapper(IdeaMapper.class);
        registerMapper(MinusMapper.class);
        registerMapper(NetworkMapper.class);
        registerMapper(ObjectiveMapper.class);
        registerMapper(OrganizationalPolicyMapper.class);
        registerMapper(OrganizationMapper.class);
        registerMapper(OrganizationSettingsMapper.class);
        registerMapper(OrgschemeTemplateMapper.class);
        registerMapper(PermissionsMapper.class);
        registerMapper(RequestMapper.class);
        registerMapper(StatisticMapper.class);
        registerMapper(StrategyMapper.class);
        registerMapper(TerminalLevelMapper.class);
        registerMapper(TerminalMapper.class);
        registerMapper(UserMapper.class);
        registerMapper(UtilityMapper.class);
        registerMapper(WeekendMapper.class);
        registerMapper(WeeklyStatisticsMapper.class);
        registerMapper(WeekPlanMapper.class);
    }

    public static MapperFactory getInstance() {
        if (instance == null) {
            instance = new MapperFactory();
        }
        return instance;
    }

    private <T> void registerMapper(Class<T> c) {
        String key = c.toString();
        // Listing the same class twice in the constructor fails here with "already registered"
        // instead of silently replacing the first instance.
        if (factory.containsKey(key))
            throw new IllegalArgumentException(String.format("%s already registered", key));

        // Mappers.getMapper finds and creates the implementation for the mapper type. The single
        // instance stored here is shared by every caller of getMapper.
        T mapper = Mappers.getMapper(c);
        factory.put(key, mapper);
    }

    public <T> T getMapper(Class<T> c) {
        String key = c.toString();
        // This local variable shadows the static field of the same name. It holds the stored
        // mapper, not the factory.
        var instance = factory.get(key);
        // Asking for a class that the constructor did not register throws instead of returning
        // null.
        if (instance == null)
            throw new IllegalArgumentException("Mapper is not registered");

        // The unchecked cast holds because registerMapper stored Mappers.getMapper(c) under this
        // same class's key, so the value is of type T.
        return (T) instance;
    }
}
