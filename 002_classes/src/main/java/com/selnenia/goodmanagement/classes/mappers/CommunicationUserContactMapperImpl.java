package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.communication.CommunicationUserContactDto;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;

import java.util.List;

/**
 * Hand-written in the form of the generated Impl classes, since MapStruct's Mappers.getMapper looks
 * this class up by name. Creates a new model per call; terminals go through TerminalMapper, and the
 * last message time is moved into the local time zone as the other mappers do.
 */
public class CommunicationUserContactMapperImpl implements CommunicationUserContactMapper {

    /**
     * These are shared instances and this class keeps no per-call state, so one instance can serve
     * any number of calls.
     */
    private final TerminalMapper terminalMapper = TerminalMapper.INSTANCE;
    private final UtilityMapper utilityMapper = UtilityMapper.INSTANCE;

    @Override
    public CommunicationUserContactViewModel fromContactDtoToModel(CommunicationUserContactDto source) {
        // A null DTO maps to null, so a list of contacts keeps any null entries in place.
        if ( source == null ) {
            return null;
        }

        CommunicationUserContactViewModel communicationUserContactViewModel = new CommunicationUserContactViewModel();

        communicationUserContactViewModel.setId( source.getId() );
        communicationUserContactViewModel.setType( source.getType() );
        communicationUserContactViewModel.setName( source.getName() );
        communicationUserContactViewModel.setAvatar( source.getAvatar() );
        communicationUserContactViewModel.setUnreadAmount( source.getUnreadAmount() );
        communicationUserContactViewModel.setLastMessage( utilityMapper.fromZonedDateTimeToLocalTimeZone( source.getLastMessage() ) );
        communicationUserContactViewModel.setTerminals( terminalMapper.fromTerminalShortDtoToModel( source.getTerminals() ) );

        return communicationUserContactViewModel;
    }

    @Override
    public List<CommunicationUserContactViewModel> fromContactDtoToModel(List<CommunicationUserContactViewModel> target, List<CommunicationUserContactDto> source) {
        // A null source leaves target untouched, neither cleared nor replaced, and returns it.
        if ( source == null ) {
            return target;
        }

        // Otherwise target is emptied and refilled in source order, so it must be a mutable list;
        // the same list comes back.
        target.clear();
        for ( CommunicationUserContactDto communicationUserContactDto : source ) {
            target.add( fromContactDtoToModel( communicationUserContactDto ) );
        }

        return target;
    }
}
