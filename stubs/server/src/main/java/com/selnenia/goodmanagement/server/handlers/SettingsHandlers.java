package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsDto;
import com.selnenia.goodmanagement.api.enums.DateDisplayFormat;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.SettingsOrganization;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Terminal;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * settings/org/{id}: an organisation's settings (end of the work week, when a document becomes
 * urgent and outdated, date display, whether a Yandex disk is attached). Any terminal of the
 * tenant reads them (the login does, for every user); saving needs the Settings permission.
 * The Yandex disk state is left as it is by a save: only the sign-in service sets it, here the seed.
 */
public class SettingsHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "settings/org/{id}", this::getOrganizationSettings);
        router.put(Router.V2 + "settings/org/{id}", this::editOrganizationSettings);
    }

    private Response getOrganizationSettings(Request request) {
        request.terminal();
        Organization organization = organization(request);
        return Response.json(toDto(organization, settings(organization)));
    }

    private Response editOrganizationSettings(Request request) {
        Terminal terminal = request.terminal();
        Organization organization = organization(request);
        if (!"true".equalsIgnoreCase(terminal.permissions.get("Settings"))) {
            throw HttpError.forbidden("Недостаточно прав для изменения настроек организации");
        }
        OrganizationSettingsDto body = request.body(OrganizationSettingsDto.class);
        if (body == null || body.getEndOfWeekDay() == null || body.getDateDisplayFormat() == null
                || body.getDocumentBecomesUrgentAfter() == null || body.getDocumentBecomesOutdatedAfter() == null) {
            throw HttpError.badRequest("Не все настройки заполнены");
        }
        if (body.getDocumentBecomesUrgentAfter() < 0 || body.getDocumentBecomesOutdatedAfter() < 0) {
            throw HttpError.badRequest("Срок документа не может быть отрицательным");
        }
        String time = time(body.getEndOfWeekTime());
        SettingsOrganization settings = settings(organization);
        settings.endOfWeekDay = body.getEndOfWeekDay().name();
        settings.endOfWeekTime = time;
        settings.documentBecomesUrgentAfter = body.getDocumentBecomesUrgentAfter();
        settings.documentBecomesOutdatedAfter = body.getDocumentBecomesOutdatedAfter();
        settings.dateDisplayFormat = body.getDateDisplayFormat().name();
        return Response.json(organization.id);
    }

    /** The organisation of the path, in the caller's tenant, or 404. */
    private static Organization organization(Request request) {
        Organization organization = Store.organizations().get(request.intParam("id"));
        if (organization == null || organization.tenantId != request.tenant().id) {
            throw HttpError.notFound("Организация не найдена");
        }
        return organization;
    }

    /** The organisation's settings, made with defaults on first use. */
    public static SettingsOrganization settings(Organization organization) {
        SettingsOrganization settings = Store.table(SettingsOrganization.class).get(organization.id);
        if (settings == null) {
            settings = new SettingsOrganization();
            settings.id = organization.id;
            Store.table(SettingsOrganization.class).insert(settings);
        }
        return settings;
    }

    /** "hh:mm" or "hh:mm:ss" as hh:mm:ss; 400 for anything else. */
    private static String time(String value) {
        if (value == null || !value.matches("([01]\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?")) {
            throw HttpError.badRequest("Некорректное время окончания рабочего дня: " + value);
        }
        return value.length() == 5 ? value + ":00" : value;
    }

    private static OrganizationSettingsDto toDto(Organization organization, SettingsOrganization settings) {
        OrganizationSettingsDto dto = new OrganizationSettingsDto();
        dto.setTerminalId(organization.headTerminalId == 0 ? null : organization.headTerminalId);
        dto.setEndOfWeekDay(WeekDay.valueOf(settings.endOfWeekDay));
        dto.setEndOfWeekTime(settings.endOfWeekTime);
        dto.setDocumentBecomesUrgentAfter(settings.documentBecomesUrgentAfter);
        dto.setDocumentBecomesOutdatedAfter(settings.documentBecomesOutdatedAfter);
        dto.setDateDisplayFormat(DateDisplayFormat.valueOf(settings.dateDisplayFormat));
        dto.setYandexDiskAttached(settings.yandexDiskAttached);
        return dto;
    }
}
