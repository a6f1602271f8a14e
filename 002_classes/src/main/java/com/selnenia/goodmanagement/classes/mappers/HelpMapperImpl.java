/*
 * Implements the field-copying methods of HelpMapper. The single-object methods write id, name,
 * type and order onto the given target, and only the full DTO also supplies content. The list
 * methods rebuild the target list through the interface's toModel, so each element comes from
 * storage.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.help.HelpArticleDto;
import com.selnenia.goodmanagement.api.dto.help.HelpArticleFullDto;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;

import java.util.List;

public class HelpMapperImpl implements HelpMapper {

    @Override
    public HelpArticleViewModel fromHelpArticleDtoToModel(HelpArticleViewModel target, HelpArticleDto source) {
        if ( source == null ) {
            // A null source leaves the target exactly as passed, which may itself be null when the
            // method is called directly.
            return target;
        }

        target.setId( source.getId() );
        target.setName( source.getName() );
        target.setType( source.getType() );
        target.setOrder( source.getOrder() );

        return target;
    }

    @Override
    public HelpArticleViewModel fromHelpArticleFullDtoToModel(HelpArticleViewModel target, HelpArticleFullDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setName( source.getName() );
        target.setType( source.getType() );
        target.setOrder( source.getOrder() );
        target.setContent( source.getContent() );

        return target;
    }

    @Override
    public List<HelpArticleViewModel> fromHelpArticleDtoToModel( List<HelpArticleViewModel> target, List<HelpArticleDto> source ) {
        if (source == null) {
            return target;
        }

        // The target is emptied first, so its previous entries, such as those resolved by the
        // caller, are replaced rather than appended to. A null DTO in the source yields a null
        // entry.
        target.clear();

        for ( HelpArticleDto helpArticleDto : source ) {
            target.add( toModel( helpArticleDto ) );
        }

        return target;
    }

    @Override
    public List<HelpArticleViewModel> fromHelpArticleFullDtoToModel( List<HelpArticleViewModel> target, List<HelpArticleFullDto> source ) {
        if (source == null) {
            return target;
        }

        target.clear();

        for ( HelpArticleFullDto helpArticleFullDto : source ) {
            target.add( toModel( helpArticleFullDto ) );
        }

        return target;
    }

}
