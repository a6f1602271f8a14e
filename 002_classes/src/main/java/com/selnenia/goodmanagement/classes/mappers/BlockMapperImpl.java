/*
 * Implements block conversion by copying title, description, type, order and id field by field.
 * Into the view model every value is copied as it is. Into either DTO, id and order both pass
 * through mapBlockId, so a 0 is sent as null. The list methods clear and refill a caller-supplied
 * target using the single-object methods.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.BlockDto;
import com.selnenia.goodmanagement.api.dto.planning.BlockStrategyDto;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;

import java.util.List;

public class BlockMapperImpl implements BlockMapper {

    @Override
    public BlockViewModel fromBlockDtoToModel(BlockDto source) {
        if ( source == null ) {
            return null;
        }

        BlockViewModel blockViewModel = new BlockViewModel();

        blockViewModel.setId( source.getId() );
        blockViewModel.setTitle( source.getTitle() );
        blockViewModel.setDescription( source.getDescription() );
        blockViewModel.setType( source.getType() );
        blockViewModel.setOrder( source.getOrder() );

        return blockViewModel;
    }

    @Override
    public BlockViewModel fromBlockStrategyDtoToModel(BlockStrategyDto source) {
        if ( source == null ) {
            return null;
        }

        BlockViewModel blockViewModel = new BlockViewModel();

        blockViewModel.setId( source.getId() );
        blockViewModel.setTitle( source.getTitle() );
        blockViewModel.setDescription( source.getDescription() );
        blockViewModel.setType( source.getType() );
        blockViewModel.setOrder( source.getOrder() );

        return blockViewModel;
    }

    @Override
    public BlockDto fromModelToBlockDto(BlockViewModel source) {
        if ( source == null ) {
            return null;
        }

        BlockDto blockDto = new BlockDto();

        blockDto.setTitle( source.getTitle() );
        blockDto.setDescription( source.getDescription() );
        blockDto.setType( source.getType() );
        // Order also goes through mapBlockId, so an order of 0 becomes null in the DTO just as an
        // id of 0 does, while an order of 3 stays 3.
        blockDto.setOrder( mapBlockId( source.getOrder() ) );
        // The id mapping comes from the @Mapping expression on fromModelToBlockDto, so a block
        // with id 0 reaches the DTO with a null id.
        blockDto.setId( mapBlockId( source.getId() ) );

        return blockDto;
    }

    @Override
    public BlockStrategyDto fromModelToBlockStrategyDto(BlockViewModel source) {
        if ( source == null ) {
            return null;
        }

        BlockStrategyDto blockStrategyDto = new BlockStrategyDto();

        blockStrategyDto.setTitle( source.getTitle() );
        blockStrategyDto.setDescription( source.getDescription() );
        blockStrategyDto.setType( source.getType() );
        // Same 0-to-null rule for order and id as fromModelToBlockDto, applied to the strategy
        // DTO.
        blockStrategyDto.setOrder( mapBlockId( source.getOrder() ) );
        blockStrategyDto.setId( mapBlockId( source.getId() ) );

        return blockStrategyDto;
    }

    /**
     * Each list method returns target unchanged for a null source. Otherwise target is cleared and
     * refilled one-to-one in source order, with null elements giving null entries. Target must be
     * non-null whenever source is non-null.
     */
    @Override
    public List<BlockViewModel> fromBlockDtoToModel(List<BlockViewModel> target, List<BlockDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( BlockDto blockDto : source ) {
            target.add( fromBlockDtoToModel( blockDto ) );
        }

        return target;
    }

    @Override
    public List<BlockViewModel> fromBlockStrategyDtoToModel(List<BlockViewModel> target, List<BlockStrategyDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( BlockStrategyDto blockStrategyDto : source ) {
            target.add( fromBlockStrategyDtoToModel( blockStrategyDto ) );
        }

        return target;
    }

    /**
     * Model-to-DTO lists apply the 0-to-null rule to each element; for example, blocks with ids 0
     * and 4 give DTOs with ids null and 4.
     */
    @Override
    public List<BlockDto> fromModelToBlockDto(List<BlockDto> target, List<BlockViewModel> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( BlockViewModel blockViewModel : source ) {
            target.add( fromModelToBlockDto( blockViewModel ) );
        }

        return target;
    }

    @Override
    public List<BlockStrategyDto> fromModelToBlockStrategyDto(List<BlockStrategyDto> target, List<BlockViewModel> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( BlockViewModel blockViewModel : source ) {
            target.add( fromModelToBlockStrategyDto( blockViewModel ) );
        }

        return target;
    }
}
