/*
 * Copies data from objective, terminal, user and organization transfer objects into view models,
 * writing into a target the caller passes in and returning that same target. Single-object methods
 * keep nested models already on the target: they create one only when none exists, and they set it
 * to null when the source has none. Nested values are converted by the other methods here, or by
 * the StrategyMapper, BasicMapper and UtilityMapper singletons for strategies, id-only references
 * and documents. List methods empty the target list and refill it, one element per source item.
 * Every mapping method returns a null source's target untouched, and any field a given DTO lacks
 * keeps its old value.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.objective.ObjectiveChildDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDetailedDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDocumentDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveEmptyDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveInspectionDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveListDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveParentDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveProgramDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveChildDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import java.util.List;

import javafx.collections.ObservableList;

/**
 * Keeps no per-call state: the three helper fields are fixed in the constructor, so each call
 * changes only the target passed in and the nested models reachable from it.
 */
public class ObjectiveMapperImpl implements ObjectiveMapper {

    private final BasicMapper      basicMapper;
    private final StrategyMapper   strategyMapper;
    private final UtilityMapper    utilityMapper;

    /**
     * Takes the shared INSTANCE of each helper mapper rather than accepting them as parameters, so
     * these fields cannot differ between instances of this class.
     */
    public ObjectiveMapperImpl() {
        this.basicMapper = BasicMapper.INSTANCE;
        this.strategyMapper = StrategyMapper.INSTANCE;
        this.utilityMapper = UtilityMapper.INSTANCE;
    }

    //Basic
    @Override
    public ObjectiveViewModel fromObjectiveChildDtoToModel(ObjectiveViewModel target, ObjectiveChildDto src) {
        // With a null source the target comes back as-is, even when the target is null. With a
        // non-null source the target must be non-null, because the document step reads its list
        // first.
        if(src == null) return target;
        ObservableList<DocumentViewModel> docList;
        // If the target already holds a document list, its contents are replaced in place. The
        // same list instance stays on the target, and anything holding or observing it sees the
        // new documents.
        if(target.getDocuments() != null) {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.getDocuments().clear();
                target.getDocuments().addAll(docList);
            } else {
                // If UtilityMapper gives null for the source documents, the target's list is
                // swapped for the one from UtilityMapper.getEmptyList() rather than cleared, so
                // the target then holds a different list instance.
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        } else {
            // With no list on the target, the converted list itself is installed, or the
            // getEmptyList() list when the conversion gives null.
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.setDocuments(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        }
        // An existing performer model is reused and overwritten, and a new TerminalViewModel is
        // created only when none is present. A null performer in the source clears the field.
        if(src.getPerformer() != null) {
            if(target.getPerformer() == null) {
                target.setPerformer(new TerminalViewModel());
            }
            // Only the terminal's id, name and user are written, so any other field on a reused
            // performer keeps its earlier value.
            fromTerminalObjectiveChildDtoToModel(target.getPerformer(), src.getPerformer());
        } else {
            target.setPerformer(null);
        }
        // Scalars are copied unconditionally, so a null in the source overwrites the target's
        // value. Name, level and description are not touched by this mapping.
        target.setId(src.getId());
        target.setNumber(src.getNumber());
        target.setDeadline(src.getDeadline());
        target.setStatus(src.getStatus());
        target.setType(src.getType());
        target.setGoal(src.getGoal());
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveDetailedDtoToModel(ObjectiveViewModel target, ObjectiveDetailedDto src) {
        if(src == null) return target;
        ObservableList<DocumentViewModel> docList;
        if(target.getDocuments() != null) {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.getDocuments().clear();
                target.getDocuments().addAll(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        } else {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.setDocuments(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        }
        // The creator goes through the short terminal form, which writes id, name, user and
        // organization.
        if(src.getCreator() != null) {
            if(target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            fromTerminalObjectiveShortDtoToModel(target.getCreator(), src.getCreator());
        } else {
            target.setCreator(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        target.setNumber(src.getNumber());
        target.setDeadline(src.getDeadline());
        target.setLevel(src.getLevel());
        target.setStatus(src.getStatus());
        target.setGoal(src.getGoal());
        // The parent is filled by the parent mapping, which writes id, name, number, level and
        // performer only. A reused parent keeps its own deadline, status and other fields from
        // before.
        if(src.getParent() != null) {
            if(target.getParent() == null) {
                target.setParent(new ObjectiveViewModel());
            }
            fromObjectiveParentDtoToModel(target.getParent(), src.getParent());
        } else {
            target.setParent(null);
        }
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveDocumentDtoToModel(ObjectiveViewModel target, ObjectiveDocumentDto src) {
        // Flat mapping with no documents and no nested models. Unlike the child and detailed
        // mappings it does not write the number.
        if(src == null) return target;
        target.setId(src.getId());
        target.setName(src.getName());
        target.setDeadline(src.getDeadline());
        target.setLevel(src.getLevel());
        target.setStatus(src.getStatus());
        target.setGoal(src.getGoal());
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveEmptyDtoToModel(ObjectiveViewModel target, ObjectiveEmptyDto src) {
        // Writes the id alone, and every other field of a reused target survives. For example, a
        // parent that got the name Alpha from a detailed mapping still shows Alpha after an
        // empty-DTO update sets id 9.
        if(src == null) return target;
        target.setId(src.getId());
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveInspectionDtoToModel(ObjectiveViewModel target, ObjectiveInspectionDto src) {
        if(src == null) return target;
        ObservableList<DocumentViewModel> docList;
        if(target.getDocuments() != null) {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.getDocuments().clear();
                target.getDocuments().addAll(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        } else {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.setDocuments(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        }
        // Creator and performer receive only an id here, through fromTerminalEmptyDtoToModel, so
        // their names and users stay whatever the reused models already held.
        if(src.getCreator() != null) {
            if(target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            fromTerminalEmptyDtoToModel(target.getCreator(), src.getCreator());
        } else {
            target.setCreator(null);
        }
        if(src.getPerformer() != null) {
            if(target.getPerformer() == null) {
                target.setPerformer(new TerminalViewModel());
            }
            fromTerminalEmptyDtoToModel(target.getPerformer(), src.getPerformer());
        } else {
            target.setPerformer(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        target.setDeadline(src.getDeadline());
        target.setLevel(src.getLevel());
        target.setStatus(src.getStatus());
        target.setGoal(src.getGoal());
        // The parent also receives only its id, under the same rule as creator and performer.
        if(src.getParent() != null) {
            if(target.getParent() == null) {
                target.setParent(new ObjectiveViewModel());
            }
            fromObjectiveEmptyDtoToModel(target.getParent(), src.getParent());
        } else {
            target.setParent(null);
        }
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveListDtoToModel(ObjectiveViewModel target, ObjectiveListDto src) {
        if(src == null) return target;
        ObservableList<DocumentViewModel> docList;
        if(target.getDocuments() != null) {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.getDocuments().clear();
                target.getDocuments().addAll(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        } else {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.setDocuments(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        }
        // The creator and the performer are filled with an id only, as in the inspection mapping.
        if(src.getCreator() != null) {
            if(target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            fromTerminalEmptyDtoToModel(target.getCreator(), src.getCreator());
        } else {
            target.setCreator(null);
        }
        if(src.getPerformer() != null) {
            if(target.getPerformer() == null) {
                target.setPerformer(new TerminalViewModel());
            }
            fromTerminalEmptyDtoToModel(target.getPerformer(), src.getPerformer());
        } else {
            target.setPerformer(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        target.setDeadline(src.getDeadline());
        target.setLevel(src.getLevel());
        target.setStatus(src.getStatus());
        target.setGoal(src.getGoal());
        // This mapping fills the parent through the document mapping: id, name, deadline, level,
        // status and goal, but not number or performer.
        if(src.getParent() != null) {
            if(target.getParent() == null) {
                target.setParent(new ObjectiveViewModel());
            }
            fromObjectiveDocumentDtoToModel(target.getParent(), src.getParent());
        } else {
            target.setParent(null);
        }
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveParentDtoToModel(ObjectiveViewModel target, ObjectiveParentDto src) {
        // Reached from the detailed mapping for its parent. It sets the performer through the
        // short terminal form and copies id, name, number and level only.
        if(src == null) return target;
        if(src.getPerformer() != null) {
            if(target.getPerformer() == null) {
                target.setPerformer(new TerminalViewModel());
            }
            fromTerminalObjectiveShortDtoToModel(target.getPerformer(), src.getPerformer());
        } else {
            target.setPerformer(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        target.setNumber(src.getNumber());
        target.setLevel(src.getLevel());
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveProgramDtoToModel(ObjectiveViewModel target, ObjectiveProgramDto src) {
        if(src == null) return target;
        // Creator and performer use the short terminal form, id and name only, so users and
        // organizations on reused terminal models are left unchanged.
        if(src.getCreator() != null) {
            if(target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            fromTerminalShortDtoToModel(target.getCreator(), src.getCreator());
        } else {
            target.setCreator(null);
        }
        if(src.getPerformer() != null) {
            if(target.getPerformer() == null) {
                target.setPerformer(new TerminalViewModel());
            }
            fromTerminalShortDtoToModel(target.getPerformer(), src.getPerformer());
        } else {
            target.setPerformer(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        target.setNumber(src.getNumber());
        target.setDeadline(src.getDeadline());
        target.setStatus(src.getStatus());
        target.setDescription(src.getDescription());
        target.setGoal(src.getGoal());
        // The strategy is delegated to StrategyMapper's empty-DTO mapping, reusing any
        // StrategyViewModel already on the target.
        if(src.getStrategy() != null) {
            if(target.getStrategy() == null) {
                target.setStrategy(new StrategyViewModel());
            }
            strategyMapper.fromStrategyEmptyDtoToModel(target.getStrategy(), src.getStrategy());
        } else {
            target.setStrategy(null);
        }
        // Children are rebuilt with the one-argument list overload for child DTOs. When the target
        // already has a children list its contents are replaced in place, but a null result sets
        // children to null rather than to an empty list, unlike documents.
        if(target.getChildren() != null) {
            ObservableList<ObjectiveViewModel> objList = fromObjectiveChildDtoToModel(src.getChildren());
            if(objList != null) {
                target.getChildren().clear();
                target.getChildren().addAll(objList);
            } else {
                target.setChildren(null);
            }
        } else {
            // Without a children list on the target, a null result leaves children null. A
            // non-null result becomes the target's list directly.
            ObservableList<ObjectiveViewModel> objList = fromObjectiveChildDtoToModel(src.getChildren());
            if(objList != null) {
                target.setChildren(objList);
            }
        }
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveStrategyDetailsDtoToModel(ObjectiveViewModel target, ObjectiveStrategyDetailsDto src) {
        if(src == null) return target;
        target.setId(src.getId());
        target.setName(src.getName());
        // The source number is text. It is parsed only when present, so null leaves the target's
        // number unchanged and "17" becomes 17. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException after id and name have already been written.
        if(src.getNumber() != null) target.setNumber(Integer.parseInt(src.getNumber()));
        target.setDeadline(src.getDeadline());
        target.setLevel(src.getLevel());
        target.setStatus(src.getStatus());
        target.setDescription(src.getDescription());
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveStrategyDtoToModel(ObjectiveViewModel target, ObjectiveStrategyDto src) {
        if(src == null) return target;
        // Strategy, creator and parent are built by BasicMapper from ids alone and assigned
        // directly. They are never reused and updated in place like the other nested models, so
        // earlier data on them is replaced by whatever BasicMapper returns.
        target.setStrategy(basicMapper.toStrategyModel(src.getStrategyId()));
        target.setCreator(basicMapper.toTerminalModel(src.getCreatorId()));
        target.setParent(basicMapper.toObjectiveModel(src.getParentId()));
        ObservableList<DocumentViewModel> docList;
        if(target.getDocuments() != null) {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.getDocuments().clear();
                target.getDocuments().addAll(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        } else {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.setDocuments(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        }
        // The performer, unlike the creator, comes with a name and goes through the short terminal
        // form into a reused or new TerminalViewModel.
        if(src.getPerformer() != null) {
            if(target.getPerformer() == null) {
                target.setPerformer(new TerminalViewModel());
            }
            fromTerminalShortDtoToModel(target.getPerformer(), src.getPerformer());
        } else {
            target.setPerformer(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        // This is the same null-guarded parse as in the strategy-details mapping, with the same
        // exception on non-numeric text.
        if(src.getNumber() != null) target.setNumber(Integer.parseInt(src.getNumber()));
        target.setDeadline(src.getDeadline());
        target.setLevel(src.getLevel());
        target.setStatus(src.getStatus());
        target.setDescription(src.getDescription());
        target.setGoal(src.getGoal());
        // Children are converted by the one-argument list overload of this same method, so a
        // nested strategy tree is mapped recursively, one level per nested list. The in-place and
        // null rules match the program mapping.
        if(target.getChildren() != null) {
            ObservableList<ObjectiveViewModel> objList = fromObjectiveStrategyDtoToModel(src.getChildren());
            if(objList != null) {
                target.getChildren().clear();
                target.getChildren().addAll(objList);
            } else {
                target.setChildren(null);
            }
        } else {
            ObservableList<ObjectiveViewModel> objList = fromObjectiveStrategyDtoToModel(src.getChildren());
            if(objList != null) {
                target.setChildren(objList);
            }
        }
        return target;
    }
    @Override
    public ObjectiveViewModel fromObjectiveWeekPlanDtoToModel(ObjectiveViewModel target, ObjectiveWeekPlanDto src) {
        // Same steps as the inspection mapping: documents, id-only creator, performer and parent,
        // plus id, name, deadline, level, status and goal.
        if(src == null) return target;
        ObservableList<DocumentViewModel> docList;
        if(target.getDocuments() != null) {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.getDocuments().clear();
                target.getDocuments().addAll(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        } else {
            docList = utilityMapper.documentMapToObservableList(src.getDocuments());
            if(docList != null) {
                target.setDocuments(docList);
            } else {
                target.setDocuments(UtilityMapper.getEmptyList());
            }
        }
        if(src.getCreator() != null) {
            if(target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            fromTerminalEmptyDtoToModel(target.getCreator(), src.getCreator());
        } else {
            target.setCreator(null);
        }
        if(src.getPerformer() != null) {
            if(target.getPerformer() == null) {
                target.setPerformer(new TerminalViewModel());
            }
            fromTerminalEmptyDtoToModel(target.getPerformer(), src.getPerformer());
        } else {
            target.setPerformer(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        target.setDeadline(src.getDeadline());
        target.setLevel(src.getLevel());
        target.setStatus(src.getStatus());
        target.setGoal(src.getGoal());
        if(src.getParent() != null) {
            if(target.getParent() == null) {
                target.setParent(new ObjectiveViewModel());
            }
            fromObjectiveEmptyDtoToModel(target.getParent(), src.getParent());
        } else {
            target.setParent(null);
        }
        return target;
    }

    @Override
    public List<ObjectiveViewModel> fromObjectiveChildDtoToModel(List<ObjectiveViewModel> target,
                                                                 List<ObjectiveChildDto> src) {
        // A null source returns the target unchanged. Otherwise the target is emptied first, so an
        // empty source gives an empty target, and three DTOs give exactly three models in source
        // order, whatever the target held. The target must be non-null and modifiable.
        if(src == null) return target;
        target.clear();
        for(ObjectiveChildDto dto : src) {
            // The list is refilled with the results of toModel rather than by updating the models
            // it held, so references kept to earlier elements no longer point into the list.
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveDetailedDtoToModel(List<ObjectiveViewModel> target,
                                                                    List<ObjectiveDetailedDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveDetailedDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveDocumentDtoToModel(List<ObjectiveViewModel> target,
                                                                    List<ObjectiveDocumentDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveDocumentDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveEmptyDtoToModel(List<ObjectiveViewModel> target,
                                                                 List<ObjectiveEmptyDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveEmptyDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveInspectionDtoToModel(List<ObjectiveViewModel> target,
                                                                      List<ObjectiveInspectionDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveInspectionDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveListDtoToModel(List<ObjectiveViewModel> target,
                                                                List<ObjectiveListDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveListDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveParentDtoToModel(List<ObjectiveViewModel> target,
                                                                  List<ObjectiveParentDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveParentDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveProgramDtoToModel(List<ObjectiveViewModel> target,
                                                                   List<ObjectiveProgramDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveProgramDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveStrategyDetailsDtoToModel(List<ObjectiveViewModel> target,
                                                                           List<ObjectiveStrategyDetailsDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveStrategyDetailsDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveStrategyDtoToModel(List<ObjectiveViewModel> target,
                                                                    List<ObjectiveStrategyDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveStrategyDto dto : src) {
            // Each element here is converted through toModel. Its nested children are then handled
            // by the recursive single-object strategy mapping when it runs for that element.
            target.add(toModel(dto));
        }
        return target;
    }
    @Override
    public List<ObjectiveViewModel> fromObjectiveWeekPlanDtoToModel(List<ObjectiveViewModel> target,
                                                                    List<ObjectiveWeekPlanDto> src) {
        if(src == null) return target;
        target.clear();
        for(ObjectiveWeekPlanDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }

    //User
    @Override
    public UserViewModel fromUserShortDtoToModel(UserViewModel target, UserShortDto src) {
        // Copies the id and the three name parts. Both terminal mappings use it for a terminal's
        // user, reusing the existing UserViewModel.
        if(src == null) return target;
        target.setId(src.getId());
        target.setFirstName(src.getFirstName());
        target.setLastName(src.getLastName());
        target.setMiddleName(src.getMiddleName());
        return target;
    }

    @Override
    public List<UserViewModel> fromUserShortDtoToModel(List<UserViewModel> target, List<UserShortDto> src) {
        // Same clear-then-refill rule as the objective lists: null keeps the target, and an empty
        // source empties it.
        if(src == null) return target;
        target.clear();
        for(UserShortDto dto : src) {
            target.add(toModel(dto));
        }
        return target;
    }

    //Terminal
    @Override
    public TerminalViewModel fromTerminalObjectiveChildDtoToModel(TerminalViewModel target,
                                                                  TerminalObjectiveChildDto src) {
        if(src == null) return target;
        // The user model is reused or created the same way objectives handle nested models, and a
        // null user in the source clears it.
        if(src.getUser() != null) {
            if(target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            fromUserShortDtoToModel(target.getUser(), src.getUser());
        } else {
            target.setUser(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        return target;
    }

    @Override
    public List<TerminalViewModel> fromTerminalObjectiveChildDtoToModel(List<TerminalViewModel> target,
                                                                        List<TerminalObjectiveChildDto> src) {
        if(src == null) return target;
        target.clear();
        for(TerminalObjectiveChildDto dto : src) {
            // Terminal lists use the one-argument terminal overloads rather than toModel, after
            // the same clearing step.
            target.add(fromTerminalObjectiveChildDtoToModel(dto));
        }
        return target;
    }

    @Override
    public TerminalViewModel fromTerminalObjectiveShortDtoToModel(TerminalViewModel target,
                                                                  TerminalObjectiveShortDto src) {
        if(src == null) return target;
        // This form carries both a user and an organization. Each is reused if present, created if
        // absent, and nulled when the source has none.
        if(src.getUser() != null) {
            if(target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            fromUserShortDtoToModel(target.getUser(), src.getUser());
        } else {
            target.setUser(null);
        }
        if(src.getOrganization() != null) {
            if(target.getOrganization() == null) {
                target.setOrganization(new OrganizationViewModel());
            }
            // Only the organization's id and name are written, so other fields on a reused
            // organization are kept.
            fromOrganizationShortDtoToModel(target.getOrganization(), src.getOrganization());
        } else {
            target.setOrganization(null);
        }
        target.setId(src.getId());
        target.setName(src.getName());
        return target;
    }

    @Override
    public List<TerminalViewModel> fromTerminalObjectiveShortDtoToModel(List<TerminalViewModel> target,
                                                                        List<TerminalObjectiveShortDto> src) {
        if(src == null) return target;
        target.clear();
        for(TerminalObjectiveShortDto dto : src) {
            target.add(fromTerminalObjectiveShortDtoToModel(dto));
        }
        return target;
    }

    @Override
    public TerminalViewModel fromTerminalEmptyDtoToModel(TerminalViewModel target, TerminalEmptyDto src) {
        // Id only. Inspection, list and week-plan mappings use this for creators and performers,
        // so those terminals lose nothing else they held.
        if(src == null) return target;
        target.setId(src.getId());
        return target;
    }

    @Override
    public List<TerminalViewModel> fromTerminalEmptyDtoToModel(List<TerminalViewModel> target, List<TerminalEmptyDto> src) {
        if(src == null) return target;
        target.clear();
        for(TerminalEmptyDto dto : src) {
            target.add(fromTerminalEmptyDtoToModel(dto));
        }
        return target;
    }

    @Override
    public TerminalViewModel fromTerminalShortDtoToModel(TerminalViewModel target, TerminalShortDto src) {
        // Id and name only, with no user. Program and strategy mappings use it for their
        // terminals.
        if(src == null) return target;
        target.setId(src.getId());
        target.setName(src.getName());
        return target;
    }

    @Override
    public List<TerminalViewModel> fromTerminalShortDtoToModel(List<TerminalViewModel> target,
                                                               List<TerminalShortDto> src) {
        if(src == null) return target;
        target.clear();
        for(TerminalShortDto dto : src) {
            target.add(fromTerminalShortDtoToModel(dto));
        }
        return target;
    }

    //Organization
    @Override
    public OrganizationViewModel fromOrganizationShortDtoToModel(OrganizationViewModel target,
                                                                 OrganizationShortDto src) {
        // Copies the id and name. The short terminal mapping reaches it for a terminal's
        // organization.
        if(src == null) return target;
        target.setId(src.getId());
        target.setName(src.getName());
        return target;
    }

    @Override
    public List<OrganizationViewModel> fromOrganizationShortDtoToModel(List<OrganizationViewModel> target,
                                                                       List<OrganizationShortDto> src) {
        // Follows the same list rule: a null source keeps the target, otherwise the target is
        // emptied and refilled in source order.
        if(src == null) return target;
        target.clear();
        for(OrganizationShortDto dto : src) {
            target.add(fromOrganizationShortDtoToModel(dto));
        }
        return target;
    }
}
