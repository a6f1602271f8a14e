/*
 * Converts contact DTOs into ContactViewModel objects, copying only type and value. The list
 * overload refills a list the caller supplies, using the single-item mapping for each element.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.staff.ContactDto;
import com.selnenia.goodmanagement.classes.models.staff.ContactViewModel;

import java.util.List;

public class ContactMapperImpl implements ContactMapper {

    @Override
    public ContactViewModel fromContactDtoToModel(ContactDto source) {
        // A null DTO maps to null, and the list overload adds that null as an entry.
        if (source == null) {
            return null;
        } 
        
        ContactViewModel contactViewModel = new ContactViewModel();
        
        contactViewModel.setType( source.getType() );
        contactViewModel.setValue( source.getValue() );
        
        return contactViewModel;
    }

    @Override
    public List<ContactViewModel> fromContactDtoToModel(List<ContactViewModel> target, List<ContactDto> source) {
        if (source == null) {
            return target;
        } 
        
        // Clearing first makes the target match the source in content and order. A null source
        // returns the target untouched, and an empty one leaves it empty.
        target.clear();
        
        for (ContactDto contactDto : source) {
            target.add(fromContactDtoToModel(contactDto));
        }
        
        return target;
    }
}
