/*
 * Copies a NetworkDto's id, name, terminals and archived flag onto an existing NetworkViewModel.
 * It also rebuilds view model lists through the interface's toModel.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.NetworkDto;
import com.selnenia.goodmanagement.classes.models.NetworkViewModel;

import java.util.ArrayList;
import java.util.List;

public class NetworkMapperImpl implements NetworkMapper {

    @Override
    public NetworkViewModel fromNetworkDtoToModel(NetworkViewModel target, NetworkDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setName( source.getName() );
        // An existing terminals list is refilled in place, so anyone holding it sees the change.
        // For example, target [1, 2] with source [3] leaves the same list holding [3]. A null
        // source list sets the terminals to null.
        if ( target.getTerminals() != null ) {
            List<Integer> list = source.getTerminals();
            if ( list != null ) {
                target.getTerminals().clear();
                target.getTerminals().addAll( list );
            }
            else {
                target.setTerminals( null );
            }
        }
        else {
            List<Integer> list = source.getTerminals();
            if ( list != null ) {
                // With no existing list, a copy of the source list is stored, so later changes to
                // the DTO's list do not reach the model.
                target.setTerminals( new ArrayList<Integer>( list ) );
            }
        }
        target.setArchived( source.isArchived() );

        return target;
    }

    @Override
    public List<NetworkViewModel> fromNetworkDtoToModel(List<NetworkViewModel> target, List<NetworkDto> source) {
        if (source == null) {
            return target;
        }

        target.clear();

        for ( NetworkDto networkDto : source ) {
            target.add( toModel( networkDto ) );
        }

        return target;
    }

}
