/*
 * Converts organization scheme templates between API DTOs and view models. Each template holds a
 * root schema node whose children form a tree. toTerminalModel and toSchemaDto walk that tree in
 * opposite directions, one node per call. Each node maps its name, sub-unit name, color, subjects
 * position, order and level. toEditRequest sends the template name together with the whole tree
 * rebuilt from the view model.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.organizationschema.OrgSchemeTemplateDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationschema.OrgschemeTemplateTerminalDtoOld;
import com.selnenia.goodmanagement.api.requests.organizationschema.EditOrgschemeTemplateRequest;
import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.util.ArrayList;
import java.util.List;

import static javafx.collections.FXCollections.observableArrayList;
import javafx.scene.paint.Color;

public class OrgschemeTemplateMapperOld {
    public static OrgschemeTemplateViewModel toModel(OrgSchemeTemplateDtoOld dto) {
        OrgschemeTemplateViewModel model = new OrgschemeTemplateViewModel();
        model.setId(dto.getId());
        model.setName(dto.getName());
        // A template without a schema keeps a null schema in the model.
        if (dto.getSchema() != null) model.setSchema(toTerminalModel(dto.getSchema()));
        return model;
    }

    public static List<OrgschemeTemplateViewModel> toModel(List<OrgSchemeTemplateDtoOld> dtoList) {
        List<OrgschemeTemplateViewModel> modelList = new ArrayList<>(dtoList.size());
        for (OrgSchemeTemplateDtoOld dto : dtoList) {
            modelList.add(toModel(dto));
        }
        return modelList;
    }

    /**
     * Private node mapper. The public list overload calls it for each entry, and it calls that
     * overload for the node's children, so recursion ends at nodes with an empty child list.
     */
    private static TerminalViewModel toTerminalModel(OrgschemeTemplateTerminalDtoOld dto) {
        TerminalViewModel model = new TerminalViewModel();
        model.setName(dto.getName());
        model.setSubUnitName(dto.getSubUnitName());
        // The color is parsed unconditionally, so every node needs a color string that Color.web
        // accepts.
        model.setColor(Color.web(dto.getColor()));
        model.setSubjectPosition(dto.getSubjectsPosition());
        model.setOrder(dto.getOrder());
        // A level of 0 means no level, and the model's level stays null. Any other value becomes a
        // TerminalLevelViewModel whose order is that number, so 2 gives a level with order 2.
        if (dto.getLevel() != 0) {
            model.setLevel(new TerminalLevelViewModel());
            model.getLevel().setOrder(dto.getLevel());
        }
        // Children are mapped unconditionally, so each DTO node must carry a child list, possibly
        // an empty one.
        model.setChildren(
                observableArrayList(toTerminalModel(dto.getChildren())));
        return model;
    }

    public static List<TerminalViewModel> toTerminalModel(List<OrgschemeTemplateTerminalDtoOld> dtoList) {
        List<TerminalViewModel> modelList = new ArrayList<>(dtoList.size());
        for (OrgschemeTemplateTerminalDtoOld dto : dtoList) {
            modelList.add(toTerminalModel(dto));
        }
        return modelList;
    }

    public static EditOrgschemeTemplateRequest toEditRequest(OrgschemeTemplateViewModel model) {
        EditOrgschemeTemplateRequest request = new EditOrgschemeTemplateRequest();
        request.setName(model.getName());
        // The schema is converted unconditionally, so the template must have a root node at this
        // point.
        request.setSchema(toSchemaDto(model.getSchema()));
        return request;
    }

    private static OrgschemeTemplateTerminalDtoOld toSchemaDto(TerminalViewModel model) {
        OrgschemeTemplateTerminalDtoOld dto = new OrgschemeTemplateTerminalDtoOld();
        dto.setName(model.getName());
        dto.setSubUnitName(model.getSubUnitName());
        // Every node must have a color. Color.toString yields the 0x-prefixed hex form that
        // Color.web reads back.
        dto.setColor(model.getColor().toString());
        dto.setSubjectsPosition(model.getSubjectPosition());
        dto.setOrder(model.getOrder());
        // A null level leaves the DTO level unset.
        if (model.getLevel() != null) dto.setLevel(model.getLevel().getOrder());
        // The child list is always created, even when empty, so DTOs built here meet the non-null
        // children rule that toTerminalModel relies on.
        dto.setChildren(new ArrayList<>());
        if (model.getChildren() != null) {
            for (TerminalViewModel child : model.getChildren()) {
                dto.getChildren().add(toSchemaDto(child));
            }
        }
        return dto;
    }
}
