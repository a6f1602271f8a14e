/*
 * Applies a channel DTO onto an existing view model, and maps DTO lists through ChannelMapper's
 * storage-backed toModel.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.communication.ChannelDto;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;

import java.util.List;

public class ChannelMapperImpl implements ChannelMapper {

    private final DistributionMapper distributionMapper = DistributionMapper.INSTANCE;

    @Override
    public ChannelViewModel fromChannelDtoToModel(ChannelViewModel target, ChannelDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setName( source.getName() );
        target.setArchived( source.isArchived() );

        // Organization id is overwritten only when the DTO carries one, so a DTO without it keeps
        // the model's current organization. Name, archived flag and rules are always overwritten.
        if (source.getOrganizationId() != null) {
            target.setOrganizationId(source.getOrganizationId());
        }

        target.setRules( distributionMapper.fromDistributionRulesDtoToModel( source.getRules() ) );

        return target;
    }

    @Override
    public List<ChannelViewModel> fromChannelDtoToModel(List<ChannelViewModel> target, List<ChannelDto> source) {
        if ( source == null ) {
            return target;
        }

        // The target's entries are discarded and each DTO goes through toModel, which looks up its
        // own model in storage, so the result has one entry per DTO, in order.
        target.clear();
        for ( ChannelDto channelDto : source ) {
            target.add( toModel( channelDto ) );
        }

        return target;
    }
}
