package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.DistributionRulesDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.OrganizationRuleDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.TerminalRuleDtoOld;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveEmployeeDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveFullDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveVersionDto;
import com.selnenia.goodmanagement.api.dto.distribution.DistributionCodeDto;
import com.selnenia.goodmanagement.api.dto.distribution.DistributionRulesDto;
import com.selnenia.goodmanagement.api.dto.distribution.OrganizationRuleDto;
import com.selnenia.goodmanagement.api.dto.distribution.TerminalRuleDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.EmployeeWorkingFolderDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionFullDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyProgressDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyUserProgressDto;
import com.selnenia.goodmanagement.api.dto.signals.OrganizationalPolicyReadDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeChildDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDirectiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalPolicyProgressDto;
import com.selnenia.goodmanagement.api.dto.user.UserDirectiveDto;
import com.selnenia.goodmanagement.api.dto.user.UserEmptyDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.OrganizationRuleType;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveCollectionRequest;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveDistributionCodeRequest;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveOrgpolicyDocumentRequest;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.Hub;
import com.selnenia.goodmanagement.server.state.Communication.Document;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.OrgpolicyCode;
import com.selnenia.goodmanagement.server.state.OrgpolicyCollection;
import com.selnenia.goodmanagement.server.state.OrgpolicyDirective;
import com.selnenia.goodmanagement.server.state.OrgpolicyRead;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Table;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server): organisational policy
 * (orgpolicy/...). Documents are written as drafts, published with a distribution code whose
 * rules name organisations and terminals (positions); the document then goes to those terminals,
 * and the users holding them confirm reading it. Progress counts those users' confirmations.
 * Series and compilations group an organisation's documents.
 */
public class OrgpolicyHandlers implements HandlerGroup {

    private static final String PERMISSION = "DirectiveManagement";
    private static final String ORGPOLICY_READ = "Orgpolicy:OrgpolicyRead";

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "orgpolicy/codes/org/{organizationId}/terminals", this::getTerminalsAvailableForCodes);
        router.get(Router.V2 + "orgpolicy/codes/org/{id}", this::getOrganizationDistributionCodes);
        router.post(Router.V2 + "orgpolicy/codes", this::saveDistributionCode);

        router.get(Router.V2 + "orgpolicy/directives", this::getDirectives);
        router.get(Router.V2 + "orgpolicy/directives/drafts", this::getDrafts);
        router.get(Router.V2 + "orgpolicy/directives/{id}", this::getDirective);
        router.post(Router.V2 + "orgpolicy/directives", this::saveDirective);
        router.patch(Router.V2 + "orgpolicy/directives/{id}/distribute", this::redistribute);
        router.patch(Router.V2 + "orgpolicy/directives/{id}/cancel", this::cancel);
        router.patch(Router.V2 + "orgpolicy/directives/{id}/confirm-read", this::confirmRead);
        router.get(Router.V2 + "orgpolicy/directives/{id}/progress", this::getDirectiveProgress);
        router.get(Router.V2 + "orgpolicy/org/{id}/progress", this::getOrganizationUserProgress);

        router.get(Router.V2 + "orgpolicy/terminals/{id}/progress", this::getPersonalFolder);
        router.get(Router.V2 + "orgpolicy/terminals/{id}/workingfolder", this::getWorkingFolder);

        router.get(Router.V2 + "orgpolicy/collections", this::getCollections);
        router.post(Router.V2 + "orgpolicy/collections", this::saveCollection);
        router.get(Router.V2 + "orgpolicy/collections/{id}/directives", this::getCollectionDirectives);
    }

    private static Table<OrgpolicyDirective> directives() {
        return Store.table(OrgpolicyDirective.class);
    }

    private static Table<OrgpolicyCode> codes() {
        return Store.table(OrgpolicyCode.class);
    }

    private static Table<OrgpolicyCollection> collections() {
        return Store.table(OrgpolicyCollection.class);
    }

    private static Table<OrgpolicyRead> reads() {
        return Store.table(OrgpolicyRead.class);
    }

    // region access

    /** An organisation of the caller's holding, or 404. */
    private static Organization organization(Request request, int id) {
        Organization organization = Store.organizations().require(id);
        if (organization.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Organization %d не найден(а)", id));
        }
        return organization;
    }

    private static OrgpolicyDirective directive(Request request, int id) {
        OrgpolicyDirective directive = directives().require(id);
        organization(request, directive.organizationId);
        return directive;
    }

    /** The acting terminal when it may manage the organisation's policy, otherwise 403. */
    private static Terminal manager(Request request, int organizationId) {
        Terminal terminal = request.terminal();
        boolean own = terminal.organizationId == organizationId && "true".equals(terminal.permissions.get(PERMISSION));
        if (!own && !terminal.holdingPermissions.containsKey(PERMISSION)) {
            throw HttpError.forbidden("Недостаточно прав для управления политикой");
        }
        return terminal;
    }

    // endregion

    // region distribution codes

    /** The organisation and its descendants, each with its terminals (positions). */
    private Response getTerminalsAvailableForCodes(Request request) {
        request.terminal();
        Organization organization = organization(request, request.intParam("organizationId"));
        List<TerminalCodeDto> result = new ArrayList<>();
        for (Organization item : codeOrganizations(organization)) {
            TerminalCodeDto dto = new TerminalCodeDto();
            dto.setId(item.id);
            dto.setSubUnitName(item.subUnitName != null ? item.subUnitName : item.name);
            dto.setChildren(Holding.terminals(item.id).stream()
                    .filter(t -> !t.archived)
                    .map(t -> toTerminalCodeChildDto(t, item))
                    .collect(Collectors.toList()));
            result.add(dto);
        }
        return Response.json(result);
    }

    private static List<Organization> codeOrganizations(Organization organization) {
        List<Organization> result = new ArrayList<>();
        result.add(organization);
        result.addAll(Holding.descendants(organization));
        result.removeIf(o -> o.archived);
        return result;
    }

    private static TerminalCodeChildDto toTerminalCodeChildDto(Terminal terminal, Organization organization) {
        TerminalCodeChildDto dto = new TerminalCodeChildDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setShortName(terminal.name);
        User user = holder(terminal);
        if (user != null) {
            UserShortDto userDto = new UserShortDto();
            userDto.setId(user.id);
            userDto.setFirstName(user.firstName);
            userDto.setLastName(user.lastName);
            userDto.setMiddleName(user.middleName);
            dto.setUser(userDto);
        }
        dto.setOrganization(toOrganizationShortDto(organization));
        return dto;
    }

    private Response getOrganizationDistributionCodes(Request request) {
        request.terminal();
        Organization organization = organization(request, request.intParam("id"));
        return Response.json(codes().where(c -> c.organizationId == organization.id).stream()
                .map(OrgpolicyHandlers::toDistributionCodeDto)
                .collect(Collectors.toList()));
    }

    /** Creates a code (no id) or replaces the name and rules of an existing one. */
    private Response saveDistributionCode(Request request) {
        SaveDistributionCodeRequest body = request.body(SaveDistributionCodeRequest.class);
        OrgpolicyCode code;
        if (body.getId() == null || body.getId() == 0) {
            organization(request, body.getOrganizationId());
            manager(request, body.getOrganizationId());
            code = new OrgpolicyCode();
            code.organizationId = body.getOrganizationId();
        } else {
            code = codes().require(body.getId());
            organization(request, code.organizationId);
            manager(request, code.organizationId);
        }
        if (body.getName() == null || body.getName().isBlank()) {
            throw HttpError.badRequest("Укажите название кода распространения");
        }
        if (body.getRules() == null || body.getRules().getOrganizations() == null || body.getRules().getTerminals() == null) {
            throw HttpError.badRequest("Укажите правила распространения");
        }
        code.name = body.getName().trim();
        code.rules = body.getRules();
        if (code.id == 0) {
            codes().insert(code);
        }
        return Response.json(toDistributionCodeDto(code));
    }

    private static DistributionCodeDto toDistributionCodeDto(OrgpolicyCode code) {
        DistributionCodeDto dto = new DistributionCodeDto();
        dto.setId(code.id);
        dto.setName(code.name);
        DistributionRulesDto rules = new DistributionRulesDto();
        OrganizationRuleDto organizations = new OrganizationRuleDto();
        organizations.setType(code.rules.getOrganizations().getType());
        organizations.setTargets(code.rules.getOrganizations().getTargets());
        rules.setOrganizations(organizations);
        TerminalRuleDtoOld source = code.rules.getTerminals();
        TerminalRuleDto terminals = new TerminalRuleDto();
        terminals.setType(source.getType());
        terminals.setIncludeAncestor(source.isIncludeAncestor());
        terminals.setIncludeDescendants(source.isIncludeDescendants());
        terminals.setIncludes(source.getIncludes());
        terminals.setExcludes(source.getExcludes());
        terminals.setTargets(source.getTargets());
        rules.setTerminals(terminals);
        dto.setRules(rules);
        return dto;
    }

    /**
     * The terminals (positions) a code names, in id order: the terminals of the organisations its
     * organisation rule picks (its organisation and descendants for All, the targets for
     * Selected), narrowed by the terminal rule (All; Filtered: the name contains one of the
     * includes and none of the excludes, ignoring case; Selected: the targets), then widened by
     * each one's head (includeAncestor) and subordinates (includeDescendants). Archived terminals
     * are left out.
     */
    static List<Integer> distribution(OrgpolicyCode code) {
        Organization organization = Store.organizations().require(code.organizationId);
        List<Organization> available = codeOrganizations(organization);
        OrganizationRuleDtoOld organizationRule = code.rules.getOrganizations();
        if (organizationRule.getType() == OrganizationRuleType.Selected) {
            List<Integer> targets = organizationRule.getTargets() == null ? List.of() : organizationRule.getTargets();
            available.removeIf(o -> !targets.contains(o.id));
        }
        TerminalRuleDtoOld rule = code.rules.getTerminals();
        Set<Terminal> picked = new LinkedHashSet<>();
        for (Organization item : available) {
            for (Terminal terminal : Holding.terminals(item.id)) {
                if (!terminal.archived && matches(rule, terminal)) {
                    picked.add(terminal);
                }
            }
        }
        Set<Terminal> result = new LinkedHashSet<>(picked);
        for (Terminal terminal : picked) {
            if (rule.isIncludeAncestor() && terminal.parentId != null) {
                Terminal parent = Store.terminals().get(terminal.parentId);
                if (parent != null && !parent.archived) {
                    result.add(parent);
                }
            }
            if (rule.isIncludeDescendants()) {
                addDescendants(terminal, result);
            }
        }
        return result.stream().map(t -> t.id).sorted().collect(Collectors.toList());
    }

    private static boolean matches(TerminalRuleDtoOld rule, Terminal terminal) {
        TerminalRuleType type = rule.getType() == null ? TerminalRuleType.All : rule.getType();
        switch (type) {
            case Selected:
                return rule.getTargets() != null && rule.getTargets().contains(terminal.id);
            case Filtered:
                String name = terminal.name == null ? "" : terminal.name.toLowerCase();
                List<String> includes = rule.getIncludes() == null ? List.of() : rule.getIncludes();
                List<String> excludes = rule.getExcludes() == null ? List.of() : rule.getExcludes();
                if (excludes.stream().anyMatch(word -> !word.isEmpty() && name.contains(word.toLowerCase()))) {
                    return false;
                }
                return includes.isEmpty() || includes.stream().anyMatch(word -> name.contains(word.toLowerCase()));
            default:
                return true;
        }
    }

    private static void addDescendants(Terminal terminal, Set<Terminal> result) {
        for (Terminal child : Holding.children(terminal)) {
            if (!child.archived && result.add(child)) {
                addDescendants(child, result);
            }
        }
    }

    // endregion

    // region directives

    /**
     * Published and cancelled documents (no drafts, no earlier versions): local=true gives the
     * organisation's own, local=false those of other organisations of the holding that were
     * distributed to a terminal of this one. search looks in the title and number, and also in
     * the body when onlyTitle is false.
     */
    private Response getDirectives(Request request) {
        request.terminal();
        Organization organization = organization(request, request.queryInt("organizationId", 0));
        boolean local = request.queryBool("local", true);
        String search = request.query("search");
        boolean onlyTitle = request.queryBool("onlyTitle", true);
        Set<Integer> ownTerminals = Holding.terminals(organization.id).stream().map(t -> t.id).collect(Collectors.toSet());
        List<OrgpolicyDirective> result = directives().where(d -> d.status != DirectiveStatus.Draft && isLatest(d)).stream()
                .filter(d -> local
                        ? d.organizationId == organization.id
                        : d.organizationId != organization.id
                          && Store.organizations().get(d.organizationId).tenantId == organization.tenantId
                          && d.distributedTerminalIds.stream().anyMatch(ownTerminals::contains))
                .filter(d -> search == null || search.isBlank() || found(d, search.trim().toLowerCase(), onlyTitle))
                .collect(Collectors.toList());
        return Response.json(result.stream().map(OrgpolicyHandlers::toPreviewDto).collect(Collectors.toList()));
    }

    private static boolean found(OrgpolicyDirective directive, String search, boolean onlyTitle) {
        if (directive.title != null && directive.title.toLowerCase().contains(search)) {
            return true;
        }
        if (directive.number > 0 && String.valueOf(directive.number).equals(search)) {
            return true;
        }
        return !onlyTitle && directive.body != null && directive.body.toLowerCase().contains(search);
    }

    /** The newest version of its document (earlier versions are Archived and listed as versions). */
    private static boolean isLatest(OrgpolicyDirective directive) {
        return directives().where(d -> d.originalId == directive.originalId).stream()
                .allMatch(d -> d.version <= directive.version);
    }

    /** The acting terminal's drafts. */
    private Response getDrafts(Request request) {
        Terminal terminal = request.terminal();
        return Response.json(directives().where(d -> d.status == DirectiveStatus.Draft && d.creatorTerminalId == terminal.id)
                .stream().map(OrgpolicyHandlers::toPreviewDto).collect(Collectors.toList()));
    }

    private Response getDirective(Request request) {
        request.terminal();
        return Response.json(toFullDto(directive(request, request.intParam("id"))));
    }

    /**
     * Saves a document: no id creates a draft of the acting terminal's organisation (a title is
     * needed); an id updates it. publish=true publishes it: a draft or a cancelled document in
     * place (a draft gets the next number of its type), a published one as its next version (the
     * published state stays as an Archived version). Publishing needs a title, a distribution code and a start date (and an end date for
     * an order), and sends the document to the terminals its code names.
     */
    private Response saveDirective(Request request) {
        SaveOrgpolicyDocumentRequest body = request.body(SaveOrgpolicyDocumentRequest.class);
        if (body.getTitle() == null || body.getTitle().isBlank()) {
            throw HttpError.badRequest("Укажите название политики");
        }
        OrgpolicyDirective directive;
        if (body.getId() == 0) {
            Terminal terminal = request.terminal();
            manager(request, terminal.organizationId);
            directive = new OrgpolicyDirective();
            directive.organizationId = terminal.organizationId;
            directive.creatorTerminalId = terminal.id;
            directive.created = LocalDate.now();
        } else {
            directive = directive(request, body.getId());
            manager(request, directive.organizationId);
            if (directive.status == DirectiveStatus.Archived) {
                throw HttpError.badRequest("Предыдущая версия политики не редактируется");
            }
        }
        if (body.isPublish()) {
            checkPublishable(body, body.getType() != null && directive.status == DirectiveStatus.Draft ? body.getType() : directive.type);
            if (directive.status == DirectiveStatus.Published) {
                directive = newVersion(directive);
            }
        }
        if (directive.id == 0) {
            directives().insert(directive);
            directive.originalId = directive.id;
        }
        apply(directive, body);
        if (body.isPublish()) {
            publish(directive);
            orderToRead(request, directive);
        }
        return Response.json(toFullDto(directive));
    }

    private static void checkPublishable(SaveOrgpolicyDocumentRequest body, OrgpolicyType type) {
        if (body.getCodeId() == 0) {
            throw HttpError.badRequest("Укажите код распространения");
        }
        if (body.getFrom() == null) {
            throw HttpError.badRequest("Укажите дату запуска");
        }
        if (type == OrgpolicyType.Order && body.getTo() == null) {
            throw HttpError.badRequest("Укажите дату окончания");
        }
        codes().require(body.getCodeId());
    }

    private static void apply(OrgpolicyDirective directive, SaveOrgpolicyDocumentRequest body) {
        directive.title = body.getTitle().trim();
        if (body.getId() == 0) {
            return;
        }
        if (body.getType() != null && directive.status == DirectiveStatus.Draft) {
            directive.type = body.getType();
        }
        directive.from = body.getFrom();
        directive.to = directive.type == OrgpolicyType.Order ? body.getTo() : null;
        directive.body = body.getBody();
        if (body.getCodeId() != 0) {
            OrgpolicyCode code = codes().require(body.getCodeId());
            if (code.organizationId != directive.organizationId) {
                throw HttpError.badRequest("Код распространения другой организации");
            }
        }
        directive.codeId = body.getCodeId();
        placeInSeries(directive, directive.type == OrgpolicyType.Directive ? body.getSeriesId() : 0);
    }

    /** Puts the document into one series of its organisation (0: none), at the end if it is new there. */
    private static void placeInSeries(OrgpolicyDirective directive, int seriesId) {
        OrgpolicyCollection target = null;
        if (seriesId != 0) {
            target = collections().require(seriesId);
            if (target.type != OrgpolicyCollectionType.Series || target.organizationId != directive.organizationId) {
                throw HttpError.badRequest("Серия не найдена в организации политики");
            }
        }
        for (OrgpolicyCollection series : collections().where(c -> c.type == OrgpolicyCollectionType.Series)) {
            if (series != target) {
                series.directiveIds.remove(Integer.valueOf(directive.id));
            }
        }
        if (target != null && !target.directiveIds.contains(directive.id)) {
            target.directiveIds.add(directive.id);
        }
    }

    /**
     * Keeps the published state as an Archived copy (a new id, with the confirmations it had) and
     * turns the document itself, which keeps its id, into the next version.
     */
    private static OrgpolicyDirective newVersion(OrgpolicyDirective current) {
        OrgpolicyDirective archived = new OrgpolicyDirective();
        archived.organizationId = current.organizationId;
        archived.creatorTerminalId = current.creatorTerminalId;
        archived.originalId = current.originalId;
        archived.number = current.number;
        archived.title = current.title;
        archived.status = DirectiveStatus.Archived;
        archived.type = current.type;
        archived.from = current.from;
        archived.to = current.to;
        archived.body = current.body;
        archived.created = current.created;
        archived.version = current.version;
        archived.codeId = current.codeId;
        archived.distributedTerminalIds = new ArrayList<>(current.distributedTerminalIds);
        directives().insert(archived);
        for (OrgpolicyRead read : reads().where(r -> r.directiveId == current.id)) {
            read.directiveId = archived.id;
        }
        current.version = directives().where(d -> d.originalId == current.originalId).stream()
                .mapToInt(d -> d.version).max().orElse(current.version) + 1;
        current.status = DirectiveStatus.Draft;
        return current;
    }

    private static void publish(OrgpolicyDirective directive) {
        if (directive.number == 0) {
            directive.number = directives().where(d -> d.organizationId == directive.organizationId && d.type == directive.type)
                    .stream().mapToInt(d -> d.number).max().orElse(0) + 1;
        }
        directive.status = DirectiveStatus.Published;
        directive.distributedTerminalIds = distribution(codes().require(directive.codeId));
    }

    /**
     * Puts one order to read the document (a DirectiveOrder in the mail) into the mail of each
     * position it went to, unless one is still open there; the mail lists and counts it under
     * Policy until the reader confirms reading or the document is cancelled.
     */
    private static void orderToRead(Request request, OrgpolicyDirective directive) {
        Terminal sender = request.terminal();
        for (int terminalId : directive.distributedTerminalIds) {
            if (openOrders(directive.id, terminalId).isEmpty()) {
                Document order = CommunicationHandlers.newDocument(request, sender, DocumentType.DirectiveOrder);
                order.draft = false;
                order.topic = directive.title;
                order.directiveId = directive.id;
                order.recipientId = terminalId;
                order.turnId = terminalId;
                CommunicationHandlers.documents().insert(order);
                CommunicationHandlers.notifySent(order, sender);
            }
        }
    }

    private static List<Document> openOrders(int directiveId) {
        return CommunicationHandlers.documents().where(d -> d.type == DocumentType.DirectiveOrder && !d.archived
                && Objects.equals(d.directiveId, directiveId));
    }

    private static List<Document> openOrders(int directiveId, int terminalId) {
        return openOrders(directiveId).stream().filter(d -> d.turnId == terminalId).toList();
    }

    /** Takes the orders out of their readers' mail. */
    private static void archive(List<Document> orders) {
        for (Document order : orders) {
            order.archived = true;
            CommunicationHandlers.mailUpdated(order);
        }
    }

    /** Sends a published document again by its code's current rules; earlier confirmations are dropped. */
    private Response redistribute(Request request) {
        OrgpolicyDirective directive = directive(request, request.intParam("id"));
        manager(request, directive.organizationId);
        if (directive.status != DirectiveStatus.Published) {
            throw HttpError.badRequest("Разослать можно только действующую политику");
        }
        directive.distributedTerminalIds = distribution(codes().require(directive.codeId));
        for (OrgpolicyRead read : reads().where(r -> r.directiveId == directive.id)) {
            reads().remove(read.id);
        }
        orderToRead(request, directive);
        return Response.ok();
    }

    private Response cancel(Request request) {
        OrgpolicyDirective directive = directive(request, request.intParam("id"));
        manager(request, directive.organizationId);
        if (directive.status != DirectiveStatus.Published) {
            throw HttpError.badRequest("Отменить можно только действующую политику");
        }
        directive.status = DirectiveStatus.Cancelled;
        archive(openOrders(directive.id));
        return Response.ok();
    }

    /**
     * The caller confirms reading a published document as the acting terminal, which it must have
     * been sent to; its order to read leaves the position's mail. The caller's clients get
     * Orgpolicy:OrgpolicyRead with the document id.
     */
    private Response confirmRead(Request request) {
        Terminal terminal = request.terminal();
        User user = request.user();
        OrgpolicyDirective directive = directive(request, request.intParam("id"));
        if (directive.status != DirectiveStatus.Published || !directive.distributedTerminalIds.contains(terminal.id)) {
            throw HttpError.badRequest("Политика не направлялась на этот пост");
        }
        if (reads().first(r -> r.directiveId == directive.id && r.userId == user.id).isEmpty()) {
            OrgpolicyRead read = new OrgpolicyRead();
            read.directiveId = directive.id;
            read.userId = user.id;
            read.terminalId = terminal.id;
            reads().insert(read);
        }
        archive(openOrders(directive.id, terminal.id));
        OrganizationalPolicyReadDto payload = new OrganizationalPolicyReadDto();
        payload.setDocumentId(directive.id);
        Hub.push(ORGPOLICY_READ, payload, user.id);
        return Response.ok();
    }

    private static boolean isRead(int directiveId, int userId) {
        return reads().first(r -> r.directiveId == directiveId && r.userId == userId).isPresent();
    }

    private static User holder(Terminal terminal) {
        return terminal.userId == null ? null : Store.users().get(terminal.userId);
    }

    // endregion

    // region progress

    /** One row per user holding a terminal the document went to: read or not, with those terminals. */
    private Response getDirectiveProgress(Request request) {
        request.terminal();
        OrgpolicyDirective directive = directive(request, request.intParam("id"));
        Map<Integer, List<Terminal>> byUser = new LinkedHashMap<>();
        for (int terminalId : directive.distributedTerminalIds) {
            Terminal terminal = Store.terminals().get(terminalId);
            if (terminal != null && holder(terminal) != null) {
                byUser.computeIfAbsent(terminal.userId, k -> new ArrayList<>()).add(terminal);
            }
        }
        List<PolicyProgressDto> result = new ArrayList<>();
        byUser.forEach((userId, terminals) -> {
            PolicyProgressDto dto = new PolicyProgressDto();
            dto.setFullName(fullName(Store.users().get(userId)));
            dto.setRead(isRead(directive.id, userId));
            dto.setTerminals(terminals.stream().map(OrgpolicyHandlers::toTerminalPolicyProgressDto).collect(Collectors.toList()));
            result.add(dto);
        });
        return Response.json(result);
    }

    /** For each user holding a terminal of the organisation: published documents sent to them and read. */
    private Response getOrganizationUserProgress(Request request) {
        request.terminal();
        Organization organization = organization(request, request.intParam("id"));
        Set<Integer> userIds = Holding.terminals(organization.id).stream()
                .filter(t -> !t.archived && t.userId != null)
                .map(t -> t.userId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        List<PolicyUserProgressDto> result = new ArrayList<>();
        for (int userId : userIds) {
            User user = Store.users().get(userId);
            if (user == null) {
                continue;
            }
            Set<Integer> terminalIds = Holding.roles(userId).stream().map(t -> t.id).collect(Collectors.toSet());
            List<OrgpolicyDirective> sent = directives().where(d -> d.status == DirectiveStatus.Published
                    && d.distributedTerminalIds.stream().anyMatch(terminalIds::contains));
            PolicyUserProgressDto dto = new PolicyUserProgressDto();
            dto.setFullName(fullName(user));
            dto.setTotal(sent.size());
            dto.setRead((int) sent.stream().filter(d -> isRead(d.id, userId)).count());
            result.add(dto);
        }
        return Response.json(result);
    }

    private static List<OrgpolicyDirective> sentTo(Terminal terminal) {
        return directives().where(d -> d.status == DirectiveStatus.Published && d.distributedTerminalIds.contains(terminal.id));
    }

    /** The published documents sent to terminal {id} (older personal folder call). */
    private Response getPersonalFolder(Request request) {
        request.terminal();
        Terminal terminal = Store.terminals().require(request.intParam("id"));
        return Response.json(sentTo(terminal).stream().map(OrgpolicyHandlers::toPreviewDto).collect(Collectors.toList()));
    }

    /**
     * The working folder of terminal {id}: the published documents sent to it, each read or not by
     * its holder, with the counters. The client sends this call without its token, so the
     * terminal in the path alone decides the answer.
     */
    private Response getWorkingFolder(Request request) {
        Terminal terminal = Store.terminals().require(request.intParam("id"));
        List<DirectiveEmployeeDto> items = new ArrayList<>();
        for (OrgpolicyDirective directive : sentTo(terminal)) {
            DirectiveEmployeeDto dto = new DirectiveEmployeeDto();
            dto.setId(directive.id);
            dto.setNumber(directive.number);
            dto.setTitle(directive.title);
            dto.setType(directive.type);
            dto.setFrom(directive.from);
            dto.setRead(terminal.userId != null && isRead(directive.id, terminal.userId));
            items.add(dto);
        }
        EmployeeWorkingFolderDto folder = new EmployeeWorkingFolderDto();
        folder.setDirectives(items);
        folder.setTotalDirectiveCounter(items.size());
        folder.setReadDirectiveCounter((int) items.stream().filter(DirectiveEmployeeDto::isRead).count());
        return Response.json(folder);
    }

    // endregion

    // region collections

    private Response getCollections(Request request) {
        request.terminal();
        Organization organization = organization(request, request.queryInt("organizationId", 0));
        OrgpolicyCollectionType type = request.queryEnum("type", OrgpolicyCollectionType.class);
        return Response.json(collections().where(c -> c.organizationId == organization.id && (type == null || c.type == type))
                .stream().map(OrgpolicyHandlers::toCollectionDto).collect(Collectors.toList()));
    }

    /**
     * Creates (id 0) or renames a series or compilation; a directives list, when sent, becomes its
     * documents in that order (documents of the organisation only; for a series they leave any
     * other series).
     */
    private Response saveCollection(Request request) {
        SaveCollectionRequest body = request.body(SaveCollectionRequest.class);
        if (body.getName() == null || body.getName().isBlank()) {
            throw HttpError.badRequest("Укажите название");
        }
        OrgpolicyCollection collection;
        if (body.getId() == 0) {
            organization(request, body.getOrganizationId());
            manager(request, body.getOrganizationId());
            if (body.getType() == null) {
                throw HttpError.badRequest("Не указан тип подборки");
            }
            collection = new OrgpolicyCollection();
            collection.organizationId = body.getOrganizationId();
            collection.type = body.getType();
            collections().insert(collection);
        } else {
            collection = collections().require(body.getId());
            organization(request, collection.organizationId);
            manager(request, collection.organizationId);
        }
        collection.name = body.getName().trim();
        if (body.getDirectives() != null) {
            List<Integer> ids = new ArrayList<>();
            for (int id : body.getDirectives()) {
                OrgpolicyDirective directive = directives().require(id);
                if (directive.organizationId != collection.organizationId) {
                    throw HttpError.badRequest("Политика другой организации: " + id);
                }
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            if (collection.type == OrgpolicyCollectionType.Series) {
                for (OrgpolicyCollection series : collections().where(c -> c.type == OrgpolicyCollectionType.Series && c != collection)) {
                    series.directiveIds.removeAll(ids);
                }
            }
            collection.directiveIds = ids;
        }
        OrgpolicyCollectionFullDto dto = new OrgpolicyCollectionFullDto();
        dto.setId(collection.id);
        dto.setName(collection.name);
        dto.setType(collection.type);
        dto.setDirectives(new ArrayList<>(collection.directiveIds));
        return Response.json(dto);
    }

    private Response getCollectionDirectives(Request request) {
        request.terminal();
        OrgpolicyCollection collection = collections().require(request.intParam("id"));
        organization(request, collection.organizationId);
        return Response.json(collection.directiveIds.stream()
                .map(id -> directives().get(id))
                .filter(Objects::nonNull)
                .map(OrgpolicyHandlers::toPreviewDto)
                .collect(Collectors.toList()));
    }

    private static OrgpolicyCollectionDto toCollectionDto(OrgpolicyCollection collection) {
        OrgpolicyCollectionDto dto = new OrgpolicyCollectionDto();
        dto.setId(collection.id);
        dto.setName(collection.name);
        dto.setType(collection.type);
        dto.setDirectives(new ArrayList<>(collection.directiveIds));
        return dto;
    }

    private static OrgpolicyCollection seriesOf(OrgpolicyDirective directive) {
        return collections().first(c -> c.type == OrgpolicyCollectionType.Series && c.directiveIds.contains(directive.id)).orElse(null);
    }

    // endregion

    // region DTOs

    private static DirectivePreviewDto toPreviewDto(OrgpolicyDirective directive) {
        DirectivePreviewDto dto = new DirectivePreviewDto();
        dto.setId(directive.id);
        dto.setNumber(directive.number);
        dto.setStatus(directive.status);
        dto.setTitle(directive.title);
        dto.setFrom(directive.from);
        dto.setTo(directive.to);
        dto.setType(directive.type);
        dto.setCreated(directive.created);
        dto.setOrganization(toOrganizationShortDto(Store.organizations().get(directive.organizationId)));
        dto.setCodeId(directive.codeId == 0 ? null : directive.codeId);
        dto.setVersion(directive.version);
        dto.setCreator(toTerminalDirectiveDto(Store.terminals().get(directive.creatorTerminalId)));
        OrgpolicyCollection series = seriesOf(directive);
        if (series != null) {
            dto.setSeries(toCollectionDto(series));
            dto.setOrdinal(series.directiveIds.indexOf(directive.id) + 1);
        }
        return dto;
    }

    private static DirectiveFullDto toFullDto(OrgpolicyDirective directive) {
        DirectiveFullDto dto = new DirectiveFullDto();
        dto.setId(directive.id);
        dto.setOriginalId(directive.originalId);
        dto.setNumber(directive.number);
        dto.setStatus(directive.status);
        dto.setTitle(directive.title);
        dto.setFrom(directive.from);
        dto.setTo(directive.to);
        dto.setType(directive.type);
        dto.setBody(directive.body);
        dto.setCreated(directive.created);
        dto.setOrganization(toOrganizationShortDto(Store.organizations().get(directive.organizationId)));
        dto.setCodeId(directive.codeId == 0 ? null : directive.codeId);
        dto.setVersion(directive.version);
        dto.setCreator(toTerminalDirectiveDto(Store.terminals().get(directive.creatorTerminalId)));
        OrgpolicyCollection series = seriesOf(directive);
        if (series != null) {
            dto.setSeries(toCollectionDto(series));
            dto.setOrdinal(series.directiveIds.indexOf(directive.id) + 1);
        }
        dto.setVersions(directives().where(d -> d.originalId == directive.originalId && d.status != DirectiveStatus.Draft).stream()
                .sorted(Comparator.comparingInt((OrgpolicyDirective d) -> d.version).reversed())
                .map(OrgpolicyHandlers::toVersionDto)
                .collect(Collectors.toList()));
        return dto;
    }

    private static DirectiveVersionDto toVersionDto(OrgpolicyDirective directive) {
        DirectiveVersionDto dto = new DirectiveVersionDto();
        dto.setId(directive.id);
        dto.setNumber(directive.number);
        dto.setTitle(directive.title);
        dto.setStatus(directive.status);
        dto.setType(directive.type);
        dto.setFrom(directive.from);
        dto.setTo(directive.to);
        dto.setCreated(directive.created);
        dto.setVersion(directive.version);
        return dto;
    }

    private static OrganizationShortDto toOrganizationShortDto(Organization organization) {
        if (organization == null) {
            return null;
        }
        OrganizationShortDto dto = new OrganizationShortDto();
        dto.setId(organization.id);
        dto.setName(organization.name);
        return dto;
    }

    private static TerminalDirectiveDto toTerminalDirectiveDto(Terminal terminal) {
        if (terminal == null) {
            return null;
        }
        TerminalDirectiveDto dto = new TerminalDirectiveDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        User user = holder(terminal);
        if (user != null) {
            UserDirectiveDto userDto = new UserDirectiveDto();
            userDto.setId(user.id);
            userDto.setOrganizationId(user.organizationId);
            userDto.setFirstName(user.firstName);
            userDto.setLastName(user.lastName);
            userDto.setMiddleName(user.middleName);
            dto.setUser(userDto);
        }
        return dto;
    }

    private static TerminalPolicyProgressDto toTerminalPolicyProgressDto(Terminal terminal) {
        Organization organization = Store.organizations().get(terminal.organizationId);
        TerminalPolicyProgressDto dto = new TerminalPolicyProgressDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setShortName(terminal.name);
        if (organization != null) {
            dto.setSubUnitName(organization.subUnitName);
            dto.setShortSubUnitName(organization.subUnitName);
            dto.setOrganizationId(organization.id);
            dto.setOrganizationName(organization.name);
        }
        if (terminal.userId != null) {
            UserEmptyDto user = new UserEmptyDto();
            user.setId(terminal.userId);
            dto.setUser(user);
        }
        return dto;
    }

    private static String fullName(User user) {
        return java.util.stream.Stream.of(user.lastName, user.firstName, user.middleName)
                .filter(part -> part != null && !part.isBlank())
                .collect(Collectors.joining(" "));
    }

    // endregion
}
