package com.selnenia.goodmanagement.server.handlers;

import com.google.gson.reflect.TypeToken;
import com.selnenia.goodmanagement.api.contracts.notifications.GoalsChangedNotification;
import com.selnenia.goodmanagement.api.contracts.notifications.ObjectiveChangedNotification;
import com.selnenia.goodmanagement.api.contracts.notifications.StrategyChangedNotification;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveChildDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDetailedDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDocumentDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveEmptyDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveListDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveParentDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveProgramDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.planning.AreaStrategyDto;
import com.selnenia.goodmanagement.api.dto.planning.BlockDto;
import com.selnenia.goodmanagement.api.dto.planning.BlockStrategyDto;
import com.selnenia.goodmanagement.api.dto.planning.IdeaDetailsDto;
import com.selnenia.goodmanagement.api.dto.planning.IdeaStrategyDto;
import com.selnenia.goodmanagement.api.dto.planning.MinusStrategyDto;
import com.selnenia.goodmanagement.api.dto.planning.WeekPlanDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveChildDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalWeekPlanShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserWeekPlanDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.api.requests.planning.EditWeekPlanRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveProgramRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveProgramTaskRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.api.contracts.planning.WeekPlanInfoDto;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.Hub;
import com.selnenia.goodmanagement.server.state.Communication;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.OrgschemeTerminal;
import com.selnenia.goodmanagement.server.state.PlanningBlock;
import com.selnenia.goodmanagement.server.state.PlanningObjective;
import com.selnenia.goodmanagement.server.state.Statistic;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Strategy;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.User;
import com.selnenia.goodmanagement.server.state.WeekPlan;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * planning/...: an organisation's goals, its strategies (description, idea, archive), the programs
 * of a strategy with their tasks (publishing a program hands its tasks to their performers),
 * objectives of a position (by date, by date range, active), and week plans (battle plans).
 * Pushes ObjectiveEdited, Planning:GoalsChanged and Planning:StrategyChanged.
 */
public class PlanningHandlers implements HandlerGroup {
    private static final String OBJECTIVE_EDITED = "ObjectiveEdited";
    private static final String GOALS_CHANGED = "Planning:GoalsChanged";
    private static final String STRATEGY_CHANGED = "Planning:StrategyChanged";

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "planning/org/{organizationId}/goals", this::getGoals);
        router.patch(Router.V2 + "planning/org/{organizationId}/goals", this::saveGoals);

        router.get(Router.V2 + "planning/strategies/org/{id}", this::getStrategies);
        router.post(Router.V2 + "planning/strategies/org/{id}", this::createStrategy);
        router.get(Router.V2 + "planning/strategies/org/{id}/active", this::getActiveStrategy);
        router.get(Router.V2 + "planning/strategies/{id}/programs", this::getStrategyPrograms);
        router.patch(Router.V2 + "planning/strategies/{id}/description", this::editStrategyDescription);
        router.patch(Router.V2 + "planning/strategies/{id}/idea", this::editIdea);
        router.patch(Router.V2 + "planning/strategies/{id}/close", this::closeStrategy);

        router.post(Router.V2 + "planning/programs", this::saveProgram);
        router.delete(Router.V2 + "planning/programs/{id}", this::deleteProgram);
        router.patch(Router.V2 + "planning/programs/{id}/publish", this::publishProgram);
        router.patch(Router.V2 + "planning/programs/{id}/close", this::closeProgram);

        router.post(Router.V2 + "planning/tasks", this::saveTask);

        router.get(Router.V2 + "planning/objectives", this::getObjectivesForTerminal);
        router.get(Router.V2 + "planning/objectives/active", this::getActiveForPerformer);
        router.get(Router.V2 + "planning/objectives/all-active", this::getAllActive);
        router.get(Router.V2 + "planning/objectives/date", this::getByDate);
        router.get(Router.V2 + "planning/objectives/date/active", this::getActiveByDate);
        router.get(Router.V2 + "planning/objectives/daterange", this::getByDateRange);
        router.patch(Router.V2 + "planning/objectives/{id}/deadline", this::changeDeadline);

        router.get(Router.V2 + "planning/terminal/{id}/weekplan", this::getWeekPlan);
        router.put(Router.V2 + "planning/terminal/{id}/weekplan/{planId}", this::editWeekPlan);
    }

    // region access

    private static Organization organization(Request request, int id) {
        request.terminal();
        Organization organization = Store.organizations().require(id);
        if (organization.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Организация %d не найдена", id));
        }
        return organization;
    }

    private static Terminal terminalOfTenant(Request request, int id) {
        Terminal terminal = Store.terminals().require(id);
        Organization organization = Store.organizations().get(terminal.organizationId);
        if (organization == null || organization.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Пост %d не найден", id));
        }
        return terminal;
    }

    private static Strategy strategy(Request request, int id) {
        Strategy strategy = Store.table(Strategy.class).require(id);
        organization(request, strategy.organizationId);
        return strategy;
    }

    private static Strategy openStrategy(Request request, int id) {
        Strategy strategy = strategy(request, id);
        if (strategy.archived) {
            throw HttpError.badRequest("Стратегия закрыта и не может быть изменена");
        }
        return strategy;
    }

    private static PlanningObjective objective(Request request, int id) {
        PlanningObjective objective = PlanningObjective.table().require(id);
        if (objective.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Задача %d не найдена", id));
        }
        return objective;
    }

    private static PlanningObjective program(Request request, int id) {
        PlanningObjective program = objective(request, id);
        if (program.level != TaskLevel.Program) {
            throw HttpError.notFound(String.format("Программа %d не найдена", id));
        }
        return program;
    }

    // endregion

    // region goals

    private Response getGoals(Request request) {
        Organization organization = organization(request, request.intParam("organizationId"));
        return Response.json(blocks(b -> b.organizationId == organization.id && b.strategyId == null).stream()
                .map(PlanningHandlers::toBlockDto).collect(Collectors.toList()));
    }

    private Response saveGoals(Request request) {
        Organization organization = organization(request, request.intParam("organizationId"));
        List<BlockDto> items = request.body(new TypeToken<List<BlockDto>>() { }.getType());
        replaceBlocks(items, organization.id, null, false);
        Hub.pushToTenant(GOALS_CHANGED, build(GoalsChangedNotification.class, "OrganizationId", organization.id), organization.tenantId);
        return Response.ok();
    }

    private static List<PlanningBlock> blocks(Predicate<PlanningBlock> filter) {
        return Store.table(PlanningBlock.class).where(filter).stream()
                .sorted(Comparator.comparing((PlanningBlock b) -> b.order == null ? Integer.MAX_VALUE : b.order).thenComparingInt(b -> b.id))
                .collect(Collectors.toList());
    }

    /**
     * The list replaces the owner's blocks: a block whose id is one of the owner's is updated,
     * others are added, and the owner's blocks left out are removed. A block without order takes
     * its place in the list.
     */
    private static void replaceBlocks(List<BlockDto> items, int organizationId, Integer strategyId, boolean idea) {
        Predicate<PlanningBlock> owner = b -> b.organizationId == organizationId && Objects.equals(b.strategyId, strategyId) && b.idea == idea;
        Set<Integer> kept = new HashSet<>();
        int position = 0;
        for (BlockDto item : items == null ? List.<BlockDto>of() : items) {
            position++;
            if (item == null) {
                continue;
            }
            PlanningBlock block = item.getId() == null ? null : Store.table(PlanningBlock.class).get(item.getId());
            if (block == null || !owner.test(block)) {
                block = new PlanningBlock();
                block.organizationId = organizationId;
                block.strategyId = strategyId;
                block.idea = idea;
                Store.table(PlanningBlock.class).insert(block);
            }
            block.title = item.getTitle();
            block.description = item.getDescription();
            block.type = item.getType();
            block.order = item.getOrder() != null ? item.getOrder() : position;
            kept.add(block.id);
        }
        for (PlanningBlock block : Store.table(PlanningBlock.class).where(owner)) {
            if (!kept.contains(block.id)) {
                Store.table(PlanningBlock.class).remove(block.id);
            }
        }
    }

    private static BlockDto toBlockDto(PlanningBlock block) {
        BlockDto dto = new BlockDto();
        dto.setId(block.id);
        dto.setTitle(block.title);
        dto.setDescription(block.description);
        dto.setType(block.type);
        dto.setOrder(block.order);
        return dto;
    }

    private static BlockStrategyDto toBlockStrategyDto(PlanningBlock block) {
        BlockStrategyDto dto = new BlockStrategyDto();
        dto.setId(block.id);
        dto.setTitle(block.title);
        dto.setDescription(block.description);
        dto.setType(block.type);
        dto.setOrder(block.order);
        return dto;
    }

    private static List<BlockDto> toBlockDtos(List<BlockStrategyDto> items) {
        if (items == null) {
            return null;
        }
        return items.stream().map(x -> {
            if (x == null) {
                return null;
            }
            BlockDto dto = new BlockDto();
            dto.setId(x.getId());
            dto.setTitle(x.getTitle());
            dto.setDescription(x.getDescription());
            dto.setType(x.getType());
            dto.setOrder(x.getOrder());
            return dto;
        }).collect(Collectors.toList());
    }

    // endregion

    // region strategies

    private Response getStrategies(Request request) {
        Organization organization = organization(request, request.intParam("id"));
        return Response.json(Store.table(Strategy.class).where(s -> s.organizationId == organization.id).stream()
                .sorted(Comparator.comparing((Strategy s) -> s.opened).reversed().thenComparing(s -> -s.id))
                .map(PlanningHandlers::toStrategyDto).collect(Collectors.toList()));
    }

    private Response createStrategy(Request request) {
        Organization organization = organization(request, request.intParam("id"));
        if (activeStrategy(organization.id) != null) {
            throw HttpError.badRequest("У организации уже есть действующая стратегия");
        }
        Strategy strategy = new Strategy();
        strategy.organizationId = organization.id;
        strategy.opened = LocalDate.now();
        Store.table(Strategy.class).insert(strategy);
        pushStrategy(strategy);
        return Response.ok();
    }

    private Response getActiveStrategy(Request request) {
        Organization organization = organization(request, request.intParam("id"));
        Strategy strategy = activeStrategy(organization.id);
        return strategy == null ? Response.noContent() : Response.json(toStrategyDetailsDto(strategy));
    }

    private Response editStrategyDescription(Request request) {
        Strategy strategy = openStrategy(request, request.intParam("id"));
        List<BlockDto> items = request.body(new TypeToken<List<BlockDto>>() { }.getType());
        replaceBlocks(items, strategy.organizationId, strategy.id, false);
        pushStrategy(strategy);
        return Response.ok();
    }

    private Response editIdea(Request request) {
        Strategy strategy = openStrategy(request, request.intParam("id"));
        IdeaDetailsDto idea = request.body(IdeaDetailsDto.class);
        if (idea == null) {
            throw HttpError.badRequest("Не указан замысел стратегии");
        }
        strategy.situation = idea.getSituation();
        strategy.why = idea.getWhy();
        strategy.minuses = minuses(idea.getMinuses());
        strategy.areas = new ArrayList<>();
        if (idea.getAreas() != null) {
            for (AreaStrategyDto item : idea.getAreas()) {
                if (item == null) {
                    continue;
                }
                Strategy.Area area = new Strategy.Area();
                area.name = item.getName();
                area.minuses = minuses(item.getMinuses());
                strategy.areas.add(area);
            }
        }
        replaceBlocks(toBlockDtos(idea.getBlocks()), strategy.organizationId, strategy.id, true);
        pushStrategy(strategy);
        return Response.ok();
    }

    private Response closeStrategy(Request request) {
        Strategy strategy = openStrategy(request, request.intParam("id"));
        strategy.archived = true;
        strategy.closed = LocalDate.now();
        pushStrategy(strategy);
        return Response.ok();
    }

    private Response getStrategyPrograms(Request request) {
        Strategy strategy = strategy(request, request.intParam("id"));
        return Response.json(programs(strategy.id).stream().map(PlanningHandlers::toProgramDto).collect(Collectors.toList()));
    }

    private static Strategy activeStrategy(int organizationId) {
        return Store.table(Strategy.class).first(s -> s.organizationId == organizationId && !s.archived).orElse(null);
    }

    private static List<PlanningObjective> programs(int strategyId) {
        return PlanningObjective.table().where(o -> o.level == TaskLevel.Program && o.strategyId != null && o.strategyId == strategyId).stream()
                .sorted(Comparator.comparingInt((PlanningObjective o) -> o.number).thenComparingInt(o -> o.id))
                .collect(Collectors.toList());
    }

    private static void pushStrategy(Strategy strategy) {
        Organization organization = Store.organizations().get(strategy.organizationId);
        Hub.pushToTenant(STRATEGY_CHANGED, build(StrategyChangedNotification.class, "StrategyId", strategy.id), organization.tenantId);
    }

    private static List<String> minuses(List<MinusStrategyDto> items) {
        List<String> result = new ArrayList<>();
        if (items != null) {
            items.stream().filter(Objects::nonNull).forEach(x -> result.add(x.getDescription()));
        }
        return result;
    }

    private static List<MinusStrategyDto> minusDtos(List<String> items) {
        return items.stream().map(x -> {
            MinusStrategyDto dto = new MinusStrategyDto();
            dto.setDescription(x);
            return dto;
        }).collect(Collectors.toList());
    }

    private static StrategyDto toStrategyDto(Strategy strategy) {
        StrategyDto dto = new StrategyDto();
        dto.setId(strategy.id);
        dto.setArchived(strategy.archived);
        dto.setOpened(strategy.opened);
        dto.setClosed(strategy.closed);
        IdeaStrategyDto idea = new IdeaStrategyDto();
        idea.setSituation(strategy.situation);
        idea.setWhy(strategy.why);
        idea.setBlocks(ideaBlocks(strategy));
        dto.setIdea(idea);
        // the archive lists launched programs only: drafts are nobody's work yet
        dto.setObjectives(programs(strategy.id).stream().filter(o -> o.status != TaskStatus.Draft)
                .map(PlanningHandlers::toObjectiveStrategyDto).collect(Collectors.toList()));
        return dto;
    }

    private static ObjectiveStrategyDto toObjectiveStrategyDto(PlanningObjective objective) {
        ObjectiveStrategyDto dto = new ObjectiveStrategyDto();
        dto.setId(objective.id);
        dto.setStrategyId(objective.strategyId);
        dto.setCreatorId(objective.creatorId);
        dto.setParentId(objective.parentId);
        dto.setDocuments(documents(objective));
        dto.setPerformer(terminalShort(objective.performerId));
        dto.setName(objective.name);
        dto.setNumber(String.valueOf(objective.number));
        dto.setDeadline(objective.deadline);
        dto.setLevel(objective.level);
        dto.setStatus(objective.status);
        dto.setType(objective.type);
        dto.setDescription(objective.description);
        dto.setGoal(objective.goal);
        dto.setChildren(tasks(objective).stream().map(PlanningHandlers::toObjectiveStrategyDto).collect(Collectors.toList()));
        return dto;
    }

    private static StrategyDetailsDto toStrategyDetailsDto(Strategy strategy) {
        StrategyDetailsDto dto = new StrategyDetailsDto();
        dto.setId(strategy.id);
        IdeaDetailsDto idea = new IdeaDetailsDto();
        idea.setSituation(strategy.situation);
        idea.setWhy(strategy.why);
        idea.setMinuses(minusDtos(strategy.minuses));
        idea.setAreas(strategy.areas.stream().map(a -> {
            AreaStrategyDto area = new AreaStrategyDto();
            area.setName(a.name);
            area.setMinuses(minusDtos(a.minuses));
            return area;
        }).collect(Collectors.toList()));
        idea.setBlocks(ideaBlocks(strategy));
        dto.setIdea(idea);
        dto.setBlocks(blocks(b -> Objects.equals(b.strategyId, strategy.id) && !b.idea).stream()
                .map(PlanningHandlers::toBlockStrategyDto).collect(Collectors.toList()));
        dto.setObjectives(programs(strategy.id).stream().map(o -> {
            ObjectiveStrategyDetailsDto item = new ObjectiveStrategyDetailsDto();
            item.setId(o.id);
            item.setName(o.name);
            item.setNumber(String.valueOf(o.number));
            item.setDeadline(o.deadline);
            item.setLevel(o.level);
            item.setStatus(o.status);
            item.setDescription(o.description);
            return item;
        }).collect(Collectors.toList()));
        return dto;
    }

    private static List<BlockStrategyDto> ideaBlocks(Strategy strategy) {
        return blocks(b -> Objects.equals(b.strategyId, strategy.id) && b.idea).stream()
                .map(PlanningHandlers::toBlockStrategyDto).collect(Collectors.toList());
    }

    // endregion

    // region programs

    /**
     * Creates (id 0) or edits a program of the strategy with its tasks: a listed task with an id
     * of the program is updated, others are added, and the program's tasks left out are removed.
     * With publish set the program is published after saving.
     */
    private Response saveProgram(Request request) {
        Terminal acting = request.terminal();
        SaveProgramRequest body = request.body(SaveProgramRequest.class);
        if (body == null) {
            throw HttpError.badRequest("Некорректное тело запроса");
        }
        if (body.getName() == null || body.getName().isBlank()) {
            throw HttpError.badRequest("Не указано название программы");
        }
        PlanningObjective program;
        if (body.getId() == 0) {
            Strategy strategy = openStrategy(request, body.getStrategyId());
            program = new PlanningObjective();
            program.tenantId = request.user().tenantId;
            program.strategyId = strategy.id;
            program.creatorId = acting.id;
            program.level = TaskLevel.Program;
            program.status = TaskStatus.Draft;
            program.created = LocalDate.now();
            program.number = programs(strategy.id).stream().mapToInt(o -> o.number).max().orElse(0) + 1;
            PlanningObjective.table().insert(program);
        } else {
            program = program(request, body.getId());
            if (program.status == TaskStatus.Done || program.status == TaskStatus.Cancelled) {
                throw HttpError.badRequest("Программа завершена и не может быть изменена");
            }
        }
        program.name = body.getName();
        program.description = body.getDescription();
        program.goal = body.getGoal();
        program.deadline = body.getDeadline();
        program.performerId = body.getPerformerId() != 0 ? terminalOfTenant(request, body.getPerformerId()).id
                : program.performerId != null ? program.performerId : acting.id;

        Set<Integer> kept = new HashSet<>();
        List<PlanningObjective> changed = new ArrayList<>();
        if (body.getTasks() != null) {
            for (SaveProgramTaskRequest item : body.getTasks()) {
                if (item == null) {
                    continue;
                }
                PlanningObjective task = item.getId() == 0 ? null : PlanningObjective.table().get(item.getId());
                if (task == null || !Objects.equals(task.parentId, program.id)) {
                    task = new PlanningObjective();
                    task.tenantId = program.tenantId;
                    task.strategyId = program.strategyId;
                    task.parentId = program.id;
                    task.creatorId = acting.id;
                    task.level = TaskLevel.ProgramTask;
                    task.created = LocalDate.now();
                    task.status = program.status == TaskStatus.Draft ? TaskStatus.Draft : TaskStatus.Published;
                    PlanningObjective.table().insert(task);
                } else if (item.getStatus() != null && program.status != TaskStatus.Draft) {
                    task.status = item.getStatus();
                }
                task.name = program.name;
                task.performerId = item.getPerformerId() != 0 ? terminalOfTenant(request, item.getPerformerId()).id : null;
                task.number = item.getNumber();
                task.goal = item.getGoal();
                task.deadline = item.getDeadline();
                task.type = item.getType();
                kept.add(task.id);
                changed.add(task);
            }
        }
        for (PlanningObjective task : tasks(program)) {
            if (!kept.contains(task.id)) {
                PlanningObjective.table().remove(task.id);
            }
        }
        if (program.status != TaskStatus.Draft) {
            changed.forEach(PlanningHandlers::pushObjective);
        }
        if (body.isPublish()) {
            publish(program);
        }
        return Response.json(toProgramDto(program));
    }

    private Response publishProgram(Request request) {
        request.terminal();
        PlanningObjective program = program(request, request.intParam("id"));
        return Response.json(publish(program));
    }

    /**
     * A draft program with a deadline, whose every task has a goal, a performer and a deadline,
     * becomes Published and its tasks become objectives of their performers. Gives the ids of the
     * tasks handed out.
     */
    private static List<Integer> publish(PlanningObjective program) {
        if (program.status != TaskStatus.Draft) {
            throw HttpError.badRequest("Программа уже запущена");
        }
        if (program.deadline == null) {
            throw HttpError.badRequest("Не указан срок выполнения программы");
        }
        List<PlanningObjective> tasks = tasks(program);
        for (PlanningObjective task : tasks) {
            if (task.goal == null || task.goal.isBlank()) {
                throw HttpError.badRequest(String.format("Не указана цель задачи %d", task.number));
            }
            if (task.performerId == null) {
                throw HttpError.badRequest(String.format("Не указан исполнитель задачи %d", task.number));
            }
            if (task.deadline == null) {
                throw HttpError.badRequest(String.format("Не указан срок выполнения задачи %d", task.number));
            }
        }
        program.status = TaskStatus.Published;
        pushObjective(program);
        List<Integer> ids = new ArrayList<>();
        for (PlanningObjective task : tasks) {
            task.status = TaskStatus.Published;
            ids.add(task.id);
            pushObjective(task);
        }
        return ids;
    }

    private Response closeProgram(Request request) {
        request.terminal();
        PlanningObjective program = program(request, request.intParam("id"));
        if (program.status == TaskStatus.Draft) {
            throw HttpError.badRequest("Программа не запущена");
        }
        program.status = TaskStatus.Done;
        pushObjective(program);
        return Response.ok();
    }

    private Response deleteProgram(Request request) {
        request.terminal();
        PlanningObjective program = program(request, request.intParam("id"));
        for (PlanningObjective task : tasks(program)) {
            PlanningObjective.table().remove(task.id);
            if (program.status != TaskStatus.Draft) {
                task.status = TaskStatus.Cancelled;
                pushObjective(task);
            }
        }
        PlanningObjective.table().remove(program.id);
        return Response.ok();
    }

    private static List<PlanningObjective> tasks(PlanningObjective program) {
        return PlanningObjective.children(program.id).stream()
                .sorted(Comparator.comparingInt((PlanningObjective o) -> o.number).thenComparingInt(o -> o.id))
                .collect(Collectors.toList());
    }

    private static ObjectiveProgramDto toProgramDto(PlanningObjective program) {
        ObjectiveProgramDto dto = new ObjectiveProgramDto();
        dto.setId(program.id);
        dto.setCreator(terminalShort(program.creatorId));
        dto.setPerformer(terminalShort(program.performerId));
        dto.setName(program.name);
        dto.setNumber(program.number);
        dto.setDeadline(program.deadline);
        dto.setStatus(program.status);
        dto.setDescription(program.description);
        dto.setGoal(program.goal);
        if (program.strategyId != null) {
            dto.setStrategy(build(StrategyEmptyDto.class, "id", program.strategyId));
        }
        dto.setChildren(tasks(program).stream().map(task -> {
            ObjectiveChildDto child = new ObjectiveChildDto();
            child.setId(task.id);
            child.setDocuments(documents(task));
            child.setNumber(task.number);
            child.setDeadline(task.deadline);
            child.setStatus(task.status);
            child.setType(task.type);
            child.setGoal(task.goal);
            Terminal performer = task.performerId == null ? null : Store.terminals().get(task.performerId);
            if (performer != null) {
                TerminalObjectiveChildDto terminal = new TerminalObjectiveChildDto();
                terminal.setId(performer.id);
                terminal.setName(performer.name);
                terminal.setUser(userShort(performer.userId));
                child.setPerformer(terminal);
            }
            return child;
        }).collect(Collectors.toList()));
        return dto;
    }

    // endregion

    // region tasks and objectives

    /**
     * Creates (id 0) or edits a task. A new task needs a goal and a deadline; its creator and
     * performer default to the acting position. Only its creator or performer may edit it.
     */
    private Response saveTask(Request request) {
        Terminal acting = request.terminal();
        SaveTaskRequest body = request.body(SaveTaskRequest.class);
        if (body == null) {
            throw HttpError.badRequest("Некорректное тело запроса");
        }
        if (body.getGoal() == null || body.getGoal().isBlank()) {
            throw HttpError.badRequest("Не указана цель задачи");
        }
        if (body.getDeadline() == null) {
            throw HttpError.badRequest("Не указан срок выполнения задачи");
        }
        if (body.getStartline() != null && body.getStartline().isAfter(body.getDeadline())) {
            throw HttpError.badRequest("Дата начала задачи позже срока выполнения");
        }
        PlanningObjective task;
        if (body.getId() == 0) {
            task = new PlanningObjective();
            task.tenantId = request.user().tenantId;
            task.creatorId = body.getCreatorId() != null && body.getCreatorId() != 0 ? terminalOfTenant(request, body.getCreatorId()).id : acting.id;
            task.performerId = body.getPerformerId() != null && body.getPerformerId() != 0 ? terminalOfTenant(request, body.getPerformerId()).id : task.creatorId;
            task.level = body.getLevel() != null ? body.getLevel() : TaskLevel.PersonalTask;
            // the request carries no name: the task is named by its goal, as an order's task is by the order's topic
            task.name = body.getGoal();
            task.created = LocalDate.now();
            PlanningObjective.table().insert(task);
        } else {
            task = objective(request, body.getId());
            if (task.creatorId != acting.id && !Objects.equals(task.performerId, acting.id)) {
                throw HttpError.forbidden("Задачу может изменить только её автор или исполнитель");
            }
            if (body.getLevel() != null && task.level != TaskLevel.Program && task.level != TaskLevel.ProgramTask) {
                task.level = body.getLevel();
            }
        }
        task.goal = body.getGoal();
        task.deadline = body.getDeadline();
        if (body.getStartline() != null) {
            task.startline = body.getStartline();
        }
        task.status = body.getStatus() != null ? body.getStatus() : task.status != null ? task.status : TaskStatus.Published;
        pushObjective(task);
        return Response.json(task.id);
    }

    private Response changeDeadline(Request request) {
        Terminal acting = request.terminal();
        PlanningObjective objective = objective(request, request.intParam("id"));
        LocalDate deadline = request.body(LocalDate.class);
        if (deadline == null) {
            throw HttpError.badRequest("Не указан срок выполнения");
        }
        PlanningObjective program = objective.parentId == null ? null : PlanningObjective.table().get(objective.parentId);
        boolean owner = objective.creatorId == acting.id || (program != null && (program.creatorId == acting.id || Objects.equals(program.performerId, acting.id)));
        if (!owner) {
            throw HttpError.forbidden("Срок может изменить только автор задачи");
        }
        if (objective.startline != null && deadline.isBefore(objective.startline)) {
            throw HttpError.badRequest("Срок выполнения раньше даты начала задачи");
        }
        objective.deadline = deadline;
        if (objective.status != TaskStatus.Draft) {
            pushObjective(objective);
        }
        return Response.ok();
    }

    private Response getObjectivesForTerminal(Request request) {
        request.terminal();
        Integer terminalId = request.queryInt("terminalId");
        if (terminalId == null) {
            throw HttpError.badRequest("Не указан пост (terminalId)");
        }
        Terminal terminal = terminalOfTenant(request, terminalId);
        boolean active = request.queryBool("active", false);
        return Response.json(objectivesOf(terminal.id, o -> !active || o.isActive()).stream()
                .map(PlanningHandlers::toListDto).collect(Collectors.toList()));
    }

    private Response getActiveForPerformer(Request request) {
        Terminal acting = request.terminal();
        return Response.json(objectivesOf(acting.id, PlanningObjective::isActive).stream()
                .map(PlanningHandlers::toDetailedDto).collect(Collectors.toList()));
    }

    private Response getAllActive(Request request) {
        Terminal acting = request.terminal();
        return Response.json(objectivesOf(acting.id, PlanningObjective::isActive).stream()
                .map(PlanningHandlers::toListDto).collect(Collectors.toList()));
    }

    /** Objectives of TerminalId worked on that Date (from startline to deadline); all without Date. */
    private Response getByDate(Request request) {
        Terminal terminal = queriedTerminal(request);
        LocalDate date = request.queryDate("Date");
        return Response.json(objectivesOf(terminal.id, o -> date == null || o.overlaps(date, date)).stream()
                .map(PlanningHandlers::toListDto).collect(Collectors.toList()));
    }

    /** Objectives of TerminalId worked on within [From, To]; a missing bound is open. */
    private Response getByDateRange(Request request) {
        Terminal terminal = queriedTerminal(request);
        LocalDate from = request.queryDate("From");
        LocalDate to = request.queryDate("To");
        if (from != null && to != null && to.isBefore(from)) {
            throw HttpError.badRequest("Конец периода раньше его начала");
        }
        return Response.json(objectivesOf(terminal.id, o -> o.overlaps(from, to)).stream()
                .map(PlanningHandlers::toListDto).collect(Collectors.toList()));
    }

    /** Active objectives of TerminalId not yet due before Date, by start, one page (from 1) of take. */
    private Response getActiveByDate(Request request) {
        Terminal terminal = queriedTerminal(request);
        LocalDate date = request.queryDate("Date");
        int page = Math.max(1, request.queryInt("page", 1));
        int take = Math.max(1, request.queryInt("take", 20));
        return Response.json(objectivesOf(terminal.id, o -> o.isActive() && (date == null || o.overlaps(date, null))).stream()
                .skip((long) (page - 1) * take).limit(take)
                .map(PlanningHandlers::toDetailedDto).collect(Collectors.toList()));
    }

    private static Terminal queriedTerminal(Request request) {
        Terminal acting = request.terminal();
        Integer terminalId = request.queryInt("TerminalId");
        return terminalId == null ? acting : terminalOfTenant(request, terminalId);
    }

    /** Objectives a position performs (drafts left out), by start then deadline. */
    private static List<PlanningObjective> objectivesOf(int terminalId, Predicate<PlanningObjective> filter) {
        return PlanningObjective.table().where(o -> o.performerId != null && o.performerId == terminalId
                        && o.status != TaskStatus.Draft && filter.test(o)).stream()
                .sorted(Comparator.comparing(PlanningObjective::firstDay, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparing(o -> o.deadline, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparingInt(o -> o.id))
                .collect(Collectors.toList());
    }

    private static ObjectiveListDto toListDto(PlanningObjective objective) {
        ObjectiveListDto dto = new ObjectiveListDto();
        dto.setId(objective.id);
        dto.setDocuments(documents(objective));
        dto.setCreator(build(TerminalEmptyDto.class, "id", objective.creatorId));
        if (objective.performerId != null) {
            dto.setPerformer(build(TerminalEmptyDto.class, "id", objective.performerId));
        }
        dto.setName(objective.name);
        dto.setDeadline(objective.deadline);
        dto.setLevel(objective.level);
        dto.setStatus(objective.status);
        dto.setGoal(objective.goal);
        PlanningObjective parent = objective.parentId == null ? null : PlanningObjective.table().get(objective.parentId);
        if (parent != null) {
            ObjectiveDocumentDto item = new ObjectiveDocumentDto();
            item.setId(parent.id);
            item.setName(parent.name);
            item.setDeadline(parent.deadline);
            item.setLevel(parent.level);
            item.setStatus(parent.status);
            item.setGoal(parent.goal);
            dto.setParent(item);
        }
        return dto;
    }

    private static ObjectiveDetailedDto toDetailedDto(PlanningObjective objective) {
        ObjectiveDetailedDto dto = new ObjectiveDetailedDto();
        dto.setId(objective.id);
        dto.setDocuments(documents(objective));
        dto.setCreator(terminalObjectiveShort(objective.creatorId));
        dto.setName(objective.name);
        dto.setNumber(objective.number);
        dto.setDeadline(objective.deadline);
        dto.setLevel(objective.level);
        dto.setStatus(objective.status);
        dto.setGoal(objective.goal);
        PlanningObjective parent = objective.parentId == null ? null : PlanningObjective.table().get(objective.parentId);
        if (parent != null) {
            ObjectiveParentDto item = new ObjectiveParentDto();
            item.setId(parent.id);
            item.setName(parent.name);
            item.setNumber(parent.number);
            item.setLevel(parent.level);
            item.setPerformer(terminalObjectiveShort(parent.performerId));
            dto.setParent(item);
        }
        return dto;
    }

    /** Documents (orders, reports...) of the communication part that refer to the objective. */
    private static Map<Integer, DocumentType> documents(PlanningObjective objective) {
        Map<Integer, DocumentType> result = new LinkedHashMap<>();
        for (Communication.Document document : Store.table(Communication.Document.class)
                .where(d -> !d.draft && d.objectiveId != null && d.objectiveId == objective.id)) {
            result.put(document.id, document.type);
        }
        return result;
    }

    /** ObjectiveEdited to the user holding the objective's performer position (its dashboard lists it). */
    static void pushObjective(PlanningObjective objective) {
        ObjectiveChangedNotification notification = new ObjectiveChangedNotification();
        notification.setId(objective.id);
        notification.setDocuments(documents(objective));
        notification.setStatus(objective.status);
        notification.setName(objective.name);
        notification.setGoal(objective.goal);
        notification.setPerformerId(objective.performerId);
        notification.setCreatorId(objective.creatorId);
        notification.setDeadline(objective.deadline);
        notification.setTaskLevel(objective.level);
        Terminal performer = objective.performerId == null ? null : Store.terminals().get(objective.performerId);
        if (performer != null && performer.userId != null) {
            Hub.push(OBJECTIVE_EDITED, notification, performer.userId);
        }
    }

    // endregion

    // region week plans

    /**
     * The plan of the week holding date (this week without a date) of a terminal, or of an
     * organisation with organization=true. A week without a plan gets one, set up like the
     * owner's latest earlier plan, else with the terminal (the organisation's head) alone.
     */
    private Response getWeekPlan(Request request) {
        request.terminal();
        boolean forOrganization = request.queryBool("organization", false);
        int ownerId = request.intParam("id");
        int responsibleId;
        if (forOrganization) {
            Organization organization = organization(request, ownerId);
            if (organization.headTerminalId == 0) {
                throw HttpError.badRequest("У организации не указан руководящий пост");
            }
            responsibleId = organization.headTerminalId;
        } else {
            responsibleId = terminalOfTenant(request, ownerId).id;
        }
        LocalDate date = request.queryDate("date");
        LocalDate from = (date == null ? LocalDate.now() : date).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        WeekPlan plan = Store.table(WeekPlan.class)
                .first(p -> p.organization == forOrganization && p.ownerId == ownerId && p.from.equals(from)).orElse(null);
        if (plan == null) {
            WeekPlan previous = Store.table(WeekPlan.class)
                    .where(p -> p.organization == forOrganization && p.ownerId == ownerId && p.from.isBefore(from)).stream()
                    .max(Comparator.comparing(p -> p.from)).orElse(null);
            plan = new WeekPlan();
            plan.organization = forOrganization;
            plan.ownerId = ownerId;
            plan.from = from;
            plan.to = from.plusDays(6);
            plan.responsibleId = previous != null ? previous.responsibleId : responsibleId;
            if (previous != null) {
                plan.statistics = new ArrayList<>(previous.statistics);
                for (WeekPlan.Child item : previous.children) {
                    WeekPlan.Child child = new WeekPlan.Child();
                    child.terminalId = item.terminalId;
                    child.statistics = new ArrayList<>(item.statistics);
                    child.order = item.order;
                    plan.children.add(child);
                }
            }
            Store.table(WeekPlan.class).insert(plan);
        }
        return Response.json(toWeekPlanDto(plan));
    }

    private Response editWeekPlan(Request request) {
        request.terminal();
        WeekPlan plan = Store.table(WeekPlan.class).require(request.intParam("planId"));
        if (plan.organization) {
            organization(request, plan.ownerId);
        } else {
            terminalOfTenant(request, plan.ownerId);
        }
        EditWeekPlanRequest body = request.body(EditWeekPlanRequest.class);
        if (body == null) {
            throw HttpError.badRequest("Некорректное тело запроса");
        }
        if (body.getResponsibleId() != 0) {
            plan.responsibleId = terminalOfTenant(request, body.getResponsibleId()).id;
        }
        plan.statistics = body.getStatistics() == null ? new ArrayList<>() : body.getStatistics().stream()
                .filter(Objects::nonNull).filter(x -> x != 0).distinct().collect(Collectors.toList());
        plan.children = new ArrayList<>();
        if (body.getChildren() != null) {
            int position = 0;
            for (WeekPlanInfoDto item : body.getChildren()) {
                position++;
                if (item == null || item.getTerminalId() == 0) {
                    continue;
                }
                WeekPlan.Child child = new WeekPlan.Child();
                child.terminalId = terminalOfTenant(request, item.getTerminalId()).id;
                child.statistics = item.getStatistics() == null ? new ArrayList<>() : item.getStatistics().stream()
                        .filter(Objects::nonNull).filter(x -> x != 0).distinct().collect(Collectors.toList());
                child.order = item.getOrder() != null ? item.getOrder() : position;
                plan.children.add(child);
            }
            plan.children.sort(Comparator.comparingInt(c -> c.order));
        }
        return Response.json(toWeekPlanDto(plan));
    }

    private static WeekPlanDto toWeekPlanDto(WeekPlan plan) {
        WeekPlanDto dto = new WeekPlanDto();
        dto.setId(plan.id);
        dto.setFrom(plan.from);
        dto.setTo(plan.to);
        Terminal responsible = Store.terminals().get(plan.responsibleId);
        if (responsible != null) {
            TerminalWeekPlanShortDto item = new TerminalWeekPlanShortDto();
            item.setId(responsible.id);
            item.setName(responsible.name);
            item.setSubUnitName(subUnitName(responsible));
            item.setUser(userWeekPlan(responsible.userId));
            dto.setResponsible(item);
        }
        TerminalWeekPlanDto terminal = terminalWeekPlan(plan.organization ? plan.responsibleId : plan.ownerId, plan.statistics, plan);
        if (terminal != null) {
            terminal.setChildren(plan.children.stream().map(c -> terminalWeekPlan(c.terminalId, c.statistics, plan))
                    .filter(Objects::nonNull).collect(Collectors.toList()));
        }
        dto.setTerminal(terminal);
        return dto;
    }

    private static TerminalWeekPlanDto terminalWeekPlan(int terminalId, List<Integer> statistics, WeekPlan plan) {
        Terminal terminal = Store.terminals().get(terminalId);
        if (terminal == null) {
            return null;
        }
        TerminalWeekPlanDto dto = new TerminalWeekPlanDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setSubUnitName(subUnitName(terminal));
        dto.setUser(userWeekPlan(terminal.userId));
        dto.setChildren(new ArrayList<>());
        dto.setStatistics(statistics.stream().map(id -> Store.table(Statistic.class).get(id)).filter(Objects::nonNull).map(s -> {
            StatisticWeekPlanDto item = new StatisticWeekPlanDto();
            item.setId(s.id);
            item.setName(s.name);
            item.setReversed(s.reversed);
            item.setCreated(s.created);
            item.setWeekly(new ArrayList<>());
            return item;
        }).collect(Collectors.toList()));
        dto.setObjectives(objectivesOf(terminal.id, o -> o.overlaps(plan.from, plan.to)).stream().map(o -> {
            ObjectiveWeekPlanDto item = new ObjectiveWeekPlanDto();
            item.setId(o.id);
            item.setDocuments(documents(o));
            item.setCreator(build(TerminalEmptyDto.class, "id", o.creatorId));
            item.setPerformer(build(TerminalEmptyDto.class, "id", o.performerId));
            item.setName(o.name);
            item.setDeadline(o.deadline);
            item.setLevel(o.level);
            item.setStatus(o.status);
            item.setGoal(o.goal);
            if (o.parentId != null) {
                item.setParent(build(ObjectiveEmptyDto.class, "id", o.parentId));
            }
            return item;
        }).collect(Collectors.toList()));
        return dto;
    }

    // endregion

    // region terminals and users

    /** The terminal's sub-unit as the organisation chart holds it (null when never set). */
    private static String subUnitName(Terminal terminal) {
        OrgschemeTerminal chart = Store.table(OrgschemeTerminal.class).get(terminal.id);
        return chart == null ? null : chart.subUnitName;
    }

    private static TerminalShortDto terminalShort(Integer terminalId) {
        Terminal terminal = terminalId == null ? null : Store.terminals().get(terminalId);
        if (terminal == null) {
            return null;
        }
        TerminalShortDto dto = new TerminalShortDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        return dto;
    }

    private static TerminalObjectiveShortDto terminalObjectiveShort(Integer terminalId) {
        Terminal terminal = terminalId == null ? null : Store.terminals().get(terminalId);
        if (terminal == null) {
            return null;
        }
        TerminalObjectiveShortDto dto = new TerminalObjectiveShortDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setUser(userShort(terminal.userId));
        Organization organization = Store.organizations().get(terminal.organizationId);
        if (organization != null) {
            OrganizationShortDto item = new OrganizationShortDto();
            item.setId(organization.id);
            item.setName(organization.name);
            dto.setOrganization(item);
        }
        return dto;
    }

    private static UserShortDto userShort(Integer userId) {
        User user = userId == null ? null : Store.users().get(userId);
        if (user == null) {
            return null;
        }
        UserShortDto dto = new UserShortDto();
        dto.setId(user.id);
        dto.setFirstName(user.firstName);
        dto.setLastName(user.lastName);
        dto.setMiddleName(user.middleName);
        return dto;
    }

    private static UserWeekPlanDto userWeekPlan(Integer userId) {
        User user = userId == null ? null : Store.users().get(userId);
        if (user == null) {
            return null;
        }
        UserWeekPlanDto dto = new UserWeekPlanDto();
        dto.setId(user.id);
        dto.setFirstName(user.firstName);
        dto.setLastName(user.lastName);
        dto.setMiddleName(user.middleName);
        return dto;
    }

    private static <T> T build(Class<T> type, Object... namesAndValues) {
        return com.selnenia.goodmanagement.server.Json.build(type, namesAndValues);
    }

    // endregion
}
