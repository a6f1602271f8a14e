/*
 * Maps contacts between ContactDtoOld and ContactViewModel in both directions, copying just type
 * and value. The list overloads call the single-item versions in order, so a list of two contacts
 * gives a new list of two converted contacts, and an empty list gives an empty one.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.user.ContactDtoOld;
import com.selnenia.goodmanagement.classes.models.staff.ContactViewModel;

import java.util.ArrayList;
import java.util.List;

public class ContactMapperOld {
    public static ContactViewModel toModel (ContactDtoOld dto)
    {
        ContactViewModel model = new ContactViewModel();
        model.setType(dto.getType());
        model.setValue(dto.getValue());
        return model;
    }

    public static List<ContactViewModel> toModel (List<ContactDtoOld> listDto)
    {
        List<ContactViewModel> listModel = new ArrayList<>();
        for(ContactDtoOld dto : listDto) listModel.add(toModel(dto));
        return listModel;
    }

    /**
     * No null checks here: a null model throws NullPointerException on the first getter.
     */
    public static ContactDtoOld toDto (ContactViewModel model)
    {
        ContactDtoOld dto = new ContactDtoOld();
        dto.setType(model.getType());
        dto.setValue(model.getValue());
        return dto;
    }

    public static List<ContactDtoOld> toDto (List<ContactViewModel> listModel)
    {
        List<ContactDtoOld> listDto = new ArrayList<>();
        for(ContactViewModel model : listModel) listDto.add(toDto(model));
        return listDto;
    }

}
