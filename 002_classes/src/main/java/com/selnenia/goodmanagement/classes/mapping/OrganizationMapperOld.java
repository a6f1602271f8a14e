/*
 * Converts organization DTOs from the API into JavaFX view models, and builds add and edit
 * requests from those models. The public toModel entry points pass a null parent into private
 * overloads. Those overloads recurse through the children, so each child model points back to the
 * model created for its parent. Settings go to OrganizationSettingsMapperOld and terminals to
 * TerminalMapperOld. The two request builders work in the other direction, turning the parent link
 * back into a parent id and the Color back into a string.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.organization.OrganizationDtoOld;
import com.selnenia.goodmanagement.api.requests.organization.AddOrganizationRequest;
import com.selnenia.goodmanagement.api.requests.organization.EditOrganizationRequest;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static javafx.collections.FXCollections.observableArrayList;
import javafx.scene.paint.Color;

public class OrganizationMapperOld {
    /**
     * Top-level entry for a list, so every organization it returns has a null parent.
     */
    public static List<OrganizationViewModel> toModel(List<OrganizationDtoOld> listDto){
        return toModel(listDto, null);
    }

    /**
     * Keeps the input order and gives every item the same parent, so all siblings share one parent
     * model.
     */
    private static List<OrganizationViewModel> toModel(List<OrganizationDtoOld> listDto, OrganizationViewModel parent){
        List<OrganizationViewModel> models = new ArrayList<>(listDto.size());
        for (OrganizationDtoOld dto: listDto) {
            models.add(toModel(dto, parent));
        }
        return models;
    }

    public static OrganizationViewModel toModel(OrganizationDtoOld dto){
        return toModel(dto, null);
    }

    private static OrganizationViewModel toModel(OrganizationDtoOld dto, OrganizationViewModel parent){
        OrganizationViewModel model = new OrganizationViewModel();
        // A null id from the DTO is skipped, which leaves the model's own default id in place.
        if (dto.getId() != null) model.setId(dto.getId());
        model.setName(dto.getName());
        model.setOrder(dto.getOrder());
        model.setParent(parent);
        model.setArchived(dto.getArchived());
        // A terminal id of 0 means there is no head terminal. Any other id attaches a placeholder
        // terminal that carries only that id, with no name or user.
        if (dto.getTerminalId() != 0) {
            TerminalViewModel terminal = new TerminalViewModel();
            terminal.setId(dto.getTerminalId());
            model.setTerminal(terminal);
        }
        // A missing color falls back to a fixed default, so the model always holds a Color. A
        // color string that is present must be in a form Color.web accepts, or the call throws.
        model.setColor(dto.getColor() != null ? Color.web(dto.getColor()) : Color.web("#4caf52"));
        model.setSubjectsPosition(dto.getSubjectsPosition());

        if (dto.getSettings() != null) model.setSettings(OrganizationSettingsMapperOld.toModel(dto.getSettings()));
        // The new model is passed as the parent, so a child's getParent() returns this very
        // instance and the tree can be walked both ways.
        if (dto.getChildren() != null) model.setChildren(observableArrayList(toModel(dto.getChildren(), model)));
        if (dto.getTerminals() != null){
            // Terminals are sorted by name before wrapping, so the comparator needs every terminal
            // to have a non-null name.
            model.setTerminals(observableArrayList(TerminalMapperOld.toModel(dto.getTerminals()).stream()
                    .sorted(Comparator.comparing(TerminalViewModel::getName)).collect(Collectors.toList())));
        }
        return model;
    }

    /**
     * Head terminal fields are filled only when a terminal is attached, and user fields only when
     * that terminal also has a user. Otherwise they stay unset in the request.
     */
    public static AddOrganizationRequest toAddOrganizationRequest(OrganizationViewModel model){
        AddOrganizationRequest request = new AddOrganizationRequest();
        request.setName(model.getName());
        if (model.getTerminal() != null) {
            request.setHeadTerminalName(model.getTerminal().getName());
            if (model.getTerminal().getUser() != null) {
                request.setUserFirstName(model.getTerminal().getUser().getFirstName());
                request.setUserLastName(model.getTerminal().getUser().getLastName());
                request.setUserLogin(model.getTerminal().getUser().getLogin());
                request.setUserPassword(model.getTerminal().getUser().getPassword());
            }
        }
        // A root organization sends a null parent id.
        request.setParentId(model.getParent() == null ? null : model.getParent().getId());
        // Color.toString gives the JavaFX 0x-prefixed RGBA hex form, which Color.web accepts again
        // when the DTO is read back.
        request.setColor(model.getColor() == null ? null : model.getColor().toString());
        request.setSubjectPosition(model.getSubjectsPosition());
        return request;
    }

    /**
     * Carries only the name, parent id, color and subjects position. No id, terminal or user data
     * is set here.
     */
    public static EditOrganizationRequest toEditOrganizationRequest(OrganizationViewModel model){
        EditOrganizationRequest request = new EditOrganizationRequest();
        request.setName(model.getName());

        request.setParentId(model.getParent() == null ? null : model.getParent().getId());
        request.setColor(model.getColor() == null ? null : model.getColor().toString());
        request.setSubjectsPosition(model.getSubjectsPosition());
        return request;
    }
}
