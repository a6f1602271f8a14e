package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.contracts.notifications.OrganizationEditedNotification;
import com.selnenia.goodmanagement.api.contracts.organizationschema.OrgschemeTemplateTerminalDtoOld;
import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationCreatedDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationHoldingDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.NetworkDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateShortDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelDetailedDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelFullDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveInspectionDto;
import com.selnenia.goodmanagement.api.dto.permissions.HoldingPermissionDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticInspectionDto;
import com.selnenia.goodmanagement.api.dto.permissions.TerminalPermissionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalActiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalChildrenDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDetailedDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDetailedParentDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalHoldingDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalInspectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalOrgschemeTemplateDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalSchemeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalTemplateDto;
import com.selnenia.goodmanagement.api.dto.user.UserSchemaDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserTerminalChildDto;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.api.requests.organization.AddOrganizationRequest;
import com.selnenia.goodmanagement.api.requests.organization.CreateNetworkRequest;
import com.selnenia.goodmanagement.api.requests.organization.EditNetworkRequest;
import com.selnenia.goodmanagement.api.requests.organization.EditOrganizationRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.ChangeSchemaOrdinalRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.CreateOrgschemeTemplateRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.EditOrgschemeTemplateRequest;
import com.selnenia.goodmanagement.api.requests.terminal.AddTerminalRequest;
import com.selnenia.goodmanagement.api.requests.terminal.EditTerminalLevelRequest;
import com.selnenia.goodmanagement.api.requests.terminal.EditTerminalRequest;
import com.selnenia.goodmanagement.api.requests.terminal.ToggleArchiveRequest;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.Hub;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.OrgpolicyDirective;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.OrgschemeLevel;
import com.selnenia.goodmanagement.server.state.OrgschemeNetwork;
import com.selnenia.goodmanagement.server.state.OrgschemeOrganization;
import com.selnenia.goodmanagement.server.state.OrgschemeTemplate;
import com.selnenia.goodmanagement.server.state.OrgschemeTerminal;
import com.selnenia.goodmanagement.server.state.PlanningObjective;
import com.selnenia.goodmanagement.server.state.Statistic;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.TerminalLevel;
import com.selnenia.goodmanagement.server.state.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server): the organisation structure
 * (orgscheme/... and organizations/...). The holding's organisations form a tree (parentId), each
 * with a chart of terminals (positions) on levels, also a tree; archived organisations and
 * terminals stay in their tree, flagged. Siblings are kept in their ordinal order. Networks are
 * named sets of the holding's terminals; templates are trees of positions that are created under
 * a terminal when attached. Changes to organisations are pushed to the tenant's users as
 * OrganizationEdited.
 */
public class OrgschemeHandlers implements HandlerGroup {

    private static final String ORGANIZATION_EDITED = "OrganizationEdited";

    @Override
    public void register(Router router) {
        // organisations
        router.get(Router.V2 + "orgscheme/organizations", this::getSchemaOrganizations);
        router.get(Router.V2 + "orgscheme/holding", this::getHoldingStructure);
        router.post(Router.V2 + "orgscheme/org", this::createOrganization);
        router.put(Router.V2 + "orgscheme/org/{id}", this::editOrganization);
        router.put(Router.V2 + "organizations/{id}/archive", this::toggleArchiveOrganization);
        router.patch(Router.V2 + "orgscheme/organizations/ordinal", this::changeOrganizationsOrder);
        // chart of an organisation
        router.get(Router.V2 + "orgscheme/org/{id}/scheme", this::getTerminalScheme);
        router.get(Router.V2 + "orgscheme/org/{organizationId}/terminals/active", this::getActiveTerminals);
        router.post(Router.V2 + "orgscheme/terminals", this::createTerminal);
        router.get(Router.V2 + "orgscheme/terminals/{id}", this::getTerminalForEdit);
        router.put(Router.V2 + "orgscheme/terminals/{id}", this::editTerminal);
        router.put(Router.V2 + "orgscheme/terminals/{id}/archive", this::toggleArchiveTerminal);
        router.patch(Router.V2 + "orgscheme/terminals/ordinal", this::changeTerminalOrdinal);
        router.get(Router.V2 + "orgscheme/terminals/{id}/active", this::getTerminalAndActiveChildren);
        router.get(Router.V2 + "orgscheme/terminals/{id}/inspect", this::getTerminalInspectDetails);
        // levels
        router.get(Router.V2 + "orgscheme/levels/org/{id}", this::getTerminalLevels);
        router.put(Router.V2 + "orgscheme/levels/org/{organizationId}/ordinal/{ordinal}", this::editTerminalLevel);
        // networks
        router.get(Router.V2 + "orgscheme/networks", this::getNetworks);
        router.post(Router.V2 + "orgscheme/networks", this::createNetwork);
        router.put(Router.V2 + "orgscheme/networks/{id}", this::editNetwork);
        router.post(Router.V2 + "orgscheme/networks/{id}/archive", r -> archiveNetwork(r, true));
        router.post(Router.V2 + "orgscheme/networks/{id}/unarchive", r -> archiveNetwork(r, false));
        // templates
        router.get(Router.V2 + "orgscheme/templates", this::getTemplates);
        router.post(Router.V2 + "orgscheme/templates", this::createTemplate);
        router.get(Router.V2 + "orgscheme/templates/{id}", this::getTemplate);
        router.put(Router.V2 + "orgscheme/templates/{id}", this::editTemplate);
        router.post(Router.V2 + "orgscheme/terminals/{parentId}/template/{templateId}", this::attachTemplate);
    }

    // region organisations

    /** The organisations of the caller's holding, archived ones included (flagged), in their order. */
    private Response getSchemaOrganizations(Request request) {
        request.terminal();
        User user = request.user();
        return Response.json(Holding.organizations(user.tenantId).stream()
                .sorted(ORGANIZATION_ORDER)
                .map(OrgschemeHandlers::toOrganizationDto)
                .collect(Collectors.toList()));
    }

    /** The holding as one tree from its top organisation (a list of one, as the client reads it). */
    private Response getHoldingStructure(Request request) {
        request.terminal();
        User user = request.user();
        List<OrganizationHoldingDto> result = new ArrayList<>();
        Holding.organizations(user.tenantId).stream()
                .filter(o -> o.parentId == null)
                .sorted(ORGANIZATION_ORDER)
                .findFirst()
                .ifPresent(top -> result.add(toHoldingDto(top)));
        return Response.json(result);
    }

    /**
     * A new organisation under a parent, with the levels of its parent's chart, a head position
     * and, when a login is given, its first user holding that position.
     */
    private Response createOrganization(Request request) {
        request.terminal();
        User user = request.user();
        AddOrganizationRequest body = requireBody(request, AddOrganizationRequest.class);
        requireName(body.getName(), "Название организации не может быть пустым");
        if (body.getParentId() == null) {
            throw HttpError.badRequest("Не указана вышестоящая организация");
        }
        Organization parent = organization(user, body.getParentId());
        String login = body.getUserLogin() == null ? "" : body.getUserLogin().trim();
        if (!login.isEmpty() && Store.users().first(u -> u.tenantId == user.tenantId && login.equalsIgnoreCase(u.login)).isPresent()) {
            throw HttpError.conflict(String.format("Пользователь с логином «%s» уже существует", login));
        }

        Organization organization = new Organization();
        organization.tenantId = user.tenantId;
        organization.name = body.getName().trim();
        organization.parentId = parent.id;
        organization.ordinal = nextOrdinal(children(parent));
        Store.organizations().insert(organization);
        OrgschemeOrganization chart = OrgschemeOrganization.of(organization);
        chart.color = body.getColor();
        chart.subjectsPosition = name(body.getSubjectPosition());

        List<TerminalLevel> parentLevels = Holding.levels(parent.id);
        if (parentLevels.isEmpty()) {
            TerminalLevel level = new TerminalLevel();
            level.name = "Руководство";
            level.ordinal = 1;
            parentLevels = List.of(level);
        }
        TerminalLevel first = null;
        for (TerminalLevel source : parentLevels) {
            TerminalLevel level = new TerminalLevel();
            level.organizationId = organization.id;
            level.name = source.name;
            level.ordinal = source.ordinal;
            Store.levels().insert(level);
            if (first == null) {
                first = level;
            }
        }

        Terminal head = new Terminal();
        head.organizationId = organization.id;
        head.levelId = first.id;
        head.name = isBlank(body.getHeadTerminalName()) ? "Руководитель" : body.getHeadTerminalName().trim();
        head.ordinal = 1;
        Store.terminals().insert(head);
        organization.headTerminalId = head.id;

        if (!login.isEmpty()) {
            User account = new User();
            account.tenantId = user.tenantId;
            account.organizationId = organization.id;
            account.login = login;
            account.password = body.getUserPassword();
            account.firstName = body.getUserFirstName();
            account.lastName = body.getUserLastName();
            Store.users().insert(account);
            head.userId = account.id;
        }

        pushOrganizationEdited(organization);
        return Response.json(toCreatedDto(organization));
    }

    private Response editOrganization(Request request) {
        request.terminal();
        User user = request.user();
        Organization organization = organization(user, request.intParam("id"));
        EditOrganizationRequest body = requireBody(request, EditOrganizationRequest.class);
        requireName(body.getName(), "Название организации не может быть пустым");
        // The top organisation stays at the top; another one may move under any organisation that
        // is not itself or below it.
        if (organization.parentId != null && body.getParentId() != null && !body.getParentId().equals(organization.parentId)) {
            Organization parent = organization(user, body.getParentId());
            if (parent.id == organization.id || Holding.descendants(organization).contains(parent)) {
                throw HttpError.badRequest("Организацию нельзя перенести в саму себя или в её подчинённую организацию");
            }
            organization.parentId = parent.id;
            organization.ordinal = nextOrdinal(children(parent));
        }
        organization.name = body.getName().trim();
        OrgschemeOrganization chart = OrgschemeOrganization.of(organization);
        chart.color = body.getColor();
        chart.subjectsPosition = name(body.getSubjectsPosition());
        pushOrganizationEdited(organization);
        return Response.json(toCreatedDto(organization));
    }

    /**
     * Archiving keeps the organisation under its parent, flagged; with descendants their whole
     * subtree is archived too, without them its children move up to its parent. Unarchiving
     * restores the organisation alone (and its descendants when asked), under the given parent if any.
     */
    private Response toggleArchiveOrganization(Request request) {
        request.terminal();
        User user = request.user();
        Organization organization = organization(user, request.intParam("id"));
        ToggleArchiveRequest body = requireBody(request, ToggleArchiveRequest.class);
        if (body.isArchived()) {
            if (organization.parentId == null) {
                throw HttpError.badRequest("Головную организацию нельзя перенести в архив");
            }
            if (body.isIncludeDescendants()) {
                Holding.descendants(organization).forEach(o -> o.archived = true);
            } else {
                for (Organization child : children(organization)) {
                    child.parentId = organization.parentId;
                }
            }
            organization.archived = true;
        } else {
            if (body.getParentId() != null) {
                Organization parent = organization(user, body.getParentId());
                if (parent.id == organization.id || Holding.descendants(organization).contains(parent)) {
                    throw HttpError.badRequest("Организацию нельзя восстановить в саму себя или в её подчинённую организацию");
                }
                organization.parentId = parent.id;
            }
            if (body.isIncludeDescendants()) {
                Holding.descendants(organization).forEach(o -> o.archived = false);
            }
            organization.archived = false;
        }
        pushOrganizationEdited(organization);
        return Response.ok();
    }

    private Response changeOrganizationsOrder(Request request) {
        request.terminal();
        User user = request.user();
        ChangeSchemaOrdinalRequest body = requireOrdinals(request);
        List<Organization> organizations = new ArrayList<>();
        for (Integer id : body.getIds()) {
            organizations.add(organization(user, id));
        }
        for (int i = 0; i < organizations.size(); i++) {
            organizations.get(i).ordinal = body.getOrdinals().get(i);
        }
        return Response.ok();
    }

    // endregion

    // region chart of an organisation

    /** The organisation's chart from its head position down, archived positions flagged in place. */
    private Response getTerminalScheme(Request request) {
        request.terminal();
        Organization organization = organization(request.user(), request.intParam("id"));
        Terminal root = chartRoot(organization);
        if (root == null) {
            throw HttpError.notFound(String.format("В организации «%s» нет подразделений", organization.name));
        }
        return Response.json(toSchemeDto(root));
    }

    private Response getActiveTerminals(Request request) {
        request.terminal();
        Organization organization = organization(request.user(), request.intParam("organizationId"));
        return Response.json(Holding.terminals(organization.id).stream()
                .filter(t -> !t.archived)
                .sorted(TERMINAL_ORDER)
                .map(t -> {
                    TerminalActiveDto dto = new TerminalActiveDto();
                    dto.setId(t.id);
                    dto.setName(t.name);
                    User holder = holder(t);
                    if (holder != null) {
                        UserShortDto userDto = new UserShortDto();
                        userDto.setId(holder.id);
                        userDto.setFirstName(holder.firstName);
                        userDto.setLastName(holder.lastName);
                        userDto.setMiddleName(holder.middleName);
                        dto.setUser(userDto);
                    }
                    return dto;
                }).collect(Collectors.toList()));
    }

    private Response createTerminal(Request request) {
        request.terminal();
        User user = request.user();
        AddTerminalRequest body = requireBody(request, AddTerminalRequest.class);
        requireName(body.getName(), "Название подразделения не может быть пустым");
        if (body.getParentId() == null) {
            throw HttpError.badRequest("Не указано вышестоящее подразделение");
        }
        Terminal parent = terminal(user, body.getParentId());
        if (parent.archived) {
            throw HttpError.badRequest("Нельзя создать подразделение в архивном подразделении");
        }
        Integer levelOrder = body.getLevel();
        if (levelOrder == null) {
            throw HttpError.badRequest("Не указан уровень подразделения");
        }
        TerminalLevel level = level(parent.organizationId, levelOrder);

        Terminal terminal = new Terminal();
        terminal.organizationId = parent.organizationId;
        terminal.parentId = parent.id;
        terminal.levelId = level.id;
        terminal.name = body.getName().trim();
        terminal.ordinal = nextOrdinal(Holding.children(parent));
        putPermissions(terminal, body.getPermissions(), body.getHoldingPermissions());
        Store.terminals().insert(terminal);

        OrgschemeTerminal chart = OrgschemeTerminal.of(terminal);
        chart.shortName = body.getShortName();
        chart.subUnitName = body.getSubUnitName();
        chart.shortSubUnitName = body.getShortSubUnitName();
        chart.color = body.getColor() != null ? body.getColor() : OrgschemeTerminal.of(parent).color;
        chart.showSubjects = Boolean.TRUE.equals(body.getShowSubject());
        chart.subjectPosition = name(body.getSubjectPosition());
        chart.perfectPicture = body.getPerfectPicture();
        chart.valuableEndProduct = body.getValuableEndProduct();
        chart.displayRelationships = name(body.getDisplayRelationships());
        return Response.json(toDetailedDto(terminal));
    }

    private Response getTerminalForEdit(Request request) {
        request.terminal();
        return Response.json(toDetailedDto(terminal(request.user(), request.intParam("id"))));
    }

    private Response editTerminal(Request request) {
        request.terminal();
        User user = request.user();
        Terminal terminal = terminal(user, request.intParam("id"));
        EditTerminalRequest body = requireBody(request, EditTerminalRequest.class);
        requireName(body.getName(), "Название подразделения не может быть пустым");
        // The head position stays the root of its chart; another one may move under any position
        // of the same organisation that is not itself or below it.
        if (terminal.parentId != null && body.getParentId() != null && !body.getParentId().equals(terminal.parentId)) {
            Terminal parent = terminal(user, body.getParentId());
            if (parent.organizationId != terminal.organizationId) {
                throw HttpError.badRequest("Вышестоящее подразделение должно быть из той же организации");
            }
            if (parent.id == terminal.id || descendants(terminal).contains(parent)) {
                throw HttpError.badRequest("Подразделение нельзя перенести в само себя или в своё подчинённое подразделение");
            }
            terminal.parentId = parent.id;
            terminal.ordinal = nextOrdinal(Holding.children(parent));
        }
        if (body.getLevel() != null) {
            terminal.levelId = level(terminal.organizationId, body.getLevel()).id;
        }
        if (body.getIsVacant() || body.getUserId() == null) {
            terminal.userId = null;
        } else {
            User holder = Store.users().require(body.getUserId());
            if (holder.tenantId != user.tenantId) {
                throw HttpError.notFound(String.format("Пользователь %d не найден", holder.id));
            }
            terminal.userId = holder.id;
        }
        terminal.name = body.getName().trim();
        putPermissions(terminal, body.getPermissions(), body.getHoldingPermissions());

        OrgschemeTerminal chart = OrgschemeTerminal.of(terminal);
        chart.shortName = body.getShortName();
        chart.subUnitName = body.getSubUnitName();
        chart.shortSubUnitName = body.getShortSubUnitName();
        chart.color = body.getColor();
        chart.showSubjects = Boolean.TRUE.equals(body.getShowSubject());
        chart.subjectPosition = name(body.getSubjectPosition());
        chart.perfectPicture = body.getPerfectPicture();
        chart.valuableEndProduct = body.getValuableEndProduct();
        chart.displayRelationships = name(body.getDisplayRelationships());
        return Response.json(toDetailedDto(terminal));
    }

    /**
     * Archiving keeps the position under its parent, flagged; with descendants its whole subtree
     * is archived too, without them its children move up to its parent. Unarchiving restores the
     * position (and its descendants when asked) under the given parent, or where it was.
     */
    private Response toggleArchiveTerminal(Request request) {
        request.terminal();
        User user = request.user();
        Terminal terminal = terminal(user, request.intParam("id"));
        ToggleArchiveRequest body = requireBody(request, ToggleArchiveRequest.class);
        if (body.isArchived()) {
            if (terminal.parentId == null) {
                throw HttpError.badRequest("Головное подразделение нельзя перенести в архив");
            }
            if (body.isIncludeDescendants()) {
                descendants(terminal).forEach(t -> t.archived = true);
            } else {
                for (Terminal child : Holding.children(terminal)) {
                    child.parentId = terminal.parentId;
                }
            }
            terminal.archived = true;
        } else {
            if (body.getParentId() != null) {
                Terminal parent = terminal(user, body.getParentId());
                if (parent.organizationId != terminal.organizationId || parent.archived
                        || parent.id == terminal.id || descendants(terminal).contains(parent)) {
                    throw HttpError.badRequest("Подразделение нельзя восстановить в выбранное подразделение");
                }
                terminal.parentId = parent.id;
                terminal.ordinal = nextOrdinal(Holding.children(parent));
            }
            if (body.isIncludeDescendants()) {
                descendants(terminal).forEach(t -> t.archived = false);
            }
            terminal.archived = false;
        }
        return Response.ok();
    }

    private Response changeTerminalOrdinal(Request request) {
        request.terminal();
        User user = request.user();
        ChangeSchemaOrdinalRequest body = requireOrdinals(request);
        List<Terminal> terminals = new ArrayList<>();
        for (Integer id : body.getIds()) {
            terminals.add(terminal(user, id));
        }
        for (int i = 0; i < terminals.size(); i++) {
            terminals.get(i).ordinal = body.getOrdinals().get(i);
        }
        return Response.ok();
    }

    /** The position itself, then its active positions below it (children first, then theirs). */
    private Response getTerminalAndActiveChildren(Request request) {
        request.terminal();
        Terminal terminal = terminal(request.user(), request.intParam("id"));
        List<TerminalChildrenDto> result = new ArrayList<>();
        result.add(toChildrenDto(terminal));
        List<Terminal> level = List.of(terminal);
        while (!level.isEmpty()) {
            List<Terminal> next = new ArrayList<>();
            for (Terminal t : level) {
                for (Terminal child : sortedChildren(t)) {
                    if (!child.archived) {
                        result.add(toChildrenDto(child));
                        next.add(child);
                    }
                }
            }
            level = next;
        }
        return Response.json(result);
    }

    private Response getTerminalInspectDetails(Request request) {
        request.terminal();
        Terminal terminal = terminal(request.user(), request.intParam("id"));
        OrgschemeTerminal chart = OrgschemeTerminal.of(terminal);
        TerminalInspectionDto dto = new TerminalInspectionDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setShortName(chart.shortName);
        dto.setSubUnitName(chart.subUnitName);
        dto.setOrder(terminal.ordinal);
        dto.setStatistics(statistics(terminal));
        dto.setObjectives(PlanningObjective.table().where(o -> o.performerId != null && o.performerId == terminal.id && o.isActive())
                .stream().map(o -> {
                    ObjectiveInspectionDto objective = new ObjectiveInspectionDto();
                    objective.setId(o.id);
                    objective.setName(o.name);
                    objective.setGoal(o.goal);
                    objective.setDeadline(o.deadline);
                    objective.setLevel(o.level);
                    objective.setStatus(o.status);
                    objective.setCreator(toEmptyDto(o.creatorId));
                    objective.setPerformer(toEmptyDto(o.performerId));
                    return objective;
                }).collect(Collectors.toList()));
        // The working folder: the published documents distributed to the position.
        dto.setWorkingFolder(Store.table(OrgpolicyDirective.class)
                .where(d -> d.status == DirectiveStatus.Published && d.distributedTerminalIds.contains(terminal.id))
                .stream().map(d -> {
                    DirectivePreviewDto directive = new DirectivePreviewDto();
                    directive.setId(d.id);
                    directive.setNumber(d.number);
                    directive.setStatus(d.status);
                    directive.setTitle(d.title);
                    directive.setFrom(d.from);
                    directive.setTo(d.to);
                    directive.setType(d.type);
                    directive.setCreated(d.created);
                    directive.setVersion(d.version);
                    Organization organization = Store.organizations().get(d.organizationId);
                    if (organization != null) {
                        directive.setOrganization(toOrganizationShortDto(organization));
                    }
                    return directive;
                }).collect(Collectors.toList()));
        return Response.json(dto);
    }

    // endregion

    // region levels

    private Response getTerminalLevels(Request request) {
        request.terminal();
        Organization organization = organization(request.user(), request.intParam("id"));
        return Response.json(Holding.levels(organization.id).stream()
                .map(OrgschemeHandlers::toLevelFullDto)
                .collect(Collectors.toList()));
    }

    /** Sets the permissions a level gives its positions; the level is named by its order. */
    private Response editTerminalLevel(Request request) {
        request.terminal();
        Organization organization = organization(request.user(), request.intParam("organizationId"));
        int ordinal = request.intParam("ordinal");
        TerminalLevel level = Holding.levels(organization.id).stream().filter(l -> l.ordinal == ordinal).findFirst()
                .orElseThrow(() -> HttpError.notFound(String.format("Уровень %d не найден", ordinal)));
        EditTerminalLevelRequest body = requireBody(request, EditTerminalLevelRequest.class);
        OrgschemeLevel settings = OrgschemeLevel.of(level);
        if (body.getPermissions() != null) {
            settings.permissions.clear();
            body.getPermissions().forEach((k, v) -> settings.permissions.put(k.name(), v));
        }
        if (body.getHoldingPermissions() != null) {
            settings.holdingPermissions.clear();
            body.getHoldingPermissions().forEach((k, v) -> settings.holdingPermissions.put(k.name(), v == null ? null : v.getValue()));
        }
        return Response.json(toLevelFullDto(level));
    }

    // endregion

    // region networks

    private Response getNetworks(Request request) {
        request.terminal();
        User user = request.user();
        return Response.json(Store.table(OrgschemeNetwork.class).where(n -> n.tenantId == user.tenantId).stream()
                .map(OrgschemeHandlers::toNetworkDto)
                .collect(Collectors.toList()));
    }

    private Response createNetwork(Request request) {
        request.terminal();
        User user = request.user();
        CreateNetworkRequest body = requireBody(request, CreateNetworkRequest.class);
        requireName(body.getName(), "Название сети не может быть пустым");
        OrgschemeNetwork network = new OrgschemeNetwork();
        network.tenantId = user.tenantId;
        network.name = body.getName().trim();
        Store.table(OrgschemeNetwork.class).insert(network);
        return Response.json(toNetworkDto(network));
    }

    /** Renames the network and sets its members (terminals of the holding). */
    private Response editNetwork(Request request) {
        request.terminal();
        User user = request.user();
        OrgschemeNetwork network = network(user, request.intParam("id"));
        EditNetworkRequest body = requireBody(request, EditNetworkRequest.class);
        requireName(body.getName(), "Название сети не может быть пустым");
        List<Integer> members = new ArrayList<>();
        if (body.getTerminals() != null) {
            for (Integer id : body.getTerminals()) {
                Terminal terminal = terminal(user, id);
                if (!members.contains(terminal.id)) {
                    members.add(terminal.id);
                }
            }
        }
        network.name = body.getName().trim();
        network.terminals = members;
        return Response.json(toNetworkDto(network));
    }

    private Response archiveNetwork(Request request, boolean archived) {
        request.terminal();
        network(request.user(), request.intParam("id")).archived = archived;
        return Response.ok();
    }

    // endregion

    // region templates

    private Response getTemplates(Request request) {
        request.terminal();
        User user = request.user();
        Organization organization = organization(user, request.queryInt("organizationId", 0));
        return Response.json(Store.table(OrgschemeTemplate.class).where(t -> t.organizationId == organization.id).stream()
                .map(t -> {
                    OrgschemeTemplateShortDto dto = new OrgschemeTemplateShortDto();
                    dto.setId(t.id);
                    dto.setName(t.name);
                    return dto;
                }).collect(Collectors.toList()));
    }

    private Response createTemplate(Request request) {
        request.terminal();
        User user = request.user();
        CreateOrgschemeTemplateRequest body = requireBody(request, CreateOrgschemeTemplateRequest.class);
        requireName(body.getName(), "Название шаблона не может быть пустым");
        Organization organization = organization(user, body.getOrganizationId());
        if (body.getSchema() == null) {
            throw HttpError.badRequest("Шаблон не содержит подразделений");
        }
        OrgschemeTemplate template = new OrgschemeTemplate();
        template.tenantId = user.tenantId;
        template.organizationId = organization.id;
        template.name = body.getName().trim();
        template.schema = body.getSchema();
        Store.table(OrgschemeTemplate.class).insert(template);
        return Response.json(toTemplateDto(template));
    }

    private Response getTemplate(Request request) {
        request.terminal();
        return Response.json(toTemplateDto(template(request.user(), request.intParam("id"))));
    }

    private Response editTemplate(Request request) {
        request.terminal();
        OrgschemeTemplate template = template(request.user(), request.intParam("id"));
        EditOrgschemeTemplateRequest body = requireBody(request, EditOrgschemeTemplateRequest.class);
        requireName(body.getName(), "Название шаблона не может быть пустым");
        template.name = body.getName().trim();
        if (body.getSchema() != null) {
            template.schema = body.getSchema();
        }
        return Response.json(toTemplateDto(template));
    }

    /**
     * Creates the template's positions under the terminal: its root becomes the terminal's last
     * child, the rest keep the template's tree and orders. Levels are the template's level orders
     * in the terminal's organisation; all are checked before anything is created.
     */
    private Response attachTemplate(Request request) {
        request.terminal();
        User user = request.user();
        Terminal parent = terminal(user, request.intParam("parentId"));
        OrgschemeTemplate template = template(user, request.intParam("templateId"));
        if (parent.archived) {
            throw HttpError.badRequest("Нельзя добавить шаблон в архивное подразделение");
        }
        if (template.schema == null) {
            throw HttpError.badRequest("Шаблон не содержит подразделений");
        }
        checkTemplateLevels(parent.organizationId, template.schema);
        Terminal root = createFromTemplate(parent, template.schema, nextOrdinal(Holding.children(parent)));
        return Response.json(toTemplateTerminalDto(root));
    }

    private void checkTemplateLevels(int organizationId, OrgschemeTemplateTerminalDtoOld node) {
        requireName(node.getName(), "Название подразделения в шаблоне не может быть пустым");
        level(organizationId, node.getLevel());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> checkTemplateLevels(organizationId, child));
        }
    }

    private Terminal createFromTemplate(Terminal parent, OrgschemeTemplateTerminalDtoOld node, int ordinal) {
        Terminal terminal = new Terminal();
        terminal.organizationId = parent.organizationId;
        terminal.parentId = parent.id;
        terminal.levelId = level(parent.organizationId, node.getLevel()).id;
        terminal.name = node.getName().trim();
        terminal.ordinal = ordinal;
        Store.terminals().insert(terminal);
        OrgschemeTerminal chart = OrgschemeTerminal.of(terminal);
        chart.subUnitName = node.getSubUnitName();
        chart.color = node.getColor();
        chart.subjectPosition = name(node.getSubjectsPosition());
        if (node.getChildren() != null) {
            for (OrgschemeTemplateTerminalDtoOld child : node.getChildren()) {
                createFromTemplate(terminal, child, child.getOrder());
            }
        }
        return terminal;
    }

    // endregion

    // region lookups

    static final Comparator<Organization> ORGANIZATION_ORDER =
            Comparator.<Organization>comparingInt(o -> o.ordinal).thenComparingInt(o -> o.id);
    static final Comparator<Terminal> TERMINAL_ORDER =
            Comparator.<Terminal>comparingInt(t -> t.ordinal).thenComparingInt(t -> t.id);

    /** An organisation of the caller's tenant, or 404. */
    private static Organization organization(User user, int id) {
        Organization organization = Store.organizations().get(id);
        if (organization == null || organization.tenantId != user.tenantId) {
            throw HttpError.notFound(String.format("Организация %d не найдена", id));
        }
        return organization;
    }

    /** A terminal of one of the caller's tenant's organisations, or 404. */
    private static Terminal terminal(User user, int id) {
        Terminal terminal = Store.terminals().get(id);
        Organization organization = terminal == null ? null : Store.organizations().get(terminal.organizationId);
        if (organization == null || organization.tenantId != user.tenantId) {
            throw HttpError.notFound(String.format("Подразделение %d не найдено", id));
        }
        return terminal;
    }

    private static OrgschemeNetwork network(User user, int id) {
        OrgschemeNetwork network = Store.table(OrgschemeNetwork.class).get(id);
        if (network == null || network.tenantId != user.tenantId) {
            throw HttpError.notFound(String.format("Сеть %d не найдена", id));
        }
        return network;
    }

    private static OrgschemeTemplate template(User user, int id) {
        OrgschemeTemplate template = Store.table(OrgschemeTemplate.class).get(id);
        if (template == null || template.tenantId != user.tenantId) {
            throw HttpError.notFound(String.format("Шаблон %d не найден", id));
        }
        return template;
    }

    /** The level of the organisation's chart with this order, or 400. */
    private static TerminalLevel level(int organizationId, int order) {
        return Holding.levels(organizationId).stream().filter(l -> l.ordinal == order).findFirst()
                .orElseThrow(() -> HttpError.badRequest(String.format("Уровень %d не найден в организации", order)));
    }

    /** The head position of the organisation's chart, else its first position without a parent. */
    private static Terminal chartRoot(Organization organization) {
        Terminal head = Store.terminals().get(organization.headTerminalId);
        if (head != null && head.organizationId == organization.id) {
            return head;
        }
        return Holding.terminals(organization.id).stream().filter(t -> t.parentId == null)
                .sorted(TERMINAL_ORDER).findFirst().orElse(null);
    }

    private static List<Organization> children(Organization organization) {
        return Store.organizations().where(o -> o.parentId != null && o.parentId == organization.id).stream()
                .sorted(ORGANIZATION_ORDER).collect(Collectors.toList());
    }

    private static List<Terminal> sortedChildren(Terminal terminal) {
        return Holding.children(terminal).stream().sorted(TERMINAL_ORDER).collect(Collectors.toList());
    }

    private static List<Terminal> descendants(Terminal terminal) {
        List<Terminal> result = new ArrayList<>();
        for (Terminal child : Holding.children(terminal)) {
            result.add(child);
            result.addAll(descendants(child));
        }
        return result;
    }

    private static int nextOrdinal(List<? extends Object> siblings) {
        int max = 0;
        for (Object sibling : siblings) {
            max = Math.max(max, sibling instanceof Terminal ? ((Terminal) sibling).ordinal : ((Organization) sibling).ordinal);
        }
        return max + 1;
    }

    /** The active statistics the position answers for. */
    private static List<StatisticInspectionDto> statistics(Terminal terminal) {
        return Store.table(Statistic.class).where(s -> s.responsibleId == terminal.id && s.status != StatisticStatus.Archived)
                .stream().map(s -> {
                    StatisticInspectionDto dto = new StatisticInspectionDto();
                    dto.setId(s.id);
                    dto.setOrganizationId(s.organizationId);
                    dto.setCreatorId(s.creatorId);
                    dto.setResponsibleId(s.responsibleId);
                    dto.setName(s.name);
                    dto.setType(s.type);
                    dto.setDescription(s.description);
                    dto.setReversed(s.reversed);
                    dto.setResponsibleCanEditQuota(s.responsibleCanEditQuota);
                    dto.setCreated(s.created);
                    dto.setMaxOy(s.maxOy);
                    dto.setMinOy(s.minOy);
                    dto.setIco(s.ico);
                    dto.setIcoOrdinal(s.icoOrdinal);
                    dto.setStatus(s.status);
                    return dto;
                }).collect(Collectors.toList());
    }

    private static TerminalEmptyDto toEmptyDto(Integer terminalId) {
        if (terminalId == null) {
            return null;
        }
        TerminalEmptyDto dto = new TerminalEmptyDto();
        dto.setId(terminalId);
        return dto;
    }

    private static User holder(Terminal terminal) {
        return terminal.userId == null ? null : Store.users().get(terminal.userId);
    }

    private static <T> T requireBody(Request request, Class<T> type) {
        T body = request.body(type);
        if (body == null) {
            throw HttpError.badRequest("Пустой запрос");
        }
        return body;
    }

    private static ChangeSchemaOrdinalRequest requireOrdinals(Request request) {
        ChangeSchemaOrdinalRequest body = requireBody(request, ChangeSchemaOrdinalRequest.class);
        if (body.getIds() == null || body.getOrdinals() == null || body.getIds().size() != body.getOrdinals().size()) {
            throw HttpError.badRequest("Списки идентификаторов и порядковых номеров не совпадают");
        }
        return body;
    }

    private static void requireName(String name, String message) {
        if (isBlank(name)) {
            throw HttpError.badRequest(message);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    /** A position lays out its subordinates horizontally unless set otherwise. */
    private static SubjectsPosition position(String name) {
        return name == null ? SubjectsPosition.Horizontal : SubjectsPosition.valueOf(name);
    }

    private static <E extends Enum<E>> E value(Class<E> type, String name) {
        return name == null ? null : Enum.valueOf(type, name);
    }

    private static void putPermissions(Terminal terminal, Map<Permission, String> permissions,
                                       Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions) {
        if (permissions != null) {
            terminal.permissions = new HashMap<>();
            permissions.forEach((k, v) -> terminal.permissions.put(k.name(), v));
        }
        if (holdingPermissions != null) {
            terminal.holdingPermissions = new HashMap<>();
            holdingPermissions.forEach((k, v) -> terminal.holdingPermissions.put(k.name(), v == null ? null : v.getValue()));
        }
    }

    private static void pushOrganizationEdited(Organization organization) {
        OrganizationEditedNotification notification = new OrganizationEditedNotification();
        notification.setId(organization.id);
        notification.setName(organization.name);
        Hub.pushToTenant(ORGANIZATION_EDITED, notification, organization.tenantId);
    }

    // endregion

    // region DTOs

    static OrganizationDto toOrganizationDto(Organization organization) {
        OrganizationDto dto = new OrganizationDto();
        dto.setId(organization.id);
        dto.setName(organization.name);
        dto.setArchived(organization.archived);
        return dto;
    }

    private static OrganizationShortDto toOrganizationShortDto(Organization organization) {
        OrganizationShortDto dto = new OrganizationShortDto();
        dto.setId(organization.id);
        dto.setName(organization.name);
        return dto;
    }

    private static OrganizationCreatedDto toCreatedDto(Organization organization) {
        OrgschemeOrganization chart = OrgschemeOrganization.of(organization);
        OrganizationCreatedDto dto = new OrganizationCreatedDto();
        dto.setId(organization.id);
        dto.setParentId(organization.parentId);
        dto.setName(organization.name);
        dto.setColor(chart.color);
        dto.setSubjectsPosition(value(SubjectsPosition.class, chart.subjectsPosition));
        return dto;
    }

    private static OrganizationHoldingDto toHoldingDto(Organization organization) {
        OrgschemeOrganization chart = OrgschemeOrganization.of(organization);
        OrganizationHoldingDto dto = new OrganizationHoldingDto();
        dto.setId(organization.id);
        dto.setParentId(organization.parentId);
        dto.setName(organization.name);
        dto.setColor(chart.color);
        dto.setSubjectsPosition(value(SubjectsPosition.class, chart.subjectsPosition));
        dto.setOrder(organization.ordinal);
        dto.setArchived(organization.archived);
        dto.setTerminals(Holding.terminals(organization.id).stream()
                .filter(t -> !t.archived)
                .sorted(TERMINAL_ORDER)
                .map(t -> {
                    TerminalHoldingDto terminal = new TerminalHoldingDto();
                    terminal.setId(t.id);
                    terminal.setName(t.name);
                    terminal.setSubUnitName(OrgschemeTerminal.of(t).subUnitName);
                    terminal.setOrganizationId(t.organizationId);
                    if (t.parentId != null) {
                        TerminalEmptyDto parent = new TerminalEmptyDto();
                        parent.setId(t.parentId);
                        terminal.setParent(parent);
                    }
                    return terminal;
                }).collect(Collectors.toList()));
        dto.setChildren(children(organization).stream().map(OrgschemeHandlers::toHoldingDto).collect(Collectors.toList()));
        return dto;
    }

    private static TerminalState state(Terminal terminal) {
        if (terminal.archived) {
            return TerminalState.Archived;
        }
        return terminal.userId == null ? TerminalState.Vacant : TerminalState.Active;
    }

    private static TerminalSchemeDto toSchemeDto(Terminal terminal) {
        OrgschemeTerminal chart = OrgschemeTerminal.of(terminal);
        TerminalSchemeDto dto = new TerminalSchemeDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setShortName(chart.shortName);
        dto.setSubUnitName(chart.subUnitName);
        dto.setShortSubUnitName(chart.shortSubUnitName);
        dto.setColor(chart.color);
        dto.setShowSubjects(chart.showSubjects);
        dto.setSubjectPosition(position(chart.subjectPosition));
        dto.setPerfectPicture(chart.perfectPicture);
        dto.setValuableEndProduct(chart.valuableEndProduct);
        dto.setDisplayRelationships(value(DisplayRelationships.class, chart.displayRelationships));
        dto.setLevel(toLevelDetailedDto(Store.levels().get(terminal.levelId)));
        dto.setState(state(terminal));
        dto.setOrder(terminal.ordinal);
        User holder = holder(terminal);
        if (holder != null) {
            UserSchemaDto user = new UserSchemaDto();
            user.setId(holder.id);
            user.setOrganizationId(holder.organizationId);
            user.setAvatar(holder.avatar);
            user.setFirstName(holder.firstName);
            user.setLastName(holder.lastName);
            user.setMiddleName(holder.middleName);
            dto.setUser(user);
        }
        Terminal parent = terminal.parentId == null ? null : Store.terminals().get(terminal.parentId);
        if (parent != null) {
            TerminalShortDto parentDto = new TerminalShortDto();
            parentDto.setId(parent.id);
            parentDto.setName(parent.name);
            dto.setParent(parentDto);
        }
        dto.setChildren(sortedChildren(terminal).stream().map(OrgschemeHandlers::toSchemeDto).collect(Collectors.toList()));
        return dto;
    }

    private static TerminalDetailedDto toDetailedDto(Terminal terminal) {
        OrgschemeTerminal chart = OrgschemeTerminal.of(terminal);
        TerminalLevel level = Store.levels().get(terminal.levelId);
        Map<String, String> levelPermissions = level == null ? Map.of() : OrgschemeLevel.of(level).permissions;
        Map<String, String> levelHoldingPermissions = level == null ? Map.of() : OrgschemeLevel.of(level).holdingPermissions;
        TerminalDetailedDto dto = new TerminalDetailedDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setShortName(chart.shortName);
        dto.setSubUnitName(chart.subUnitName);
        dto.setShortSubUnitName(chart.shortSubUnitName);
        dto.setColor(chart.color);
        dto.setShowSubjects(chart.showSubjects);
        dto.setSubjectPosition(position(chart.subjectPosition));
        dto.setPerfectPicture(chart.perfectPicture);
        dto.setValuableEndProduct(chart.valuableEndProduct);
        dto.setDisplayRelationships(value(DisplayRelationships.class, chart.displayRelationships));
        dto.setLevel(toLevelDetailedDto(level));
        dto.setState(state(terminal));
        dto.setOrder(terminal.ordinal);
        dto.setStatistics(statistics(terminal));
        // A position's own permission overrides its level's when they differ.
        Map<Permission, TerminalPermissionDto> permissions = new EnumMap<>(Permission.class);
        terminal.permissions.forEach((k, v) -> {
            TerminalPermissionDto permission = new TerminalPermissionDto();
            permission.setValue(v);
            permission.setOverriden(levelPermissions.containsKey(k) && !levelPermissions.get(k).equals(v));
            permissions.put(Permission.valueOf(k), permission);
        });
        dto.setPermissions(permissions);
        Map<HoldingPermission, HoldingPermissionDto> holdingPermissions = new EnumMap<>(HoldingPermission.class);
        terminal.holdingPermissions.forEach((k, v) -> {
            HoldingPermissionDto permission = new HoldingPermissionDto();
            permission.setValue(v);
            permission.setOrganizations(new ArrayList<>());
            permission.setOverriden(levelHoldingPermissions.containsKey(k) && !levelHoldingPermissions.get(k).equals(v));
            holdingPermissions.put(HoldingPermission.valueOf(k), permission);
        });
        dto.setHoldingPermissions(holdingPermissions);
        Terminal parent = terminal.parentId == null ? null : Store.terminals().get(terminal.parentId);
        if (parent != null) {
            OrgschemeTerminal parentChart = OrgschemeTerminal.of(parent);
            TerminalDetailedParentDto parentDto = new TerminalDetailedParentDto();
            parentDto.setId(parent.id);
            parentDto.setParentId(parent.parentId);
            parentDto.setName(parent.name);
            parentDto.setShortName(parentChart.shortName);
            parentDto.setSubUnitName(parentChart.subUnitName);
            parentDto.setShortSubUnitName(parentChart.shortSubUnitName);
            parentDto.setColor(parentChart.color);
            parentDto.setState(state(parent));
            dto.setParent(parentDto);
        }
        return dto;
    }

    private static TerminalChildrenDto toChildrenDto(Terminal terminal) {
        TerminalChildrenDto dto = new TerminalChildrenDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setSubUnitName(OrgschemeTerminal.of(terminal).subUnitName);
        Organization organization = Store.organizations().get(terminal.organizationId);
        if (organization != null) {
            dto.setOrganization(toOrganizationShortDto(organization));
        }
        User holder = holder(terminal);
        if (holder != null) {
            UserTerminalChildDto user = new UserTerminalChildDto();
            user.setId(holder.id);
            user.setOrganizationId(holder.organizationId);
            user.setAvatar(holder.avatar);
            user.setFirstName(holder.firstName);
            user.setLastName(holder.lastName);
            user.setMiddleName(holder.middleName);
            user.setFired(!holder.active);
            dto.setUser(user);
        }
        return dto;
    }

    private static TerminalLevelDetailedDto toLevelDetailedDto(TerminalLevel level) {
        if (level == null) {
            return null;
        }
        OrgschemeLevel settings = OrgschemeLevel.of(level);
        TerminalLevelDetailedDto dto = new TerminalLevelDetailedDto();
        dto.setId(level.id);
        dto.setOrder(level.ordinal);
        dto.setName(level.name);
        dto.setShowPerfectPicture(settings.showPerfectPicture);
        dto.setShowCKP(settings.showCKP);
        dto.setChartAlignTerminals(settings.chartAlignTerminals);
        return dto;
    }

    private static TerminalLevelFullDto toLevelFullDto(TerminalLevel level) {
        OrgschemeLevel settings = OrgschemeLevel.of(level);
        TerminalLevelFullDto dto = new TerminalLevelFullDto();
        dto.setId(level.id);
        dto.setOrder(level.ordinal);
        dto.setName(level.name);
        dto.setShowPerfectPicture(settings.showPerfectPicture);
        dto.setShowCKP(settings.showCKP);
        dto.setChartAlignTerminals(settings.chartAlignTerminals);
        Map<Permission, String> permissions = new EnumMap<>(Permission.class);
        settings.permissions.forEach((k, v) -> permissions.put(Permission.valueOf(k), v));
        dto.setPermissions(permissions);
        Map<HoldingPermission, HoldingPermissionDto> holdingPermissions = new EnumMap<>(HoldingPermission.class);
        settings.holdingPermissions.forEach((k, v) -> {
            HoldingPermissionDto permission = new HoldingPermissionDto();
            permission.setValue(v);
            permission.setOrganizations(new ArrayList<>());
            holdingPermissions.put(HoldingPermission.valueOf(k), permission);
        });
        dto.setHoldingPermissions(holdingPermissions);
        return dto;
    }

    private static NetworkDto toNetworkDto(OrgschemeNetwork network) {
        NetworkDto dto = new NetworkDto();
        dto.setId(network.id);
        dto.setName(network.name);
        dto.setTerminals(new ArrayList<>(network.terminals));
        dto.setArchived(network.archived);
        return dto;
    }

    private static OrgschemeTemplateDto toTemplateDto(OrgschemeTemplate template) {
        OrgschemeTemplateDto dto = new OrgschemeTemplateDto();
        dto.setId(template.id);
        dto.setName(template.name);
        dto.setSchema(toTemplateSchemaDto(template.schema));
        return dto;
    }

    /** A template position; its level is the level's order, as the template requests give it. */
    private static TerminalOrgschemeTemplateDto toTemplateSchemaDto(OrgschemeTemplateTerminalDtoOld node) {
        if (node == null) {
            return null;
        }
        TerminalOrgschemeTemplateDto dto = new TerminalOrgschemeTemplateDto();
        dto.setName(node.getName());
        dto.setSubUnitName(node.getSubUnitName());
        dto.setColor(node.getColor());
        dto.setSubjectPosition(node.getSubjectsPosition());
        dto.setLevel(node.getLevel());
        dto.setOrder(node.getOrder());
        dto.setChildren(node.getChildren() == null ? new ArrayList<>()
                : node.getChildren().stream().map(OrgschemeHandlers::toTemplateSchemaDto).collect(Collectors.toList()));
        return dto;
    }

    private static TerminalTemplateDto toTemplateTerminalDto(Terminal terminal) {
        OrgschemeTerminal chart = OrgschemeTerminal.of(terminal);
        TerminalTemplateDto dto = new TerminalTemplateDto();
        dto.setId(terminal.id);
        dto.setOrganizationId(terminal.organizationId);
        dto.setParentId(terminal.parentId);
        dto.setName(terminal.name);
        dto.setShortName(chart.shortName);
        dto.setSubUnitName(chart.subUnitName);
        dto.setShortSubUnitName(chart.shortSubUnitName);
        dto.setColor(chart.color);
        dto.setShowSubjects(chart.showSubjects);
        dto.setSubjectPosition(position(chart.subjectPosition));
        dto.setLevel(toLevelDetailedDto(Store.levels().get(terminal.levelId)));
        dto.setOrder(terminal.ordinal);
        dto.setChildren(sortedChildren(terminal).stream().map(OrgschemeHandlers::toTemplateTerminalDto).collect(Collectors.toList()));
        return dto;
    }

    // endregion
}
