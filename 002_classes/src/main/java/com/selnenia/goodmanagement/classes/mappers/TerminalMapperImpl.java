/*
 * Copies terminal data from many DTO shapes onto TerminalViewModel objects, and the conversion
 * runs one way only, from DTO to model. Each single-object method updates the target it is given
 * in place. A null source returns the target untouched. Otherwise the method overwrites only the
 * fields that DTO carries and leaves every other field as it was, so one model can be filled in
 * stages from different DTOs. Nested user, organization, parent and level objects, and nested
 * lists, are reused when present rather than replaced, and the work on them is handed to the
 * shared mapper instances held in the fields. The list overloads clear the target list and refill
 * it element by element, and the org-scheme template conversion builds new models instead of
 * updating one.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.groups.GroupMemberDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalActiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalAnnouncementDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalChildrenDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeChildDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDetailedDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDetailedParentDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDirectiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDocumentDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalHoldingDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalInspectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalMailingDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveChildDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalOrgschemeTemplateDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalPolicyProgressDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalSchemeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalStatisticDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalTemplateDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalWeekPlanShortDto;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import java.util.List;

import javafx.collections.ObservableList;

/**
 * Its fields are final and are never reassigned, and no method writes to this object. All changing
 * state lives in the target models and lists passed in. Every single-object method that takes a
 * target dereferences it as soon as the source is non-null, so callers must pass a non-null target
 * in that case. Only a null source tolerates a null target.
 */
public class TerminalMapperImpl implements TerminalMapper {

    /**
     * Used where a DTO carries only an id for a related object. It turns the organization or
     * parent id into the model object that the setter takes, and that object replaces whatever the
     * target held before.
     */
    private final BasicMapper basicMapper = BasicMapper.INSTANCE;
    private final UserMapper userMapper = UserMapper.INSTANCE;
    /**
     * This mapper and the holding one below are used only by the detailed conversion. There the
     * DTO's permission maps replace the target's permissions wholesale on every call.
     */
    private final PermissionsMapper permissionsMapper = PermissionsMapper.INSTANCE;
    private final HoldingPermissionsMapper holdingPermissionsMapper = HoldingPermissionsMapper.INSTANCE;
    private final OrganizationMapper organizationMapper = OrganizationMapper.INSTANCE;
    private final ObjectiveMapper objectiveMapper = ObjectiveMapper.INSTANCE;
    /**
     * Converts the nested statistics lists of the detailed, inspection and week-plan DTOs. Each
     * DTO kind has its own method on this mapper.
     */
    private final StatisticMapper statisticMapper = StatisticMapper.INSTANCE;
    private final DirectiveMapper directiveMapper = DirectiveMapper.INSTANCE;
    /**
     * Every caller in this class uses the same level method, fromTerminalLevelDetailedDtoToModel,
     * for detailed, scheme and template DTOs alike.
     */
    private final TerminalLevelMapper terminalLevelMapper = TerminalLevelMapper.INSTANCE;
    /**
     * Used here only through map, which converts a DTO colour into the value setColor takes. The
     * empty-list fallback used throughout is called statically on UtilityMapper, not through this
     * field.
     */
    private final UtilityMapper utilityMapper = UtilityMapper.INSTANCE;

    /**
     * Carries over id, name and the responsible user. Nothing else on the target changes, so
     * fields set earlier from a richer DTO survive.
     */
    @Override
    public TerminalViewModel fromTerminalActiveDtoToModel(TerminalViewModel target, TerminalActiveDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        // The nested user follows a three-way rule that every nested object in this class shares.
        // An existing UserViewModel is updated in place, so references to it elsewhere see the new
        // values. A missing one is created first. A null user in the source clears the target's
        // user instead of leaving a stale one. For example, a target whose user is U and a source
        // with no user ends with getUser() returning null.
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserShortDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        return target;
    }

    /**
     * Unlike the user, the organization is not merged. It is replaced on every call with a model
     * built from the bare organization id, before the scalar fields are copied.
     */
    @Override
    public TerminalViewModel fromTerminalAnnouncementDtoToModel(TerminalViewModel target, TerminalAnnouncementDto source) {
        if (source == null) {
            return target;
        }
        target.setOrganization(basicMapper.toOrganizationModel(source.getOrganizationId()));
        target.setId(source.getId());
        target.setName(source.getName());
        target.setShortName(source.getShortName());
        target.setSubUnitName(source.getSubUnitName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserShortDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        return target;
    }

    /**
     * Fills id, name, sub-unit name, user and organization. The user goes through the
     * terminal-child variant of the user mapping, not the short one.
     */
    @Override
    public TerminalViewModel fromTerminalChildrenDtoToModel(TerminalViewModel target, TerminalChildrenDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        target.setSubUnitName(source.getSubUnitName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserTerminalChildDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        // The organization follows the same reuse, create or clear rule as the user above. A null
        // organization in the source removes the target's organization.
        if (source.getOrganization() != null) {
            if (target.getOrganization() == null) {
                target.setOrganization(new OrganizationViewModel());
            }
            organizationMapper.fromOrganizationShortDtoToModel(target.getOrganization(), source.getOrganization());
        } else {
            target.setOrganization(null);
        }
        return target;
    }

    /**
     * Same shape as the children DTO, but it copies the short name instead of the sub-unit name
     * and maps the user through the short user mapping.
     */
    @Override
    public TerminalViewModel fromTerminalCodeChildDtoToModel(TerminalViewModel target, TerminalCodeChildDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        target.setShortName(source.getShortName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserShortDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        if (source.getOrganization() != null) {
            if (target.getOrganization() == null) {
                target.setOrganization(new OrganizationViewModel());
            }
            organizationMapper.fromOrganizationShortDtoToModel(target.getOrganization(), source.getOrganization());
        } else {
            target.setOrganization(null);
        }
        return target;
    }

    /**
     * Maps only children, id and sub-unit name, so the target's name, user and other fields keep
     * their previous values.
     */
    @Override
    public TerminalViewModel fromTerminalCodeDtoToModel(TerminalViewModel target, TerminalCodeDto source) {
        if (source == null) {
            return target;
        }
        // When the target already owns a children list, that same list object is cleared and
        // refilled, so anything holding or observing it sees the new contents. For example,
        // children [A, B] and a source that converts to [C] leave the same list holding [C]. A
        // null conversion result replaces the list with the empty one from UtilityMapper. When the
        // target has no list yet, the converted list itself is installed.
        if (target.getChildren() != null) {
            ObservableList<TerminalViewModel> observableList = fromTerminalCodeChildDtoToModel(source.getChildren());
            if (observableList != null) {
                target.getChildren().clear();
                target.getChildren().addAll(observableList);
            } else {
                target.setChildren(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<TerminalViewModel> observableList = fromTerminalCodeChildDtoToModel(source.getChildren());
            if (observableList != null) {
                target.setChildren(observableList);
            } else {
                target.setChildren(UtilityMapper.getEmptyList());
            }
        }
        target.setId(source.getId());
        target.setSubUnitName(source.getSubUnitName());
        return target;
    }

    /**
     * Performs the fullest conversion in this class: names, parent, permissions, colour, subject
     * display settings, statistics, the perfect-picture and valuable-end-product texts, level,
     * state, order and relationship display.
     */
    @Override
    public TerminalViewModel fromTerminalDetailedDtoToModel(TerminalViewModel target, TerminalDetailedDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        target.setShortName(source.getShortName());
        target.setSubUnitName(source.getSubUnitName());
        target.setShortSubUnitName(source.getShortSubUnitName());
        // The existing parent model is reused and filled through the detailed-parent mapping. That
        // mapping in turn replaces the parent's own parent with a model built from an id. The tree
        // is therefore filled two levels up, with the grandparent holding only what the id
        // conversion gives it.
        if (source.getParent() != null) {
            if (target.getParent() == null) {
                target.setParent(new TerminalViewModel());
            }
            fromTerminalDetailedParentDtoToModel(target.getParent(), source.getParent());
        } else {
            target.setParent(null);
        }
        // Both permission sets are replaced with new results each call rather than merged into
        // existing ones.
        target.setPermissions(permissionsMapper.fromMapToModel(source.getPermissions()));
        target.setHoldingPermissions(holdingPermissionsMapper.fromMapToModel(source.getHoldingPermissions()));
        target.setColor(utilityMapper.map(source.getColor()));
        target.setShowSubjects(source.isShowSubjects());
        target.setSubjectPosition(source.getSubjectPosition());
        if (target.getStatistics() != null) {
            ObservableList<StatisticViewModel> observableList = statisticMapper.fromStatisticInspectionDtoToModel(source.getStatistics());
            if (observableList != null) {
                target.getStatistics().clear();
                target.getStatistics().addAll(observableList);
            } else {
                target.setStatistics(null);
            }
        } else {
            ObservableList<StatisticViewModel> observableList = statisticMapper.fromStatisticInspectionDtoToModel(source.getStatistics());
            if (observableList != null) {
                target.setStatistics(observableList);
            }
        }
        target.setPerfectPicture(source.getPerfectPicture());
        target.setValuableEndProduct(source.getValuableEndProduct());
        // The level follows the reuse, create or clear rule. A null level in the source removes
        // the target's level.
        if (source.getLevel() != null) {
            if (target.getLevel() == null) {
                target.setLevel(new TerminalLevelViewModel());
            }
            terminalLevelMapper.fromTerminalLevelDetailedDtoToModel(target.getLevel(), source.getLevel());
        } else {
            target.setLevel(null);
        }
        target.setState(source.getState());
        target.setOrder(source.getOrder());
        target.setDisplayRelationships(source.getDisplayRelationships());
        return target;
    }

    /**
     * Copies names, colour, subject settings, texts, state and relationship display, but no user,
     * organization, permissions, level or order. Those fields on the target stay as they were.
     */
    @Override
    public TerminalViewModel fromTerminalDetailedParentDtoToModel(TerminalViewModel target, TerminalDetailedParentDto source) {
        if (source == null) {
            return target;
        }
        // The parent's parent is known here only by id, so it is rebuilt from that id on every
        // call and any earlier model in that slot is replaced.
        target.setParent(basicMapper.toTerminalModel(source.getParentId()));
        target.setId(source.getId());
        target.setName(source.getName());
        target.setShortName(source.getShortName());
        target.setSubUnitName(source.getSubUnitName());
        target.setShortSubUnitName(source.getShortSubUnitName());
        target.setColor(utilityMapper.map(source.getColor()));
        target.setShowSubjects(source.isShowSubjects());
        target.setSubjectPosition(source.getSubjectPosition());
        target.setPerfectPicture(source.getPerfectPicture());
        target.setValuableEndProduct(source.getValuableEndProduct());
        target.setState(source.getState());
        target.setDisplayRelationships(source.getDisplayRelationships());
        return target;
    }

    /**
     * Only id, name and user are copied. The user goes through the directive-specific user
     * mapping.
     */
    @Override
    public TerminalViewModel fromTerminalDirectiveDtoToModel(TerminalViewModel target, TerminalDirectiveDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserDirectiveDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        return target;
    }

    /**
     * Copies id, name, user and organization. The user uses the document-specific mapping and the
     * organization uses the short organization mapping.
     */
    @Override
    public TerminalViewModel fromTerminalDocumentDtoToModel(TerminalViewModel target, TerminalDocumentDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserDocumentDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        if (source.getOrganization() != null) {
            if (target.getOrganization() == null) {
                target.setOrganization(new OrganizationViewModel());
            }
            organizationMapper.fromOrganizationShortDtoToModel(target.getOrganization(), source.getOrganization());
        } else {
            target.setOrganization(null);
        }
        return target;
    }

    /**
     * Copies only the id. The holding conversion uses it to fill the parent slot.
     */
    @Override
    public TerminalViewModel fromTerminalEmptyDtoToModel(TerminalViewModel target, TerminalEmptyDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        return target;
    }

    /**
     * The organization is rebuilt from its id, while the parent is reused and mapped through the
     * id-only conversion. An existing parent therefore keeps its older fields and only gets a new
     * id. For example, a parent with id 5 and a name, given a source parent with id 7, ends with
     * id 7 and the same name.
     */
    @Override
    public TerminalViewModel fromTerminalHoldingDtoToModel(TerminalViewModel target, TerminalHoldingDto source) {
        if (source == null) {
            return target;
        }
        target.setOrganization(basicMapper.toOrganizationModel(source.getOrganizationId()));
        target.setId(source.getId());
        target.setName(source.getName());
        target.setSubUnitName(source.getSubUnitName());
        if (source.getParent() != null) {
            if (target.getParent() == null) {
                target.setParent(new TerminalViewModel());
            }
            fromTerminalEmptyDtoToModel(target.getParent(), source.getParent());
        } else {
            target.setParent(null);
        }
        return target;
    }

    /**
     * Fills three nested lists in a fixed order, then the scalar fields. For each list, an
     * existing list is cleared and refilled in place, and a null conversion result leaves an empty
     * list instead of null.
     */
    @Override
    public TerminalViewModel fromTerminalInspectionDtoToModel(TerminalViewModel target, TerminalInspectionDto source) {
        if (source == null) {
            return target;
        }
        if (target.getDirectives() != null) {
            // The directives list is filled from the source's working folder, converted as
            // directive previews.
            ObservableList<DirectiveViewModel> observableList = directiveMapper.fromDirectivePreviewDtoToModel(source.getWorkingFolder());
            if (observableList != null) {
                target.getDirectives().clear();
                target.getDirectives().addAll(observableList);
            } else {
                target.setDirectives(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<DirectiveViewModel> observableList = directiveMapper.fromDirectivePreviewDtoToModel(source.getWorkingFolder());
            if (observableList != null) {
                target.setDirectives(observableList);
            } else {
                target.setDirectives(UtilityMapper.getEmptyList());
            }
        }
        // Statistics use the inspection conversion. It is the same statistic conversion the
        // detailed mapping uses, and here a null result falls back to an empty list.
        if (target.getStatistics() != null) {
            ObservableList<StatisticViewModel> observableList = statisticMapper.fromStatisticInspectionDtoToModel(source.getStatistics());
            if (observableList != null) {
                target.getStatistics().clear();
                target.getStatistics().addAll(observableList);
            } else {
                target.setStatistics(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<StatisticViewModel> observableList = statisticMapper.fromStatisticInspectionDtoToModel(source.getStatistics());
            if (observableList != null) {
                target.setStatistics(observableList);
            } else {
                target.setStatistics(UtilityMapper.getEmptyList());
            }
        }
        // Objectives use the inspection-specific objective conversion and follow the same
        // refill-or-empty rule as the two lists above.
        if (target.getObjectives() != null) {
            ObservableList<ObjectiveViewModel> observableList = objectiveMapper.fromObjectiveInspectionDtoToModel(source.getObjectives());
            if (observableList != null) {
                target.getObjectives().clear();
                target.getObjectives().addAll(observableList);
            } else {
                target.setObjectives(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<ObjectiveViewModel> observableList = objectiveMapper.fromObjectiveInspectionDtoToModel(source.getObjectives());
            if (observableList != null) {
                target.setObjectives(observableList);
            } else {
                target.setObjectives(UtilityMapper.getEmptyList());
            }
        }
        // The order is copied here as well, so inspection lists can be sorted the same way as
        // detailed ones.
        target.setId(source.getId());
        target.setName(source.getName());
        target.setShortName(source.getShortName());
        target.setSubUnitName(source.getSubUnitName());
        target.setOrder(source.getOrder());
        return target;
    }

    /**
     * Copies id, name, user and organization. The user goes through the mailing-specific mapping.
     */
    @Override
    public TerminalViewModel fromTerminalMailingDtoToModel(TerminalViewModel target, TerminalMailingDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserMailingDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        if (source.getOrganization() != null) {
            if (target.getOrganization() == null) {
                target.setOrganization(new OrganizationViewModel());
            }
            organizationMapper.fromOrganizationShortDtoToModel(target.getOrganization(), source.getOrganization());
        } else {
            target.setOrganization(null);
        }
        return target;
    }

    /**
     * Copies only id, name and a short user, with no organization. It matches the active and
     * statistic conversions field for field.
     */
    @Override
    public TerminalViewModel fromTerminalObjectiveChildDtoToModel(TerminalViewModel target, TerminalObjectiveChildDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserShortDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        return target;
    }

    /**
     * Copies id, name, short user and short organization.
     */
    @Override
    public TerminalViewModel fromTerminalObjectiveDtoToModel(TerminalViewModel target, TerminalObjectiveDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserShortDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        if (source.getOrganization() != null) {
            if (target.getOrganization() == null) {
                target.setOrganization(new OrganizationViewModel());
            }
            organizationMapper.fromOrganizationShortDtoToModel(target.getOrganization(), source.getOrganization());
        } else {
            target.setOrganization(null);
        }
        return target;
    }

    /**
     * Copies the same fields through the same user and organization mappings as the objective DTO
     * above, so both DTO kinds produce the same model content.
     */
    @Override
    public TerminalViewModel fromTerminalObjectiveShortDtoToModel(TerminalViewModel target, TerminalObjectiveShortDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserShortDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        if (source.getOrganization() != null) {
            if (target.getOrganization() == null) {
                target.setOrganization(new OrganizationViewModel());
            }
            organizationMapper.fromOrganizationShortDtoToModel(target.getOrganization(), source.getOrganization());
        } else {
            target.setOrganization(null);
        }
        return target;
    }

    /**
     * The user is mapped through the empty user conversion.
     */
    @Override
    public TerminalViewModel fromTerminalPolicyProgressDtoToModel(TerminalViewModel target, TerminalPolicyProgressDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        target.setShortName(source.getShortName());
        target.setSubUnitName(source.getSubUnitName());
        target.setShortSubUnitName(source.getShortSubUnitName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserEmptyDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        // The organization is not merged. It is replaced each call by what mapOrganization builds
        // from the separate id and name fields of the DTO.
        target.setOrganization(mapOrganization(source.getOrganizationId(), source.getOrganizationName()));
        return target;
    }

    /**
     * Maps an org-scheme node with its children, names, user, parent, display settings, texts,
     * level, state, order and relationship display.
     */
    @Override
    public TerminalViewModel fromTerminalSchemeDtoToModel(TerminalViewModel target, TerminalSchemeDto source) {
        if (source == null) {
            return target;
        }
        // Children are converted through the single-argument list overload for the same scheme DTO
        // type. They are placed into the existing list when there is one, and replaced by an empty
        // list when the conversion yields null.
        if (target.getChildren() != null) {
            ObservableList<TerminalViewModel> observableList = fromTerminalSchemeDtoToModel(source.getChildren());
            if (observableList != null) {
                target.getChildren().clear();
                target.getChildren().addAll(observableList);
            } else {
                target.setChildren(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<TerminalViewModel> observableList = fromTerminalSchemeDtoToModel(source.getChildren());
            if (observableList != null) {
                target.setChildren(observableList);
            } else {
                target.setChildren(UtilityMapper.getEmptyList());
            }
        }
        target.setId(source.getId());
        target.setName(source.getName());
        target.setShortName(source.getShortName());
        target.setSubUnitName(source.getSubUnitName());
        target.setShortSubUnitName(source.getShortSubUnitName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            // The user is mapped through the schema-specific user conversion.
            userMapper.fromUserSchemaDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        // The parent is filled through the short conversion, so a reused parent gets a new id and
        // name and keeps every other field it had.
        if (source.getParent() != null) {
            if (target.getParent() == null) {
                target.setParent(new TerminalViewModel());
            }
            fromTerminalShortDtoToModel(target.getParent(), source.getParent());
        } else {
            target.setParent(null);
        }
        target.setColor(utilityMapper.map(source.getColor()));
        target.setShowSubjects(source.isShowSubjects());
        target.setSubjectPosition(source.getSubjectPosition());
        target.setPerfectPicture(source.getPerfectPicture());
        target.setValuableEndProduct(source.getValuableEndProduct());
        if (source.getLevel() != null) {
            if (target.getLevel() == null) {
                target.setLevel(new TerminalLevelViewModel());
            }
            terminalLevelMapper.fromTerminalLevelDetailedDtoToModel(target.getLevel(), source.getLevel());
        } else {
            target.setLevel(null);
        }
        target.setState(source.getState());
        target.setOrder(source.getOrder());
        target.setDisplayRelationships(source.getDisplayRelationships());
        return target;
    }

    /**
     * Group members are treated as terminals here: id, name and a short user only.
     */
    @Override
    public TerminalViewModel fromGroupMemberDtoToModel(TerminalViewModel target, GroupMemberDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserShortDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        return target;
    }

    /**
     * Copies only id and name. The scheme conversion uses it for parents, and it leaves the
     * target's user, organization and lists alone.
     */
    @Override
    public TerminalViewModel fromTerminalShortDtoToModel(TerminalViewModel target, TerminalShortDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        return target;
    }

    /**
     * Copies id, name and a short user.
     */
    @Override
    public TerminalViewModel fromTerminalStatisticDtoToModel(TerminalViewModel target, TerminalStatisticDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserShortDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        return target;
    }

    /**
     * Organization and parent are both rebuilt from ids before the children are filled. Unlike the
     * scheme DTO, a template copies no user and no state.
     */
    @Override
    public TerminalViewModel fromTerminalTemplateDtoToModel(TerminalViewModel target, TerminalTemplateDto source) {
        if (source == null) {
            return target;
        }
        target.setOrganization(basicMapper.toOrganizationModel(source.getOrganizationId()));
        target.setParent(basicMapper.toTerminalModel(source.getParentId()));
        // Children go through the single-argument template list overload, into the existing list
        // or a new one. A null result becomes an empty list.
        if (target.getChildren() != null) {
            ObservableList<TerminalViewModel> observableList = fromTerminalTemplateDtoToModel(source.getChildren());
            if (observableList != null) {
                target.getChildren().clear();
                target.getChildren().addAll(observableList);
            } else {
                target.setChildren(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<TerminalViewModel> observableList = fromTerminalTemplateDtoToModel(source.getChildren());
            if (observableList != null) {
                target.setChildren(observableList);
            } else {
                target.setChildren(UtilityMapper.getEmptyList());
            }
        }
        target.setId(source.getId());
        target.setName(source.getName());
        target.setShortName(source.getShortName());
        target.setSubUnitName(source.getSubUnitName());
        target.setShortSubUnitName(source.getShortSubUnitName());
        target.setColor(utilityMapper.map(source.getColor()));
        target.setShowSubjects(source.isShowSubjects());
        target.setSubjectPosition(source.getSubjectPosition());
        target.setPerfectPicture(source.getPerfectPicture());
        target.setValuableEndProduct(source.getValuableEndProduct());
        if (source.getLevel() != null) {
            if (target.getLevel() == null) {
                target.setLevel(new TerminalLevelViewModel());
            }
            terminalLevelMapper.fromTerminalLevelDetailedDtoToModel(target.getLevel(), source.getLevel());
        } else {
            target.setLevel(null);
        }
        target.setOrder(source.getOrder());
        target.setDisplayRelationships(source.getDisplayRelationships());
        return target;
    }

    /**
     * Fills objectives, statistics and children in that order, using the week-plan conversions for
     * each, then copies id, name, sub-unit name and user.
     */
    @Override
    public TerminalViewModel fromTerminalWeekPlanDtoToModel(TerminalViewModel target, TerminalWeekPlanDto source) {
        if (source == null) {
            return target;
        }
        if (target.getObjectives() != null) {
            ObservableList<ObjectiveViewModel> observableList = objectiveMapper.fromObjectiveWeekPlanDtoToModel(source.getObjectives());
            if (observableList != null) {
                target.getObjectives().clear();
                target.getObjectives().addAll(observableList);
            } else {
                target.setObjectives(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<ObjectiveViewModel> observableList = objectiveMapper.fromObjectiveWeekPlanDtoToModel(source.getObjectives());
            if (observableList != null) {
                target.setObjectives(observableList);
            } else {
                target.setObjectives(UtilityMapper.getEmptyList());
            }
        }
        if (target.getStatistics() != null) {
            ObservableList<StatisticViewModel> observableList = statisticMapper.fromStatisticWeekPlanDtoToModel(source.getStatistics());
            if (observableList != null) {
                target.getStatistics().clear();
                target.getStatistics().addAll(observableList);
            } else {
                target.setStatistics(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<StatisticViewModel> observableList = statisticMapper.fromStatisticWeekPlanDtoToModel(source.getStatistics());
            if (observableList != null) {
                target.setStatistics(observableList);
            } else {
                target.setStatistics(UtilityMapper.getEmptyList());
            }
        }
        // Children are converted through the single-argument week-plan list overload. The same
        // refill-or-empty rule applies as for the objectives and statistics above.
        if (target.getChildren() != null) {
            ObservableList<TerminalViewModel> observableList = fromTerminalWeekPlanDtoToModel(source.getChildren());
            if (observableList != null) {
                target.getChildren().clear();
                target.getChildren().addAll(observableList);
            } else {
                target.setChildren(UtilityMapper.getEmptyList());
            }
        } else {
            ObservableList<TerminalViewModel> observableList = fromTerminalWeekPlanDtoToModel(source.getChildren());
            if (observableList != null) {
                target.setChildren(observableList);
            } else {
                target.setChildren(UtilityMapper.getEmptyList());
            }
        }
        target.setId(source.getId());
        target.setName(source.getName());
        target.setSubUnitName(source.getSubUnitName());
        // The user goes through the week-plan user conversion, which the short week-plan mapping
        // below also uses.
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserWeekPlanDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        return target;
    }

    /**
     * Copies the same scalar fields and user as the full week-plan conversion, but touches none of
     * the objective, statistic or children lists.
     */
    @Override
    public TerminalViewModel fromTerminalWeekPlanShortDtoToModel(TerminalViewModel target, TerminalWeekPlanShortDto source) {
        if (source == null) {
            return target;
        }
        target.setId(source.getId());
        target.setName(source.getName());
        target.setSubUnitName(source.getSubUnitName());
        if (source.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            userMapper.fromUserWeekPlanDtoToModel(target.getUser(), source.getUser());
        } else {
            target.setUser(null);
        }
        return target;
    }

    /**
     * Unlike the other conversions, this one takes no target and returns a newly built model, or
     * null for a null source. No id, state, short names or subject-visibility flag are copied,
     * only children, name, sub-unit name, colour, subject position, level and order.
     */
    @Override
    public TerminalViewModel fromTerminalOrgschemeTemplateDtoToModel(TerminalOrgschemeTemplateDto source) {
        if (source == null) {
            return null;
        }
        TerminalViewModel terminalViewModel = new TerminalViewModel();
        // The children list is assigned directly from the single-argument list overload, with no
        // empty-list fallback here.
        terminalViewModel.setChildren(fromTerminalOrgschemeTemplateDtoToModel(source.getChildren()));
        terminalViewModel.setName(source.getName());
        terminalViewModel.setSubUnitName(source.getSubUnitName());
        terminalViewModel.setColor(utilityMapper.map(source.getColor()));
        terminalViewModel.setSubjectPosition(source.getSubjectPosition());
        // The level is built as a new object rather than updated in place. A template carries its
        // level as the level's order (as the template requests send it and the template dialog
        // matches it), not as an id.
        if (source.getLevel() != null) {
            TerminalLevelViewModel level = new TerminalLevelViewModel();
            level.setOrder(source.getLevel());
            terminalViewModel.setLevel(level);
        }
        // The order is copied as given. A template level without order information leaves the new
        // model with whatever level the constructor set.
        terminalViewModel.setOrder(source.getOrder());
        return terminalViewModel;
    }

    /**
     * Every list overload follows this contract. A null source returns the target list unchanged,
     * so old entries remain. Otherwise the target is cleared and gets one toModel result per
     * source element, in source order. For example, target [X, Y] with source [a] ends as
     * [toModel(a)], and with an empty source it ends empty. The target must be non-null and
     * modifiable whenever the source is non-null.
     */
    @Override
    public List<TerminalViewModel> fromTerminalActiveDtoToModel(List<TerminalViewModel> target, List<TerminalActiveDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalActiveDto terminalActiveDto : source) {
            target.add(toModel(terminalActiveDto));
        }
        return target;
    }

    /**
     * Each announcement element goes through toModel. The returned list is the same object that
     * was passed in.
     */
    @Override
    public List<TerminalViewModel> fromTerminalAnnouncementDtoToModel(List<TerminalViewModel> target, List<TerminalAnnouncementDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalAnnouncementDto terminalAnnouncementDto : source) {
            target.add(toModel(terminalAnnouncementDto));
        }
        return target;
    }

    /**
     * Old entries are discarded by clear before any conversion, so a conversion that throws part
     * way leaves the target only partly refilled.
     */
    @Override
    public List<TerminalViewModel> fromTerminalChildrenDtoToModel(List<TerminalViewModel> target, List<TerminalChildrenDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalChildrenDto terminalChildrenDto : source) {
            target.add(toModel(terminalChildrenDto));
        }
        return target;
    }

    /**
     * Builds new element models per entry rather than reusing the target's old elements, which are
     * dropped by clear.
     */
    @Override
    public List<TerminalViewModel> fromTerminalCodeChildDtoToModel(List<TerminalViewModel> target, List<TerminalCodeChildDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalCodeChildDto terminalCodeChildDto : source) {
            target.add(toModel(terminalCodeChildDto));
        }
        return target;
    }

    /**
     * Elements here carry their own children lists. Only the top-level list passed as target is
     * cleared and refilled.
     */
    @Override
    public List<TerminalViewModel> fromTerminalCodeDtoToModel(List<TerminalViewModel> target, List<TerminalCodeDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalCodeDto terminalCodeDto : source) {
            target.add(toModel(terminalCodeDto));
        }
        return target;
    }

    /**
     * The detailed list overload follows the same clear-and-refill contract.
     */
    @Override
    public List<TerminalViewModel> fromTerminalDetailedDtoToModel(List<TerminalViewModel> target, List<TerminalDetailedDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalDetailedDto terminalDetailedDto : source) {
            target.add(toModel(terminalDetailedDto));
        }
        return target;
    }

    /**
     * A null source keeps the target's old entries rather than emptying it.
     */
    @Override
    public List<TerminalViewModel> fromTerminalDetailedParentDtoToModel(List<TerminalViewModel> target, List<TerminalDetailedParentDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalDetailedParentDto terminalDetailedParentDto : source) {
            target.add(toModel(terminalDetailedParentDto));
        }
        return target;
    }

    /**
     * The directive list is refilled in source order.
     */
    @Override
    public List<TerminalViewModel> fromTerminalDirectiveDtoToModel(List<TerminalViewModel> target, List<TerminalDirectiveDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalDirectiveDto terminalDirectiveDto : source) {
            target.add(toModel(terminalDirectiveDto));
        }
        return target;
    }

    /**
     * The document list is refilled in source order.
     */
    @Override
    public List<TerminalViewModel> fromTerminalDocumentDtoToModel(List<TerminalViewModel> target, List<TerminalDocumentDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalDocumentDto terminalDocumentDto : source) {
            target.add(toModel(terminalDocumentDto));
        }
        return target;
    }

    /**
     * The empty-DTO list is refilled one element per entry.
     */
    @Override
    public List<TerminalViewModel> fromTerminalEmptyDtoToModel(List<TerminalViewModel> target, List<TerminalEmptyDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalEmptyDto terminalEmptyDto : source) {
            target.add(toModel(terminalEmptyDto));
        }
        return target;
    }

    /**
     * The holding list is refilled one element per entry.
     */
    @Override
    public List<TerminalViewModel> fromTerminalHoldingDtoToModel(List<TerminalViewModel> target, List<TerminalHoldingDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalHoldingDto terminalHoldingDto : source) {
            target.add(toModel(terminalHoldingDto));
        }
        return target;
    }

    /**
     * One model per inspection DTO, appended in source order.
     */
    @Override
    public List<TerminalViewModel> fromTerminalInspectionDtoToModel(List<TerminalViewModel> target, List<TerminalInspectionDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalInspectionDto terminalInspectionDto : source) {
            target.add(toModel(terminalInspectionDto));
        }
        return target;
    }

    /**
     * One model per mailing DTO, appended in source order.
     */
    @Override
    public List<TerminalViewModel> fromTerminalMailingDtoToModel(List<TerminalViewModel> target, List<TerminalMailingDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalMailingDto terminalMailingDto : source) {
            target.add(toModel(terminalMailingDto));
        }
        return target;
    }

    /**
     * One model per objective-child DTO, appended in source order.
     */
    @Override
    public List<TerminalViewModel> fromTerminalObjectiveChildDtoToModel(List<TerminalViewModel> target, List<TerminalObjectiveChildDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalObjectiveChildDto terminalObjectiveChildDto : source) {
            target.add(toModel(terminalObjectiveChildDto));
        }
        return target;
    }

    /**
     * One model per objective DTO, appended in source order.
     */
    @Override
    public List<TerminalViewModel> fromTerminalObjectiveDtoToModel(List<TerminalViewModel> target, List<TerminalObjectiveDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalObjectiveDto terminalObjectiveDto : source) {
            target.add(toModel(terminalObjectiveDto));
        }
        return target;
    }

    /**
     * One model per objective-short DTO, appended in source order.
     */
    @Override
    public List<TerminalViewModel> fromTerminalObjectiveShortDtoToModel(List<TerminalViewModel> target, List<TerminalObjectiveShortDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalObjectiveShortDto terminalObjectiveShortDto : source) {
            target.add(toModel(terminalObjectiveShortDto));
        }
        return target;
    }

    /**
     * One model per policy-progress DTO, appended in source order.
     */
    @Override
    public List<TerminalViewModel> fromTerminalPolicyProgressDtoToModel(List<TerminalViewModel> target, List<TerminalPolicyProgressDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalPolicyProgressDto terminalPolicyProgressDto : source) {
            target.add(toModel(terminalPolicyProgressDto));
        }
        return target;
    }

    /**
     * This two-argument overload fills a caller-supplied list. The scheme children at the top of
     * the class use the single-argument form instead.
     */
    @Override
    public List<TerminalViewModel> fromTerminalSchemeDtoToModel(List<TerminalViewModel> target, List<TerminalSchemeDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalSchemeDto terminalSchemeDto : source) {
            target.add(toModel(terminalSchemeDto));
        }
        return target;
    }

    /**
     * Group members become terminal models one by one, in source order.
     */
    @Override
    public List<TerminalViewModel> fromGroupMemberDtoToModel(List<TerminalViewModel> target, List<GroupMemberDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (GroupMemberDto groupMemberDto : source) {
            target.add(toModel(groupMemberDto));
        }
        return target;
    }

    /**
     * The short list is refilled one element per entry.
     */
    @Override
    public List<TerminalViewModel> fromTerminalShortDtoToModel(List<TerminalViewModel> target, List<TerminalShortDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalShortDto terminalShortDto : source) {
            target.add(toModel(terminalShortDto));
        }
        return target;
    }

    /**
     * The statistic list is refilled one element per entry.
     */
    @Override
    public List<TerminalViewModel> fromTerminalStatisticDtoToModel(List<TerminalViewModel> target, List<TerminalStatisticDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalStatisticDto terminalStatisticDto : source) {
            target.add(toModel(terminalStatisticDto));
        }
        return target;
    }

    /**
     * This two-argument overload fills a caller-supplied list. The template children use the
     * single-argument form instead.
     */
    @Override
    public List<TerminalViewModel> fromTerminalTemplateDtoToModel(List<TerminalViewModel> target, List<TerminalTemplateDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalTemplateDto terminalTemplateDto : source) {
            target.add(toModel(terminalTemplateDto));
        }
        return target;
    }

    /**
     * The week-plan list is refilled one element per entry.
     */
    @Override
    public List<TerminalViewModel> fromTerminalWeekPlanDtoToModel(List<TerminalViewModel> target, List<TerminalWeekPlanDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalWeekPlanDto terminalWeekPlanDto : source) {
            target.add(toModel(terminalWeekPlanDto));
        }
        return target;
    }

    /**
     * The short week-plan list is refilled one element per entry.
     */
    @Override
    public List<TerminalViewModel> fromTerminalWeekPlanShortDtoToModel(List<TerminalViewModel> target, List<TerminalWeekPlanShortDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalWeekPlanShortDto terminalWeekPlanShortDto : source) {
            target.add(toModel(terminalWeekPlanShortDto));
        }
        return target;
    }

    /**
     * Unlike the others, this overload calls the single-object org-scheme method directly. A null
     * element therefore yields a null entry: source [a, null, b] gives a three-element target with
     * null in the middle.
     */
    @Override
    public List<TerminalViewModel> fromTerminalOrgschemeTemplateDtoToModel(List<TerminalViewModel> target, List<TerminalOrgschemeTemplateDto> source) {
        if (source == null) {
            return target;
        }
        target.clear();
        for (TerminalOrgschemeTemplateDto terminalOrgschemeTemplateDto : source) {
            target.add(fromTerminalOrgschemeTemplateDtoToModel(terminalOrgschemeTemplateDto));
        }
        return target;
    }
}
