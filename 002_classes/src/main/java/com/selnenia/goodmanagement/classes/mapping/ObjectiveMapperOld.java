/*
 * Converts planning objectives between view models, DTOs and the task and program save requests.
 * The DTO mappings run both ways and recurse: children go through the list overloads, which call
 * back into the single-item mappers, and on the way in the parent is mapped too. Program saving
 * covers two levels: the program becomes one request and each direct child becomes a task request.
 * Linked terminals, strategy and parent are reduced to ids going out and rebuilt through their
 * mappers coming in.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.planning.ObjectiveDtoOld;
import com.selnenia.goodmanagement.api.requests.planning.SaveProgramRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveProgramTaskRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;

public class ObjectiveMapperOld {
    /**
     * Builds a task save request. Creator and performer ids are sent only when those terminals are
     * set, and the view model's level goes into the request's level field.
     */
    public static SaveTaskRequest mapToSaveTaskRequest(ObjectiveViewModel model) {
        SaveTaskRequest request = new SaveTaskRequest();

        request.setId(model.getId());
        request.setDeadline(model.getDeadline());
        request.setGoal(model.getGoal());
        request.setLevel(model.getLevel());
        request.setStatus(model.getStatus());
        if (model.getCreator() != null) {
            request.setCreatorId(model.getCreator().getId());
        }
        if (model.getPerformer() != null) {
            request.setPerformerId(model.getPerformer().getId());
        }

        return request;
    }

    /**
     * Mirrors toModel. The view-model level goes to taskLevel, and linked objects become ids.
     * Status and type are copied only when non-null, so otherwise the DTO keeps its defaults.
     * Children are mapped recursively through the list overload, so a whole subtree is written
     * out.
     */
    public static ObjectiveDtoOld mapToDto(ObjectiveViewModel model) {
        ObjectiveDtoOld dest = new ObjectiveDtoOld();

        dest.setId(model.getId());
        dest.setName(model.getName());
        dest.setNumber(model.getNumber());
        dest.setDeadline(model.getDeadline());
        dest.setTaskLevel(model.getLevel());
        dest.setPlan(model.getPlan());
        dest.setDescription(model.getDescription());
        dest.setGoal(model.getGoal());
        if (model.getCreator() != null) {
            dest.setCreatorId(model.getCreator().getId());
        }
        if (model.getPerformer() != null) {
            dest.setPerformerId(model.getPerformer().getId());
        }
        if (model.getStrategy() != null) {
            dest.setStrategyId(model.getStrategy().getId());
        }
        if (model.getParent() != null) {
            dest.setParentId(model.getParent().getId());
        }
        if (model.getStatus() != null) {
            dest.setTaskStatus(model.getStatus());
        }
        if (model.getType() != null) {
            dest.setType(model.getType());
        }
        if (model.getChildren() != null) {
            dest.setChildren(ObjectiveMapperOld.mapToDto(model.getChildren()));
        }

        return dest;
    }

    public static List<ObjectiveDtoOld> mapToDto(List<ObjectiveViewModel> models) {
        List<ObjectiveDtoOld> listDto = new ArrayList<>(models.size());
        for (ObjectiveViewModel model : models) {
            listDto.add(mapToDto(model));
        }
        return listDto;
    }

    /**
     * Builds the view model from a DTO. The parent is mapped through this same method and the
     * children through the list overload, so the tree is rebuilt both upward and downward from the
     * DTO. Status and type are set only when present.
     */
    public static ObjectiveViewModel toModel(ObjectiveDtoOld dto) {
        ObjectiveViewModel model = new ObjectiveViewModel();

        model.setId(dto.getId());
        model.setName(dto.getName());
        model.setNumber(dto.getNumber());
        model.setDeadline(dto.getDeadline());
        model.setLevel(dto.getTaskLevel());
        model.setPlan(dto.getPlan());
        model.setDescription(dto.getDescription());
        model.setGoal(dto.getGoal());
        if (dto.getCreator() != null) {
            model.setCreator(TerminalMapperOld.toModel(dto.getCreator()));
        }
        if (dto.getPerformer() != null) {
            model.setPerformer(TerminalMapperOld.toModel(dto.getPerformer()));
        }
        if (dto.getStrategy() != null) {
            model.setStrategy(StrategyMapperOld.toModel(dto.getStrategy()));
        }
        if (dto.getParent() != null) {
            model.setParent(toModel(dto.getParent()));
        }
        if (dto.getChildren() != null) {
            model.setChildren(FXCollections.observableArrayList(ObjectiveMapperOld.toModel(dto.getChildren())));
        }
        if (dto.getTaskStatus() != null) {
            model.setStatus(dto.getTaskStatus());
        }
        if (dto.getType() != null) {
            model.setType(dto.getType());
        }
        // Linked documents arrive as an id-to-type map. Each entry becomes a stub document holding
        // only those two values and is appended to the model's existing document list in the map's
        // iteration order.
        if (dto.getDocuments() != null) {
            dto.getDocuments().forEach((id, type) -> {
                DocumentViewModel doc = new DocumentViewModel();
                doc.setId(id);
                doc.setType(type);

                model.getDocuments().add(doc);
            });
        }

        return model;
    }

    /**
     * Maps each DTO in order into a list presized to the input length.
     */
    public static ArrayList<ObjectiveViewModel> toModel(List<ObjectiveDtoOld> listDto) {
        ArrayList<ObjectiveViewModel> listModel = new ArrayList<>(listDto.size());
        for (ObjectiveDtoOld dto : listDto) {
            listModel.add(toModel(dto));
        }
        return listModel;
    }

    /**
     * Builds a program save request. An id of 0 leaves the request's id unset: a program with id 0
     * gets no id, while id 12 is sent as 12. The direct children become the program's tasks.
     */
    public static SaveProgramRequest mapToSaveProgramRequest(ObjectiveViewModel model) {
        SaveProgramRequest dest = new SaveProgramRequest();

        if (model.getId() != 0) {
            dest.setId(model.getId());
        }
        if (model.getStrategy() != null) {
            dest.setStrategyId(model.getStrategy().getId());
        }
        if (model.getPerformer() != null) {
            dest.setPerformerId(model.getPerformer().getId());
        }
        dest.setName(model.getName());
        dest.setDescription(model.getDescription());
        dest.setGoal(model.getGoal());
        dest.setDeadline(model.getDeadline());

        dest.setTasks(mapToSaveProgramTaskRequest(model.getChildren()));

        return dest;
    }

    /**
     * Each task carries its number, goal, status, deadline and type, plus the performer id when
     * one is set. The task's own children are not mapped, so only one level below the program is
     * sent.
     */
    public static SaveProgramTaskRequest mapToSaveProgramTaskRequest(ObjectiveViewModel model) {
        SaveProgramTaskRequest dest = new SaveProgramTaskRequest();

        if (model.getId() != 0) {
            dest.setId(model.getId());
        }
        if (model.getPerformer() != null) {
            dest.setPerformerId(model.getPerformer().getId());
        }
        dest.setNumber(model.getNumber());
        dest.setGoal(model.getGoal());
        dest.setStatus(model.getStatus());
        dest.setDeadline(model.getDeadline());
        dest.setType(model.getType());

        return dest;
    }

    /**
     * Keeps the children's order, so the task requests line up with the program's child list.
     */
    public static List<SaveProgramTaskRequest> mapToSaveProgramTaskRequest(List<ObjectiveViewModel> models) {
        List<SaveProgramTaskRequest> dest = new ArrayList<>(models.size());

        for (ObjectiveViewModel model : models) {
            dest.add(mapToSaveProgramTaskRequest(model));
        }

        return dest;
    }
}
