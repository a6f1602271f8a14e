/*
 * Copies situation and why between IdeaViewModel and the idea DTOs, and hands the nested
 * collections to the shared Block, Minus and Area mapper instances. A strategy DTO supplies blocks
 * only, while a details DTO also supplies minuses and areas. A model built from a strategy DTO
 * therefore keeps whatever its constructor gives those two. The list methods clear the target and
 * add one converted model per DTO, in source order.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.IdeaDetailsDto;
import com.selnenia.goodmanagement.api.dto.planning.IdeaStrategyDto;
import com.selnenia.goodmanagement.classes.models.planning.IdeaViewModel;

import java.util.List;

public class IdeaMapperImpl implements IdeaMapper{

    /**
     * The three collaborators are the interfaces' INSTANCE singletons, so this class holds no
     * state of its own.
     */
    private final BlockMapper blockMapper = BlockMapper.INSTANCE;
    private final MinusMapper minusMapper = MinusMapper.INSTANCE;
    private final AreaMapper areaMapper = AreaMapper.INSTANCE;

    @Override
    public IdeaViewModel fromIdeaStrategyDtoModel( IdeaStrategyDto ideaStrategyDto ) {
        if ( ideaStrategyDto == null ) {
            return null;
        }

        IdeaViewModel idea = new IdeaViewModel();

        idea.setSituation( ideaStrategyDto.getSituation() );
        idea.setWhy( ideaStrategyDto.getWhy() );
        idea.setBlocks( blockMapper.fromBlockStrategyDtoToModel( ideaStrategyDto.getBlocks() ) );
        return idea;
    }

    @Override
    public IdeaViewModel fromIdeaDetailsDtoToModel( IdeaDetailsDto ideaDetailsDto ) {
        if ( ideaDetailsDto == null ) {
            return null;
        }

        IdeaViewModel idea = new IdeaViewModel();

        idea.setSituation( ideaDetailsDto.getSituation() );
        idea.setWhy( ideaDetailsDto.getWhy() );
        // MinusMapper turns a null minus list into an empty ObservableList, so minuses are never
        // set to null by this line.
        idea.setMinuses( minusMapper.fromTerminalLevelFullDtoToModel( ideaDetailsDto.getMinuses() ));
        idea.setAreas( areaMapper.fromTerminalLevelFullDtoToModel( ideaDetailsDto.getAreas() ) );
        idea.setBlocks( blockMapper.fromBlockStrategyDtoToModel( ideaDetailsDto.getBlocks() ));

        return idea;
    }

    @Override
    public IdeaDetailsDto fromModelToIdeaDetailsDto( IdeaViewModel source ) {
        if ( source == null ) {
            return null;
        }

        IdeaDetailsDto ideaDetailsDto = new IdeaDetailsDto();

        ideaDetailsDto.setSituation( source.getSituation() );
        ideaDetailsDto.setWhy( source.getWhy() );
        ideaDetailsDto.setBlocks( blockMapper.fromModelToBlockStrategyDto( source.getBlocks() ) );
        // Areas go back through the AreaMapper method of this name. Minuses go through
        // MinusMapper, which returns null for a null list, so the DTO's minuses can end up null.
        ideaDetailsDto.setAreas( areaMapper.fromModelToMinusStrategyDto( source.getAreas() ) );
        ideaDetailsDto.setMinuses( minusMapper.fromModelToMinusStrategyDto( source.getMinuses() ) );

        return ideaDetailsDto;
    }

    @Override
    public List<IdeaViewModel> fromIdeaStrategyDtoModel( List<IdeaViewModel> target, List<IdeaStrategyDto> source ) {
        if (source == null) {
            return target;
        }

        // Previous entries of the target are dropped, and a null DTO in the source adds a null
        // entry.
        target.clear();

        for ( IdeaStrategyDto ideaStrategyDto : source ) {
            target.add( fromIdeaStrategyDtoModel( ideaStrategyDto ) );
        }

        return target;
    }

    @Override
    public List<IdeaViewModel> fromIdeaDetailsDtoToModel( List<IdeaViewModel> target, List<IdeaDetailsDto> source ) {
        if (source == null) {
            return target;
        }

        target.clear();

        for ( IdeaDetailsDto ideaDetailsDto : source ) {
            target.add( fromIdeaDetailsDtoToModel( ideaDetailsDto ) );
        }

        return target;
    }
}
