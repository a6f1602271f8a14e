/*
 * Copies strategy, objective and terminal DTOs into view-model objects that the caller passes in.
 * Each single-object method fills the given target and returns it, and leaves it untouched when
 * the source is null. Each list method clears the given list and appends one converted element per
 * source entry. Nested observable lists (objectives, blocks, documents, children) are refilled in
 * place when the target already holds one, so the same list instance survives. Every id goes
 * through blockMapper.mapBlockId.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;

import java.util.List;

import javafx.collections.ObservableList;

public class StrategyMapperImpl implements StrategyMapper{
    /**
     * Collaborating mappers taken from their INSTANCE singletons: blockMapper converts ids and
     * blocks, ideaMapper the nested idea, basicMapper the objective's references, and
     * utilityMapper the document map.
     */
    private final BasicMapper basicMapper = BasicMapper.INSTANCE;
    private final BlockMapper blockMapper = BlockMapper.INSTANCE;
    private final IdeaMapper ideaMapper = IdeaMapper.INSTANCE;
    private final UtilityMapper utilityMapper = UtilityMapper.INSTANCE;
    
    public StrategyViewModel fromStrategyDtoToModel( StrategyViewModel target, StrategyDto source ) {
        if ( source == null ) {
            return target;
        }
    
        // When the target already has an objectives list, it is cleared and refilled, so code
        // holding that list sees the new contents. A null conversion result sets objectives to
        // null. When the target had no list, a null result leaves it null.
        if ( target.getObjectives() != null ) {
            ObservableList<ObjectiveViewModel> list2 = fromObjectiveStrategyDtoToModel( source
                    .getObjectives() );
            if ( list2 != null ) {
                target.getObjectives().clear();
                target.getObjectives().addAll( list2 );
            }
            else {
                target.setObjectives( null );
            }
        }
        else {
            ObservableList<ObjectiveViewModel> list2 = fromObjectiveStrategyDtoToModel( source
                    .getObjectives() );
            if ( list2 != null ) {
                target.setObjectives( list2 );
            }
        }
        // The id goes through blockMapper. Archived, opened and closed are copied directly, and
        // the idea is replaced by a freshly converted one.
        target.setId( blockMapper.mapBlockId( source.getId() ) );
        target.setArchived( source.isArchived() );
        target.setOpened( source.getOpened() );
        target.setClosed( source.getClosed() );
        target.setIdea( ideaMapper.fromIdeaStrategyDtoModel( source.getIdea() ) );
    
        return target;
    }
    
    /**
     * The details variant applies the same objectives rule, using the details converter, then sets
     * id and idea and refills blocks. Archived, opened and closed are not touched here.
     */
    public StrategyViewModel fromStrategyDetailsDtoToModel( StrategyViewModel target, StrategyDetailsDto source ) {
        if ( source == null ) {
            return target;
        }
    
        if ( target.getObjectives() != null ) {
            ObservableList<ObjectiveViewModel> list2 = fromObjectiveStrategyDetailsDtoToModel( source
                    .getObjectives() );
            if ( list2 != null ) {
                target.getObjectives().clear();
                target.getObjectives().addAll( list2 );
            }
            else {
                target.setObjectives( null );
            }
        }
        else {
            ObservableList<ObjectiveViewModel> list2 = fromObjectiveStrategyDetailsDtoToModel( source
                    .getObjectives() );
            if ( list2 != null ) {
                target.setObjectives( list2 );
            }
        }
    
        target.setId( blockMapper.mapBlockId( source.getId() ) );
        target.setIdea( ideaMapper.fromIdeaDetailsDtoToModel( source.getIdea() ) );
    
        // Blocks follow the same rule as objectives: refill in place if present, set null on a
        // null result, otherwise set the new list only when it is non-null.
        if ( target.getBlocks() != null ) {
            ObservableList<BlockViewModel> list1 = blockMapper.fromBlockStrategyDtoToModel( source.getBlocks() );
            if ( list1 != null ) {
                target.getBlocks().clear();
                target.getBlocks().addAll( list1 );
            }
            else {
                target.setBlocks( null );
            }
        }
        else {
            ObservableList<BlockViewModel> list1 = blockMapper.fromBlockStrategyDtoToModel( source.getBlocks() );
            if ( list1 != null ) {
                target.setBlocks( list1 );
            }
        }
    
        return target;
    }
    
    /**
     * Only the id is carried over; every other field of the target keeps its previous value.
     */
    public StrategyViewModel fromStrategyEmptyDtoToModel( StrategyViewModel target, StrategyEmptyDto source ) {
        if ( source == null ) {
            return target;
        }
    
        target.setId( blockMapper.mapBlockId( source.getId() ) );
    
        return target;
    }
    
    /**
     * A null source returns the target list as-is, without clearing it. Otherwise the old entries
     * are dropped and one toModel result per DTO is appended in source order, so a target of 3
     * entries and a source of 2 ends with 2. The target must be non-null and mutable.
     */
    public List<StrategyViewModel> fromStrategyDtoToModel( List<StrategyViewModel> target, List<StrategyDto> source ) {
        if ( source == null ) {
            return target;
        }
    
        target.clear();
        for ( StrategyDto strategyDto : source ) {
            target.add( toModel( strategyDto ) );
        }
    
        return target;
    }
    
    /**
     * Same clear-and-append pattern as the plain strategy list, but for details DTOs.
     */
    public List<StrategyViewModel> fromStrategyDetailsDtoToModel( List<StrategyViewModel> target, List<StrategyDetailsDto> source ) {
        if ( source == null ) {
            return target;
        }
    
        target.clear();
        for ( StrategyDetailsDto strategyDetailsDto : source ) {
            target.add( toModel(strategyDetailsDto) );
        }
    
        return target;
    }
    
    /**
     * Same clear-and-append pattern, for DTOs that carry only an id.
     */
    public List<StrategyViewModel> fromStrategyEmptyDtoToModel( List<StrategyViewModel> target, List<StrategyEmptyDto> source ) {
        if ( source == null ) {
            return target;
        }
    
        target.clear();
        for ( StrategyEmptyDto strategyEmptyDto : source ) {
            target.add( toModel( strategyEmptyDto ) );
        }
    
        return target;
    }
    
    /**
     * Only id and name are copied into the terminal.
     */
    public TerminalViewModel fromTerminalShortDtoToModel( TerminalViewModel target, TerminalShortDto source ) {
        if ( source == null ) {
            return target;
        }
    
        target.setId( blockMapper.mapBlockId( source.getId() ) );
        target.setName( source.getName() );
    
        return target;
    }
    
    public List<TerminalViewModel> fromTerminalShortDtoToModel( List<TerminalViewModel> target, List<TerminalShortDto> source ) {
        if ( source == null ) {
            return target;
        }
    
        target.clear();
        // Each entry goes through the single-argument terminal overload, not toModel.
        for ( TerminalShortDto terminalShortDto : source ) {
            target.add( fromTerminalShortDtoToModel( terminalShortDto ) );
        }
    
        return target;
    }
    
    /**
     * Strategy, creator and parent are rebuilt from bare ids through basicMapper, not from nested
     * DTOs.
     */
    public ObjectiveViewModel fromObjectiveStrategyDtoToModel( ObjectiveViewModel target, ObjectiveStrategyDto source ) {
        if ( source == null ) {
            return target;
        }
    
        target.setStrategy( basicMapper.toStrategyModel( source.getStrategyId() ) );
        target.setCreator( basicMapper.toTerminalModel( source.getCreatorId() ) );
        target.setParent( basicMapper.toObjectiveModel( source.getParentId() ) );
    
        // Unlike objectives and children, a null document conversion is replaced by
        // UtilityMapper.getEmptyList() in both branches, so documents are never left null here.
        if ( target.getDocuments() != null ) {
            ObservableList<DocumentViewModel> list = utilityMapper.documentMapToObservableList( source.getDocuments() );
            if ( list != null ) {
                target.getDocuments().clear();
                target.getDocuments().addAll( list );
            }
            else {
                target.setDocuments( UtilityMapper.getEmptyList() );
            }
        }
        else {
            ObservableList<DocumentViewModel> list = utilityMapper.documentMapToObservableList( source.getDocuments() );
            if ( list != null ) {
                target.setDocuments( list );
            }
            else {
                target.setDocuments( UtilityMapper.getEmptyList() );
            }
        }
        // The existing performer object is reused and filled in place, and a new TerminalViewModel
        // is created only when the target has none. A null source performer clears it.
        if ( source.getPerformer() != null ) {
            if ( target.getPerformer() == null ) {
                target.setPerformer( new TerminalViewModel() );
            }
            fromTerminalShortDtoToModel( target.getPerformer(), source.getPerformer() );
        }
        else {
            target.setPerformer( null );
        }
        // Children are converted recursively through the single-argument objective overload,
        // following the same null and in-place rules as the strategy's objectives.
        if ( target.getChildren() != null ) {
            ObservableList<ObjectiveViewModel> list1 = fromObjectiveStrategyDtoToModel( source
                    .getChildren() );
            if ( list1 != null ) {
                target.getChildren().clear();
                target.getChildren().addAll( list1 );
            }
            else {
                target.setChildren( null );
            }
        }
        else {
            ObservableList<ObjectiveViewModel> list1 = fromObjectiveStrategyDtoToModel( source
                    .getChildren() );
            if ( list1 != null ) {
                target.setChildren( list1 );
            }
        }
        target.setId( blockMapper.mapBlockId( source.getId() ) );
        target.setName( source.getName() );
        // The number arrives as a String and is parsed only when non-null, so a null keeps the old
        // number. "12" gives 12, while text such as "3a" throws NumberFormatException partway
        // through the mapping.
        if ( source.getNumber() != null ) {
            target.setNumber( Integer.parseInt( source.getNumber() ) );
        }
        target.setDeadline( source.getDeadline() );
        target.setLevel( source.getLevel() );
        target.setStatus( source.getStatus() );
        target.setType( source.getType() );
        target.setDescription( source.getDescription() );
        target.setGoal( source.getGoal() );
    
        return target;
    }
    
    /**
     * Clear-and-append over objective DTOs, each converted through the single-argument overload.
     */
    public List<ObjectiveViewModel> fromObjectiveStrategyDtoToModel( List<ObjectiveViewModel> target, List<ObjectiveStrategyDto> source ) {
        if ( source == null ) {
            return target;
        }
    
        target.clear();
        for ( ObjectiveStrategyDto objectiveStrategyDto : source ) {
            target.add( fromObjectiveStrategyDtoToModel( objectiveStrategyDto ) );
        }
    
        return target;
    }
    
    /**
     * The details variant copies only id, name, number, deadline, level, status and description.
     * Type, goal, documents, performer, references and children keep their old values.
     */
    public ObjectiveViewModel fromObjectiveStrategyDetailsDtoToModel( ObjectiveViewModel target, ObjectiveStrategyDetailsDto source ) {
        if ( source == null ) {
            return target;
        }
    
        target.setId( blockMapper.mapBlockId( source.getId() ) );
        target.setName( source.getName() );
        // Same rule as the full objective: parse only when present, or keep the old number.
        if ( source.getNumber() != null ) {
            target.setNumber( Integer.parseInt( source.getNumber() ) );
        }
        target.setDeadline( source.getDeadline() );
        target.setLevel( source.getLevel() );
        target.setStatus( source.getStatus() );
        target.setDescription( source.getDescription() );
    
        return target;
    }
    
    /**
     * Clear-and-append over objective details DTOs, each converted by toModel.
     */
    public List<ObjectiveViewModel> fromObjectiveStrategyDetailsDtoToModel( List<ObjectiveViewModel> target, List<ObjectiveStrategyDetailsDto> source ) {
        if ( source == null ) {
            return target;
        }
    
        target.clear();
        for ( ObjectiveStrategyDetailsDto objectiveStrategyDetailsDto : source ) {
            target.add( toModel(objectiveStrategyDetailsDto) );
        }
    
        return target;
    }
}
