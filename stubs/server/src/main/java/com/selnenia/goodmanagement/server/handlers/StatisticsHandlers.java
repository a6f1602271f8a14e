package com.selnenia.goodmanagement.server.handlers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.selnenia.goodmanagement.api.contracts.statistics.StatisticsDataDtoOld;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationStatisticDto;
import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsStatisticsDto;
import com.selnenia.goodmanagement.api.dto.statistic.QuotaAndActualDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDataDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticOrganizationDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticResponsibleDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticSaveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalStatisticDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.StatisticType;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.api.requests.statistics.EditStatisticWeekRequest;
import com.selnenia.goodmanagement.api.requests.statistics.SaveStatisticRequest;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.Hub;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.Statistic;
import com.selnenia.goodmanagement.server.state.StatisticWeek;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.User;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server): statistics (statistics/...).
 * An organisation's statistics and a position's, one statistic with its weeks, the weeks of a date
 * range, daily and weekly entry, the range total and the organisation's information centre (ICO).
 * Changes are pushed as OnStatisticsChanged, Statistics:WeeklyChanged and Statistics:DailyChanged.
 *
 * Weeks end on the organisation's end-of-week day, from its settings (SettingsHandlers; Thursday
 * until changed). A week's days go Sunday (0) to Saturday (6), as the client maps them.
 */
public class StatisticsHandlers implements HandlerGroup {

    /** Weeks sent when the caller names no count: a year, as many as the summary shows. */
    static final int DEFAULT_WEEKS = 52;

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "statistics/org/{id}", this::getOrganizationStatistics);
        router.post(Router.V2 + "statistics/org/{organizationId}", this::saveStatistic);
        router.patch(Router.V2 + "statistics/org/{organizationId}/ico", this::saveIco);
        router.get(Router.V2 + "statistics/responsible/{id}", this::getTerminalStatistics);
        router.get(Router.V2 + "statistics/{id}", this::getStatistic);
        router.get(Router.V2 + "statistics/{id}/data", this::getStatisticData);
        router.get(Router.V2 + "statistics/{id}/week-range-summary", this::getQuotaAndActualForRange);
        router.post(Router.V2 + "statistics/{id}/weeks/{weekend}/daily", this::editStatisticWeek);
        router.put(Router.V2 + "statistics/{id}/weeks/{weekend}/weekly", this::editStatisticWeekSummary);
    }

    // region handlers

    /** The organisation with its statistic settings and every statistic, each with its last year of weeks. */
    private Response getOrganizationStatistics(Request request) {
        request.terminal();
        Organization organization = organization(request, request.intParam("id"));
        LocalDate to = currentWeekEnd(organization.id);
        LocalDate from = to.minusWeeks(DEFAULT_WEEKS - 1);

        OrganizationSettingsStatisticsDto settings = new OrganizationSettingsStatisticsDto();
        settings.setTerminalId(organization.headTerminalId == 0 ? null : organization.headTerminalId);
        settings.setEndOfWeekDay(endOfWeek(organization.id));

        OrganizationStatisticDto dto = new OrganizationStatisticDto();
        dto.setId(organization.id);
        dto.setName(organization.name);
        dto.setSettings(settings);
        dto.setStatistics(statistics(s -> s.organizationId == organization.id).stream()
                .map(s -> toOrganizationDto(s, from, to))
                .collect(Collectors.toList()));
        return Response.json(dto);
    }

    /** The statistics a terminal answers for, each with its last year of weeks and their days. */
    private Response getTerminalStatistics(Request request) {
        User user = request.user();
        request.terminal();
        Terminal terminal = Store.terminals().require(request.intParam("id"));
        organization(request, terminal.organizationId);
        return Response.json(statistics(s -> s.tenantId == user.tenantId && s.responsibleId == terminal.id).stream()
                .map(s -> toResponsibleDto(s, currentWeekEnd(s.organizationId).minusWeeks(DEFAULT_WEEKS - 1), currentWeekEnd(s.organizationId)))
                .collect(Collectors.toList()));
    }

    /** One statistic with its last `weeks` weeks (a year when not given) up to the current week. */
    private Response getStatistic(Request request) {
        request.terminal();
        Statistic statistic = statistic(request);
        int weeks = request.queryInt("weeks", DEFAULT_WEEKS);
        if (weeks < 1) {
            throw HttpError.badRequest("Количество недель должно быть больше нуля");
        }
        LocalDate to = currentWeekEnd(statistic.organizationId);
        return Response.json(toDto(statistic, to.minusWeeks(weeks - 1), to));
    }

    /** The weeks whose week end falls between from and to (both included). */
    private Response getStatisticData(Request request) {
        request.terminal();
        Statistic statistic = statistic(request);
        LocalDate[] range = range(request);
        return Response.json(weekly(statistic, range[0], range[1]));
    }

    /** Quota and actual over the weeks ending between from and to, combined by the statistic's type. */
    private Response getQuotaAndActualForRange(Request request) {
        request.terminal();
        Statistic statistic = statistic(request);
        LocalDate[] range = range(request);
        return Response.json(rangeTotal(statistic, range[0], range[1]));
    }

    /**
     * Enters (or creates) a week with its seven days. The week's totals are the days' sum, or their
     * mean over seven days for an averaged statistic; a custom statistic keeps the totals sent.
     */
    private Response editStatisticWeek(Request request) {
        Terminal acting = request.terminal();
        Statistic statistic = statistic(request);
        LocalDate weekEnd = weekEnd(request, statistic);
        EditStatisticWeekRequest body = request.body(EditStatisticWeekRequest.class);
        StatisticsDataDtoOld data = body == null ? null : body.getData();
        if (data == null || data.getActual() == null || data.getQuota() == null
                || data.getActual().size() != 7 || data.getQuota().size() != 7) {
            throw HttpError.badRequest("Данные недели должны содержать семь дней");
        }

        StatisticWeek week = statistic.weeks.computeIfAbsent(weekEnd, d -> new StatisticWeek());
        for (int i = 0; i < 7; i++) {
            week.dailyActual[i] = data.getActual().get(i);
            week.dailyQuota[i] = data.getQuota().get(i);
        }
        if (statistic.type == StatisticType.Custom) {
            week.actual = body.getSumActual();
            week.quota = body.getSumQuota();
        } else {
            week.actual = weekTotal(statistic.type, week.dailyActual);
            week.quota = weekTotal(statistic.type, week.dailyQuota);
        }

        push("Statistics:DailyChanged", statistic, acting);
        return Response.json(days(weekEnd, week));
    }

    /** Sets a week's actual total from the summary, creating the week when it was not entered. */
    private Response editStatisticWeekSummary(Request request) {
        Terminal acting = request.terminal();
        Statistic statistic = statistic(request);
        LocalDate weekEnd = weekEnd(request, statistic);
        JsonElement body = request.body(JsonElement.class);
        if (body == null || !body.isJsonPrimitive() || !((JsonPrimitive) body).isNumber()) {
            throw HttpError.badRequest("Значение недели должно быть числом");
        }

        statistic.weeks.computeIfAbsent(weekEnd, d -> new StatisticWeek()).actual = body.getAsDouble();

        push("Statistics:WeeklyChanged", statistic, acting);
        return Response.ok();
    }

    /** Creates a statistic (id 0) or edits one of the organisation's. */
    private Response saveStatistic(Request request) {
        Terminal acting = request.terminal();
        Organization organization = organization(request, request.intParam("organizationId"));
        SaveStatisticRequest body = request.body(SaveStatisticRequest.class);
        if (body == null || body.getName() == null || body.getName().isBlank()) {
            throw HttpError.badRequest("Укажите название статистики");
        }
        Terminal responsible = Store.terminals().get(body.getResponsibleId());
        if (responsible == null || responsible.organizationId != organization.id) {
            throw HttpError.badRequest("Укажите ответственного за статистику");
        }

        Statistic statistic;
        Set<Integer> notified = new LinkedHashSet<>();
        if (body.getId() == 0) {
            statistic = new Statistic();
            statistic.tenantId = organization.tenantId;
            statistic.organizationId = organization.id;
            statistic.creatorId = acting.id;
            statistic.created = body.getCreated() != null ? body.getCreated() : LocalDate.now();
            Store.table(Statistic.class).insert(statistic);
        } else {
            statistic = Store.table(Statistic.class).require(body.getId());
            if (statistic.organizationId != organization.id) {
                throw HttpError.notFound(String.format("Статистика %d не найдена", body.getId()));
            }
            notified.add(statistic.responsibleId);
            if (body.getCreated() != null) {
                statistic.created = body.getCreated();
            }
        }
        statistic.name = body.getName().trim();
        statistic.description = body.getDescription();
        statistic.type = body.getType() != null ? body.getType() : StatisticType.Cumulative;
        statistic.status = body.getStatus() != null ? body.getStatus() : StatisticStatus.Active;
        statistic.responsibleId = responsible.id;
        statistic.minOy = body.getMinOy();
        statistic.maxOy = body.getMaxOy();
        statistic.reversed = body.isReversed();
        statistic.responsibleCanEditQuota = body.isResponsibleCanEditQuota();

        notified.add(statistic.responsibleId);
        push("OnStatisticsChanged", statistic, acting, notified);
        return Response.json(toSaveDto(statistic));
    }

    /** The statistics on the organisation's information centre, in the order given; the rest leave it. */
    private Response saveIco(Request request) {
        request.terminal();
        Organization organization = organization(request, request.intParam("organizationId"));
        int[] ids = request.body(int[].class);
        if (ids == null) {
            throw HttpError.badRequest("Не указаны статистики ИЦО");
        }
        List<Statistic> own = statistics(s -> s.organizationId == organization.id);
        Map<Integer, Statistic> byId = own.stream().collect(Collectors.toMap(s -> s.id, s -> s));
        for (int id : ids) {
            if (!byId.containsKey(id)) {
                throw HttpError.badRequest(String.format("Статистика %d не принадлежит организации", id));
            }
        }
        for (Statistic statistic : own) {
            statistic.ico = false;
            statistic.icoOrdinal = null;
        }
        for (int i = 0; i < ids.length; i++) {
            Statistic statistic = byId.get(ids[i]);
            statistic.ico = true;
            statistic.icoOrdinal = i + 1;
        }
        return Response.ok();
    }

    // endregion

    // region rules

    /** The organisation's end-of-week day, from its settings. */
    static WeekDay endOfWeek(int organizationId) {
        return WeekDay.valueOf(SettingsHandlers.settings(Store.organizations().require(organizationId)).endOfWeekDay);
    }

    /** The end of the organisation's week holding today (today itself when it is the end-of-week day). */
    static LocalDate currentWeekEnd(int organizationId) {
        return LocalDate.now().with(TemporalAdjusters.nextOrSame(WeekDay.convertToDayOfWeek(endOfWeek(organizationId))));
    }

    /** Cumulative and custom weeks add up their days; an averaged week is the mean over seven days, to two decimals. */
    static Double weekTotal(StatisticType type, Double[] days) {
        double sum = 0;
        for (Double day : days) {
            if (day != null) {
                sum += day;
            }
        }
        return type == StatisticType.Averaged ? Math.round(sum / 7.0 * 100) / 100.0 : sum;
    }

    /**
     * The range total: sums of quota and actual over the weeks ending in [from, to], or their means
     * for an averaged statistic. Weeks with no value are left out; a side with no value stays null.
     */
    static QuotaAndActualDto rangeTotal(Statistic statistic, LocalDate from, LocalDate to) {
        List<StatisticWeek> weeks = new ArrayList<>(statistic.weeks.subMap(from, true, to, true).values());
        QuotaAndActualDto dto = new QuotaAndActualDto();
        dto.setQuota(combine(statistic.type, weeks.stream().map(w -> w.quota).filter(Objects::nonNull).collect(Collectors.toList())));
        dto.setActual(combine(statistic.type, weeks.stream().map(w -> w.actual).filter(Objects::nonNull).collect(Collectors.toList())));
        return dto;
    }

    private static Double combine(StatisticType type, List<Double> values) {
        if (values.isEmpty()) {
            return null;
        }
        double sum = values.stream().mapToDouble(Double::doubleValue).sum();
        return type == StatisticType.Averaged ? Math.round(sum / values.size() * 100) / 100.0 : sum;
    }

    /** The weeks of the statistic ending in [from, to], oldest first: labels, actual and quota side by side. */
    static StatisticDataDto weekly(Statistic statistic, LocalDate from, LocalDate to) {
        StatisticDataDto dto = new StatisticDataDto();
        dto.setLabels(new ArrayList<>());
        dto.setActual(new ArrayList<>());
        dto.setQuota(new ArrayList<>());
        statistic.weeks.subMap(from, true, to, true).forEach((weekEnd, week) -> {
            dto.getLabels().add(weekEnd);
            dto.getActual().add(week.actual);
            dto.getQuota().add(week.quota);
        });
        return dto;
    }

    /** The days of the same weeks as weekly(), seven per week, Sunday first, each labelled with its date. */
    static StatisticDataDto daily(Statistic statistic, LocalDate from, LocalDate to) {
        StatisticDataDto dto = new StatisticDataDto();
        dto.setLabels(new ArrayList<>());
        dto.setActual(new ArrayList<>());
        dto.setQuota(new ArrayList<>());
        statistic.weeks.subMap(from, true, to, true).forEach((weekEnd, week) -> {
            StatisticDataDto days = days(weekEnd, week);
            dto.getLabels().addAll(days.getLabels());
            dto.getActual().addAll(days.getActual());
            dto.getQuota().addAll(days.getQuota());
        });
        return dto;
    }

    /** One week's seven days, Sunday (0) to Saturday (6), each with its date within the week. */
    static StatisticDataDto days(LocalDate weekEnd, StatisticWeek week) {
        StatisticDataDto dto = new StatisticDataDto();
        dto.setLabels(new ArrayList<>());
        dto.setActual(new ArrayList<>());
        dto.setQuota(new ArrayList<>());
        LocalDate weekStart = weekEnd.minusDays(6);
        for (int i = 0; i < 7; i++) {
            DayOfWeek day = i == 0 ? DayOfWeek.SUNDAY : DayOfWeek.of(i);
            dto.getLabels().add(weekStart.with(TemporalAdjusters.nextOrSame(day)));
            dto.getActual().add(week.dailyActual[i]);
            dto.getQuota().add(week.dailyQuota[i]);
        }
        return dto;
    }

    // endregion

    // region lookups

    private static List<Statistic> statistics(java.util.function.Predicate<Statistic> filter) {
        return Store.table(Statistic.class).where(filter).stream()
                .sorted(Comparator.comparingInt(s -> s.id))
                .collect(Collectors.toList());
    }

    /** The organisation, 404 when it is not in the caller's holding. */
    private static Organization organization(Request request, int id) {
        Organization organization = Store.organizations().require(id);
        if (organization.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Организация %d не найдена", id));
        }
        return organization;
    }

    /** The {id} statistic, 404 when it is not in the caller's holding. */
    private static Statistic statistic(Request request) {
        Statistic statistic = Store.table(Statistic.class).require(request.intParam("id"));
        if (statistic.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Статистика %d не найдена", statistic.id));
        }
        return statistic;
    }

    /** The {weekend} of the path, which must fall on the statistic's organisation's end-of-week day. */
    private static LocalDate weekEnd(Request request, Statistic statistic) {
        LocalDate weekEnd = request.dateParam("weekend");
        if (weekEnd.getDayOfWeek() != WeekDay.convertToDayOfWeek(endOfWeek(statistic.organizationId))) {
            throw HttpError.badRequest(String.format("Дата %s не является окончанием недели", weekEnd));
        }
        return weekEnd;
    }

    /** The from and to queries: both needed, from not after to. */
    private static LocalDate[] range(Request request) {
        LocalDate from = request.queryDate("from");
        LocalDate to = request.queryDate("to");
        if (from == null || to == null) {
            throw HttpError.badRequest("Укажите начало и окончание периода");
        }
        if (from.isAfter(to)) {
            throw HttpError.badRequest("Начало периода позже его окончания");
        }
        return new LocalDate[]{from, to};
    }

    /** Sends the statistic to the holders of its responsible terminal (and of the others named) and to the caller. */
    private static void push(String target, Statistic statistic, Terminal acting, Set<Integer> terminalIds) {
        Set<Integer> userIds = new LinkedHashSet<>();
        if (acting.userId != null) {
            userIds.add(acting.userId);
        }
        for (int terminalId : terminalIds) {
            Terminal terminal = Store.terminals().get(terminalId);
            if (terminal != null && terminal.userId != null) {
                userIds.add(terminal.userId);
            }
        }
        LocalDate to = currentWeekEnd(statistic.organizationId);
        Hub.push(target, toDto(statistic, to.minusWeeks(DEFAULT_WEEKS - 1), to), userIds);
    }

    private static void push(String target, Statistic statistic, Terminal acting) {
        push(target, statistic, acting, Set.of(statistic.responsibleId));
    }

    // endregion

    // region DTOs

    static StatisticDto toDto(Statistic s, LocalDate from, LocalDate to) {
        StatisticDto dto = new StatisticDto();
        dto.setOrganizationId(s.organizationId);
        dto.setResponsible(terminal(s.responsibleId));
        dto.setCreator(terminal(s.creatorId));
        dto.setId(s.id);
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
        dto.setFirstWeekend(s.weeks.isEmpty() ? null : s.weeks.firstKey());
        dto.setLastWeekend(s.weeks.isEmpty() ? null : s.weeks.lastKey());
        dto.setStatus(s.status);
        dto.setWeekly(weekly(s, from, to));
        dto.setDaily(daily(s, from, to));
        return dto;
    }

    static StatisticOrganizationDto toOrganizationDto(Statistic s, LocalDate from, LocalDate to) {
        StatisticOrganizationDto dto = new StatisticOrganizationDto();
        dto.setResponsible(terminal(s.responsibleId));
        dto.setId(s.id);
        dto.setName(s.name);
        dto.setType(s.type);
        dto.setDescription(s.description);
        dto.setReversed(s.reversed);
        dto.setResponsibleCanEditQuota(s.responsibleCanEditQuota);
        dto.setWeekly(weekly(s, from, to));
        dto.setCreated(s.created);
        dto.setMaxOy(s.maxOy);
        dto.setMinOy(s.minOy);
        dto.setIco(s.ico);
        dto.setIcoOrdinal(s.icoOrdinal);
        dto.setStatus(s.status);
        return dto;
    }

    static StatisticResponsibleDto toResponsibleDto(Statistic s, LocalDate from, LocalDate to) {
        StatisticResponsibleDto dto = new StatisticResponsibleDto();
        dto.setOrganizationId(s.organizationId);
        dto.setCreatorId(s.creatorId);
        dto.setResponsibleId(s.responsibleId);
        dto.setId(s.id);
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
        dto.setWeekly(weekly(s, from, to));
        dto.setDaily(daily(s, from, to));
        return dto;
    }

    static StatisticSaveDto toSaveDto(Statistic s) {
        StatisticSaveDto dto = new StatisticSaveDto();
        dto.setResponsible(terminal(s.responsibleId));
        dto.setCreator(terminal(s.creatorId));
        dto.setId(s.id);
        dto.setName(s.name);
        dto.setType(s.type);
        dto.setDescription(s.description);
        dto.setReversed(s.reversed);
        dto.setResponsibleCanEditQuota(s.responsibleCanEditQuota);
        dto.setCreated(s.created);
        dto.setMaxOy(s.maxOy);
        dto.setMinOy(s.minOy);
        dto.setIco(s.ico);
        dto.setStatus(s.status);
        return dto;
    }

    static TerminalStatisticDto terminal(int id) {
        Terminal terminal = Store.terminals().get(id);
        if (terminal == null) {
            return null;
        }
        TerminalStatisticDto dto = new TerminalStatisticDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        User user = terminal.userId == null ? null : Store.users().get(terminal.userId);
        if (user != null) {
            UserShortDto userDto = new UserShortDto();
            userDto.setId(user.id);
            userDto.setFirstName(user.firstName);
            userDto.setLastName(user.lastName);
            userDto.setMiddleName(user.middleName);
            dto.setUser(userDto);
        }
        return dto;
    }

    // endregion
}
