/*
 * Static conversions between announcement data and the UI model, and from the UI model to create
 * and edit requests. Incoming DTOs become view models, with the optional creator mapped through
 * TerminalMapperOld and the creation time shifted by TimeZoneConverter. Outgoing create requests
 * send recipients and channels only as id lists.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.announcement.AnnouncementDtoOld;
import com.selnenia.goodmanagement.api.requests.announcement.CreateAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.announcement.EditAnnouncementRequest;
import com.selnenia.goodmanagement.classes.helpers.TimeZoneConverter;
import com.selnenia.goodmanagement.classes.models.AnnouncementCreationModel;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AnnouncementMapperOld {

    /**
     * dto must be non-null. A missing creator leaves the model's creator unset instead of failing.
     */
    public static AnnouncementViewModel toModel(AnnouncementDtoOld dto) {
        AnnouncementViewModel model = new AnnouncementViewModel();
        model.setId(dto.getId());
        model.setRead(dto.isRead());
        model.setTitle(dto.getTitle());
        model.setBody(dto.getBody());
        if (dto.getCreator() != null) {
            model.setCreator(TerminalMapperOld.toModel(dto.getCreator()));
        }
        model.setCreated(TimeZoneConverter.toLocalTimeZone(dto.getCreated()));
        return model;
    }

    /**
     * listDto must be non-null. Order is preserved, and each element goes through the single-item
     * toModel.
     */
    public static List<AnnouncementViewModel> toModel(List<AnnouncementDtoOld> listDto) {
        ArrayList<AnnouncementViewModel> listModel = new ArrayList<>(listDto.size());
        for (AnnouncementDtoOld dto : listDto) {
            listModel.add(AnnouncementMapperOld.toModel(dto));
        }
        return listModel;
    }

    @Deprecated
    public static CreateAnnouncementRequest mapToAdvertCreationRequest(AnnouncementCreationModel source) {
        CreateAnnouncementRequest dest = new CreateAnnouncementRequest();
        dest.setTitle(source.getTitle());
        dest.setBody(source.getBody());
        dest.setCreatorId(source.getCreator());
        return dest;
    }

    /**
     * Title and body come from topic and message, not from title and body. Each optional part
     * (recipients, channels, sender) is only sent when present, so a null list leaves that request
     * field unset.
     */
    public static CreateAnnouncementRequest mapToCreateAnnouncementRequest(AnnouncementViewModel source) {
        CreateAnnouncementRequest dest = new CreateAnnouncementRequest();
        dest.setTitle(source.getTopic());
        dest.setBody(source.getMessage());
        if (source.getRecipients() != null) {
            dest.setTerminals(source.getRecipients().stream().map(TerminalViewModel::getId).collect(Collectors.toList()));
        }
        if (source.getChannels() != null) {
            dest.setChannels(source.getChannels().stream().map(ChannelViewModel::getId).collect(Collectors.toList()));
        }
        if (source.getSender() != null) {
            dest.setCreatorId(source.getSender().getId());
        }
        return dest;
    }

    /**
     * Only id, title and body are sent. Recipients, channels and creator are not part of an edit.
     */
    public static EditAnnouncementRequest mapToAnnouncementEditRequest(AnnouncementViewModel source) {
        EditAnnouncementRequest dest = new EditAnnouncementRequest();
        dest.setId(source.getId());
        dest.setTitle(source.getTitle());
        dest.setBody(source.getBody());
        return dest;
    }
}
