/*
 * Implements the attachment mapping by copying only id and name into a new view model, and maps a
 * list element by element through that single-object method.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.attacments.AttachmentDto;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;

import java.util.List;

public class AttachmentMapperImpl implements AttachmentMapper {

    @Override
    public AttachmentViewModel toModel(AttachmentDto source) {
        if ( source == null ) {
            return null;
        }

        AttachmentViewModel attachmentViewModel = new AttachmentViewModel();

        attachmentViewModel.setId( source.getId() );
        attachmentViewModel.setName( source.getName() );

        return attachmentViewModel;
    }

    /**
     * A null source returns target as given. Otherwise target is cleared first, so earlier entries
     * never survive, and a null DTO becomes a null entry.
     */
    @Override
    public List<AttachmentViewModel> fromAttachmentDtoToModel(List<AttachmentViewModel> target, List<AttachmentDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( AttachmentDto attachmentDto : source ) {
            target.add( toModel( attachmentDto ) );
        }

        return target;
    }
}
