/*
 * Builds HoldingStructure and HoldingLevel objects from their DTOs, creating a new object each
 * time. It copies ids, order, name, parent id and weekend changes. A structure's level is
 * converted by this class's own level method, and its weekend changes by the shared WeekendMapper
 * instance. The list methods clear the given target and refill it with one converted element per
 * DTO, in source order.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.HoldingLevelDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.HoldingStructureDto;
import com.selnenia.goodmanagement.classes.HoldingLevel;
import com.selnenia.goodmanagement.classes.models.HoldingStructure;

import java.util.List;

public class HoldingMapperImpl implements HoldingMapper {

    /**
     * Taken from WeekendMapper.INSTANCE rather than created here, so all structure conversions
     * share that one mapper.
     */
    private final WeekendMapper weekendMapper = WeekendMapper.INSTANCE;

    @Override
    public HoldingStructure fromHoldingStructureDtoToModel(HoldingStructureDto source) {
        if ( source == null ) {
            return null;
        }

        HoldingStructure holdingStructure = new HoldingStructure();

        holdingStructure.setId( source.getId() );
        // A structure whose DTO has no level gets a null level, since the level method returns
        // null for a null DTO.
        holdingStructure.setLevel( fromHoldingLevelDtoToModel( source.getLevel() ) );
        holdingStructure.setParentId( source.getParentId() );
        holdingStructure.setWeekendChanges( weekendMapper.fromWeekendChangeToModel( source.getWeekendChanges() ) );

        return holdingStructure;
    }

    @Override
    public HoldingLevel fromHoldingLevelDtoToModel( HoldingLevelDto source ) {
        if ( source == null ) {
            return null;
        }

        HoldingLevel holdingLevel = new HoldingLevel();

        holdingLevel.setId( source.getId() );
        holdingLevel.setOrder( source.getOrder() );
        holdingLevel.setName( source.getName() );

        return holdingLevel;
    }

    @Override
    public List<HoldingStructure> fromHoldingStructureDtoToModel( List<HoldingStructure> target, List<HoldingStructureDto> source ) {
        if (source == null) {
            return target;
        }

        // Clearing first means the result holds exactly the converted source: two DTOs give a
        // two-element list even if the target held five.
        target.clear();

        for ( HoldingStructureDto holdingStructureDto : source ) {
            target.add( fromHoldingStructureDtoToModel( holdingStructureDto ) );
        }

        return target;
    }

    @Override
    public List<HoldingLevel> fromHoldingLevelDtoToModel( List<HoldingLevel> target, List<HoldingLevelDto> source ) {
        if (source == null) {
            return target;
        }

        target.clear();

        for ( HoldingLevelDto holdingLevelDto : source ) {
            target.add( fromHoldingLevelDtoToModel( holdingLevelDto ) );
        }

        return target;
    }
}
