/*
 * Maps message DTOs into message view models, singly or as a list. It converts the creation time
 * to the local time zone and passes sender, recipient and attachments to the terminal and
 * attachment mappers.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.document.MessageDtoOld;
import com.selnenia.goodmanagement.classes.helpers.TimeZoneConverter;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;

public class MessageMapperOld {
    /**
     * Sender, recipient and attachments are set only when present, so missing ones keep the view
     * model's defaults. Attachments are wrapped in an observable list.
     */
    public static MessageViewModel mapToViewModel(MessageDtoOld source) {
        MessageViewModel dest = new MessageViewModel();

        dest.setId(source.getId());
        dest.setText(source.getText());
        dest.setCreated(TimeZoneConverter.toLocalTimeZone(source.getCreated()));
        if (source.getSender() != null) {
            dest.setSender(TerminalMapperOld.toModel(source.getSender()));
        }
        if (source.getRecipient() != null) {
            dest.setRecipient(TerminalMapperOld.toModel(source.getRecipient()));
        }
        if (source.getAttachments() != null) {
            dest.setAttachments(FXCollections.observableArrayList(AttachmentMapperOld.toModel(source.getAttachments())));
        }

        return dest;
    }

    /**
     * Keeps the DTO order, so a caller reading element 0 gets the first message of the input.
     */
    public static List<MessageViewModel> mapToViewModel(List<MessageDtoOld> source) {
        List<MessageViewModel> result = new ArrayList<>(source.size());

        for (MessageDtoOld src : source) {
            MessageViewModel dest = mapToViewModel(src);
            result.add(dest);
        }

        return result;
    }
}
